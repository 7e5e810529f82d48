/*
 * A modal about box that forwards every product setting to its AboutPanel. execute attaches the
 * license delegate, sizes and centres the dialog, blocks while it is shown, and always disposes it
 * afterwards.
 */
package com.jp.gui;

import dev.gui.JCDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Modal about box: an {@link AboutPanel} and an OK button.
 */
public class AboutDialog extends JCDialog
{
	protected AboutPanel pnlAbout = new AboutPanel();
	protected JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
	protected JButton btnOk = new JButton(UIManager.getString("OptionPane.okButtonText"));

	public AboutDialog(Component owner)
	{
		super(owner);
		setModal(true);
		setTitle("About");
		// OK records modal result 1 and hides the dialog, which ends the blocking setVisible call
		// in execute.
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setModalResult(1);
				setVisible(false);
			}
		});
		pnlButtons.add(btnOk);
		getContentPane().add(pnlAbout, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(btnOk);
	}

	/**
	 * Shows the dialog modally with the license described by <code>delegate</code>
	 * (null shows no license part) and disposes it when closed.
	 */
	public static void execute(AboutDialog dialog, AboutPanel.LicenseDelegate delegate)
	{
		try
		{
			dialog.setLicenseDelegate(delegate);
			dialog.pack();
			dialog.centerOnOwner();
			// The dialog is modal, so this call does not return until the dialog is hidden.
			dialog.setVisible(true);
		}
		finally
		{
			// Runs in finally, so the window's resources are freed even if pack or showing throws;
			// do not reuse the dialog after execute.
			dialog.dispose();
		}
	}

	public void setLicenseDelegate(AboutPanel.LicenseDelegate delegate)
	{
		pnlAbout.setLicenseDelegate(delegate);
	}

	public void setProductName(String name)
	{
		pnlAbout.setProductName(name);
	}

	public void setLogoIcon(Icon icon)
	{
		pnlAbout.setLogoIcon(icon);
	}

	public void setCopyright(String copyright)
	{
		pnlAbout.setCopyright(copyright);
	}

	public void setSiteText(String text)
	{
		pnlAbout.setSiteText(text);
	}

	public void setSiteTooltipText(String text)
	{
		pnlAbout.setSiteTooltipText(text);
	}

	public void setSiteURL(String url)
	{
		pnlAbout.setSiteURL(url);
	}

	public void setFeedbackText(String text)
	{
		pnlAbout.setFeedbackText(text);
	}

	public void setFeedbackTooltipText(String text)
	{
		pnlAbout.setFeedbackTooltipText(text);
	}

	public void setFeedbackURL(String url)
	{
		pnlAbout.setFeedbackURL(url);
	}
}
