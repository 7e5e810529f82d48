package dev.gui;

import java.awt.Dimension;

import javax.swing.JPasswordField;

/**
 * Password field with a settable preferred and minimum width.
 */
public class JPasswordFieldEx extends JPasswordField
{
	protected int fPreferredWidth = -1;
	protected int fMinimumWidth = -1;

	public void setPreferredWidth(int width)
	{
		fPreferredWidth = width;
		revalidate();
	}

	public void setMinimumWidth(int width)
	{
		fMinimumWidth = width;
		revalidate();
	}

	public Dimension getPreferredSize()
	{
		return UIUtils.withWidth(super.getPreferredSize(), fPreferredWidth);
	}

	public Dimension getMinimumSize()
	{
		return UIUtils.withWidth(super.getMinimumSize(), fMinimumWidth);
	}
}
