/*
 * Callbacks a LicenseReader makes while reading, failing to read and storing its license; each
 * receives the reader that fired it.
 */
package com.jp.protection.pub;

import java.util.EventListener;

/**
 * Hears what a {@link LicenseReader} finds when it reads or updates the license.
 */
public interface LicenseReaderListener extends EventListener
{
	void licenseAboutToRead( LicenseReader licenseReader, String productId );

	/**
	 * Fired once per successful readLicense, after the resolver's update step; never fired when
	 * readLicense returns null.
	 */
	void licenseAvailable( LicenseReader licenseReader, String productId );

	/** No license file was found. */
	void licenseMissing( LicenseReader licenseReader, String productId );

	/** The license file can not be decrypted or loaded. */
	void licenseDamaged( LicenseReader licenseReader, String productId, Exception reason );

	/** A new license file was stored. */
	void licenseUpdated( LicenseReader licenseReader );
}
