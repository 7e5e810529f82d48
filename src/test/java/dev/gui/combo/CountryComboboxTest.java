/*
 * Runs CountryCombobox.main off the event thread and finds the dialog it shows along with the
 * combobox inside it. It checks the item count and that the box is not editable, then hides the
 * dialog so main returns. A second test checks that an unknown country leaves nothing selected.
 */
package dev.gui.combo;

import static dev.gui.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.Test;

public class CountryComboboxTest
{
	@Test
	public void mainShowsTheCountryListInAModalDialog() throws Exception
	{
		FutureTask<String> call = startModal(() -> {
			CountryCombobox.main(new String[0]);
			return "closed";
		});
		final JDialog d = waitForWindow(JDialog.class, CountryCombobox.class);
		CountryCombobox c = find(d.getContentPane(), CountryCombobox.class).get(0);
		assertEquals(237, c.getItemCount());
		assertFalse(c.isEditable());
		// Hiding the modal dialog ends its loop, so main returns and the task completes; get waits
		// at most 10 seconds for that.
		onEdt(() -> d.setVisible(false));
		assertEquals("closed", call.get(10, TimeUnit.SECONDS));
		d.dispose();
	}

	@Test
	public void unknownCountrySelectsNothing()
	{
		CountryCombobox c = new CountryCombobox();
		// Selecting index 0 first shows that the unknown name actually clears a selection.
		c.setSelectedIndex(0);
		c.setSelectedCountry("Atlantis");
		assertNull(c.getSelectedCountry());
	}
}
