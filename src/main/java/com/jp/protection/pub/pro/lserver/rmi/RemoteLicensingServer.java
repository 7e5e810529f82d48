/*
 * Acts as the RMI entry point of the licensing server. createLicensingService hands out a remote
 * session object, and releaseLicensingService ends a session by the ticket string that
 * RemoteLicensingService.getTicket reports.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The licensing server as an RMI remote object: opens and closes sessions ({@link RemoteLicensingService}).
 */
public interface RemoteLicensingServer extends Remote
{
public RemoteLicensingService createLicensingService( Map attributes ) throws RemoteException;
public void releaseLicensingService( String ticket ) throws RemoteException;
}
