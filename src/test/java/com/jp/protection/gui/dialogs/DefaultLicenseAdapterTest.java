/*
 * Writes a temporary file with non-license content, points a LicenseReader at it, and runs a
 * license check on a separate thread, because the adapter's dialog holds that thread until OK is
 * pressed. The test thread polls the open windows to find the dialog, checks its title, text and
 * site, and presses OK. It then expects the check thread to finish with no license.
 */
package com.jp.protection.gui.dialogs;

import static org.junit.Assert.*;

import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.ProtectionFactory;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.AbstractButton;

import org.junit.Test;

/**
 * The GUI license listener shows a damaged license file with the license error dialog,
 * naming the vendor's site; the check ends without a license.
 */
public class DefaultLicenseAdapterTest
{
	@Test
	public void damagedLicenseIsShownWithTheErrorDialog() throws Exception
	{
		// A fresh temp file per run; its folder and name become the reader's license location, so
		// only this file is read.
		File file = File.createTempFile("damaged", ".lic");
		FileOutputStream out = new FileOutputStream(file);
		out.write("damaged".getBytes());
		out.close();
		LicenseReader reader = new LicenseReader();
		reader.setLicenseFolder(file.getParent());
		reader.setLicenseFileName(file.getName());
		ProductInfo info = new ProductInfo();
		info.setShortName("WTP");
		info.setSiteURL("http://127.0.0.1/site");
		DefaultLicenseAdapter adapter = new DefaultLicenseAdapter(null);
		adapter.setProductInfo(info);
		final LicenseHost host = ProtectionFactory.createLicenseHost(reader, adapter);
		Thread check = new Thread()
		{
			public void run()
			{
				// Runs off the test thread because the check does not return until the error
				// dialog is dismissed.
				host.checkLicense("F-adapter-test", 1, 1, false);
			}
		};
		check.start();
		LicenseErrorDialog dialog = null;
		// Polls at most 200 times with 50 ms pauses, about ten seconds; the sleep sits in the loop
		// update, so it runs after every pass, including the one that finds the dialog.
		for (int i = 0; i < 200 && dialog == null; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof LicenseErrorDialog)
					dialog = (LicenseErrorDialog) w;
		assertNotNull(dialog);
		assertEquals("WTP", dialog.getTitle());
		// The error text is also the assertion message, so a failure shows what the dialog
		// actually said.
		assertTrue(dialog.getErrorText(), dialog.getErrorText().contains("damaged license"));
		assertEquals("http://127.0.0.1/site", dialog.getSiteURL());
		((AbstractButton) LicensingWizardTest.get(dialog, "btnOK")).doClick();
		// The ten-second join keeps a hung check from stalling the suite, and isAlive then turns
		// that case into a failure.
		check.join(10000);
		assertFalse(check.isAlive());
		assertNull(host.getLicense());
		file.delete();
	}
}
