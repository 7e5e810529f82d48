/*
 * Lifecycle of sessions: create one, release each one, and release the provider; the base
 * implementation's release also releases every session still open.
 */
package com.jp.protection.pub.pro.lserver;

import java.util.Map;

/**
 * Creates sessions ({@link LicensingService}) with one licensing server.
 */
public interface LicensingServiceProvider
{
public LicensingService createLicensingService( Map attributes );
public void releaseLicensingService( LicensingService licensingService );
public void release();
}
