package com.jp.protection.pub;

/**
 * Asked by a {@link LicenseReader} when it finds no usable license, and after each license it reads.
 */
public interface LicenseReaderIssueResolver
{
	/**
	 * The license file is missing or damaged.
	 * @return true when a license was put in place: the reader reads again
	 */
	boolean resolveLicenseMissing( LicenseReader licenseReader );

	/**
	 * @return true when the license was updated through {@link LicenseReader#updateLicense(java.io.InputStream)}
	 */
	boolean updateLicense( LicenseReader licenseReader );
}
