/*
 * Serializable record of one checkout: ticket, product, license number, the client's host name,
 * install ID, IP and MAC addresses, processor count and user name, plus the end date. Only getters
 * are public; the protected fields are set by subclasses or code in this package.
 */
package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;
import java.util.Date;

/**
 * A license checked out of the licensing server to one machine until its end date.
 */
public class LicensePass implements Serializable
{
/** The ticket the server knows this check out by. */
public String getTicket()
{
  return fTicket;
}
public String getProduct()
{
  return fProduct;
}
public String getLicenseNumber()
{
  return fLicenseNumber;
}
public String getHostName()
{
  return fHostName;
}
public String getInstallID()
{
  return fInstallID;
}
public String getIPAddress()
{
  return fIPAddress;
}
public int getAvailableProcessors()
{
  return fAvailableProcessors;
}
public String getMacAddress()
{
  return fMacAddress;
}
public String getUserName()
{
  return fUserName;
}
/** The end of the check out, in GMT. */
public Date getEndDate()
{
  return fEndDate;
}

protected String fTicket,fProduct,fLicenseNumber,fHostName,fInstallID,fIPAddress,fMacAddress,fUserName;
protected int fAvailableProcessors;
protected Date fEndDate;
/**
 * A fixed serialVersionUID keeps passes serialized earlier readable while the field layout stays
 * compatible.
 */
public static final long serialVersionUID = 1L;
}
