/*
 * Extends the default license-reader issue resolver so that its licensing wizard is the pro
 * variant, kept in step with a pro license host, login, password and licensing-service protocol.
 * The host, login and password setters store their value and pass it on only to a wizard that
 * already exists, while createLicensingWizard seeds a new wizard with the current host.
 * updateLicense skips the wizard and calls a headless server update when either the license or
 * this resolver allows auto-update.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.DefaultLicenseReaderIssueResolver;
import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProtectionFactory;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.HeadlessLicenseReaderIssueResolver;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;

import java.awt.Component;

public class DefaultLicenseReaderIssueResolverPro extends DefaultLicenseReaderIssueResolver
{
	protected String fLogin;
	protected String fPassword;
	
	public DefaultLicenseReaderIssueResolverPro(LicenseReader licenseReader, Component owner)
	{
		super(licenseReader, owner);
	}

	public DefaultLicenseReaderIssueResolverPro(LicenseReader licenseReader)
	{
		super(licenseReader);
	}

	/**
	 * Stores the host in the inherited field so that a wizard created later receives it in
	 * createLicensingWizard, and also passes it to a wizard that already exists; the cast expects
	 * that wizard to be the pro type.
	 */
	public void setLicenseHost(LicenseHostPro licenseHost)
	{
		fLicenseHost = licenseHost;
		if(fLicensingWizard != null)
		{
			((LicensingWizardPro)fLicensingWizard).setLicenseHost(licenseHost);
		}
	}
	
	@Override
	protected LicensingWizard createLicensingWizard()
	{
		// The factory result is cast to the pro wizard, so the factory must return that type here;
		// the owner and product info come from inherited fields.
		LicensingWizardPro licensingWizard = (LicensingWizardPro)ProtectionFactory.createLicensingWizard(null, fOwner, fProductInfo);
		licensingWizard.setLicenseHost((LicenseHostPro)fLicenseHost);
		return licensingWizard;
	}

	public boolean isRequestEvalEnabled()
	{
		return getLicensingWizard().isRequestEvalEnabled();
	}

	public void setRequestEvalEnabled(boolean requestEvalEnabled)
	{
		getLicensingWizard().setRequestEvalEnabled(requestEvalEnabled);
	}


	@Override
	public LicensingWizard getLicensingWizard()
	{
		// When any licensing-service provider is registered, its protocol is set on the wizard on
		// every call, so callers always get the current provider protocol; with none registered,
		// the wizard keeps whatever protocol it already had.
		LicensingWizardPro licensingWizardPro = (LicensingWizardPro)super.getLicensingWizard();
		if(LicensingServiceProviderFactory.getInstance().hasProviders())
		{
			licensingWizardPro.setProtocol(LicensingServiceProviderFactory.getInstance().getProviderProtocol());
		}
		return licensingWizardPro;
	}

	protected LicensingWizardPro getLicensingWizardPro()
	{
		return (LicensingWizardPro)getLicensingWizard();
	}

	@Override
	public String getLicensingFacadeProviderName()
	{
		return getLicensingWizard().getLicensingFacadeProviderName();
	}

	@Override
	public void setLicensingFacadeProviderName(String licensingFacadeProviderName)
	{
		getLicensingWizard().setLicensingFacadeProviderName(licensingFacadeProviderName);
	}

	@Override
	public String getLogin()
	{
		return fLogin;
	}

	@Override
	public void setLogin(String login)
	{
		// Kept here and forwarded only if the wizard has been created; getLogin always answers
		// from this field, not from the wizard.
		fLogin = login;
		if(fLicensingWizard != null)
		{
			getLicensingWizardPro().setLogin(login);
		}
	}

	@Override
	public String getPassword()
	{
		return fPassword;
	}

	@Override
	public void setPassword(String password)
	{
		// Handled like setLogin: stored here and forwarded only to an existing wizard.
		fPassword = password;
		if(fLicensingWizard != null)
		{
			getLicensingWizardPro().setPassword(password);
		}
	}

	public boolean isSkipCustomerInfoForSerialNumbers()
	{
		return getLicensingWizardPro().isSkipCustomerInfoForSerialNumbers();
	}

	public void setSkipCustomerInfoForSerialNumbers(boolean skipCustomerInfoForSerialNumbers)
	{
		getLicensingWizardPro().setSkipCustomerInfoForSerialNumbers(skipCustomerInfoForSerialNumbers);
	}

	@Override
	public boolean updateLicense(LicenseReader licenseReader)
	{
		boolean licenseUpdated = false;
		// The license's own auto-update flag is checked first and this resolver's setting is the
		// fallback; either one enables the attempt, but only for user licensing model 4 or 5, and
		// a null license skips it.
		License license = licenseReader.getLicense();
		// License can have a different policy for updates
		if(
				license != null && 
				// Try checking license setting
				(license.isAutoUpdateLicenseFromLicensingServer() || 
				// Otherwise check dialog setting
				isAutoUpdateLicenseFromLicensingServer()) && 
				(
						license.getUserLicensingModel() == 4 || 
						license.getUserLicensingModel() == 5
				)
			)
		{
			// Any throwable from the server round trip is swallowed, so the method returns false;
			// the stack trace is printed only when the reader is verbose.
			try
			{
				licenseUpdated = HeadlessLicenseReaderIssueResolver.updateLicenseFromLicensingServer(fLicenseReader, (LicenseHostPro)fLicenseHost, fProductInfo);
			}
			catch (Throwable t)
			{
				if(fLicenseReader.isVerbose())
				{
					t.printStackTrace();
				}
			}
		}
		return licenseUpdated;
	}
	
}
