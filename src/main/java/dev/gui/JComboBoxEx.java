package dev.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComboBox;

/**
 * Combo box with a settable preferred and minimum width and a required-field indicator.
 */
public class JComboBoxEx extends JComboBox implements IndicatorHolder
{
	protected int fPreferredWidth = -1;
	protected int fMinimumWidth = -1;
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
		Dimension d = super.getPreferredSize();
		if (fPreferredWidth >= 0)
			d.width = fPreferredWidth;
		return d;
	}

	public Dimension getMinimumSize()
	{
		Dimension d = super.getMinimumSize();
		if (fMinimumWidth >= 0)
			d.width = fMinimumWidth;
		return d;
	}

	public void setIndicator(String indicator)
	{
		fIndicator = indicator;
		repaint();
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		if (fIndicator != null)
		{
			g.setColor(Color.red);
			g.drawString(fIndicator, 2, g.getFontMetrics().getAscent());
		}
	}
}
