/*
 * Wire-side bean for a license the user already holds, adding number, options, state, copy count
 * and issue/expire dates to the request description. It reaches the service through the stub's
 * getLicense overload that takes a LicenseInfo, mapped to the XML type LicenseInfo.
 */
package com.jp.protection.pub.pro.integration.ws.gen;

import java.util.Calendar;

/**
 * The web service's bean telling of a license the user has (the licensing model goes in the custom map).
 */
public class LicenseInfo extends LicenseDescr {

  protected String fLicenseNumber;
  protected int fLicenseOptions, fLicenseState, fNumberCopies;
  /**
   * Dates are Calendar here, while the integration-side LicenseInfo holds java.util.Date, so code
   * copying between the two has to convert them.
   */
  protected Calendar fLicenseIssueDate, fLicenseExpireDate;

  public String getLicenseNumber() { return fLicenseNumber; }
  public void setLicenseNumber(String licenseNumber) { fLicenseNumber = licenseNumber; }
  public int getLicenseOptions() { return fLicenseOptions; }
  public void setLicenseOptions(int licenseOptions) { fLicenseOptions = licenseOptions; }
  public int getLicenseState() { return fLicenseState; }
  public void setLicenseState(int licenseState) { fLicenseState = licenseState; }
  public int getNumberCopies() { return fNumberCopies; }
  public void setNumberCopies(int numberCopies) { fNumberCopies = numberCopies; }
  public Calendar getLicenseIssueDate() { return fLicenseIssueDate; }
  public void setLicenseIssueDate(Calendar licenseIssueDate) { fLicenseIssueDate = licenseIssueDate; }
  public Calendar getLicenseExpireDate() { return fLicenseExpireDate; }
  public void setLicenseExpireDate(Calendar licenseExpireDate) { fLicenseExpireDate = licenseExpireDate; }
}
