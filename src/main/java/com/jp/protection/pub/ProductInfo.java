/*
 * Mutable bean of display texts and URLs for the product; each shown setter routes through change,
 * so listeners registered here hear every assignment. getProductInfoLink builds a link object on
 * demand from the site fields, and only for the site ID. No state is shared beyond this object's
 * own fields.
 */
package com.jp.protection.pub;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * What the license dialogs and wizards show about the protected product: names, copyright,
 * site and feedback links. Changes are fired as property change events.
 */
public class ProductInfo
{
	/** Switch read by other classes. */
	public static boolean z;

	/**
	 * Of these link IDs, only LINK_SITE produces a link from getProductInfoLink; the others give
	 * null.
	 */
	public static final String LINK_BUY_ONLINE = "buyOnline";
	public static final String LINK_CONTACT_SALES = "contactSales";
	public static final String LINK_SITE = "site";
	public static final String LINK_SUPPORT = "support";

	/**
	 * Events carry this ProductInfo as their source.
	 */
	protected PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport( this );
	protected String fName, fShortName, fCopyright, fSiteText, fSiteTooltipText, fSiteURL,
		fFeedbackText, fFeedbackTooltipText, fFeedbackURL;

	public static class ProductInfoLink
	{
		protected String fID, fText, fURL, fTooltip;

		public ProductInfoLink( String id, String text, String url, String tooltip )
		{
			fID = id;
			fText = text;
			fURL = url;
			fTooltip = tooltip;
		}

		public String getID() { return fID; }
		public String getText() { return fText; }
		public String getURL() { return fURL; }
		public String getTooltip() { return fTooltip; }
	}

	/**
	 * @return the site link for {@link #LINK_SITE} when a site URL is set, else null
	 */
	public ProductInfoLink getProductInfoLink( String id )
	{
		// A new link object is built on every call; its text and tooltip may be null even when the
		// URL is set.
		return LINK_SITE.equals( id ) && fSiteURL != null ? new ProductInfoLink( LINK_SITE, fSiteText, fSiteURL, fSiteTooltipText ) : null;
	}

	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		fPropertyChangeSupport.addPropertyChangeListener( listener );
	}

	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
		fPropertyChangeSupport.removePropertyChangeListener( listener );
	}

	/**
	 * The event fires before the caller assigns the returned value, so a listener calling a getter
	 * still sees the old value; PropertyChangeSupport fires nothing when old and new are equal and
	 * non-null.
	 */
	protected String change( String property, String oldValue, String newValue )
	{
		fPropertyChangeSupport.firePropertyChange( property, oldValue, newValue );
		return newValue;
	}

	public String getName() { return fName; }
	public void setName( String name ) { fName = change( "name", fName, name ); }
	public String getShortName() { return fShortName; }
	public void setShortName( String shortName ) { fShortName = change( "shortName", fShortName, shortName ); }
	public String getCopyright() { return fCopyright; }
	public void setCopyright( String copyright ) { fCopyright = change( "copyright", fCopyright, copyright ); }
	public String getSiteText() { return fSiteText; }
	public void setSiteText( String siteText ) { fSiteText = change( "siteText", fSiteText, siteText ); }
	public String getSiteTooltipText() { return fSiteTooltipText; }
	public String getSiteURL() { return fSiteURL; }
	public void setSiteURL( String siteURL ) { fSiteURL = change( "siteURL", fSiteURL, siteURL ); }
	public String getFeedbackText() { return fFeedbackText; }
	public String getFeedbackTooltipText() { return fFeedbackTooltipText; }
	public String getFeedbackURL() { return fFeedbackURL; }
}
