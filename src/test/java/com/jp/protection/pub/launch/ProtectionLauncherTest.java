/*
 * Starts the example application's launcher in headless and GUI modes, reading its properties file
 * and then overriding some values. It covers a start with no license and a start with a license
 * that makes the launcher ask the server. A background daemon thread closes every dialog and
 * records wizards and option-pane message types, so tests can assert which dialogs appeared and in
 * what order. Because the launcher writes to user preferences under the LicenseHost package node,
 * saveState snapshots every child node and restoreState puts keys back and removes nodes that are
 * new. The last two tests read config values directly and check the wiring done by init.
 */
package com.jp.protection.pub.launch;

import static org.junit.Assert.*;

import com.jp.example.ExampleApplication;
import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.gui.dialogs.pro.DefaultLicenseHostIssueResolver;
import com.jp.protection.gui.dialogs.pro.DefaultLicenseReaderIssueResolverPro;
import com.jp.protection.gui.dialogs.pro.LicenseLockWizard;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.stub.LicensingServerStandIn;

import java.awt.*;
import java.io.*;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.junit.*;

/**
 * NOTES.md jobs 1 and 6 through the launcher as the example starts it (its config file, a temp license folder),
 * then the config reading and the init order they rest on.
 */
public class ProtectionLauncherTest {
	/**
	 * Root of the preferences the tests touch; restoreState compares it against the snapshot taken
	 * in saveState.
	 */
	static final Preferences PREFS = Preferences.userNodeForPackage(LicenseHost.class);
	/**
	 * Snapshot keyed by child node name, with the empty name standing for PREFS itself; each value
	 * maps a preference key to its saved text.
	 */
	Map<String, Map<String, String>> fStored = new HashMap<String, Map<String, String>>();
	File fFolder;
	Thread fCloser;

	/** The licensing-server address goes to the secret storage (java.util.prefs): kept and put back. */
	@Before
	public void saveState() throws Exception {
		// nodeNames includes the empty name, and PREFS.node("") is PREFS itself, so the root's own
		// keys are saved as well.
		for (String name : nodeNames()) {
			Map<String, String> values = new HashMap<String, String>();
			for (String key : PREFS.node(name).keys()) values.put(key, PREFS.node(name).get(key, null));
			fStored.put(name, values);
		}
		// A fresh empty folder per test becomes license.folder, so no license file is found there.
		fFolder = Files.createTempDirectory("launcher").toFile();
	}

	@After
	public void restoreState() throws Exception {
		// Interrupting the closer ends its loop at its next sleep.
		if (fCloser != null) fCloser.interrupt();
		for (String name : nodeNames()) {
			Map<String, String> values = fStored.get(name);
			// A node with no snapshot didn't exist at setup, so it is removed whole.
			if (values == null) {
				PREFS.node(name).removeNode();
				continue;
			}
			// Keys added during the test are dropped before the saved ones are written back, so
			// each node ends with exactly its old keys and values.
			for (String key : PREFS.node(name).keys()) if (!values.containsKey(key)) PREFS.node(name).remove(key);
			for (Map.Entry<String, String> e : values.entrySet()) PREFS.node(name).put(e.getKey(), e.getValue());
		}
		fFolder.delete();
	}

	/**
	 * Lists the current child nodes plus the empty name for the root; a node created during a test
	 * shows up only when restoreState calls this, and its missing snapshot marks it for removal.
	 */
	static List<String> nodeNames() throws Exception {
		List<String> names = new ArrayList<String>(Arrays.asList(PREFS.childrenNames()));
		names.add("");
		return names;
	}

	/**
	 * Wraps the real config reader so the example's file is still read. It then forces the GUI
	 * flag, the temp license folder with license.userHomeRelative off, and the given server
	 * address before the launcher sees the config.
	 */
	ProtectionLauncher start(final boolean gui, final String serverAddress, LicenseReader reader) throws IOException {
		ProtectionLauncherConfigReader configReader = new ProtectionLauncherConfigReader() {
			public ProtectionLauncherConfig read(Class modelClass, String propFileName) throws IOException {
				ProtectionLauncherConfig config = super.read(modelClass, propFileName);
				config.setGUI(gui);
				config.fProperties.setProperty("license.userHomeRelative", "false");
				config.fProperties.setProperty("license.folder", fFolder.getPath());
				config.fProperties.setProperty("licensingServer.address", serverAddress);
				return config;
			}
		};
		// The reader argument may be null, as in the no-license tests, or a reader that supplies a
		// ready license object.
		return ProtectionLauncher.getProtectionLauncher(configReader, ExampleApplication.class, ExampleApplication.CONFIG_FILE, null, reader);
	}

	/** Closes every dialog that shows; remembers the wizards and the message types of option panes. */
	List<Object> closeDialogs() {
		final List<Object> seen = Collections.synchronizedList(new ArrayList<Object>());
		// Stored in fCloser so restoreState can stop it, and made a daemon so it can't keep the
		// JVM alive.
		Thread t = fCloser = new Thread() {
			public void run() {
				while (true) {
					// Every 200 ms each showing dialog is recorded and disposed: a licensing
					// wizard as the window itself, anything else as its option-pane message type,
					// or -2 when it holds no option pane.
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && w.isShowing()) {
							seen.add(w instanceof LicensingWizard ? w : Integer.valueOf(optionType(w)));
							w.dispose();
						}
					try { Thread.sleep(200); } catch (InterruptedException e) { return; }
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return seen;
	}

	/**
	 * Searches the component tree depth-first and returns the message type of the first
	 * JOptionPane found; -2 means none, a value outside JOptionPane's message types, which start
	 * at -1.
	 */
	static int optionType(Component c) {
		if (c instanceof JOptionPane) return ((JOptionPane) c).getMessageType();
		if (c instanceof Container) for (Component child : ((Container) c).getComponents()) {
			int type = optionType(child);
			if (type != -2) return type;
		}
		return -2;
	}

	/** A license object for another product (the checks refuse it), of the checkout model, so the server is asked. */
	static LicenseReader readerWithRefusedLicense() {
		// An anonymous subclass with an instance initializer sets the protected fCheckoutPeriod to
		// 1.
		final LicenseImpl license = new LicenseImpl() { { fCheckoutPeriod = 1; } };
		license.setLicenseNumber("LAUNCHER-TEST");
		license.setProduct("OtherProduct");
		license.setUserLicensingModel(5);
		// The reader's getLicense always returns this same object, without any file being read.
		return new LicenseReader() { public License getLicense() { return license; } };
	}

	static int freePort() throws IOException {
		// Binding to port 0 picks a free port; after close, getLocalPort still reports the number
		// the socket was bound to.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	@Test
	public void headlessStartWithoutLicensePrintsTheOutcome() throws Exception {
		// System.out is swapped for a buffer and restored in finally, so the launcher's printed
		// outcome can be searched afterwards.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ProtectionLauncher launcher = start(false, "rmi://127.0.0.1:1", null);
			// In headless mode the reader is given no issue resolver.
			assertNull(launcher.getLicenseReader().getIssueResolver());
			assertFalse(launcher.checkLicense());
			assertNull(launcher.getLicenseHost().getLicense());
			launcher.release();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("licenseMissing ExampleApplication"));
	}

	@Test
	public void guiStartWithoutLicenseOpensTheLicensingWizard() throws Exception {
		// Skipped where no display exists, since a dialog must be shown.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		List<Object> seen = closeDialogs();
		ProtectionLauncher launcher = start(true, "rmi://127.0.0.1:1", null);
		assertFalse(launcher.checkLicense());
		// Exactly one dialog, the licensing wizard, must have appeared by the time checkLicense
		// returns false.
		assertTrue(seen.toString(), seen.size() == 1 && seen.get(0) instanceof LicensingWizard);
		launcher.release();
	}

	/**
	 * Shared by both server tests. Checkout and update must both fail, the checkout with the
	 * expected result code, and afterwards auto update must be off. The closer must have recorded
	 * exactly two error-message dialogs.
	 */
	void checkoutAndUpdateRefused(ProtectionLauncher launcher, int checkoutResult, List<Object> seen) {
		assertFalse(launcher.checkoutLicense(true));
		// The result's message serves as the assertion text, so a mismatch shows what the server
		// said.
		LicensingServiceResult result = ((LicenseHostPro) launcher.getLicenseHost()).getLicensingServiceSupport().getCheckoutLicenseResult();
		assertEquals(result.getMessage(), checkoutResult, result.getResult());
		assertFalse(launcher.updateLicenseFromLicensingServer(true));
		assertFalse(launcher.isAutoUpdateLicenseFromLicensingServer());
		// both failures end in an error message (the update's refusal, not its "nothing updated" information)
		assertEquals(Arrays.asList(JOptionPane.ERROR_MESSAGE, JOptionPane.ERROR_MESSAGE), seen);
		launcher.release();
	}

	@Test
	public void checkoutAndUpdateAreRefusedByTheStandIn() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		LicensingServerStandIn standIn = LicensingServerStandIn.start(freePort(), freePort());
		List<Object> seen = closeDialogs();
		ProtectionLauncher launcher = start(true, "rmi://127.0.0.1:" + standIn.getRmiPort(), readerWithRefusedLicense());
		checkoutAndUpdateRefused(launcher, LicensingServiceResult.FAILURE, seen);
		LicensingServiceSupport support = ((LicenseHostPro) launcher.getLicenseHost()).getLicensingServiceSupport();
		assertTrue(support.getCheckoutLicenseResult().getMessage().contains(LicensingServerStandIn.REFUSAL));
	}

	@Test
	public void checkoutAndUpdateFailWithNothingListening() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		List<Object> seen = closeDialogs();
		// A freshly released port with no server behind it makes the checkout end in
		// CONNECTION_ERROR.
		ProtectionLauncher launcher = start(true, "rmi://127.0.0.1:" + freePort(), readerWithRefusedLicense());
		checkoutAndUpdateRefused(launcher, LicensingServiceResult.CONNECTION_ERROR, seen);
	}

	@Test
	public void configIsReadBesideTheModelClassWithDefaultsAndChecks() throws Exception {
		ProtectionLauncherConfigReader reader = new ProtectionLauncherConfigReader();
		// The config file is looked up next to the given class: the example's class finds it,
		// while this test class gets FileNotFoundException.
		assertEquals("ExampleApplication", reader.read(ExampleApplication.class, ExampleApplication.CONFIG_FILE).getProductId());
		try {
			reader.read(ProtectionLauncherTest.class, ExampleApplication.CONFIG_FILE);
			fail("not beside this class");
		} catch (FileNotFoundException e) {
		}

		Properties props = new Properties();
		// Each property tests one parsing rule. A blank gui value still means GUI mode, and the
		// hex text 0x4 must equal OPTION_CHOOSE_LS. The decrypt-key text must give the bytes 1, 2,
		// 3, and a named edition must map to its display name.
		props.setProperty("gui", " ");
		props.setProperty("licenseLockWizard.options", "0x4");
		props.setProperty("license.decryptKey", "AQID");
		props.setProperty("product.edition.PRO", "Professional");
		ProtectionLauncherConfig config = new ProtectionLauncherConfig(props);
		assertTrue(config.isGUI());
		// With no licensing-wizard options set, the default options apply.
		assertEquals(LicensingWizard.DEFAULT_OPTIONS, config.getLicensingWizardOptions());
		assertEquals(LicenseLockWizard.OPTION_CHOOSE_LS, config.getLicenseLockWizardOptions());
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, config.getDecryptKeyBytes()));
		assertEquals("Professional", config.getProductEditionName("PRO"));
		// An edition without a product.edition entry is named by its own code, and an unset
		// algorithm is null.
		assertEquals("STD", config.getProductEditionName("STD"));
		assertNull(config.getSecurityAlgorithm());
		// The property is set after the config was built and the getter still sees it, so values
		// are read when asked for; the error message starts with the property name.
		props.setProperty("activationWizard.options", "many");
		try {
			config.getActivationWizardOptions();
			fail("not a number");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("activationWizard.options"));
		}
	}

	@Test
	public void initWiresReaderHostAndServicesInOrder() throws Exception {
		Properties props = new Properties();
		props.setProperty("product.shortName", "Short");
		// Every server and service address points at port 1 on the local host.
		props.setProperty("licensingServer.address", "http://127.0.0.1:1/");
		props.setProperty("licensingServer.autoUpdateLicense", "true");
		props.setProperty("licensingService.url", "http://127.0.0.1:1/ws");
		ProtectionLauncher launcher = new ProtectionLauncher(new ProtectionLauncherConfig(props));
		try {
			launcher.init();
			// professional classes before the reader and host, the reader's resolver before the host
			DefaultLicenseReaderIssueResolverPro readerResolver = (DefaultLicenseReaderIssueResolverPro) launcher.getLicenseReader().getIssueResolver();
			// licensingServer.autoUpdateLicense set to true ends up on the reader's resolver.
			assertTrue(readerResolver.isAutoUpdateLicenseFromLicensingServer());
			LicenseHostPro host = (LicenseHostPro) launcher.getLicenseHost();
			assertTrue(host.getIssueResolver() instanceof DefaultLicenseHostIssueResolver);
			assertEquals("http://127.0.0.1:1/", host.getLicensingServiceSupport().getLicensingServerAddress());
			// After licensingService.url is set, init leaves a facade provider registered under
			// the launcher's provider name.
			assertNotNull(LicensingFacadeProvider.getProvider(HeadlessProtectionLauncher.LICENSING_FACADE_PROVIDER_NAME));
			assertEquals("Short", launcher.getProductInfo().getShortName());
		} finally {
			// release runs even when an assertion above fails.
			launcher.release();
		}
	}
}
