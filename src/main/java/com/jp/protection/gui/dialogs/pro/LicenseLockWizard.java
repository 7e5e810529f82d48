/*
 * Runs a modal Swing wizard that gets a license lock from a licensing server for the license host
 * given to setLicenseHost. The user picks an option on the lock pane and may also enter a server
 * address or connection settings. Finishing any of those panes switches to a progress pane whose
 * five operations report each step. lockLicense makes one attempt or loops until it locks, records
 * success in fLockLicenseResult and picks the pane to return to. processLockLicenseResult then
 * closes the dialog on success or reactivates that pane. setLicenseHost must come before
 * executeModal, which reads the server address from the host.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.pro.panes.LicenseLockProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseLockWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicensingServerWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import dev.gui.ResourceUtils;
import dev.gui.UIUtils;
import dev.gui.wizard.InternetConnectionWizardPane;
import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardPane;
import dev.lang.BitTools;
import dev.net.NetworkResourceStatus;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JPanel;

public class LicenseLockWizard extends BasicLicenseWizard
{
//**************************************************************************************************
// Constants 
//**************************************************************************************************

	private static final String[] strings =
	{			
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
	};

//**************************************************************************************************
// Instance variables
//**************************************************************************************************

	protected LicenseLockWizardPane fLicenseLockWizardPane;				
	/**
	 * Created in init, so it is non-null by the time setProductInfo hands it preferences.
	 */
	protected InternetConnectionWizardPane fInternetConnectionWizardPane;
	protected MessageWizardPane fMessageWizardPane;
	protected LicensingServerWizardPane fLicensingServerWizardPane;
	protected LicenseLockProgressPane fLicenseLockProgressPane;
	
	/**
	 * Loaded in the static block, before any instance exists, so the instance field initializers
	 * that build operations can already call res.getString.
	 */
	static ResourceBundle res;
	protected static final Icon WIZARD_ICON;

//**************************************************************************************************
// Initializers 
//**************************************************************************************************

	static
	{
		// The bundle name and icon path come from toText over toChars, the same decoding used for
		// every entry of strings.
		res = ResourceBundle.getBundle(toText(toChars("")));
		WIZARD_ICON = ResourceUtils.loadImageIcon(LicenseLockWizard.class, toText(toChars("")));
	}

//**************************************************************************************************
// Environment
//**************************************************************************************************

	public LicenseLockWizard(Component owner)
	{
		super(owner);
		// Instance field initializers, including the five operations, run after super(owner)
		// returns and before init, so init can add them to the progress pane.
		init();	
		((JPanel)getContentPane()).putClientProperty(strings[ 5 ], strings[ 2 ]);
	}
	
	public LicenseLockWizard()
	{
		this(null);
	}

	protected Preferences getPreferences()
	{
		// The node is named after the short name, or the full name when there is no short name,
		// under the user preference root.
		String node = getProductInfo().getShortName();		
		if (node==null)
			node = getProductInfo().getName();
			
		return Preferences.userRoot().node(node);
	}
	
	public void setProductInfo(ProductInfo productInfo)
	{
		super.setProductInfo(productInfo);
		
		if (fProductInfo!=null)
		{			
			// The title joins the short name, a separator text and the wizard title text; init
			// sets a title without the short name for when no product is set.
			setTitle(fProductInfo.getShortName()+strings[ 17 ] +res.getString(strings[ 15 ]));
			// Connection settings are kept under a child node of the product's preferences node.
			fInternetConnectionWizardPane.setPreferences(getPreferences().node(strings[ 16 ]));
		}
	}
	
	public InternetConnectionWizardPane getInternetConnectionWizardPane()
	{
		return fInternetConnectionWizardPane;
	}

	public LicenseLockWizardPane getLicenseLockWizardPane()
	{
		return fLicenseLockWizardPane;
	}

	public LicenseLockProgressPane getLicenseLockProgressPane()
	{
		return fLicenseLockProgressPane;
	}
	
	/**
	 * The five operations are the rows of the progress pane, in the order init adds them; tryOnce
	 * and tryWait set their status and text as each step runs.
	 */
	protected ProgressWizardPane.Operation fInitConnectionOperation = 
		new ProgressWizardPane.Operation(res.getString(strings[ 1 ]),
									res.getString(strings[ 3 ]));
	protected ProgressWizardPane.Operation fConnectingOperation = 
		new ProgressWizardPane.Operation(res.getString(strings[ 12 ]),
									res.getString(strings[ 4 ]));
	protected ProgressWizardPane.Operation fCanLockOperation = 
		new ProgressWizardPane.Operation(res.getString(strings[ 9 ]),
									res.getString(strings[ 10 ]));
	protected ProgressWizardPane.Operation fAcquiringLockOperation = 
		new ProgressWizardPane.Operation(res.getString(strings[ 8 ]),
									res.getString(strings[ 7 ]));

	protected ProgressWizardPane.Operation fWaitingOperation = 
		new ProgressWizardPane.Operation(res.getString(strings[ 11 ]),
									res.getString(strings[ 6 ]));

	protected LicenseHostPro fLicenseHost;
	/**
	 * The pane whose finish started the lock attempt; lockLicense may replace it, and
	 * processLockLicenseResult returns to it when locking fails.
	 */
	protected WizardPane fFinishWizardPane;

	private void init()
	{
		setTitle(res.getString(strings[ 15 ]));
		setWizardIcon(WIZARD_ICON);
		
		fLicenseLockWizardPane = new LicenseLockWizardPane();
		addWizardPane(fLicenseLockWizardPane);
		
		// Copies the address entered on this pane into the host's licensing service support, so
		// the next connection attempt uses it.
		fLicensingServerWizardPane = new LicensingServerWizardPane() {
		
			public int finish()
			{
				int ret = super.finish();
				
				// The address is stored only when the base finish returns 1, the same value
				// doFinish takes as permission to proceed.
				if (ret==1)
					fLicenseHost.getLicensingServiceSupport().setLicensingServerAddress(getLicensingServer());

				return ret;
			}

			// Pane name for which the licensing server address is not stored
			private final String sentinel = toSentinelText("".toCharArray());

			public String next()
			{
				String nextPane = super.next();

				// This is an identity check, not an equals check; because toSentinelText interns
				// its result, it matches when next returns the pooled string with the same text.
				if (nextPane!=sentinel)				
					fLicenseHost.getLicensingServiceSupport().setLicensingServerAddress(getLicensingServer());				

				return nextPane;
			}			
		};
		
		addWizardPane(fLicensingServerWizardPane);
		
		fInternetConnectionWizardPane = new InternetConnectionWizardPane();
		addWizardPane(fInternetConnectionWizardPane);
		
		fMessageWizardPane = new MessageWizardPane();
		addWizardPane(fMessageWizardPane);
		
		fLicenseLockProgressPane = new LicenseLockProgressPane();
		fLicenseLockProgressPane.addOperation(fInitConnectionOperation);
		fLicenseLockProgressPane.addOperation(fConnectingOperation);
		fLicenseLockProgressPane.addOperation(fCanLockOperation);
		fLicenseLockProgressPane.addOperation(fAcquiringLockOperation);
		fLicenseLockProgressPane.addOperation(fWaitingOperation);
		addWizardPane(fLicenseLockProgressPane);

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
		// Falls back to the base reader when no host has been set.
		return fLicenseHost!=null?fLicenseHost.getLicenseReader():super.getLicenseReader();
	}
	
	
	public boolean executeModal()
	{
		// Clears the previous run's result so an earlier success cannot close this run at once.
		fLockLicenseResult = false;
		setActiveWizardPane(fLicenseLockWizardPane);
		// Dereferences fLicenseHost, so the host must be set before this call.
		fLicensingServerWizardPane.setLicensingServer(
			fLicenseHost.getLicensingServiceSupport().getLicensingServerAddress());
		
		return super.executeModal();		
	}
	
	public int getOptions()
	{
		return fLicenseLockWizardPane.getOptions();
	}

	public void setOptions(int options)
	{
		fLicenseLockWizardPane.setOptions(options);
	}
	
	public String getIssueDescription()
	{
		return fLicenseLockWizardPane.getIssueDescription();
	}
	
	public void setIssueDescription(String description)
	{
		fLicenseLockWizardPane.setIssueDescription(description);
	}


	public String getIssueName()
	{
		return fLicenseLockWizardPane.getIssueName();
	}
	
	public void setIssueName(String issueName)
	{
		fLicenseLockWizardPane.setIssueName(issueName);
	}

	protected int doFinish()
	{
		boolean resume = false;
		
		// Only the three input panes start a lock attempt; the progress pane and the message pane
		// go through the base doFinish.
		if (fActiveWizardPane instanceof LicenseLockWizardPane 
			|| fActiveWizardPane instanceof InternetConnectionWizardPane
			|| fActiveWizardPane instanceof LicensingServerWizardPane)
		{
			resume = (fActiveWizardPane.finish()==1);
			
			if (resume)
			{
				fFinishWizardPane = fActiveWizardPane;
			
				// For try-again the can-lock and waiting rows are hidden, since tryOnce never uses
				// them; for wait the can-lock row is shown and tryWait shows the waiting row
				// itself between attempts.
				switch (fLicenseLockWizardPane.getSelectedOption())
				{
					case OPTION_TRY_AGAIN:
						fWaitingOperation.setVisible(false);
						fCanLockOperation.setVisible(false);					
						break;
			
					case OPTION_WAIT:
						fWaitingOperation.setVisible(false);
						fCanLockOperation.setVisible(true);
						break;
				}
			
				fLockLicenseResult = false;			
				// The progress pane gets the current pane's name as its back target.
				fLicenseLockProgressPane.setBackPaneName(fActiveWizardPane.getName());
				setActiveWizardPane(fLicenseLockProgressPane);
				
				// Reset to false so that 0 is returned and the dialog stays open while the
				// progress pane runs the attempt.
				resume = false;
			}
		}
		else
			resume = (super.doFinish()==1);
									
		return resume?1:0;
	}
	
	
	protected boolean fLockLicenseResult = false;

	/**
	 * On success the modal result is set to 1 and the dialog is hidden; otherwise the pane chosen
	 * by doFinish or lockLicense becomes active again.
	 */
	public void processLockLicenseResult()
	{
		if (fLockLicenseResult)
		{
			setModalResult(1);	
			setVisible(false);
			
			return;			
		}
		
		if (fFinishWizardPane!=null)
			setActiveWizardPane(fFinishWizardPane);
	}
	
	/**
	 * Times in milliseconds: a pause before a failed step is shown, the wait between retries, and
	 * the tick of the countdown.
	 */
	public final static int SLEEP_DECORATION = 700;
	public final static int SLEEP_NEXT_TRY = 25000;
	public final static int SLEEP_NEXT_TRY_PERIOD = 1000;

	protected void tryOnce()
	{
		// Each step's status is set to 2 when it starts, then to 3 when it succeeds or to 4 when
		// it fails.
		fInitConnectionOperation.setStatus(2);


		LicensingServiceSupport lss = fLicenseHost.getLicensingServiceSupport();

		fInitConnectionOperation.setStatus(3);
		fConnectingOperation.setStatus(2);

		LicensingService ls = null;
		
		try
		{
			// The previous service is released before a new one is fetched, so each attempt opens
			// a fresh connection.
			lss.release();
			ls = lss.getLicensingService();
		}
		catch (RuntimeException e)
		{
			fConnectingOperation.setStatus(4);
			// A connection failure is turned into a lock result, so error reporting below reads it
			// the same way it reads a failed lock.
			lss.setLockResult(LicensingServiceSupport.createResult(e));
		}
		if (ls!=null)
		{			
			fConnectingOperation.setStatus(3);
			fAcquiringLockOperation.setStatus(2);
			
			if (lss.lockLicense(false))
			{
				fAcquiringLockOperation.setStatus(3);
				fLockLicenseResult = true;
				
				return;				
			}
						
			fAcquiringLockOperation.setStatus(4);
			
			error(lss.getLockResult());	
						
			return;
		}
		
		// When no service was obtained, a failing server status check may overwrite the lock
		// result before it is shown.
		checkServerStatus();
				
		error(lss.getLockResult());		
	}

	protected void error(LicensingServiceResult lsr)
	{
		error(getMessage(lsr));
	}

	protected String getMessage(LicensingServiceResult lsr)
	{
		// A connection error is shown as two bundle texts joined by a space; any other result
		// shows its own message.
		return lsr.getResult()==LicensingServiceResult.CONNECTION_ERROR?res.getString(strings[ 13 ])+" "
			+res.getString(strings[ 14 ]):lsr.getMessage();
	}

	protected void tryWait()
	{
		fInitConnectionOperation.setStatus(2);

		LicensingServiceSupport lss = fLicenseHost.getLicensingServiceSupport();

		fInitConnectionOperation.setStatus(3);

		String remain = res.getString(strings[ 0 ]);
		
		try
		{
			// Retries until the license is locked or the thread is interrupted
			while (true)
			{
				fConnectingOperation.setStatus(2);

				LicensingService ls = null;

				try
				{
					lss.release();
					ls = lss.getLicensingService();
				}
				catch (RuntimeException e)
				{
					fConnectingOperation.setStatus(4);
					lss.setLockResult(LicensingServiceSupport.createResult(e));
				}

				if (ls!=null)
				{										
					fConnectingOperation.setStatus(3);
					fCanLockOperation.setStatus(2);				
					
					LicensingServiceResult lsr = lss.canLockLicense();

					if (lsr.getResult()==LicensingServiceResult.SUCCESS)
					{
						fCanLockOperation.setStatus(3);
						fAcquiringLockOperation.setStatus(2);
						
						if (lss.lockLicense(false))
						{
							fAcquiringLockOperation.setStatus(3);
							fLockLicenseResult = true;
							
							return;				
						}
										
						// The short pause before a failure is marked gives the running step time
						// to show before its status changes.
						Thread.sleep(SLEEP_DECORATION);
	
						fAcquiringLockOperation.setStatus(4);
						fAcquiringLockOperation.setStatusText(getMessage(lss.getLockResult()));
					}
					else
					{
						Thread.sleep(SLEEP_DECORATION);
						
						fCanLockOperation.setStatus(4);
						fCanLockOperation.setStatusText(getMessage(lsr));
						
						fAcquiringLockOperation.setStatus(4);
					}
				}
				else
				{
					checkServerStatus();
					
					fConnectingOperation.setStatus(4);
					fConnectingOperation.setStatusText(getMessage(lss.getLockResult()));
					
					fCanLockOperation.setStatus(4);
					fAcquiringLockOperation.setStatus(4);
				}
								
				fWaitingOperation.setVisible(true);
				fWaitingOperation.setStatus(2);

				int i = 0;
				// With 25000 and 1000 this gives 25 ticks; at tick i the text shows
				// 25000/25*(25-i)/1000, so 25 seconds down to 1, with a one-second sleep after
				// each.
				int steps = SLEEP_NEXT_TRY/SLEEP_NEXT_TRY_PERIOD;
				
				do
				{
					fWaitingOperation.setStatusText(SLEEP_NEXT_TRY/steps*(steps-i)/1000+" " +remain);

					Thread.sleep(SLEEP_NEXT_TRY/steps);

					i++;
				} 
				while (i<steps);


				// Every step goes back to status 1 with its text cleared, so the next attempt
				// starts from a blank list.
				fWaitingOperation.setStatus(1);
				fWaitingOperation.setVisible(false );	
				
				fConnectingOperation.setStatus(1);
				fConnectingOperation.setStatusText(null );

				fCanLockOperation.setStatus(1);
				fCanLockOperation.setStatusText(null );

				fAcquiringLockOperation.setStatus(1);
				fAcquiringLockOperation.setStatusText(null);				
			}
		}
		catch (Exception e)
		{
		}			
	}
	
	private void checkServerStatus()
	{
		// Runs only when a status URL is set; a status that is not OK replaces the lock result,
		// and any exception goes to the base error(Exception).
		if (fLicenseHost.getLicensingServiceSupport().getServerStatusURL()!=null)
		{
			try
			{
				NetworkResourceStatus nres = fLicenseHost.getLicensingServiceSupport().getServerStatus();
				nres.refresh();
							
				if (!nres.isOK())	
					fLicenseHost.getLicensingServiceSupport().setLockResult(
						LicensingServiceSupport.createResult(nres));							
			}
			catch (Exception e)			
			{				
				error(e);
			}			
		}			
	}
	
	public boolean isLicensingServerAddressKnown()
	{
		return fLicenseHost.getLicensingServiceSupport().isLicensingServerAddressKnown();
	}

	public void lockLicense()
	{		
		// Only one option is acted on, and if neither case matches no attempt is made; a value
		// that combines both bits matches neither case.
		switch (fLicenseLockWizardPane.getSelectedOption())
		{
			case OPTION_TRY_AGAIN:
				tryOnce();
				break;
			
			case OPTION_WAIT:
				tryWait();
				break;
		}
		
		// Returns to the server pane only when the address is unknown and the OPTION_CHOOSE_LS bit
		// is set; otherwise it returns to the lock pane.
		if (isLicensingServerAddressKnown() || !BitTools.checkBit(getOptions(), OPTION_CHOOSE_LS))
			fFinishWizardPane = fLicenseLockWizardPane;
		else
			fFinishWizardPane = fLicensingServerWizardPane;			
	}
	
	public String getProtocol()
	{
		return fLicensingServerWizardPane.getProtocol();
	}
	
	public void setProtocol(String protocol)
	{		
		fLicensingServerWizardPane.setProtocol(protocol);
	}
	
	public static final int OPTION_TRY_AGAIN = 1;
	public static final int OPTION_WAIT = 2;
	public static final int OPTION_CHOOSE_LS = 4;
	/**
	 * The default, 3, offers both retry modes but not server selection.
	 */
	public static final int DEFAULT_OPTIONS = OPTION_TRY_AGAIN|OPTION_WAIT;
	
	
	// Decodes an obfuscated string
	private static String toText(char[] input)
	{
		// Each char is XORed with a key picked by its position modulo 5, so a 7-char input uses
		// keys 0 to 4 and then keys 0 and 1 again.
		for (int i=0, len=input.length; i<len; i++)
		{
			int key = 0;
			
			switch (i%5)
			{
				case 0: key = 0x5b; break;
				case 1: key = 0x56; break;
				case 2: key = 0x02; break;
				case 3: key = 0x09; break;
				default: key = 0x5d; 
			}
			
			input[i]^=key;
		}
		
		// Interning returns the pooled instance, so equal texts give the same object.
		return new String(input).intern();
	}
	
	// Decodes the obfuscated pane name used by the licensing server pane
	private static String toSentinelText(char[] input)
	{
		// Same scheme as toText, but with its own five keys.
		for (int i=0, len=input.length; i<len; i++)
		{
			int key = 0;
			
			switch (i%5)
			{
				case 0: key = 0x0a; break;
				case 1: key = 0x40; break;
				case 2: key = 0x02; break;
				case 3: key = 0x6d; break;
				default: key = 0x35; 
			}
			
			input[i]^=key;
		}
		
		return new String(input).intern();
	}
	
	private static char[] toChars(String input)
	{
		char[] chars = input.toCharArray();
		
		// Only a one-char input is XORed here; any longer input is passed to the caller unchanged.
		if (chars.length==1)
			chars[0]^=0x5d;
		
		return chars;
	}
}
