/*
 * Unchecked and without message or fields; it serves only as a signal to restart the check.
 */
package com.jp.protection.pub;

/**
 * Thrown inside the license check when an issue resolver changed the license:
 * {@link LicenseHost#checkLicense(String, int, int, boolean)} then reads and checks it again.
 */
public class LicenseOutdatedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
}
