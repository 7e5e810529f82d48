/*
 * Drives a multi-pane license activation wizard with an entry pane, license location, offline and
 * online activation, internet connection and message panes, plus a progress pane that lists the
 * init, activate and save operations in turn. Finishing one of the activation panes switches to
 * the progress pane. activateLicense then calls the licensing facade with the host's license
 * bytes, activation key, customer and credentials, stores the result, and saves any returned bytes
 * through saveLicense. processActivationResult reads that stored result to close the wizard, show
 * a message, or go back to the pane that started finishing. Visible strings come from a resource
 * bundle whose keys, like the labels table, are XOR-encoded literals decoded when the class loads.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.panes.LicenseLocationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseActivationProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseActivationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.OfflineActivationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.OnlineActivationWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.entities.Customer;
import dev.gui.ResourceUtils;
import dev.gui.UIUtils;
import dev.gui.wizard.InternetConnectionWizardPane;
import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardPane;
import dev.lang.NestedException;

import java.awt.Component;
import java.net.ConnectException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JPanel;

public class LicenseActivationWizard extends BasicLicenseWizard
{
	/**
	 * Static fields initialize in textual order, so this bundle is ready before the message
	 * constants below use it, and labels, declared later, is filled before any instance exists;
	 * instance field initializers and constructors can therefore read it.
	 */
	static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));

	protected LicenseLocationWizardPane fLicenseLocationWizardPane;
	protected LicenseActivationWizardPane fLicenseActivationWizardPane;
	protected OfflineActivationWizardPane fOfflineActivationWizardPane;
	protected OnlineActivationWizardPane fOnlineActivationWizardPane;
	protected InternetConnectionWizardPane fInternetConnectionWizardPane;
	/**
	 * Shown by processActivationResult when a successful result carries no license bytes.
	 */
	protected MessageWizardPane fMessageWizardPane;
	
	public LicenseActivationWizard(Component owner)
	{
		super(owner);
		// Runs after the instance field initializers, so fActivateOperation already exists when
		// init adds it to the progress pane.
		init();
		((JPanel)getContentPane()).putClientProperty(labels[3], labels[4]);
	}

	public LicenseActivationWizard()
	{
		this(null);
	}

	public void setProductInfo(ProductInfo productInfo)
	{
		super.setProductInfo(productInfo);
		// The title joins the product short name, labels[7] and the bundle title string; the
		// offline pane gets the product again because init gave it only the value known at
		// construction.
		setTitle(productInfo.getShortName() + labels[7] + res.getString(labels[2]));
		fOfflineActivationWizardPane.setProductInfo(productInfo);
	}

	public LicenseLocationWizardPane getLicenseLocationWizardPane()
	{
		return fLicenseLocationWizardPane;
	}

	public LicenseActivationWizardPane getLicenseActivationWizardPane()
	{
		return fLicenseActivationWizardPane;
	}

	public OfflineActivationWizardPane getOfflineActivationWizardPane()
	{
		return fOfflineActivationWizardPane;
	}

	public OnlineActivationWizardPane getOnlineActivationWizardPane()
	{
		return fOnlineActivationWizardPane;
	}

	public InternetConnectionWizardPane getInternetConnectionWizardPane()
	{
		return fInternetConnectionWizardPane;
	}


	/**
	 * The second of the three operations listed by the progress pane; activateLicense moves its
	 * status to 2, 3 or 4.
	 */
	protected ProgressWizardPane.Operation fActivateOperation = new ProgressWizardPane.Operation(
			res.getString(labels[6]), 
			res.getString(labels[5]));
	protected LicenseActivationProgressPane fLicenseActivationProgressPane;
	
	protected static final Icon WIZARD_ICON = ResourceUtils.loadImageIcon(LicenseActivationWizard.class, decode(toChars("")));

	protected LicenseHostPro fLicenseHost;
	protected LicensingFacadeResult fActivateResult;
	protected String fLogin;
	protected String fPassword;
	
	private void init()
	{
		setTitle(res.getString(labels[2]));
		setWizardIcon(WIZARD_ICON);

		fLicenseActivationWizardPane = new LicenseActivationWizardPane();
		addWizardPane(fLicenseActivationWizardPane);
		
		fLicenseLocationWizardPane = new LicenseLocationWizardPane();
		addWizardPane(fLicenseLocationWizardPane);

		fOfflineActivationWizardPane = new OfflineActivationWizardPane();
		fOfflineActivationWizardPane.setProductInfo(getProductInfo());
		// Only the offline and online panes get explicit next-pane names, both taken from the
		// labels table.
		fOfflineActivationWizardPane.setNextPaneName(labels[0]);
		addWizardPane(fOfflineActivationWizardPane);

		fOnlineActivationWizardPane = new OnlineActivationWizardPane();
		fOnlineActivationWizardPane.setNextPaneName(labels[1]);
		addWizardPane(fOnlineActivationWizardPane);
		
		fInternetConnectionWizardPane = createInternetConnectionWizardPane();
		addWizardPane(fInternetConnectionWizardPane);
		
		fMessageWizardPane = new MessageWizardPane();
		addWizardPane(fMessageWizardPane);
		
		fLicenseActivationProgressPane = new LicenseActivationProgressPane();
		addWizardPane(fLicenseActivationProgressPane);
		// Operations are added in run order: init, activate, save; the first and last are
		// inherited fields.
		fLicenseActivationProgressPane.addOperation(fInitOperation);
		fLicenseActivationProgressPane.addOperation(fActivateOperation);
		fLicenseActivationProgressPane.addOperation(fSaveLicenseOperation);
				
		UIUtils.applyComponentOrientation(this);
	}


	public LicenseHostPro getLicenseHost()
	{
		return fLicenseHost;
	}

	public void setLicenseHost(LicenseHostPro licenseHost)
	{
		fLicenseHost = licenseHost;
	}

	public LicenseReader getLicenseReader()
	{
		// A host, when set, supplies the reader; otherwise the inherited reader is used.
		return fLicenseHost != null ? fLicenseHost.getLicenseReader() : super.getLicenseReader();
	}
	
	public LicensingFacadeResult getActivationResult()
	{
		return fActivateResult;
	}

	/**
	 * Needs a license host; with none, the exception raised inside activateLicense is caught by
	 * its generic handler and reported as a failed activation.
	 */
	protected byte[] getLicenseBytes()
	{
		return fLicenseHost.getLicenseReader().getLicenseBytes();
	}
	
	public String getLogin()
	{
		return fLogin;
	}

	public void setLogin(String login)
	{
		fLogin = login;
	}

	public String getPassword()
	{
		return fPassword;
	}

	public void setPassword(String password)
	{
		fPassword = password;
	}

	public boolean activateLicense()
	{
		return activateLicense(true);
	}

	public boolean activateLicense(boolean reportError)
	{
		boolean retval = false;
		// Cleared first so that a failure leaves no stale result for processActivationResult.
		fActivateResult = null;
		byte[] licenseBytes = null;
		try
		{
			Customer customer = fOnlineActivationWizardPane.getCustomer();
			LicensingFacade licensingFacade = getLicensingFacade();
			// Status is set to 2 before the facade call, 3 after it returns and 4 if it throws;
			// the throwable is rethrown so the outer handlers report it.
			fActivateOperation.setStatus(2);
			try
			{
				fActivateResult = licensingFacade.activateLicense(getLicenseBytes(), customer, getLicenseHost().getActivationKey(), fLogin, fPassword, null);
				fActivateOperation.setStatus(3);
			}
			catch (Throwable t)
			{
				fActivateOperation.setStatus(4);
				throw t;
			}
			// Only result code 1 yields bytes to save. A result of 1 with null bytes leaves
			// licenseBytes null, so this returns false but keeps fActivateResult, which
			// processActivationResult turns into the message pane.
			if(fActivateResult != null)
			{
				if(fActivateResult.getResult() == 1)
				{
					licenseBytes = fActivateResult.getLicenseBytes();
				}
				else if(reportError)
				{
					error(MSG_UNABLE_TO_ACTIVATE + "\n" + fActivateResult.getMessage());
					if (altFlow != 0)
					{
						error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
					}
				}
			}
			else
			{
				// A null result is reported even when reportError is false.
				error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
			}
		}
		catch (NestedException ne)
		{
			// The nested exception always goes to error; the user-facing message is added only
			// with reportError, and when the cause is a java.net or java.rmi ConnectException it
			// also includes the exception's own message.
			error(ne);
			if(reportError)
			{
				if(ne.getNestedException() instanceof ConnectException || ne.getNestedException() instanceof java.rmi.ConnectException)
				{
					error(MSG_UNABLE_TO_ACTIVATE + "\n" + ne.getMessage() + "\n" + MSG_TRY_AGAIN);
					if (altFlow != 0)
					{
						error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
					}
				}
				else
				{
					error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
				}
			}
		}
		catch (Throwable t)
		{
			error(t);
			if(reportError)
			{
				error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
			}
		}
		// Saving happens outside the try blocks, so an exception from saveLicense is not caught
		// here.
		if(licenseBytes != null)
		{
			retval = saveLicense(licenseBytes);
		}
		return retval;
	}	
	
	@Override
	protected boolean saveLicense(byte[] licenseBytes)
	{
		// A failed save clears the stored result, so processActivationResult sees no success and
		// returns to the finishing pane.
		boolean retval = super.saveLicense(licenseBytes);
		if(!retval)
		{
			fActivateResult = null;
		}
		return retval;
	}
	
	protected static final String MSG_UNABLE_TO_ACTIVATE = res.getString(decode(toChars("")));
	protected static final String MSG_TRY_AGAIN = res.getString(decode(toChars("")));
	protected static final String MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN = MSG_UNABLE_TO_ACTIVATE + "\n" + MSG_TRY_AGAIN;

	/**
	 * The pane whose finish() started activation; processActivationResult reactivates it when
	 * activation does not succeed.
	 */
	protected WizardPane fFinishWizardPane;

	@Override
	protected int doFinish()
	{
		boolean retval = false;
		
		// Activation panes finish by switching to the progress pane
		if(
				fActiveWizardPane instanceof LicenseActivationWizardPane || 
				fActiveWizardPane instanceof OnlineActivationWizardPane ||
				fActiveWizardPane instanceof InternetConnectionWizardPane
			)
		{
			// A finish code of 1 switches to the progress pane, with its Back leading to the pane
			// that finished; with altFlow 0 the inherited doFinish is not called and the method
			// returns 0.
			if(fActiveWizardPane.finish() == 1)
			{
				fFinishWizardPane = fActiveWizardPane;
				fLicenseActivationProgressPane.setBackPaneName(fActiveWizardPane.getName());
				setActiveWizardPane(fLicenseActivationProgressPane);
				
				if (altFlow != 0)
				{
					retval = super.doFinish() == 1;
				}
			}
		}
		else
		{
			// All other panes, such as offline activation or the message pane, use the inherited
			// finish, and its code 1 maps to a return of 1.
			retval = super.doFinish() == 1;
		}
		return retval ? 1 : 0;
	}

	public void processActivationResult()
	{
		LicensingFacadeResult result = getActivationResult();
		// With altFlow 0 there are three outcomes. Success with no license bytes shows the message
		// pane, whose Back goes where the current pane's Back went. Success with bytes sets modal
		// result 1 and hides the wizard. Anything else, including a null result, reactivates
		// fFinishWizardPane if it is set. A nonzero altFlow lets both success paths fall through
		// to the later steps.
		if(result != null && result.getResult() == 1)
		{
			if(result.getLicenseBytes() == null)
			{
				initMessagePane(fMessageWizardPane, result);
				fMessageWizardPane.setBackPaneName(fActiveWizardPane.getBackPaneName());
				setActiveWizardPane(fMessageWizardPane);
				if (altFlow == 0)
				{
					return;
				}
			}
			setModalResult(1);
			setVisible(false);
			if (altFlow == 0)
			{
				return;
			}
		}
		if(fFinishWizardPane != null)
		{
			setActiveWizardPane(fFinishWizardPane);
		}
	}
	
	public boolean executeModal()
	{
		// Every modal run starts on the entry pane, whatever pane was active before.
		setActiveWizardPane(fLicenseActivationWizardPane);
		return super.executeModal();
	}

	public int getOptions()
	{
		return fLicenseActivationWizardPane.getOptions();
	}

	public void setOptions(int options)
	{
		fLicenseActivationWizardPane.setOptions(options);
	}

	public String getIssueDescription()
	{
		return fLicenseActivationWizardPane.getIssueDescription();
	}

	public void setIssueDescription(String issueDescription)
	{
		fLicenseActivationWizardPane.setIssueDescription(issueDescription);
	}

	public String getIssueName()
	{
		return fLicenseActivationWizardPane.getIssueName();
	}

	public void setIssueName(String issueName)
	{
		fLicenseActivationWizardPane.setIssueName(issueName);
	}

	public static final int OPTION_ACTIVATE_ONLINE = 1;
	public static final int OPTION_ACTIVATE_OFFLINE = 2;
	public static final int OPTION_CHOOSE_LICENSE = 4;
	/**
	 * Bit flags combined with OR; the default enables all three options, giving 1 | 2 | 4 = 7.
	 */
	public static final int DEFAULT_OPTIONS = OPTION_ACTIVATE_ONLINE | OPTION_ACTIVATE_OFFLINE | OPTION_CHOOSE_LICENSE;
	/**
	 * Zero unless assigned; a nonzero value adds the extra error messages and the inherited
	 * doFinish call shown above, and lets processActivationResult fall through after success.
	 */
	public static int altFlow;
	
	private static final String[] labels = new String[]
	{
		/*0 */decode(toChars("")),
		/*1 */decode(toChars("")),
		/*2 */decode(toChars("")),
		/*3 */decode(toChars("")),
		/*4 */decode(toChars("")),
		/*5 */decode(toChars("")),
		/*6 */decode(toChars("")),
		/*7 */decode(toChars("")),
	};

	// Strings shorter than two characters get their first character flipped
	private static char[] toChars(String string)
	{
		// Only a one-character array reaches the XOR below: with length 1 the loop exits because
		// its condition needs length 0, while any other length, including 0, returns the array
		// unchanged.
		char[] chars = string.toCharArray();
		int    length;
		do
		{
			length = chars.length;
			if (length != 1)
				return chars;
		}
		while (length == 0);
		// For a single character this flip with 72 is followed by decode's key for index 0, 116,
		// so the character is XORed with both values.
		chars[0] ^= 72;
		return chars;
	}
	
	/**
	 * XORs each character in place with a key that cycles by index mod 5 through 116, 21, 60, 7
	 * and 72 (index 6 gives 6 % 5 = 1, so key 21), then returns the interned String; the array
	 * passed in is modified.
	 */
	private static String decode(char[] string)
	{
		int    top    = string.length;
		int    bottom = 0;
		int    middle = top;
		// A false flag means string[bottom] is processed next. The flag starts false only for
		// length 1; other lengths first compare bottom with middle, which holds the length, so an
		// empty array returns at once.
		boolean flag  = top != 1;
		while (true)
		{
			if (!flag)
			{
				char ch = string[bottom];
				int i = 0;
				switch (bottom % 5)
				{
					case 0: i = 116; break;
					case 1: i = 21;  break;
					case 2: i = 60;  break;
					case 3: i = 7;   break;
					default:i = 72;  break;
				}
				string[bottom]= (char)(ch ^ i);
				int j                  = bottom + 1;
				top             = middle;
				bottom          = j;
				// After each character, top holds the length again, which is never 0 here, so the
				// flag turns true and the next pass checks whether bottom has reached the end.
				flag            = top != 0;
				middle  = top;
			}
			else
			{
				if (middle <= bottom)
					return new String(string).intern();
				flag = false;
			}
		}
	}
}
