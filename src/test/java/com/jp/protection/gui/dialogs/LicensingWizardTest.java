/*
 * Each test gets its own license check on a background thread. setUp points a reader at a folder
 * that does not exist, wires a professional host and the reader's resolver, and waits until the
 * wizard shows its first pane. Tests then drive the wizard through reflection helpers: get reads
 * private fields up the class chain, click presses a button later on the event thread, and
 * awaitMessage answers the next option pane. tearDown cancels the wizard, waits for the check to
 * end without a license, and removes the files and preferences nodes the check may have written.
 */
package com.jp.protection.gui.dialogs;

import static dev.gui.SwingTestSupport.find;
import static org.junit.Assert.*;

import com.jp.protection.gui.dialogs.pro.DefaultLicenseReaderIssueResolverPro;
import com.jp.protection.gui.dialogs.pro.LicensingWizardPro;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.ProtectionFactory;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.ws.LicensingFacadeWS;
import com.jp.protection.stub.LicensingServerStandIn;

import dev.gui.wizard.WizardPane;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The licensing wizard as the program opens it: a license check finds no license, the reader's
 * resolver (made by ProtectionFactory) opens the wizard, a script plays the user. Next can not
 * route (the pane names are hidden strings, all ""), so the script shows each pane itself.
 */
public class LicensingWizardTest
{
	/**
	 * Product id passed to the check; tearDown also removes the preferences nodes named after it
	 * and after it with .bak appended.
	 */
	static final String PID = "F-wizard-test";
	File fDir;
	LicenseReader fReader;
	LicenseHostPro fHost;
	ProductInfo fInfo;
	LicensingWizardPro fWizard;
	Thread fCheck;

	@Before
	public void setUp() throws Exception
	{
		// Creating and then deleting a temp file yields a unique path with nothing at it, so the
		// reader finds no license and the check has to turn to its resolver.
		fDir = File.createTempFile("lic", "");
		fDir.delete();
		fReader = new LicenseReader();
		fReader.setLicenseFolder(fDir.getPath());
		fReader.setLicenseFileName("app.lic");
		fInfo = new ProductInfo();
		fInfo.setName("Wizard Test Product");
		fInfo.setShortName("WTP");
		fInfo.setSiteURL("http://127.0.0.1/buy");
		// Called before the factory creates the host and resolver; the casts to the professional
		// types below expect that.
		ProtectionFactory.initProfessional();
		fHost = (LicenseHostPro) ProtectionFactory.createLicenseHost(fReader, new LicenseAdapter(false));
		DefaultLicenseReaderIssueResolverPro resolver = (DefaultLicenseReaderIssueResolverPro)
			ProtectionFactory.createLicenseReaderIssueResolver(fReader, null, fInfo);
		resolver.setLicenseHost(fHost);
		// Adds OPTION_ALLOW_GETTING_LS to the default options;
		// licensingServerStandInRefusesAndTheWizardSaysSo selects the licensing-server operation
		// that goes with it.
		resolver.setLicensingWizardOptions(LicensingWizard.DEFAULT_OPTIONS | LicensingWizard.OPTION_ALLOW_GETTING_LS);
		fReader.setIssueResolver(resolver);
		// The wizard is fetched before the check starts; setUp later asserts this same instance is
		// showing, so tests act on the window the resolver opened.
		fWizard = (LicensingWizardPro) resolver.getLicensingWizard();
		fCheck = new Thread()
		{
			public void run()
			{
				fHost.checkLicense(PID, 1, 1, false);
			}
		};
		fCheck.start();
		// Waits up to ten seconds (200 × 50 ms) for the check thread to open the wizard; the two
		// assertions fail the setup if it never shows or opens on a pane other than the first.
		for (int i = 0; i < 200 && !fWizard.isShowing(); i++)
			Thread.sleep(50);
		assertTrue(fWizard.isShowing());
		assertSame(fWizard.getLicensingWizardPane(), active());
	}

	@After
	public void tearDown() throws Exception
	{
		// A test may have closed the wizard already; Cancel is pressed only while it still shows,
		// which lets the blocked check return.
		if (fWizard.isShowing())
			click("btnCancel");
		fCheck.join(10000);
		assertFalse(fCheck.isAlive());
		assertNull("the check must end without a license", fHost.getLicense());
		fWizard.dispose();
		new File(fDir, "app.lic").delete();
		fDir.delete();
		// Removes the preferences nodes named after the product id and its .bak variant, so state
		// from one run can't reach the next.
		Preferences p = Preferences.userNodeForPackage(LicenseHost.class);
		for (String n : new String[] { PID, PID + ".bak" })
			if (p.nodeExists(n))
				p.node(n).removeNode();
	}

	/**
	 * Looks a field up by name starting at the runtime class and moving to each superclass;
	 * NoSuchFieldException is rethrown only once Object itself has been searched, so private
	 * fields declared in any ancestor are reachable.
	 */
	static Object get(Object o, String name) throws Exception
	{
		for (Class c = o.getClass(); ; c = c.getSuperclass())
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e)
			{
				if (c == Object.class)
					throw e;
			}
	}

	/**
	 * Runs r on the event dispatch thread and waits for it to finish; a failure inside r comes
	 * back wrapped in the exception invokeAndWait throws.
	 */
	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** Chooses the operation on the first pane, then shows its pane as Next would if pane names were not hidden. */
	void show(String radio, final WizardPane pane) throws Exception
	{
		// A null radio skips the choice on the first pane and only switches panes.
		if (radio != null)
		{
			final AbstractButton b = (AbstractButton) get(fWizard.getLicensingWizardPane(), radio);
			edt(new Runnable()
			{
				public void run()
				{
					b.doClick();
				}
			});
		}
		edt(new Runnable()
		{
			public void run()
			{
				fWizard.setActiveWizardPane(pane);
			}
		});
	}

	void click(String button) throws Exception
	{
		// The button must be enabled before it is clicked, because a disabled button ignores
		// doClick and the test would carry on as if nothing were wrong.
		final AbstractButton b = (AbstractButton) get(fWizard, button);
		assertTrue(button, b.isEnabled());
		// invokeLater rather than invokeAndWait: the click may open a modal message box that would
		// hold the event-thread task, and with invokeAndWait the test thread too; awaitMessage
		// deals with that box instead.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				b.doClick();
			}
		});
	}

	/** Waits for a message box, closes it and returns its text. */
	static String awaitMessage() throws Exception
	{
		// Polls up to 400 times at 50 ms, about 20 seconds, for a showing dialog whose first
		// content component is a JOptionPane.
		for (int i = 0; i < 400; i++)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
				{
					JOptionPane op = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					// Setting the option pane's value closes its dialog just as pressing OK would,
					// releasing the code that is waiting on it.
					op.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
					return String.valueOf(op.getMessage());
				}
			Thread.sleep(50);
		}
		// fail throws, so the return after it is never reached.
		fail("no message shown");
		return null;
	}

	Object active() throws Exception
	{
		// Reads the wizard's private current-pane field directly, without going through any
		// accessor.
		return get(fWizard, "fActiveWizardPane");
	}

	void awaitActive(WizardPane pane) throws Exception
	{
		// Polls up to 200 × 50 ms until the given pane is current, then asserts it, so a slow
		// switch back after a message still passes.
		for (int i = 0; i < 200 && active() != pane; i++)
			Thread.sleep(50);
		assertSame(pane, active());
	}

	@Test
	public void loadLicenseFileRefusesEmptyPathAndDamagedFile() throws Exception
	{
		// Chooses the specify-file operation and shows the license location pane; with no path
		// typed, Finish must be disabled.
		show("rbtnSpecifyFile", fWizard.getLicenseLocationWizardPane());
		assertFalse("empty path: no Finish", ((AbstractButton) get(fWizard, "btnFinish")).isEnabled());
		// The damaged file sits beside the temp folder's path, not inside the folder the reader
		// uses, so the final check on app.lic shows that nothing was copied in.
		File damaged = new File(fDir.getParentFile(), fDir.getName() + ".lic");
		FileOutputStream out = new FileOutputStream(damaged);
		out.write("not a license".getBytes());
		out.close();
		final JTextField field = (JTextField) ((dev.gui.field.FileChooserField) get(fWizard.getLicenseLocationWizardPane(), "edtLocation")).getField();
		edt(new Runnable()
		{
			public void run()
			{
				field.setText(damaged.getPath());
				// the pane's document listener is never attached: its jbInit stops at a hidden mnemonic
				fWizard.getLicenseLocationWizardPane().update();
			}
		});
		// Finish tries to load the damaged file; the message box that follows is its refusal, and
		// the wizard must stay on the location pane.
		click("btnFinish");
		assertNotNull(awaitMessage());
		damaged.delete();
		assertSame(fWizard.getLicenseLocationWizardPane(), active());
		assertFalse(new File(fDir, "app.lic").exists());
	}

	@Test
	public void offlineRequestIsComposedWithTheProductData() throws Exception
	{
		show("rbtnRequestOffline", fWizard.getOfflineLicensingWizardPane());
		String message = find(fWizard.getOfflineLicensingWizardPane(), JTextArea.class).get(1).getText(); // [0]: the header's description
		// The offline request must carry the product name, short name and site set on fInfo in
		// setUp.
		assertTrue(message, message.contains("Wizard Test Product") && message.contains("WTP") && message.contains("http://127.0.0.1/buy"));
	}

	@Test
	public void licensingServerStandInRefusesAndTheWizardSaysSo() throws Exception
	{
		ServerSocket s1 = new ServerSocket(0), s2 = new ServerSocket(0);
		int rmi = s1.getLocalPort(), http = s2.getLocalPort();
		s1.close();
		s2.close();
		LicensingServerStandIn standIn = LicensingServerStandIn.start(rmi, http);
		WizardPane pane = (WizardPane) get(fWizard, "fLicensingServerWizardPane");
		show("rbtnGetLS", pane);
		final com.jp.protection.gui.dialogs.pro.panes.LicensingServerWizardPane ls = (com.jp.protection.gui.dialogs.pro.panes.LicensingServerWizardPane) pane;
		for (final String address : new String[] { "", "http://127.0.0.1:" + http + "/", "rmi://127.0.0.1:" + rmi })
		{
			edt(new Runnable()
			{
				public void run()
				{
					ls.setLicensingServer(address);
				}
			});
			click("btnFinish");
			String message = awaitMessage();
			if (address.length() > 0)
				assertTrue(message, message.contains("refused"));
			awaitActive(pane);
		}
	}

	@Test
	public void evaluationAndSerialNumberCheckTheFormThenAskTheWebService() throws Exception
	{
		// Registers a web-service provider named ws that points at port 1 on the local host, where
		// the request from the wizard cannot succeed.
		LicensingFacadeProvider.registerProvider("ws", new LicensingFacadeWS.Provider(new URL("http://127.0.0.1:1/")));
		WizardPane serial = (WizardPane) get(fWizard, "fSerialNumberWizardPane");
		show("rbtnEnterSerialNumber", serial);
		// While customer information is required, the serial-number pane leads on with Next rather
		// than Finish, and Next with no serial number typed produces a message.
		assertTrue(serial.canNext() && !serial.canFinish());
		click("btnNext");
		assertNotNull("no serial number typed", awaitMessage());
		// Skipping customer information makes the serial-number pane the last one, so Finish
		// replaces Next.
		fWizard.setSkipCustomerInfoForSerialNumbers(true);
		assertTrue(!serial.canNext() && serial.canFinish());

		WizardPane eval = (WizardPane) get(fWizard, "fRequestEvaluationWizardPane");
		show("rbtnRequestEvaluation", eval);
		click("btnFinish");
		assertNotNull("empty customer form", awaitMessage());
		assertSame(eval, active());
		// pnlCustomer is the evaluation pane's embedded customer form; its text fields are filled
		// directly by name, and only the combo boxes are set on the event thread.
		final Object form = get(eval, "pnlCustomer");
		final String[][] values = { { "edtFirstName", "Ann" }, { "edtLastName", "Lee" }, { "edtCompany", "ACME" },
			{ "edtPhone", "123" }, { "edtEmail", "ann@example.com" }, { "edtAddress", "Road 1" }, { "edtCity", "Town" }, { "edtZip", "111" } };
		for (String[] v : values)
			((JTextField) get(form, v[0])).setText(v[1]);
		edt(new Runnable()
		{
			public void run()
			{
				try
				{
					((dev.gui.combo.CountryCombobox) get(form, "cbxCountry")).setSelectedIndex(1);
					((dev.gui.combo.StateCombobox) get(form, "cbxState")).setSelectedIndex(1);
				}
				catch (Exception e)
				{
					// Runnable.run can't throw checked exceptions, so a reflection failure is
					// rethrown unchecked and reaches the test through invokeAndWait.
					throw new RuntimeException(e);
				}
			}
		});
		click("btnFinish");
		assertFalse("the web-service client's failure is told (form errors are hidden strings, empty)", awaitMessage().isEmpty());
		awaitActive(eval);
	}

	@Test
	public void damagedLicenseBytesAreNotSaved() throws Exception
	{
		// saveLicense runs on its own thread so the test thread is free to answer the message box
		// it shows.
		Thread t = new Thread()
		{
			public void run()
			{
				assertFalse(fWizard.saveLicense(new byte[] { 1, 2, 3 }));
			}
		};
		t.start();
		assertNotNull(awaitMessage());
		t.join(5000);
		// Three arbitrary bytes are not a license, so nothing may have been written to app.lic.
		assertFalse(new File(fDir, "app.lic").exists());
	}

	@Test
	public void aboutDialogWithoutLicense() throws Exception
	{
		// execute is queued on the event thread so the test thread can wait for the dialog, read
		// its panel and press OK.
		final LicenseAboutDialog about = ProtectionFactory.createLicenseAboutDialog(null, fInfo);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				LicenseAboutDialog.execute(about, fHost);
			}
		});
		for (int i = 0; i < 200 && !about.isShowing(); i++)
			Thread.sleep(50);
		com.jp.gui.AboutPanel panel = (com.jp.gui.AboutPanel) get(about, "pnlAbout");
		assertEquals("Wizard Test Product", panel.getProductName());
		// The host holds no license, so the about panel gets no license delegate.
		assertNull(panel.getLicenseDelegate());
		((AbstractButton) get(about, "btnOk")).doClick();
		assertFalse(about.isShowing());
	}
}
