/*
 * Declares the client operations of the licensing web service as a java.rmi.Remote interface, so
 * every method must declare RemoteException. The wire beans from this package stand in for the
 * integration-side types, and a string carries the license bytes where the integration facade
 * takes a byte array.
 */
package com.jp.protection.pub.pro.integration.ws.gen;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Client view of the licensing web service's port (SOAP, RPC/encoded). The license bytes
 * travel as Base64 strings.
 */
public interface LicensingFacade_PortType extends java.rmi.Remote {

  public LicensingFacadeResultWS_Proxy getLicense(String uniqueContext, Customer user, String userLoginInAC, String userPasswordInAC, Map customMap) throws RemoteException;

  public LicensingFacadeResultWS_Proxy getLicense(LicenseDescr licenseDescr, Customer user, String userLoginInAC, String userPasswordInAC, Map customMap) throws RemoteException;

  /**
   * A getLicense form taking the description of a license already held, which the integration-side
   * facade doesn't declare.
   */
  public LicensingFacadeResultWS_Proxy getLicense(LicenseInfo licenseInfo, Customer user, String userLoginInAC, String userPasswordInAC, Map customMap) throws RemoteException;

  public LicensingFacadeResultWS_Proxy activateLicense(String licenseBytes, Customer user, String activationKey, String userLoginInAC, String userPasswordInAC, Map customMap) throws RemoteException;

  public LicensingFacadeResultWS_Proxy deactivateLicense(String licenseBytes, String deactivationKey, String userLoginInAC, String userPasswordInAC, Map customMap) throws RemoteException;

  public String getVersion() throws RemoteException;
}
