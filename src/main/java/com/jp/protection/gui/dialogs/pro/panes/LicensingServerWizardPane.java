/*
 * Lets the user pick or type a licensing server address in an editable combo box. The box is
 * filled from the addresses known to LicensingServiceProviderFactory and extended by network
 * discovery. The constructor wires one LicensingServiceNetworkDiscovery to both the combo box and
 * a progress component that reports the search through the FMT_FINDING and FMT_FOUND formats. Each
 * activate refills the list, then refocuses the box and restarts discovery on the event thread.
 * next and finish read the choice through getLicensingServer, which treats a blank entry as none.
 * With no entry they show an error and return focus to the box.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.pub.pro.lserver.LicensingServiceNetworkDiscovery;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;

import dev.gui.net.NetworkDiscoveryCombobox;
import dev.gui.net.NetworkDiscoveryProgress;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.net.NetworkDiscovery;
import dev.util.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Wizard pane for choosing the licensing server.
 * </p>
 * 
 */
public class LicensingServerWizardPane extends WizardPane {
  /**
   * The bundle is loaded once at class initialization, and every pane shares it.
   */
  static ResourceBundle res = ResourceBundle
      .getBundle(decode(decrypt("")));

  WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
  JLabel lblLicensingServer = new JLabel();
  NetworkDiscoveryCombobox cbxLicensingServer = new NetworkDiscoveryCombobox();
  NetworkDiscoveryProgress fNetworkDiscoveryProgress = new NetworkDiscoveryProgress();
  JPanel pnlFillV = new JPanel();

  public static final String NAME = decode(decrypt(""));

  /**
   * Creates a new instance.
   */
  public LicensingServerWizardPane() {
    setName(NAME);
    try {
      jbInit();
      putClientProperty(strs[4], strs[5]);
      // One discovery object is shared: the combo box drives it and the progress component listens
      // to it.
      NetworkDiscovery discovery = new LicensingServiceNetworkDiscovery(strs[6]);
      cbxLicensingServer.setNetworkDiscovery(discovery);
      discovery.addNetworkDiscoveryListener(fNetworkDiscoveryProgress);
      // These formats are static fields, built when the class loads, before any constructor runs.
      fNetworkDiscoveryProgress.setFindingFormat(FMT_FINDING);
      fNetworkDiscoveryProgress.setFoundFormat(FMT_FOUND);
    } catch (Exception e) {
      // A failure anywhere in this block is only printed, so the pane can be left with discovery
      // unwired.
      e.printStackTrace();
    }
  }

  /**
   * Retrieves the protocol.
   * 
   * @return The protocol value.
   */
  public String getProtocol() {
    return cbxLicensingServer.getNetworkDiscovery().getProtocol();
  }

  /**
   * Sets the protocol.
   * 
   * @param protocol
   *          The protocol to set.
   */
  public void setProtocol(String protocol) {
    cbxLicensingServer.getNetworkDiscovery().setProtocol(protocol);
  }

  /**
   * Fills the combo box with the known licensing server addresses.
   */
  protected void fillLicensingServerCombobox() {
    // Clearing first keeps repeated activations from adding the same address twice.
    cbxLicensingServer.removeAllItems();
    String[] addresses = LicensingServiceProviderFactory.getInstance().getProviderAddresses();
    // Sorts the provider's array in place in natural String order, so "b", "a" is listed as "a",
    // "b".
    Arrays.sort(addresses);
    for (int i = 0; i < addresses.length; i++) {
      cbxLicensingServer.addItem(addresses[i]);
    }
    // Falls back to the first sorted address only when nothing is selected. An empty address list
    // leaves the selection as it is.
    if (cbxLicensingServer.getSelectedItem() == null && addresses.length > 0) {
      cbxLicensingServer.setSelectedItem(addresses[0]);
    }
  }

  private void jbInit() throws Exception {
    setLayout(new GridBagLayout());
    // Editable so the user can type an address that discovery has not found.
    cbxLicensingServer.setEditable(true);
    cbxLicensingServer.setSelectFirstAddress(true);
    pnlWizardHeader.setDescriptionText(res.getString(strs[1]));
    pnlWizardHeader.setNameText(res.getString(strs[2]));
    lblLicensingServer.setLabelFor(cbxLicensingServer);
    lblLicensingServer.setText(res.getString(strs[0]));
    // A zero minimum size lets the filler shrink completely when space is short.
    pnlFillV.setMinimumSize(new Dimension(0, 0));
    add(pnlWizardHeader, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(lblLicensingServer, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
    add(cbxLicensingServer, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 0), 0, 0));
    add(fNetworkDiscoveryProgress, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    // Row 20 with weighty 1.0 puts the filler below every other row, where it takes the spare
    // height and keeps the fields at the top.
    add(pnlFillV, new GridBagConstraints(1, 20, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * 
   * @param lastPaneName
   * @see dev.gui.wizard.WizardPane#activate(java.lang.String)
   */
  public void activate(String lastPaneName) {
    super.activate(lastPaneName);
    fillLicensingServerCombobox();
    // Deferred to the event queue so that focus and discovery start only after the pane has been
    // activated.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        cbxLicensingServer.requestFocus();
        try {
          // Stopping before starting turns each activation into a fresh search instead of a second
          // overlapping one. Any exception is dropped and activation still completes.
          cbxLicensingServer.stop();
          cbxLicensingServer.start();
        } catch (Exception e) {
        }
      }
    });
  }

  /**
   * Returns licensing server address.
   * 
   * @return
   */
  public String getLicensingServer() {
    String address = (String) cbxLicensingServer.getSelectedItem();
    // Any text that StringUtils.noValue rejects becomes null, so callers test a single value.
    if (StringUtils.noValue(address)) {
      address = null;
    }
    return address;
  }

  /**
   * Sets licensing server.
   * 
   * @param address
   */
  public void setLicensingServer(String address) {
    cbxLicensingServer.setSelectedItem(address);
  }
  /**
   * strs must stay above the static blocks below. Static initializers run in textual order, and
   * otherwise strs would still be null when the formats read it.
   */
  private static final String[] strs = { decode(decrypt("")),
      decode(decrypt("")),
      decode(decrypt("")), decode(decrypt("")),
      decode(decrypt("")), decode(decrypt("")), decode(decrypt("")),
      decode(decrypt("")),
      decode(decrypt("")),
      decode(decrypt("")),
      decode(decrypt("")) };
  static final protected MessageFormat FMT_FINDING;
  static {
    FMT_FINDING = new MessageFormat(res.getString(strs[10]));
  }
  static final protected MessageFormat FMT_FOUND;
  static {
    FMT_FOUND = new MessageFormat(res.getString(strs[9]));
  }

  /**
   * 
   * @return
   * @see dev.gui.wizard.WizardPane#next()
   */
  public String next() {
    // A usable address leads to the pane named by strs[8]. Without one, the error is shown and
    // strs[7] is returned instead.
    if (getLicensingServer() != null) {
      return strs[8];
    } else {
      error();
      cbxLicensingServer.requestFocus();
      return strs[7];
    }
  }

  /**
   * Shows the error for a missing licensing server.
   */
  protected void error() {
    error(res.getString(strs[3]));
  }

  /**
   * 
   * @return
   * @see dev.gui.wizard.WizardPane#canFinish()
   */
  public boolean canFinish() {
    // Always true. Validation happens in finish, which can refuse.
    return true;
  }

  /**
   * 
   * @return
   * @see dev.gui.wizard.WizardPane#finish()
   */
  public int finish() {
    // Returns 0 to refuse finishing when no address is entered, and 1 otherwise.
    if (getLicensingServer() == null) {
      error();
      cbxLicensingServer.requestFocus();
      return 0;
    }
    return 1;
  }

  /**
   * 
   * @return
   * @see dev.gui.wizard.WizardPane#canNext()
   */
  public boolean canNext() {
    // Always true. next does the check and reports the error.
    return true;
  }

  /**
   * Only a one-character input is changed. The key here differs from the keys used by the other
   * panes.
   */
  private static char[] decrypt(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 23;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, size = chars.length; i < size; i++) {
      // Position modulo five selects the key: index 6 gives 6 % 5 = 1 and uses 46.
      switch (i % 5) {
      case 0:
        chars[i] ^= 31;
        break;
      case 1:
        chars[i] ^= 46;
        break;
      case 2:
        chars[i] ^= 5;
        break;
      case 3:
        chars[i] ^= 49;
        break;
      default:
        chars[i] ^= 23;
        break;
      }
    }
    return new String(chars).intern();
  }
}
