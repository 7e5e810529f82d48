/*
 * Holds the rule a LicenseHostPro applies to decide whether a license covers the running product
 * version: the license's major version must be at least the host's product version.
 */
package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseHost;

/**
 * Decides whether a license covers the version of the product under check.
 * Replace it with {@link LicenseHostPro#setLicenseUpgradeChecker(LicenseUpgradeChecker)} for other rules.
 */
public class LicenseUpgradeChecker
{
	protected LicenseHost fLicenseHost;

	public LicenseUpgradeChecker( LicenseHost licenseHost )
	{
		fLicenseHost = licenseHost;
	}

	/**
	 * @return true when the license is issued for the product's major version or a later one
	 */
	public boolean checkLicenseUpgrade( License license )
	{
		// A license for major version 3 passes for product version 2 or 3 and fails for 4.
		return license.getProductMajorVersion() >= fLicenseHost.getProductVersion();
	}
}
