/*
 * Accepts every license without reading it, so it suits runs with no user to ask.
 */
package com.jp.protection.pub;

/**
 * Acceptance without a user to ask (headless): the license text is taken as accepted.
 */
public class SimpleLicenseAcceptanceDelegate implements LicenseAcceptanceDelegate
{
	public boolean acceptLicense( License license )
	{
		return true;
	}
}
