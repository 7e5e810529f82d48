/*
 * Builds and drives the licensing objects of an application that runs without dialogs. A
 * ProtectionLauncherConfig supplies every setting, and init() turns it into product info, a
 * LicenseReader, a listener and a LicenseHost, each step using fields that the earlier steps set.
 * checkLicense asks the host to check the configured product id, version and build, then reports
 * whether a license came back in state 2. checkoutLicense and canCheckoutLicense reach the
 * licensing server only when the host is a LicenseHostPro, and release lets the host give back
 * what it holds. The protected create methods are where a subclass plugs in GUI parts.
 */
package com.jp.protection.pub.launch;

import com.jp.protection.gui.dialogs.DefaultLicenseReaderIssueResolver;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseAcceptanceDelegate;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.LicenseReaderIssueResolver;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.ProtectionFactory;
import com.jp.protection.pub.SimpleLicenseAcceptanceDelegate;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.ws.LicensingFacadeWS;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Starts the protection of an application without a GUI: reads its license and checks it as its
 * {@link ProtectionLauncherConfig} says; the outcome is returned (and printed by the license listener).
 * {@link ProtectionLauncher} adds the wizards and dialogs.
 */
public class HeadlessProtectionLauncher {
	/** Name under which the licensing web service of the config is registered. */
	public static final String LICENSING_FACADE_PROVIDER_NAME = "ws";

	/**
	 * @param licenseReader the reader to use, null to create one
	 */
	public HeadlessProtectionLauncher(ProtectionLauncherConfig launcherConfig, LicenseReader licenseReader) {
		fLauncherConfig = launcherConfig;
		// May be null here; initLicenseReader then creates one, so this field can be relied on
		// only after init().
		fLicenseReader = licenseReader;
	}

	/**
	 * Sets everything up, in this order: product info, professional classes, reader (and its issue
	 * resolver), license listener, host (its issue resolver, acceptance delegate and licensing
	 * services), verbose.
	 */
	public void init() {
		// The order matters. The reader must exist before setAutoUpdateLicenseFromLicensingServer
		// and before the host, and the listener must exist before createLicenseHost hands it to
		// the factory. Both reader and host must exist before setVerbose, which calls into each of
		// them.
		fProductInfo = createProductInfo();
		// Runs before initLicenseHost, so ProtectionFactory.initProfessional has already been
		// called when ProtectionFactory.createLicenseHost is reached.
		initProfessional(fLauncherConfig);
		initLicenseReader();
		initLicenseListener();
		initLicenseHost();
		initLicensingServices();
		setVerbose(fLauncherConfig.isVerbose());
	}

	protected ProductInfo createProductInfo() {
		ProductInfo productInfo = new ProductInfo();
		productInfo.setName(fLauncherConfig.getProductName());
		productInfo.setShortName(fLauncherConfig.getProductShortName());
		productInfo.setCopyright(fLauncherConfig.getProductCopyright());
		productInfo.setSiteURL(fLauncherConfig.getProductSiteURL());
		productInfo.setSiteText(fLauncherConfig.getProductSiteURL());
		return productInfo;
	}

	protected void initProfessional(ProtectionLauncherConfig props) {
		if (props.isProfessional()) {
			ProtectionFactory.initProfessional();
		}
	}

	protected void initLicenseReader() {
		// A reader passed to the constructor is kept and only configured, so a caller's own
		// LicenseReader subclass survives init().
		if (null == fLicenseReader) {
			fLicenseReader = createLicenseReader();
		}

		// In this class the resolver is null, so the auto-update setter below finds no
		// DefaultLicenseReaderIssueResolver and only records the flag.
		fLicenseReader.setIssueResolver(createLicenseReaderIssueResolver());

		fLicenseReader.setLicenseResourceFolder(fLauncherConfig.getLicenseResourceFolder());
		fLicenseReader.setLicenseFileName(fLauncherConfig.getLicenseFileName());
		fLicenseReader.setLicenseFolder(fLauncherConfig.getLicenseFolder());
		fLicenseReader.setUserHomeRelative(fLauncherConfig.isLicenseUserHomeRelative());

		// Null when license.decryptKey is missing; otherwise the Base64-decoded bytes from the
		// config.
		fLicenseReader.setDecryptKeyBytes(fLauncherConfig.getDecryptKeyBytes());
		fLicenseReader.setSecurityAlgorithm(fLauncherConfig.getSecurityAlgorithm());

		// Must come after the issue resolver is set, because the setter passes the flag on to
		// whatever resolver the reader holds at that moment.
		setAutoUpdateLicenseFromLicensingServer(fLauncherConfig.isAutoUpdateLicenseFromLicensingServer());
		setResolveLicenseMissingOperations(fLauncherConfig.getResolveLicenseMissingOperations());
	}

	protected LicenseReader createLicenseReader() {
		return new LicenseReader();
	}

	/**
	 * Without a GUI nothing resolves a missing license.
	 */
	protected LicenseReaderIssueResolver createLicenseReaderIssueResolver() {
		return null;
	}

	protected void initLicenseListener() {
		fLicenseListener = new LicenseAdapter();
	}

	protected void initLicenseHost() {
		fLicenseHost = createLicenseHost();
		// Headless, the issue resolver is null and the acceptance delegate is a
		// SimpleLicenseAcceptanceDelegate; subclasses replace both through the create methods.
		fLicenseHost.setIssueResolver(createLicenseHostIssueResolver());
		fLicenseHost.setLicenseAcceptanceDelegate(createLicenseAcceptanceDelegate());
	}

	protected LicenseHost createLicenseHost() {
		return ProtectionFactory.createLicenseHost(fLicenseReader, fLicenseListener);
	}

	protected LicenseHostIssueResolver createLicenseHostIssueResolver() {
		return null;
	}

	protected LicenseAcceptanceDelegate createLicenseAcceptanceDelegate() {
		return new SimpleLicenseAcceptanceDelegate();
	}

	/**
	 * Points the host at the licensing server and registers the licensing web service the config names.
	 */
	protected void initLicensingServices() {
		String address = fLauncherConfig.getLicensingServerAddress();
		// Only a LicenseHostPro has a LicensingServiceSupport; with a plain host the configured
		// address is ignored.
		if (address != null && fLicenseHost instanceof LicenseHostPro) {
			LicensingServiceSupport support = ((LicenseHostPro) fLicenseHost).getLicensingServiceSupport();
			// setLicensingServerAddress releases the current session and rewrites the stored
			// address, so it is called only when the address really differs.
			if (!address.equals(support.getLicensingServerAddress())) {
				support.setLicensingServerAddress(address);
			}
		}
		String url = fLauncherConfig.getLicensingServiceURL();
		// The provider is registered only when none is registered under "ws" yet, so a later
		// launcher keeps the registration made first.
		if (url != null && LicensingFacadeProvider.getProvider(LICENSING_FACADE_PROVIDER_NAME) == null) {
			try {
				LicensingFacadeProvider.registerProvider(LICENSING_FACADE_PROVIDER_NAME, new LicensingFacadeWS.Provider(new URL(url)));
			} catch (MalformedURLException e) {
				// A malformed URL stops init() with an error that names the config key.
				throw new IllegalArgumentException("licensingService.url: " + e.getMessage());
			}
		}
	}

	/**
	 * Checks the license and saves what the check keeps.
	 */
	public boolean checkLicense() {
		return checkLicense(true);
	}

	/**
	 * Reads and checks the license of the configured product and version.
	 * 
	 * @param save false for a check that writes nothing
	 * @return true when a license was read and found valid
	 */
	public boolean checkLicense(boolean save) {
		// The host keeps the outcome itself, and its getLicense is read right after.
		fLicenseHost.checkLicense(fLauncherConfig.getProductId(), fLauncherConfig.getProductVersion(), fLauncherConfig.getProductBuild(), save);
		License license = fLicenseHost.getLicense();
		// Any other state, or no license at all, counts as a failed check.
		return license != null && license.getLicenseState() == 2;
	}

	/**
	 * Checks the license out of the licensing server to this machine; when done, the license is checked again.
	 */
	public boolean checkoutLicense() {
		// A host that is not a LicenseHostPro never checks out, and false is returned without any
		// call.
		boolean result = fLicenseHost instanceof LicenseHostPro && ((LicenseHostPro) fLicenseHost).checkoutLicense();
		if (result) {
			// The check is rerun so the host's license reflects the pass just obtained; its own
			// result is not returned.
			checkLicense(true);
		}
		return result;
	}

	public boolean canCheckoutLicense() {
		return fLicenseHost instanceof LicenseHostPro && ((LicenseHostPro) fLicenseHost).canCheckoutLicense();
	}

	public boolean isAutoUpdateLicenseFromLicensingServer() {
		return fAutoUpdateLicenseFromLicensingServer;
	}

	public void setAutoUpdateLicenseFromLicensingServer(boolean autoUpdate) {
		fAutoUpdateLicenseFromLicensingServer = autoUpdate;
		// Needs a reader, so this setter works only after initLicenseReader has run or a reader
		// was passed to the constructor.
		LicenseReaderIssueResolver issueResolver = fLicenseReader.getIssueResolver();
		if (issueResolver instanceof DefaultLicenseReaderIssueResolver) {
			((DefaultLicenseReaderIssueResolver) issueResolver).setAutoUpdateLicenseFromLicensingServer(autoUpdate);
		}
	}

	public void setResolveLicenseMissingOperations(int operations) {
		fResolveLicenseMissingOperations = operations;
	}

	/**
	 * The name of the license's product edition as the config names it (else the edition itself).
	 */
	public String getProductEditionName(License license) {
		String edition = license.getProductEdition();
		// A license without an edition gives null; otherwise the value of
		// product.edition.<edition>, which falls back to the edition string itself.
		return edition == null ? null : fLauncherConfig.getProductEditionName(edition);
	}

	public boolean isVerbose() {
		return fVerbose;
	}

	public void setVerbose(boolean verbose) {
		fVerbose = verbose;
		// Both reader and host are called, so this must not run before init() has created them.
		fLicenseReader.setVerbose(verbose);
		fLicenseHost.setVerbose(verbose);
	}

	/**
	 * Gives back what the host holds (licensing server locks, network check).
	 */
	public void release() {
		// Does nothing before init(), when there is no host yet.
		if (fLicenseHost != null) {
			fLicenseHost.release();
		}
	}

	public ProtectionLauncherConfig getLauncherConfig() {
		return fLauncherConfig;
	}

	public ProductInfo getProductInfo() {
		return fProductInfo;
	}

	public LicenseReader getLicenseReader() {
		return fLicenseReader;
	}

	public LicenseHost getLicenseHost() {
		return fLicenseHost;
	}

	protected ProtectionLauncherConfig fLauncherConfig;

	protected ProductInfo fProductInfo;

	protected LicenseReader fLicenseReader;

	protected LicenseHost fLicenseHost;

	protected LicenseHostListener fLicenseListener;

	protected boolean fAutoUpdateLicenseFromLicensingServer;

	protected int fResolveLicenseMissingOperations;

	protected boolean fVerbose;
}
