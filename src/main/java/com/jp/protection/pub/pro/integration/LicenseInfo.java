/*
 * Extends the request description with the state of a license already held: number, options,
 * state, copy count, licensing model and issue/expire dates. The fields are protected, so only
 * subclasses or this package set them.
 */
package com.jp.protection.pub.pro.integration;

import java.util.Date;

/**
 * Tells the licensing web service of a license the user has.
 */
public class LicenseInfo extends LicenseDescr {

  protected String fLicenseNumber;
  protected int fLicenseOptions, fLicenseState, fNumberCopies, fUserLicensingModel;
  protected Date fLicenseIssueDate, fLicenseExpireDate;

  public String getLicenseNumber() { return fLicenseNumber; }
  public int getLicenseOptions() { return fLicenseOptions; }
  public int getLicenseState() { return fLicenseState; }
  public int getNumberCopies() { return fNumberCopies; }
  public int getUserLicensingModel() { return fUserLicensingModel; }
  public Date getLicenseIssueDate() { return fLicenseIssueDate; }
  public Date getLicenseExpireDate() { return fLicenseExpireDate; }
}
