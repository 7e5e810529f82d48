/*
 * Offline activation pane that, after the base header, adds the license number and this computer's
 * activation key to the message for the vendor. Both come from the host of the enclosing
 * LicenseActivationWizard, so that host must hold a license.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.panes.OfflineLicensingWizardPane;
import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;
import com.jp.protection.pub.pro.LicenseHostPro;

import java.text.MessageFormat;

/**
 * Offline activation pane. Composes the message to the vendor with the license number and
 * the activation key of this computer; the license the vendor activates for this key
 * is loaded on the next pane.
 */
public class OfflineActivationWizardPane extends OfflineLicensingWizardPane
{
	protected LicenseHostPro getLicenseHost()
	{
		return ((LicenseActivationWizard)getWizardDialog()).getLicenseHost();
	}

	/**
	 * @return the activation key of this computer, to send to the vendor.
	 */
	public String getActivationKey()
	{
		return getLicenseHost().getActivationKey();
	}

	protected void composeHeader(MessageFormat format, StringBuffer msgBody)
	{
		super.composeHeader(format, msgBody);
		// The order is the base header, then the license number on its own line, then the key
		// followed by a blank line.
		msgBody.append(getLicenseHost().getLicense().getLicenseNumber()).append('\n');
		msgBody.append(getActivationKey()).append("\n\n");
	}
}
