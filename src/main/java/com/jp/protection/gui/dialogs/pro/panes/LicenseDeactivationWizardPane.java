/*
 * Asks the user to confirm license deactivation with a checkbox and performs the deactivation when
 * the wizard leaves this pane through next(). canNext depends on the checkbox and on the license
 * host allowing deactivation, and ticking the box calls update(). next() calls the host's
 * deactivateLicense, stores the returned key on the LicenseDeactivationWizard, and may redirect to
 * another pane with an error message depending on the license state and fOptions. The pane never
 * finishes the wizard itself.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;
import com.jp.protection.pub.pro.LicenseHostPro;

import dev.gui.wizard.WizardDialog;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Wizard pane asking the user to confirm the license deactivation
 */
public class LicenseDeactivationWizardPane extends WizardPane
    implements ActionListener
{
  /**
   * Twelve entries from the static block: resource keys, a UIManager icon key at index 1, label
   * text fragments, and at index 11 the pane name that next() redirects to.
   */
  private static final String[] strings;

  /** Resource strings */
  static ResourceBundle res;

  /** Panel header with description and image */
  WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();

  /** Checkbox to set the confirmation for license deactivation */
  JCheckBox chkConfirmation = new JCheckBox();
  /** Label for the note */
  JLabel lblNote = new JLabel();

  /** Fill panel for layout purposes */
  JPanel pnlFill = new JPanel();

  /** Unique pane name for programmatic access */
  public static final String NAME;

  /** Construct the license deactivation wizard pane */
  public LicenseDeactivationWizardPane()
  {
    // Any failure in jbInit is printed, and the pane is returned partly built.
    try
    {
      setName(NAME);
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  protected LicenseHostPro getLicenseHost()
  {
    // Reads the inherited fWizardDialog field directly; it must be a LicenseDeactivationWizard or
    // the cast throws.
    return ((LicenseDeactivationWizard)fWizardDialog).getLicenseHost();
  }


  public String next()
  {
    String result = fNextPaneName;
    LicenseHostPro host = getLicenseHost();
    // Deactivation happens here, on each call of next(); the returned key is handed to the wizard.
    String deactivationKey = host.deactivateLicense();
    ((LicenseDeactivationWizard)fWizardDialog).setDeactivationKey(deactivationKey);

    // Reloads the license with getLicense(false). If its state is anything but 5 and
    // checkBit(fOptions, 4) holds, the wizard goes to strings[11] after an error dialog; otherwise
    // fNextPaneName stands.
    if (host.getLicense(false).getLicenseState() != 5 && BitTools.checkBit(fOptions, 4)) {
      result = strings[11];
      WizardDialog.error(this, res.getString(strings[10]));
    }
    return result;
  }


  // deactivation of license
  public boolean canNext()
  {
    // Needs both the ticked checkbox and the host's canDeactivateLicense; toggling the box reaches
    // update() through actionPerformed.
    return chkConfirmation.isSelected() && getLicenseHost().canDeactivateLicense();
  }

  private void jbInit() throws Exception
  {
    // The pane registers itself as the checkbox listener, so actionPerformed below receives its
    // clicks.
    setPreferredSize(new Dimension(370, 220));
    chkConfirmation.addActionListener(this);
    setLayout(new GridBagLayout());

    // lblIcon
    lblIcon.setIcon(UIManager.getIcon(strings[1]));

    // pnlWizardHeader
    pnlWizardHeader.setDescriptionText(res.getString(strings[7]));
    pnlWizardHeader.setNameText(res.getString(strings[6]));

    // chkConfirmation
    chkConfirmation.setText(res.getString(strings[0]));

    // lblNote
    lblNote.setRequestFocusEnabled(true);
    // The note is assembled from constant fragments around two bundle texts.
    lblNote.setText(strings[4]
        + res.getString(strings[9]) + strings[8]
        + strings[2]
        + res.getString(strings[3])
        + strings[5]
        );

    // Top alignment keeps the note level with the icon on row 1.
    lblNote.setVerticalAlignment(SwingConstants.TOP);

    // pnlFill
    pnlFill.setMinimumSize(new Dimension(0, 0));
    pnlFill.setPreferredSize(new Dimension(0, 0));
    // The header is on row 0 across two columns; the icon in column 0 and the note in column 1
    // share row 1; the checkbox spans row 2; the fill panel on row 3 takes all spare height.
    add(pnlWizardHeader, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(chkConfirmation, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
        ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
    add(lblNote, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 0), 0, 0));
    add(pnlFill, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    add(lblIcon, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
    ,GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));


  }

  public boolean canFinish()
  {
    // This pane never ends the wizard; the flow continues only through next().
    return false;
  }

  public int finish()
  {
    return 0;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == chkConfirmation)
    {
      // Only checkbox events are handled; other sources are ignored.
      update();
    }
  }

  /**
   * Gets the deactivation options.
   * @return the deactivation options.
   */
  public int getOptions()
  {
    return fOptions;
  }

  /**
   * Sets the deactivation options.
   *
   * @param options the deactivation options.
   */
  public void setOptions(int options)
  {
    // Unlike the activation pane, no refresh runs here; the value is read only when next() tests
    // it.
    fOptions = options;
  }

  protected int fOptions = LicenseDeactivationWizard.DEFAULT_OPTIONS;
/**
 * Declared after jbInit in the source, but field initializers run before the constructor body, so
 * the label exists when jbInit sets its icon.
 */
JLabel lblIcon = new JLabel();
/**
 * Runs once at class load, so NAME, strings and res are set before any constructor reads them.
 */
static
{
  String[] values = new String[12];
  NAME = decode(prepare(""));
  values[0] = decode(prepare(""));
  values[1] = decode(prepare(""));
  values[2] = decode(prepare(""));
  values[3] = decode(prepare(""));
  values[4] = decode(prepare(""));
  values[5] = decode(prepare(""));
  values[6] = decode(prepare(""));
  values[7] = decode(prepare(""));
  values[8] = decode(prepare(""));
  values[9] = decode(prepare(""));
  values[10] = decode(prepare(""));
  values[11] = decode(prepare(""));
  strings = values;
  res = ResourceBundle.getBundle(decode(prepare("")));
}

  /** First step of decoding the obfuscated string constants: single characters get an extra mask */
  private static char[] prepare(String s)
  {
    char[] chars = s.toCharArray();
    // Only one-character input gets this extra XOR; empty and longer inputs are returned
    // unchanged.
    if (chars.length == 1)
      chars[0] ^= 0x44;
    return chars;
  }

  /** Second step of decoding the obfuscated string constants: a cyclic XOR key */
  private static String decode(char[] chars)
  {
    // XORs each char in place with a key picked by its index mod 5; for example, index 6 uses the
    // key for case 1, which is 25.
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 3;
          break;
        case 1:
          key = 25;
          break;
        case 2:
          key = 42;
          break;
        case 3:
          key = 17;
          break;
        default:
          key = 68;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
  }
}
