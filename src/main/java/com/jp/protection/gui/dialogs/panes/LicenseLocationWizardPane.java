/*
 * A wizard pane where the user picks a license file in a file-chooser field. It can finish only
 * when the path names a readable file, and on finish it streams that file into the owning dialog's
 * LicenseReader through updateLicense. It never offers a next pane, so it ends the wizard path.
 * The reader comes from fWizardDialog cast to BasicLicenseWizard, so the pane must sit in such a
 * dialog before chooseFile or finish run. Every edit to the text field calls update(), and
 * activating the pane moves focus to the field once already-queued events are handled.
 */
package com.jp.protection.gui.dialogs.panes;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.pub.LicenseReader;

import dev.gui.GenericFileFilter;
import dev.gui.field.FileChooserField;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class LicenseLocationWizardPane extends WizardPane {
    private static final String strings[];

    static {
        // NAME and all fifteen table entries get their values here, each from a literal passed
        // through both xorChars overloads. The block runs before res is computed.
        String strs[] = new String[15];
        NAME = xorChars(xorChars(""));
        strs[0] = xorChars(xorChars(""));
        strs[1] = xorChars(xorChars(""));
        strs[2] = xorChars(xorChars(""));
        strs[3] = xorChars(xorChars(""));
        strs[4] = xorChars(xorChars(""));
        strs[5] = xorChars(xorChars(""));
        strs[6] = xorChars(xorChars(""));
        strs[7] = xorChars(xorChars(""));
        strs[8] = xorChars(xorChars(""));
        strs[9] = xorChars(xorChars(""));
        strs[10] = xorChars(xorChars(""));
        strs[11] = xorChars(xorChars(""));
        strs[12] = xorChars(xorChars(""));
        strs[13] = xorChars(xorChars(""));
        strs[14] = xorChars(xorChars(""));
        strings = strs;
    }

    static ResourceBundle res = ResourceBundle.getBundle(xorChars(xorChars("")));

    /**
     * Name of the LicenseLocationWizardPane.
     */
    public static final String NAME;

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    WizardPaneHeader pnlHeader = new WizardPaneHeader();
    JLabel lblLocation = new JLabel();
    /**
     * This anonymous field fixes its preferred width at 200 and keeps the height the layout
     * computes.
     */
    FileChooserField edtLocation = new FileChooserField() {
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            d.width = 200;
            return d;
        }

        public String chooseFile(String title) {
            // When no title is given, the license file name from the reader is used. This needs
            // the owning dialog to be a BasicLicenseWizard already.
            if ((title == null) || title.equals(""))
                title = getLicenseReader().getLicenseFileName();
            return super.chooseFile(title);
        }
    };
    JPanel pnlFill = new JPanel();

    public LicenseLocationWizardPane() {
        setName(NAME);
        try {
            // Exceptions from building the pane are printed, not rethrown, so construction always
            // returns even with a partly set-up pane.
            jbInit();
            ((JTextField)edtLocation.getField()).getDocument().addDocumentListener(fDocumentListener);
            // Field initializers, including the filter and the document listener, have all run by
            // this point, so jbInit and the listener hookup find them set.
            putClientProperty(strings[7],
                              strings[4]);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public WizardPaneHeader getPaneHeader() {
        return pnlHeader;
    }

    public File getFile() {
        // Nothing is checked here; canFinish is where an empty or unreadable path gets rejected.
        return new File(edtLocation.getValue());
    }

    /**
     * This initializer runs before the constructor body, so the filter exists when jbInit installs
     * it as the only choosable filter.
     */
    protected FileFilter fLicenseFileFilter = new GenericFileFilter(strings[2],
          new String[] {strings[8], strings[6],
          strings[5], strings[3]});

    private void jbInit() throws Exception {
        setChoosableFileFilters(new FileFilter[] { fLicenseFileFilter });
        setLayout(gridBagLayout1);
        pnlHeader.setDescriptionText(res.getString(strings[12]));
        pnlHeader.setNameText(res.getString(strings[11]));
        // The mnemonic is the first char of a resource string; an empty string there would make
        // charAt(0) throw.
        lblLocation.setDisplayedMnemonic(res.getString(strings[14]).charAt(0));
        lblLocation.setLabelFor(edtLocation);
        lblLocation.setText(res.getString(strings[9]));
        edtLocation.setButtonText(res.getString(strings[10]));
        edtLocation.setButtonToolTipText(res.getString(strings[13]));
        // A zero minimum size lets the filler shrink fully when space is short.
        pnlFill.setMinimumSize(new Dimension(0, 0));
        // The header spans both columns of row 0, and the label and field share row 1. The filler
        // in row 2 has weighty 1.0, so it takes the spare height and keeps the other rows at the
        // top.
        this.add(pnlHeader,
                 new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                                        , GridBagConstraints.NORTHWEST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 0, 0, 0), 0, 0));
        this.add(lblLocation,
                 new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(15, 5, 0, 0), 0, 0));
        this.add(edtLocation,
                 new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(15, 5, 0, 0), 0, 0));
        this.add(pnlFill,
                 new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
                                        , GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
    }

    public FileFilter[] getChoosableFileFilters() {
        return edtLocation.getChoosableFileFilters();
    }

    public void setChoosableFileFilters(FileFilter[] choosableFileFilters) {
        edtLocation.setChoosableFileFilters(choosableFileFilters);
    }

    protected DocumentListener fDocumentListener= new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            update();
        }
        public void removeUpdate(DocumentEvent e) {
            update();
        }
        public void changedUpdate(DocumentEvent e) {
            update();
        }
    };


    public boolean canFinish() {
        String s = edtLocation.getValue();
        // Null, "" or an unreadable path yields false. An empty string is rejected before any
        // file-system check runs.
        return ((s != null) && !s.equals("")) &&
                new File(s).canRead();
    }

    protected boolean copyLicense() {
        boolean result= true;
        try {
            // The finally block closes the stream even when updateLicense throws. Any failure,
            // from opening, reading or closing, ends in an error dialog with the exception message
            // appended, a printed stack trace and a false result.
            FileInputStream in= new FileInputStream(new File(edtLocation.getValue()));
            try {
                getLicenseReader().updateLicense(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, res.getString(strings[1]) + e.getMessage(),
                    res.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            result= false;
        }
        return result;
    }

    public int finish() {
        // A successful copy maps to 1 and a failed one to 0.
        return (copyLicense() ? 1 : 0);
    }

    public boolean canNext() {
        return false;
    }

    protected LicenseReader getLicenseReader() {
        // The cast throws ClassCastException if the owning dialog is not a BasicLicenseWizard.
        return ((BasicLicenseWizard)fWizardDialog).getLicenseReader();
    }

    protected void doActivate() {
        edtLocation.requestFocus();
    }

    public void activate(String direction) {
        super.activate(direction);
        // The focus request goes through invokeLater, so it runs after the activation work and any
        // events queued before it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run(){
                doActivate();
            }
        });
    }

    // First decoding step: single-character constants get an extra xor
    private static char[] xorChars(String cs) {
        // Only a one-character input changes here, by XOR with 0x68 (104).
        final char[] buf = cs.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x68;
        }
        return buf;
    }

    // Second decoding step: xor with a repeating five-value key
    private static String xorChars(char[] buf) {
        // The keys cycle with index mod 5 through 96, 61, 51, 40 and 104. A single char ends up
        // XORed with 104 ^ 96 = 8, and the result is interned.
        for (int i = 0; i < buf.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 104;
                    break;
            }
            buf[i] = (char) (buf[i] ^ key);
        }
        return new String(buf).intern();
    }
}
