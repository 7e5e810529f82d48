/*
 * Shows an about dialog for a licensed product and fills it with license details and product
 * links. The static execute wraps a LicenseHost's License in an AboutPanel.LicenseDelegate and
 * passes null instead when the host has no license. The delegate reads the license on each call
 * and writes acceptance back to the host. setProductInfo copies the product's texts and links into
 * the dialog and registers the dialog as a listener, so later property changes flow through
 * propertyChange into the same setters. The feedback URL embeds the URL-encoded license number, so
 * it is rebuilt when the product info, that property or the delegate changes.
 */
package com.jp.protection.gui.dialogs;

import com.jp.gui.AboutDialog;
import com.jp.gui.AboutPanel;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.utils.LicenseUtils;

import dev.entities.Customer;
import dev.gui.UIUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class LicenseAboutDialog extends AboutDialog implements PropertyChangeListener {
    /**
     * Bundle whose keys are delegateStrings[0] and [1]; it supplies the license type labels.
     */
    static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));
	
	/**
	 * Builds the delegate over the host and its current license, then hands it with the dialog to
	 * the inherited execute overload.
	 */
	public static void execute(LicenseAboutDialog dialog, final LicenseHost aLicenseHost)
	{
	    final License license = aLicenseHost.getLicense();
	    execute(dialog,
	            license == null ? null : new AboutPanel.LicenseDelegate() {
	                // Decoded once per delegate: entries 0 and 1 are bundle keys for the license
	                // type label, and entry 2 is the separator put before the company name.
	                private final String[] delegateStrings = {
	                    decodeDelegate("".toCharArray()),
	                    decodeDelegate("".toCharArray()),
	                    decodeDelegate("".toCharArray())
	                };

    		        public String getLicenseText() {
    		            return license.getLicenseText();
    		        }
    		        	                    
    		        public boolean isLicenseAccepted() {
    		            return aLicenseHost.isLicenseAccepted();
    		        }
    		        	                    
    		        public void acceptLicense() {
    		            aLicenseHost.setLicenseAccepted(true);
    		        }
    		        	                    
    		        public String getLicenseNumber() {
    		            return license.getLicenseNumber();
    		        }
    		        	                    
    		        protected Customer fCustomer;
    		        // Built on the first call and cached in fCustomer. Fields are filled from the
    		        // license, and the product's stored customer preferences fill the same object
    		        // only when first name, last name and company are all null.
    		        protected Customer getCustomer() {
    		            if (fCustomer == null) {
    		                fCustomer = new Customer();
    		                LicenseUtils.fromLicense(license, fCustomer);
    		                if (fCustomer.getFirstName() == null &&
    		                    fCustomer.getLastName() == null &&
    		                    fCustomer.getCompany() == null)
    		                    fCustomer.fromPreferences(LicenseUtils.getCustomerPreferences(license.getProduct()));
    		            }
    		            return fCustomer;
    		        }
      	                    
    		       // Joins first name, last name and company, skipping nulls; a space goes before
    		       // the last name and delegateStrings[2] before the company, each only if text
    		       // precedes it. Example: first "A", last null, company "C" gives "A", then the
    		       // separator, then "C".
    		       public String getLicenseOwner() {
    		           StringBuffer name = new StringBuffer();
    		               // Called only so that fCustomer is filled before the fields below are
    		               // read.
    		               getCustomer();
    		               	                        
    		               if (fCustomer.getFirstName() != null)
    		                   name.append(fCustomer.getFirstName());
    		               if (fCustomer.getLastName() != null) {
    	                        if (name.length() > 0)
    	                            name.append(" ");
    		                   name.append(fCustomer.getLastName());
    		               }	                        
    		               if (fCustomer.getCompany() != null) {
    	                        if (name.length() > 0)
    	                            name.append(delegateStrings[2]);
    		                   name.append(fCustomer.getCompany());
    		               }    
		                return name.toString();
    		       }
		                
    		       public String getLicenseIssueInfo() {
    		           // Uses the shared short-style date format of the default locale.
    		           return DATE_FORMAT.format(license.getLicenseIssueDate());
    		       }
		                    
    		       public String getLicenseExpireInfo() {
		               return LicenseAboutDialog.getLicenseExpireInfo(license, aLicenseHost);
    		       }
		                
    		        public String getLicenseType() {
    		            // License type 3 selects the label under delegateStrings[1]; every other
    		            // type uses delegateStrings[0].
    		            return license.getLicenseType() == 3 ? res.getString(delegateStrings[1]) :
    		                                                   res.getString(delegateStrings[0]);
    		        }
		                
    		        public boolean isLicenseAvailable() {
    		            // States 4 and 1 count as unavailable. Since only state 2 is OK below, any
    		            // other state is available but not OK.
    		            return license.getLicenseState() != 4 &&
    		                   license.getLicenseState() != 1;
      		        }
	                    
    		        public boolean isLicenseOK() {
    		            return license.getLicenseState() == 2;
    		        }
		                
    		        public String getLicenseState()	{
    		            return LicenseHostPro.getLicenseStateInfo(aLicenseHost, license);
    		        }	                    
	           });
	}
	
	public static void execute(Component c, LicenseHost aLicenseHost) {
	    execute(new LicenseAboutDialog(), aLicenseHost);
	}
	
	/**
	 * Decoded at class load: index 0 is the charset name for URL-encoding the license number, and
	 * indices 1 to 6 are the ProductInfo property names matched in propertyChange.
	 */
	private static final String[] strings = {
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars(""))
	};
	
	public LicenseAboutDialog(Dialog aOwner) {
		super(aOwner);
		UIUtils.applyComponentOrientation(this);
	}

	public LicenseAboutDialog(Frame aOwner) {
		super(aOwner);
		UIUtils.applyComponentOrientation(this);
	}

	public LicenseAboutDialog() {
		// The cast picks the Component overload over Dialog and Frame for the null argument.
		this((Component)null);
	}

	public LicenseAboutDialog(Component aOwner)
	{
	    super(aOwner);
		UIUtils.applyComponentOrientation(this);
	}

    /**
     * Created once at class load and shared by every instance.
     */
    protected static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);
    
    protected ProductInfo fProductInfo;
    
	public ProductInfo getProductInfo() {
	    return fProductInfo;
	}
	
	/**
	 * Moves this listener from the old ProductInfo to the new one, so only the current product's
	 * events reach propertyChange. A null argument detaches the listener and leaves the displayed
	 * texts as they were.
	 */
	public void setProductInfo(ProductInfo aProductInfo)
	{
	    if (fProductInfo != null)
	        fProductInfo.removePropertyChangeListener(this);
	    
	    fProductInfo = aProductInfo;
	    if (fProductInfo != null) {
    		fProductInfo.addPropertyChangeListener(this);
    		
    		setProductName(fProductInfo.getName());
    		setSiteText(fProductInfo.getSiteText());
    		setSiteTooltipText(fProductInfo.getSiteTooltipText());
    		setSiteURL(fProductInfo.getSiteURL());
    		setFeedbackText(fProductInfo.getFeedbackText());
    		setFeedbackTooltipText(fProductInfo.getFeedbackTooltipText());
    		// Goes through assignFeedbackURL so the license number is substituted.
    		assignFeedbackURL(fProductInfo.getFeedbackURL());
    		setCopyright(fProductInfo.getCopyright());
	    }
	}

	/**
	 * Treats aFeedbackURL as a MessageFormat pattern and puts the URL-encoded license number into
	 * {0}, so single quotes in it act as MessageFormat quoting. With no delegate or a null URL,
	 * the text is set unchanged. Example: pattern "f?n={0}" and number "A B" give "f?n=A+B".
	 */
	protected void assignFeedbackURL(String aFeedbackURL) {
		AboutPanel.LicenseDelegate delegate = pnlAbout.getLicenseDelegate();
	    String licenseNumber = "";
	    if (delegate != null && aFeedbackURL != null) {
	        try {
	            licenseNumber = URLEncoder.encode(delegate.getLicenseNumber(), strings[0]);
	        }
	        catch (UnsupportedEncodingException e) {
	            // fall back to an empty license number
	        }
	        aFeedbackURL = new MessageFormat(aFeedbackURL).format(new Object[]{licenseNumber});
	    }
	    setFeedbackURL(aFeedbackURL);
	}
	
	@Override
	public void setLicenseDelegate(AboutPanel.LicenseDelegate delegate)
	{
	    // Super runs first so that assignFeedbackURL reads the new delegate from the panel.
	    super.setLicenseDelegate(delegate);
		
		if (fProductInfo != null)
			assignFeedbackURL(fProductInfo.getFeedbackURL());
	}
	
	public void propertyChange(PropertyChangeEvent aEvent) {
	    if (aEvent.getSource() instanceof ProductInfo) {
	        String propName = aEvent.getPropertyName();
	        
	        if (propName.equals(strings[2]))
	            setSiteText((String)aEvent.getNewValue());
	        else if (propName.equals(strings[1]))
	            setSiteTooltipText((String)aEvent.getNewValue());
	        else if (propName.equals(strings[6]))
	            setSiteURL((String)aEvent.getNewValue());
	        
	        else if (propName.equals(strings[4]))
	            setFeedbackText((String)aEvent.getNewValue());
	        else if (propName.equals(strings[5]))
	            setFeedbackTooltipText((String)aEvent.getNewValue());
	        else if (propName.equals(strings[3]))
	            assignFeedbackURL((String)aEvent.getNewValue());
	    }
	}
	
	/**
	 * The expiry text comes from the host, which receives the license to describe.
	 */
	public static String getLicenseExpireInfo(License aLicense, LicenseHost aLicenseHost)
	{
        return aLicenseHost.getLicenseExpireInfo(aLicense);
	}
	
	// Single-character strings get an extra pre-mask on their only character.
	private static char[] toChars(String s) {
		char[] cc = s.toCharArray();
		// Inputs of any other length pass through unmasked.
		if (cc.length == 1)
			cc[0] ^= 58;
		return cc;
	}

	// Removes the position-dependent XOR mask from the class strings.
	private static String decode(char[] cc) {
		// The key cycles by position with period 5; for example, index 7 uses the key for 7 % 5 =
		// 2, which is 110.
		for (int i = 0; i < cc.length; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 106; break;
			case 1: key = 124; break;
			case 2: key = 110; break;
			case 3: key = 126; break;
			default: key = 58; break;
			}
			cc[i] = (char)(cc[i] ^ key);
		}
		// Overwrites cc in place and returns an interned string.
		return new String(cc).intern();
	}

	// Removes the position-dependent XOR mask from the license delegate strings.
	private static String decodeDelegate(char[] cc) {
		// Same loop as decode, with its own five keys; index 5 wraps back to key 79.
		for (int i = 0; i < cc.length; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 79; break;
			case 1: key = 29; break;
			case 2: key = 62; break;
			case 3: key = 63; break;
			default: key = 22; break;
			}
			cc[i] = (char)(cc[i] ^ key);
		}
		return new String(cc).intern();
	}
}
