/*
 * Plain data holder for the license type, product, edition and major/minor version that a license
 * request names. Each getter returns its field as stored, with int fields at 0 and strings null
 * until assigned.
 */
package com.jp.protection.pub.pro.integration;

/**
 * Describes the license asked of the licensing web service (product, version, edition, type).
 */
public class LicenseDescr {

  protected int fLicenseType;
  protected String fProduct, fProductEdition;
  protected int fProductMajorVersion, fProductMinorVersion;

  public int getLicenseType() { return fLicenseType; }
  public void setLicenseType(int licenseType) { fLicenseType = licenseType; }
  public String getProduct() { return fProduct; }
  public void setProduct(String product) { fProduct = product; }
  public String getProductEdition() { return fProductEdition; }
  public int getProductMajorVersion() { return fProductMajorVersion; }
  public void setProductMajorVersion(int productMajorVersion) { fProductMajorVersion = productMajorVersion; }
  public int getProductMinorVersion() { return fProductMinorVersion; }
}
