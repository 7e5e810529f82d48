/*
 * Shows a modal license error dialog with an icon, an error line, an optional message line,
 * contact and site hyperlinks, a thank-you line and an OK button. Each constructor runs jbInit
 * once to build the layout, taking default texts from the resource bundle and the decoded string
 * table. The setters afterward replace single label texts, tooltips and link targets.
 * execute(Component, String, String) creates a dialog, shows it modally and disposes it in a
 * finally block, while execute(LicenseErrorDialog) only packs, centers and shows a dialog the
 * caller keeps.
 */
package com.jp.protection.gui.dialogs;

import dev.gui.HyperlinkLabel;
import dev.gui.JCDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class LicenseErrorDialog extends JCDialog
{
    /**
     * Bundle read with keys strings[0], [5], [7] and [8] for the OK, thank-you, site and contact
     * labels.
     */
    static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));

    JPanel pnlContent = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel lblImage = new JLabel();
    JLabel lblContact = new JLabel();
    HyperlinkLabel lblContactValue = new HyperlinkLabel();
    JLabel lblSite = new JLabel();
    HyperlinkLabel lblSiteValue = new HyperlinkLabel();
    JLabel lblThankYou = new JLabel();
    JButton btnOK = new JButton();
    JPanel pnlContact = new JPanel();
    JPanel pnlSite = new JPanel();
    FlowLayout flowLayout2 = new FlowLayout();
    FlowLayout flowLayout3 = new FlowLayout();
    JLabel lblErrorText = new JLabel();
    JLabel lblMessage = new JLabel();
  
    public LicenseErrorDialog(Component aOwner) {
        // Owned by the frame that contains aOwner; a null aOwner gives Swing's shared owner frame.
        super(JOptionPane.getFrameForComponent(aOwner));
        
        // Exceptions from jbInit are printed, not thrown, so a partly built dialog can still be
        // returned.
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public LicenseErrorDialog()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
  public void updateUI()
 	{
      ((JComponent)getContentPane()).updateUI();
 	}
  
  /**
   * Grid: the icon sits in column 0 over rows 0 to 2. Column 1 holds the error text in row 0, the
   * message in row 1, the contact panel in row 2 (two columns wide) and the site panel in row 3.
   * The thank-you line and the OK button span three columns in rows 4 and 5.
   */
  private void jbInit() throws Exception {
	    
        // Modal, so execute blocks in setVisible(true) until OK hides the dialog.
        setModal(true);
        pnlContent.setLayout(gridBagLayout1);
        lblImage.setIcon(UIManager.getIcon(strings[9]));
        lblContact.setText(res.getString(strings[8]));
        lblContactValue.setForeground(Color.blue);
        // Contact text and link target come from different entries, 2 and 6.
        lblContactValue.setText(strings[2]);
        lblContactValue.setHyperlinkColor(Color.red);
        lblContactValue.setHyperlinkURL(strings[6]);
        lblSite.setText(res.getString(strings[7]));
       

        lblSiteValue.setForeground(Color.blue);
        // Text and link target of the site label are both strings[1].
        lblSiteValue.setText(strings[1]);

        lblSiteValue.setHyperlinkColor(Color.red);
        lblSiteValue.setHyperlinkURL(strings[1]);

        lblThankYou.setText(res.getString(strings[5]));
        btnOK.setText(res.getString(strings[0]));

        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            btnOK_actionPerformed(e);
          }
        });
        pnlContact.setLayout(flowLayout2);
        flowLayout2.setHgap(2);
        flowLayout2.setVgap(0);
        pnlSite.setLayout(flowLayout3);
        flowLayout3.setHgap(2);
        flowLayout3.setVgap(0);
        lblErrorText.setHorizontalAlignment(JLabel.CENTER);
        lblErrorText.setText(strings[4]);
        lblMessage.setHorizontalAlignment(JLabel.CENTER);
        // strings[3] is passed as the content pane's layout constraint.
        getContentPane().add(pnlContent, strings[3]);
        pnlContent.add(lblImage, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        pnlContent.add(lblThankYou, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 2, 0));
        pnlContent.add(btnOK, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        pnlContent.add(pnlContact, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        pnlContact.add(lblContact, null);
        pnlContact.add(lblContactValue, null);
        
        pnlContent.add(pnlSite, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        pnlSite.add(lblSite, null);
        pnlSite.add(lblSiteValue, null);
        
        pnlContent.add(lblErrorText, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        pnlContent.add(lblMessage, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        btnOK.setDefaultCapable(true);
        // As the root pane's default button, OK also fires on Enter and runs
        // btnOK_actionPerformed.
        getRootPane().setDefaultButton(btnOK);
        
        // Kept hidden until setMessage receives non-empty text.
        lblMessage.setVisible(false);
    }

	void btnOK_actionPerformed(ActionEvent e)
	{
	    // Records result 1 before hiding; hiding a modal dialog lets the blocked setVisible(true)
	    // call return.
	    setModalResult(1);
	    setVisible(false);
	}
	
	public String getMessage() {
	    return lblMessage.getText();
	}
	
	/**
	 * A null or empty message hides the line, and GridBagLayout then leaves it out. Nothing is
	 * re-packed here, so set the message before execute packs.
	 */
	public void setMessage(String aMessage) {
	    lblMessage.setText(aMessage);
	    lblMessage.setVisible(
	                   aMessage != null &&
	                   !aMessage.equals("")
	             );
	}
	
	public String getErrorText() {
	    return lblErrorText.getText();
	}
	
	public void setErrorText(String aErrorText) {
	    lblErrorText.setText(aErrorText);
	}
	
	public String getContactPrompt() {
	    return lblContact.getText();
	}
	
	public void setContactPrompt(String aContactPrompt) {
	    lblContact.setText(aContactPrompt);
	}
	
	public String getContactText() {
	    return lblContactValue.getText();
	}
	
	public void setContactText(String aContactText) {
	    lblContactValue.setText(aContactText);
	}
	
	public String getContactTooltipText() {
	    return lblContactValue.getToolTipText();
	}
	
	public void setContactTooltipText(String aContactTooltipText) {
	    lblContactValue.setToolTipText(aContactTooltipText);
	}
	
	public String getContactURL() {
	    return lblContactValue.getHyperlinkURL();
	}
	
	public void setContactURL(String aContactURL) {
	    lblContactValue.setHyperlinkURL(aContactURL);
	}
	
	public String getSiteText() {
	    return lblSiteValue.getText();
	}
	
	public void setSiteText(String aSiteText) {
	    lblSiteValue.setText(aSiteText);
	}
	
	public String getSiteTooltipText() {
	    return lblSiteValue.getToolTipText();
	}
	
	public void setSiteTooltipText(String aSiteTooltipText) {
	    lblSiteValue.setToolTipText(aSiteTooltipText);
	}
	
	public String getSiteURL() {
	    return lblSiteValue.getHyperlinkURL();
	}
	
	public void setSiteURL(String aSiteURL) {
	    lblSiteValue.setHyperlinkURL(aSiteURL);
	}
	
    public static void execute(LicenseErrorDialog d) {
        // Packing here, after the caller's setters, sizes the dialog to the final texts.
        d.pack();
		d.centerOnOwner();
		d.setVisible(true);
	}
	
	public static void execute(Component owner, String title, String errorText) {
	    LicenseErrorDialog d = new LicenseErrorDialog(owner);
	    try {
	        d.setTitle(title);
	        d.setErrorText(errorText);
	     	execute(d);
	     }
	     finally {
	         // Disposal runs in finally, so native resources are released even if showing the
	         // dialog throws.
	         d.dispose();
	     }
	 }
	
	/**
	 * Decoded at class load: entries 0, 5, 7 and 8 are bundle keys and 9 is a UIManager icon key.
	 * Entries 1, 2 and 6 are link texts and targets, 3 is a layout constraint and 4 is the default
	 * error text.
	 */
	private static final String strings[] = {
		  decode(toChars("")),
		  decode(toChars("")),
		  decode(toChars("")),
		  decode(toChars("")),
		  decode(toChars("")),
		  decode(toChars("")),
		  decode(toChars("")),
		  decode(toChars("")),
		  decode(toChars("")),
		  decode(toChars(""))
	};
	
	// Single-character strings get an extra pre-mask on their only character.
	private static char[] toChars(String s) {
		char[] cc = s.toCharArray();
		// Same pre-mask idea as in LicenseAboutDialog, but this class uses 33.
		if (cc.length == 1)
			cc[0] ^= 33;
		return cc;
	}

	// Removes the position-dependent XOR mask from the class strings.
	private static String decode(char[] cc) {
		// The key cycles 127, 17, 6, 53, 33 by position mod 5; for example, index 6 uses 6 % 5 =
		// 1, key 17.
		for (int i = 0; i < cc.length; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 127; break;
			case 1: key = 17; break;
			case 2: key = 6; break;
			case 3: key = 53; break;
			default: key = 33; break;
			}
			cc[i] = (char)(cc[i] ^ key);
		}
		// Overwrites cc in place and returns an interned string.
		return new String(cc).intern();
	}

}
