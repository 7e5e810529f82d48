/*
 * A wizard pane that, each time it becomes active, builds a plain-text message from the product's
 * name and links. It shows the message read-only, with a button that copies it to the system
 * clipboard. composeMessage appends, in order, a header, one part per link (buy online, contact
 * sales, site, support), the deactivation step and a footer, all into one StringBuffer. Each step
 * is a protected method, so a subclass can replace one part. The pane moves on only when a next
 * pane name has been set, and it never finishes the wizard.
 */
package com.jp.protection.gui.dialogs.panes;

import com.jp.protection.pub.ProductInfo;

import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Offline licensing: composes the message the user sends to the vendor (by e-mail or
 * through the vendor's site) to get a license, and lets the user copy it.
 * Subclasses change the message by overriding the compose... steps.
 */
public class OfflineLicensingWizardPane extends WizardPane
{
	static ResourceBundle res = ResourceBundle.getBundle("");

	public static final String NAME = "";

	/** Header: {0} product name, {1} product short name. */
	protected static final MessageFormat FORMAT_HEADER = new MessageFormat("{0} ({1})\n\n");
	/** Body of one contact step: {0} product name, {1} product short name. */
	protected static final MessageFormat FORMAT_BODY = new MessageFormat("{0} ({1})\n");
	protected static final MessageFormat FORMAT_FOOTER = new MessageFormat("");

	protected ProductInfo fProductInfo;
	/**
	 * Holds the body format of the message being built, because composeLink has no format
	 * parameter.
	 */
	protected MessageFormat fBodyFormat = FORMAT_BODY;

	protected WizardPaneHeader pnlHeader = new WizardPaneHeader();
	protected JTextArea txtMessage = new JTextArea(12, 40);
	protected JButton btnCopyMessage = new JButton();

	public OfflineLicensingWizardPane()
	{
		setName(NAME);
		setLayout(new GridBagLayout());
		pnlHeader.setNameText(res.getString(""));
		pnlHeader.setDescriptionText(res.getString(""));
		txtMessage.setEditable(false);
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		btnCopyMessage.setText(res.getString(""));
		btnCopyMessage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				copyMessage();
			}
		});
		// The header spans two columns at the top, the message area below takes all spare width
		// and height, and the copy button sits under it on the left.
		add(pnlHeader, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(new JScrollPane(txtMessage), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.BOTH, new Insets(15, 5, 0, 5), 0, 0));
		add(btnCopyMessage, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
	}

	public void setHeaderName(String name)
	{
		pnlHeader.setNameText(name);
	}

	public void setHeaderDescription(String description)
	{
		pnlHeader.setDescriptionText(description);
	}

	public void setProductInfo(ProductInfo productInfo)
	{
		fProductInfo = productInfo;
	}

	public void activate(String lastPane)
	{
		super.activate(lastPane);
		// Without ProductInfo the text is empty, because composing reads the product's name and
		// links.
		txtMessage.setText(fProductInfo != null ? composeMessage() : "");
		// Moves the caret to the start so the scroll pane shows the top of a long message.
		txtMessage.setCaretPosition(0);
	}

	protected void copyMessage()
	{
		// No clipboard owner is passed, so nothing is notified when the contents are later
		// replaced.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(txtMessage.getText()), null);
	}

	protected String composeMessage()
	{
		return composeMessage(FORMAT_HEADER, FORMAT_BODY, FORMAT_FOOTER);
	}

	/**
	 * Builds the message: the header, then one part per way of reaching the vendor, then the footer.
	 */
	protected String composeMessage(MessageFormat header, MessageFormat body, MessageFormat footer)
	{
		// Set before the link steps run, since composeLink reads fBodyFormat instead of taking the
		// format.
		fBodyFormat = body;
		StringBuffer msgBody = new StringBuffer();
		composeHeader(header, msgBody);
		composeBuyOnline(msgBody);
		composeContactSales(msgBody);
		composeVisitSite(msgBody);
		composeSupport(msgBody);
		composeDeactivate(msgBody);
		// The footer gets the same product arguments; MessageFormat.format requires the
		// FieldPosition, and its result is not used.
		footer.format(getProductArguments(), msgBody, new FieldPosition(0));
		return msgBody.toString();
	}

	protected Object[] getProductArguments()
	{
		// Index 0 is the full name and index 1 the short name, matching {0} and {1} in the
		// formats; fProductInfo must not be null.
		return new Object[] { fProductInfo.getName(), fProductInfo.getShortName() };
	}

	protected void composeHeader(MessageFormat format, StringBuffer msgBody)
	{
		format.format(getProductArguments(), msgBody, new FieldPosition(0));
	}

	protected void composeBuyOnline(StringBuffer msgBody)
	{
		composeLink(msgBody, ProductInfo.LINK_BUY_ONLINE);
	}

	protected void composeContactSales(StringBuffer msgBody)
	{
		composeLink(msgBody, ProductInfo.LINK_CONTACT_SALES);
	}

	protected void composeVisitSite(StringBuffer msgBody)
	{
		composeLink(msgBody, ProductInfo.LINK_SITE);
	}

	protected void composeSupport(StringBuffer msgBody)
	{
		composeLink(msgBody, ProductInfo.LINK_SUPPORT);
	}

	/**
	 * Step of the panes that send a deactivation; a license request has none.
	 */
	protected void composeDeactivate(StringBuffer msgBody)
	{
	}

	protected void composeLink(StringBuffer msgBody, String linkID)
	{
		ProductInfo.ProductInfoLink link = fProductInfo.getProductInfoLink(linkID);
		// A link that is absent or has no URL adds nothing, so a product with no links gives only
		// the header and footer.
		if ((link != null) && (link.getURL() != null))
		{
			composeBody(fBodyFormat, msgBody, res.getString("") + " ", link, getProductArguments());
		}
	}

	/**
	 * Appends one part: the prefix, the link's text and address, then the body format applied to args.
	 */
	protected void composeBody(MessageFormat format, StringBuffer msgBody, String prefix, ProductInfo.ProductInfoLink link, Object[] args)
	{
		msgBody.append(prefix);
		// The text is written only when it differs from the URL, so a link whose text is its own
		// address shows the address once.
		if ((link.getText() != null) && !link.getText().equals(link.getURL()))
		{
			msgBody.append(link.getText()).append(' ');
		}
		msgBody.append(removeSubject(link.getURL())).append('\n');
		format.format(args, msgBody, new FieldPosition(0));
		msgBody.append('\n');
	}

	/**
	 * @return the address without its query part (the subject of a mailto: link)
	 */
	protected String removeSubject(String url)
	{
		// For example, "mailto:a?subject=b" gives "mailto:a"; a URL without a question mark is
		// returned unchanged.
		int i = url.indexOf('?');
		return i < 0 ? url : url.substring(0, i);
	}

	public boolean canNext()
	{
		// fNextPaneName is inherited; until it is set, the pane cannot go on.
		return fNextPaneName != null;
	}

	public String next()
	{
		return fNextPaneName;
	}

	public boolean canFinish()
	{
		return false;
	}
}
