/*
 * Common base of the license wizards. It stores the license reader, product info and licensing
 * facade provider name that subclasses use. It also supplies two progress operations, one for
 * connecting to the licensing web service and one for storing a received license; a progress pane
 * shows their status once a subclass adds them. A static flag shared by all wizards lets callers
 * ask that the next wizard window to open comes to the front.
 */
package com.jp.protection.gui.dialogs;

import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.gui.wizard.InternetConnectionWizardPane;
import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardDialog;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.util.ResourceBundle;

/**
 * Base of the license wizards: holds the license reader, the product info and the
 * licensing facade the wizard talks to, and saves the license bytes it receives.
 */
public class BasicLicenseWizard extends WizardDialog
{
	static ResourceBundle res = ResourceBundle.getBundle("");

	/** Switches read and written by other classes. */
	public static int z;
	public static int flag;

	/**
	 * Static and one-shot: requestForeground sets it, and the first wizard window that opens
	 * clears it, whichever instance that is.
	 */
	protected static boolean fForegroundRequested;

	protected LicenseReader fLicenseReader;
	protected ProductInfo fProductInfo;
	protected String fLicensingFacadeProviderName;

	/**
	 * There is one of each per wizard instance; subclasses add them to their progress panes, as
	 * the deactivation wizard does with fInitOperation.
	 */
	protected ProgressWizardPane.Operation fInitOperation =
		new ProgressWizardPane.Operation(res.getString(""), res.getString(""));
	protected ProgressWizardPane.Operation fSaveLicenseOperation =
		new ProgressWizardPane.Operation(res.getString(""), res.getString(""));

	public BasicLicenseWizard(Component owner)
	{
		super(owner);
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				if (fForegroundRequested)
				{
					// The flag is cleared before toFront so that one request brings only one
					// window forward.
					fForegroundRequested = false;
					toFront();
				}
			}
		});
	}

	/**
	 * Asks the next license wizard shown to bring itself to the front.
	 */
	public static void requestForeground()
	{
		fForegroundRequested = true;
	}

	public LicenseReader getLicenseReader()
	{
		return fLicenseReader;
	}

	public void setLicenseReader(LicenseReader licenseReader)
	{
		fLicenseReader = licenseReader;
	}

	public ProductInfo getProductInfo()
	{
		return fProductInfo;
	}

	public void setProductInfo(ProductInfo productInfo)
	{
		fProductInfo = productInfo;
	}

	public String getLicensingFacadeProviderName()
	{
		return fLicensingFacadeProviderName;
	}

	public void setLicensingFacadeProviderName(String licensingFacadeProviderName)
	{
		fLicensingFacadeProviderName = licensingFacadeProviderName;
	}

	/**
	 * Connects to the licensing web service of the registered provider (the named one, if a name is set).
	 * Runs the init operation of the progress pane.
	 */
	protected LicensingFacade getLicensingFacade()
	{
		// The init operation moves to status 2 while connecting, to 3 once a facade is obtained,
		// and to 4 if a runtime exception occurs; that exception is then rethrown unchanged.
		fInitOperation.setStatus(2);
		try
		{
			LicensingFacadeProvider provider = LicensingFacadeProvider.getProvider(fLicensingFacadeProviderName);
			if (provider == null)
			{
				// Thrown inside the try, so the catch below also marks the operation with status 4
				// before rethrowing.
				throw new IllegalStateException(res.getString(""));
			}
			LicensingFacade facade = provider.getLicensingFacade();
			fInitOperation.setStatus(3);
			return facade;
		}
		catch (RuntimeException e)
		{
			fInitOperation.setStatus(4);
			throw e;
		}
	}

	/**
	 * Hands the received license to the license reader, which checks and stores it.
	 *
	 * @return true when the reader took the license
	 */
	protected boolean saveLicense(byte[] licenseBytes)
	{
		fSaveLicenseOperation.setStatus(2);
		try
		{
			// The reader parses and stores the bytes; any exception it throws, checked or not,
			// becomes a false result.
			getLicenseReader().updateLicense(new ByteArrayInputStream(licenseBytes));
			fSaveLicenseOperation.setStatus(3);
			return true;
		}
		catch (Exception e)
		{
			fSaveLicenseOperation.setStatus(4);
			// The failure is reported twice: once as the exception itself and once as a text
			// ending with its message.
			error(e);
			error(res.getString("") + e.getMessage());
			return false;
		}
	}

	protected InternetConnectionWizardPane createInternetConnectionWizardPane()
	{
		return new InternetConnectionWizardPane();
	}

	/**
	 * Shows the message of a licensing web-service result on the message pane.
	 */
	protected void initMessagePane(MessageWizardPane pane, LicensingFacadeResult result)
	{
		pane.setMessage(result.getMessage());
	}
}
