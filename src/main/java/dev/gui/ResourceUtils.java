/*
 * Loads images from the classpath as Swing icons, returning null instead of a blank icon when
 * loading fails.
 */
package dev.gui;

import java.awt.MediaTracker;
import java.net.URL;

import javax.swing.ImageIcon;

public class ResourceUtils
{
	/**
	 * Loads an image resource relative to <code>c</code>.
	 *
	 * @return the icon, or null when the path names no loadable image
	 */
	public static ImageIcon loadImageIcon(Class c, String path)
	{
		// Class.getResource reads a path that starts with "/" from the classpath root and any
		// other path relative to c's package.
		URL url = path == null ? null : c.getResource(path);
		if (url == null)
			return null;
		ImageIcon icon = new ImageIcon(url);
		// ImageIcon waits for the image while it is constructed, so the status is final here;
		// ERRORED or ABORTED gives null.
		return icon.getImageLoadStatus() == MediaTracker.COMPLETE ? icon : null;
	}
}
