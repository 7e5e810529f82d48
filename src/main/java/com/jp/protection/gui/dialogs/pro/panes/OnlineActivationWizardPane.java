/*
 * Sets up the online activation customer pane: its name, description, title text and one client
 * property, all taken from a strings table and a resource bundle. Static members are initialized
 * in the order they appear, so NAME and res are set before the table is filled. This works because
 * neither reads the table, and the constructor uses it only after class initialization has
 * finished.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import java.util.ResourceBundle;

public class OnlineActivationWizardPane extends CustomerWizardPane
{

	public OnlineActivationWizardPane()
	{
		setName(NAME);
		setDescriptionText(res.getString(strings[2]));
		setNameText(res.getString(strings[0]));
		putClientProperty(strings[1], strings[3]);
	}
	private static final String[] strings;
	public static final String NAME = decode(toChars(""));
	static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));
	
	static
	{
		String[] values = new String[4];
values[0] = decode(toChars(""));
values[1] = decode(toChars(""));
values[2] = decode(toChars(""));
values[3] = decode(toChars(""));
strings = values;

	}


	
	// strings shorter than two characters get their first character flipped
	private static char[] toChars(String strings)
	{
		// A single character is XORed with 13, the same as decode's fifth key; after decode's
		// first key 98 it ends up XORed with 111 in total.
		final char[] ret = strings.toCharArray();
		if(ret.length == 1)
		{
			ret[0] = (char)(ret[0] ^ 0x0d);
		}
		return ret;
	}
	// reverses the string obfuscation with a five-value rolling key
	private static java.lang.String decode(char[] codes)
	{
		for(int i = 0; i < codes.length; i++)
		{
			// For example, index 3 gives key 120, and index 5 wraps back to key 98.
			int key;
			switch(i % 5)
			{
				case 0: key = 98; break;
				case 1: key = 98; break;
				case 2: key = 22; break;
				case 3: key = 120; break;
				default: key = 13; break;
			}
			codes[i] = (char)(codes[i] ^ key);
		}
		return new String(codes).intern();
	}
}
