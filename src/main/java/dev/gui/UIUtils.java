/*
 * Collects Swing helpers for the toolkit's components: running code on the event dispatch thread,
 * applying the locale's layout direction, and the width and indicator helpers the Ex fields call.
 * The last two are package-private, so only dev.gui classes use them.
 */
package dev.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import javax.swing.SwingUtilities;

public class UIUtils
{
	/**
	 * Runs <code>runnable</code> on the event dispatch thread and waits for it;
	 * runs it at once when called on that thread.
	 */
	public static void invokeAndWait(Runnable runnable)
	{
		// Running directly on the event thread avoids SwingUtilities.invokeAndWait, which throws
		// an Error when called from that thread.
		if (SwingUtilities.isEventDispatchThread())
		{
			runnable.run();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait(runnable);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag and returns, although the runnable stays queued and may
			// still run later.
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException e)
		{
			// The runnable's own unchecked exception is rethrown unwrapped, so callers see it as
			// if they had run it directly.
			Throwable t = e.getCause();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new RuntimeException(t);
		}
	}

	/**
	 * Lays the component and its children out for the default locale (left to right or right to left).
	 */
	public static void applyComponentOrientation(Component component)
	{
		component.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
	}

	/**
	 * @return <code>size</code> with its width replaced by <code>width</code>
	 */
	static Dimension withWidth(Dimension size, int width)
	{
		// Changes the Dimension passed in and returns that same object.
		size.width = width;
		return size;
	}

	/**
	 * Draws <code>indicator</code> (none when null) in red on the first text line of <code>c</code>,
	 * at its right or left edge.
	 */
	static void paintIndicator(Component c, Graphics g, String indicator, boolean right)
	{
		if (indicator != null)
		{
			g.setColor(Color.red);
			// Placing the baseline at the font's ascent puts the mark on the first text line. With
			// right set, a 10-pixel mark on a 100-pixel field starts at x 88.
			g.drawString(indicator, right ? c.getWidth() - g.getFontMetrics().stringWidth(indicator) - 2 : 2, g.getFontMetrics().getAscent());
		}
	}
}
