/*
 * Adds Swing dialogs and wizards to the headless launcher for license upgrade, deactivation,
 * checkout, server update and the about box. Construction only stores the config, the owner
 * component and an optional reader. init() runs the inherited setup, for which this class
 * overrides hooks that build the reader, listener, host, issue resolvers and acceptance delegate,
 * with GUI variants only when the config says GUI. It then pushes wizard options and logos from
 * the config into those resolvers. Public actions run their UI inside UIUtils.invokeAndWait and
 * pass results back through Value holders, and message texts come from a resource bundle whose
 * keys are built in the static initializer.
 */
package com.jp.protection.pub.launch;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.DefaultLicenseAdapter;
import com.jp.protection.gui.dialogs.DefaultLicenseReaderIssueResolver;
import com.jp.protection.gui.dialogs.LicenseAboutDialog;
import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.gui.dialogs.pro.DefaultLicenseHostIssueResolver;
import com.jp.protection.gui.dialogs.pro.DefaultLicenseReaderIssueResolverPro;
import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;
import com.jp.protection.gui.dialogs.pro.LicensingWizardPro;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseAcceptanceDelegate;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.LicenseReaderIssueResolver;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.ProtectionFactory;
import com.jp.protection.pub.SimpleLicenseAcceptanceDelegate;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.integration.HeadlessLicenseReaderIssueResolver;

import dev.gui.Java6ExternalBrowser;
import dev.gui.ResourceUtils;
import dev.gui.UIUtils;
import dev.lang.Value;
import dev.util.StringUtils;

import java.awt.Component;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ProtectionLauncher extends HeadlessProtectionLauncher {
	public ProtectionLauncher(ProtectionLauncherConfig launcherConfig) {
		this(launcherConfig, null, null);
	}

	public ProtectionLauncher(ProtectionLauncherConfig launcherConfig, Component owner) {
		this(launcherConfig, owner, null);
	}

	/**
	 * The owner becomes the parent for every dialog and wizard opened later. A null licenseReader
	 * lets initLicenseReader create one through createLicenseReader.
	 */
	public ProtectionLauncher(ProtectionLauncherConfig launcherConfig, Component owner, LicenseReader licenseReader) {
		super(launcherConfig, licenseReader);
		this.fOwner = owner;
	}

	/**
	 * The product name is given the edition name only when a license is present and has an
	 * edition. With no license, the dialog keeps whatever name the factory gave it.
	 */
	public void showAboutDialog() {
		UIUtils.invokeAndWait(new Runnable() {
			public void run() {
				BasicLicenseWizard.requestForeground();

				ProductInfo productInfo = getProductInfo();

				LicenseAboutDialog aboutDialog = ProtectionFactory.createLicenseAboutDialog(fOwner, productInfo);

				ProtectionLauncherConfig launcherConfig = getLauncherConfig();
				ImageIcon logo = loadIcon(launcherConfig.getCompanyLogo(), launcherConfig.getCompanyLogoRes());
				aboutDialog.setLogoIcon(logo);

				License license = fLicenseHost.getLicense();
				if (license != null) {
					String productName = productInfo.getName();
					if (license.getProductEdition() != null) {
						productName += " " + getProductEditionName(license);
					}
					aboutDialog.setProductName(productName);
				}

				LicenseAboutDialog.execute(aboutDialog, fLicenseHost);
			}
		});
	}

	/**
	 * The reader is created first if none was supplied, because createLicenseReaderIssueResolver
	 * passes fLicenseReader to the factory and so needs it to exist. Location, decryption and
	 * auto-update settings are then copied from the config.
	 */
	protected void initLicenseReader() {
		ProtectionLauncherConfig launcherConfig = getLauncherConfig();

		if (null == fLicenseReader) {
			fLicenseReader = createLicenseReader();
		}

		fLicenseReader.setIssueResolver(createLicenseReaderIssueResolver());

		fLicenseReader.setLicenseResourceFolder(launcherConfig.getLicenseResourceFolder());
		fLicenseReader.setLicenseFileName(launcherConfig.getLicenseFileName());
		fLicenseReader.setLicenseFolder(launcherConfig.getLicenseFolder());
		fLicenseReader.setUserHomeRelative(launcherConfig.isLicenseUserHomeRelative());

		fLicenseReader.setDecryptKeyBytes(launcherConfig.getDecryptKeyBytes());
		fLicenseReader.setSecurityAlgorithm(launcherConfig.getSecurityAlgorithm());

		setAutoUpdateLicenseFromLicensingServer(launcherConfig.isAutoUpdateLicenseFromLicensingServer());
		setResolveLicenseMissingOperations(launcherConfig.getResolveLicenseMissingOperations());
	}

	/**
	 * initWizards comes after super.init() because the wizard setters it calls dereference
	 * fLicenseReader and fLicenseHost and their issue resolvers.
	 */
	public void init() {
		super.init();
		initWizards();
	}

	/**
	 * Returns null in non-GUI mode, so the reader gets no interactive resolver.
	 */
	protected LicenseReaderIssueResolver createLicenseReaderIssueResolver() {
		LicenseReaderIssueResolver result;
		if (getLauncherConfig().isGUI()) {
			result = ProtectionFactory.createLicenseReaderIssueResolver(fLicenseReader, fOwner, getProductInfo());
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * GUI mode gets an adapter that shows dialogs over fOwner with the product info. Otherwise a
	 * plain LicenseAdapter is used.
	 */
	protected void initLicenseListener() {
		if (getLauncherConfig().isGUI()) {
			DefaultLicenseAdapter adapter = new DefaultLicenseAdapter(fOwner);
			adapter.setProductInfo(getProductInfo());
			fLicenseListener = adapter;
		} else {
			fLicenseListener = new LicenseAdapter();
		}
	}

	/**
	 * After the inherited host setup, a pro reader resolver is linked to the host. This cast
	 * requires fLicenseHost to be a LicenseHostPro. The host's default resolver also receives the
	 * current licensing wizard options.
	 */
	protected void initLicenseHost() {
		super.initLicenseHost();

		LicenseReaderIssueResolver issueResolver = fLicenseReader.getIssueResolver();
		if (issueResolver instanceof DefaultLicenseReaderIssueResolverPro) {
			((DefaultLicenseReaderIssueResolverPro) issueResolver).setLicenseHost((LicenseHostPro) fLicenseHost);
		}

		LicenseHostIssueResolver hostIssueResolver = fLicenseHost.getIssueResolver();
		if (hostIssueResolver instanceof DefaultLicenseHostIssueResolver) {
			((DefaultLicenseHostIssueResolver) hostIssueResolver).setLicensingWizardOptions(fLicensingWizardOptions);
		}
	}

	/**
	 * Returns null unless the config is GUI. Silent activation from the config is applied only to
	 * the default resolver type.
	 */
	protected LicenseHostIssueResolver createLicenseHostIssueResolver() {
		LicenseHostIssueResolver result = null;
		if (fLauncherConfig.isGUI()) {
			result = ProtectionFactory.createLicenseHostIssueResolver(fLicenseHost, fOwner, getProductInfo());

			if (result instanceof DefaultLicenseHostIssueResolver) {
				((DefaultLicenseHostIssueResolver) result).setSilentActivation(getLauncherConfig().isSilentActivation());
			}

		}
		return result;
	}

	/**
	 * An interactive acceptance dialog is used only when both GUI mode and license-agreement
	 * acceptance are on. Its title is the product short name followed by STRINGS[1]. In every
	 * other case the simple delegate is used.
	 */
	protected LicenseAcceptanceDelegate createLicenseAcceptanceDelegate() {
		LicenseAcceptanceDelegate delegate = null;
		if (getLauncherConfig().isGUI() && getLauncherConfig().isAcceptLicenseAgreement()) {
			delegate = ProtectionFactory.createLicenseAcceptanceDelegate(fOwner, getProductInfo().getShortName() + STRINGS[1]);
		} else {
			delegate = new SimpleLicenseAcceptanceDelegate();
		}
		return delegate;
	}

	protected LicenseHost createLicenseHost() {
		return ProtectionFactory.createLicenseHost(fLicenseReader, fLicenseListener);
	}

	/**
	 * Professional factory support is turned on only when the config asks for it.
	 */
	protected void initProfessional(ProtectionLauncherConfig props) {
		if (props.isProfessional()) {
			ProtectionFactory.initProfessional();
		}
	}

	/**
	 * For each of the four wizard kinds, the options are always applied, but a logo is applied
	 * only when loadIcon found one. A missing logo therefore leaves any earlier logo in place.
	 */
	private void initWizards() {
		ProtectionLauncherConfig launcherConfig = getLauncherConfig();

		setLicensingWizardOptions(launcherConfig.getLicensingWizardOptions());
		ImageIcon logo = loadIcon(launcherConfig.getLicensingWizardLogo(), launcherConfig.getLicensingWizardLogoRes());
		if (logo != null) {
			setLicensingWizardLogo(logo);
		}

		setActivationWizardOptions(launcherConfig.getActivationWizardOptions());
		logo = loadIcon(launcherConfig.getActivationWizardLogo(), launcherConfig.getActivationWizardLogoRes());
		if (logo != null) {
			setActivationWizardLogo(logo);
		}

		setDeactivationWizardOptions(launcherConfig.getDeactivationWizardOptions());
		logo = loadIcon(launcherConfig.getDeactivationWizardLogo(), launcherConfig.getDeactivationWizardLogoRes());
		if (logo != null) {
			setDeactivationWizardLogo(logo);
		}

		setLicenseLockWizardOptions(launcherConfig.getLicenseLockWizardOptions());
		logo = loadIcon(launcherConfig.getLicenseLockWizardLogo(), launcherConfig.getLicenseLockWizardLogoRes());
		if (logo != null) {
			setLicenseLockWizardLogo(logo);
		}
	}

	/**
	 * A resource path that has a value wins over a file path, and a resource is loaded relative to
	 * this class. When neither path has a value, the result is null.
	 */
	protected ImageIcon loadIcon(String loadFilePath, String loadResPath) {
		ImageIcon icon = null;
		if (!StringUtils.noValue(loadResPath)) {
			icon = ResourceUtils.loadImageIcon(getClass(), loadResPath);
		} else if (!StringUtils.noValue(loadFilePath)) {
			icon = new ImageIcon(loadFilePath);
		}
		return icon;
	}

	/**
	 * The field is always stored, but only a non-null logo is pushed to the reader and host
	 * resolvers of the default types. Passing null does not clear a logo those resolvers already
	 * hold.
	 */
	public void setLicensingWizardLogo(ImageIcon licensingWizardLogo) {
		this.fLicensingWizardLogo = licensingWizardLogo;
		if (this.fLicensingWizardLogo != null) {
			LicenseReaderIssueResolver readerIssueResolver = fLicenseReader.getIssueResolver();
			if (readerIssueResolver instanceof DefaultLicenseReaderIssueResolver) {
				((DefaultLicenseReaderIssueResolver) readerIssueResolver).setLicensingWizardLogo(this.fLicensingWizardLogo);
			}

			LicenseHostIssueResolver hostIssueResolver = fLicenseHost.getIssueResolver();
			if (hostIssueResolver instanceof DefaultLicenseHostIssueResolver) {
				((DefaultLicenseHostIssueResolver) hostIssueResolver).setLicensingWizardLogo(this.fLicensingWizardLogo);
			}
		}
	}

	/**
	 * Only the host resolver shows the activation wizard, so only it receives the logo. A null
	 * logo is stored but not forwarded.
	 */
	public void setActivationWizardLogo(ImageIcon activationWizardLogo) {
		this.fActivationWizardLogo = activationWizardLogo;
		if (this.fActivationWizardLogo != null) {
			LicenseHostIssueResolver hostIssueResolver = fLicenseHost.getIssueResolver();
			if (hostIssueResolver instanceof DefaultLicenseHostIssueResolver) {
				((DefaultLicenseHostIssueResolver) hostIssueResolver).setActivationWizardLogo(this.fActivationWizardLogo);
			}
		}
	}

	/**
	 * Unlike the logo setters, the options are forwarded on every call, including a value of 0, to
	 * both default resolvers.
	 */
	protected void setLicensingWizardOptions(int licensingWizardOptions) {
		this.fLicensingWizardOptions = licensingWizardOptions;

		LicenseReaderIssueResolver readerIssueResolver = fLicenseReader.getIssueResolver();
		if (readerIssueResolver instanceof DefaultLicenseReaderIssueResolver) {
			((DefaultLicenseReaderIssueResolver) readerIssueResolver).setLicensingWizardOptions(this.fLicensingWizardOptions);
		}

		LicenseHostIssueResolver hostIssueResolver = fLicenseHost.getIssueResolver();
		if (hostIssueResolver instanceof DefaultLicenseHostIssueResolver) {
			((DefaultLicenseHostIssueResolver) hostIssueResolver).setLicensingWizardOptions(this.fLicensingWizardOptions);
		}
	}

	protected void setActivationWizardOptions(int activationWizardOptions) {
		this.fActivationWizardOptions = activationWizardOptions;

		LicenseHostIssueResolver hostIssueResolver = fLicenseHost.getIssueResolver();
		if (hostIssueResolver instanceof DefaultLicenseHostIssueResolver) {
			((DefaultLicenseHostIssueResolver) hostIssueResolver).setActivationWizardOptions(this.fActivationWizardOptions);
		}
	}

	/**
	 * Only stored, because deactivateLicense builds a new wizard on each call and applies this
	 * logo there.
	 */
	protected void setDeactivationWizardLogo(ImageIcon deactivationWizardLogo) {
		this.fDeactivationWizardLogo = deactivationWizardLogo;
	}

	/**
	 * Only stored; the deactivation wizard reads these options at each deactivateLicense call.
	 */
	protected void setDeactivationWizardOptions(int options) {
		this.fDeactivationWizardOptions = options;
	}

	/**
	 * A null logo is stored but never forwarded to the host resolver.
	 */
	protected void setLicenseLockWizardLogo(ImageIcon licenseLockWizardLogo) {
		this.fLicenseLockWizardLogo = licenseLockWizardLogo;
		if (this.fLicenseLockWizardLogo != null) {
			LicenseHostIssueResolver hostIssueResolver = fLicenseHost.getIssueResolver();
			if (hostIssueResolver instanceof DefaultLicenseHostIssueResolver) {
				((DefaultLicenseHostIssueResolver) hostIssueResolver).setLicenseLockWizardLogo(this.fLicenseLockWizardLogo);
			}
		}
	}

	protected void setLicenseLockWizardOptions(int licenseLockWizardOptions) {
		this.fLicenseLockWizardOptions = licenseLockWizardOptions;

		LicenseHostIssueResolver hostIssueResolver = fLicenseHost.getIssueResolver();
		if (hostIssueResolver instanceof DefaultLicenseHostIssueResolver) {
			((DefaultLicenseHostIssueResolver) hostIssueResolver).setLicenseLockWizardOptions(this.fLicenseLockWizardOptions);
		}
	}

	public boolean upgradeLicense() {
		return upgradeLicense(this.fOwner);
	}

	/**
	 * A Value holds the result because the anonymous Runnable can only capture final locals; it
	 * stays false unless the wizard completes. The casts require the factory to return a
	 * LicensingWizardPro and the host to be a LicenseHostPro, or they throw ClassCastException.
	 * After a successful wizard, the use count is set to auto-increment before checkLicense(true)
	 * decides the return value.
	 */
	public boolean upgradeLicense(final Component anOwner) {
		final Value result = new Value(new Boolean(false));

		UIUtils.invokeAndWait(new Runnable() {
			public void run() {
				BasicLicenseWizard.requestForeground();

				LicensingWizard wizard = createLicensingWizard(anOwner);
				wizard.setOptions(fLicensingWizardOptions);

				if (fLicensingWizardLogo != null) {
					wizard.setWizardIcon(fLicensingWizardLogo);
				}

				LicensingWizardPro wizardPro = (LicensingWizardPro) wizard;
				wizardPro.setLicenseHost((LicenseHostPro) fLicenseHost);

				if (wizard.executeModal()) {
					LicenseHostPro licenseHost = (LicenseHostPro) fLicenseHost;
					licenseHost.setAutoIncUseCount(true);
					result.setValue(new Boolean(checkLicense(true)));
				}
			}
		});
		return ((Boolean) result.getValue()).booleanValue();
	}

	/**
	 * The reader comes from the host rather than from fLicenseReader, so the wizard works with the
	 * reader the host actually uses.
	 */
	protected LicensingWizard createLicensingWizard(Component anOwner) {
		return ProtectionFactory.createLicensingWizard(fLicenseHost.getLicenseReader(), anOwner, getProductInfo());
	}

	public int deactivateLicense() {
		return deactivateLicense(this.fOwner);
	}

	/**
	 * Returns 0 without opening a wizard when the config is not professional. Otherwise it returns
	 * the wizard's execute() code. The finally block disposes the wizard even if setup or execute
	 * throws.
	 */
	public int deactivateLicense(final Component anOwner) {
		final Value result = new Value(new Integer(0));

		UIUtils.invokeAndWait(new Runnable() {
			public void run() {
				BasicLicenseWizard.requestForeground();

				if (!getLauncherConfig().isProfessional()) {
					return;
				}

				LicenseDeactivationWizard wizard = createLicenseDeactivationWizard(anOwner);

				try {
					wizard.setLicenseHost((LicenseHostPro) fLicenseHost);
					wizard.setProductInfo(getProductInfo());
					wizard.setOptions(fDeactivationWizardOptions);

					if (fDeactivationWizardLogo != null) {
						wizard.setWizardIcon(fDeactivationWizardLogo);
					}

					result.setValue(new Integer(wizard.execute()));
				} finally {
					wizard.dispose();
				}
			}
		});
		return ((Integer) result.getValue()).intValue();
	}

	protected LicenseDeactivationWizard createLicenseDeactivationWizard(Component anOwner) {
		return new LicenseDeactivationWizard(anOwner);
	}

	/**
	 * Reads the config, builds the launcher and runs init(), so the caller gets a ready instance.
	 * An IOException from the config reader propagates and no launcher is created.
	 */
	public static ProtectionLauncher getProtectionLauncher(ProtectionLauncherConfigReader configReader, Class modelClass, String propFileName, Component owner, LicenseReader licenseReader) throws IOException {
		ProtectionLauncher protectionLauncher = new ProtectionLauncher(configReader.read(modelClass, propFileName), owner, licenseReader);
		protectionLauncher.init();
		return protectionLauncher;
	}

	public static ProtectionLauncher getProtectionLauncher(ProtectionLauncherConfigReader configReader, Class modelClass, String propFileName, Component owner) throws IOException {
		return getProtectionLauncher(configReader, modelClass, propFileName, owner, null);
	}

	public static ProtectionLauncher getProtectionLauncher(ProtectionLauncherConfigReader configReader, Class modelClass, String propFileName) throws IOException {
		return getProtectionLauncher(configReader, modelClass, propFileName, null, null);
	}

	public boolean checkoutLicense() {
		return checkoutLicense(false);
	}

	/**
	 * The checkout itself runs before and outside the UI call, so the returned value never depends
	 * on showMessage. On failure, an unavailable checkout gets one bundle text, a server result
	 * with a message gets FMT_CHECKOUT_FAIL, and anything else gets the other bundle text.
	 */
	public boolean checkoutLicense(boolean showMessage) {
		final Value result = new Value(new Boolean(super.checkoutLicense()));

		if (showMessage) {
			UIUtils.invokeAndWait(new Runnable() {
				// Bundle keys for the two failure texts, built once per Runnable.
				private final String[] checkoutStrings = {
						decodeString("".toCharArray(), 74, 102, 91, 100, 87),
						decodeString("".toCharArray(), 74, 102, 91, 100, 87) };

				public void run() {
					BasicLicenseWizard.requestForeground();

					LicensingServiceSupport serviceSupport = ((LicenseHostPro) fLicenseHost).getLicensingServiceSupport();
					if (((Boolean) result.getValue()).booleanValue()) {
						// On success, the formatted text shows the end date of the license pass
						// held by the service support.
						message(FMT_CHECKOUT_SUCCESS.format(new Object[] { serviceSupport.getLicensePass().getEndDate() }));
					} else {
						if (!canCheckoutLicense()) {
							error(res.getString(checkoutStrings[0]));
						} else if ((serviceSupport.getCheckoutLicenseResult() != null) && (serviceSupport.getCheckoutLicenseResult().getMessage() != null)) {
							error(FMT_CHECKOUT_FAIL.format(new Object[] { serviceSupport.getCheckoutLicenseResult().getMessage() }));
						} else {
							error(res.getString(checkoutStrings[1]));
						}
					}
				}
			});
		}
		return ((Boolean) result.getValue()).booleanValue();
	}

	/**
	 * Automatic server updates are switched off during the explicit update, and the finally block
	 * restores the previous setting whatever the outcome. Any Throwable is caught: it is shown
	 * when showMessage is set and printed when verbose. If the update succeeds but the following
	 * checkLicense throws, the result has already been set to true and true is returned.
	 */
	public boolean updateLicenseFromLicensingServer(boolean showMessage) {
		final Value result = new Value(new Boolean(false));

		boolean autoUpdateLicenseFromLicensingServerOld = isAutoUpdateLicenseFromLicensingServer();

		try {
			setAutoUpdateLicenseFromLicensingServer(false);

			result.setValue(
					new Boolean(HeadlessLicenseReaderIssueResolver.updateLicenseFromLicensingServer(getLicenseReader(), (LicenseHostPro) getLicenseHost(), getProductInfo())));

			if (showMessage) {
				UIUtils.invokeAndWait(new Runnable() {
					// Bundle keys for the failure text (index 0) and the success text (index 1).
					private final String[] updateStrings = {
							decodeString("".toCharArray(), 109, 77, 97, 10, 1),
							decodeString("".toCharArray(), 109, 77, 97, 10, 1) };

					public void run() {
						BasicLicenseWizard.requestForeground();

						if (((Boolean) result.getValue()).booleanValue()) {
							message(res.getString(updateStrings[1]));
						} else {
							message(res.getString(updateStrings[0]));
						}
					}
				});
			}

			// The license is re-checked only after a successful update.
			if (((Boolean) result.getValue()).booleanValue()) {
				checkLicense(true);
			}
		} catch (final Throwable ex) {
			if (showMessage) {
				UIUtils.invokeAndWait(new Runnable() {
					public void run() {
						BasicLicenseWizard.requestForeground();
						error(FMT_LICENSE_UPDATE_FAIL.format(new Object[] { ex.getMessage() }));
					}
				});
			}

			if (isVerbose()) {
				ex.printStackTrace();
			}
		} finally {
			setAutoUpdateLicenseFromLicensingServer(autoUpdateLicenseFromLicensingServerOld);
		}
		return ((Boolean) result.getValue()).booleanValue();
	}

	/**
	 * Dialog titles use the product short name; null tells message and error to use their fallback
	 * titles.
	 */
	protected String getDefaultTitle() {
		return getProductInfo() != null ? getProductInfo().getShortName() : null;
	}

	/**
	 * Falls back to STRINGS[0] as the title when there is no product info.
	 */
	protected void message(String message) {
		String title = getDefaultTitle();

		message(message, title != null ? title : STRINGS[0]);
	}

	protected void message(String message, String title) {
		// With a null owner, getFrameForComponent returns Swing's shared root frame, so the dialog
		// still has a parent.
		JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this.fOwner), message, title,
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Falls back to STRINGS[2] as the title when there is no product info.
	 */
	protected void error(String message) {
		String title = getDefaultTitle();

		error(message, title != null ? title : STRINGS[2]);
	}

	protected void error(String message, String title) {
		JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this.fOwner), message, title, 
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Parent for all dialogs. It may be null when the launcher was built without an owner.
	 */
	protected Component fOwner;

	protected ImageIcon fLicensingWizardLogo;

	protected ImageIcon fActivationWizardLogo;

	/**
	 * Wizard option values default to 0 until initWizards copies them from the config.
	 */
	protected int fLicensingWizardOptions = 0;

	protected int fActivationWizardOptions = 0;

	protected ImageIcon fDeactivationWizardLogo;

	protected int fDeactivationWizardOptions = 0;

	protected ImageIcon fLicenseLockWizardLogo;

	protected int fLicenseLockWizardOptions = 0;

	/**
	 * Loaded in the static initializer and used for every user-facing message, so all message
	 * texts depend on this bundle loading.
	 */
	static ResourceBundle res;

	protected static final MessageFormat FMT_CHECKOUT_SUCCESS;

	protected static final MessageFormat FMT_CHECKOUT_FAIL;

	protected static final MessageFormat FMT_LICENSE_UPDATE_FAIL;

	/**
	 * Holds bundle keys for the three formats (indices 3 to 5), fallback titles for messages and
	 * errors (indices 0 and 2), and the acceptance title suffix (index 1).
	 */
	private static final String[] STRINGS = new String[6];
	static {
		Java6ExternalBrowser.init();

		STRINGS[4] = decodeString(decodeChars(""));

		STRINGS[3] = decodeString(decodeChars(""));

		STRINGS[5] = decodeString(decodeChars(""));

		STRINGS[0] = decodeString(decodeChars(""));

		STRINGS[1] = decodeString(decodeChars(""));

		STRINGS[2] = decodeString(decodeChars(""));

		// The bundle must be loaded before the three formats below, because each format pattern is
		// read from it by a key in STRINGS.
		res = ResourceBundle.getBundle(decodeString(decodeChars("")));

		FMT_CHECKOUT_SUCCESS = new MessageFormat(res.getString(STRINGS[3]));

		FMT_CHECKOUT_FAIL = new MessageFormat(res.getString(STRINGS[5]));

		FMT_LICENSE_UPDATE_FAIL = new MessageFormat(res.getString(STRINGS[4]));
	}

	// Strings shorter than two characters get their first character masked separately
	private static char[] decodeChars(String s) {
		// The loop body runs exactly once. Any length other than one returns the array untouched,
		// so only a one-character array reaches the XOR below.
		char[] c = s.toCharArray();
		do {
			if (c.length != 1) {
				return c;
			}
		} while (c.length == 0);
		c[0] = (char)(c[0] ^ 66);

		return c;
	}

	/**
	 * Each character is XORed in place with one of five constants, picked by its index modulo 5.
	 * For example, index 7 uses the third constant because 7 % 5 = 2, and the cycle restarts every
	 * five characters. The array itself is changed, and the result is interned.
	 */
	private static String decodeString(char[] a) {
		for (int i = 0; i < a.length; i++) {
			int b;
			switch (i % 5) {
			case 0:
				b = 86;
				break;
			case 1:
				b = 50;
				break;
			case 2:
				b = 18;
				break;
			case 3:
				b = 43;
				break;
			default:
				b = 66;
			}

			a[i] = (char)(a[i] ^ b);
		}

		return new String(a).intern();
	}

	// Same decoding as above, with the five-value XOR sequence given by the caller
	private static String decodeString(char[] a, int b0, int b1, int b2, int b3, int b4) {
		// Index modulo 5 picks the argument, so index 0 uses b0 and index 6 uses b1.
		for (int i = 0; i < a.length; i++) {
			int b;
			switch (i % 5) {
			case 0:
				b = b0;
				break;
			case 1:
				b = b1;
				break;
			case 2:
				b = b2;
				break;
			case 3:
				b = b3;
				break;
			default:
				b = b4;
			}

			a[i] = (char)(a[i] ^ b);
		}

		return new String(a).intern();
	}
}
