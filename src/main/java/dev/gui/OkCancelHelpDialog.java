/*
 * Builds the standard button row for dialogs. OK and Cancel take the look and feel's localized
 * texts, Help keeps a fixed English label, and the row sits at the bottom of the content pane. No
 * action listeners are attached here.
 */
package dev.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Dialog with OK, Cancel and Help buttons at its bottom; subclasses put their content
 * in the center of the content pane and handle the buttons.
 */
public class OkCancelHelpDialog extends JCDialog
{
	/**
	 * TRAILING puts the buttons at the right in left-to-right layouts and at the left in
	 * right-to-left ones.
	 */
	protected JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
	protected JButton btnOk = new JButton(UIManager.getString("OptionPane.okButtonText"));
	protected JButton btnCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
	protected JButton btnHelp = new JButton("Help");

	public OkCancelHelpDialog()
	{
		this(null);
	}

	public OkCancelHelpDialog(Component owner)
	{
		super(owner);
		pnlButtons.add(btnOk);
		pnlButtons.add(btnCancel);
		pnlButtons.add(btnHelp);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		// Makes Enter press OK anywhere in the dialog.
		getRootPane().setDefaultButton(btnOk);
	}
}
