/*
 * Runs a LicensingWizardPro license request on a worker thread while this progress pane is shown,
 * then processes the result on the Swing event thread. start launches the thread, which calls
 * request and, whether that returns or throws, queues processRequestResult through invokeLater.
 * stop halts that thread. Names and header texts come from decrypt followed by decode.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicensingWizardPro;

import dev.gui.wizard.ProgressWizardPane;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * <p>
 * Wizard pane that shows progress while a license is requested.
 * </p>
 * 
 */
public class LicensingWizardProgressPane extends ProgressWizardPane {
  public static final String NAME = decode(decrypt(""));

  /**
   * Thread that is running.
   */
  protected Thread fThread;

  static ResourceBundle res = ResourceBundle.getBundle(decode(decrypt("")));

  /**
   * Creates a new instance.
   */
  public LicensingWizardProgressPane() {
    setName(NAME);
    pnlWizardHeader.setDescriptionText(res.getString(strs[0]));
    pnlWizardHeader.setNameText(res.getString(strs[3]));
    putClientProperty(strs[2], strs[1]);
  }

  /**
   * 
   * @see dev.gui.wizard.ProgressWizardPane#start()
   */
  public boolean start() {
    super.start();
    fThread = new Thread() {
      public void run() {
        // getWizardDialog must return a LicensingWizardPro, or the cast fails on the worker
        // thread.
        final LicensingWizardPro wizard = (LicensingWizardPro) getWizardDialog();
        try {
          wizard.request();
        } finally {
          // The finally block queues result processing even when request throws.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              wizard.processRequestResult();
            }
          });
        }
      }
    };
    fThread.start();
    // Returns at once, while the request goes on in the background.
    return true;
  }

  /**
   * On thread stop.
   * 
   * @return
   * @see dev.gui.wizard.ProgressWizardPane#stop()
   */
  public boolean stop() {
    // stop can be called before start, when no thread exists.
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
  private static final String[] strs = { decode(decrypt("")),
      decode(decrypt("")), decode(decrypt("")),
      decode(decrypt("")) };

  private static char[] decrypt(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 28;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, size = chars.length; i < size; i++) {
      // Keys cycle every five characters: index 5 gives 5 % 5 = 0 and uses 1 again.
      switch (i % 5) {
      case 0:
        chars[i] ^= 1;
        break;
      case 1:
        chars[i] ^= 100;
        break;
      case 2:
        chars[i] ^= 72;
        break;
      case 3:
        chars[i] ^= 88;
        break;
      default:
        chars[i] ^= 28;
        break;
      }
    }
    return new String(chars).intern();
  }
}
