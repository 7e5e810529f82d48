/*
 * Starts one LicensingServerStandIn for the class on two free ports and builds hosts whose only
 * license is held in memory. It checks that every licensing-server request, sent over RMI and over
 * HTTP, ends in FAILURE with a message beginning with the request name followed by "refused". A
 * second test points the same host at a closed port and expects CONNECTION_ERROR. Each host is
 * released after use.
 */
package com.jp.protection.pub.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.stub.LicensingServerStandIn;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licensing-server jobs of LicenseHostPro, through each provider, against the stand-in
 * (which refuses everything) and against an address where nothing listens.
 */
public class LicensingServiceSupportTest
{
	/**
	 * Shared by every test in the class and never stopped here.
	 */
	private static LicensingServerStandIn sStandIn;

	@BeforeClass
	public static void startStandIn() throws IOException
	{
		LicenseHostPro.setUseJava6Context( true );
		sStandIn = LicensingServerStandIn.start( freePort(), freePort() );
	}

	private static int freePort() throws IOException
	{
		ServerSocket socket = new ServerSocket( 0 );
		try
		{
			return socket.getLocalPort();
		}
		finally
		{
			socket.close();
		}
	}

	/** A host whose license (floating, on a licensing server) is held in memory only: no license file is made. */
	private static LicenseHostPro host( String address )
	{
		final LicenseImpl license = new LicenseImpl();
		license.setProduct( "StandInProduct" );
		license.setLicenseNumber( "NOT-A-LICENSE" );
		license.setUserLicensingModel( 4 );
		LicenseHostPro host = new LicenseHostPro()
		{
			// The license comes from this override, so no reader or file is involved.
			public License getLicense()
			{
				return license;
			}
		};
		host.getLicensingServiceSupport().fLicensingServerAddress = address; // the setter stores it in the user's preferences
		return host;
	}

	private static void assertRefused( String request, LicensingServiceResult result )
	{
		// The server's message doubles as the assertion text, so a failure shows what the server
		// answered.
		assertEquals( result.getMessage(), LicensingServiceResult.FAILURE, result.getResult() );
		assertTrue( result.getMessage(), result.getMessage().startsWith( request + " refused" ) );
	}

	@Test
	public void everyRequestIsRefusedWithItsMessage()
	{
		// One RMI address with an explicit scheme and one HTTP URL, so both providers run the same
		// sequence.
		String[] addresses = { "rmi://127.0.0.1:" + sStandIn.getRmiPort(), "http://127.0.0.1:" + sStandIn.getHttpPort() + "/" };
		for( int i = 0; i < addresses.length; i++ )
		{
			LicenseHostPro host = host( addresses[i] );
			LicensingServiceSupport support = host.getLicensingServiceSupport();
			try
			{
				assertRefused( "getLicense", support.getLicense( support.createRequest() ) );
				assertRefused( "canLockLicense", support.canLockLicense() );
				// lockLicense reports only false; the detailed result is read afterwards from
				// getLockResult, so the call has to come first.
				assertFalse( host.lockLicense() );
				assertRefused( "lockLicense", support.getLockResult() );
				LicensingService ls = support.getLicensingService();
				// Confirm and unlock go straight to the service with a made-up ticket, since the
				// refused lock gave none.
				assertRefused( "confirmLicenseLock", ls.confirmLicenseLock( "ticket", null ) );
				assertRefused( "unlockLicense", ls.unlockLicense( "ticket", null ) );
				assertFalse( host.checkoutLicense() );
				assertRefused( "checkoutLicense", support.getCheckoutLicenseResult() );
			}
			finally
			{
				// In finally, so a failure on the first address still releases its host.
				host.release();
			}
		}
	}

	/**
	 * The timeout fails the test instead of letting it hang if a connection attempt stalls.
	 */
	@Test(timeout = 20000)
	public void nothingListeningIsAConnectionError() throws IOException
	{
		int port = freePort();
		// The first address has no scheme, so the factory's default protocol is used; the second
		// uses HTTP to the same port.
		String[] addresses = { "127.0.0.1:" + port, "http://127.0.0.1:" + port };
		for( int i = 0; i < addresses.length; i++ )
		{
			LicenseHostPro host = host( addresses[i] );
			LicensingServiceSupport support = host.getLicensingServiceSupport();
			assertFalse( host.lockLicense() );
			assertEquals( LicensingServiceResult.CONNECTION_ERROR, support.getLockResult().getResult() );
			// The message carries the socket's own error text.
			assertTrue( support.getLockResult().getMessage(), support.getLockResult().getMessage().contains( "Connection refused" ) );
			assertEquals( LicensingServiceResult.CONNECTION_ERROR, support.getLicense( support.createRequest() ).getResult() );
			host.release();
		}
	}
}
