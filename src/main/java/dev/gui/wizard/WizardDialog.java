/*
 * Holds the panes in the order added and swaps the active one into the center panel. Every button
 * press goes through actionPerformed to a doX method, which asks the active pane and then changes
 * panes, refreshes the buttons or closes. The modal result is reset to 0 before showing and is set
 * to 1 by a successful finish or to 2 by cancel.
 */
package dev.gui.wizard;

import dev.gui.JCDialog;
import dev.gui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Modal wizard: a row of named {@link WizardPane}s, one shown at a time, with the buttons
 * Back, Next, Finish and Cancel. See {@link WizardPane} for the flow.
 * {@link #executeModal()} shows it and returns true when it was closed by a successful finish
 * (modal result 1); Cancel and closing the window give modal result 2.
 */
public class WizardDialog extends JCDialog implements ActionListener
{
	/**
	 * The first pane added is the default start pane, and name lookups return the earliest match.
	 */
	protected Vector fWizardPanes = new Vector();
	protected WizardPane fActiveWizardPane;

	protected JLabel lblWizardIcon = new JLabel();
	protected JPanel pnlPane = new JPanel(new BorderLayout())
	{
		public Dimension getPreferredSize()
		{
			// room for the largest pane, so that the dialog keeps its size between steps
			Dimension d = new Dimension(0, 0);
			for (int i = 0; i < fWizardPanes.size(); i++)
			{
				Dimension p = ((WizardPane) fWizardPanes.elementAt(i)).getPreferredSize();
				d.width = Math.max(d.width, p.width);
				d.height = Math.max(d.height, p.height);
			}
			return d;
		}
	};
	protected JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
	protected JButton btnBack = new JButton("< Back");
	protected JButton btnNext = new JButton("Next >");
	protected JButton btnFinish = new JButton("Finish");
	/**
	 * Cancel takes the look and feel's localized text; the other captions are fixed.
	 */
	protected JButton btnCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

	public WizardDialog()
	{
		this(null);
	}

	public WizardDialog(Component owner)
	{
		super(owner);
		setModal(true);
		// The close box does nothing by itself; the listener routes it through doCancel, so the
		// active pane can refuse, as with the Cancel button.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				doCancel();
			}
		});
		lblWizardIcon.setVerticalAlignment(SwingConstants.TOP);
		lblWizardIcon.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		lblWizardIcon.setVisible(false);
		pnlButtons.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
		pnlButtons.add(btnBack);
		pnlButtons.add(btnNext);
		pnlButtons.add(btnFinish);
		pnlButtons.add(btnCancel);
		btnBack.addActionListener(this);
		btnNext.addActionListener(this);
		btnFinish.addActionListener(this);
		btnCancel.addActionListener(this);
		getContentPane().add(lblWizardIcon, BorderLayout.LINE_START);
		getContentPane().add(pnlPane, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
	}

	public void setWizardIcon(Icon icon)
	{
		lblWizardIcon.setIcon(icon);
		lblWizardIcon.setVisible(icon != null);
	}

	public void addWizardPane(WizardPane pane)
	{
		fWizardPanes.addElement(pane);
		// Gives the pane its dialog so that the pane's update call reaches it.
		pane.setWizardDialog(this);
	}

	/**
	 * @return the first added pane of that name, or null
	 */
	public WizardPane getWizardPane(String name)
	{
		for (int i = 0; i < fWizardPanes.size(); i++)
		{
			WizardPane pane = (WizardPane) fWizardPanes.elementAt(i);
			// A null name never matches, so a null from next yields no target.
			if (name != null && name.equals(pane.getName()))
				return pane;
		}
		return null;
	}

	/**
	 * Shows <code>pane</code> in place of the active pane and calls its activate with the
	 * name of the pane shown before.
	 */
	public void setActiveWizardPane(WizardPane pane)
	{
		String lastPaneName = null;
		if (fActiveWizardPane != null)
		{
			lastPaneName = fActiveWizardPane.getName();
			// Only one pane is in the center panel at a time; the old one is removed before the
			// new one is added.
			pnlPane.remove(fActiveWizardPane);
		}
		fActiveWizardPane = pane;
		pnlPane.add(pane, BorderLayout.CENTER);
		pnlPane.revalidate();
		pnlPane.repaint();
		// activate runs after the pane is in place and before the buttons are refreshed, so a pane
		// that changes state in activate (as the progress pane does by starting) gets buttons that
		// match.
		pane.activate(lastPaneName);
		update();
	}

	/**
	 * Enables the buttons as the active pane allows.
	 */
	public void update()
	{
		WizardPane pane = fActiveWizardPane;
		// Back also needs a back pane name, so the first pane, which never gets one, has Back
		// disabled whatever canBack says.
		btnBack.setEnabled(pane != null && pane.getBackPaneName() != null && pane.canBack());
		btnNext.setEnabled(pane != null && pane.canNext());
		btnFinish.setEnabled(pane != null && pane.canFinish());
		// Enter presses Next when it is enabled, otherwise Finish, otherwise nothing.
		getRootPane().setDefaultButton(btnNext.isEnabled() ? btnNext : btnFinish.isEnabled() ? btnFinish : null);
	}

	/**
	 * Shows the wizard modally, starting on the active pane (the first added pane when none is active).
	 *
	 * @return true when the wizard finished with modal result 1
	 */
	public boolean executeModal()
	{
		// With no panes and none active, nothing is set and the dialog shows empty.
		if (fActiveWizardPane == null && !fWizardPanes.isEmpty())
			setActiveWizardPane((WizardPane) fWizardPanes.firstElement());
		setModalResult(0);
		pack();
		centerOnOwner();
		// Because the dialog is modal, this call blocks until a finish or a cancel hides it.
		setVisible(true);
		return getModalResult() == 1;
	}

	protected void doNext()
	{
		// An unknown name is treated like null: the pane stays and only the buttons are refreshed.
		WizardPane pane = getWizardPane(fActiveWizardPane.next());
		if (pane != null && pane != fActiveWizardPane)
		{
			// The target records where it came from, so Back follows the path actually taken; e.g.
			// going from A to C by Next makes C's back pane A.
			pane.setBackPaneName(fActiveWizardPane.getName());
			setActiveWizardPane(pane);
		}
		else
			update();
	}

	protected void doBack()
	{
		// Going back leaves the target's own back name unchanged, so repeated Back walks further
		// along the recorded path.
		WizardPane pane = getWizardPane(fActiveWizardPane.getBackPaneName());
		if (pane != null && pane != fActiveWizardPane)
			setActiveWizardPane(pane);
	}

	/**
	 * Called on Finish: when the active pane's finish gives 1 the wizard closes with modal result 1.
	 *
	 * @return the result of the active pane's finish
	 */
	protected int doFinish()
	{
		int result = fActiveWizardPane.finish();
		if (result == 1)
		{
			setModalResult(1);
			setVisible(false);
		}
		return result;
	}

	/**
	 * Called on Cancel and on closing the window: closes with modal result 2 when the active pane lets it.
	 */
	protected void doCancel()
	{
		// Without an active pane, the wizard closes at once.
		if (fActiveWizardPane != null && !fActiveWizardPane.cancel())
			return;
		setModalResult(2);
		setVisible(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnBack)
			doBack();
		else if (e.getSource() == btnNext)
			doNext();
		else if (e.getSource() == btnFinish)
			doFinish();
		else if (e.getSource() == btnCancel)
			doCancel();
	}

	/**
	 * Shows an error message; may be called from any thread.
	 */
	protected void error(String message)
	{
		error(this, message);
	}

	/**
	 * Reports an exception (printed to the error stream; the user is told by error(String)).
	 */
	protected void error(Throwable t)
	{
		t.printStackTrace();
	}

	/**
	 * Shows an error message over <code>c</code>, titled as its window; may be called from any thread.
	 */
	public static void error(final Component c, final String message)
	{
		// The window is looked up on the calling thread. The title is taken only from a dialog, so
		// a frame or no window gives a null title.
		Window w = c == null ? null : c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		final String title = w instanceof Dialog ? ((Dialog) w).getTitle() : null;
		UIUtils.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(c, message, title, JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
