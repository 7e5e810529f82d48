/*
 * Static switchboard choosing between the standard and professional classes for the license host,
 * the issue resolvers and the licensing wizard. A single static flag, set once by
 * initProfessional, decides the variant, so that call must come before any create method whose
 * result should be professional. The about dialog and the acceptance delegate are the same in both
 * editions.
 */
package com.jp.protection.pub;

import com.jp.gui.LicenseAcceptanceDialog;
import com.jp.protection.gui.dialogs.DefaultLicenseReaderIssueResolver;
import com.jp.protection.gui.dialogs.LicenseAboutDialog;
import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.gui.dialogs.pro.DefaultLicenseHostIssueResolver;
import com.jp.protection.gui.dialogs.pro.DefaultLicenseReaderIssueResolverPro;
import com.jp.protection.gui.dialogs.pro.LicensingWizardPro;
import com.jp.protection.pub.pro.LicenseHostPro;

import java.awt.Component;

/**
 * Creates the license host and the dialogs, wizards and resolvers around it: those of the
 * standard edition, or the professional ones once {@link #initProfessional()} was called.
 */
public class ProtectionFactory
{
	/**
	 * Static and never reset, so it holds for the whole JVM; objects created before it was set
	 * keep their standard class.
	 */
	protected static boolean fProfessional;

	/**
	 * From now on the professional variants are created.
	 */
	public static void initProfessional()
	{
		fProfessional = true;
		// Sets a flag on LicenseHostPro as well, so the professional host is configured before any
		// is created.
		LicenseHostPro.setUseJava6Context(true);
	}

	public static LicenseAboutDialog createLicenseAboutDialog(Component owner, ProductInfo productInfo)
	{
		LicenseAboutDialog dialog = new LicenseAboutDialog(owner);
		dialog.setProductInfo(productInfo);
		return dialog;
	}

	public static LicenseReaderIssueResolver createLicenseReaderIssueResolver(LicenseReader licenseReader, Component owner, ProductInfo productInfo)
	{
		// The professional resolver is held through the standard type, so it must remain a
		// subclass of DefaultLicenseReaderIssueResolver.
		DefaultLicenseReaderIssueResolver resolver = fProfessional ?
			new DefaultLicenseReaderIssueResolverPro(licenseReader, owner) :
			new DefaultLicenseReaderIssueResolver(licenseReader, owner);
		resolver.setProductInfo(productInfo);
		return resolver;
	}

	/**
	 * @return the resolver that opens the activation and lock wizards; none in the standard edition
	 */
	public static LicenseHostIssueResolver createLicenseHostIssueResolver(LicenseHost licenseHost, Component owner, ProductInfo productInfo)
	{
		// Callers must accept null here, since standard hosts receive no resolver.
		return fProfessional ? new DefaultLicenseHostIssueResolver(licenseHost, owner, productInfo) : null;
	}

	/**
	 * @return a delegate showing the license text in the license agreement dialog
	 */
	public static LicenseAcceptanceDelegate createLicenseAcceptanceDelegate(final Component owner, final String title)
	{
		// The delegate captures owner and title, and passes the license text unchanged to the
		// agreement dialog.
		return new LicenseAcceptanceDelegate()
		{
			public boolean acceptLicense(License license)
			{
				return LicenseAcceptanceDialog.acceptLicense(owner, title, license.getLicenseText());
			}
		};
	}

	public static LicenseHost createLicenseHost(LicenseReader licenseReader, LicenseHostListener listener)
	{
		// The reader and listener go to the host's constructor as given, in both editions.
		return fProfessional ? new LicenseHostPro(licenseReader, listener) : new LicenseHost(licenseReader, listener);
	}

	/**
	 * @param licenseReader may be null; the caller then sets it
	 */
	public static LicensingWizard createLicensingWizard(LicenseReader licenseReader, Component owner, ProductInfo productInfo)
	{
		// init runs right after construction, with the reader as passed, possibly null.
		LicensingWizard wizard = fProfessional ? new LicensingWizardPro(owner) : new LicensingWizard(owner);
		wizard.init(licenseReader, productInfo);
		return wizard;
	}
}
