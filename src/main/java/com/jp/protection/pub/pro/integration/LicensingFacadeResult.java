/*
 * Answer object of a licensing facade call: the constructor stores the result code, license file
 * bytes, message and delivery type, and the getters return them unchanged.
 */
package com.jp.protection.pub.pro.integration;

/**
 * The answer of the licensing web service: result 1 means done, any other value is a
 * refusal the message explains. The license bytes are the license file, when one was issued.
 */
public class LicensingFacadeResult {

  protected int fResult;
  protected byte[] fLicenseBytes;
  protected String fMessage;
  protected int fDeliveryType;

  public LicensingFacadeResult(final int result, final byte[] licenseBytes, final String message, final int deliveryType) {
    fResult = result;
    // The array is stored as passed, so the caller and this object share it.
    fLicenseBytes = licenseBytes;
    fMessage = message;
    fDeliveryType = deliveryType;
  }

  public int getResult() {
    return fResult;
  }
  public byte[] getLicenseBytes() {
    return fLicenseBytes;
  }
  public String getMessage() {
    return fMessage;
  }
  public int getDeliveryType() {
    return fDeliveryType;
  }
}
