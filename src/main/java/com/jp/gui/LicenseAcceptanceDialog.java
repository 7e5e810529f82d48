package com.jp.gui;

import dev.gui.GradientPanel;
import dev.gui.OkCancelHelpDialog;
import dev.gui.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * This dialog used to accept or reject license.
 *
 */
public class LicenseAcceptanceDialog extends OkCancelHelpDialog
{
    static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));

    /**
     * Basic constructor
     */
    public LicenseAcceptanceDialog()
    {
        try
        {
            jbInit();
            setLicenseAccepted(false);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Basic constructor with parent component.
     * @param parentComponent - parent window
     */
    public LicenseAcceptanceDialog(Component parentComponent)
    {
        super(JOptionPane.getFrameForComponent(parentComponent));
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * @return true if license was accepted
     */
    public boolean isLicenseAccepted()
    {
        return fLicenseAccepted;
    }

    /**
     * @param licenseAccepted - true if license was accepted where
     * interface must hide Ok button and radio buttons Accept and Reject
     * and only show the license. Otherwise false must be passed where
     * interface must show Ok button, radio buttons Accept and Reject
     * and prompt that requirement to accept or reject license.
     */
    public void setLicenseAccepted(boolean licenseAccepted)
    {
        fLicenseAccepted = licenseAccepted;
        if(fLicenseAccepted)
        {
            lblPrompt.setText(res.getString(strings[2]));
            rbtnAccept.setVisible(false);
            rbtnReject.setVisible(false);
            btnOk.setVisible(false);
            btnCancel.setText(res.getString(strings[3]));
        }
        else
        {
            lblPrompt.setText(res.getString(strings[1]));
            rbtnAccept.setVisible(true);
            rbtnReject.setVisible(true);
            btnOk.setVisible(true);
            btnCancel.setText(res.getString(strings[0]));
        }
    }

    protected boolean fLicenseAccepted = false;
    protected JPanel pnlLicense = new JPanel();
    protected GridBagLayout gridBagLayout1 = new GridBagLayout();
    protected JLabel lblPrompt = new JLabel();
    protected JScrollPane fScrollPane = new JScrollPane();

    private void jbInit() throws Exception
    {
        btnHelp.setVisible(false);
        this.setModal(true);
        this.setTitle(res.getString(strings[10]));
        pnlLicense.setLayout(gridBagLayout1);
        lblPrompt.setIcon(UIManager.getIcon(strings[6]));
        btnOk.setText(res.getString(strings[4]));
        btnOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnOK_actionPerformed(e);
            }
        });
        btnCancel.setText(res.getString(strings[0]));
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnCancel_actionPerformed(e);
            }
        });
        fScrollPane.setPreferredSize(new Dimension(450, 300));
        edtLicenseText.setEditable(false);
        edtLicenseText.setContentType(strings[9]);
        rbtnAccept.setText(res.getString(strings[7]));
        rbtnAccept.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                rbtnAccept_actionPerformed(e);
            }
        });
        rbtnReject.setText(res.getString(strings[8]));
        rbtnReject.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                rbtnReject_actionPerformed(e);
            }
        });
        pnlHeader.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEADING);
        pnlHeader.setOpaque(false);
        rbtnReject.setSelected(true);
        getContentPane().add(pnlLicense, strings[5]);
        pnlLicense.add(fScrollPane, new GridBagConstraints(0, 1, 4, 1, 100.0D, 100.0D,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 0, 5), 0, 0));
        pnlLicense.add(rbtnAccept, new GridBagConstraints(0, 2, 2, 1, 1.0D, 0.0D,
                GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 0, 0), 0, 0));
        pnlLicense.add(rbtnReject, new GridBagConstraints(0, 3, 2, 1, 0.0D, 0.0D,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));
        pnlLicense.add(pnlHeader, new GridBagConstraints(0, 0, 4, 1, 0.0D, 0.0D,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 5), 0, 0));
        pnlHeader.add(lblPrompt);
        fScrollPane.getViewport().add(edtLicenseText, null);
        btnOk.setEnabled(false);
        fAcceptButtonGroup.add(rbtnAccept);
        fAcceptButtonGroup.add(rbtnReject);
        UIUtils.applyComponentOrientation(this);
    }

    void btnOK_actionPerformed(ActionEvent e)
    {
        setModalResult(1);
        setVisible(false);
    }

    void btnCancel_actionPerformed(ActionEvent e)
    {
        setModalResult(2);
        setVisible(false);
    }

    /**
     * @return content of the edit box.
     */
    public String getLicenseText()
    {
        return edtLicenseText.getText();
    }

    /**
     * Sets content of the edit box.
     * @param value - text
     */
    public void setLicenseText(String value)
    {
        edtLicenseText.setText(value);
        edtLicenseText.setCaretPosition(0);
    }

    /**
     * This static method used to accept or reject license.
     * @param parentComponent - parent window
     * @param title - dialog title or null to leave default
     * @param licenseText - text of the license
     * @return true if license was accepted and Ok button was pressed
     */
    public static boolean acceptLicense(Component parentComponent, String title, String licenseText)
    {
        boolean result;
        LicenseAcceptanceDialog dlg = new LicenseAcceptanceDialog(parentComponent);
        try
        {
            if(title != null)
                dlg.setTitle(title);
            dlg.setLicenseText(licenseText);
            dlg.setLicenseAccepted(false);
            dlg.pack();
            dlg.centerOnOwner();
            dlg.setVisible(true);
            result = dlg.getModalResult() == 1;
        }
        finally
        {
            dlg.dispose();
        }
        return result;
    }

    /**
     * This static method used to view license without accept or reject it.
     * @param parentComponent - parent window
     * @param title - dialog title or null to leave default
     * @param licenseText - text of the license
     */
    public static void viewLicense(Component parentComponent, String title, String licenseText)
    {
        LicenseAcceptanceDialog dlg = new LicenseAcceptanceDialog(parentComponent);
        try
        {
            if(title != null)
                dlg.setTitle(title);
            dlg.setLicenseText(licenseText);
            dlg.setLicenseAccepted(true);
            dlg.pack();
            dlg.centerOnOwner();
            dlg.setVisible(true);
        }
        finally
        {
            dlg.dispose();
        }
    }

    JEditorPane edtLicenseText = new JEditorPane();
    JRadioButton rbtnAccept = new JRadioButton();
    JRadioButton rbtnReject = new JRadioButton();
    ButtonGroup fAcceptButtonGroup = new ButtonGroup();
    JPanel pnlHeader = new GradientPanel();
    FlowLayout flowLayout1 = new FlowLayout();

    void rbtnAccept_actionPerformed(ActionEvent e)
    {
        btnOk.setEnabled(rbtnAccept.isSelected());
    }

    void rbtnReject_actionPerformed(ActionEvent e)
    {
        btnOk.setEnabled(rbtnAccept.isSelected());
    }



    private static final String[] strings = {
            decode(toChars("")),  //0
            decode(toChars("")),  //1
            decode(toChars("")),  //2
            decode(toChars("")),  //3
            decode(toChars("")),  //4
            decode(toChars("")),  //5
            decode(toChars("")),  //6
            decode(toChars("")),  //7
            decode(toChars("")),  //8
            decode(toChars("")),  //9
            decode(toChars(""))   //10
    };

    /**
     * First unscrambling step: a single-character string gets its only character XOR-ed.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x12;
        return chars;
    }

    /**
     * Second unscrambling step: XOR with a five-value key cycled by position.
     */
    private static String decode(char[] chars)
    {
        for(int i = 0, length = chars.length; i < length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0: key = 67; break;
                case 1: key = 12; break;
                case 2: key = 78; break;
                case 3: key = 119; break;
                default: key = 18; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
