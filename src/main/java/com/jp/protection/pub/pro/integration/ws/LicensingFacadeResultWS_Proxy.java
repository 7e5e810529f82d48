/*
 * Carries a licensing result (result code, message, delivery type and license bytes) using only
 * strings and ints, with the license bytes held as Base64 text through the Axis Base64 codec. The
 * baseObj constructor encodes the bytes, while the four-argument constructor stores an already
 * encoded string unchanged.
 */
package com.jp.protection.pub.pro.integration.ws;

import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import org.apache.axis.encoding.Base64;

/**
 * Proxy class for the LicensingFacadeResult class.
 * The license bytes are kept as a Base64 string.
 */
public class LicensingFacadeResultWS_Proxy {

  /**
   * fLicenseBytes holds Base64 text, or null when there is no license.
   */
  protected String fMessage,
                   fLicenseBytes;
  /**
   * With the no-argument constructor, the result is 0 and the delivery type is 1 until set.
   */
  protected int fResult = 0,
                fDeliveryType = 1;
  
  public int getDeliveryType() {
    return fDeliveryType;
  }
  public void setDeliveryType(int deliveryType) {
    fDeliveryType = deliveryType;
  }
  public String getMessage() {
    return fMessage;
  }
  public void setMessage(String message) {
    fMessage = message;
  }
  public int getResult() {
    return fResult;
  }
  public void setResult(int result) {
    fResult = result;
  }
  public String getLicenseBytes() {
    return fLicenseBytes;
  }
  public void setLicenseBytes(String licenseBytes) {
    fLicenseBytes = licenseBytes;
  }
  
  public LicensingFacadeResultWS_Proxy() {
  }	

	/**
	 * baseObj must not be null.
	 */
	public LicensingFacadeResultWS_Proxy(final LicensingFacadeResult baseObj) {
	  setResult(baseObj.getResult());
		setMessage(baseObj.getMessage());
		setLicenseBytes(getLicenseBytesStr(baseObj.getLicenseBytes()));
		setDeliveryType(baseObj.getDeliveryType());
	}
	
	public LicensingFacadeResultWS_Proxy(final int result,final String licenseBytes,final String message,final int deliveryType) {
		fResult = result;
		fMessage = message;
		fLicenseBytes = licenseBytes;
		fDeliveryType = deliveryType;
	}

	/**
	 * Null maps to null in both helpers, so a missing license stays null through encode and
	 * decode.
	 */
	public static byte[] getLicenseBytes(final String licenseBytesStr) {
		return (licenseBytesStr != null) ? Base64.decode(licenseBytesStr) : null;
	}

	public static String getLicenseBytesStr(final byte[] licenseBytes) {
		return (licenseBytes != null) ? Base64.encode(licenseBytes) : null;
	}
}
