/*
 * Renews the license a LicenseReader already holds by asking the host's licensing service for it
 * again, with no user interaction. The reader's current license and the host's expire info for it
 * become the request, and the bytes of a successful answer are streamed back into the reader.
 */
package com.jp.protection.pub.pro.integration;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.utils.LicenseUtils;

import java.io.ByteArrayInputStream;

/**
 * Resolves license issues without a GUI: the license is renewed from the licensing server.
 */
public class HeadlessLicenseReaderIssueResolver {

  /**
   * Asks the licensing server of the host for a fresh copy of the reader's license and hands it to the reader.
   *
   * @return true when the reader took the license the server sent; false when there is no license to update
   * @throws IllegalStateException with the server's message when the server refuses or can't be reached
   */
  public static boolean updateLicenseFromLicensingServer(final LicenseReader licenseReader, final LicenseHostPro licenseHost, final ProductInfo productInfo) throws Exception {
    License license = licenseReader.getLicense();
    // No license loaded means nothing to renew, so the server is never contacted.
    if (license == null)
      return false;
    LicensingServiceSupport support = licenseHost.getLicensingServiceSupport();
    LicensingServiceResult.LicenseResult result = support.getLicense(LicenseUtils.createRequest(license, licenseHost.getLicenseExpireInfo(license)));
    LicenseData.Response response = result.getLicense();
    // A refusal, a missing response and a response without bytes all end the same way, so past
    // this check the bytes are known to be non-null.
    if (result.getResult() != LicensingServiceResult.SUCCESS || response == null || response.getLicenseBytes() == null)
      throw new IllegalStateException(result.getMessage());
    // The reader parses the license from the stream and replaces its own copy.
    licenseReader.updateLicense(new ByteArrayInputStream(response.getLicenseBytes()));
    return true;
  }
}
