/*
 * Provides a non-editable Swing combo box of country names whose list entries, and the names keyed
 * by locale country code, are built at class load from literal character data by decodeChars
 * followed by decodeString. The first static block fills COUNTRY_LIST, which the constructor hands
 * to the superclass. The second block creates LOCALE_COUNTRY_MAP and fills it through bind, which
 * works only after the map exists. On construction the selection comes from the default locale's
 * country code looked up in that map. setSelectedCountry accepts either a listed name or a code
 * that the map translates into a name, and a small main shows the box in a modal dialog.
 */
package dev.gui.combo;

import dev.gui.JComboBoxEx;
import dev.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

import javax.swing.JDialog;

/**
 * Combo box that lists countries.
 */
public class CountryCombobox extends JComboBoxEx
{

	// ========================================================================
	// CONSTANTS

	protected static final String[] COUNTRY_LIST;
	/**
	 * Runs at class initialization and before the LOCALE_COUNTRY_MAP block below, since static
	 * initializers execute in source order. Each slot gets the output of decodeChars fed into
	 * decodeString, so every entry is an interned String.
	 */
	static
	{
		// The length must equal the highest index assigned below plus one: slots 0 through 236
		// give 237. Adding an entry without growing the array throws
		// ArrayIndexOutOfBoundsException during class initialization, which leaves the class
		// unusable.
		COUNTRY_LIST = new String[237];
		// decodeChars runs first because it copies the literal into a fresh char array and applies
		// the single-character step. decodeString then XORs that array in place and interns the
		// result.
		COUNTRY_LIST[0] = decodeString(decodeChars(""));
		COUNTRY_LIST[1] = decodeString(decodeChars(""));
		COUNTRY_LIST[2] = decodeString(decodeChars(""));
		COUNTRY_LIST[3] = decodeString(decodeChars(""));
		COUNTRY_LIST[4] = decodeString(decodeChars(""));
		COUNTRY_LIST[5] = decodeString(decodeChars(""));
		COUNTRY_LIST[6] = decodeString(decodeChars(""));
		COUNTRY_LIST[7] = decodeString(decodeChars(""));
		COUNTRY_LIST[8] = decodeString(decodeChars(""));
		COUNTRY_LIST[9] = decodeString(decodeChars(""));
		COUNTRY_LIST[10] = decodeString(decodeChars(""));
		COUNTRY_LIST[11] = decodeString(decodeChars(""));
		COUNTRY_LIST[12] = decodeString(decodeChars(""));
		COUNTRY_LIST[13] = decodeString(decodeChars(""));
		COUNTRY_LIST[14] = decodeString(decodeChars(""));
		COUNTRY_LIST[15] = decodeString(decodeChars(""));
		COUNTRY_LIST[16] = decodeString(decodeChars(""));
		COUNTRY_LIST[17] = decodeString(decodeChars(""));
		COUNTRY_LIST[18] = decodeString(decodeChars(""));
		COUNTRY_LIST[19] = decodeString(decodeChars(""));
		COUNTRY_LIST[20] = decodeString(decodeChars(""));
		COUNTRY_LIST[21] = decodeString(decodeChars(""));
		COUNTRY_LIST[22] = decodeString(decodeChars(""));
		COUNTRY_LIST[23] = decodeString(decodeChars(""));
		COUNTRY_LIST[24] = decodeString(decodeChars(""));
		COUNTRY_LIST[25] = decodeString(decodeChars(""));
		COUNTRY_LIST[26] = decodeString(decodeChars(""));
		COUNTRY_LIST[27] = decodeString(decodeChars(""));
		COUNTRY_LIST[28] = decodeString(decodeChars(""));
		COUNTRY_LIST[29] = decodeString(decodeChars(""));
		COUNTRY_LIST[30] = decodeString(decodeChars(""));
		COUNTRY_LIST[31] = decodeString(decodeChars(""));
		COUNTRY_LIST[32] = decodeString(decodeChars(""));
		COUNTRY_LIST[33] = decodeString(decodeChars(""));
		COUNTRY_LIST[34] = decodeString(decodeChars(""));
		COUNTRY_LIST[35] = decodeString(decodeChars(""));
		COUNTRY_LIST[36] = decodeString(decodeChars(""));
		COUNTRY_LIST[37] = decodeString(decodeChars(""));
		COUNTRY_LIST[38] = decodeString(decodeChars(""));
		COUNTRY_LIST[39] = decodeString(decodeChars(""));
		COUNTRY_LIST[40] = decodeString(decodeChars(""));
		COUNTRY_LIST[41] = decodeString(decodeChars(""));
		COUNTRY_LIST[42] = decodeString(decodeChars(""));
		COUNTRY_LIST[43] = decodeString(decodeChars(""));
		COUNTRY_LIST[44] = decodeString(decodeChars(""));
		COUNTRY_LIST[45] = decodeString(decodeChars(""));
		COUNTRY_LIST[46] = decodeString(decodeChars(""));
		COUNTRY_LIST[47] = decodeString(decodeChars(""));
		COUNTRY_LIST[48] = decodeString(decodeChars(""));
		COUNTRY_LIST[49] = decodeString(decodeChars(""));
		COUNTRY_LIST[50] = decodeString(decodeChars(""));
		COUNTRY_LIST[51] = decodeString(decodeChars(""));
		COUNTRY_LIST[52] = decodeString(decodeChars(""));
		COUNTRY_LIST[53] = decodeString(decodeChars(""));
		COUNTRY_LIST[54] = decodeString(decodeChars(""));
		COUNTRY_LIST[55] = decodeString(decodeChars(""));
		COUNTRY_LIST[56] = decodeString(decodeChars(""));
		COUNTRY_LIST[57] = decodeString(decodeChars(""));
		COUNTRY_LIST[58] = decodeString(decodeChars(""));
		COUNTRY_LIST[59] = decodeString(decodeChars(""));
		COUNTRY_LIST[60] = decodeString(decodeChars(""));
		COUNTRY_LIST[61] = decodeString(decodeChars(""));
		COUNTRY_LIST[62] = decodeString(decodeChars(""));
		COUNTRY_LIST[63] = decodeString(decodeChars(""));
		COUNTRY_LIST[64] = decodeString(decodeChars(""));
		COUNTRY_LIST[65] = decodeString(decodeChars(""));
		COUNTRY_LIST[66] = decodeString(decodeChars(""));
		COUNTRY_LIST[67] = decodeString(decodeChars(""));
		COUNTRY_LIST[68] = decodeString(decodeChars(""));
		COUNTRY_LIST[69] = decodeString(decodeChars(""));
		COUNTRY_LIST[70] = decodeString(decodeChars(""));
		COUNTRY_LIST[71] = decodeString(decodeChars(""));
		COUNTRY_LIST[72] = decodeString(decodeChars(""));
		COUNTRY_LIST[73] = decodeString(decodeChars(""));
		COUNTRY_LIST[74] = decodeString(decodeChars(""));
		COUNTRY_LIST[75] = decodeString(decodeChars(""));
		COUNTRY_LIST[76] = decodeString(decodeChars(""));
		COUNTRY_LIST[77] = decodeString(decodeChars(""));
		COUNTRY_LIST[78] = decodeString(decodeChars(""));
		COUNTRY_LIST[79] = decodeString(decodeChars(""));
		COUNTRY_LIST[80] = decodeString(decodeChars(""));
		COUNTRY_LIST[81] = decodeString(decodeChars(""));
		COUNTRY_LIST[82] = decodeString(decodeChars(""));
		COUNTRY_LIST[83] = decodeString(decodeChars(""));
		COUNTRY_LIST[84] = decodeString(decodeChars(""));
		COUNTRY_LIST[85] = decodeString(decodeChars(""));
		COUNTRY_LIST[86] = decodeString(decodeChars(""));
		COUNTRY_LIST[87] = decodeString(decodeChars(""));
		COUNTRY_LIST[88] = decodeString(decodeChars(""));
		COUNTRY_LIST[89] = decodeString(decodeChars(""));
		COUNTRY_LIST[90] = decodeString(decodeChars(""));
		COUNTRY_LIST[91] = decodeString(decodeChars(""));
		COUNTRY_LIST[92] = decodeString(decodeChars(""));
		COUNTRY_LIST[93] = decodeString(decodeChars(""));
		COUNTRY_LIST[94] = decodeString(decodeChars(""));
		COUNTRY_LIST[95] = decodeString(decodeChars(""));
		COUNTRY_LIST[96] = decodeString(decodeChars(""));
		COUNTRY_LIST[97] = decodeString(decodeChars(""));
		COUNTRY_LIST[98] = decodeString(decodeChars(""));
		COUNTRY_LIST[99] = decodeString(decodeChars(""));
		COUNTRY_LIST[100] = decodeString(decodeChars(""));
		COUNTRY_LIST[101] = decodeString(decodeChars(""));
		COUNTRY_LIST[102] = decodeString(decodeChars(""));
		COUNTRY_LIST[103] = decodeString(decodeChars(""));
		COUNTRY_LIST[104] = decodeString(decodeChars(""));
		COUNTRY_LIST[105] = decodeString(decodeChars(""));
		COUNTRY_LIST[106] = decodeString(decodeChars(""));
		COUNTRY_LIST[107] = decodeString(decodeChars(""));
		COUNTRY_LIST[108] = decodeString(decodeChars(""));
		COUNTRY_LIST[109] = decodeString(decodeChars(""));
		COUNTRY_LIST[110] = decodeString(decodeChars(""));
		COUNTRY_LIST[111] = decodeString(decodeChars(""));
		COUNTRY_LIST[112] = decodeString(decodeChars(""));
		COUNTRY_LIST[113] = decodeString(decodeChars(""));
		COUNTRY_LIST[114] = decodeString(decodeChars(""));
		COUNTRY_LIST[115] = decodeString(decodeChars(""));
		COUNTRY_LIST[116] = decodeString(decodeChars(""));
		COUNTRY_LIST[117] = decodeString(decodeChars(""));
		COUNTRY_LIST[118] = decodeString(decodeChars(""));
		COUNTRY_LIST[119] = decodeString(decodeChars(""));
		COUNTRY_LIST[120] = decodeString(decodeChars(""));
		COUNTRY_LIST[121] = decodeString(decodeChars(""));
		COUNTRY_LIST[122] = decodeString(decodeChars(""));
		COUNTRY_LIST[123] = decodeString(decodeChars(""));
		COUNTRY_LIST[124] = decodeString(decodeChars(""));
		COUNTRY_LIST[125] = decodeString(decodeChars(""));
		COUNTRY_LIST[126] = decodeString(decodeChars(""));
		COUNTRY_LIST[127] = decodeString(decodeChars(""));
		COUNTRY_LIST[128] = decodeString(decodeChars(""));
		COUNTRY_LIST[129] = decodeString(decodeChars(""));
		COUNTRY_LIST[130] = decodeString(decodeChars(""));
		COUNTRY_LIST[131] = decodeString(decodeChars(""));
		COUNTRY_LIST[132] = decodeString(decodeChars(""));
		COUNTRY_LIST[133] = decodeString(decodeChars(""));
		COUNTRY_LIST[134] = decodeString(decodeChars(""));
		COUNTRY_LIST[135] = decodeString(decodeChars(""));
		COUNTRY_LIST[136] = decodeString(decodeChars(""));
		COUNTRY_LIST[137] = decodeString(decodeChars(""));
		COUNTRY_LIST[138] = decodeString(decodeChars(""));
		COUNTRY_LIST[139] = decodeString(decodeChars(""));
		COUNTRY_LIST[140] = decodeString(decodeChars(""));
		COUNTRY_LIST[141] = decodeString(decodeChars(""));
		COUNTRY_LIST[142] = decodeString(decodeChars(""));
		COUNTRY_LIST[143] = decodeString(decodeChars(""));
		COUNTRY_LIST[144] = decodeString(decodeChars(""));
		COUNTRY_LIST[145] = decodeString(decodeChars(""));
		COUNTRY_LIST[146] = decodeString(decodeChars(""));
		COUNTRY_LIST[147] = decodeString(decodeChars(""));
		COUNTRY_LIST[148] = decodeString(decodeChars(""));
		COUNTRY_LIST[149] = decodeString(decodeChars(""));
		COUNTRY_LIST[150] = decodeString(decodeChars(""));
		COUNTRY_LIST[151] = decodeString(decodeChars(""));
		COUNTRY_LIST[152] = decodeString(decodeChars(""));
		COUNTRY_LIST[153] = decodeString(decodeChars(""));
		COUNTRY_LIST[154] = decodeString(decodeChars(""));
		COUNTRY_LIST[155] = decodeString(decodeChars(""));
		COUNTRY_LIST[156] = decodeString(decodeChars(""));
		COUNTRY_LIST[157] = decodeString(decodeChars(""));
		COUNTRY_LIST[158] = decodeString(decodeChars(""));
		COUNTRY_LIST[159] = decodeString(decodeChars(""));
		COUNTRY_LIST[160] = decodeString(decodeChars(""));
		COUNTRY_LIST[161] = decodeString(decodeChars(""));
		COUNTRY_LIST[162] = decodeString(decodeChars(""));
		COUNTRY_LIST[163] = decodeString(decodeChars(""));
		COUNTRY_LIST[164] = decodeString(decodeChars(""));
		COUNTRY_LIST[165] = decodeString(decodeChars(""));
		COUNTRY_LIST[166] = decodeString(decodeChars(""));
		COUNTRY_LIST[167] = decodeString(decodeChars(""));
		COUNTRY_LIST[168] = decodeString(decodeChars(""));
		COUNTRY_LIST[169] = decodeString(decodeChars(""));
		COUNTRY_LIST[170] = decodeString(decodeChars(""));
		COUNTRY_LIST[171] = decodeString(decodeChars(""));
		COUNTRY_LIST[172] = decodeString(decodeChars(""));
		COUNTRY_LIST[173] = decodeString(decodeChars(""));
		COUNTRY_LIST[174] = decodeString(decodeChars(""));
		COUNTRY_LIST[175] = decodeString(decodeChars(""));
		COUNTRY_LIST[176] = decodeString(decodeChars(""));
		COUNTRY_LIST[177] = decodeString(decodeChars(""));
		COUNTRY_LIST[178] = decodeString(decodeChars(""));
		COUNTRY_LIST[179] = decodeString(decodeChars(""));
		COUNTRY_LIST[180] = decodeString(decodeChars(""));
		COUNTRY_LIST[181] = decodeString(decodeChars(""));
		COUNTRY_LIST[182] = decodeString(decodeChars(""));
		COUNTRY_LIST[183] = decodeString(decodeChars(""));
		COUNTRY_LIST[184] = decodeString(decodeChars(""));
		COUNTRY_LIST[185] = decodeString(decodeChars(""));
		COUNTRY_LIST[186] = decodeString(decodeChars(""));
		COUNTRY_LIST[187] = decodeString(decodeChars(""));
		COUNTRY_LIST[188] = decodeString(decodeChars(""));
		COUNTRY_LIST[189] = decodeString(decodeChars(""));
		COUNTRY_LIST[190] = decodeString(decodeChars(""));
		COUNTRY_LIST[191] = decodeString(decodeChars(""));
		COUNTRY_LIST[192] = decodeString(decodeChars(""));
		COUNTRY_LIST[193] = decodeString(decodeChars(""));
		COUNTRY_LIST[194] = decodeString(decodeChars(""));
		COUNTRY_LIST[195] = decodeString(decodeChars(""));
		COUNTRY_LIST[196] = decodeString(decodeChars(""));
		COUNTRY_LIST[197] = decodeString(decodeChars(""));
		COUNTRY_LIST[198] = decodeString(decodeChars(""));
		COUNTRY_LIST[199] = decodeString(decodeChars(""));
		COUNTRY_LIST[200] = decodeString(decodeChars(""));
		COUNTRY_LIST[201] = decodeString(decodeChars(""));
		COUNTRY_LIST[202] = decodeString(decodeChars(""));
		COUNTRY_LIST[203] = decodeString(decodeChars(""));
		COUNTRY_LIST[204] = decodeString(decodeChars(""));
		COUNTRY_LIST[205] = decodeString(decodeChars(""));
		COUNTRY_LIST[206] = decodeString(decodeChars(""));
		COUNTRY_LIST[207] = decodeString(decodeChars(""));
		COUNTRY_LIST[208] = decodeString(decodeChars(""));
		COUNTRY_LIST[209] = decodeString(decodeChars(""));
		COUNTRY_LIST[210] = decodeString(decodeChars(""));
		COUNTRY_LIST[211] = decodeString(decodeChars(""));
		COUNTRY_LIST[212] = decodeString(decodeChars(""));
		COUNTRY_LIST[213] = decodeString(decodeChars(""));
		COUNTRY_LIST[214] = decodeString(decodeChars(""));
		COUNTRY_LIST[215] = decodeString(decodeChars(""));
		COUNTRY_LIST[216] = decodeString(decodeChars(""));
		COUNTRY_LIST[217] = decodeString(decodeChars(""));
		COUNTRY_LIST[218] = decodeString(decodeChars(""));
		COUNTRY_LIST[219] = decodeString(decodeChars(""));
		COUNTRY_LIST[220] = decodeString(decodeChars(""));
		COUNTRY_LIST[221] = decodeString(decodeChars(""));
		COUNTRY_LIST[222] = decodeString(decodeChars(""));
		COUNTRY_LIST[223] = decodeString(decodeChars(""));
		COUNTRY_LIST[224] = decodeString(decodeChars(""));
		COUNTRY_LIST[225] = decodeString(decodeChars(""));
		COUNTRY_LIST[226] = decodeString(decodeChars(""));
		COUNTRY_LIST[227] = decodeString(decodeChars(""));
		COUNTRY_LIST[228] = decodeString(decodeChars(""));
		COUNTRY_LIST[229] = decodeString(decodeChars(""));
		COUNTRY_LIST[230] = decodeString(decodeChars(""));
		COUNTRY_LIST[231] = decodeString(decodeChars(""));
		COUNTRY_LIST[232] = decodeString(decodeChars(""));
		COUNTRY_LIST[233] = decodeString(decodeChars(""));
		COUNTRY_LIST[234] = decodeString(decodeChars(""));
		COUNTRY_LIST[235] = decodeString(decodeChars(""));
		COUNTRY_LIST[236] = decodeString(decodeChars(""));
	}

	// Map of locale-country code to country name:
	protected static final HashMap LOCALE_COUNTRY_MAP;
	/**
	 * This block relies on its own first statement assigning the map, because bind writes straight
	 * into LOCALE_COUNTRY_MAP. The list block above never touches the map.
	 */
	static
	{
		// A raw HashMap keyed by the String from Locale.getCountry and holding country-name
		// Strings, so every read casts the value back to String.
		LOCALE_COUNTRY_MAP = new HashMap();
		// Seven locales are registered here, each keyed by its upper-case country code: Locale.US
		// gives the key US and Locale.UK gives GB. Any other default locale finds no entry, so the
		// constructor's lookup yields null.
		bind(Locale.US, decodeString(decodeChars("")));
		bind(Locale.GERMANY, decodeString(decodeChars("")));
		bind(Locale.FRANCE, decodeString(decodeChars("")));
		bind(Locale.ITALY, decodeString(decodeChars("")));
		bind(Locale.JAPAN, decodeString(decodeChars("")));
		bind(Locale.CANADA, decodeString(decodeChars("")));
		bind(Locale.UK, decodeString(decodeChars("")));
	}

	// ========================================================================
	// CONSTRUCTORS

	/**
	 * Create a new <code>CountryCombobox</code>.
	 */
	public CountryCombobox()
	{
		// Passes the shared static array to the superclass constructor, so every instance starts
		// from the same COUNTRY_LIST.
		super(COUNTRY_LIST);

		// Don't allow user to edit:
		setEditable(false);

		// Set the selected country based on the default locale:
		setSelectedItem(this.getDefaultCountry());
	}

	// ========================================================================
	// STATIC METHODS

	public static void bind(Locale aLocale, String aCountryName)
	{
		// The key is the locale's country code, not the locale itself. Two locales that share a
		// country collide, and the later call replaces the earlier name. A null locale throws
		// NullPointerException from getCountry. Calls made after an instance is built leave that
		// instance's current selection as it is, since the map is read only in the constructor and
		// in setSelectedCountry.
		LOCALE_COUNTRY_MAP.put(aLocale.getCountry(), aCountryName);
	}

	// ========================================================================
	// ACCESSOR METHODS

	/**
	 * Gets the default country based on the system locale.
	 */
	public String getDefaultCountry()
	{
		// Look up the country based on the locale:
		return (String)LOCALE_COUNTRY_MAP.get(Locale.getDefault().getCountry());
	}

	/**
	 * Gets the country that's currently selected.
	 */
	public String getSelectedCountry()
	{
		// The cast assumes every item is a String, which holds for the items this class supplies.
		return (String)this.getSelectedItem();
	}

	/**
	 * Sets the selected country based on a country name or code.
	 *
	 * If the specified country is not in the combobox list then no item will
	 * be selected.
	 *
	 * @param aCountryCode country name or locale country code
	 */
	public void setSelectedCountry(String aCountryCode)
	{
		// First try to select the item directly:
		this.setSelectedItem(aCountryCode);

		// If selecting the item directly failed then it means the country code
		// isn't in the list.  If that's the case then see if it maps to a
		// recognized country name:
		if (!StringUtils.equals((String)getSelectedItem(), aCountryCode))
		{
			// If the country code maps to a recognized country then select it:
			String aMappedCountry = (String)LOCALE_COUNTRY_MAP.get(aCountryCode);

			// Reached only when the direct selection did not leave the argument selected. The
			// lookup is an exact, case-sensitive String match on keys such as US, so us, or a full
			// name missing from the list, finds nothing and clears the selection.
			if (aMappedCountry != null)
			{
				// Example: passing JP, the code of Locale.JAPAN, misses the direct match unless JP
				// itself is a list entry. It then selects the name bound to Locale.JAPAN in the
				// static block.
				this.setSelectedItem(aMappedCountry);
			}
			else
			{
				// Select nothing:
				this.setSelectedItem(null);
			}
		}
	}

	// ========================================================================
	// MAIN

	/**
	 * Main method used for stand-alone tests of this class.
	 */
	public static void main(String[] args)
	{
		// Builds a throwaway dialog holding one combo box so the default-locale selection can be
		// checked by eye.
		JDialog aDialog = new JDialog();
		aDialog.getContentPane().add(new CountryCombobox());
		// Modal must be set before setVisible, because a modal dialog's setVisible(true) blocks
		// the calling thread until the dialog is closed. Only after that does main return.
		aDialog.setModal(true);
		// pack sizes the dialog to the combo box's preferred size. Without it a new JDialog opens
		// at zero width and height.
		aDialog.pack();
		aDialog.setVisible(true);
	}

	// XORs each character with a key that cycles over five values.
	private static String decodeString(char[] src) {
		// Mutates the caller's array in place. decodeChars always supplies a fresh copy from
		// toCharArray, so the source String is not altered.
		for (int i = 0; i < src.length; i++) {
			int key;
			// The key depends only on position modulo 5. Indices 0, 5 and 10 use 97, index 7 uses
			// 1 because 7 % 5 is 2, and index 9 uses 58 through the default branch. A zero-length
			// array skips the loop entirely.
			switch (i % 5) {
				case 0: key = 97; break;
				case 1: key = 41; break;
				case 2: key = 1; break;
				case 3: key = 91; break;
				default: key = 58; break;
			}
			// A compound XOR on a char narrows back to char implicitly, so no cast is needed.
			// Every key is below 128, so only the low seven bits of each character change.
			src[i] ^= key;
		}
		// intern makes every decoded value with the same contents the same object. Equal names in
		// COUNTRY_LIST and LOCALE_COUNTRY_MAP are therefore identical references.
		return new String(src).intern();
	}

	// Single-character strings get an extra XOR before the main decoding.
	private static char[] decodeChars(String string) {
		// toCharArray returns a new array on each call, which is what lets decodeString overwrite
		// it safely for the caller.
		char[] chars = string.toCharArray();
		// Only length-one input gets this extra step; longer and empty inputs pass through
		// unchanged.
		if (chars.length == 1) {
			// Combined with decodeString's key 97 at index 0, a lone character is XORed by 58 and
			// then by 97. The net effect is a XOR with 91, since 0x3a ^ 0x61 is 0x5b.
			chars[0] ^= 0x3a;
		}
		return chars;
	}
}
