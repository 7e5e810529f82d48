/*
 * A deactivation wizard with three panes: a confirmation pane, a progress pane that shows the init
 * and deactivate operations, and an offline pane that shows the key to send by hand. setOptions
 * points the confirmation pane's Next at the progress pane only when online deactivation is
 * allowed and a facade provider exists; otherwise Next leads to the offline pane. deactivateOnline
 * stores fDeactivateResult, and processDeactivationResult then either closes the wizard with
 * result 1 or switches to the offline pane, so it must run after deactivateOnline.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.pro.panes.LicenseDeactivationProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseDeactivationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.OfflineDeactivationWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.gui.UIUtils;
import dev.gui.wizard.ProgressWizardPane;
import dev.lang.BitTools;

import java.awt.Component;

/**
 * Wizard that deactivates the license on this computer: after the confirmation the license
 * is deactivated locally and the deactivation key is sent to the vendor online
 * or shown in a message to send offline.
 */
public class LicenseDeactivationWizard extends BasicLicenseWizard
{
	public static final int OPTION_DEACTIVATE_ONLINE = 1;
	public static final int OPTION_DEACTIVATE_OFFLINE = 2;
	public static final int DEFAULT_OPTIONS = OPTION_DEACTIVATE_ONLINE | OPTION_DEACTIVATE_OFFLINE;

	protected LicenseDeactivationWizardPane fLicenseDeactivationWizardPane;
	protected LicenseDeactivationProgressPane fLicenseDeactivationProgressPane;
	protected OfflineDeactivationWizardPane fOfflineDeactivationWizardPane;

	/**
	 * One per instance; it is added to the progress pane after fInitOperation, so connecting is
	 * listed before sending.
	 */
	protected ProgressWizardPane.Operation fDeactivateOperation = new ProgressWizardPane.Operation("", "");

	protected LicenseHostPro fLicenseHost;
	protected String fDeactivationKey;
	protected LicensingFacadeResult fDeactivateResult;

	public LicenseDeactivationWizard(Component owner)
	{
		super(owner);

		fLicenseDeactivationWizardPane = new LicenseDeactivationWizardPane();
		addWizardPane(fLicenseDeactivationWizardPane);

		fLicenseDeactivationProgressPane = new LicenseDeactivationProgressPane();
		fLicenseDeactivationProgressPane.addOperation(fInitOperation);
		fLicenseDeactivationProgressPane.addOperation(fDeactivateOperation);
		addWizardPane(fLicenseDeactivationProgressPane);

		fOfflineDeactivationWizardPane = new OfflineDeactivationWizardPane();
		addWizardPane(fOfflineDeactivationWizardPane);

		// Must come after the panes are built, because setOptions reads their names.
		setOptions(DEFAULT_OPTIONS);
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
		// When a host is set, its reader replaces one set directly on the wizard.
		return fLicenseHost != null ? fLicenseHost.getLicenseReader() : super.getLicenseReader();
	}

	public void setProductInfo(ProductInfo productInfo)
	{
		super.setProductInfo(productInfo);
		// productInfo must not be null here, since its short name becomes the title.
		setTitle(productInfo.getShortName());
		fOfflineDeactivationWizardPane.setProductInfo(productInfo);
	}

	/**
	 * Sets the options; online deactivation needs a licensing facade provider,
	 * otherwise the deactivation key is sent offline.
	 */
	public void setOptions(int options)
	{
		fLicenseDeactivationWizardPane.setOptions(options);
		// For example, options 3 with a provider registered leads to the progress pane; options 2,
		// or options 3 with no provider, leads to the offline pane.
		fLicenseDeactivationWizardPane.setNextPaneName(
			BitTools.checkBit(options, OPTION_DEACTIVATE_ONLINE) && LicensingFacadeProvider.hasProviders()
				? fLicenseDeactivationProgressPane.getName() : fOfflineDeactivationWizardPane.getName());
	}

	public String getDeactivationKey()
	{
		return fDeactivationKey;
	}

	public void setDeactivationKey(String deactivationKey)
	{
		fDeactivationKey = deactivationKey;
	}

	/**
	 * Shows the wizard from its first pane.
	 * @return the modal result: 1 when the license was deactivated, 2 when cancelled.
	 */
	public int execute()
	{
		setActiveWizardPane(fLicenseDeactivationWizardPane);
		executeModal();
		return getModalResult();
	}

	/** Sends the deactivation key to the vendor (called by the progress pane's thread) */
	public void deactivateOnline()
	{
		// Cleared first, so a failure before the call leaves no earlier result for
		// processDeactivationResult.
		fDeactivateResult = null;
		try
		{
			fDeactivateOperation.setStatus(2);
			// Sends the current license bytes with the key and nulls for the remaining arguments.
			// getLicensingFacade also drives the init operation and throws when no provider
			// exists, which the catch below turns into a failure.
			fDeactivateResult = getLicensingFacade().deactivateLicense(getLicenseReader().getLicenseBytes(), fDeactivationKey, null, null, null);
			// Only a non-null result with code 1 counts as accepted; anything else sets status 4
			// and shows the service's message when there is one.
			if (fDeactivateResult != null && fDeactivateResult.getResult() == 1)
			{
				fDeactivateOperation.setStatus(3);
				return;
			}
			fDeactivateOperation.setStatus(4);
			if (fDeactivateResult != null)
				error(fDeactivateResult.getMessage());
		}
		catch (Throwable t)
		{
			// Any throwable is caught and reported here, and processDeactivationResult then falls
			// back to the offline pane.
			fDeactivateOperation.setStatus(4);
			error(t);
		}
	}

	/**
	 * Closes the wizard when the vendor accepted the deactivation,
	 * otherwise shows the deactivation key to send offline.
	 */
	public void processDeactivationResult()
	{
		// Uses the same acceptance test as deactivateOnline: a null result or any other code leads
		// to the offline pane.
		if (fDeactivateResult != null && fDeactivateResult.getResult() == 1)
		{
			// Modal result 1 is the value execute returns for a deactivated license.
			setModalResult(1);
			setVisible(false);
			return;
		}
		setActiveWizardPane(fOfflineDeactivationWizardPane);
	}
}
