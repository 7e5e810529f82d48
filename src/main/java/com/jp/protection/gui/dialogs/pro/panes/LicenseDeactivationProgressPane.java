package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;

import dev.gui.wizard.ProgressWizardPane;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 *  Progress pane that deactivates the license online
 *  and lets the wizard process the result afterwards
 */
public class LicenseDeactivationProgressPane extends ProgressWizardPane
{
  /** Resource strings */
  static ResourceBundle res;

  /** Name of the wizard pane */
  public static final String NAME;

  /** Create the deactivation progress pane */
  public LicenseDeactivationProgressPane()
  {
    setName(NAME); // ui pane name for programmatic control
    pnlWizardHeader.setDescriptionText(res.getString(strings[1]));
    pnlWizardHeader.setNameText(res.getString(strings[0]));

    putClientProperty(strings[3], strings[2]);
  }

  // thread performing the online deactivation
  protected Thread fThread;

  /** Start a thread that deactivates the license online */
  public boolean start()
  {
    super.start();

    // the thread performs the deactivation and then lets the wizard process the result
    fThread = new Thread()
    {
      public void run()
      {
        LicenseDeactivationWizard wiz = (LicenseDeactivationWizard)getWizardDialog();
        try
        {
          wiz.deactivateOnline(); // process a deactivation online
        }
        finally
        {
          // use invoke later to post the result handling to the AWT event queue
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              wiz.processDeactivationResult();
            }
          });
        }
      }
    };
    // instigate the job
    fThread.start();
    return true;
  }

  public boolean stop()
  {
    if (fThread != null) {
      fThread.stop();
    }
    return true;
  }

  protected String getCancelPrompt()
  {
    return null;
  }

  private static final String[] strings;
  static
  {
    String[] values = new String[4];
    NAME = decode(prepare(""));
    values[0] = decode(prepare(""));
    values[1] = decode(prepare(""));
    values[2] = decode(prepare(""));
    values[3] = decode(prepare(""));
    strings = values;
    res = ResourceBundle.getBundle(decode(prepare("")));
  }

  /** First step of decoding the obfuscated string constants: single characters get an extra mask */
  private static char[] prepare(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0xd;
    return chars;
  }

  /** Second step of decoding the obfuscated string constants: a cyclic XOR key */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 69;
          break;
        case 1:
          key = 11;
          break;
        case 2:
          key = 112;
          break;
        case 3:
          key = 24;
          break;
        default:
          key = 13;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
