/*
 * Plain serializable holder of every license attribute, with a two-way mapping between type codes
 * and type names. Product features live in a raw map whose values are either a single Boolean or a
 * Boolean array indexed per feature slot, and free-form text properties live in a Properties
 * object. Usage, grace, CPU and memory limits default to -1 and have getters only, so just code
 * with field access can assign them.
 */
package com.jp.protection.pub;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The license loaded by {@link com.jp.protection.utils.LicenseUtils#load}.
 */
public class LicenseImpl implements License, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The array position plus one is the type code: 1 is "evaluation", 2 "extended evaluation", 3
	 * "commercial".
	 */
	private static final String[] LICENSE_TYPES = { "evaluation", "extended evaluation", "commercial" };

	protected String fLicenseNumber;
	/**
	 * Starts at type 1, the first entry of LICENSE_TYPES.
	 */
	protected int fLicenseType = 1;
	protected int fLicenseOptions;
	protected Date fLicenseIssueDate;
	protected Date fLicenseExpireDate;
	protected int fNumberCopies = 1;
	/**
	 * This and the other -1 defaults stay -1 until code with field access assigns them.
	 */
	protected int fGracePeriod = -1;
	protected String fProduct;
	protected String fProductEdition;
	protected int fProductMajorVersion = 1;
	protected int fProductMinorVersion;
	protected String fLicenseText;
	protected int fUserLicensingModel;
	protected int fLicenseState;
	protected int fUsageLimit = -1;
	protected int fUsageGracePeriod = -1;
	protected int fActivationGracePeriod = -1;
	protected int fLockGracePeriod = -1;
	protected int fCheckoutPeriod;
	protected int fLockPeriod;
	protected int fCPULimit = -1;
	protected long fMemoryLimit = -1;
	protected String fActivationKey;
	protected boolean fAutoUpdateLicenseFromLicensingServer;
	/**
	 * Values are read as Boolean or Boolean[] by isProductFeatureSupported; a value of any other
	 * type reads as unsupported.
	 */
	protected Map fProductFeatures = new HashMap();
	protected Properties fProperties = new Properties();

	/**
	 * Only codes 1 to 3 are valid; for example 2 gives "extended evaluation", while 0 or 4 throws
	 * with the code as the message.
	 */
	public static String getLicenseTypeStr( int licenseType )
	{
		if( licenseType < 1 || licenseType > LICENSE_TYPES.length )
			throw new IllegalArgumentException( String.valueOf( licenseType ) );
		return LICENSE_TYPES[ licenseType - 1 ];
	}

	/**
	 * Inverse of getLicenseTypeStr by exact, case-sensitive match; "commercial" gives 3, and null
	 * or an unknown name throws.
	 */
	public static int getLicenseType( String licenseType )
	{
		for( int i = 0; i < LICENSE_TYPES.length; i++ )
			if( LICENSE_TYPES[i].equals( licenseType ) )
				return i + 1;
		throw new IllegalArgumentException( licenseType );
	}

	/**
	 * With a single Boolean the index is ignored; with {TRUE, null}, index 0 gives true, 1 gives
	 * false because null is not TRUE, and 2 or -1 give false; a missing name gives false.
	 */
	public boolean isProductFeatureSupported( String featureName, int index )
	{
		Object value = fProductFeatures.get( featureName );
		if( value instanceof Boolean )
			return ((Boolean)value).booleanValue();
		if( value instanceof Boolean[] )
		{
			Boolean[] values = (Boolean[])value;
			return index >= 0 && index < values.length && Boolean.TRUE.equals( values[ index ] );
		}
		return false;
	}

	/**
	 * The key set is a view backed by the feature map, not a copy.
	 */
	public Collection getProductFeatureNames() { return fProductFeatures.keySet(); }

	/**
	 * Returns the live map, so changes made by the caller change this license.
	 */
	public Map getProductFeaturesMap() { return fProductFeatures; }

	/**
	 * Only entries whose key and value are both Strings are listed.
	 */
	public Collection getPropertyNames() { return fProperties.stringPropertyNames(); }

	public String getProperty( String name, String defaultValue ) { return fProperties.getProperty( name, defaultValue ); }

	public Properties getProperties() { return fProperties; }

	/**
	 * A null value removes the property, since Properties does not accept null values.
	 */
	public void putProperty( String name, String value )
	{
		if( value == null )
			fProperties.remove( name );
		else
			fProperties.setProperty( name, value );
	}

	public String getLicenseNumber() { return fLicenseNumber; }
	public void setLicenseNumber( String licenseNumber ) { fLicenseNumber = licenseNumber; }
	public int getLicenseType() { return fLicenseType; }
	public void setLicenseType( int licenseType ) { fLicenseType = licenseType; }
	public int getLicenseOptions() { return fLicenseOptions; }
	public void setLicenseOptions( int licenseOptions ) { fLicenseOptions = licenseOptions; }
	public Date getLicenseIssueDate() { return fLicenseIssueDate; }
	public void setLicenseIssueDate( Date licenseIssueDate ) { fLicenseIssueDate = licenseIssueDate; }
	public Date getLicenseExpireDate() { return fLicenseExpireDate; }
	public void setLicenseExpireDate( Date licenseExpireDate ) { fLicenseExpireDate = licenseExpireDate; }
	public int getNumberCopies() { return fNumberCopies; }
	public void setNumberCopies( int numberCopies ) { fNumberCopies = numberCopies; }
	public int getGracePeriod() { return fGracePeriod; }
	public void setGracePeriod( int gracePeriod ) { fGracePeriod = gracePeriod; }
	public String getProduct() { return fProduct; }
	public void setProduct( String product ) { fProduct = product; }
	public String getProductEdition() { return fProductEdition; }
	public void setProductEdition( String productEdition ) { fProductEdition = productEdition; }
	public int getProductMajorVersion() { return fProductMajorVersion; }
	public void setProductMajorVersion( int productMajorVersion ) { fProductMajorVersion = productMajorVersion; }
	public int getProductMinorVersion() { return fProductMinorVersion; }
	public void setProductMinorVersion( int productMinorVersion ) { fProductMinorVersion = productMinorVersion; }
	public String getLicenseText() { return fLicenseText; }
	public void setLicenseText( String licenseText ) { fLicenseText = licenseText; }
	public int getUserLicensingModel() { return fUserLicensingModel; }
	public void setUserLicensingModel( int userLicensingModel ) { fUserLicensingModel = userLicensingModel; }
	public int getLicenseState() { return fLicenseState; }
	public void setLicenseState( int licenseState ) { fLicenseState = licenseState; }
	public int getUsageLimit() { return fUsageLimit; }
	public int getUsageGracePeriod() { return fUsageGracePeriod; }
	public int getActivationGracePeriod() { return fActivationGracePeriod; }
	public int getLockGracePeriod() { return fLockGracePeriod; }
	public int getCheckoutPeriod() { return fCheckoutPeriod; }
	public int getLockPeriod() { return fLockPeriod; }
	public int getCPULimit() { return fCPULimit; }
	public long getMemoryLimit() { return fMemoryLimit; }
	public String getActivationKey() { return fActivationKey; }
	public boolean isAutoUpdateLicenseFromLicensingServer() { return fAutoUpdateLicenseFromLicensingServer; }
}
