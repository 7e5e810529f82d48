/*
 * Lets a file chooser list every folder, so the user can keep navigating, plus files whose
 * extension is on a fixed list.
 */
package dev.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter that accepts directories and files with one of the given extensions
 * (compared without the dot, ignoring case).
 */
public class GenericFileFilter extends FileFilter
{
	protected String fDescription;
	protected String[] fExtensions;

	public GenericFileFilter(String description, String[] extensions)
	{
		fDescription = description;
		fExtensions = extensions;
	}

	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// Only the text after the last dot counts: "a.tar.gz" gives "gz" and ".profile" gives
		// "profile". A name without a dot is rejected unless the list holds an empty entry.
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		for (int i = 0; i < fExtensions.length; i++)
		{
			if (ext.equalsIgnoreCase(fExtensions[i]))
				return true;
		}
		return false;
	}

	public String getDescription()
	{
		return fDescription;
	}
}
