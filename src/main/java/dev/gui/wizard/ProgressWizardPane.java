/*
 * Lays out each operation as one grid row of three labels under a header, and keeps the running
 * flag that gates the buttons and the cancel handling. Operation changes go through invoke, so the
 * labels are only touched on the event thread, whichever thread the job uses.
 */
package dev.gui.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Wizard pane that runs a job and shows its steps ({@link Operation}s) with their statuses.
 * <p>
 * Activating the pane calls {@link #start()}. A subclass's start() calls super.start() (which
 * sets every operation to status 1, waiting) and then runs the job on its own thread; the job
 * sets the operations' statuses as it goes (they may be set from any thread) and at its end
 * lets the wizard move on (through SwingUtilities.invokeLater). While the pane is running,
 * Back, Next and Finish are disabled; Cancel asks {@link #getCancelPrompt()} (when not null)
 * and then calls {@link #stop()}: the wizard closes when stop() returns true.
 */
public class ProgressWizardPane extends WizardPane
{
	/**
	 * One step of the job: a row with a status mark, the operation's name and a status text.
	 * Statuses: 1 waiting, 2 running, 3 done, 4 failed.
	 */
	public static class Operation
	{
		/**
		 * Starts at 1, so a new row shows as waiting, with an empty mark.
		 */
		protected int fStatus = 1;
		protected JLabel lblStatus = new JLabel();
		protected JLabel lblName = new JLabel();
		protected JLabel lblStatusText = new JLabel();

		/**
		 * @param name text of the row
		 * @param description tool tip of the row
		 */
		public Operation(String name, String description)
		{
			lblName.setText(name);
			lblName.setToolTipText(description);
			lblStatus.setPreferredSize(new Dimension(20, 16));
			showStatus();
		}

		public void setStatus(int status)
		{
			fStatus = status;
			showStatus();
		}

		public void setStatusText(final String text)
		{
			invoke(new Runnable()
			{
				public void run()
				{
					lblStatusText.setText(text);
				}
			});
		}

		public void setVisible(final boolean visible)
		{
			invoke(new Runnable()
			{
				public void run()
				{
					lblStatus.setVisible(visible);
					lblName.setVisible(visible);
					lblStatusText.setVisible(visible);
				}
			});
		}

		protected void showStatus()
		{
			// Copies the status now, so the queued update shows the value of this call even if a
			// later setStatus changes the field before it runs.
			final int status = fStatus;
			invoke(new Runnable()
			{
				public void run()
				{
					// Waiting (1) and any unknown status get no mark. Failed is red, done is dark
					// green, and the running row's name is bold.
					lblStatus.setText(status == 2 ? "\u25b6" : status == 3 ? "\u2714" : status == 4 ? "\u2718" : "");
					lblStatus.setForeground(status == 4 ? Color.red : status == 3 ? new Color(0, 128, 0) : Color.black);
					lblName.setFont(lblName.getFont().deriveFont(status == 2 ? Font.BOLD : Font.PLAIN));
				}
			});
		}

		protected static void invoke(Runnable r)
		{
			// On the event thread the change is made at once; elsewhere it is queued, and queued
			// updates run in call order.
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeLater(r);
		}
	}

	protected WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	protected JPanel pnlOperations = new JPanel(new GridBagLayout());
	protected Vector fOperations = new Vector();
	protected boolean fRunning = false;

	public ProgressWizardPane()
	{
		setLayout(new GridBagLayout());
		add(pnlWizardHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(pnlOperations, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 5), 0, 0));
	}

	public void addOperation(Operation operation)
	{
		// The row index is the count before adding, so operations appear top to bottom in the
		// order they were added.
		int row = fOperations.size();
		fOperations.addElement(operation);
		pnlOperations.add(operation.lblStatus, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 0, 0));
		pnlOperations.add(operation.lblName, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 0, 0));
		// Only the status text column takes extra width, so long texts grow to the right.
		pnlOperations.add(operation.lblStatusText, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 0), 0, 0));
	}

	/**
	 * Starts the job; the base sets every operation to waiting.
	 *
	 * @return whether the job started
	 */
	public boolean start()
	{
		// Marks the pane as running before the reset, so canBack and cancel already treat it as
		// running.
		fRunning = true;
		for (int i = 0; i < fOperations.size(); i++)
		{
			Operation operation = (Operation) fOperations.elementAt(i);
			operation.setStatus(1);
			// Clears texts left over from an earlier run when the pane is activated again.
			operation.setStatusText(null);
		}
		return true;
	}

	/**
	 * Stops the job.
	 *
	 * @return whether the job stopped (then Cancel closes the wizard)
	 */
	public boolean stop()
	{
		return true;
	}

	/**
	 * @return the question asked before a running job is cancelled, or null to cancel without asking
	 */
	protected String getCancelPrompt()
	{
		return null;
	}

	public void activate(String lastPaneName)
	{
		super.activate(lastPaneName);
		// Each activation starts the job again; the result of start is ignored here.
		start();
	}

	public boolean cancel()
	{
		// A job that is not marked running lets the wizard close without asking.
		if (!fRunning)
			return true;
		String prompt = getCancelPrompt();
		// Answering No, or closing the prompt, keeps the wizard open and the job running.
		if (prompt != null && JOptionPane.showConfirmDialog(this, prompt, null,
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;
		// If stop returns false, fRunning stays true and cancel returns false, so the wizard stays
		// open.
		fRunning = !stop();
		return !fRunning;
	}

	public boolean canBack()
	{
		// Back stays disabled while the job is marked running.
		return !fRunning;
	}

	public boolean canNext()
	{
		return false;
	}

	public boolean canFinish()
	{
		return false;
	}
}
