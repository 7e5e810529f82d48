/*
 * Offers over RMI the same session operations that HttpLicensingService sends over HTTP, and any
 * of them can fail with RemoteException. Each session object knows its own ticket, which
 * RemoteLicensingServer.releaseLicensingService later takes back. Arguments and results cross the
 * wire by serialization, so the Serializable result types matter here too.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * A session with the licensing server as an RMI remote object.
 */
public interface RemoteLicensingService extends Remote
{
public LicensingServiceResult canLockLicense( LicenseData.Request request, Map attributes ) throws RemoteException;
public LicensingServiceResult.CheckoutResult checkoutLicense( String licenseNumber, Map attributes ) throws RemoteException;
public LicensingServiceResult confirmLicenseLock( String ticket, Map attributes ) throws RemoteException;
/**
 * Takes an extra int option that the HTTP client's getLicense does not send.
 */
public LicensingServiceResult.LicenseResult getLicense( LicenseData.Request request, Map attributes, int option ) throws RemoteException;
public String getTicket() throws RemoteException;
public long getTimeout() throws RemoteException;
public LicensingServiceResult lockLicense( LicenseData.Request request, Map attributes ) throws RemoteException;
public LicensingServiceResult unlockLicense( String ticket, Map attributes ) throws RemoteException;
}
