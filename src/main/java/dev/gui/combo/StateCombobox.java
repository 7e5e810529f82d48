/*
 * Builds a non-editable combo box from the fixed code list, with nothing selected at first.
 */
package dev.gui.combo;

import dev.gui.JComboBoxEx;

/**
 * Combo box of the two-letter codes of the US states and the Canadian provinces and territories.
 */
public class StateCombobox extends JComboBoxEx
{
	/**
	 * Shared by every instance and used as the item source, so the order here is the order shown
	 * in the list.
	 */
	protected static final String[] STATE_LIST =
	{
		"AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN",
		"IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH",
		"NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT",
		"VT", "VA", "WA", "WV", "WI", "WY",
		"AB", "BC", "MB", "NB", "NL", "NS", "NT", "NU", "ON", "PE", "QC", "SK", "YT"
	};

	public StateCombobox()
	{
		super(STATE_LIST);
		setEditable(false);
		// Clears the selection so the box starts empty instead of showing the first code.
		setSelectedItem(null);
	}
}
