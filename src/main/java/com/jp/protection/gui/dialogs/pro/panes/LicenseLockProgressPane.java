/*
 * Runs the license-lock step of a LicenseLockWizard on a worker thread while this progress pane is
 * shown, then hands control back on the Swing event thread. start launches the thread, which calls
 * lockLicense and, whether that returns or throws, queues processLockLicenseResult through
 * invokeLater. stop halts that thread. The pane name, bundle name and header texts are built at
 * class load by decrypt followed by decode.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseLockWizard;

import dev.gui.wizard.ProgressWizardPane;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * <p>
 * Wizard pane that is used when the license is locked.
 * </p>
 * 
 */
public class LicenseLockProgressPane extends ProgressWizardPane {
  public static final String NAME = decode(decrypt(""));

  /**
   * Thread that is running.
   */
  protected Thread fThread;

  static ResourceBundle res = ResourceBundle
      .getBundle(decode(decrypt("")));

  /**
   * Creates a new instance.
   */
  public LicenseLockProgressPane() {
    setName(NAME);
    pnlWizardHeader.setDescriptionText(res.getString(strs[3]));
    pnlWizardHeader.setNameText(res.getString(strs[0]));
    // strs is declared below this constructor but is filled during class initialization, which
    // finishes before any instance is built.
    putClientProperty(strs[1], strs[2]);
  }

  /**
   * 
   * @see dev.gui.wizard.ProgressWizardPane#start()
   */
  public boolean start() {
    super.start();
    fThread = new Thread() {
      public void run() {
        final LicenseLockWizard wizard = (LicenseLockWizard) getWizardDialog();
        try {
          wizard.lockLicense();
        } finally {
          // The finally block queues the result handler even when lockLicense throws. invokeLater
          // keeps that handler on the event thread.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              wizard.processLockLicenseResult();
            }
          });
        }
      }
    };
    fThread.start();
    return true;
  }

  /**
   * On thread stop.
   * 
   * @return
   * @see dev.gui.wizard.ProgressWizardPane#stop()
   */
  public boolean stop() {
    // stop can come before start, when no thread exists yet.
    if (fThread != null) {
      fThread.stop();
    }
    return true;
  }

  /**
   * 
   * @see dev.gui.wizard.ProgressWizardPane#getCancelPrompt()
   */
  protected String getCancelPrompt() {
    return null;
  }
  private static final String[] strs = { decode(decrypt("")), decode(decrypt("")),
      decode(decrypt("")), decode(decrypt("")) };

  /**
   * Only a one-character input is changed. toCharArray returns a new array, so decode can edit it
   * in place without touching the argument.
   */
  private static char[] decrypt(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'C';
    }
    return chars;
  }

  private static String decode(char[] chars) {
    // Keys repeat every five positions: index 7 gives 7 % 5 = 2 and takes the same key as index 2.
    for (int i = 0, size = chars.length; i < size; i++) {
      switch (i % 5) {
      case 0:
        chars[i] ^= 'H';
        break;
      case 1:
        chars[i] ^= '\\';
        break;
      case 2:
        chars[i] ^= 'T';
        break;
      case 3:
        chars[i] ^= '(';
        break;
      default:
        chars[i] ^= 'C';
        break;
      }
    }
    return new String(chars).intern();
  }
}
