/*
 * Progress pane that runs the wizard's online activation on a new thread when it starts. The
 * finally block posts processActivationResult to the event thread, so the result is processed even
 * when activateLicense throws. The pane must sit in a LicenseActivationWizard.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;

import dev.gui.wizard.ProgressWizardPane;

import javax.swing.SwingUtilities;

/**
 * Progress pane that activates the license online
 * and lets the wizard process the result afterwards
 */
public class LicenseActivationProgressPane extends ProgressWizardPane
{
	/** Thread performing the online activation */
	protected Thread fThread;

	/** Start a thread that activates the license online */
	public boolean start()
	{
		super.start();
		fThread = new Thread()
		{
			public void run()
			{
				// The cast throws ClassCastException on the new thread if the pane belongs to any
				// other dialog.
				final LicenseActivationWizard wizard = (LicenseActivationWizard)getWizardDialog();
				try
				{
					wizard.activateLicense();
				}
				finally
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							wizard.processActivationResult();
						}
					});
				}
			}
		};
		fThread.start();
		return true;
	}

	public boolean stop()
	{
		if (fThread != null)
			fThread.stop();
		return true;
	}

	protected String getCancelPrompt()
	{
		return null;
	}
}
