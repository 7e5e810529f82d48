/*
 * Sets up the serial-number customer pane with a name, a description and a title text. It also
 * names the pane to follow through setNextPaneName. All values come from a strings table and a
 * resource bundle. The table is filled by the static block after res and NAME, and neither of
 * those reads it.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import java.util.ResourceBundle;

public class SerialNumberCustomerWizardPane extends CustomerWizardPane
{
	static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));
	public SerialNumberCustomerWizardPane()
	{
		setName(NAME);
		setDescriptionText(res.getString(strings[0]));
		setNameText(res.getString(strings[1]));
		// The pane to go to next is looked up by this name, so it has to match the NAME of that
		// pane.
		setNextPaneName(strings[2]);
	}
	public static final String NAME = decode(toChars(""));
	private static final String[] strings;
	
	static
	{
		String[] values = new String[3];
values[0] = decode(toChars(""));
values[1] = decode(toChars(""));
values[2] = decode(toChars(""));
strings = values;

	}


	
	// strings shorter than two characters get their first character flipped
	private static char[] toChars(String strings)
	{
		// A single character is XORed with 45, the same as decode's fifth key; with the first key
		// 37 the total XOR is 8.
		final char[] ret = strings.toCharArray();
		if(ret.length == 1)
		{
			ret[0] = (char)(ret[0] ^ 0x2d);
		}
		return ret;
	}
	// reverses the string obfuscation with a five-value rolling key
	private static java.lang.String decode(char[] codes)
	{
		for(int i = 0; i < codes.length; i++)
		{
			// For example, index 9 gives 9 % 5 = 4, which falls to the default key 45.
			int key;
			switch(i % 5)
			{
				case 0: key = 37; break;
				case 1: key = 52; break;
				case 2: key = 32; break;
				case 3: key = 18; break;
				default: key = 45; break;
			}
			codes[i] = (char)(codes[i] ^ key);
		}
		return new String(codes).intern();
	}
}
