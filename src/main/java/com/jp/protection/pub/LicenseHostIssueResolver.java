/*
 * One yes-or-no callback for each license issue a host hands over to the user, each receiving the
 * asking host itself.
 */
package com.jp.protection.pub;

/**
 * Asked by a license host when the license needs the user; true means the issue was resolved
 * (the license changed) and the host reads and checks it again.
 */
public interface LicenseHostIssueResolver
{
	/**
	 * activationKey comes from the host as it holds it; returning false leaves the issue standing
	 * for the host to report.
	 */
	boolean resolveLicenseMissingActivation( LicenseHost licenseHost, String activationKey );

	boolean resolveLicenseActivationLockViolation( LicenseHost licenseHost );

	boolean resolveLicenseNotLocked( LicenseHost licenseHost );

	boolean resolveLicenseCanNotBeUpgraded( LicenseHost licenseHost );
}
