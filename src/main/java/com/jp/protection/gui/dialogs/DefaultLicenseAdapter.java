/*
 * Turns license events into dialogs. Each callback first runs the base adapter's handling, then
 * builds a text from describe(license) plus the event's detail (expiry info, version, reason,
 * count or days). Refusals go to error and warnings go to message. Both show their dialog through
 * UIUtils.invokeAndWait, so the calling thread waits until the user closes it. The owner component
 * and the optional ProductInfo supply the dialog's parent, title and vendor links.
 */
package com.jp.protection.gui.dialogs;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

import dev.gui.UIUtils;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * License listener of the GUI: a license the check refuses is shown with the
 * {@link LicenseErrorDialog} (with the vendor's contact and site), warnings with a message.
 */
public class DefaultLicenseAdapter extends LicenseAdapter
{
	static ResourceBundle res = ResourceBundle.getBundle("");

	protected Component fOwner;
	protected ProductInfo fProductInfo;

	public DefaultLicenseAdapter(Component owner)
	{
		super(false);
		fOwner = owner;
	}

	public void setProductInfo(ProductInfo productInfo)
	{
		fProductInfo = productInfo;
	}

	/**
	 * The title is the product's short name, or null when no ProductInfo has been set.
	 */
	protected String getTitle()
	{
		return fProductInfo != null ? fProductInfo.getShortName() : null;
	}

	/**
	 * Shows the license error dialog with the vendor's contact and site; any thread.
	 */
	protected void error(final String errorText)
	{
		UIUtils.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Sets the shared foreground flag, so the next license wizard window to open comes
				// to the front.
				BasicLicenseWizard.requestForeground();
				LicenseErrorDialog d = new LicenseErrorDialog(fOwner);
				try
				{
					d.setTitle(getTitle());
					d.setErrorText(errorText);
					// Without ProductInfo the dialog shows only the title and the error text, with
					// no contact or site links.
					if (fProductInfo != null)
					{
						d.setContactText(fProductInfo.getFeedbackText());
						d.setContactTooltipText(fProductInfo.getFeedbackTooltipText());
						d.setContactURL(fProductInfo.getFeedbackURL());
						d.setSiteText(fProductInfo.getSiteText());
						d.setSiteTooltipText(fProductInfo.getSiteTooltipText());
						d.setSiteURL(fProductInfo.getSiteURL());
					}
					LicenseErrorDialog.execute(d);
				}
				finally
				{
					// Runs in finally, so the dialog is disposed even if execute throws.
					d.dispose();
				}
			}
		});
	}

	/**
	 * Shows a warning; any thread.
	 */
	protected void message(final String message)
	{
		UIUtils.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(fOwner), message, getTitle(),
					JOptionPane.WARNING_MESSAGE);
			}
		});
	}

	protected String describe(License license)
	{
		// Returns a resource label, a space and the license number; license must not be null.
		return res.getString("") + " " + license.getLicenseNumber();
	}

	public void licenseDamaged(LicenseReader licenseReader, String productId, Exception reason)
	{
		super.licenseDamaged(licenseReader, productId, reason);
		// reason must not be null, since its message is read.
		error(res.getString("") + " " + reason.getMessage());
	}

	public void licenseInvalid(LicenseHost licenseHost, License license)
	{
		super.licenseInvalid(licenseHost, license);
		error(describe(license));
	}

	public void licenseExpired(LicenseHost licenseHost, License license)
	{
		super.licenseExpired(licenseHost, license);
		// The host supplies the expiry detail that is appended after the license description.
		error(describe(license) + " " + licenseHost.getLicenseExpireInfo(license));
	}

	public void licenseOutdated(LicenseHost licenseHost, License license)
	{
		super.licenseOutdated(licenseHost, license);
		// Appends the product version of the license as major.minor, e.g. 2.1.
		error(describe(license) + " " + license.getProductMajorVersion() + "." + license.getProductMinorVersion());
	}

	public void licenseNotActivated(LicenseHost licenseHost, License license)
	{
		super.licenseNotActivated(licenseHost, license);
		error(describe(license));
	}

	public void licenseLockViolation(LicenseHost licenseHost, License license)
	{
		super.licenseLockViolation(licenseHost, license);
		error(describe(license));
	}

	public void licenseNotLocked(LicenseHost licenseHost, License license, String reason)
	{
		super.licenseNotLocked(licenseHost, license, reason);
		error(describe(license) + " " + reason);
	}

	public void licenseLockExpired(LicenseHost licenseHost, License license, String reason)
	{
		super.licenseLockExpired(licenseHost, license, reason);
		error(describe(license) + " " + reason);
	}

	public void licenseLockRevoked(LicenseHost licenseHost, License license, String reason)
	{
		super.licenseLockRevoked(licenseHost, license, reason);
		error(describe(license) + " " + reason);
	}

	public void numberCopiesViolation(LicenseHost licenseHost, License license, int copiesFound)
	{
		super.numberCopiesViolation(licenseHost, license, copiesFound);
		// Appends the number of copies the host found.
		error(describe(license) + " " + copiesFound);
	}

	public void licenseAboutToExpire(LicenseHost licenseHost, License license, int dayCount)
	{
		super.licenseAboutToExpire(licenseHost, license, dayCount);
		// This callback and the ones below use the warning box instead of the error dialog; the
		// day count is appended as a bare number.
		message(describe(license) + " " + dayCount);
	}

	public void licenseNeedActivation(LicenseHost licenseHost, License license, int dayCount)
	{
		super.licenseNeedActivation(licenseHost, license, dayCount);
		message(describe(license) + " " + dayCount);
	}

	public void licenseNeedLock(LicenseHost licenseHost, License license, int dayCount)
	{
		super.licenseNeedLock(licenseHost, license, dayCount);
		message(describe(license) + " " + dayCount);
	}

	public void licenseUseLimitAboutReach(LicenseHost licenseHost, License license, int remain)
	{
		super.licenseUseLimitAboutReach(licenseHost, license, remain);
		message(describe(license) + " " + remain);
	}
}
