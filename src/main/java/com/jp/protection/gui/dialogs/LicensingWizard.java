/*
 * Builds a licensing dialog from three wizard panes, added in a fixed order: a main licensing
 * pane, a license-location pane and an offline licensing pane. Most public accessors forward to
 * the main pane, so the issue name, the description, the evaluation flags and the option bits are
 * held there rather than in the dialog. Callers need to call init(LicenseReader, ProductInfo)
 * before showing the dialog, because setVisible(true) throws while fLicenseReader is null.
 * executeModal always starts on the main pane. Setting the product info rebuilds the title and
 * pushes the info into the main and offline panes.
 */
package com.jp.protection.gui.dialogs;

import com.jp.protection.gui.dialogs.panes.LicenseLocationWizardPane;
import com.jp.protection.gui.dialogs.panes.LicensingWizardPane;
import com.jp.protection.gui.dialogs.panes.OfflineLicensingWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

import dev.gui.ResourceUtils;
import dev.gui.UIUtils;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JPanel;

public class LicensingWizard extends BasicLicenseWizard {
    private static final String strings[];

    static {
        // The three blank final pane-name constants and all eight table entries get their values
        // here. Each one comes from passing a literal through both xorChars overloads. Static
        // initializers run in textual order, so this block finishes before res and WIZARD_ICON are
        // computed.
        String strs[] = new String[8];
        NAME_REQUEST_EVALUATION_WIZARD_PANE = xorChars(xorChars(""));
        NAME_ENTER_SERIAL_NUMBER_WIZARD_PANE = xorChars(xorChars(""));
        NAME_LICENSING_SERVER_WIZARD_PANE = xorChars(xorChars(""));
        strs[0] = xorChars(xorChars(""));
        strs[1] = xorChars(xorChars(""));
        strs[2] = xorChars(xorChars(""));
        strs[3] = xorChars(xorChars(""));
        strs[4] = xorChars(xorChars(""));
        strs[5] = xorChars(xorChars(""));
        strs[6] = xorChars(xorChars(""));
        strs[7] = xorChars(xorChars(""));
        strings = strs;
    }

    static ResourceBundle res =
          ResourceBundle.getBundle(xorChars(xorChars("")));

    public static final String NAME_REQUEST_EVALUATION_WIZARD_PANE;

    public static final String NAME_ENTER_SERIAL_NUMBER_WIZARD_PANE;

    public static final String NAME_LICENSING_SERVER_WIZARD_PANE;

    /**
     * The option flags are distinct powers of two, so they can be OR-ed into one int.
     * DEFAULT_OPTIONS is 2|4|8|16 = 30, which leaves OPTION_SKIP_CUSTOMER_INFO_S_N (1) and
     * OPTION_ALLOW_GETTING_LS (32) cleared.
     */
    public static final int OPTION_SKIP_CUSTOMER_INFO_S_N = 1;

    public static final int OPTION_ALLOW_EVAL = 2;

    public static final int OPTION_ALLOW_EXT_EVAL = 4;

    public static final int OPTION_ALLOW_S_N = 8;

    public static final int OPTION_ALLOW_OFFLINE = 16;

    public static final int OPTION_ALLOW_GETTING_LS = 32;

    /**
     * Default value for options
     */
    public static final int DEFAULT_OPTIONS =
          OPTION_ALLOW_EVAL | OPTION_ALLOW_EXT_EVAL | OPTION_ALLOW_S_N |
          OPTION_ALLOW_OFFLINE;

    /**
     * These three panes are created once in init() and never reassigned here; the getters return
     * these same instances.
     */
    protected LicensingWizardPane fLicensingWizardPane;
    protected LicenseLocationWizardPane fLicenseLocationWizardPane;
    protected OfflineLicensingWizardPane fOfflineLicensingWizardPane;

    protected static final Icon WIZARD_ICON =
          ResourceUtils.loadImageIcon(LicensingWizard.class,
                                      xorChars(xorChars("")));

    public LicensingWizard(Component parent) {
        super(parent);
        // init() runs right after super(parent) so the panes exist before any forwarding accessor
        // is used. It also hands the offline pane whatever getProductInfo() returns at this point.
        init();
        ((JPanel) getContentPane()).putClientProperty(strings[5],
              strings[6]);
    }

    public LicensingWizard() {
        this(null);
    }

    public String getIssueDescription() {
        return fLicensingWizardPane.getIssueDescription();
    }

    public void setIssueDescription(String issueDescription) {
        fLicensingWizardPane.setIssueDescription(issueDescription);
    }

    public String getIssueName() {
        return fLicensingWizardPane.getIssueName();
    }

    public boolean isRequestExtEvaluation() {
        return fLicensingWizardPane.isRequestExtEvaluation();
    }

    public void setRequestExtEvaluation(boolean requestExtEvaluation) {
        fLicensingWizardPane.setRequestExtEvaluation(requestExtEvaluation);
    }

    public boolean isRequestEvalEnabled() {
        return fLicensingWizardPane.isRequestEvalEnabled();
    }

    public void setRequestEvalEnabled(boolean requestEvalEnabled) {
        fLicensingWizardPane.setRequestEvalEnabled(requestEvalEnabled);
    }

    public void setIssueName(String issueName) {
        fLicensingWizardPane.setIssueName(issueName);
    }

    /**
     * The option bits live only in the main pane; neither method masks or checks the value.
     */
    public int getOptions() {
        return fLicensingWizardPane.getOptions();
    }

    public void setOptions(int options) {
        fLicensingWizardPane.setOptions(options);
    }

    public LicensingWizardPane getLicensingWizardPane() {
        return fLicensingWizardPane;
    }

    public LicenseLocationWizardPane getLicenseLocationWizardPane() {
        return fLicenseLocationWizardPane;
    }

    public OfflineLicensingWizardPane getOfflineLicensingWizardPane() {
        return fOfflineLicensingWizardPane;
    }

    private void init() {
        setWizardIcon(WIZARD_ICON);
        fLicensingWizardPane = new LicensingWizardPane();
        addWizardPane(fLicensingWizardPane);
        fLicenseLocationWizardPane = new LicenseLocationWizardPane();
        addWizardPane(fLicenseLocationWizardPane);
        fOfflineLicensingWizardPane = new OfflineLicensingWizardPane();
        // The offline pane gets product info here and again in setProductInfo, so it stays in step
        // whether the info is set before or after construction.
        fOfflineLicensingWizardPane.setProductInfo(getProductInfo());
        fOfflineLicensingWizardPane.setNextPaneName(strings[4]);
        addWizardPane(fOfflineLicensingWizardPane);

        UIUtils.applyComponentOrientation(this);
    }

    public void setProductInfo(ProductInfo productInfo) {
        super.setProductInfo(productInfo);
        // A null productInfo still reaches the base class, but the title and the panes keep their
        // earlier values.
        if (productInfo != null) {
            // The title is the product's short name, then a table separator, then a
            // resource-bundle suffix.
            setTitle(productInfo.getShortName() + strings[1] +
                     res.getString(strings[0]));
            fLicensingWizardPane.setProductInfo(productInfo);
            fOfflineLicensingWizardPane.setProductInfo(productInfo);
        }
    }

    public void setVisible(boolean b) {
        // Only showing is guarded; hiding is allowed even with no license reader.
        if (b && (fLicenseReader == null)) {
            throw new IllegalStateException(strings[7]);
        }
        super.setVisible(b);
    }

    public boolean executeModal() {
        // Resetting to the first pane on each modal run keeps a reopened dialog from resuming on
        // the pane where it last stopped.
        setActiveWizardPane(fLicensingWizardPane);
        return super.executeModal();
    }

    /**
     * Initialises the LicensingWizard. Short for <code>setLicenseReader(licenseReader);
     * setProductInfo(productInfo); ...</code>
     *
     * @param licenseReader LicenseReader
     * @param productInfo ProductInfo
     */
    public void init(LicenseReader licenseReader, ProductInfo productInfo) {
        // The reader is set first, then the product info. The issue name and description from the
        // bundle then overwrite any values set earlier.
        setLicenseReader(licenseReader);
        setProductInfo(productInfo);
        setIssueName(res.getString(strings[2]));
        setIssueDescription(res.getString(strings[3]));
    }

    // First decoding step: single-character constants get an extra xor
    private static char[] xorChars(String cs) {
        // Only a one-character input is changed here, by XOR with 8; empty and longer inputs pass
        // through as they are.
        char[] buf = cs.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 8;
        }
        return buf;
    }

    // Second decoding step: xor with a repeating five-value key
    private static String xorChars(char[] buf) {
        // Each char is XORed with a key picked by its index mod 5. For example, index 7 gives 7 %
        // 5 = 2 and key 60. A single char ends up XORed with 8 ^ 86 = 94, and the interned result
        // lets equal strings share one instance.
        for (int i = 0; i < buf.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 8;
                    break;
            }
            buf[i] = (char) (buf[i] ^ key);
        }
        return new String(buf).intern();
    }

}
