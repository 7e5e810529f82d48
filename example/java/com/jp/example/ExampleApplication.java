/*
 * Runs a sample program under license protection. main builds a ProtectionLauncher from
 * example.properties through a config reader that can switch off the launcher's GUI, then checks
 * the license. In headless mode it prints the outcome and exits; otherwise it shows a frame whose
 * License menu calls the launcher. The launcher is kept in fLauncher and shared by the menu
 * handler, report and exit, and exit always releases it before the VM stops. report writes each
 * result both to standard output and, on the event thread, to the status label.
 */
package com.jp.example;

import com.jp.protection.pub.License;
import com.jp.protection.pub.launch.ProtectionLauncher;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A protected application. It starts {@link ProtectionLauncher} on example.properties (beside this
 * class) and checks its license; its License menu calls the launcher. With -Dexample.headless=true
 * (mapped onto the config's gui setting) it opens no window and prints the outcome of the check.
 */
public class ExampleApplication extends JFrame implements ActionListener {
	public static final String CONFIG_FILE = "example.properties";

	public static void main(String[] args) throws Exception {
		// Boolean.getBoolean reads a system property, so a missing property, or any value other
		// than "true" (case ignored), gives false.
		final boolean headless = Boolean.getBoolean("example.headless");
		ProtectionLauncherConfigReader configReader = new ProtectionLauncherConfigReader() {
			// The config is read normally and only its GUI flag is forced off, so the headless
			// switch overrides whatever the properties file says.
			public ProtectionLauncherConfig read(Class modelClass, String propFileName) throws IOException {
				ProtectionLauncherConfig config = super.read(modelClass, propFileName);
				if (headless) {
					config.setGUI(false);
				}
				return config;
			}
		};

		if (headless) {
			ProtectionLauncher launcher = ProtectionLauncher.getProtectionLauncher(configReader, ExampleApplication.class, CONFIG_FILE);
			// Arguments are evaluated left to right, so checkLicense runs before outcome reads the
			// host's license, and outcome receives the check's boolean.
			System.out.println(outcome(launcher, launcher.checkLicense()));
			launcher.release();
			// The VM stops here, so none of the window code below runs in headless mode.
			System.exit(0);
		}

		final ExampleApplication frame = new ExampleApplication();
		// The frame is passed as the launcher's owner component, so it has to exist before the
		// launcher is built; it is made visible only afterwards.
		frame.fLauncher = ProtectionLauncher.getProtectionLauncher(configReader, ExampleApplication.class, CONFIG_FILE, frame);
		// invokeAndWait blocks main until the frame is shown, so the license check below runs with
		// the window already on screen.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.setVisible(true);
			}
		});
		// String concatenation calls checkLicense before outcome. Passing false makes outcome
		// print the license state instead of the word valid, e.g. "true (license N state S)".
		frame.report(frame.fLauncher.checkLicense() + " (" + outcome(frame.fLauncher, false) + ")", "Check license");
	}

	/**
	 * With no license it names the file the reader uses. Otherwise it gives the license number
	 * followed by " valid" when valid is true, or by " state " and the license state.
	 */
	static String outcome(ProtectionLauncher launcher, boolean valid) {
		License license = launcher.getLicenseHost().getLicense();
		if (license == null) {
			return "no license (" + launcher.getLicenseReader().getLicenseFile() + ")";
		}
		return "license " + license.getLicenseNumber() + (valid ? " valid" : " state " + license.getLicenseState());
	}

	public ExampleApplication() {
		super("Example protected application");
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("License");
		for (int i = 0; i < ITEMS.length; i++) {
			JMenuItem item = new JMenuItem(ITEMS[i]);
			item.addActionListener(this);
			menu.add(item);
		}
		menu.addSeparator();
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(this);
		menu.add(exit);
		menuBar.add(menu);
		setJMenuBar(menuBar);
		getContentPane().add(lblStatus, BorderLayout.CENTER);
		// Closing the window goes through exit, so the launcher is released instead of the frame
		// just closing.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		setSize(520, 240);
		setLocationRelativeTo(null);
	}

	/**
	 * Matches the item text against ITEMS; any other command, which here can only be "Exit", ends
	 * the program.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		Object result;
		if (command.equals(ITEMS[0])) {
			result = Boolean.valueOf(fLauncher.checkLicense()) + " (" + outcome(fLauncher, false) + ")";
		} else if (command.equals(ITEMS[1])) {
			fLauncher.showAboutDialog();
			result = "closed";
		} else if (command.equals(ITEMS[2])) {
			result = Boolean.valueOf(fLauncher.upgradeLicense());
		} else if (command.equals(ITEMS[3])) {
			result = Integer.valueOf(fLauncher.deactivateLicense());
		} else if (command.equals(ITEMS[4])) {
			result = Boolean.valueOf(fLauncher.checkoutLicense(true));
		} else if (command.equals(ITEMS[5])) {
			result = Boolean.valueOf(fLauncher.updateLicenseFromLicensingServer(true));
		} else {
			exit();
			return;
		}
		report(result, command);
	}

	protected void report(final Object result, final String command) {
		System.out.println(command + ": " + result);
		// The label is changed on the event thread because report is also called from main.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				lblStatus.setText(command + ": " + result);
			}
		});
	}

	protected void exit() {
		fLauncher.release();
		System.exit(0);
	}

	/**
	 * actionPerformed matches these by index, so adding or reordering entries must keep its
	 * branches in step.
	 */
	static final String[] ITEMS = { "Check license", "About", "Upgrade license", "Deactivate license", "Check out license",
			"Update license from licensing server" };

	protected ProtectionLauncher fLauncher;

	protected JLabel lblStatus = new JLabel("", SwingConstants.CENTER);
}
