/*
 * Wire-side form of a facade result, with the license bytes carried as a string. Axis fills it
 * through the setters when it deserializes the replies of getLicense, activateLicense and
 * deactivateLicense.
 */
package com.jp.protection.pub.pro.integration.ws.gen;

/**
 * The web service's result bean; the license bytes are a Base64 string.
 */
public class LicensingFacadeResultWS_Proxy {

  protected int fResult, fDeliveryType;
  protected String fLicenseBytes, fMessage;

  public int getResult() { return fResult; }
  public void setResult(int result) { fResult = result; }
  public String getLicenseBytes() { return fLicenseBytes; }
  public void setLicenseBytes(String licenseBytes) { fLicenseBytes = licenseBytes; }
  public String getMessage() { return fMessage; }
  public void setMessage(String message) { fMessage = message; }
  public int getDeliveryType() { return fDeliveryType; }
  public void setDeliveryType(int deliveryType) { fDeliveryType = deliveryType; }
}
