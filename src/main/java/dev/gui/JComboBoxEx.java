/*
 * Adds width setters and a required-field indicator to JComboBox; the indicator is drawn on its
 * left edge.
 */
package dev.gui;

import java.awt.Graphics;

import javax.swing.JComboBox;

/**
 * Combo box with a settable preferred and minimum width and a required-field indicator.
 */
public class JComboBoxEx extends JComboBox implements IndicatorHolder
{
	protected String fIndicator;

	public JComboBoxEx()
	{
		super();
	}

	public JComboBoxEx(Object[] items)
	{
		super(items);
	}

	public void setPreferredWidth(int width)
	{
		// The height is taken from the current preferred size and stays fixed from then on,
		// because setPreferredSize pins both dimensions.
		setPreferredSize(UIUtils.withWidth(getPreferredSize(), width));
	}

	public void setMinimumWidth(int width)
	{
		setMinimumSize(UIUtils.withWidth(getMinimumSize(), width));
	}

	public void setIndicator(String indicator)
	{
		fIndicator = indicator;
		repaint();
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		// Drawn after super.paint so the mark lies on top of the box and its children; false
		// places it at the left edge.
		UIUtils.paintIndicator(this, g, fIndicator, false);
	}
}
