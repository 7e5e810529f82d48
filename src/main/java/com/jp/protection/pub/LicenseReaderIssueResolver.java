package com.jp.protection.pub;

/**
 * Asked by a {@link LicenseReader} when it finds no usable licence, and after each licence it reads.
 */
public interface LicenseReaderIssueResolver
{
	/**
	 * The licence file is missing or damaged.
	 * @return true when a licence was put in place: the reader reads again
	 */
	boolean resolveLicenseMissing( LicenseReader licenseReader );

	/**
	 * @return true when the licence was updated through {@link LicenseReader#updateLicense(java.io.InputStream)}
	 */
	boolean updateLicense( LicenseReader licenseReader );
}
