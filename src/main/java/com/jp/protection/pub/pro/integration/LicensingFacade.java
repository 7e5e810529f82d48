package com.jp.protection.pub.pro.integration;

import dev.entities.Customer;

import java.util.Map;

/**
 * The licensing web service as the licensing wizards see it: it issues, activates and
 * deactivates licenses. Failures to reach the service are thrown as
 * {@link dev.lang.NestedException}; a refusal is a {@link LicensingFacadeResult} whose
 * result is not 1.
 */
public interface LicensingFacade {

  /**
   * Obtains a license for a unique context (a serial number).
   */
  public LicensingFacadeResult getLicense(String uniqueContext, Customer user, String userLoginInAC, String userPasswordInAC, Map customMap);

  /**
   * Obtains a license described by the LicenseDescr parameter (an evaluation license).
   */
  public LicensingFacadeResult getLicense(LicenseDescr licenseDescr, Customer user, String userLoginInAC, String userPasswordInAC, Map customMap);

  /**
   * Activates the license given by its file bytes with its activation key; the result holds the activated license.
   */
  public LicensingFacadeResult activateLicense(byte[] licenseBytes, Customer user, String activationKey, String userLoginInAC, String userPasswordInAC, Map customMap);

  /**
   * Deactivates the license given by its file bytes; the deactivation key proves it was removed here.
   */
  public LicensingFacadeResult deactivateLicense(byte[] licenseBytes, String deactivationKey, String userLoginInAC, String userPasswordInAC, Map customMap);
}
