/*
 * Lays out a bold title label above a wrapped, read-only description on a white panel with a gray
 * bottom line. The texts are set through the name and description accessors.
 */
package dev.gui.wizard;

import dev.gui.GradientPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Header of a wizard pane: the step's name in bold and a description under it.
 */
public class WizardPaneHeader extends GradientPanel
{
	protected JLabel lblName = new JLabel();
	protected JTextArea txtDescription = new JTextArea();

	public WizardPaneHeader()
	{
		super();
		setLayout(new GridBagLayout());
		setBackground(Color.white);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
		lblName.setFont(lblName.getFont().deriveFont(Font.BOLD));
		txtDescription.setEditable(false);
		// Not focusable, so Tab skips the description.
		txtDescription.setFocusable(false);
		txtDescription.setOpaque(false);
		txtDescription.setLineWrap(true);
		txtDescription.setWrapStyleWord(true);
		// Thirty-six columns set the preferred width that the description wraps to.
		txtDescription.setColumns(36);
		// Uses the label's font made plain, so both texts share one family and size.
		txtDescription.setFont(lblName.getFont().deriveFont(Font.PLAIN));
		add(lblName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8), 0, 0));
		// The larger left inset indents the description under the title.
		add(txtDescription, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(4, 20, 8, 8), 0, 0));
	}

	public String getNameText()
	{
		return lblName.getText();
	}

	public void setNameText(String text)
	{
		lblName.setText(text);
	}

	public String getDescriptionText()
	{
		return txtDescription.getText();
	}

	public void setDescriptionText(String text)
	{
		txtDescription.setText(text);
	}
}
