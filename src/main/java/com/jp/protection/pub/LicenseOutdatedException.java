package com.jp.protection.pub;

/**
 * Thrown inside the licence check when an issue resolver changed the licence:
 * {@link LicenseHost#checkLicense(String, int, int, boolean)} then reads and checks it again.
 */
public class LicenseOutdatedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
}
