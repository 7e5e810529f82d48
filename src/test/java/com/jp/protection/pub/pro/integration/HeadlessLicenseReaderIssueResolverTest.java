package com.jp.protection.pub.pro.integration;

import static org.junit.Assert.*;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.stub.LicensingServerStandIn;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HeadlessLicenseReaderIssueResolverTest {

	/** The host's context is chosen by a system property of hidden name; the setter the host offers avoids looking it up. */
	@Before
	public void useJava6Context() {
		LicenseHostPro.setUseJava6Context(true);
	}

	@After
	public void reset() {
		// Turned off again so later tests in the same JVM see the default context.
		LicenseHostPro.setUseJava6Context(false);
	}

	/**
	 * The socket is closed before the port is read; the port number stays readable after close.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	/** Job 6, headless update: the license data already read (no license file is made) goes to the stand-in, which refuses; the refusal comes back with its message. */
	@Test
	public void updateRefusedByTheLicensingServerIsReported() throws Exception {
		final LicenseImpl license = new LicenseImpl();
		license.setProduct("Example");
		license.setLicenseNumber("N-1");
		license.setUserLicensingModel(4);
		// Overriding getLicense, not readLicense, gives the update a license without any file.
		LicenseReader reader = new LicenseReader() {
			public License getLicense() {
				return license;
			}
		};
		LicenseHostPro host = new LicenseHostPro(reader);
		LicensingServerStandIn server = LicensingServerStandIn.start(freePort(), freePort());
		try {
			// The setter stores the address in the user's preferences, which is why finally clears
			// it.
			host.getLicensingServiceSupport().setLicensingServerAddress("http://127.0.0.1:" + server.getHttpPort() + "/");
			HeadlessLicenseReaderIssueResolver.updateLicenseFromLicensingServer(reader, host, new ProductInfo());
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(LicensingServerStandIn.REFUSAL));
		} finally {
			host.getLicensingServiceSupport().setLicensingServerAddress(null);
		}
	}

	/** Without a license there is nothing to update: false, the server is not asked. */
	@Test
	public void noLicenseNoUpdate() throws Exception {
		LicenseReader reader = new LicenseReader();
		assertFalse(HeadlessLicenseReaderIssueResolver.updateLicenseFromLicensingServer(reader, new LicenseHostPro(reader), new ProductInfo()));
	}
}
