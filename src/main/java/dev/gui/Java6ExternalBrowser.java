/*
 * Sends links to the desktop's browser or mail client. Its one static Desktop is set by init, and
 * every open call reads it.
 */
package dev.gui;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

/**
 * Opens links (web pages and mailto: addresses) through java.awt.Desktop.
 * {@link #init()} makes it available; until then links are not opened.
 */
public class Java6ExternalBrowser
{
	protected static Desktop fDesktop;

	public static synchronized void init()
	{
		// On headless or unsupported platforms fDesktop stays null, so open always returns false.
		// A later init call keeps the Desktop obtained first.
		if (fDesktop == null && !GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported())
			fDesktop = Desktop.getDesktop();
	}

	/**
	 * @return true when the link was handed to the desktop
	 */
	public static boolean open(String url)
	{
		if (fDesktop == null || url == null)
			return false;
		try
		{
			// Surrounding spaces are trimmed. A string that is not a valid URI fails here and open
			// returns false.
			URI uri = new URI(url.trim());
			// mailto links go to the mail client; everything else, including a URI with no scheme,
			// goes to the browser.
			if ("mailto".equalsIgnoreCase(uri.getScheme()))
				fDesktop.mail(uri);
			else
				fDesktop.browse(uri);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
