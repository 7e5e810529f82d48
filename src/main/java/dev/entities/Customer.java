/*
 * Holds a customer's contact details as eleven String bean properties and moves them to and from
 * java.util.prefs storage. PROPERTIES lists the property names in a fixed order. fromPreferences
 * and toPreferences use those same strings, by position, as preference keys, so index 0 is
 * firstName and index 10 is country. Because the names match the getters and setters, PROPERTIES
 * can also feed reflective helpers such as BeanTools.beanCopy or a BeanPresentationPrinter
 * pattern.
 */
package dev.entities;

import java.util.prefs.Preferences;

import dev.util.prefs.PreferencesUtil;

/**
 * The customer (licensee) data.
 */
public class Customer
{
	/**
	 * The names of the bean properties of a customer.
	 */
	public static final String[] PROPERTIES = {
		"firstName", "lastName", "title", "company", "phone", "email",
		"address", "city", "zip", "state", "country"
	};

	/**
	 * Each field backs the property of the same name in PROPERTIES. All of them start null, and no
	 * setter checks or trims its value.
	 */
	protected String fFirstName;
	protected String fLastName;
	protected String fTitle;
	protected String fCompany;
	protected String fPhone;
	protected String fEmail;
	protected String fAddress;
	protected String fCity;
	protected String fZip;
	protected String fState;
	protected String fCountry;

	public String getFirstName() { return fFirstName; }
	public void setFirstName(String firstName) { fFirstName = firstName; }
	public String getLastName() { return fLastName; }
	public void setLastName(String lastName) { fLastName = lastName; }
	public String getTitle() { return fTitle; }
	public void setTitle(String title) { fTitle = title; }
	public String getCompany() { return fCompany; }
	public void setCompany(String company) { fCompany = company; }
	public String getPhone() { return fPhone; }
	public void setPhone(String phone) { fPhone = phone; }
	public String getEmail() { return fEmail; }
	public void setEmail(String email) { fEmail = email; }
	public String getAddress() { return fAddress; }
	public void setAddress(String address) { fAddress = address; }
	public String getCity() { return fCity; }
	public void setCity(String city) { fCity = city; }
	public String getZip() { return fZip; }
	public void setZip(String zip) { fZip = zip; }
	public String getState() { return fState; }
	public void setState(String state) { fState = state; }
	public String getCountry() { return fCountry; }
	public void setCountry(String country) { fCountry = country; }

	/**
	 * Reads the properties stored under their names in <code>prefs</code> (missing ones become <code>null</code>).
	 */
	public void fromPreferences(Preferences prefs)
	{
		// The array positions must line up with the setters. Inserting a name into PROPERTIES
		// would shift every later index and store fields under the wrong keys, so both methods
		// have to change with it. A key stored with an empty value comes back as an empty string,
		// not null.
		setFirstName(prefs.get(PROPERTIES[0], null));
		setLastName(prefs.get(PROPERTIES[1], null));
		setTitle(prefs.get(PROPERTIES[2], null));
		setCompany(prefs.get(PROPERTIES[3], null));
		setPhone(prefs.get(PROPERTIES[4], null));
		setEmail(prefs.get(PROPERTIES[5], null));
		setAddress(prefs.get(PROPERTIES[6], null));
		setCity(prefs.get(PROPERTIES[7], null));
		setZip(prefs.get(PROPERTIES[8], null));
		setState(prefs.get(PROPERTIES[9], null));
		setCountry(prefs.get(PROPERTIES[10], null));
	}

	/**
	 * Stores the properties under their names in <code>prefs</code> (<code>null</code> ones are removed).
	 */
	public void toPreferences(Preferences prefs)
	{
		// Preferences.put itself throws NullPointerException for a null value, so every field goes
		// through PreferencesUtil.put. Nothing here calls flush, so when the values reach the
		// backing store depends on the Preferences implementation or on the caller. A round trip
		// through toPreferences and fromPreferences on one node restores every field, nulls
		// included.
		PreferencesUtil.put(prefs, PROPERTIES[0], getFirstName());
		PreferencesUtil.put(prefs, PROPERTIES[1], getLastName());
		PreferencesUtil.put(prefs, PROPERTIES[2], getTitle());
		PreferencesUtil.put(prefs, PROPERTIES[3], getCompany());
		PreferencesUtil.put(prefs, PROPERTIES[4], getPhone());
		PreferencesUtil.put(prefs, PROPERTIES[5], getEmail());
		PreferencesUtil.put(prefs, PROPERTIES[6], getAddress());
		PreferencesUtil.put(prefs, PROPERTIES[7], getCity());
		PreferencesUtil.put(prefs, PROPERTIES[8], getZip());
		PreferencesUtil.put(prefs, PROPERTIES[9], getState());
		PreferencesUtil.put(prefs, PROPERTIES[10], getCountry());
	}
}
