package com.jp.protection.pub.pro.integration;

import java.util.Date;

/**
 * Tells the licensing web service of a licence the user has.
 */
public class LicenseInfo extends LicenseDescr {

  protected String fLicenseNumber;
  protected int fLicenseOptions, fLicenseState, fNumberCopies, fUserLicensingModel;
  protected Date fLicenseIssueDate, fLicenseExpireDate;

  public String getLicenseNumber() { return fLicenseNumber; }
  public void setLicenseNumber(String licenseNumber) { fLicenseNumber = licenseNumber; }
  public int getLicenseOptions() { return fLicenseOptions; }
  public void setLicenseOptions(int licenseOptions) { fLicenseOptions = licenseOptions; }
  public int getLicenseState() { return fLicenseState; }
  public void setLicenseState(int licenseState) { fLicenseState = licenseState; }
  public int getNumberCopies() { return fNumberCopies; }
  public void setNumberCopies(int numberCopies) { fNumberCopies = numberCopies; }
  public int getUserLicensingModel() { return fUserLicensingModel; }
  public void setUserLicensingModel(int userLicensingModel) { fUserLicensingModel = userLicensingModel; }
  public Date getLicenseIssueDate() { return fLicenseIssueDate; }
  public void setLicenseIssueDate(Date licenseIssueDate) { fLicenseIssueDate = licenseIssueDate; }
  public Date getLicenseExpireDate() { return fLicenseExpireDate; }
  public void setLicenseExpireDate(Date licenseExpireDate) { fLicenseExpireDate = licenseExpireDate; }
}
