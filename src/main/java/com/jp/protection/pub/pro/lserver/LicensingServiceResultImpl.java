/*
 * One value class answers every kind of request, because it implements both the check-out and the
 * license subtypes. The constructor sets only the status and the message. The ticket, properties,
 * license pass and license stay null unless a subclass or code in the same package fills the
 * protected fields.
 */
package com.jp.protection.pub.pro.lserver;

import java.util.Map;

public class LicensingServiceResultImpl
    implements LicensingServiceResult.CheckoutResult, LicensingServiceResult.LicenseResult
{
public LicensingServiceResultImpl( final int aResult, final String aMessage )
{
  super();

  fResult = aResult;
  fMessage = aMessage;
}

public int getResult()
{
  return fResult;
}
public String getMessage()
{
  return fMessage;
}
public String getTicket()
{
  return fTicket;
}
public Map getProperties()
{
  return fProperties;
}
public LicensePass getLicensePass()
{
  return fLicensePass;
}
public LicenseData.Response getLicense()
{
  return fLicense;
}

/**
 * Turns a status code into its constant's name; for example 2 gives FAILURE and 7 gives UNKNOWN
 * (7).
 */
public static String getResultStr( final int aResult )
{
  switch (aResult)
  {
    case SUCCESS: return "SUCCESS";
    case FAILURE: return "FAILURE";
    case CONNECTION_ERROR: return "CONNECTION_ERROR";
    default: return "UNKNOWN (" + aResult + ")";
  }
}

protected int fResult;
protected String fMessage,fTicket;
protected Map fProperties;
protected LicensePass fLicensePass;
protected LicenseData.Response fLicense;
/**
 * Kept explicit so both ends of a serialized exchange agree on the class version while the fields
 * stay compatible.
 */
public static final long serialVersionUID = 1L;
}
