/*
 * Builds the last pane of a license deactivation wizard, which fills message templates with four
 * values: the license number, the product short name, the activation key and the deactivation key.
 * A copy button puts the same four values on the system clipboard. The class overrides the
 * parent's compose hooks: three write nothing, and the deactivation text uses either an e-mail or
 * a web-site template, chosen by the link's URL prefix. Every text comes from the strings table
 * and a resource bundle set up in the static initializer. That table must be filled before the
 * message formats are built from it.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.panes.OfflineLicensingWizardPane;
import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;

/**Offline deactivation pane. Composes the deactivation message (by e-mail or website) and lets the user copy the deactivation data.
 */
public class OfflineDeactivationWizardPane extends OfflineLicensingWizardPane implements ActionListener
{
	/**
	 * Any exception from jbInit is only printed, so the pane is still constructed even if the copy
	 * button never gets added.
	 */
	public OfflineDeactivationWizardPane()
	{
		setName(NAME);
		setHeaderName(res.getString(strings[16]));
		setHeaderDescription(res.getString(strings[14]));
		putClientProperty(strings[13], strings[15]);

		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Hands this class's header and footer formats to the inherited three-part composer.
	 */
	protected String composeMessage()
	{
		return super.composeMessage(FORMAT_HEADER, FORMAT_BODY, FORMAT_FOOTER);
	}
	protected void composeBuyOnline(StringBuffer msgBody)
	{
		//don't compose this
	}
		
	/**
	 * Appends the header pattern filled as {0} license number, {1} product short name, {2}
	 * activation key, {3} deactivation key; the FieldPosition is only what this
	 * MessageFormat.format overload requires.
	 */
	protected void composeHeader(MessageFormat format, StringBuffer msgBody)
	{
		LicenseHostPro host = getLicenseHost();
		format.format(new Object[] { host.getLicense().getLicenseNumber(), fProductInfo.getShortName(), getActivationKey(), getDeactivationKey() }, msgBody, new FieldPosition(0)); //$NON-NLS-1$
	}
	protected void composeContactSales(StringBuffer msgBody)
	{
		//Don't compose
	}
	protected void composeVisitSite(StringBuffer msgBody)
	{
		//Don't compose
	}
	protected void composeDeactivate(StringBuffer msgBody)
	{
		composeDeactivate(msgBody, fProductInfo.getProductInfoLink(strings[9]));
	}
	/**
	 * A null link or a link without a URL writes nothing. The URL is lowercased before the prefix
	 * test, so letter case does not affect the choice. A match selects the e-mail body format and
	 * label, and anything else selects the site ones. Both use the same four arguments as the
	 * header.
	 */
	protected void composeDeactivate(StringBuffer msgBody, ProductInfo.ProductInfoLink link)
	{
		if((link == null) || (link.getURL() == null))
		{
			return;
		}
		LicenseHostPro host = getLicenseHost();
		boolean isEMailAddr = link.getURL().toLowerCase().startsWith(strings[4]);
		composeBody
		(
			isEMailAddr ? FORMAT_BODY_EMAIL : FORMAT_BODY_SITE,
			msgBody,
			res.getString(isEMailAddr ? strings[3] : strings[2]) + " ", //$NON-NLS-1$
			link,
			new Object[] { host.getLicense().getLicenseNumber(), fProductInfo.getShortName(), getActivationKey(), getDeactivationKey() }
		);
	}
	/**
	 * The site link is used only when there is no e-mail link or it has no URL; it is then rebuilt
	 * with removeSubject applied to its URL before going through composeDeactivate.
	 */
	protected void composeSupport(StringBuffer msgBody)
	{
		ProductInfo.ProductInfoLink eMailLink = fProductInfo.getProductInfoLink(strings[9]);
		if((eMailLink == null) || (eMailLink.getURL() == null))
		{
			ProductInfo.ProductInfoLink siteLink = fProductInfo.getProductInfoLink(strings[10]);
			composeDeactivate(msgBody, new ProductInfo.ProductInfoLink(siteLink.getID(), siteLink.getText(), removeSubject(siteLink.getURL()), siteLink.getTooltip()));
		}
	}
	/**
	 * The cast throws ClassCastException if this pane is hosted by a dialog other than
	 * LicenseDeactivationWizard.
	 */
	private LicenseHostPro getLicenseHost() {return ((LicenseDeactivationWizard)getWizardDialog()).getLicenseHost();}
	private static final String[] strings;
	public static final String NAME;
	static ResourceBundle res;
	protected static final MessageFormat
		FORMAT_BODY_EMAIL,
		FORMAT_BODY_SITE,
		FORMAT_HEADER,
		FORMAT_FOOTER;
	JButton btnCopy = new JButton();

	/**
	 * The order matters: strings must be assigned before res and the formats, because every
	 * pattern below indexes into it. The bundle texts are spliced into the header pattern itself,
	 * so they are parsed as MessageFormat syntax.
	 */
	static
	{
		NAME = decode(toChars("")); //$NON-NLS-1$
		String[] values = new String[32];
values[0] = decode(toChars(""));
values[1] = decode(toChars(""));
values[2] = decode(toChars(""));
values[3] = decode(toChars(""));
values[4] = decode(toChars(""));
values[5] = decode(toChars(""));
values[6] = decode(toChars(""));
values[7] = decode(toChars(""));
values[8] = decode(toChars(""));
values[9] = decode(toChars(""));
values[10] = decode(toChars(""));
values[11] = decode(toChars(""));
values[12] = decode(toChars(""));
values[13] = decode(toChars(""));
values[14] = decode(toChars(""));
values[15] = decode(toChars(""));
values[16] = decode(toChars(""));
values[17] = decode(toChars(""));
values[18] = decode(toChars(""));
values[19] = decode(toChars(""));
values[20] = decode(toChars(""));
values[21] = decode(toChars(""));
values[22] = decode(toChars(""));
values[23] = decode(toChars(""));
values[24] = decode(toChars(""));
values[25] = decode(toChars(""));
values[26] = decode(toChars(""));
values[27] = decode(toChars(""));
values[28] = decode(toChars(""));
values[29] = decode(toChars(""));
values[30] = decode(toChars(""));
values[31] = decode(toChars(""));
strings = values;
		res = ResourceBundle.getBundle(decode(toChars("")));
		FORMAT_BODY_EMAIL = new MessageFormat(strings[28]); //$NON-NLS-1$
		FORMAT_BODY_SITE = new MessageFormat(strings[21]); //$NON-NLS-1$
		FORMAT_HEADER = new MessageFormat //$NON-NLS-1$
		(
			strings[31] + res.getString(strings[18]) + strings[30] + strings[26] + res.getString(strings[25])  + strings[23] //$NON-NLS-1$
			+ strings[26] + res.getString(strings[20])  + strings[22] //$NON-NLS-1$
			+ strings[26] + res.getString(strings[17])  + strings[19] //$NON-NLS-1$
			+ strings[29] + res.getString(strings[27])  + strings[24] //$NON-NLS-1$
		);
		FORMAT_FOOTER = new MessageFormat(""); //$NON-NLS-1$
	}

	/**
	 * Places the copy button at grid column 1, row 1, anchored top-right with a 15-pixel top
	 * inset, and inserts it at child index 0.
	 */
	private void jbInit() throws Exception
	{
		btnCopy.setToolTipText(res.getString(strings[12]));
		btnCopy.setText(res.getString(strings[11]));
		btnCopy.addActionListener(this);
		add(btnCopy, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0), 0);
	}

	protected String getDeactivationKey() {return ((LicenseDeactivationWizard)fWizardDialog).getDeactivationKey();}
	/**
	 * Reads a license property and passes a bundle text as the second argument, the value to use
	 * when the property is missing.
	 */
	protected String getActivationKey() {return getLicenseHost().getLicense().getProperty(strings[1], res.getString(strings[0]));}
	
	/**
	 * Builds four label-plus-value lines separated by newlines, with no newline after the last. A
	 * null clipboard owner means no ownership-lost notice is received.
	 */
	void btnCopy_actionPerformed()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(strings[8]).append(fProductInfo.getShortName()).append("\n"); //$NON-NLS-1$
		sb.append(strings[7]).append(getActivationKey()).append("\n"); //$NON-NLS-1$
		sb.append(strings[6]).append(getDeactivationKey()).append("\n"); //$NON-NLS-1$
		sb.append(strings[5]).append(getLicenseHost().getLicense().getLicenseNumber());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
	}
	/**
	 * Events from any source other than the copy button are ignored.
	 */
	public void actionPerformed(ActionEvent e) {if(e.getSource() == btnCopy) btnCopy_actionPerformed();}
	public boolean canFinish() {return true;}
	public int finish() {return 1;}
	
	
	
	// strings shorter than two characters get their first character flipped
	private static char[] toChars(String strings)
	{
		// toCharArray gives a fresh array, so the caller's string is untouched. Only one-character
		// input is changed, by XOR with 96, the same as decode's fifth key. With decode's first
		// key 76, such a character ends up XORed with 44 in total.
		final char[] ret = strings.toCharArray();
		if(ret.length == 1)
		{
			ret[0] = (char)(ret[0] ^ 0x60);
		}
		return ret;
	}
	// reverses the string obfuscation with a five-value rolling key
	private static java.lang.String decode(char[] codes)
	{
		for(int i = 0; i < codes.length; i++)
		{
			int key;
			// The key is picked by index modulo 5. For example, index 7 gives 7 % 5 = 2 and key
			// 77. The result is interned, so equal results share one String instance.
			switch(i % 5)
			{
				case 0: key = 76; break;
				case 1: key = 74; break;
				case 2: key = 77; break;
				case 3: key = 125; break;
				default: key = 96; break;
			}
			codes[i] = (char)(codes[i] ^ key);
		}
		return new String(codes).intern();
	}
}
