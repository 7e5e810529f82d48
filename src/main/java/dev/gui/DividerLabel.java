/*
 * Paints the label's text and then an etched rule across the rest of its width, at the height its
 * style selects.
 */
package dev.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * Label drawn as a divider: an etched line after its text. The style tells where the line runs:
 * 0 - no line, 1 - at the top, 2 - in the middle, 4 - at the bottom.
 */
public class DividerLabel extends JLabel
{
	protected int fStyle = 2;

	public void setStyle(int style)
	{
		fStyle = style;
		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (fStyle == 0)
			return;
		int x = 0;
		String text = getText();
		if (text != null && text.length() > 0)
			x = g.getFontMetrics().stringWidth(text) + 4;
		// Any style other than 1 or 4, such as 3, draws in the middle. On a label 20 pixels high,
		// style 4 puts the gray line at y 18 and the white one at y 19.
		int y = fStyle == 1 ? 0 : fStyle == 4 ? getHeight() - 2 : getHeight() / 2;
		g.setColor(Color.gray);
		g.drawLine(x, y, getWidth(), y);
		g.setColor(Color.white);
		// The white line one pixel below the gray one gives the etched look.
		g.drawLine(x, y + 1, getWidth(), y + 1);
	}
}
