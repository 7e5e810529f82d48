/*
 * Callbacks a license host makes about its license: one for each numbered state its check ends in,
 * and further warnings carrying a count or a reason. Because the interface extends the reader
 * listener, every implementation must also handle the reader events that the host passes on. All
 * methods receive the reporting host and the license that was checked.
 */
package com.jp.protection.pub;

/**
 * Hears the outcome of the license check of a {@link LicenseHost};
 * the host also passes on every event of its {@link LicenseReader}.
 */
public interface LicenseHostListener extends LicenseReaderListener
{
	/** State 2. */
	void licenseValid( LicenseHost licenseHost, License license );

	/** State 1: a license of another product, or its text was not accepted. */
	void licenseInvalid( LicenseHost licenseHost, License license );

	/** State 3: expired, or the use limit is reached. */
	void licenseExpired( LicenseHost licenseHost, License license );

	/** State 4: the license does not cover this version. */
	void licenseOutdated( LicenseHost licenseHost, License license );

	/** State 5. */
	void licenseNotActivated( LicenseHost licenseHost, License license );

	/** State 6. */
	void licenseLockViolation( LicenseHost licenseHost, License license );

	/** State 7. */
	void licenseNotLocked( LicenseHost licenseHost, License license, String reason );

	/**
	 * The warnings from here on are not numbered states; each carries an int or reason text
	 * supplied by the host, passed on unchanged.
	 */
	void licenseAboutToExpire( LicenseHost licenseHost, License license, int dayCount );

	void licenseNeedActivation( LicenseHost licenseHost, License license, int dayCount );

	void licenseNeedLock( LicenseHost licenseHost, License license, int dayCount );

	void licenseLockExpired( LicenseHost licenseHost, License license, String reason );

	void licenseLockRevoked( LicenseHost licenseHost, License license, String reason );

	void licenseUseLimitAboutReach( LicenseHost licenseHost, License license, int remain );

	/**
	 * copiesFound is the count of copies the host reports having found.
	 */
	void numberCopiesViolation( LicenseHost licenseHost, License license, int copiesFound );

	/**
	 * Reports one feature lookup by name, with whether it was found available in this license.
	 */
	void featureChecked( LicenseHost licenseHost, License license, String featureName, boolean available );
}
