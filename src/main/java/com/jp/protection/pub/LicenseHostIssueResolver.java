package com.jp.protection.pub;

/**
 * Asked by a licence host when the licence needs the user; true means the issue was resolved
 * (the licence changed) and the host reads and checks it again.
 */
public interface LicenseHostIssueResolver
{
	boolean resolveLicenseMissingActivation( LicenseHost licenseHost, String activationKey );

	boolean resolveLicenseActivationLockViolation( LicenseHost licenseHost );

	boolean resolveLicenseNotLocked( LicenseHost licenseHost );

	boolean resolveLicenseCanNotBeUpgraded( LicenseHost licenseHost );
}
