/*
 * Makes a JLabel behave like a link: it shows a hand cursor, swaps color while the mouse is over
 * it, and on a click passes fHyperlinkURL to Java6ExternalBrowser.open. A click opens nothing
 * until Java6ExternalBrowser.init has run, or while the URL is null.
 */
package dev.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * Label that shows a link: it takes the hyperlink color under the mouse and opens its URL
 * through {@link Java6ExternalBrowser} when clicked.
 */
public class HyperlinkLabel extends JLabel
{
	protected String fHyperlinkURL;
	protected Color fHyperlinkColor;
	/**
	 * The foreground saved on entry. It is non-null only while the hover color is shown, which
	 * tells mouseExited whether to restore anything.
	 */
	protected Color fNormalColor;

	public HyperlinkLabel()
	{
		addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				// Without a hover color, or while the label is disabled, the color stays as it is
				// and fNormalColor stays null, so leaving does nothing.
				if (isEnabled() && fHyperlinkColor != null)
				{
					fNormalColor = getForeground();
					setForeground(fHyperlinkColor);
				}
			}

			public void mouseExited(MouseEvent e)
			{
				if (fNormalColor != null)
				{
					setForeground(fNormalColor);
					fNormalColor = null;
				}
			}

			public void mouseClicked(MouseEvent e)
			{
				// A disabled label ignores clicks. The result of open is dropped, so a failure to
				// open shows no message here.
				if (isEnabled())
					Java6ExternalBrowser.open(fHyperlinkURL);
			}
		});
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public String getHyperlinkURL()
	{
		return fHyperlinkURL;
	}

	public void setHyperlinkURL(String url)
	{
		fHyperlinkURL = url;
	}

	public void setHyperlinkColor(Color color)
	{
		fHyperlinkColor = color;
	}
}
