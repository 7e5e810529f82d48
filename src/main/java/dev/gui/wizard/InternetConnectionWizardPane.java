/*
 * Builds a wizard page where the user picks either a direct connection or a proxy, with host,
 * port, user and password fields. On activation it fills the form from JVM system properties and,
 * only if those show no proxy, from a Preferences node. On finish or next it validates the fields
 * and writes them back to system properties and preferences. The fUseHTTPS flag chooses which set
 * of keys the enabled flag, host and port use, while user and password always use the HTTP keys.
 * Radio-button clicks reach updateComponents through actionPerformed, and that method enables the
 * proxy fields only while the proxy button is selected.
 */
package dev.gui.wizard;

import dev.gui.JPasswordFieldEx;
import dev.gui.JTextFieldEx;
import dev.util.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * The pane registers itself as the ActionListener of both radio buttons, so one actionPerformed
 * handles every click.
 */
public class InternetConnectionWizardPane extends WizardPane implements ActionListener
{
    public static final String NAME = decode(toChars(""));

    /**
     * Loaded once when the class is initialised; every visible label, mnemonic letter and error
     * message is looked up in it by an entry of strings.
     */
    static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    WizardPaneHeader wizardPaneHeader1 = new WizardPaneHeader();
    JRadioButton rbtnProxy = new JRadioButton();
    JLabel lblHttpProxyHost = new JLabel();
    JTextFieldEx edtHttpProxyHost = new JTextFieldEx();
    JLabel lblHttpProxyPort = new JLabel();
    JTextFieldEx edtHttpProxyPort = new JTextFieldEx();
    JRadioButton rbtnDirect = new JRadioButton();
    /**
     * Groups the two radio buttons so that selecting one deselects the other.
     */
    ButtonGroup fButtonGroup = new ButtonGroup();
    /**
     * Placed in row 20 with weighty 1.0, so it takes the spare vertical space and keeps the real
     * rows packed at the top.
     */
    JPanel pnlFill = new JPanel();
    /**
     * Each of these keys serves as a system property name, as a preference key, or as both; the
     * USE_ keys are used only with preferences and the _SET keys only with system properties.
     */
    public static final String PROPERTY_USE_PROXY = decode(toChars(""));
    public static final String PROPERTY_USE_HTTPS_PROXY = decode(toChars(""));
    public static final String PROPERTY_HTTP_PROXY_SET = decode(toChars(""));
    public static final String PROPERTY_HTTP_PROXY_HOST = decode(toChars(""));
    public static final String PROPERTY_HTTP_PROXY_PORT = decode(toChars(""));
    public static final String PROPERTY_HTTP_PROXY_USER = decode(toChars(""));
    public static final String PROPERTY_HTTP_PROXY_PASSWORD = decode(toChars(""));
    public static final String PROPERTY_HTTPS_PROXY_SET = decode(toChars(""));
    public static final String PROPERTY_HTTPS_PROXY_HOST = decode(toChars(""));
    public static final String PROPERTY_HTTPS_PROXY_PORT = decode(toChars(""));

    /**
     * Any exception from jbInit is printed and swallowed, so the constructor still returns.
     */
    public InternetConnectionWizardPane()
    {
        setName(NAME);
        try
        {
            jbInit();
            // Runs only when jbInit finished without throwing.
            putClientProperty(strings[16], strings[15]);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the rows: header in row 0, direct in row 1, proxy in row 2, host and port in row 3,
     * user in row 4, password in row 5. Every proxy label and field starts disabled to match the
     * preselected direct button.
     */
    private void jbInit() throws Exception
    {
        setLayout(gridBagLayout1);
        wizardPaneHeader1.setDescriptionText(res.getString(strings[5]));
        wizardPaneHeader1.setNameText(res.getString(strings[2]));
        rbtnProxy.setMnemonic('P');
        rbtnProxy.setText(res.getString(strings[9]));
        rbtnProxy.addActionListener(this);
        lblHttpProxyHost.setEnabled(false);
        // Takes the first character of a bundle string as the mnemonic, so an empty bundle value
        // makes charAt throw StringIndexOutOfBoundsException.
        lblHttpProxyHost.setDisplayedMnemonic((res.getString(strings[0])).charAt(0));
        lblHttpProxyHost.setLabelFor(edtHttpProxyHost);
        lblHttpProxyHost.setText(res.getString(strings[8]));
        lblHttpProxyPort.setEnabled(false);
        lblHttpProxyPort.setDisplayedMnemonic((res.getString(strings[3])).charAt(0));
        lblHttpProxyPort.setLabelFor(edtHttpProxyPort);
        lblHttpProxyPort.setText(res.getString(strings[7]));
        rbtnDirect.setMnemonic('D');
        // Direct is the default choice until toForm finds saved proxy settings.
        rbtnDirect.setSelected(true);
        rbtnDirect.setText(res.getString(strings[6]));
        rbtnDirect.addActionListener(this);
        edtHttpProxyHost.setEnabled(false);
        edtHttpProxyHost.setText("");
        edtHttpProxyPort.setEnabled(false);
        edtHttpProxyPort.setText("");
        edtHttpProxyPort.setPreferredWidth(40);
        pnlFill.setMinimumSize(new Dimension(0, 0));

        lblHttpProxyUser.setEnabled(false);
        lblHttpProxyUser.setDisplayedMnemonic('U');
        lblHttpProxyUser.setLabelFor(edtHttpProxyUser);
        lblHttpProxyUser.setText(res.getString(strings[1]));

        edtHttpProxyUser.setEnabled(false);
        edtHttpProxyUser.setPreferredWidth(150);
        edtHttpProxyUser.setMinimumWidth(150);

        lblHttpProxyPassword.setEnabled(false);
        lblHttpProxyPassword.setDisplayedMnemonic('W');
        lblHttpProxyPassword.setLabelFor(edtHttpProxyPassword);
        lblHttpProxyPassword.setText(res.getString(strings[4]));

        edtHttpProxyPassword.setEnabled(false);
        edtHttpProxyPassword.setPreferredWidth(150);
        edtHttpProxyPassword.setMinimumWidth(150);

        // The header spans all four grid columns and stretches horizontally.
        add(wizardPaneHeader1,
                new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0, GridBagConstraints
                .CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        add(rbtnProxy,
                new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints
                .LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        add(lblHttpProxyHost,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints
                .LINE_START, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
        // The host field is the only component with weightx 1.0, so it takes any extra width in
        // its row.
        add(edtHttpProxyHost,
                new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints
                .LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        add(rbtnDirect,
                new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints
                .LINE_START, GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
        add(lblHttpProxyPort,
                new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints
                .LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        add(edtHttpProxyPort,
                new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints
                .LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        // Both buttons must be in the group for setSelected and doClick on one of them to clear
        // the other.
        fButtonGroup.add(rbtnDirect);
        fButtonGroup.add(rbtnProxy);
        add(pnlFill, new GridBagConstraints(1, 20, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
                new Insets(0, 0, 0, 0), 0, 0));

        add(edtHttpProxyUser, new GridBagConstraints(1, 4, 1, 1,
                0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 0), 0, 0));
        add(lblHttpProxyUser, new GridBagConstraints(0, 4, 1, 1,
                0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(5, 15, 0, 0), 0, 0));

        add(lblHttpProxyPassword, new GridBagConstraints(0, 5, 1, 1,
                0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(5, 15, 0, 0), 0, 0));
        add(edtHttpProxyPassword, new GridBagConstraints(1, 5, 1, 1,
                0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 0), 0, 0));
    }

    /**
     * Must be set before activate runs, because activate, toForm and saveConnectionParams all
     * choose their keys from it.
     */
    protected boolean fUseHTTPS = false;
    /**
     * May be null; in that case putPreference and fromPreferences do nothing.
     */
    protected Preferences fPreferences;

    public boolean isUseHTTPS()
    {
        return fUseHTTPS;
    }

    public void setUseHTTPS(boolean aUseHTTPS)
    {
        fUseHTTPS = aUseHTTPS;
    }

    /**
     * Called after every radio-button action; direct disables all eight proxy components and proxy
     * enables them.
     */
    protected void updateComponents()
    {
        boolean bEnableProxy = rbtnProxy.isSelected();
        lblHttpProxyPort.setEnabled(bEnableProxy);
        edtHttpProxyPort.setEnabled(bEnableProxy);
        lblHttpProxyHost.setEnabled(bEnableProxy);
        edtHttpProxyHost.setEnabled(bEnableProxy);

        lblHttpProxyUser.setEnabled(bEnableProxy);
        edtHttpProxyUser.setEnabled(bEnableProxy);
        lblHttpProxyPassword.setEnabled(bEnableProxy);
        edtHttpProxyPassword.setEnabled(bEnableProxy);
    }

    /**
     * Checks fields only in proxy mode, and only the first empty one is reported and focused. For
     * example, host "h" with port "" gives the port error and returns false. A value of only
     * spaces is not the empty string and passes.
     */
    public boolean checkValid()
    {
        boolean bRes = true;
        if (rbtnProxy.isSelected())
        {
            if ("".equals(edtHttpProxyHost.getText()))
            {
                error(res.getString(strings[12]));
                edtHttpProxyHost.requestFocus();
                bRes = false;
            } 
            else
                if ("".equals(edtHttpProxyPort.getText()))
            {
                error(res.getString(strings[13]));
                edtHttpProxyPort.requestFocus();
                bRes = false;
            }
        }
        return bRes;
    }

    @Override
    public boolean canNext()
    {
        return false;
    }

    @Override
    public int finish()
    {
        // The && short-circuits, so nothing is saved when validation fails; the result is 1 on
        // success and 0 otherwise.
        return (checkValid() && saveConnectionParams()) ? 1 : 0;
    }

    @Override
    public String next()
    {
        // On success it moves to the inherited fNextPaneName; on failure it returns strings[17]
        // instead.
        return (checkValid() && saveConnectionParams()) ? fNextPaneName : strings[17];
    }

    @Override
    public boolean canFinish()
    {
        return true;
    }

    public Preferences getPreferences()
    {
        return fPreferences;
    }

    public void setPreferences(Preferences aPreferences)
    {
        fPreferences = aPreferences;
    }

    /**
     * In direct mode every value is null, so each system property below is cleared and each
     * preference key is removed. The password goes into a system property but never into
     * preferences, where its key is always removed.
     */
    protected boolean saveConnectionParams()
    {
        boolean bEnableProxy = rbtnProxy.isSelected();
        // change properties
        String host = bEnableProxy ? edtHttpProxyHost.getText() : null;
        String port = bEnableProxy ? edtHttpProxyPort.getText() : null;
        String user = bEnableProxy ? edtHttpProxyUser.getText() : null;
        String pass = bEnableProxy ? new String(edtHttpProxyPassword.getPassword()) : null;

        // The enabled flag is set to strings[14] only in proxy mode; null clears it.
        setSystemProperty(
                isUseHTTPS() ? PROPERTY_HTTPS_PROXY_SET : PROPERTY_HTTP_PROXY_SET,
                bEnableProxy ? strings[14] : null);
        setSystemProperty(isUseHTTPS() ? PROPERTY_HTTPS_PROXY_HOST : PROPERTY_HTTP_PROXY_HOST, host);
        setSystemProperty(isUseHTTPS() ? PROPERTY_HTTPS_PROXY_PORT : PROPERTY_HTTP_PROXY_PORT, port);
        // User and password use the HTTP keys whatever fUseHTTPS says.
        setSystemProperty(PROPERTY_HTTP_PROXY_USER, user);
        setSystemProperty(PROPERTY_HTTP_PROXY_PASSWORD, pass);

        // save preferences
        putPreference(isUseHTTPS() ? PROPERTY_USE_HTTPS_PROXY : PROPERTY_USE_PROXY, Boolean.toString(rbtnProxy.isSelected()));
        putPreference(isUseHTTPS() ? PROPERTY_HTTPS_PROXY_HOST : PROPERTY_HTTP_PROXY_HOST, host);
        putPreference(isUseHTTPS() ? PROPERTY_HTTPS_PROXY_PORT : PROPERTY_HTTP_PROXY_PORT, port);

        putPreference(PROPERTY_HTTP_PROXY_USER, user);
        putPreference(PROPERTY_HTTP_PROXY_PASSWORD, null);

        // Always true, so finish and next can fail only through checkValid.
        return true;
    }

    /**
     * Sets the property only when StringUtils.noValue reports a value; otherwise it clears it.
     */
    protected void setSystemProperty(String aName, String aValue)
    {
        if (! StringUtils.noValue(aValue))
            System.setProperty(aName, aValue);
        else
            System.clearProperty(aName);
    }

    /**
     * Unlike setSystemProperty, only null removes the key here, so an empty string is stored as it
     * is.
     */
    protected void putPreference(String aName, String aValue)
    {
        Preferences prefs = getPreferences();
        if (prefs != null)
        {
            if (aValue != null)
                prefs.put(aName, aValue);
            else
                prefs.remove(aName);
        }
    }

    /**
     * Formats the bundle pattern strings[9] with one of two bundle strings chosen by fUseHTTPS,
     * reloads the form, then moves focus to the selected option.
     */
    @Override
    public void activate(String aName)
    {
        super.activate(aName);
        // change radioButton text
        rbtnProxy.setText((new MessageFormat(res.getString(strings[9])))
                .format(
                new Object[] 
                { isUseHTTPS() ? res.getString(strings[10]) : res.getString(strings[11]) }));
        toForm();
        // Deferred to the event queue so the focus request runs after activate and toForm have
        // returned.
        SwingUtilities.invokeLater(new Runnable() 
        {
            public void run()
            {
                if (rbtnDirect.isSelected())
                    rbtnDirect.requestFocus();
                else
                    if (rbtnProxy.isSelected())
                    edtHttpProxyHost.requestFocus();
            }
        });
        // Set on every activation and never cleared in this class.
        fActivated = true;
    }

    protected boolean fActivated = false;

    JLabel lblHttpProxyUser = new JLabel();
    JTextFieldEx edtHttpProxyUser = new JTextFieldEx();
    JLabel lblHttpProxyPassword = new JLabel();
    JPasswordFieldEx edtHttpProxyPassword = new JPasswordFieldEx();

    /**
     * System properties take priority; preferences are read only when the system properties show
     * no proxy.
     */
    protected void toForm()
    {
        if (!fromSystemProperties())
            fromPreferences();
    }

    /**
     * A proxy counts as configured when the enabled flag equals strings[14] or the host property
     * has a value. doClick fires an action event, so updateComponents enables the fields before
     * they are filled.
     */
    protected boolean fromSystemProperties()
    {
        boolean bWasProxy = false;
        if (strings[14].equals(
                System.getProperty(isUseHTTPS() ? PROPERTY_HTTPS_PROXY_SET : PROPERTY_HTTP_PROXY_SET))
                || (!StringUtils.noValue(
                System.getProperty(isUseHTTPS() ? PROPERTY_HTTPS_PROXY_HOST : PROPERTY_HTTP_PROXY_HOST))))
        {
            bWasProxy = true;
            rbtnProxy.doClick();
            edtHttpProxyHost.setText(System.getProperty(isUseHTTPS() ? PROPERTY_HTTPS_PROXY_HOST : PROPERTY_HTTP_PROXY_HOST));
            edtHttpProxyPort.setText(System.getProperty(isUseHTTPS() ? PROPERTY_HTTPS_PROXY_PORT : PROPERTY_HTTP_PROXY_PORT));
            edtHttpProxyUser.setText(System.getProperty(PROPERTY_HTTP_PROXY_USER));
            edtHttpProxyPassword.setText(System.getProperty(PROPERTY_HTTP_PROXY_PASSWORD));
        }
        return bWasProxy;
    }

    protected void fromPreferences()
    {
        Preferences prefs = getPreferences();
        if (prefs != null)
        {
            // A missing key defaults to "false", and any stored value other than "true" also means
            // no proxy.
            boolean bWasProxy = prefs.get(isUseHTTPS() ? PROPERTY_USE_HTTPS_PROXY : PROPERTY_USE_PROXY, 
                                          Boolean.toString(false)).equals(Boolean
                    .toString(true));
            // The proxy button is clicked only when the stored flag is true; the direct button is
            // never clicked here.
            if (bWasProxy)
                rbtnProxy.doClick();
            // In non-proxy mode the host, port, user and password fields are all given null.
            edtHttpProxyHost.setText(bWasProxy ? prefs.get(isUseHTTPS() ? PROPERTY_HTTPS_PROXY_HOST : PROPERTY_HTTP_PROXY_HOST, null)
                    : null);
            edtHttpProxyPort.setText(bWasProxy ? prefs.get(isUseHTTPS() ? PROPERTY_HTTPS_PROXY_PORT : PROPERTY_HTTP_PROXY_PORT, null)
                    : null);

            edtHttpProxyUser.setText(bWasProxy ? prefs.get(PROPERTY_HTTP_PROXY_USER, null)
                    : null);
            edtHttpProxyPassword.setText(bWasProxy ? prefs.get(PROPERTY_HTTP_PROXY_PASSWORD, null)
                    : null);
        }
    }

    /**
     * Both button handlers only refresh the enabled state.
     */
    void rbtnDirect_actionPerformed(ActionEvent e)
    {
        updateComponents();
    }

    void rbtnProxy_actionPerformed(ActionEvent e)
    {
        updateComponents();
    }

    /**
     * Dispatches by event source; events from any other source are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == rbtnDirect)
            rbtnDirect_actionPerformed(e);
        else
            if (e.getSource() == rbtnProxy)
            rbtnProxy_actionPerformed(e);
    }

    /**
     * Filled by the static block below. Static initialisers run in textual order, so this runs
     * after NAME, res and the PROPERTY constants, which do not read strings, but before any
     * constructor, so instance code can index it.
     */
    private static final String[] strings;
    static
    {
        strings = new String[18];
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        strings[14] = decode(toChars(""));
        strings[15] = decode(toChars(""));
        strings[16] = decode(toChars(""));
        strings[17] = decode(toChars(""));
    }

    // First step of decoding an encoded string constant: single characters get an extra XOR.
    private static char[] toChars(String s)
    {
        // toCharArray returns a new array, so the changes made in place here and in decode never
        // touch the literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x41;
        return chars;
    }

    // Second step: XOR every character with a repeating five-value key.
    private static String decode(char[] chars)
    {
        int i = 0;
        // The guard stops the do-while body from indexing chars[0] of an empty array.
        if (chars.length > 0) do
        {
            int key;
            // The key depends only on the position modulo 5; for example index 7 gives 7 % 5 = 2,
            // which picks the case 2 key.
            switch (i % 5)
            {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        // intern returns the canonical instance, so equal decoded values share one String object.
        return new String(chars).intern();
    }
}
