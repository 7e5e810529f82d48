package com.jp.protection.pub;

/**
 * Lets the user accept the license text (agreement) before the license becomes valid.
 */
public interface LicenseAcceptanceDelegate
{
	/**
	 * @return true when the user accepted the text of the license
	 */
	boolean acceptLicense( License license );
}
