/*
 * Answers a license reader that has no usable license by showing the licensing wizard modally and
 * reporting whether it succeeded. getLicensingWizard builds the wizard lazily. Options, logo and
 * product info may be set before or after that, because each setter stores the value and also
 * pushes it to a wizard that already exists. The provider name, login, password and server update
 * have no effect here: the getters return null and updateLicense returns false.
 */
package com.jp.protection.gui.dialogs;

import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.LicenseReaderIssueResolver;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.ProtectionFactory;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * Resolves a missing or damaged license by opening the licensing wizard.
 */
public class DefaultLicenseReaderIssueResolver implements LicenseReaderIssueResolver
{
	protected LicenseReader fLicenseReader;
	protected Component fOwner;
	protected ProductInfo fProductInfo;
	protected LicenseHost fLicenseHost;
	protected LicensingWizard fLicensingWizard;
	/**
	 * Stored here so that a value set before the wizard exists is applied when the wizard is
	 * created.
	 */
	protected int fLicensingWizardOptions = LicensingWizard.DEFAULT_OPTIONS;
	protected ImageIcon fLicensingWizardLogo;
	protected boolean fAutoUpdateLicenseFromLicensingServer;

	public DefaultLicenseReaderIssueResolver(LicenseReader licenseReader, Component owner)
	{
		fLicenseReader = licenseReader;
		fOwner = owner;
	}

	public DefaultLicenseReaderIssueResolver(LicenseReader licenseReader)
	{
		this(licenseReader, null);
	}

	public void setProductInfo(ProductInfo productInfo)
	{
		fProductInfo = productInfo;
		if (fLicensingWizard != null)
		{
			fLicensingWizard.setProductInfo(productInfo);
		}
	}

	protected LicensingWizard createLicensingWizard()
	{
		// Subclasses can override this to supply another wizard; the factory receives the product
		// info current at creation time.
		return ProtectionFactory.createLicensingWizard(fLicenseReader, fOwner, fProductInfo);
	}

	/**
	 * @return the wizard, created on first use with the reader, options and logo of this resolver
	 */
	public LicensingWizard getLicensingWizard()
	{
		if (fLicensingWizard == null)
		{
			fLicensingWizard = createLicensingWizard();
			// The reader set here is replaced by the one passed to resolveLicenseMissing.
			fLicensingWizard.setLicenseReader(fLicenseReader);
			fLicensingWizard.setOptions(fLicensingWizardOptions);
			if (fLicensingWizardLogo != null)
			{
				fLicensingWizard.setWizardIcon(fLicensingWizardLogo);
			}
		}
		return fLicensingWizard;
	}

	public void setLicensingWizardOptions(int options)
	{
		fLicensingWizardOptions = options;
		if (fLicensingWizard != null)
		{
			fLicensingWizard.setOptions(options);
		}
	}

	public void setLicensingWizardLogo(ImageIcon logo)
	{
		fLicensingWizardLogo = logo;
		if (fLicensingWizard != null)
		{
			fLicensingWizard.setWizardIcon(logo);
		}
	}

	/**
	 * The standard edition asks no web service: it has no provider name, login or password.
	 */
	public String getLicensingFacadeProviderName()
	{
		return null;
	}

	public void setLicensingFacadeProviderName(String licensingFacadeProviderName)
	{
	}

	public String getLogin()
	{
		return null;
	}

	public void setLogin(String login)
	{
	}

	public String getPassword()
	{
		return null;
	}

	public void setPassword(String password)
	{
	}

	public boolean isAutoUpdateLicenseFromLicensingServer()
	{
		return fAutoUpdateLicenseFromLicensingServer;
	}

	public void setAutoUpdateLicenseFromLicensingServer(boolean autoUpdate)
	{
		fAutoUpdateLicenseFromLicensingServer = autoUpdate;
	}

	/**
	 * Opens the licensing wizard.
	 *
	 * @return true when the wizard put a license in place
	 */
	public boolean resolveLicenseMissing(LicenseReader licenseReader)
	{
		LicensingWizard wizard = getLicensingWizard();
		// The reader in the request replaces the one given to the constructor, so one cached
		// wizard serves any reader.
		wizard.setLicenseReader(licenseReader);
		BasicLicenseWizard.requestForeground();
		// Blocks until the wizard closes.
		return wizard.executeModal();
	}

	/**
	 * The standard edition has no licensing server to update the license from.
	 */
	public boolean updateLicense(LicenseReader licenseReader)
	{
		return false;
	}
}
