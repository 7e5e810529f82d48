/*
 * Drives LicenseAcceptanceDialog through its static entry points, which block until the dialog
 * closes. Each call therefore runs through startModal. The test waits for the window, checks its
 * title and text, clicks on the event thread, and then reads the call's result with a ten-second
 * limit. okCancel relies on the first two buttons found in the content pane being OK and then
 * Cancel.
 */
package com.jp.gui;

import static dev.gui.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;

import org.junit.Test;

public class LicenseAcceptanceDialogTest
{
	/** OK and Cancel of the dialog's button row, in that order. */
	private static JButton[] okCancel(LicenseAcceptanceDialog d)
	{
		List<JButton> b = find(d.getContentPane(), JButton.class);
		return new JButton[] { b.get(0), b.get(1) };
	}

	private static boolean accept(boolean pressOk) throws Exception
	{
		// The blocking acceptLicense call is handed to startModal so this thread stays free to
		// find and click the dialog; the FutureTask yields its boolean once the dialog closes.
		FutureTask<Boolean> call = startModal(() -> LicenseAcceptanceDialog.acceptLicense(null, "Agreement", "License terms"));
		final LicenseAcceptanceDialog d = waitForWindow(LicenseAcceptanceDialog.class);
		assertEquals("Agreement", d.getTitle());
		// The text is compared after trim, so whitespace around the shown license doesn't matter.
		assertEquals("License terms", d.getLicenseText().trim());
		onEdt(() -> {
			if (pressOk)
			{
				// The accept radio button is chosen before OK, and that pairing is what makes the
				// result true; pressing Cancel without it gives false.
				d.rbtnAccept.doClick();
				okCancel(d)[0].doClick();
			}
			else
				okCancel(d)[1].doClick();
		});
		return call.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void acceptGivesTrueDeclineGivesFalse() throws Exception
	{
		assertTrue(accept(true));
		assertFalse(accept(false));
	}

	@Test
	public void viewLicenseShowsTextWithoutOkAndClosesOnCancel() throws Exception
	{
		FutureTask<String> call = startModal(() -> {
			LicenseAcceptanceDialog.viewLicense(null, null, "License terms");
			return "closed";
		});
		final LicenseAcceptanceDialog d = waitForWindow(LicenseAcceptanceDialog.class);
		// viewLicense opens the dialog already counted as accepted, with OK and the accept choice
		// hidden, leaving Cancel as the only way to close it.
		assertTrue(d.isLicenseAccepted());
		assertFalse(okCancel(d)[0].isVisible());
		assertFalse(d.rbtnAccept.isVisible());
		onEdt(() -> okCancel(d)[1].doClick());
		assertEquals("closed", call.get(10, TimeUnit.SECONDS));
	}
}
