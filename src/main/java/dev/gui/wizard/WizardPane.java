/*
 * Holds the per-step state that the dialog reads: the owning dialog, a fixed next pane name and
 * the back pane name the dialog records. The default hooks enable Next only when a next name is
 * set, allow Back, refuse Finish and allow Cancel, so a subclass overrides only what differs.
 */
package dev.gui.wizard;

import javax.swing.JPanel;

/**
 * One step of a {@link WizardDialog}. The dialog finds panes by their name (setName).
 * <ul>
 * <li>Next: the dialog calls {@link #next()}; a returned name that names another pane makes
 * that pane active (its back pane name becomes this pane's name); null or this pane's own
 * name keeps this pane (e.g. after a failed check).</li>
 * <li>Back: goes to the pane named by {@link #getBackPaneName()}.</li>
 * <li>Finish: the dialog calls {@link #finish()}; 1 closes the wizard with modal result 1.</li>
 * <li>{@link #activate(String)} is called each time the pane becomes active, with the
 * previous pane's name (null for the first).</li>
 * </ul>
 */
public class WizardPane extends JPanel
{
	protected WizardDialog fWizardDialog;
	/**
	 * Set by whoever builds the pane; null means there is no fixed next step, which disables Next
	 * by default.
	 */
	protected String fNextPaneName;
	/**
	 * Written by the dialog when Next leads here, from the name of the pane that was left.
	 */
	protected String fBackPaneName;

	public WizardDialog getWizardDialog()
	{
		return fWizardDialog;
	}

	public void setWizardDialog(WizardDialog wizardDialog)
	{
		fWizardDialog = wizardDialog;
	}

	public void setNextPaneName(String name)
	{
		fNextPaneName = name;
	}

	public String getBackPaneName()
	{
		return fBackPaneName;
	}

	public void setBackPaneName(String name)
	{
		fBackPaneName = name;
	}

	/**
	 * @return whether the Next button is enabled
	 */
	public boolean canNext()
	{
		return fNextPaneName != null;
	}

	/**
	 * @return whether the Back button is enabled (when a back pane is named)
	 */
	public boolean canBack()
	{
		return true;
	}

	/**
	 * @return whether the Finish button is enabled
	 */
	public boolean canFinish()
	{
		return false;
	}

	/**
	 * Called on Next.
	 *
	 * @return the name of the pane to go to, or null to stay
	 */
	public String next()
	{
		return fNextPaneName;
	}

	/**
	 * Called on Finish.
	 *
	 * @return 1 when the wizard may close successfully, 0 to stay
	 */
	public int finish()
	{
		return 0;
	}

	/**
	 * Called on Cancel.
	 *
	 * @return whether the wizard may close
	 */
	public boolean cancel()
	{
		return true;
	}

	/**
	 * Called when the pane becomes active.
	 *
	 * @param lastPaneName name of the pane that was active before, or null
	 */
	public void activate(String lastPaneName)
	{
	}

	/**
	 * Lets the dialog update its buttons after a change on the pane.
	 */
	public void update()
	{
		// A pane that has not yet been added to a dialog ignores the call.
		if (fWizardDialog != null)
			fWizardDialog.update();
	}

	/**
	 * Shows an error message over the pane.
	 */
	protected void error(String message)
	{
		// Goes through the dialog's static helper, so it works even before the pane has a dialog.
		WizardDialog.error(this, message);
	}
}
