/*
 * Presents a wizard step with three mutually exclusive radio buttons for the activation method and
 * turns the chosen one into the name of the next wizard pane. Which buttons are visible comes from
 * the fOptions bit set, which updateOptions applies when the pane joins a dialog or the options
 * change; it then selects the first visible button. Each button click calls the dialog's update().
 * For the online choice, BitTools.checkBit on the license host's license options with argument 4
 * decides between moving to another pane and finishing here. Labels, pane names and the bundle
 * name come from a string table built once at class load.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;

import dev.gui.wizard.WizardDialog;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Wizard pane to choose how the license is activated
 * (online, offline or by choosing a license file)
 */
public class LicenseActivationWizardPane extends WizardPane
{
  /**
   * Eleven entries filled by the static block: indexes 0–4 are resource keys, 5 and 6 the client
   * property value and key, and 7–10 the pane names returned by next().
   */
  private static final String[] strings;
  /**
   * The four issue accessors only forward to the header panel, so text set through them replaces
   * what jbInit loaded from the bundle.
   */
  public String getIssueDescription()
  {
    return pnlWizardHeader.getDescriptionText();
  }

  public void setIssueDescription(String description)
  {
    pnlWizardHeader.setDescriptionText(description);
  }

  public String getIssueName()
  {
    return pnlWizardHeader.getNameText();
  }

  public void setIssueName(String name)
  {
    pnlWizardHeader.setNameText(name);
  }

  /** Resource strings */
  static ResourceBundle res;
  /**
   * Assigned in the static block and passed to setName, so the pane carries this name for lookup.
   */
  public static final String NAME;

  /** Panel header with issue documentation */
  WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();

  /** Radio button for activating the license online */
  JRadioButton rbtnActivateOnline = new JRadioButton();

  /** Radio button for activating the license offline */
  JRadioButton rbtnActivateOffline = new JRadioButton();

  /** Radio button for activating the license after choosing the license file */
  JRadioButton rbtnChooseLicense = new JRadioButton();

  /** Button group to associate all radio buttons */
  ButtonGroup fButtonGroup = new ButtonGroup();

  /** Fill panel for layout purposes */
  JPanel pnlFill = new JPanel();

  /** Create a new license activation wizard pane */
  public LicenseActivationWizardPane()
  {
    // Set before the try, so the pane carries NAME even if jbInit throws.
    setName(NAME);
    try
    {
      jbInit();
      // Runs only when jbInit succeeds; a failure is printed and the pane is left partly built,
      // without this client property.
      putClientProperty(strings[6], strings[5]);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * A field initializer, so it already exists when the constructor body calls jbInit.
   */
  GridBagLayout gridBagLayout = new GridBagLayout();
  private void jbInit() throws Exception
  {
    setLayout(gridBagLayout);

    pnlWizardHeader.setDescriptionText(res.getString(strings[4]));
    pnlWizardHeader.setNameText(res.getString(strings[2]));

    // Online starts selected; updateOptions may later move the selection if the online button is
    // hidden.
    rbtnActivateOnline.setSelected(true);
    rbtnActivateOnline.setText(res.getString(strings[1]));
    // Each radio handler only calls the dialog's update() after the choice changes.
    rbtnActivateOnline.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        rbtnActivateOnline_actionPerformed(e);
      }
    });

    rbtnActivateOffline.setText(res.getString(strings[3]));
    rbtnActivateOffline.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        rbtnActivateOffline_actionPerformed(e);
      }
    });

    rbtnChooseLicense.setText(res.getString(strings[0]));
    rbtnChooseLicense.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        rbtnChooseLicense_actionPerformed(e);
      }
    });

    // The group keeps at most one button selected, which next() and finish() rely on when they
    // test the buttons in order.
    fButtonGroup.add(rbtnActivateOnline);
    fButtonGroup.add(rbtnActivateOffline);
    fButtonGroup.add(rbtnChooseLicense);


    // The header spans both columns on row 0 and stretches horizontally; the first radio gets a
    // 15-pixel top inset to set it apart from the header.
    add(pnlWizardHeader, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(rbtnActivateOnline, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
        ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
    add(rbtnActivateOffline, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
        ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    add(rbtnChooseLicense, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
        ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

    // Row 10 with weighty 1.0 lets this empty panel absorb all spare height, keeping the rows
    // above packed at the top.
    add(pnlFill, new GridBagConstraints(1, 10, 1, 1, 0.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

  }


  public void setWizardDialog(WizardDialog wizard)
  {
    super.setWizardDialog(wizard);
    // Called after super, so button visibility matches fOptions once the pane belongs to a dialog.
    updateOptions();

  }

  public boolean canNext()
  {
    // Only online and offline visibility count; if only the choose-license button is visible, this
    // returns false.
    return rbtnActivateOnline.isVisible() || rbtnActivateOffline.isVisible();
  }

  public String next()
  {
    String result = null;
    // Buttons are tested in order, and with none selected the result stays null. For online,
    // checkBit returning true gives strings[7] and false gives strings[10]. The cast requires the
    // dialog to be a LicenseActivationWizard.
    if (rbtnActivateOnline.isSelected())
      result = BitTools.checkBit(((LicenseActivationWizard)getWizardDialog()).getLicenseHost().getLicense().getLicenseOptions(), 4)
        ? strings[7] : strings[10];
    else if (rbtnActivateOffline.isSelected())
      result = strings[9];
    else if (rbtnChooseLicense.isSelected())
      result = strings[8];
    return result;
  }


  public boolean canFinish()
  {
    boolean result = false;
    // Mirrors next(): finishing is allowed only for online when checkBit(..., 4) is false; offline
    // and choose-license always return false.
    if (rbtnActivateOnline.isSelected())
      result = !BitTools.checkBit(((LicenseActivationWizard)getWizardDialog()).getLicenseHost().getLicense().getLicenseOptions(),
      4);

    return result;
  }


  public int finish()
  {
    // Returns 1 in exactly the case canFinish allows, otherwise 0.
    if (rbtnActivateOnline.isSelected())
      return !BitTools.checkBit(((LicenseActivationWizard)getWizardDialog()).getLicenseHost().getLicense().getLicenseOptions(),
                                4) ? 1 : 0;
    else
      return 0;
  }

  void rbtnActivateOnline_actionPerformed(ActionEvent e)
  {
    getWizardDialog().update();
  }

  void rbtnActivateOffline_actionPerformed(ActionEvent e)
  {
    getWizardDialog().update();
  }

  public void rbtnChooseLicense_actionPerformed(ActionEvent e)
  {
    getWizardDialog().update();
  }

  public int getOptions()
  {
    return fOptions;
  }

  public void setOptions(int options)
  {
    // Equal values skip the refresh, so repeating the same bits leaves the user's current
    // selection alone.
    if (fOptions != options)
    {
      fOptions = options;
      updateOptions();
    }
  }


  /**
   * The online button needs both the OPTION_ACTIVATE_ONLINE bit and
   * LicensingFacadeProvider.hasProviders() to be true.
   */
  protected void updateOptions()
  {
    // show only the enabled activation methods and select the first visible one
    rbtnActivateOnline.setVisible(LicensingFacadeProvider.hasProviders() && BitTools.checkBit(fOptions, LicenseActivationWizard.OPTION_ACTIVATE_ONLINE));
    rbtnActivateOffline.setVisible(BitTools.checkBit(fOptions, LicenseActivationWizard.OPTION_ACTIVATE_OFFLINE));
    rbtnChooseLicense.setVisible(BitTools.checkBit(fOptions, LicenseActivationWizard.OPTION_CHOOSE_LICENSE));

    // If no button is visible, nothing is selected anew, so the old, now hidden choice stays
    // selected while canNext returns false.
    if (rbtnActivateOnline.isVisible())
      rbtnActivateOnline.setSelected(true);
    else if (rbtnActivateOffline.isVisible())
      rbtnActivateOffline.setSelected(true);
    else if (rbtnChooseLicense.isVisible())
      rbtnChooseLicense.setSelected(true);
  }

  // options
  protected int fOptions = LicenseActivationWizard.DEFAULT_OPTIONS;

  /**
   * Runs once at class load, before any instance exists, so NAME, strings and res are ready when
   * the constructor reads them; if getBundle throws, class initialization fails.
   */
  static
  {
    String[] values = new String[11];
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
    strings = values;
    res = ResourceBundle.getBundle(decode(prepare("")));
  }

  /** First step of decoding the obfuscated string constants: single characters get an extra mask */
  private static char[] prepare(String s)
  {
    // toCharArray returns a fresh array, so decode can change it in place.
    char[] chars = s.toCharArray();
    // Only one-character input gets this extra XOR; empty and longer inputs pass through
    // unchanged.
    if (chars.length == 1)
      chars[0] ^= 0x43;
    return chars;
  }

  /** Second step of decoding the obfuscated string constants: a cyclic XOR key */
  private static String decode(char[] chars)
  {
    // Each char is XORed with a key chosen by its index mod 5; for example, index 7 uses the key
    // for case 2, which is 54.
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 42;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 54;
          break;
        case 3:
          key = 113;
          break;
        default:
          key = 67;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
  }
}
