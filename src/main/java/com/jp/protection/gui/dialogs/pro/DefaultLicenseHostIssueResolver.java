/*
 * Answers license host problems by showing a modal wizard on the event thread through
 * UIUtils.invokeAndWait and returning whether it succeeded. Each resolve method creates a fresh
 * wizard and configures it with this resolver's product info, options and logo. It then runs the
 * wizard and disposes it in finally. The Boolean result leaves the Runnable in a Value holder that
 * starts as false. Every method casts the host to LicenseHostPro, so any other host type throws
 * ClassCastException.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.ProtectionFactory;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;

import dev.gui.UIUtils;
import dev.lang.Value;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * Resolves the issues of a license host with wizards:
 * a missing activation or an activation lock violation opens the activation wizard,
 * a missing license lock opens the license lock wizard and
 * a license that can not be upgraded opens the licensing wizard.
 */
public class DefaultLicenseHostIssueResolver implements LicenseHostIssueResolver
{
	protected LicenseHost fLicenseHost;
	protected Component fOwner;
	protected ProductInfo fProductInfo;

	protected boolean fSilentActivation;

	protected ImageIcon fLicensingWizardLogo;
	protected ImageIcon fActivationWizardLogo;
	protected ImageIcon fLicenseLockWizardLogo;

	protected int fLicensingWizardOptions = LicensingWizard.DEFAULT_OPTIONS;
	protected int fActivationWizardOptions = LicenseActivationWizard.DEFAULT_OPTIONS;
	protected int fLicenseLockWizardOptions = LicenseLockWizard.DEFAULT_OPTIONS;

	public DefaultLicenseHostIssueResolver(LicenseHost licenseHost, Component owner, ProductInfo productInfo)
	{
		fLicenseHost = licenseHost;
		fOwner = owner;
		fProductInfo = productInfo;
	}

	public boolean resolveLicenseMissingActivation(LicenseHost licenseHost, String activationKey)
	{
		// activationKey is not passed on; a missing activation and an activation lock violation
		// are handled the same way.
		return activateLicense((LicenseHostPro)licenseHost);
	}

	public boolean resolveLicenseActivationLockViolation(LicenseHost licenseHost)
	{
		return activateLicense((LicenseHostPro)licenseHost);
	}

	public boolean resolveLicenseNotLocked(final LicenseHost licenseHost)
	{
		// A holder is needed because the Runnable cannot assign a local variable; it stays false
		// unless the wizard returns a result.
		final Value result = new Value(Boolean.FALSE);
		UIUtils.invokeAndWait(new Runnable()
		{
			public void run()
			{
				BasicLicenseWizard.requestForeground();
				LicenseLockWizard wizard = new LicenseLockWizard(fOwner);
				try
				{
					wizard.setLicenseHost((LicenseHostPro)licenseHost);
					wizard.setProductInfo(fProductInfo);
					wizard.setOptions(fLicenseLockWizardOptions);
					// The protocol is set only when a licensing service provider is registered;
					// otherwise the wizard keeps its own.
					if (LicensingServiceProviderFactory.getInstance().hasProviders())
						wizard.setProtocol(LicensingServiceProviderFactory.getInstance().getProviderProtocol());
					if (fLicenseLockWizardLogo != null)
						wizard.setWizardIcon(fLicenseLockWizardLogo);
					result.setValue(Boolean.valueOf(wizard.executeModal()));
				}
				finally
				{
					wizard.dispose();
				}
			}
		});
		// Read after invokeAndWait has returned, by which time run has finished.
		return ((Boolean)result.getValue()).booleanValue();
	}

	public boolean resolveLicenseCanNotBeUpgraded(final LicenseHost licenseHost)
	{
		final Value result = new Value(Boolean.FALSE);
		UIUtils.invokeAndWait(new Runnable()
		{
			public void run()
			{
				BasicLicenseWizard.requestForeground();
				// The wizard from the factory is cast to LicensingWizardPro so the host can be
				// set; a factory that returns another wizard type throws ClassCastException there.
				LicensingWizard wizard = ProtectionFactory.createLicensingWizard(licenseHost.getLicenseReader(), fOwner, fProductInfo);
				try
				{
					((LicensingWizardPro)wizard).setLicenseHost((LicenseHostPro)licenseHost);
					wizard.setOptions(fLicensingWizardOptions);
					if (fLicensingWizardLogo != null)
						wizard.setWizardIcon(fLicensingWizardLogo);
					result.setValue(Boolean.valueOf(wizard.executeModal()));
				}
				finally
				{
					wizard.dispose();
				}
			}
		});
		return ((Boolean)result.getValue()).booleanValue();
	}

	/**
	 * Activates the license: with silent activation the license is first activated online
	 * without showing the wizard, otherwise (or when that fails) the activation wizard is shown.
	 */
	protected boolean activateLicense(final LicenseHostPro licenseHost)
	{
		final Value result = new Value(Boolean.FALSE);
		UIUtils.invokeAndWait(new Runnable()
		{
			public void run()
			{
				LicenseActivationWizard wizard = new LicenseActivationWizard(fOwner);
				try
				{
					wizard.setLicenseHost(licenseHost);
					wizard.setProductInfo(fProductInfo);
					wizard.setOptions(fActivationWizardOptions);
					if (fActivationWizardLogo != null)
						wizard.setWizardIcon(fActivationWizardLogo);
					// The && short-circuits, so without silent activation no online attempt is
					// made; with it, a failed attempt falls through to the wizard.
					boolean activated = fSilentActivation && wizard.activateLicense(false);
					if (!activated)
					{
						// The foreground request is made only when a window will actually open, so
						// a silent success leaves the shared flag untouched.
						BasicLicenseWizard.requestForeground();
						activated = wizard.executeModal();
					}
					result.setValue(Boolean.valueOf(activated));
				}
				finally
				{
					wizard.dispose();
				}
			}
		});
		return ((Boolean)result.getValue()).booleanValue();
	}

	/**
	 * The setters only store values; they take effect on the next wizard, since a new wizard is
	 * built on each call.
	 */
	public void setSilentActivation(boolean silentActivation)
	{
		fSilentActivation = silentActivation;
	}

	public void setLicensingWizardLogo(ImageIcon logo)
	{
		fLicensingWizardLogo = logo;
	}

	public void setActivationWizardLogo(ImageIcon logo)
	{
		fActivationWizardLogo = logo;
	}

	public void setLicenseLockWizardLogo(ImageIcon logo)
	{
		fLicenseLockWizardLogo = logo;
	}

	public void setLicensingWizardOptions(int options)
	{
		fLicensingWizardOptions = options;
	}

	public void setActivationWizardOptions(int options)
	{
		fActivationWizardOptions = options;
	}

	public void setLicenseLockWizardOptions(int options)
	{
		fLicenseLockWizardOptions = options;
	}
}
