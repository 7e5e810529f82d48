/*
 * Exercises LicensingFacadeProvider's static registry of named providers and its default, the
 * generated SOAP client for the web-service facade, and the Base64 helpers of
 * LicensingFacadeResultWS_Proxy. No server listens at any URL used here, so every remote call ends
 * in a connection failure. After each test the static registry is emptied, so tests can run in any
 * order.
 */
package com.jp.protection.pub.pro.integration;

import static org.junit.Assert.*;

import com.jp.protection.pub.pro.integration.ws.LicensingFacadeResultWS_Proxy;
import com.jp.protection.pub.pro.integration.ws.LicensingFacadeWS;
import com.jp.protection.pub.pro.integration.ws.gen.Customer;
import com.jp.protection.pub.pro.integration.ws.gen.LicensingFacadeServiceLocator;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;

import org.apache.axis.AxisFault;
import org.junit.After;
import org.junit.Test;

public class LicensingFacadeTest {

	@After
	public void unregister() {
		// The registry is static; without this, providersAreLookedUpByNameFirstIsDefault would see
		// providers left by another test.
		LicensingFacadeProvider.fProviders.clear();
		LicensingFacadeProvider.fDefaultProviderName = null;
	}

	/**
	 * The URL points at a port just closed, so a SOAP call fails to connect instead of reaching a
	 * service.
	 */
	static URL freeLoopbackURL() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close(); // nothing listens there any more
		return new URL("http://127.0.0.1:" + s.getLocalPort() + "/axis/services/LicensingFacade");
	}

	/** Job 11 as the wizards run it: default provider -> facade. The facade's constructor looks up a system property under its hidden (empty) name. */
	@Test
	public void providerOfTheWizardsFailsOnTheHiddenPropertyName() throws Exception {
		LicensingFacadeProvider.registerProvider("ws", new LicensingFacadeWS.Provider(freeLoopbackURL()));
		assertTrue(LicensingFacadeProvider.hasProviders());
		try {
			// A null name selects the default provider.
			LicensingFacadeProvider.getProvider(null).getLicensingFacade();
			fail();
		} catch (IllegalArgumentException e) {
			// This is the message of System.getProperty when it is called with an empty key.
			assertEquals("key can't be empty", e.getMessage());
		}
	}

	/** The SOAP request past that point: beans, map and Base64 license are serialised and sent; nothing listens. */
	@Test
	public void activationRequestIsSentAndConnectionRefused() throws Exception {
		Customer user = new Customer();
		user.setEmail("a@b.c");
		try {
			// Goes straight to the generated locator, bypassing the facade constructor that fails
			// in the test above.
			new LicensingFacadeServiceLocator().getLicensingFacade(freeLoopbackURL())
				.activateLicense(LicensingFacadeResultWS_Proxy.getLicenseBytesStr(new byte[] { 1, 2 }), user, "KEY", null, null, new HashMap());
			fail();
		} catch (AxisFault f) {
			// Axis wraps the socket failure in an AxisFault whose detail is the ConnectException.
			assertTrue(String.valueOf(f.detail), f.detail instanceof ConnectException);
		}
	}

	@Test
	public void licenseBytesTravelAsBase64() {
		// Covers a zero, a negative value, a newline and the largest positive byte.
		byte[] bytes = { 0, -1, 65, 10, 127 };
		String text = LicensingFacadeResultWS_Proxy.getLicenseBytesStr(bytes);
		// Five bytes fill one 3-byte group and two bytes of a second, giving 8 characters with a
		// single '=' pad.
		assertEquals("AP9BCn8=", text);
		assertArrayEquals(bytes, LicensingFacadeResultWS_Proxy.getLicenseBytes(text));
		// A null string gives back null rather than an empty array.
		assertNull(LicensingFacadeResultWS_Proxy.getLicenseBytes(null));
		// A result carrying no license bytes: the proxy returns null bytes and passes the result
		// code 2 through unchanged.
		LicensingFacadeResultWS_Proxy proxy = new LicensingFacadeResultWS_Proxy(new LicensingFacadeResult(2, null, "refused", 1));
		assertNull(proxy.getLicenseBytes());
		assertEquals(2, proxy.getResult());
	}

	@Test
	public void providersAreLookedUpByNameFirstIsDefault() throws Exception {
		assertFalse(LicensingFacadeProvider.hasProviders());
		assertNull(LicensingFacadeProvider.getProvider(null));
		LicensingFacadeProvider a = new LicensingFacadeWS.Provider(freeLoopbackURL());
		LicensingFacadeProvider b = new LicensingFacadeWS.Provider(freeLoopbackURL());
		LicensingFacadeProvider.registerProvider("a", a);
		LicensingFacadeProvider.registerProvider("b", b);
		// The first provider registered becomes the default even after a second is added.
		assertSame(a, LicensingFacadeProvider.getProvider(null));
		assertSame(b, LicensingFacadeProvider.getProvider("b"));
		// An unknown name yields null, not an exception.
		assertNull(LicensingFacadeProvider.getProvider("c"));
	}
}
