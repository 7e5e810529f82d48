/*
 * One session's operations with a licensing server: fetch a license, test and take a lock, keep it
 * alive by confirming its ticket, release it by ticket, and check a license out by number. Every
 * call also takes a map of attributes.
 */
package com.jp.protection.pub.pro.lserver;

import java.util.Map;

/**
 * A session with a licensing server. Failures to reach the server are thrown as RuntimeException.
 */
public interface LicensingService
{
public LicensingServiceResult.LicenseResult getLicense( LicenseData.Request request, Map attributes );
public LicensingServiceResult canLockLicense( LicenseData.Request request, Map attributes );
public LicensingServiceResult lockLicense( LicenseData.Request request, Map attributes );
public LicensingServiceResult confirmLicenseLock( String ticket, Map attributes );
public LicensingServiceResult unlockLicense( String ticket, Map attributes );
public LicensingServiceResult.CheckoutResult checkoutLicense( String licenseNumber, Map attributes );
}
