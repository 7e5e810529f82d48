/*
 * Read-only view of a license's terms: type, dates, product and version it is issued for,
 * features, free-form properties, the state set by the host's last check, and usage and lock
 * limits.
 */
package com.jp.protection.pub;

import java.util.Collection;
import java.util.Date;

/**
 * A license as read from a license file and checked by a {@link LicenseHost}.
 */
public interface License
{
	String getLicenseNumber();

	/** 1 evaluation, 2 extended evaluation, 3 commercial. */
	int getLicenseType();

	int getLicenseOptions();

	Date getLicenseIssueDate();

	/** null when the license never expires. */
	Date getLicenseExpireDate();

	int getNumberCopies();

	/** Days before the expiration the user is warned, -1 for none. */
	int getGracePeriod();

	String getProduct();

	String getProductEdition();

	int getProductMajorVersion();

	int getProductMinorVersion();

	String getLicenseText();

	int getUserLicensingModel();

	/**
	 * LicenseHost casts each element to String and passes it to isProductFeatureSupported.
	 */
	Collection getProductFeatureNames();

	/**
	 * @param index 0 commercial valid, 1 evaluation valid, 2 commercial expired, 3 evaluation expired, 4 outdated
	 */
	boolean isProductFeatureSupported( String featureName, int index );

	Collection getPropertyNames();

	/**
	 * defaultValue is what callers get when the license has no property of that name.
	 */
	String getProperty( String name, String defaultValue );

	/** See {@link LicenseHost#checkLicense(String, int, int, boolean)}. */
	int getLicenseState();

	int getUsageLimit();

	int getUsageGracePeriod();

	int getActivationGracePeriod();

	int getLockGracePeriod();

	int getCheckoutPeriod();

	int getLockPeriod();

	int getCPULimit();

	long getMemoryLimit();

	boolean isAutoUpdateLicenseFromLicensingServer();
}
