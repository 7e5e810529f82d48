package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;

/**
 * Decides whether a licence covers the version of the product under check.
 * Replace it with {@link LicenseHostPro#setLicenseUpgradeChecker(LicenseUpgradeChecker)} for other rules.
 */
public class LicenseUpgradeChecker
{
	protected LicenseHostPro fLicenseHost;

	public LicenseUpgradeChecker( LicenseHostPro licenseHost )
	{
		fLicenseHost = licenseHost;
	}

	/**
	 * @return true when the licence is issued for the product's major version or a later one
	 */
	public boolean checkLicenseUpgrade( License license )
	{
		return license.getProductMajorVersion() >= fLicenseHost.getProductVersion();
	}
}
