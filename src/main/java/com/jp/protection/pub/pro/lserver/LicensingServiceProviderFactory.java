/*
 * Singleton registry mapping lower-cased protocol names to a provider class and an optional
 * address, kept in registration order. createProvider splits an address into protocol and rest,
 * picks the entry, instantiates the class through its no-argument constructor and sets the address
 * and attributes on it directly. Every public method synchronizes on the instance, so
 * registrations and creations never interleave.
 */
package com.jp.protection.pub.pro.lserver;

import com.jp.protection.pub.pro.lserver.http.HttpLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;

import dev.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows the licensing service providers by protocol and creates them for an address.
 * <p>An address is <code>protocol://rest</code> or a bare <code>rest</code>, which is taken with the
 * default provider's protocol; an empty rest takes the address registered with the provider.
 * The RMI (<code>rmi</code>, rest <code>host[:port]</code>) and HTTP (<code>http</code>, rest
 * <code>host[:port][/path]</code>) providers are registered, with no address, when the factory
 * is created; RMI is the default.</p>
 */
public class LicensingServiceProviderFactory
{
public static final String PROTOCOL_RMI = "rmi";
public static final String PROTOCOL_HTTP = "http";
public static final String PROTOCOL_SEPARATOR = "://";

/**
 * Created on first use by getInstance, which synchronizes on the class.
 */
protected static LicensingServiceProviderFactory fInstance;

/** protocol (lower case) -> {provider class, address} */
protected Map fProviders = new LinkedHashMap();
protected String fDefaultProtocol;

protected LicensingServiceProviderFactory()
{
  super();

  // RMI, registered as default, becomes the default; HTTP, registered with false, leaves it
  // unchanged.
  registerProvider(PROTOCOL_RMI, RmiLicensingServiceProvider.class, null, true);
  registerProvider(PROTOCOL_HTTP, HttpLicensingServiceProvider.class, null, false);
}

public static synchronized LicensingServiceProviderFactory getInstance()
{
  if (fInstance == null) fInstance = new LicensingServiceProviderFactory();
  return fInstance;
}

/**
 * Registers the provider class (a {@link BasicLicensingServiceProvider}) for a protocol, with its
 * address (may be null); the first one registered, or one registered as default, is the default.
 */
public synchronized void registerProvider( String protocol, Class providerClass, String address, boolean isDefault )
{
  // Required because createProvider casts to BasicLicensingServiceProvider and writes its
  // protected fields.
  if (!BasicLicensingServiceProvider.class.isAssignableFrom(providerClass))
    throw new IllegalArgumentException(providerClass + " is no BasicLicensingServiceProvider");

  String key = protocol.toLowerCase();
  // Re-registering a protocol replaces its entry but keeps its place in the LinkedHashMap; an
  // address StringUtils.noValue rejects is stored as null and so left out of getProviderAddresses.
  fProviders.put(key, new Object[] { providerClass, StringUtils.noValue(address) ? null : address });
  // A later registration marked default wins; otherwise only the first registration sets the
  // default.
  if (isDefault || fDefaultProtocol == null) fDefaultProtocol = key;
}

public synchronized boolean hasProviders()
{
  return !fProviders.isEmpty();
}

/**
 * The protocol of the default provider, null when none is registered.
 */
public synchronized String getProviderProtocol()
{
  return fDefaultProtocol;
}

/**
 * The registered addresses, each as protocol://address.
 */
public synchronized String[] getProviderAddresses()
{
  List addresses = new ArrayList();
  for (Object o : fProviders.entrySet())
  {
    Map.Entry entry = (Map.Entry)o;
    String address = (String)((Object[])entry.getValue())[1];
    if (address != null) addresses.add(entry.getKey() + PROTOCOL_SEPARATOR + address);
  }
  return (String[])addresses.toArray(new String[addresses.size()]);
}

/**
 * Creates the provider for an address (see the class comment), adding the attributes (may be null)
 * to those it sends the server.
 *
 * @throws IllegalArgumentException when no provider is registered for the address's protocol
 */
public synchronized LicensingServiceProvider createProvider( String address, Map attributes )
{
  String protocol = fDefaultProtocol;
  String rest = address == null ? null : address.trim();
  if (rest != null)
  {
    int i = rest.indexOf(PROTOCOL_SEPARATOR);
    if (i >= 0)
    {
      // Only the protocol is lower-cased to match the keys; the rest keeps its case.
      protocol = rest.substring(0, i).toLowerCase();
      rest = rest.substring(i + PROTOCOL_SEPARATOR.length());
    }
  }

  // A null default protocol, when nothing is registered, and an unknown protocol both end in
  // IllegalArgumentException.
  Object[] entry = protocol == null ? null : (Object[])fProviders.get(protocol);
  if (entry == null)
    throw new IllegalArgumentException("No licensing service provider for protocol '" + protocol + "' (address " + address + ")");

  // An address with no rest takes the registered address, which may itself be null, so the
  // provider can end up with a null address.
  if (StringUtils.noValue(rest)) rest = (String)entry[1];

  BasicLicensingServiceProvider provider;
  try
  {
    // Needs an accessible no-argument constructor; any reflection failure, including one thrown
    // inside the constructor, becomes IllegalStateException.
    provider = (BasicLicensingServiceProvider)((Class)entry[0]).getDeclaredConstructor().newInstance();
  }
  catch (Exception e)
  {
    throw new IllegalStateException(e);
  }
  provider.fAddress = rest;
  // The entries are copied in, so later changes to the caller's map don't reach the provider.
  if (attributes != null) provider.fAttributes.putAll(attributes);
  return provider;
}
}
