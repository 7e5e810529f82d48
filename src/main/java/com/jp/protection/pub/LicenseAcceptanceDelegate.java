package com.jp.protection.pub;

/**
 * Lets the user accept the licence text (agreement) before the licence becomes valid.
 */
public interface LicenseAcceptanceDelegate
{
	/**
	 * @return true when the user accepted the text of the licence
	 */
	boolean acceptLicense( License license );
}
