/*
 * Shows a read-only, word-wrapped message under a header in a borderless scroll pane, and tells
 * the dialog that only Finish applies and that it always succeeds.
 */
package dev.gui.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Last step of a wizard that shows a message (header and text); Finish closes the wizard.
 */
public class MessageWizardPane extends WizardPane
{
	protected WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	protected JTextArea txtMessage = new JTextArea(6, 36);

	public MessageWizardPane()
	{
		setLayout(new GridBagLayout());
		txtMessage.setEditable(false);
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		txtMessage.setOpaque(false);
		add(pnlWizardHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane scroll = new JScrollPane(txtMessage);
		scroll.setBorder(null);
		add(scroll, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(15, 5, 5, 5), 0, 0));
	}

	public void setMessage(String text)
	{
		txtMessage.setText(text);
		// Moves the caret to the start, so a long message is shown from its top and not scrolled
		// to its end.
		txtMessage.setCaretPosition(0);
	}

	public boolean canNext()
	{
		// Next stays disabled even when a next pane name was set.
		return false;
	}

	public boolean canFinish()
	{
		return true;
	}

	public int finish()
	{
		return 1;
	}
}
