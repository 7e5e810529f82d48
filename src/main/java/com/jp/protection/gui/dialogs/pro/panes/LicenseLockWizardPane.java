package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseLockWizard;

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
 * <p>
 * Wizard pane that is used when the license is locked.
 * </p>
 * 
 */
public class LicenseLockWizardPane extends WizardPane implements ActionListener {
  /**
   * Returns the issue description.
   * 
   * @return
   */
  public String getIssueDescription() {
    return pnlWizardHeader.getDescriptionText();
  }

  /**
   * Sets the issue description.
   * 
   * @param description
   */
  public void setIssueDescription(String description) {
    pnlWizardHeader.setDescriptionText(description);
  }

  /**
   * Returns the issue name.
   * 
   * @return
   */
  public String getIssueName() {
    return pnlWizardHeader.getNameText();
  }

  /**
   * Sets the issue name.
   * 
   * @param name
   */
  public void setIssueName(String name) {
    pnlWizardHeader.setNameText(name);
  }

  /** 
   * Enabled options as a bit set.
   */
  protected int fOptions = LicenseLockWizard.DEFAULT_OPTIONS;

  public static final String NAME = decode(decrypt(""));

  WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
  JRadioButton rbtnTryAgain = new JRadioButton();
  JRadioButton rbtnWait = new JRadioButton();

  static ResourceBundle res = ResourceBundle
      .getBundle(decode(decrypt("")));
  ButtonGroup fButtonGroup = new ButtonGroup();
  JPanel pnlFill = new JPanel();

  /**
   * Creates a new instance.
   */
  public LicenseLockWizardPane() {
    setName(NAME);
    try {
      jbInit();
      putClientProperty(strs[6], strs[7]);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    setLayout(new GridBagLayout());
    pnlWizardHeader.setDescriptionText(res.getString(strs[1]));
    pnlWizardHeader.setNameText(res.getString(strs[3]));
    rbtnTryAgain.setSelected(true);
    rbtnTryAgain.setText(res.getString(strs[0]));
    rbtnTryAgain.addActionListener(this);
    rbtnWait.setText(res.getString(strs[2]));
    rbtnWait.addActionListener(this);
    add(pnlWizardHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(rbtnTryAgain, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
    add(rbtnWait, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    fButtonGroup.add(rbtnTryAgain);
    fButtonGroup.add(rbtnWait);
    add(pnlFill, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * 
   * @param dialog
   * @see dev.gui.wizard.WizardPane#setWizardDialog(dev.gui.wizard.WizardDialog)
   */
  public void setWizardDialog(WizardDialog dialog) {
    super.setWizardDialog(dialog);
    updateOptions();
  }

  /**
   * 
   * @return
   * @see dev.gui.wizard.WizardPane#canNext()
   */
  public boolean canNext() {
    return rbtnTryAgain.isVisible() || rbtnWait.isVisible();
  }

  /**
   * Checks if licensing server address is known.
   * 
   * @return If licensing server is known.
   */
  protected boolean isLicensingServerAddressKnown() {
    return ((LicenseLockWizard) fWizardDialog).isLicensingServerAddressKnown();
  }

  /**
   * Returns next pane to go to.
   * 
   * @return
   * @see dev.gui.wizard.WizardPane#next()
   */
  public String next() {
    if (!isLicensingServerAddressKnown() && BitTools.checkBit(fOptions, LicenseLockWizard.OPTION_CHOOSE_LS)) {
      return strs[4];
    }
    return strs[5];
  }

  /**
   * Checks if the process can be finished.
   * 
   * @return
   * @see dev.gui.wizard.WizardPane#canFinish()
   */
  public boolean canFinish() {
    // Finishing is allowed when the licensing server address is known or choosing one is not enabled.
    return isLicensingServerAddressKnown() || !BitTools.checkBit(fOptions, LicenseLockWizard.OPTION_CHOOSE_LS);
  }

  /**
   * Finishes the wizard.
   * 
   * @return
   * @see dev.gui.wizard.WizardPane#finish()
   */
  public int finish() {
    return 1;
  }

  /**
   * Returns the options.
   * 
   * @return
   */
  public int getOptions() {
    return fOptions;
  }

  /**
   * Sets the options.
   * 
   * @param options
   */
  public void setOptions(int options) {
    if (fOptions != options) {
      fOptions = options;
      updateOptions();
    }
  }

  /**
   * Updates the GUI based on options set.
   */
  protected void updateOptions() {
    rbtnTryAgain.setVisible(BitTools.checkBit(fOptions, LicenseLockWizard.OPTION_TRY_AGAIN));
    rbtnWait.setVisible(BitTools.checkBit(fOptions, LicenseLockWizard.OPTION_WAIT));
    if (rbtnTryAgain.isVisible()) {
      rbtnTryAgain.setSelected(true);
      fSelectedOption = LicenseLockWizard.OPTION_TRY_AGAIN;
    } else if (rbtnWait.isVisible()) {
      rbtnWait.setSelected(true);
      fSelectedOption = LicenseLockWizard.OPTION_WAIT;
    }
  }

  /**
   * Returns the selected option.
   * 
   * @return
   */
  public int getSelectedOption() {
    return fSelectedOption;
  }

  /** 
   * The selected option. 
   */
  protected int fSelectedOption = LicenseLockWizard.OPTION_TRY_AGAIN;
  
  private static final String[] strs = { decode(decrypt("")), decode(decrypt("")),
      decode(decrypt("")), decode(decrypt("")), decode(decrypt("")),
      decode(decrypt("")),
      decode(decrypt("")), decode(decrypt("")) };

  /**
   * 
   * @param e
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    if (rbtnTryAgain.isSelected()) {
      fSelectedOption = LicenseLockWizard.OPTION_TRY_AGAIN;
    } else if (rbtnWait.isSelected()) {
      fSelectedOption = LicenseLockWizard.OPTION_WAIT;
    }
    getWizardDialog().update();
  }

  private static char[] decrypt(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'W';
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, size = chars.length; i < size; i++) {
      switch (i % 5) {
      case 0:
        chars[i] ^= 'A';
        break;
      case 1:
        chars[i] ^= '$';
        break;
      case 2:
        chars[i] ^= 'i';
        break;
      case 3:
        chars[i] ^= 'b';
        break;
      default:
        chars[i] ^= 'W';
        break;
      }
    }
    return new String(chars).intern();
  }
}
