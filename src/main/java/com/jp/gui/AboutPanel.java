package com.jp.gui;

import com.jp.protection.pub.ProductInfo;

import dev.gui.HyperlinkLabel;
import dev.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class AboutPanel extends JPanel {
    /**
     * Shared by all instances. Its base name and every key looked up in it come from decodeString,
     * and getBundle throws MissingResourceException during class initialization if no bundle
     * matches.
     */
    static ResourceBundle res = ResourceBundle.getBundle(decodeString(decodeChars("")));
    protected JLabel lblLogo = new JLabel();
    protected JLabel lblProductName = new JLabel();
    protected JPanel pnlLicense = new JPanel();
    protected JLabel lblNumber = new JLabel();
    protected JLabel lblExpires = new JLabel();
    protected JLabel lblIssued = new JLabel();
    protected JLabel lblLicense = new JLabel();
    protected Border border1;
    protected JLabel lblLicenseValue = new JLabel();
    protected JLabel lblIssuedValue = new JLabel();
    protected JLabel lblExpiresValue = new JLabel();
    protected JPanel pnlWarning = new JPanel();
    /**
     * The instance initializer makes the note transparent, so the etched pnlWarning behind it
     * shows through.
     */
    protected JTextArea txtNote = new JTextArea() {
        {
            setOpaque(false);
        }
    };
    protected BorderLayout borderLayout1 = new BorderLayout();
    protected JTextField fldNumberValue = new JTextField();
    protected JLabel lblComments = new JLabel();
    protected HyperlinkLabel lblFeedback = new HyperlinkLabel();
    protected JPanel pnlCopyright = new JPanel();
    protected JLabel lblCopyright = new JLabel();
    protected HyperlinkLabel lblSiteURL = new HyperlinkLabel();
    protected JLabel lblRights = new JLabel();
    protected HyperlinkLabel lblShowLicense = new HyperlinkLabel();
    protected FlowLayout flowLayout1 = new FlowLayout();
    GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * Placeholder for license fields that have no value. It is decoded directly rather than read
     * from strs, because strs is declared last and is still null while this static initializer
     * runs.
     */
    public static final String N_A = res.getString(decodeString(decodeChars("")));
    public static final Color ALERT_COLOR = Color.red;
    /**
     * Null means no license section is shown. The click handler reads it again, so it must stay in
     * step with what setLicenseDelegate last displayed.
     */
    protected LicenseDelegate fLicenseDelegate;
    JLabel lblLicensedTo = new JLabel();
    JLabel lblLicensedToValue = new JLabel();

    /**
     * Source of everything the license section shows. setLicenseDelegate checks isLicenseAvailable
     * first and reads the other getters only when it returns true. acceptLicense is called only
     * after the user accepts in LicenseAcceptanceDialog.
     */
    public interface LicenseDelegate {
        public String getLicenseText();

        public void acceptLicense();

        public String getLicenseNumber();

        public String getLicenseIssueInfo();

        public String getLicenseExpireInfo();

        public String getLicenseType();

        public String getLicenseOwner();

        public boolean isLicenseAccepted();

        public boolean isLicenseAvailable();

        public boolean isLicenseOK();

        public String getLicenseState();
    }

    /**
     * Any exception from jbInit is printed and the constructor still returns, so components added
     * after the failing step may be missing from the panel.
     */
    public AboutPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getNoteText() {
        return txtNote.getText();
    }

    public void setNoteText(String text) {
        txtNote.setText(text);
    }

    public int getNoteRows() {
        return txtNote.getRows();
    }

    /**
     * Sets how many text rows the note asks for in its preferred height. jbInit starts it at 4.
     */
    public void setNoteRows(int rows) {
        txtNote.setRows(rows);
    }

    private void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                new Color(142, 142, 142));
        this.setLayout(gridBagLayout);
        pnlLicense.setLayout(new GridBagLayout());
        lblNumber.setText(res.getString(strs[14]));
        lblExpires.setText(res.getString(strs[18]));
        lblIssued.setText(res.getString(strs[5]));
        lblLicense.setText(res.getString(strs[12]));
        // Stays hidden until a non-null delegate is passed to setLicenseDelegate.
        pnlLicense.setVisible(false);
        pnlLicense.setBorder(BorderFactory.createEtchedBorder());
        pnlLicense.setVerifyInputWhenFocusTarget(true);
        pnlWarning.setBorder(BorderFactory.createEtchedBorder());
        pnlWarning.setLayout(borderLayout1);
        // A 9-point font. The foreground uses the same UIManager key as getLabelForeground, so the
        // note matches a license value that is not in alert colour.
        txtNote.setFont(new Font(strs[13], Font.PLAIN, 9));
        txtNote.setForeground(UIManager.getColor(strs[3]));
        txtNote.setEditable(false);
        txtNote.setMargin(new Insets(2, 2, 0, 0));
        txtNote.setText(res.getString(strs[20]));
        txtNote.setLineWrap(true);
        txtNote.setRows(4);
        txtNote.setWrapStyleWord(true);
        fldNumberValue.setEditable(false);
        fldNumberValue.setText(strs[27]);
        lblComments.setText(res.getString(strs[16]));

        lblFeedback.setForeground(Color.blue);
        lblFeedback.setToolTipText(res.getString(strs[17]));

        lblFeedback.setText(strs[24]);
        lblFeedback.setHyperlinkURL(strs[6]);
        lblFeedback.setHyperlinkColor(Color.red);
        // The resource prefix, the current calendar year and a suffix are joined. The year is read
        // once, when the panel is built.
        lblCopyright.setText(res.getString(strs[10]) + Calendar.getInstance().get(Calendar.YEAR) + strs[19]);
        lblSiteURL.setForeground(Color.blue);
        lblSiteURL.setToolTipText(res.getString(strs[25]));

        lblSiteURL.setText(strs[9]);
        lblSiteURL.setHyperlinkColor(Color.red);
        // The site label shows the same string it links to. setSiteText and setSiteURL keep
        // relying on that pairing when only one of the two is given.
        lblSiteURL.setHyperlinkURL(strs[9]);
        lblRights.setToolTipText("");
        lblRights.setText(res.getString(strs[4]));
        lblShowLicense.setForeground(Color.blue);
        lblShowLicense.setText(res.getString(strs[1]));
        lblShowLicense.setHyperlinkColor(Color.red);
        // Forwards clicks to lblShowLicense_mouseClicked, which accepts or views the license
        // through the delegate.
        lblShowLicense.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                lblShowLicense_mouseClicked(e);
            }
        });
        pnlCopyright.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout1.setHgap(5);
        flowLayout1.setVgap(0);
        lblLicenseValue.setText(strs[23]);
        lblIssuedValue.setText(strs[11]);
        lblExpiresValue.setVisible(true);
        lblExpiresValue.setText(strs[11]);
        lblProductName.setText(strs[26]);
        // If the image resource is missing, getResource returns null and the ImageIcon constructor
        // fails. The constructor's catch block then reports it, and the remaining steps are
        // skipped.
        lblLogo.setIcon(new ImageIcon(AboutPanel.class.getResource(strs[15])));
        lblLicensedTo.setText(res.getString(strs[8]));

        lblLicensedToValue.setText(strs[22]);
        this.add(lblLogo, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.add(lblProductName, new GridBagConstraints(1, 0, 3, 1, 0, 0
                , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        this.add(pnlLicense, new GridBagConstraints(0, 2, 5, 1, 100, 0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // Inside the license panel the rows are: 0 for the type and the show-license link, 1 for
        // issued, 2 for expires, 3 for licensed-to and 4 for the number. The ipadx of 40 here and
        // 27 on lblIssued widen column 0, which takes the widest of its cells.
        pnlLicense.add(lblLicense, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 40, 0));
        pnlLicense.add(lblLicenseValue, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        pnlLicense.add(lblIssued, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 27, 0));
        pnlLicense.add(lblIssuedValue, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        pnlLicense.add(lblNumber, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        // This is the only cell in the license panel with horizontal weight, so the number field
        // absorbs all the extra width.
        pnlLicense.add(fldNumberValue, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        pnlLicense.add(lblShowLicense, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        pnlLicense.add(lblLicensedTo, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        pnlLicense.add(lblLicensedToValue, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        pnlLicense.add(lblExpires, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        pnlLicense.add(lblExpiresValue, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(pnlWarning, new GridBagConstraints(0, 4, 5, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // strs[21] serves as a BorderLayout constraint for placing the note in pnlWarning.
        pnlWarning.add(txtNote, strs[21]);
        this.add(lblComments, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        this.add(pnlCopyright, new GridBagConstraints(0, 3, 3, 1, 100.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        pnlCopyright.add(lblCopyright, null);
        pnlCopyright.add(lblSiteURL, null);
        pnlCopyright.add(lblRights, null);
        this.add(lblFeedback, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    }

    public String getProductName() {
        return lblProductName.getText();
    }

    public void setProductName(String aProductName) {
        lblProductName.setText(aProductName);
    }

    public String getFeedbackText() {
        return lblFeedback.getText();
    }

    public void setFeedbackText(String aFeedbackText) {
        lblFeedback.setText(aFeedbackText);
    }

    public String getFeedbackTooltipText() {
        return lblFeedback.getToolTipText();
    }

    public void setFeedbackTooltipText(String aFeedbackTooltipText) {
        lblFeedback.setToolTipText(aFeedbackTooltipText);
    }

    public String getFeedbackURL() {
        return lblFeedback.getHyperlinkURL();
    }

    public void setFeedbackURL(String aFeedbackURL) {
        lblFeedback.setHyperlinkURL(aFeedbackURL);
    }

    public String getSiteText() {
        return lblSiteURL.getText();
    }

    /**
     * The URL follows the new text only while the label has no URL yet. An existing URL is left
     * unchanged.
     */
    public void setSiteText(String aSiteText) {
        lblSiteURL.setText(aSiteText);
        if (lblSiteURL.getHyperlinkURL() == null) {
            lblSiteURL.setHyperlinkURL(aSiteText);
        }
    }

    public String getSiteTooltipText() {
        return lblSiteURL.getToolTipText();
    }

    public void setSiteTooltipText(String aSiteTooltipText) {
        lblSiteURL.setToolTipText(aSiteTooltipText);
    }

    public String getSiteURL() {
        return lblSiteURL.getHyperlinkURL();
    }

    /**
     * The mirror of setSiteText: the displayed text is replaced by the URL only when the label has
     * no text.
     */
    public void setSiteURL(String aSiteURL) {
        lblSiteURL.setHyperlinkURL(aSiteURL);
        if (lblSiteURL.getText() == null) {
            lblSiteURL.setText(aSiteURL);
        }
    }

    public String getCopyright() {
        return lblCopyright.getText();
    }

    public void setCopyright(String aCopyright) {
        lblCopyright.setText(aCopyright);
    }

    public Icon getLogoIcon() {
        return lblLogo.getIcon();
    }

    public void setLogoIcon(Icon aLogoIcon) {
        lblLogo.setIcon(aLogoIcon);
    }

    /**
     * Uses the look-and-feel colour under the same key as the note text. setLicenseDelegate uses
     * it to undo ALERT_COLOR.
     */
    protected Color getLabelForeground() {
        return UIManager.getColor(strs[3]);
    }

    public LicenseDelegate getLicenseDelegate() {
        return fLicenseDelegate;
    }

    /**
     * Refreshes the whole license section from the delegate. Null hides it. When the license is
     * available and ProductInfo.z is false, the method fills real values and returns early. When
     * no license is available and ProductInfo.z is false, the N_A branch fills placeholders and
     * returns with the section visible. When ProductInfo.z is true, control falls through every
     * branch and the section ends up hidden.
     */
    public void setLicenseDelegate(LicenseDelegate aLicenseDelegate) {
        fLicenseDelegate = aLicenseDelegate;
        if (fLicenseDelegate != null) {
            pnlLicense.setVisible(true);
            if (fLicenseDelegate.isLicenseAvailable()) {
                fldNumberValue.setText(fLicenseDelegate.getLicenseNumber());
                lblIssuedValue.setText(fLicenseDelegate.getLicenseIssueInfo());
                String expires = fLicenseDelegate.getLicenseExpireInfo();
                // Both the expiry label and its value are hidden when there is no expiry text.
                // This keeps the row from showing a label with nothing beside it.
                if (expires != null) {
                    lblExpires.setVisible(true);
                    lblExpiresValue.setVisible(true);
                    lblExpiresValue.setText(expires);
                    if (ProductInfo.z) {
                        lblExpires.setVisible(false);
                        lblExpiresValue.setVisible(false);
                    }
                } else {
                    lblExpires.setVisible(false);
                    lblExpiresValue.setVisible(false);
                }
                // The license value turns red when the license is either not OK or not yet
                // accepted. Only when both checks pass does it get the normal label colour.
                if (!fLicenseDelegate.isLicenseOK() || !fLicenseDelegate.isLicenseAccepted()) {
                    lblLicenseValue.setForeground(ALERT_COLOR);
                    if (ProductInfo.z)
                        lblLicenseValue.setForeground(getLabelForeground());
                } else
                    lblLicenseValue.setForeground(getLabelForeground());
                // The type and state are joined with a space. For example, type "Pro" and state
                // "Trial" give "Pro Trial". A null type with state "Trial" gives just "Trial", and
                // a type with a null state keeps a trailing space.
                String licenseType = fLicenseDelegate.getLicenseType();
                if (licenseType == null) {
                    licenseType = "";
                    if (ProductInfo.z)
                        licenseType += " ";
                } else
                    licenseType += " ";
                if (fLicenseDelegate.getLicenseState() != null) licenseType += fLicenseDelegate.getLicenseState();

                lblLicenseValue.setText(licenseType);
                // With no license text there is nothing to view or accept, so the link is blanked
                // and disabled. Otherwise its wording depends on whether the license has already
                // been accepted.
                if (StringUtils.noValue(fLicenseDelegate.getLicenseText())) {
                    lblShowLicense.setText(null);
                    lblShowLicense.setEnabled(false);
                } else {
                    lblShowLicense.setText(fLicenseDelegate.isLicenseAccepted() ?
                            res.getString(strs[1]) : res.getString(strs[0]));
                    lblShowLicense.setEnabled(true);
                    if (ProductInfo.z) {
                        lblShowLicense.setText(null);
                        lblShowLicense.setEnabled(false);
                    }
                }

                lblLicensedToValue.setText(fLicenseDelegate.getLicenseOwner());
                // The owner row, label included, is shown only when StringUtils.noValue reports
                // that the owner has a value.
                boolean hasOwner = !StringUtils.noValue(fLicenseDelegate.getLicenseOwner());
                lblLicensedToValue.setVisible(hasOwner);
                lblLicensedTo.setVisible(hasOwner);
                if (!ProductInfo.z)
                    return;
            }
            // Reached when no license is available. Every value shows N_A, the type line gets its
            // own resource text in ALERT_COLOR, and the license link is disabled.
            fldNumberValue.setText(N_A);
            lblIssuedValue.setText(N_A);
            lblExpiresValue.setText(N_A);
            lblLicensedToValue.setText(N_A);
            lblLicenseValue.setText(res.getString(strs[2]));
            lblLicenseValue.setForeground(ALERT_COLOR);
            lblShowLicense.setText(null);
            lblShowLicense.setEnabled(false);
            if (!ProductInfo.z)
                return;
        }
        pnlLicense.setVisible(false);
    }

    /**
     * Does nothing without a delegate. An accepted license is shown read-only. Otherwise the
     * acceptance dialog is offered.
     */
    void lblShowLicense_mouseClicked(MouseEvent e) {
        if (fLicenseDelegate == null)
            return;
        if (fLicenseDelegate.isLicenseAccepted()) {
            LicenseAcceptanceDialog.viewLicense(this,
                    null, fLicenseDelegate.getLicenseText());
            if (!ProductInfo.z)
                return;
        }
        // Only a positive answer records the acceptance. Re-running setLicenseDelegate then
        // recolours the value and switches the link wording to its accepted form.
        if (LicenseAcceptanceDialog.acceptLicense(this, null, fLicenseDelegate.getLicenseText())) {
            fLicenseDelegate.acceptLicense();
            setLicenseDelegate(fLicenseDelegate);
        }
    }

    // single-character strings get their only char xored with a fixed key, longer ones pass unchanged
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            if (chars.length == 0) return chars;
            chars[0] ^= 0X79;
            return chars;
        }
        return chars;

    }

    /**
     * XORs each char in place with a key that cycles every five positions. For example, index 7
     * gives 7 % 5 = 2, which selects 0X39. Because XOR reverses itself, running the same pass
     * twice restores the input.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0X52;
                    break;
                case 1:
                    key = 0X2B;
                    break;
                case 2:
                    key = 0X39;
                    break;
                case 3:
                    key = 0X5F;
                    break;
                default:
                    key = 0X79;
                    break;
            }
            chars[i] ^= key;
        }
        // Interning returns the pooled String instance for this content, so equal results share
        // one object.
        return new String(chars).intern();
    }

    /**
     * Built once during class initialization, after res and N_A because fields initialize in
     * textual order. Instance code such as jbInit reads it by fixed index, either as resource keys
     * for res or as literal texts, URLs and layout constraints.
     */
    private static final String[] strs = {
            /*0*/decodeString(decodeChars("")),
            /*1*/decodeString(decodeChars("")),
            /*2*/decodeString(decodeChars("")),
            /*3*/decodeString(decodeChars("")),
            /*4*/decodeString(decodeChars("")),
            /*5*/decodeString(decodeChars("")),
            /*6*/decodeString(decodeChars("")),
            /*7*/decodeString(decodeChars("")),
            /*8*/decodeString(decodeChars("")),
            /*9*/decodeString(decodeChars("")),
            /*10*/decodeString(decodeChars("")),
            /*11*/decodeString(decodeChars("")),
            /*12*/decodeString(decodeChars("")),
            /*13*/decodeString(decodeChars("")),
            /*14*/decodeString(decodeChars("")),
            /*15*/decodeString(decodeChars("")),
            /*16*/decodeString(decodeChars("")),
            /*17*/decodeString(decodeChars("")),
            /*18*/decodeString(decodeChars("")),
            /*19*/decodeString(decodeChars("")),
            /*20*/decodeString(decodeChars("")),
            /*21*/decodeString(decodeChars("")),
            /*22*/decodeString(decodeChars("")),
            /*23*/decodeString(decodeChars("")),
            /*24*/decodeString(decodeChars("")),
            /*25*/decodeString(decodeChars("")),
            /*26*/decodeString(decodeChars("")),
            /*27*/decodeString(decodeChars("")),

    };
}
