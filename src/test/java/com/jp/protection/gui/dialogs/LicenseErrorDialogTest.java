/*
 * Runs LicenseErrorDialog.execute through startModal and finds the dialog it opens. It checks that
 * the dialog is modal, shows the given title and text, and keeps execute from returning until OK
 * is clicked on the event thread. Afterwards the dialog reports modal result 1 and is no longer
 * displayable, so closing it also disposes it.
 */
package com.jp.protection.gui.dialogs;

import static dev.gui.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LicenseErrorDialogTest
{
	@Test
	public void executeShowsTitleAndTextModallyUntilOk() throws Exception
	{
		FutureTask<Object> call = startModal(() -> {
			LicenseErrorDialog.execute(null, "License error", "The license file is damaged");
			return "closed";
		});
		final LicenseErrorDialog d = waitForWindow(LicenseErrorDialog.class);
		assertTrue(d.isModal());
		assertEquals("License error", d.getTitle());
		assertEquals("The license file is damaged", d.getErrorText());
		assertFalse("execute returned while the dialog is open", call.isDone());
		onEdt(() -> d.btnOK.doClick());
		assertEquals("closed", call.get(10, TimeUnit.SECONDS));
		assertEquals(1, d.getModalResult());
		assertFalse(d.isDisplayable());
	}
}
