package com.jp.protection.gui.dialogs.pro;

import static dev.gui.SwingTestSupport.*;
import static org.junit.Assert.*;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.ProtectionLauncher;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.ws.LicensingFacadeWS;
import com.jp.protection.stub.LicensingServerStandIn;

import dev.gui.field.FileChooserField;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** Jobs 3, 4, 5: activation, deactivation and lock wizards as the program opens them; no license is accepted. */
public class LicenseWizardsTest
{
	/**
	 * Product id of the in-memory license; cleanUp removes the preferences nodes built from it.
	 */
	static final String PRODUCT = "GWizardsTestProduct";

	/**
	 * Runs once when the class loads, so every host created in these tests sees the setting.
	 */
	static
	{
		LicenseHostPro.setUseJava6Context(true); // the host's own setting; its property name is hidden
	}

	/** A reader holding a license built in memory: nothing is read from a file. */
	static class MemoryReader extends LicenseReader
	{
		LicenseImpl memory;

		/**
		 * Ignores productId and any file settings, returns the prepared license and also stores it
		 * in the inherited fLicense, so the reader holds the same object it handed out.
		 */
		public License readLicense(String productId)
		{
			return fLicense = memory;
		}
	}

	/** Clears the web-service providers this test registers. */
	static class Providers extends LicensingFacadeProvider
	{
		public com.jp.protection.pub.pro.integration.LicensingFacade getLicensingFacade()
		{
			return null;
		}

		/**
		 * Being a subclass gives access to the base class's shared provider map and default
		 * provider name; clearing both resets the registry that registerProvider calls filled, so
		 * one test's provider can't reach the next.
		 */
		static void clear()
		{
			fProviders.clear();
			fDefaultProviderName = null;
		}
	}

	@After
	public void cleanUp() throws Exception
	{
		Providers.clear();
		// Disposing every window also closes any wizard or message box a failed test left open.
		for (Window w : Window.getWindows())
			w.dispose();
		// Removes the nodes for the product and its .bak copy, plus the one named like the product
		// short name, whether or not the test created them.
		for (String node : new String[] { "/com/jp/protection/pub/" + PRODUCT, "/com/jp/protection/pub/" + PRODUCT + ".bak", "/GW" })
			if (Preferences.userRoot().nodeExists(node))
				Preferences.userRoot().node(node).removeNode();
	}

	/**
	 * Builds a host whose reader returns an in-memory license with the given options and user
	 * licensing model, then creates its resolver. The resolver is passed back through the
	 * one-element array, because the method can return only the host.
	 */
	static LicenseHostPro host(int options, int model, DefaultLicenseHostIssueResolver[] resolver)
	{
		LicenseImpl l = new LicenseImpl();
		// The same license number must appear in the offline activation text that
		// activationWizardRefusesEveryWay checks.
		l.setLicenseNumber("G-1");
		l.setLicenseType(3);
		l.setProduct(PRODUCT);
		l.setLicenseOptions(options);
		l.setUserLicensingModel(model);
		MemoryReader reader = new MemoryReader();
		reader.memory = l;
		LicenseHostPro host = new LicenseHostPro(reader);
		ProductInfo info = new ProductInfo();
		info.setName("G wizards");
		info.setShortName("GW");
		resolver[0] = new DefaultLicenseHostIssueResolver(host, null, info);
		host.setIssueResolver(resolver[0]);
		return host;
	}

	/**
	 * Runs the check through startModal and yields the license state once the check returns;
	 * MemoryReader's license is what makes getLicense non-null here.
	 */
	static FutureTask<Integer> check(final LicenseHostPro host)
	{
		return startModal(() -> {
			host.checkLicense(PRODUCT, 1, 1, false);
			return host.getLicense().getLicenseState();
		});
	}

	/** Waits for an error message box, returns its text and closes it. */
	static String closeMessage() throws Exception
	{
		// Polls up to 300 times at 50 ms, about 15 seconds, for any showing dialog that contains a
		// JOptionPane; it disposes that dialog on the event thread instead of setting the pane's
		// value.
		for (int i = 0; i < 300; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, JOptionPane.class).isEmpty())
				{
					String text = String.valueOf(find((JDialog) w, JOptionPane.class).get(0).getMessage());
					onEdt(w::dispose);
					return text;
				}
		throw new AssertionError("no message shown");
	}

	static void close(final Window w) throws Exception
	{
		// Sends WINDOW_CLOSING as the title bar's close button would, so the wizard's own close
		// handling runs rather than a bare dispose.
		onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	static int freePort() throws Exception
	{
		// The port is free when read and is released as the try block closes the socket, leaving
		// the number for the caller to bind.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Job 4: the launcher's deactivation wizard with no activated license: Next stays off, cancel gives 2. */
	@Test
	public void deactivateLicenseWithoutActivatedLicense() throws Exception
	{
		// Launcher configuration built from properties: product id and names, and a license file
		// name in an empty temporary folder, so there is no license to deactivate.
		Properties p = new Properties();
		p.setProperty("product.id", PRODUCT);
		p.setProperty("product.name", "G wizards");
		p.setProperty("product.shortName", "GW");
		p.setProperty("product.version", "1");
		p.setProperty("license.fileName", "none.lic");
		File folder = Files.createTempDirectory("gw-").toFile();
		folder.deleteOnExit();
		p.setProperty("license.folder", folder.getPath());
		p.setProperty("license.userHomeRelative", "false");
		final ProtectionLauncher launcher = new ProtectionLauncher(new ProtectionLauncherConfig(p));
		launcher.init();
		// deactivateLicense blocks while its wizard is open, so it runs through startModal and its
		// return value is read after the wizard closes.
		FutureTask<Integer> result = startModal(launcher::deactivateLicense);
		final LicenseDeactivationWizard wizard = waitForWindow(LicenseDeactivationWizard.class);
		assertTrue(wizard.fLicenseDeactivationWizardPane.isShowing());
		onEdt(() -> find(wizard, JCheckBox.class).get(0).doClick());
		assertFalse(wizard.fLicenseDeactivationWizardPane.canNext());
		close(wizard);
		assertEquals(2, result.get(10, TimeUnit.SECONDS).intValue());
		assertNull(launcher.getLicenseHost().getLicense());
	}

	/** Job 3: a license asking for activation; silent activation, online, license file are all refused. */
	@Test
	public void activationWizardRefusesEveryWay() throws Exception
	{
		// The provider points at a port that was just released, where no service is started.
		LicensingFacadeProvider.registerProvider("ws", new LicensingFacadeWS.Provider(new URL("http://127.0.0.1:" + freePort() + "/")));
		DefaultLicenseHostIssueResolver[] resolver = new DefaultLicenseHostIssueResolver[1];
		// Options 1 and model 0: with this license the check opens the activation wizard.
		LicenseHostPro host = host(1, 0, resolver);
		resolver[0].setSilentActivation(true); // tried first, fails without a message
		// The check blocks on the wizard, so it runs through startModal and its state is read only
		// at the end.
		FutureTask<Integer> state = check(host);
		final LicenseActivationWizard wizard = waitForWindow(LicenseActivationWizard.class);
		assertTrue(wizard.fLicenseActivationWizardPane.isShowing());
		assertNull(wizard.getActivationResult());

		// online: the web-service client can't be made (hidden property name), the user is told
		onEdt(() -> wizard.doFinish());
		closeMessage();
		// After the message closes, the wizard must return to its first activation pane; this
		// waits up to five seconds (100 × 50 ms).
		for (int i = 0; i < 100 && !wizard.fLicenseActivationWizardPane.isShowing(); i++)
			Thread.sleep(50);
		assertTrue(wizard.fLicenseActivationWizardPane.isShowing());
		assertNull(wizard.getActivationResult());

		// offline: the message to the vendor names the license
		onEdt(() -> wizard.setActiveWizardPane(wizard.fOfflineActivationWizardPane));
		assertTrue(find(wizard.fOfflineActivationWizardPane, JTextArea.class).get(1).getText().contains("G-1")); // [0]: the header's description

		// the license the vendor sends back: none chosen, then a damaged one
		onEdt(() -> wizard.setActiveWizardPane(wizard.fLicenseLocationWizardPane));
		// With no location typed, Finish is off; any path turns it on, whatever the file holds.
		assertFalse(wizard.fLicenseLocationWizardPane.canFinish());
		File wrong = File.createTempFile("gw-", ".lic");
		wrong.deleteOnExit();
		Files.write(wrong.toPath(), "not a license".getBytes());
		// edtLocation is looked up on the pane's own class only, not on its superclasses as
		// LicensingWizardTest.get does, then opened up for access.
		Field f = wizard.fLicenseLocationWizardPane.getClass().getDeclaredField("edtLocation");
		f.setAccessible(true);
		((JTextField) ((FileChooserField) f.get(wizard.fLicenseLocationWizardPane)).getField()).setText(wrong.getPath());
		assertTrue(wizard.fLicenseLocationWizardPane.canFinish());
		// finish blocks on its error message, so it also runs through startModal; once
		// closeMessage dismisses the box, finish returns 0.
		FutureTask<Integer> finish = startModal(wizard.fLicenseLocationWizardPane::finish);
		closeMessage();
		assertEquals(0, finish.get(10, TimeUnit.SECONDS).intValue());

		close(wizard);
		assertEquals(5, state.get(10, TimeUnit.SECONDS).intValue()); // not activated
	}

	/** Job 5: a floating license; the lock wizard asks the licensing-server stand-in, which refuses, then retries. */
	@Test
	public void lockWizardRefusedByLicensingServer() throws Exception
	{
		LicensingServerStandIn server = LicensingServerStandIn.start(freePort(), freePort());
		DefaultLicenseHostIssueResolver[] resolver = new DefaultLicenseHostIssueResolver[1];
		// Model 4 with no options makes the check open the lock wizard, which uses the server
		// address set next.
		LicenseHostPro host = host(0, 4, resolver);
		host.getLicensingServiceSupport().setLicensingServerAddress("rmi://127.0.0.1:" + server.getRmiPort());
		FutureTask<Integer> state = check(host);
		final LicenseLockWizard wizard = waitForWindow(LicenseLockWizard.class);
		// Finish is available before any choice is made, so the pane starts with an option
		// selected.
		assertTrue(wizard.fLicenseLockWizardPane.canFinish());

		// try again: one attempt, the server's refusal is shown
		onEdt(() -> wizard.doFinish());
		assertTrue(closeMessage().contains(LicensingServerStandIn.REFUSAL));
		for (int i = 0; i < 100 && !wizard.fLicenseLockWizardPane.isShowing(); i++)
			Thread.sleep(50);
		assertTrue(wizard.fLicenseLockWizardPane.isShowing());

		// wait: refused, the reason shown and the next try counted down
		onEdt(() -> find(wizard.fLicenseLockWizardPane, JRadioButton.class).get(1).doClick());
		onEdt(() -> wizard.doFinish());
		boolean refused = false, countdown = false;
		// Polls the progress pane's labels for up to five seconds until one shows the refusal and
		// one matches digits followed by a space, as in a label starting with 3 and a space.
		for (int i = 0; i < 100 && !(refused && countdown); i++, Thread.sleep(50))
			for (JLabel l : find(wizard.fLicenseLockProgressPane, JLabel.class))
			{
				refused |= String.valueOf(l.getText()).contains(LicensingServerStandIn.REFUSAL);
				countdown |= String.valueOf(l.getText()).matches("\\d+ .*");
			}
		assertTrue(refused && countdown);
		close(wizard); // one Cancel stops the retries and closes
		// Half a second lets the close take effect before isShowing is checked.
		Thread.sleep(500);
		assertFalse(wizard.isShowing());
		assertEquals(7, state.get(10, TimeUnit.SECONDS).intValue()); // not locked
	}

	/** Fault: when waiting is the only option offered, the lock wizard must wait, not try once. */
	@Test
	public void lockWizardWithOnlyWaitOptionWaits() throws Exception
	{
		final LicenseLockWizard wizard = new LicenseLockWizard();
		// setOptions runs on the event thread, and the selected option is read back afterwards.
		onEdt(() -> wizard.setOptions(LicenseLockWizard.OPTION_WAIT));
		assertEquals(LicenseLockWizard.OPTION_WAIT, wizard.getLicenseLockWizardPane().getSelectedOption());
	}
}
