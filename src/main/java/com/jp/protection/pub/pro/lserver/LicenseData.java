/*
 * Read-only view of a license's terms as a client and a licensing server exchange them: type,
 * number, copies, product and version, licensing model, issue date, and CPU, memory, lock,
 * checkout and usage limits. Request and Response mark the direction, and only a Response adds the
 * license file's bytes.
 */
package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;
import java.util.Date;

/**
 * The license data a client and a licensing server exchange.
 */
public interface LicenseData extends Serializable, Cloneable
{
public int getLicenseType();
public String getLicenseNumber();
public int getNumberCopies();
public String getProduct();
public String getProductEdition();
public int getProductMajorVersion();
public int getProductMinorVersion();
public int getUserLicensingModel();
public Date getLicenseIssueDate();
public String getLicenseExpireInfo();
public int getCPULimit();
public long getMemoryLimit();
public int getLockPeriod();
public int getCheckoutPeriod();
public int getUsageLimit();

/**
 * A license asked of the licensing server.
 */
public static interface Request extends LicenseData
{
}

/**
 * A license the licensing server hands out: the license file's bytes.
 */
public static interface Response extends LicenseData
{
public byte[] getLicenseBytes();
}
}
