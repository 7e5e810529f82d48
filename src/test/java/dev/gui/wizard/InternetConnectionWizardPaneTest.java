/*
 * Checks InternetConnectionWizardPane's validation and finish. The pane's error, system property
 * and preference hooks are overridden, so no message is shown and nothing persistent changes.
 */
package dev.gui.wizard;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class InternetConnectionWizardPaneTest
{
	@Test
	public void proxyNeedsHostAndPortDirectNeedsNothing()
	{
		final List<String> errors = new ArrayList<String>();
		InternetConnectionWizardPane p = new InternetConnectionWizardPane()
		{
			protected void error(String message)
			{
				errors.add(message);
			}
		};
		// A direct connection, the starting choice, needs no fields.
		assertTrue(p.checkValid());
		// doClick runs the button's listeners, which enable the proxy fields.
		p.rbtnProxy.doClick();
		assertTrue(p.edtHttpProxyHost.isEnabled());
		assertFalse(p.checkValid());
		p.edtHttpProxyHost.setText("proxy.local");
		assertFalse(p.checkValid());
		// Each failed check reports one error: first for the missing host, then for the missing
		// port.
		assertEquals(2, errors.size());
		p.edtHttpProxyPort.setText("3128");
		assertTrue(p.checkValid());
		assertTrue(p.canFinish());
		// This is the last pane: it can finish but not move on.
		assertFalse(p.canNext());
	}

	@Test
	public void proxyPasswordIsNotKeptInPreferences()
	{
		final List<String> saved = new ArrayList<String>();
		InternetConnectionWizardPane p = new InternetConnectionWizardPane()
		{
			// Left empty so the test process's proxy settings are untouched.
			protected void setSystemProperty(String name, String value)
			{
				// the process's system properties stay as they are
			}

			protected void putPreference(String name, String value)
			{
				saved.add(value);
			}
		};
		p.rbtnProxy.doClick();
		p.edtHttpProxyHost.setText("proxy.local");
		p.edtHttpProxyPort.setText("3128");
		p.edtHttpProxyUser.setText("alice");
		p.edtHttpProxyPassword.setText("secret");
		// With every field filled in, finish returns 1 and writes its preferences through the
		// override.
		assertEquals(1, p.finish());
		assertTrue(saved.contains("alice"));
		// The user name is stored but the password is not.
		assertFalse(saved.contains("secret"));
	}
}
