package dev.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JTextField;

/**
 * Text field with a settable preferred and minimum width and a required-field indicator.
 */
public class JTextFieldEx extends JTextField implements IndicatorHolder
{
	protected int fPreferredWidth = -1;
	protected int fMinimumWidth = -1;
	protected String fIndicator;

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
			g.drawString(fIndicator, getWidth() - g.getFontMetrics().stringWidth(fIndicator) - 2, g.getFontMetrics().getAscent());
		}
	}
}
