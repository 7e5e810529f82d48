/*
 * Gives a typed view over a Properties object: each getter reads one key, trims it, and falls back
 * to a default when the key is missing or blank. String getters return null when a key is unset,
 * booleans are parsed with Boolean.valueOf, and ints accept decimal or a 0x-prefixed hex form.
 * setGUI is the only method that writes, and it writes into the same properties the getters read.
 * The defaults for the wizard options come from the DEFAULT_OPTIONS constants of the wizard
 * classes.
 */
package com.jp.protection.pub.launch;

import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;
import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;
import com.jp.protection.gui.dialogs.pro.LicenseLockWizard;

import java.util.Base64;
import java.util.Properties;

/**
 * Settings of a {@link HeadlessProtectionLauncher} / {@link ProtectionLauncher}, kept as properties
 * (a file read by {@link ProtectionLauncherConfigReader}). A key that is missing takes its default.
 */
public class ProtectionLauncherConfig {
	public ProtectionLauncherConfig(Properties properties) {
		// The Properties object is held by reference, so later changes to it show in every getter.
		fProperties = properties;
	}

	protected String getString(String key) {
		String value = fProperties.getProperty(key);
		// Blank and whitespace-only values count as missing: "  " gives null, and " abc " gives
		// "abc".
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	protected boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		// Anything other than "true" (case ignored) reads as false, so "yes" gives false, not the
		// default.
		return value == null ? defaultValue : Boolean.valueOf(value).booleanValue();
	}

	protected int getInt(String key, int defaultValue) {
		String value = getString(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// "0x1F" and "31" both give 31. "0X1F" or "-0x1F" take the decimal branch and fail.
			return value.startsWith("0x") ? Integer.parseInt(value.substring(2), 16) : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// A malformed number is an error rather than a reason to use the default, and the
			// message names the key.
			throw new IllegalArgumentException(key + ": not a number: " + value);
		}
	}

	public boolean isGUI() {
		return getBoolean("gui", true);
	}

	public void setGUI(boolean gui) {
		// Stored as "true" or "false", so isGUI reads back exactly this value.
		fProperties.setProperty("gui", String.valueOf(gui));
	}

	public boolean isProfessional() {
		// Professional mode is on unless the key says otherwise.
		return getBoolean("professional", true);
	}

	public boolean isVerbose() {
		return getBoolean("verbose", false);
	}

	public boolean isSilentActivation() {
		return getBoolean("silentActivation", false);
	}

	public boolean isAcceptLicenseAgreement() {
		return getBoolean("acceptLicenseAgreement", false);
	}

	// product

	public String getProductId() {
		return getString("product.id");
	}

	public String getProductName() {
		return getString("product.name");
	}

	public String getProductShortName() {
		return getString("product.shortName");
	}

	public int getProductVersion() {
		// A missing version or build reads as 0.
		return getInt("product.version", 0);
	}

	public int getProductBuild() {
		return getInt("product.build", 0);
	}

	public String getProductCopyright() {
		return getString("product.copyright");
	}

	public String getProductSiteURL() {
		return getString("product.siteURL");
	}

	public String getProductEditionName(String edition) {
		String name = getString("product.edition." + edition);
		return name == null ? edition : name;
	}

	// license file

	public String getLicenseResourceFolder() {
		return getString("license.resourceFolder");
	}

	public String getLicenseFileName() {
		return getString("license.fileName");
	}

	public String getLicenseFolder() {
		return getString("license.folder");
	}

	public boolean isLicenseUserHomeRelative() {
		// Defaults to true when the key is absent.
		return getBoolean("license.userHomeRelative", true);
	}

	public byte[] getDecryptKeyBytes() {
		String value = getString("license.decryptKey");
		// Uses the basic Base64 alphabet; a value that is not valid Base64 makes the decoder throw
		// IllegalArgumentException.
		return value == null ? null : Base64.getDecoder().decode(value);
	}

	public String getSecurityAlgorithm() {
		return getString("license.securityAlgorithm");
	}

	// licensing server and service

	public String getLicensingServerAddress() {
		return getString("licensingServer.address");
	}

	public boolean isAutoUpdateLicenseFromLicensingServer() {
		return getBoolean("licensingServer.autoUpdateLicense", false);
	}

	public String getLicensingServiceURL() {
		return getString("licensingService.url");
	}

	public int getResolveLicenseMissingOperations() {
		return getInt("resolveLicenseMissingOperations", 0);
	}

	// wizards and logos

	public String getCompanyLogo() {
		return getString("companyLogo");
	}

	public String getCompanyLogoRes() {
		return getString("companyLogo.res");
	}

	public int getLicensingWizardOptions() {
		// The hex form of getInt lets option bit sets be written as, for example, 0x3.
		return getInt("licensingWizard.options", LicensingWizard.DEFAULT_OPTIONS);
	}

	public String getLicensingWizardLogo() {
		return getString("licensingWizard.logo");
	}

	public String getLicensingWizardLogoRes() {
		return getString("licensingWizard.logo.res");
	}

	public int getActivationWizardOptions() {
		return getInt("activationWizard.options", LicenseActivationWizard.DEFAULT_OPTIONS);
	}

	public String getActivationWizardLogo() {
		return getString("activationWizard.logo");
	}

	public String getActivationWizardLogoRes() {
		return getString("activationWizard.logo.res");
	}

	public int getDeactivationWizardOptions() {
		return getInt("deactivationWizard.options", LicenseDeactivationWizard.DEFAULT_OPTIONS);
	}

	public String getDeactivationWizardLogo() {
		return getString("deactivationWizard.logo");
	}

	public String getDeactivationWizardLogoRes() {
		return getString("deactivationWizard.logo.res");
	}

	public int getLicenseLockWizardOptions() {
		return getInt("licenseLockWizard.options", LicenseLockWizard.DEFAULT_OPTIONS);
	}

	public String getLicenseLockWizardLogo() {
		return getString("licenseLockWizard.logo");
	}

	public String getLicenseLockWizardLogoRes() {
		return getString("licenseLockWizard.logo.res");
	}

	protected Properties fProperties;
}
