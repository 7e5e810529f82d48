/*
 * Describes what a licensing server sends back: a status code from the three constants, a message,
 * an optional ticket and a property map. Two nested subtypes add the payload of a check out and of
 * a license request. Everything here is Serializable, which HttpLicensingService relies on because
 * it reads results with ObjectInputStream.
 */
package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;
import java.util.Map;

/**
 * The answer of a licensing server.
 */
public interface LicensingServiceResult extends Serializable
{
/** The server did what was asked. */
public static final int SUCCESS = 1;
/** The server refused; the message tells why. */
public static final int FAILURE = 2;
/** The server could not be reached; the message tells why. */
public static final int CONNECTION_ERROR = 3;

/**
 * One of SUCCESS, FAILURE or CONNECTION_ERROR; LicensingServiceResultImpl.getResultStr prints any
 * other value as UNKNOWN.
 */
public int getResult();
public String getMessage();
/** The ticket of a lock the server granted, else null. */
public String getTicket();
public Map getProperties();

/**
 * The answer to a check out: the license pass that lets the license run here until its end date.
 */
public static interface CheckoutResult extends LicensingServiceResult
{
public LicensePass getLicensePass();
}

/**
 * The answer to a license request: the license.
 */
public static interface LicenseResult extends LicensingServiceResult
{
public LicenseData.Response getLicense();
}
}
