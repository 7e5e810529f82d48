/*
 * Checks how LicensingServiceProviderFactory turns an address string into a provider. An rmi
 * scheme gives an RmiLicensingServiceProvider with a host and port, an http scheme gives an
 * HttpLicensingServiceProvider with a URL, and a null address falls back to the registered default
 * provider and its address. Each test has its own factory, so registrations do not carry over
 * between tests.
 */
package com.jp.protection.pub.pro.lserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jp.protection.pub.pro.lserver.http.HttpLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;

import org.junit.Test;

/**
 * How the factory turns an address into a provider talking to the right host and port.
 */
public class LicensingServiceProviderFactoryTest
{
	/**
	 * JUnit creates a new instance for each test method, so every test starts with a fresh
	 * factory.
	 */
	private final LicensingServiceProviderFactory fFactory = new LicensingServiceProviderFactory();

	@Test
	public void rmiAddressGivesHostAndPort()
	{
		RmiLicensingServiceProvider p = (RmiLicensingServiceProvider)fFactory.createProvider( "rmi://127.0.0.1:2099", null );
		assertEquals( "127.0.0.1", p.getHost() );
		assertEquals( 2099, p.getPort() );

		// a bare address is taken with the default protocol (RMI), and the registry's default port
		p = (RmiLicensingServiceProvider)fFactory.createProvider( " localhost ", null );
		assertEquals( "localhost", p.getHost() );
		assertEquals( 1099, p.getPort() );
	}

	@Test
	public void httpAddressGivesUrl()
	{
		// The scheme is matched regardless of case and comes out lowercase in the URL, while the
		// path is kept.
		HttpLicensingServiceProvider p = (HttpLicensingServiceProvider)fFactory.createProvider( "HTTP://127.0.0.1:8099/ls", null );
		assertEquals( "http://127.0.0.1:8099/ls", p.getHttpLicensingService().getURL().toString() );
	}

	@Test
	public void registeredDefaultProviderAndAddress()
	{
		// The final true makes this the default provider; its address has no scheme, and
		// getProviderAddresses reports it prefixed with the protocol.
		fFactory.registerProvider( "http", HttpLicensingServiceProvider.class, "127.0.0.1:8099", true );
		assertEquals( "http", fFactory.getProviderProtocol() );
		assertArrayEquals( new String[] { "http://127.0.0.1:8099" }, fFactory.getProviderAddresses() );

		// no address: the default provider with its registered one
		HttpLicensingServiceProvider p = (HttpLicensingServiceProvider)fFactory.createProvider( null, null );
		assertEquals( "http://127.0.0.1:8099", p.getHttpLicensingService().getURL().toString() );
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownProtocolIsRejected()
	{
		// A scheme with no registered provider is rejected with IllegalArgumentException.
		fFactory.createProvider( "ftp://127.0.0.1:21", null );
	}
}
