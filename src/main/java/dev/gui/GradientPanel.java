/*
 * Fills the whole panel with a horizontal gradient, so its background color sets only the left
 * end.
 */
package dev.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Panel whose background runs from its background color on the left to white on the right.
 */
public class GradientPanel extends JPanel
{
	protected void paintComponent(Graphics g)
	{
		// Painting through a copy keeps the paint change from leaking to borders and children
		// drawn later with g; dispose releases that copy.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, getBackground(), getWidth(), 0, Color.white));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
