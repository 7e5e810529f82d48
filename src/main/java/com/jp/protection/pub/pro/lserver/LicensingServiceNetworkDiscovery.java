/*
 * Sets up licensing server discovery on the LAN in client mode, matching servers by the signature
 * given; the constructor passes on UnknownHostException.
 */
package com.jp.protection.pub.pro.lserver;

import dev.net.NetworkDiscovery;

import java.net.UnknownHostException;

/**
 * Finds the licensing servers on the LAN: a client-only {@link NetworkDiscovery} with the servers'
 * signature, asking for the protocol set by {@link #setProtocol(String)}.
 */
public class LicensingServiceNetworkDiscovery extends NetworkDiscovery
{
public LicensingServiceNetworkDiscovery( String signature ) throws UnknownHostException
{
  super(MODE_CLIENT);

  setSignature(signature);
}
}
