/*
 * Wire-side bean for a requested license: license type, product, edition and major/minor version.
 * The SOAP stub maps it to the XML type named after its simple class name, in the stub's
 * namespace, and serializes it through its property accessors.
 */
package com.jp.protection.pub.pro.integration.ws.gen;

/**
 * The web service's bean describing an asked license.
 */
public class LicenseDescr {

  /**
   * Ints the caller never sets stay 0, and that 0 is what the service receives.
   */
  protected int fLicenseType, fProductMajorVersion, fProductMinorVersion;
  protected String fProduct, fProductEdition;

  public int getLicenseType() { return fLicenseType; }
  public void setLicenseType(int licenseType) { fLicenseType = licenseType; }
  public String getProduct() { return fProduct; }
  public void setProduct(String product) { fProduct = product; }
  public String getProductEdition() { return fProductEdition; }
  public void setProductEdition(String productEdition) { fProductEdition = productEdition; }
  public int getProductMajorVersion() { return fProductMajorVersion; }
  public void setProductMajorVersion(int productMajorVersion) { fProductMajorVersion = productMajorVersion; }
  public int getProductMinorVersion() { return fProductMinorVersion; }
  public void setProductMinorVersion(int productMinorVersion) { fProductMinorVersion = productMinorVersion; }
}
