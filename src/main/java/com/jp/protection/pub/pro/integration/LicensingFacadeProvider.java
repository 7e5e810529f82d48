/*
 * Keeps a process-wide registry of named facade providers in a static Hashtable and remembers the
 * first name registered as the default.
 */
package com.jp.protection.pub.pro.integration;

import java.util.Hashtable;

/**
 * Provides a {@link LicensingFacade}. Providers are registered under a name; the wizards
 * look one up by the name they were given, or take the first one registered.
 */
public abstract class LicensingFacadeProvider {

  protected static final Hashtable fProviders = new Hashtable();
  protected static String fDefaultProviderName;

  /**
   * @return a connected facade
   */
  public abstract LicensingFacade getLicensingFacade();

  /**
   * Registers a provider under a name; the first one registered is the default.
   */
  public static synchronized void registerProvider(final String name, final LicensingFacadeProvider provider) {
    // Re-registering a name replaces its provider but never changes which name is the default.
    // Hashtable rejects a null name or provider with NullPointerException.
    fProviders.put(name, provider);
    if (fDefaultProviderName == null)
      fDefaultProviderName = name;
  }

  public static boolean hasProviders() {
    return !fProviders.isEmpty();
  }

  /**
   * @param name the provider name, null for the default one
   * @return the provider, or null when none is registered under that name
   */
  public static synchronized LicensingFacadeProvider getProvider(final String name) {
    String key = (name != null) ? name : fDefaultProviderName;
    // With nothing registered the default name is null, so a null lookup returns null instead of
    // calling Hashtable.get(null), which would throw.
    return (key != null) ? (LicensingFacadeProvider)fProviders.get(key) : null;
  }
}
