/*
 * Adds width setters to JPasswordField that, as in JTextFieldEx, replace only the width and keep
 * the current height.
 */
package dev.gui;

import javax.swing.JPasswordField;

/**
 * Password field with a settable preferred and minimum width.
 */
public class JPasswordFieldEx extends JPasswordField
{
	public void setPreferredWidth(int width)
	{
		setPreferredSize(UIUtils.withWidth(getPreferredSize(), width));
	}

	public void setMinimumWidth(int width)
	{
		setMinimumSize(UIUtils.withWidth(getMinimumSize(), width));
	}
}
