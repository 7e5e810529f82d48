package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseOutdatedException;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.LicenseReaderListener;
import com.jp.protection.pub.pro.lserver.LicensePass;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.network.NetworkCheck;
import com.jp.protection.pub.pro.network.NetworkCheckListener;
import com.jp.protection.utils.LicenseUtils;

import dev.lang.BitTools;
import dev.util.CalendarUtil;
import dev.util.StringUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

public class LicenseHostPro 
extends LicenseHost
implements NetworkCheckListener
{
	/**
	 * Obfuscated string table, decoded on class load.
	 */
	private static final String[] STRINGS =
	{
		decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
		decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
		decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
		decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
		decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
		decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
		decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
		decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
		decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
		decode( toChars( "" ) ),
	};
	
	static ResourceBundle res = ResourceBundle.getBundle( decode( toChars( "" ) ) );
	
	public LicenseHostPro()
	{
		super();
		
		init();
	}
	
	public LicenseHostPro( LicenseReader reader )
	{
		super( reader );
		
		init();
	}
	
	public LicenseHostPro( LicenseReader reader, LicenseHostListener listener )
	{
		super( reader, listener );
		init();
	}
	
	private void init()
	{
		addLicenseHostListener
		(
			new LicenseAdapter()
			{
				public boolean isVerbose()
				{
					return false;
				}
				
				public void licenseAvailable( LicenseReader reader, String productId )
				{
					clearPreviousShutdownDate();
				}
			}
		);
	}
	
	/**
	 * Allows to check access to the application depending on the number of application launches.
	 */
	protected boolean checkExpirationImpl( LicenseImpl license, String productId, int ver, int build )
	{
		boolean fExpirationValid = super.checkExpirationImpl( license, productId, ver, build );
		if( license.getLicenseExpireDate() != null )
		{
			if( fExpirationValid && license.getGracePeriod() != -1 )
			{
				Calendar calendar = Calendar.getInstance();
				calendar.add( Calendar.DATE, license.getGracePeriod() );
				Date expDate = getLicenseExpirationDate( true );
				if( calendar.getTimeInMillis() > expDate.getTime() )
					fireLicenseAboutToExpire( this, license, 1 + CalendarUtil.getDaysDifference( getLicenseExpirationDate( false ), new Date() ) );
			}
			// We should preserve previous value of 'fExpirationValid' variable
			if( fExpirationValid )
				fExpirationValid = checkPreviousShutdownDate();
		}
		// We should preserve previous value of 'fExpirationValid' variable
		if( fExpirationValid )
			fExpirationValid = checkUseCount( license );
		
		return fExpirationValid;
	}
	
	/**
	 * Returns the whole days left till the license expiration
	 * @param license the license under check
	 * @return the number of days left
	 */
	public int getExpireDaysLeft( License license )
	{
		int daysLeft = -1;
		if( license.getLicenseExpireDate() != null )
			daysLeft = 1 + CalendarUtil.getDaysDifference( getLicenseExpirationDate( true ), new Date() );
		return daysLeft;
	}
	/**
	 * Returns the number of usages left.
	 * 
	 * @return number of times left the application can be run.
	 */
	public int getUseCountLeft( License license )
	{
		int nCountLeft = -1;
		
		int iGracePeriod = license.getUsageGracePeriod();
		if( iGracePeriod == -1 )
			iGracePeriod = 0;
		
		if( license.getUserLicensingModel() == 4 || 
			license.getUserLicensingModel() == 5  )
		{
			LicensingServiceResult result = getLicensingServiceSupport().getLockResult();
				
			if( result != null && result.getProperties() != null  )
			{
				Object availableCount = result.getProperties().get( STRINGS[12] );
				Object clientCount = result.getProperties().get( STRINGS[11] );
				if( availableCount != null && clientCount != null )
					nCountLeft = ((Integer)availableCount).intValue() - ((Integer)clientCount).intValue(); 
			}
			
			return nCountLeft;
		}
		
		nCountLeft = license.getUsageLimit() + iGracePeriod - getUseCount( license );
		
		return nCountLeft;
	}
	
	/**
	 * Checks if user can use the product according to the number of usages left.
	 */
	protected boolean checkUseCount( License license )
	{
		boolean fValid = true;
		if( license.getUserLicensingModel() == 4 || 
			license.getUserLicensingModel() == 5 )
			return fValid;
		
		// Check if we have usage limit
		String amount = license.getProperty( STRINGS[17], null );
		if( !StringUtils.noValue( amount ) )
		{
			int useLimit = Integer.parseInt( amount );
			if( useLimit > 0 )
			{
				int gracePeriod = 0;
				String prop = license.getProperty( STRINGS[16], null );
				if( !StringUtils.noValue( prop ) )
					gracePeriod = Integer.parseInt( prop );
				
				int remain = useLimit + gracePeriod - getUseCount( license );
				
				if( remain > 0 && remain <= gracePeriod )
					fireLicenseUseLimitAboutReach( this, license, remain );
				
				fValid = remain > 0;
			}
			
		}
		return fValid;
	}
	
	/**
	 * Checks various license parameters and if these parameters allow to use the product.
	 * 
	 * If the checkings are passed successfully, the method updates license state value. 
	 * 
	 * @param licenseImpl the license information.
	 * @param productId the product ID.
	 * @param ver the product version.
	 * @param build the product build number.
	 */
	protected void checkCommercial( LicenseImpl licenseImpl, String productId, int ver, int build )
	{
		saveFirstLaunchDate();
		super.checkCommercial( licenseImpl, productId, ver, build );
	}
	
	/**
	 * Saves the first application launch date.
	 */
	protected void saveFirstLaunchDate()
	{
		License license = getLicense();
		
		if( license != null )
		{
			Date date = getFirstLaunchDate( license );
			if( date == null )
				setFirstLaunchDate( license, new Date() );
		}
	}
	
	/**
	 * Checks various license parameters and if these parameters allow to use the product.
	 * 
	 * If the checkings are passed successfully, the method updates license state value. 
	 * 
	 * @param licenseImpl the license information.
	 * @param productId the product ID.
	 * @param ver the product version.
	 * @param build the product build number.
	 */
	protected void checkEvaluation( LicenseImpl licenseImpl, String productId, int ver, int build )
	{
		saveFirstLaunchDate();
		super.checkEvaluation( licenseImpl, productId, ver, build );
	}
	
	/**
	 * Clears previous shutdown date once each time the license property value exceeds the stored clear counter.
	 */
	protected void clearPreviousShutdownDate()
	{
		License license = getLicense();
		
		if( license != null )
		{
			String versions = license.getProperty( STRINGS[8], null );
			if( !StringUtils.noValue( versions ) )
			{
				try
				{
					int max = Integer.parseInt( versions );
					
					int cleared = loadSecretStorageIntProperty( PROPERTY_CLEAR_PREVIOUS_SHUTDOWN_DATE, true, 0, false );
					if( max > cleared )
					{
						setPreviousShutdownDate( null );
						saveSecretStorageProperty( PROPERTY_CLEAR_PREVIOUS_SHUTDOWN_DATE, String.valueOf( cleared + 1 ) );
					}
				}
				catch( Exception e )
				{
				}					
			}
		}
	}
	
	public void checkLicense( String productId, int ver, int build, boolean save )
	{
		super.checkLicense( productId, ver, build, save );
		
		License license = getLicense();

		//test for network
		if( license != null )
		{
			if (license.getLicenseState() == 2)
			{
				if (isCheckNumberOfCopies())
				{
					if ((BitTools.checkBit(license.getLicenseOptions(), 8))
						&&
						((license.getUserLicensingModel() == 2) || 
						 (license.getUserLicensingModel() == 0)))
					{
						checkNumberOfCopies( license );
					}
					else
					{
						if ((BitTools.checkBit(license.getLicenseOptions(), 64))
							&&
							(license.getUserLicensingModel() == 3))
						{
							disallowSeveralInstances( license );
						}
					}
				}
			}
		}
	}
	
	//******************************************************************************************************************************
	//  network check
	//******************************************************************************************************************************

	/** 
	 * specifies if network check is enabled.
	 * support for NETWORK and LIM licence models.
	 */
	protected boolean fNetworkCheckEnabled = true;
	 
	/**
	 * for licensing model in LIM: users will enter a signature
	 * this way both NETWORK and LIM licenses may be generated based on the same data (prod_licensee)
	 */
	protected String fSignature;
	/**
	 * retrieves the signature
	 */
	public String getSignature()
	{
		return fSignature;
	}
	/** 
	 * sets the signature for LIM licenses.
	 */
	public void setSignature( String signature )
	{
		fSignature = signature;
	}

	/**
	 * checks if network check is enabled.
	 */
	public boolean isCheckNumberOfCopies()
	{
		return fNetworkCheckEnabled;
	}

	/**
	 * for licenses of the NETWORK and LIM models it enables/disables the check of number of copies.
	 */
	public void setCheckNumberOfCopies( boolean flag )
	{
		fNetworkCheckEnabled = flag;
	}

	/**
	 * checks if network check is enabled.
	 */
	public boolean isNetworkCheckEnabled()
	{
		return fNetworkCheckEnabled;
	}

	/**
	 * enables/disables the network check of number of copies.
	 */
	public void setNetworkCheckEnabled( boolean flag )
	{
		fNetworkCheckEnabled = flag;
	}

	protected void fireProductFeaturesSupported(License license)
	{
		Iterator iterator = license.getProductFeatureNames().iterator();
		while (iterator.hasNext())
		{
			String featureName = (String) iterator.next();
			boolean available = false;
			if ((license.getLicenseState() == 2) || (license.getLicenseState() == 3))
			{
				if (license.getLicenseType() == 3)
					available = license.isProductFeatureSupported(featureName, (license.getLicenseState() == 2)?0:2);
				if ((license.getLicenseType() == 1) || (license.getLicenseType() == 2))
					available = license.isProductFeatureSupported(featureName, (license.getLicenseState() == 2)?1:3);
			}
			if (license.getLicenseState() == 4)
				available = license.isProductFeatureSupported(featureName, 4);
			fireFeatureChecked(this, license, featureName, available);
		}
	}

	/** flag and module for network check */ 
	protected NetworkCheck fNetworkCheck;

	/**
	 * checks the number of copies with a multicast over the LAN
	 */
	protected void checkNumberOfCopies( License license )
	{
		NetworkCheck nwCheck = getNetworkCheck();
		nwCheck.setProductID( license.getProduct() );
		nwCheck.setLicenseNumber( license.getLicenseNumber() );
		nwCheck.setNumberCopies( license.getNumberCopies() );
		nwCheck.setSignature( (getSignature() != null) ? getSignature() : license.getLicenseNumber() );
		if (BitTools.checkBit(license.getLicenseOptions(), 16))
		{
			// max copies (network licensed) without respecting IP addresses 
			nwCheck.setCheckHostPolicy(3);
		}
		else
			if (BitTools.checkBit(license.getLicenseOptions(), 32))
			{
				//with respecting doubles
				nwCheck.setCheckHostPolicy(2);
			}
			else
				//without respecting doubles
				nwCheck.setCheckHostPolicy(nwCheck.getDefaultCheckHostPolicy());

		nwCheck.check();		
	}

	/**
	 * checks with a multicast over the LAN if only one copy of the product is running
	 */
	protected void disallowSeveralInstances( License license )
	{
		NetworkCheck nwCheck=getNetworkCheck();
		nwCheck.setProductID(license.getProduct());
		nwCheck.setLicenseNumber(license.getLicenseNumber());
		nwCheck.setNumberCopies(1);
		nwCheck.setSignature((getSignature() != null) ? getSignature() : license.getLicenseNumber());
		nwCheck.setCheckHostPolicy(1);
		nwCheck.check();		
	}
	
	/**
	 * stops the network check on application shutdown
	 */
	public void stopNetworkCheck()
	{
		if( fNetworkCheck != null )
			fNetworkCheck.stop();
	}
	
	
	/**
	 * accessor for the CHECK_HOST_POLICY_xxx mode used in any SOCKET listener check. 
	 */
	public int getNetworkCheckHostPolicy() {
		return getNetworkCheck().getCheckHostPolicy();
	}

	/**
	 * modifyer for the CHECK_HOST_POLICY_xxx mode used in any SOCKET listener check. 
	 */
	public void setNetworkCheckHostPolicy(int mode) {
		getNetworkCheck().setCheckHostPolicy(mode);
	}

	/**
	 * utility method to get complete Network Check module.
	 */
	public NetworkCheck getNetworkCheck()
	{
		if( fNetworkCheck == null )
		{
			fNetworkCheck = new NetworkCheck();
			fNetworkCheck.addNetworkCheckListener( this );
		}		
		return fNetworkCheck;
	}
	
	/**
	 * implementation for the NetworkCheckListener interface.
	 * this method fires the application Listeners.
	 */
	public void numberCopiesViolation( NetworkCheck networkCheck, int errorLevel ) 
	{
		fireNumberCopiesViolation( this, getLicense(), errorLevel );
	}

	/**
	 * Fires event that number of copies violation occurred.
	 */
	protected void fireNumberCopiesViolation( LicenseHost licenseHost, License license, int errorLevel )
	{
		if( fLicenseHostListeners != null )
		{
			Vector listenersCopy = fLicenseHostListeners;

			int size = listenersCopy.size();
			for( int i = 0; i < size; i++ )
			{
				LicenseHostListener hostListener = ((LicenseHostListener)listenersCopy.elementAt( i ));
				hostListener.numberCopiesViolation( licenseHost, license, errorLevel );
			}
		}
	}

	/**
	 * Fires event that license is going to expire.
	 */
	protected void fireLicenseAboutToExpire( LicenseHost licenseHost, License license, int dayCount )
	{
		if( fLicenseHostListeners != null )
		{
			Vector listenersCopy = fLicenseHostListeners;

			int size = listenersCopy.size();
			for( int i = 0; i < size; i++ )
			{
				LicenseHostListener hostListener = ((LicenseHostListener)listenersCopy.elementAt( i ));
				hostListener.licenseAboutToExpire( licenseHost, license, dayCount );
			}
		}
	}
		
	/**
	 * Fires event that license is going to be locked.
	 */
	protected void fireLicenseNeedLock( LicenseHost licenseHost, License license, int dayCount )
	{
		if( fLicenseHostListeners != null )
		{
			Vector listenersCopy = fLicenseHostListeners;

			int size = listenersCopy.size();
			for( int i = 0; i < size; i++ )
			{
				LicenseHostListener hostListener = ((LicenseHostListener)listenersCopy.elementAt( i ));
				hostListener.licenseNeedLock( licenseHost, license, dayCount );
			}
		}
	}
	
	/**
	 * Fires event that license lock has expired.
	 */
	protected void fireLicenseLockExpired( LicenseHost licenseHost, License license,String reason )
	{
		if( fLicenseHostListeners != null )
		{
			Vector listenersCopy = fLicenseHostListeners;

			int size = listenersCopy.size();
			for( int i = 0; i < size; i++ )
			{
				LicenseHostListener hostListener = ((LicenseHostListener)listenersCopy.elementAt( i ));
				hostListener.licenseLockExpired( licenseHost, license, reason );
			}
		}
	}
	
	/**
	 * Fires event that license lock has been revoked.
	 */
	protected void fireLicenseLockRevoked( LicenseHost licenseHost, License license, String reason )
	{
		if( fLicenseHostListeners != null )
		{
			Vector listenersCopy = fLicenseHostListeners;

			int size = listenersCopy.size();
			for( int i = 0; i < size; i++ )
			{
				LicenseHostListener hostListener = ((LicenseHostListener)listenersCopy.elementAt( i ));
				hostListener.licenseLockRevoked( licenseHost, license, reason );
			}
		}
	}
	
	/**
	 * Fires event that usage limit is about to reach
	 */
	protected void fireLicenseUseLimitAboutReach( LicenseHost licenseHost, License license, int remain )
	{
		if( fLicenseHostListeners != null )
		{
			Vector listenersCopy = fLicenseHostListeners;

			int size = listenersCopy.size();
			for( int i = 0; i < size; i++ )
			{
				LicenseHostListener hostListener = ((LicenseHostListener)listenersCopy.elementAt( i ));
				hostListener.licenseUseLimitAboutReach( licenseHost, license, remain );
			}
		}
	}
	
	/**
	 * Fires event that license lock violation occurred.
	 */
	protected void fireLicenseLockViolation( LicenseHost licenseHost, License license )
	{
		if( fLicenseHostListeners != null )
		{
			Vector listenersCopy = fLicenseHostListeners;

			int size = listenersCopy.size();
			for( int i = 0; i < size; i++ )
			{
				LicenseHostListener hostListener = ((LicenseHostListener)listenersCopy.elementAt( i ));
				hostListener.licenseLockViolation( licenseHost, license );
			}
		}
	}
	
	/**
	 * Fires event that license is not activated.
	 */
	protected void fireLicenseNotActivated( LicenseHost licenseHost, License license )
	{
		if( fLicenseHostListeners != null )
		{
			Vector listenersCopy = fLicenseHostListeners;

			int size = listenersCopy.size();
			for( int i = 0; i < size; i++ )
			{
				LicenseHostListener hostListener = ((LicenseHostListener)listenersCopy.elementAt( i ));
				hostListener.licenseNotActivated( licenseHost, license );
			}
		}
	}
	
	/**
	 * Fires event that license requires locking.
	 */
	protected void fireLicenseNotLocked( LicenseHost licenseHost, License license, String reason )
	{
		if( fLicenseHostListeners != null )
		{
			Vector listenersCopy = fLicenseHostListeners;

			int size = listenersCopy.size();
			for( int i = 0; i < size; i++ )
			{
				LicenseHostListener hostListener = ((LicenseHostListener)listenersCopy.elementAt( i ));
				hostListener.licenseNotLocked( licenseHost, license, reason );
			}
		}
	}
	
	/**
	 * Fires event that license requires activation in the specified number of days.
	 */
	protected void fireLicenseNeedActivation( LicenseHost licenseHost, License license, int dayCount )
	{
		if( fLicenseHostListeners != null )
		{
			Vector listenersCopy = fLicenseHostListeners;

			int size = listenersCopy.size();
			for( int i = 0; i < size; i++ )
			{
				LicenseHostListener hostListener = ((LicenseHostListener)listenersCopy.elementAt( i ));
				hostListener.licenseNeedActivation( licenseHost, license, dayCount );
			}
		}
	}
	
	/**
	 * Returns true if automatic increment of use count is enabled when the license becomes valid
	 */
	public boolean isAutoIncUseCount()
	{
		return fAutoIncUseCount;
	}
	
	/**
	 * Sets automatic increment of use count when the license becomes valid
	 */
	public void setAutoIncUseCount( boolean autoInc )
	{
		fAutoIncUseCount = autoInc;
	}
	
	/**
	 * See superclass.
	 */
	protected void setLicenseState( LicenseImpl license, int state )
	{
		super.setLicenseState( license, state );
		
		switch( state )
		{
			case 2:
				if( isAutoIncUseCount() )
				{
					setUseCount( license, getUseCount(license) + 1 );
					setAutoIncUseCount( false );
				}
				break;
			case 5:
				fireLicenseNotActivated( this, license );
				break;
			case 6:
				fireLicenseLockViolation( this, license );
				break;
			case 7:
				fireLicenseNotLocked( this, license, fLicensingServiceSupport.getLockResult().getMessage() );
				break;
		}
	}
	
	protected boolean fAutoIncUseCount = true;
	
	/**
	 * This constant can be used to lock license with the MAC address akin to the activation lock.
	 * If present, the correspondent value is used within activation key generation. 
	 */
	public static final int LOCK_MAC_ADDRESS = (1 << 0);
	/**
	 * This constant can be used to lock license with a user name of the machine where the application is installed.
	 * If present, the correspondent value is used within activation key generation. 
	 */
	public static final int LOCK_USER = (1 << 1);
	/**
	 * This constant can be used to lock license with the IP address.
	 * If present, the correspondent value is used within activation key generation. 
	 */
	public static final int LOCK_IP_ADDRESS = (1 << 2);
	/**
	 * This constant can be used to lock license with the host name.
	 * If present, the correspondent value is used within activation key generation. 
	 */
	public static final int LOCK_HOST = (1 << 3);
	/**
	 * This constant can be used to lock license with the number of CPUs on the machine 
	 * where the product is installed already.
	 * If present, the correspondent value is used within activation key generation. 
	 */
	public static final int LOCK_CPU_NUMBER = (1 << 4);
	/**
	 * This constant can be used to lock license with the install ID of the product.
	 * If present, the correspondent value is used within activation key generation. 
	 */
	public static final int LOCK_INSTALL_ID = (1 << 5);
	/**
	 * This constant can be used to lock license with a concatenated CPU IDs.
	 * If present, the correspondent value is used within activation key generation. 
	 */
	public static final int LOCK_CPU_ID = (1 << 6);	
	/**
	 * This constant can be used to lock license with a manufacturer's ID of the mother board.
	 * If present, the correspondent value is used within activation key generation. 
	 */
	public static final int LOCK_MOTHERBOARD_ID = (1 << 7);
	/**
	 * This constant can be used to lock license with a value of the custom lock attribute.
	 * If present, the correspondent value is used within activation key generation. 
	 */
	public static final int LOCK_CUSTOM_ATTRIBUTE = (1 << 8);	
	/**
	 * This constant includes all possible lock attributes.
	 */
	public static final int LOCK_ALL = LOCK_MAC_ADDRESS  |
									   LOCK_USER		 | 
									   LOCK_IP_ADDRESS   |
									   LOCK_HOST	     |
									   LOCK_CPU_NUMBER   |	
									   LOCK_INSTALL_ID   |	
									   LOCK_CPU_ID       |
									   LOCK_MOTHERBOARD_ID |
									   LOCK_CUSTOM_ATTRIBUTE;
	
	/**
	 * Returns activation key generated for the current host and currently set activation lock attributes.
	 * The activation lock attributes are defined by {@link #setActivationLockOptions(int)} method.
	 * @return an activation key.
	 */
	public String getActivationKey()
	{
		LicenseImpl license = (LicenseImpl)getLicense();
		if( license == null )
		{
			throw new IllegalStateException( STRINGS[14] );	
		}
		
		if( ( BitTools.checkBit( license.getLicenseOptions(), 1 ) ) )
		{
			return getActivationKey( license );
		}
		
		if( ( BitTools.checkBit( license.getLicenseOptions(), 2 ) ) )
		{
			return getActivationLockKey( license );
		}
		
		throw new IllegalStateException( STRINGS[13] );
	}
	
	/**
	 * See {@link #getActivationKey()}.
	 */
	public String getActivationKey( LicenseImpl license )
	{
		return getActivationKey( license.getLicenseNumber() );
	}
	
	/**
	 * Returns activation key generated for the current host, currently set activation lock attributes
	 * and given license number.
	 * The activation lock attributes are defined by {@link #setActivationLockOptions(int)} method.
	 * @return an activation key.
	 * See {@link #getActivationKey()}.
	 */
	public String getActivationKey( String licenseNumber )
	{
		return getActivationKey( composeActivationKey( licenseNumber ), getActivationKeyChars() );
	}
	
	protected long composeActivationKey( String licenseNumber )
	{
		return licenseNumber.hashCode() + getActivationNumber( licenseNumber );
	}
	
	/**
	 * See {@link #setActivationLockOptions(int options)}.
	 */
	public int getActivationLockOptions()
	{
		return fActivationLockOptions;
	}
	
	/**
	 * Defines a set of options to generate and check product activation.
	 * The default value of these options enables {@link #LOCK_MAC_ADDRESS}.
	 */
	public void setActivationLockOptions( int options )
	{
		if( options < LOCK_MAC_ADDRESS || options > LOCK_ALL )
			throw new IllegalArgumentException( STRINGS[32] + options );
		
		fActivationLockOptions = options;
	}
	
	/**
	 * Set of options that specified which information should be used in generation of the activation key.
	 * The default value is MAC address.
	 */
	protected int fActivationLockOptions = LOCK_MAC_ADDRESS;
	
	protected static final char[] ACTIVATION_KEY_CHARS_STRIPPED = 
	{ 
	};
		
	protected static final char[] ACTIVATION_KEY_CHARS = 
	{ 
	};
	
	/**
	 * Returns activation key generated from the first lock value built against the current activation lock attributes.
	 * @see #getActivationKey()
	 */
	public String getActivationLockKey( LicenseImpl license )
	{
		return getActivationLockKey( license.getLicenseNumber() );
	}
	
	protected String[] getActivationLockKeys( LicenseImpl license )
	{
		return getActivationLockKeys( license.getLicenseNumber() );
	}
	
	/**
	 * See {@link #getActivationLockKey(LicenseImpl license)}.
	 * @return activation key
	 */
	public String getActivationLockKey( String licenseNumber )
	{
		long activationLockKey = getActivationLockKey();
		if( activationLockKey == 0 )
			return null;			
		return getActivationKey( composeActivationLockKey( licenseNumber, activationLockKey ), getActivationKeyChars() ); 
	}
	
	/**
	 * See {@link #getActivationLockKey(String licenseNumber)}.
	 * @return activation key
	 */
	protected String[] getActivationLockKeys( String licenseNumber )
	{
		long[] activationLockKeys = getActivationLockKeys();
		String[] activationKeys = new String[ activationLockKeys.length ];			
		for( int i = 0; i < activationKeys.length; i++ )
			activationKeys[i] =  getActivationKey( composeActivationLockKey( licenseNumber, activationLockKeys[i] ), getActivationKeyChars() ); 
		return activationKeys;
	}
	
	protected long composeActivationLockKey( String licenseNumber, long activationKey )
	{
		return licenseNumber.hashCode() + activationKey + getActivationNumber( licenseNumber );
	}
	
	/**
	 * Returns chars for activation key generation.
	 * @return an array of characters to build activation key from.
	 */
	protected char[] getActivationKeyChars()
	{
		return getActivationKeyChars( isUseStrippedActivationKeyChars() );
	}

	/**
	 * Returns chars for activation key generation.
	 * @param stripped if true the key will contain significantly more distinguishable characters.
	 * @return an array of characters to build activation key from.
	 */
	public static char[] getActivationKeyChars( boolean stripped )
	{
		return stripped ? ACTIVATION_KEY_CHARS_STRIPPED : ACTIVATION_KEY_CHARS;
	}
	
	/**
	 * Returns numeric values of 'locks' built against currently set lock attributes of the host,
	 * one for each combination of MAC address and host name when these attributes are enabled.
	 * @return array of activation keys
	 */
	protected long[] getActivationLockKeys()
	{
		long[] activationKeys;
		if( BitTools.checkBit( fActivationLockOptions, LOCK_MAC_ADDRESS ) )
			activationKeys = getContext().getMACAddresses();			
		else
			activationKeys = new long[ 1 ];
		
		//apply host name attribute
		activationKeys = applyHostNameLockAttribute( activationKeys );

		//apply general lock attributes
		for( int i = 0; i < activationKeys.length; i++ )
			activationKeys[i] = applyGeneralLockAttributes( activationKeys[i] );			
		
		return activationKeys;
	}
	
	private long[]	applyHostNameLockAttribute( long[] keys )
	{
		try
		{
			if( BitTools.checkBit( fActivationLockOptions, LOCK_HOST ) )
			{
				Vector<Long> result = new Vector<Long>();
				String[] hostNames = getContext().getHostNames();
				for( String hostName : hostNames )
				{
					for( long key : keys )
					{
						result.add( Long.valueOf( key + hostName.hashCode() ) );						
					}
				}
				
				keys = new long[ result.size() ];
				int i = 0;
				for( long key : result )
					keys[ i++ ] = key;
			}
		}
		catch (Exception e) {
			error(e);
		}
		return keys;
	}

	
	private long applyGeneralLockAttributes( long key )
	{
		if( BitTools.checkBit( fActivationLockOptions, LOCK_USER ) )
			key += getContext().getUserName().hashCode();
		
		if( BitTools.checkBit( fActivationLockOptions, LOCK_CPU_NUMBER ) )
			key += getContext().getAvailableProcessors();
		
		if( BitTools.checkBit( fActivationLockOptions, LOCK_INSTALL_ID ) )
			key += getContext().getInstallID();
			
		try
		{
			if( BitTools.checkBit( fActivationLockOptions, LOCK_IP_ADDRESS ) )
				key += getContext().getIPAddress().hashCode();
			
			if( BitTools.checkBit( fActivationLockOptions, LOCK_CPU_ID ) )
			{
				String cpuID = getContext().getCpuID();
				if( cpuID != null )
					key += cpuID.hashCode();
			}
			
			if( BitTools.checkBit( fActivationLockOptions, LOCK_MOTHERBOARD_ID ) )
			{
				String motherboardID = getContext().getMotherboardID();
				if( motherboardID != null )
					key += motherboardID.hashCode();
			}
			
			if( BitTools.checkBit( fActivationLockOptions, LOCK_CUSTOM_ATTRIBUTE ) )
			{
				String customAttribute = getContext().getCustomLockAttribute();
				if( customAttribute != null )
					key += customAttribute.hashCode();
			}
		}
		catch (Exception e) {
			error(e);
		}
		return key;
	}
	
	protected long getActivationLockKey()
	{
		long[] activationLockKeys = getActivationLockKeys();
		if( activationLockKeys == null || activationLockKeys.length <= 0 )
			return 0;
			
		return activationLockKeys[0];
	}

	/**
	 * Returns false if the system clock appears to be set back before the previous shutdown date.
	 */
	protected boolean checkSystemDateTrick()
	{
		boolean fValid = true;
		if( isCheckPreviousShutdownDate() )
		{
			Date prevShutdown = getPreviousShutdownDate();
			if( prevShutdown != null )
				fValid = CalendarUtil.getHoursDifferenceInt( new Date(), prevShutdown ) >= 0;
		}
		return fValid;
	}

	/**
	 * Returns amount of days left for the product activation (if product passed the activation grace period,
	 * or appropriated value will be returned otherwise. 
	 * @param license local representation of the license 
	 * @return number of days left to activate the product
	 */
	public int getActivationDaysLeft( License license )
	{
		return getDaysLeft( license, license.getActivationGracePeriod() );
	}
	
	protected int getDaysLeft( License license, int gracePeriod )
	{
		int daysLeft = 0;
		
		// make sure that workstation date was not changed after the shut down
		if( gracePeriod != -1 )
		{
			try
			{
				Date firstLaunchDate = getFirstLaunchDate( license );				
				if( firstLaunchDate != null && checkSystemDateTrick() )
				{
					int daysAlreadyUsed = CalendarUtil.getDaysDifferenceInt( new Date(), firstLaunchDate );
					daysLeft = gracePeriod - daysAlreadyUsed;
				}
			}
			catch (Exception e) {
				error(e);
			}
		}
		return daysLeft;
	}
	
	/**
	 * Returns amount of days left for the product lock (if product passed the lock grace period,
	 * or appropriated value will be returned otherwise. 
	 * 
	 * @param license local representation of the license 
	 * 
	 * @return number of days left to lock the product
	 */
	public int getLockDaysLeft( License license )
	{
		return getDaysLeft( license, license.getLockGracePeriod() );
	}
	
	protected boolean checkActivationGracePeriod( LicenseImpl license )
	{
		int daysLeft = getActivationDaysLeft( license );		
		boolean fCheckActivationGracePeriod = daysLeft > 0;
		if( fCheckActivationGracePeriod )
			fireLicenseNeedActivation( this, license, daysLeft );
		return fCheckActivationGracePeriod;
	}

	protected boolean checkLockGracePeriod( LicenseImpl license )
	{
		int daysLeft = getLockDaysLeft( license );		
		boolean fCheckLockGracePeriod = daysLeft > 0;
		if( fCheckLockGracePeriod )
			fireLicenseNeedLock( this, license, daysLeft );
		return fCheckLockGracePeriod;
	}
	
	protected boolean checkActivation( LicenseImpl license )
	{
		boolean fValid = true;
		if( license.getUserLicensingModel() == 3 || 
			license.getUserLicensingModel() == 0 )
		{
			if( ( BitTools.checkBit( license.getLicenseOptions(), 1 ) ) )
			{
				fValid = checkActivationImpl( license, fValid );
				return fValid;
			}
			
			if( ( BitTools.checkBit( license.getLicenseOptions(), 2 ) ) )
			{
				fValid = checkActivationLockImpl( license, fValid );
			}
		}
		return fValid;
	}
	
	protected boolean checkActivationLockImpl( LicenseImpl license, boolean fValid ) throws LicenseOutdatedException
	{
		String keyNeeded = license.getProperty( STRINGS[3], "" );
		if( keyNeeded.equals( "" ) )
		{
			// We do not have any keys stored
			// Let the issue resolver handle the missing activation, otherwise check grace period
			String key = getActivationLockKey( license );
			if( key != null && fIssueResolver != null && fIssueResolver.resolveLicenseMissingActivation( this, key ) )
				throw new LicenseOutdatedException();
			
			// Check grace period
			fValid = checkActivationGracePeriod( license );
			if( !fValid )
				setLicenseState( license, 5 );	
		}
		else
		{
			String[] keysFound = getActivationLockKeys( license );
			boolean fFound = false;
			for( int i = 0; !fFound && i < keysFound.length; i++ )
				fFound = keyNeeded.equals( keysFound[ i ] );
			if( !fFound )
			{
				// We have two keys
				// And we have activation key in the license
				// But user has changed his hardware
				if( fIssueResolver != null && fIssueResolver.resolveLicenseActivationLockViolation( this ) )
					throw new LicenseOutdatedException();
				else
				{
					fValid = false;
					setLicenseState( license, 6 );	
				}
			}
		}
		return fValid;
	}
	
	protected boolean checkActivationImpl( LicenseImpl license, boolean fValid ) throws LicenseOutdatedException
	{
		String keyExpected = getActivationKey( license );
		String keyNeeded = license.getProperty( STRINGS[3], "" );
		if( keyNeeded.equals( "" ) )
		{
			// We do not have any keys stored
			// Let the issue resolver handle the missing activation, otherwise check grace period
			
			if( fIssueResolver != null && fIssueResolver.resolveLicenseMissingActivation( this, keyExpected ) )
				throw new LicenseOutdatedException();
			
			// Check grace period
			fValid = checkActivationGracePeriod( license );
			if( !fValid ) 
			{
				setLicenseState( license, 5 );				
			}
			return fValid;
		}
		
		if( !StringUtils.equals( keyExpected, keyNeeded ) )
		{
			// We have two keys
			// And we have activation key in the license
			// But user has changed his hardware
			if( fIssueResolver != null && fIssueResolver.resolveLicenseActivationLockViolation( this ) )
				throw new LicenseOutdatedException();
			else
			{
				fValid = false;
				setLicenseState( license, 6 );	
			}
		}
		
		return fValid;
	}
	
	protected boolean checkLicenseLock( LicenseImpl license )
	{
		boolean fValid = true;
		if( license.getUserLicensingModel() == 4 || 
			license.getUserLicensingModel() == 5 )
		{
			fValid = checkLicenseLockImpl( license );
			if( !fValid )
			{
				boolean fProceed = false;
				if( fIssueResolver != null )
				{
					fProceed = fIssueResolver.resolveLicenseNotLocked( this );
				}
				
				if( !fProceed && !checkLockGracePeriod( license ) )
				{
					setLicenseState( license, 7 );	
					return fValid;
				}
				fValid = true;
			}
		}
		return fValid;
	}
	
	/**
	 * Checks if license lock exists
	 */
	protected boolean checkLicenseLockImpl( License license )
	{
		boolean fLockExists = false;
		if( license.getUserLicensingModel() == 5 )
		{
			if( license.getCheckoutPeriod() > 0 )
			{
				LicensePass pass = getLicensingServiceSupport().getLicensePass();
				if( pass != null )
					fLockExists = checkLicensePass( license, pass );
			}
		}
		
		if( !fLockExists )
			fLockExists = lockLicense();
		
		return fLockExists;
	}
	
	/**
	 * Check if pass license matches the current request
	 */
	protected boolean checkLicensePass( License license, LicensePass pass )
	{
		boolean fValid;
		fValid = license.getProduct().equals( pass.getProduct() ) && 
				license.getLicenseNumber().equals( pass.getLicenseNumber() );
		
			
		try 
		{
			// Check host name
			if( fValid && BitTools.checkBit( fActivationLockOptions, LOCK_HOST ) )
			{
				fValid = LicenseHostProContext.unqualifiedHostName( getContext().getHostName() ).equals( 
						 LicenseHostProContext.unqualifiedHostName( pass.getHostName() ) );
			}
			
			// Check install ID
			if( fValid && BitTools.checkBit( fActivationLockOptions, LOCK_INSTALL_ID ) )
			{
				fValid = String.valueOf( getContext().getInstallID() ).equals( pass.getInstallID() );
			}
			
			// Check IP address
			if( fValid && BitTools.checkBit( fActivationLockOptions, LOCK_IP_ADDRESS ) )
			{
				fValid = getContext().getIPAddress().equals( pass.getIPAddress() );
			}
			
			// Check cpu count
			if( fValid && BitTools.checkBit( fActivationLockOptions, LOCK_CPU_NUMBER ) )
			{
				fValid = getContext().getAvailableProcessors() == pass.getAvailableProcessors();
			}
			
			// Check MAC address
			if( fValid && BitTools.checkBit( fActivationLockOptions, LOCK_MAC_ADDRESS ) )
			{
				fValid = String.valueOf( getContext().getMACAddress() ).equals( pass.getMacAddress() );
				
				if( !fValid )
				{
					long[] list = getContext().getMACAddresses();
					for( int i = 0; i < list.length && !fValid; i++ )
					{
						fValid = String.valueOf( list[i] ).equals( pass.getMacAddress() );
						if( fValid )
							break;
					}
				}
			}
			
			// Check user name
			if( fValid && BitTools.checkBit( fActivationLockOptions, LOCK_USER ) )
			{
				fValid = getContext().getUserName().equals( pass.getUserName() );
			}
			
			if( fValid )
			{
				Date endDate =  pass.getEndDate();
				if( endDate != null )
				{
					Date expireDate = CalendarUtil.fromGMT0( endDate );
					
					expireDate = LicenseUtils.getLicenseExpirationDate( expireDate );
					
					fValid = expireDate.getTime() > System.currentTimeMillis();
				}
				else
					fValid = false;
			}
		}
		catch( Exception e )
		{
			fValid = false;
			error( e );
		}
		
		return fValid;
	}

    public LicensingServiceSupport getLicensingServiceSupport()
    {
    	return fLicensingServiceSupport;
    }

    protected LicensingServiceSupport fLicensingServiceSupport = new LicensingServiceSupport( this );
    
    public boolean lockLicense()
    {
    	return fLicensingServiceSupport.lockLicense( false );
    }
    
    public boolean unlockLicense()
    {
    	return fLicensingServiceSupport.unlockLicense();
    }
    
    protected long getMACAddress()
    {
    	return getContext().getMACAddress();
    }
    
    protected long[] getMACAddresses()
    {
    	return getContext().getMACAddresses();
    }

    protected String getCpuID()
    {
    	return getContext().getCpuID();
    }
	
    protected String getMotherboardID()
    {
    	return getContext().getMotherboardID();
    }

	/**
	 * @return Returns a free-form property defined by the developers for their application needs. Can be a result from a method or instance.
	 */
	public String getCustomLockAttribute()
	{
		return getContext().getCustomLockAttribute();
	}
	
    /**
     * Sets native library folder where required libraries are placed.
     */
    static public void setNativeLibFolder( File nativeLibFolder )
    {
    	LicenseHostProContext.setNativeLibFolder( nativeLibFolder );
    }
    
	/**
	 * Set this to true if you would like to use characters limited pool to generate product activation key parts.
	 */
	protected boolean fUseStrippedActivationKeyChars = false;
	
	/**
	 * Set this to true if you would like to use characters limited pool to generate product activation key parts.
	 */
	public boolean isUseStrippedActivationKeyChars()
	{
		return fUseStrippedActivationKeyChars;
	}
	
	/**
	 * Set this to true if you would like to use characters limited pool to generate product activation key parts.
	 */
	public void setUseStrippedActivationKeyChars( boolean useStrippedActivationKeyChars )
	{
		fUseStrippedActivationKeyChars = useStrippedActivationKeyChars;
	}
	
	public static final String ACTIVATION_KEY_PATTERN = decode( toChars( "" ) );
	public static final char ACTIVATION_KEY_PATTERN_CHAR = '#';

	protected static String getActivationKey( long key )
	{
		return getActivationKey( key, ACTIVATION_KEY_CHARS );
	}
	protected static String getActivationKey( long key, char[] chars )
	{
        return getActivationKey( String.valueOf(key).getBytes(), chars );
	}
	
	/**
	 * Generates activation key using template
	 */
	static public String getActivationKey( byte[] bytes, char[] chars )
	{
		StringBuffer key = new StringBuffer( ACTIVATION_KEY_PATTERN );
		int len = key.length();
		
		int nCharNum = 0;
		for( int i = 0, j = 0; i < bytes.length && j < len; )
		{
			nCharNum += Math.abs( bytes[i] );
			
			while( nCharNum >= chars.length )
				nCharNum -= chars.length;
			
			while( key.charAt( j ) != ACTIVATION_KEY_PATTERN_CHAR && j < len )
				j++;
			
			key.setCharAt( j, chars[nCharNum] );

			if( i == bytes.length - 1 )
				// back to begin
				i = -1;
			
			i++;
			j++;
		}
		 
		return key.toString();
	}

	/**
	 * Returns the last known shut down date.
	 * @return last know shut down date of the program.
	 */
	public Date getPreviousShutdownDate()
	{
		return loadSecretStorageDateProperty( STRINGS[7], false, null, false );		
	}
	
	/**
	 * Sets the date of the program shut down.
	 */
	protected void setPreviousShutdownDate( Date date )
	{
		saveSecretStorageProperty( STRINGS[7], date != null ? String.valueOf( date.getTime() ) : null );
	}

	/**
	 * Returns the flag that indicates that licensing should check previous shutdown date.
	 */
	public boolean isCheckPreviousShutdownDate()
	{
		return fCheckPreviousShutdownDate;
	}
	
	/**
	 * Sets the flag that defines if program should check previous shutdown date.
	 */
	public void setCheckPreviousShutdownDate( boolean check )
	{
		if( fCheckPreviousShutdownDate != check )
		{
			fCheckPreviousShutdownDate = check;
			if( fCheckPreviousShutdownDate && !isMaintainPreviousShutdownDate() )
				setMaintainPreviousShutdownDate( true );
		}
	}
	
	/**
	 * Returns the flag that defines if program should maintain previous shutdown date.
	 * 
	 * Note: The date is stored by a shutdown hook when the JVM exits.
	 */
	public boolean isMaintainPreviousShutdownDate()
	{
		return fMaintainPreviousShutdownDate;
	}
	
	/**
	 * Defines if the program should maintain last shut down date.
	 */
	public void setMaintainPreviousShutdownDate( boolean maintain )
	{
		try
		{
			if( fMaintainPreviousShutdownDate != maintain )
			{
				if( fMaintainPreviousShutdownDate )
					Runtime.getRuntime().removeShutdownHook( fShutdownHook );
				
				fMaintainPreviousShutdownDate = maintain;
				
				if( fMaintainPreviousShutdownDate )
					Runtime.getRuntime().addShutdownHook( fShutdownHook );
			}
		}
		catch (Exception e) {
		}
	}
	
	public void release() 
	{
		super.release();
		fLicensingServiceSupport.release();
		stopNetworkCheck();
		setMaintainPreviousShutdownDate( false );
	}
	
	protected boolean fMaintainPreviousShutdownDate = false;
	
	protected Thread fShutdownHook = new Thread()
	{
		public void run()
		{
			Date prevShutdown = getPreviousShutdownDate();
			Date curDate = new Date();
			if( prevShutdown == null || curDate.getTime() > prevShutdown.getTime() )
				setPreviousShutdownDate( curDate );
		}
	};
	
	protected boolean fCheckPreviousShutdownDate = false;
	
	public static final String PROPERTY_CLEAR_PREVIOUS_SHUTDOWN_DATE = decode( toChars( "" ) );
	public static final String PROPERTY_ACTIVATION_NUMBER = decode( toChars( "" ) );
	public static final String PROPERTY_FIRST_LAUNCH_DATE = decode( toChars( "" ) );
	public static final String PROPERTY_LICENSING_SERVER_ADDRESS = decode( toChars( "" ) );
	public static final String PROPERTY_USE_COUNT = decode( toChars( "" ) );
	public static final String PROPERTY_INSTALL_ID = decode( toChars( "" ) );
	
	static protected int fJavaVersion = -1;
	
	protected boolean checkPreviousShutdownDate()
	{
		boolean fValid = true;
		if( isCheckPreviousShutdownDate() )
		{
			Date prevShutdown = getPreviousShutdownDate();
			if( prevShutdown != null )
			{
				// the current time must be later than the stored shutdown time
				fValid = System.currentTimeMillis() > prevShutdown.getTime();
			}
		}

		return fValid;
	}
	
	protected static String getUseCountPropertyName( License license )
	{
		return STRINGS[18] + license.getLicenseNumber() + "";
	}

	protected int getUseCount( License license )
	{
		return loadSecretStorageIntProperty( getUseCountPropertyName( license ), true, 0, false );
	}

	protected void setUseCount( License license, int useCount )
	{
		saveSecretStorageProperty( getUseCountPropertyName( license ), String.valueOf( useCount ) );
	}
	
	/**
	 * Increases the application use count.
	 */
	public void incUseCount()
	{
		License license = getLicense();
		
		setUseCount( license, getUseCount( license ) + 1 );
	}
	
	protected static String getFirstLaunchDatePropertyName( License license )
	{
		return STRINGS[29] + license.getLicenseNumber() + "";
	}
	
	protected Date getFirstLaunchDate( License license )
	{
		return loadSecretStorageDateProperty( getFirstLaunchDatePropertyName( license ), true, null, false );
	}
	
	protected void setFirstLaunchDate( License license, Date date )
	{
		saveSecretStorageProperty( getFirstLaunchDatePropertyName( license ), String.valueOf( date.getTime() ) );
	}
	
	protected static String getActivationNumberPropertyName( String licenseNumber )
	{
		return STRINGS[9] + licenseNumber + "";
	}
	
	/**
	 * Returns per license activation number to create activation key from.
	 */
	protected int getActivationNumber( String licenseNumber )
	{
		return getContext().getActivationNumber( licenseNumber );
	}
	
	protected void setActivationNumber( String licenseNumber, int activationNumber )
	{
		getContext().setActivationNumber( licenseNumber, activationNumber );
	}
	
	/**
	 * Returns deactivation key based on the decrypt key and the stored activation key.
	 * Method is used for deactivation. 
	 * @return deactivation key.
	 */
	private final String getDeactivationKey( License license, boolean fActivate )
	{
		byte[] decryptKey = getLicenseReader().getDecryptKeyBytes();
		long decryptKeySum = 0;
		for( int i = 0; i < decryptKey.length; i++ )
		{
			decryptKeySum += decryptKey[i];
		}
		
		// Note: Instead of using signature - we sum the decrypt key bytes and append a marker and the stored activation key hash
		String decryptString = ( ( fActivate ? STRINGS[2] : STRINGS[1] ) + String.valueOf( decryptKeySum + 
                       license.getProperty( STRINGS[3], "" ).hashCode() ) );
		
		return getActivationKey( decryptString.getBytes(), getActivationKeyChars( true ) );
	}
	
	/**
	 * Returns true if deactivation on another computer is enabled.
	 * This method returns true only when product should be activated
	 * on another devise and requires the current license to have
	 * appropriate options enabled. 
	 * @return true if deactivation is enabled.
	 */
	public boolean canDeactivateLicense()
	{
		License license = getLicense( false );
		
		return license != null
			&& license.getLicenseType() == 3
			&& license.getLicenseState() == 2
			// make sure that license requires activation
			&& ( ( BitTools.checkBit( license.getLicenseOptions(), 1 ) )
				 || 
				 ( BitTools.checkBit( license.getLicenseOptions(), 2 ) ) )
			// make sure that license activated at least once
			&& !StringUtils.noValue( license.getProperty( STRINGS[3], null ) );
	}
	
	/**
	 * De-activate license on the current host.
	 * Method removes current activation and generates new local activation number.<br>
	 * @return deactivation key we need to send to the vendor for the next activation.<br><br>
	 * <b>Note:</b> User will not be able to use product on this computer unless new activation key provided.
	 */
	public String deactivateLicense()
	{
		LicenseImpl license = (LicenseImpl)getLicense( false );
		
		String licenseNumber = license.getLicenseNumber(); 
		
		int activationNumber = getActivationNumber( licenseNumber ) + 1;
		
		setActivationNumber( licenseNumber, activationNumber );
		
		boolean fActivate = activationNumber == getActivationNumber( licenseNumber );
		if( fActivate )
		{
			license.setLicenseState( 5 );
		}
		
		String deactivationKey = getDeactivationKey( license, fActivate );
		if( fActivate )
		{
			setLatestDeactivationKey( license, deactivationKey );
			setLatestActivationKey( license, license.getActivationKey() );
		}
		
		return deactivationKey;
	}
	
	/**
	 * Returns install ID, lock value to lock license to the product installation. 
	 */
	protected int getInstallID()
	{
		return getContext().getInstallID();
	}
	
	/**
	 * Returns a neutral context to get all machine specific information.
	 */
	public LicenseHostProContext getContext() 
	{
		return fContext;
	}
	
	/**
	 * Sets a neutral class to get all machine specific information.
	 */
	public void setContext(LicenseHostProContext context) 
	{
		if( context == null )
			throw new IllegalArgumentException( STRINGS[15] );
		
		fContext = context;
	}
	
	/**
	 * See {@link LicenseHost#setVerbose(boolean)}.
	 */
	public void setVerbose(boolean verbose)
	{
		super.setVerbose(verbose);
		fContext.setVerbose(verbose);
	}

	/**
	 * Method returns a java version number, for example 6 for java 1.6
	 */
	public static int getJavaVersion() 
	{
		if( fJavaVersion == -1 )
		{
			try
			{
				String[] versionParts = System.getProperty( STRINGS[20] ).split( STRINGS[19] );
				fJavaVersion = Integer.parseInt(versionParts[0]);
				if( fJavaVersion == 1 )
					fJavaVersion = Integer.parseInt(versionParts[1]);
			}
			catch (Exception e) {
			}
		}
		return fJavaVersion;
	}
    
    protected LicenseHostProContext fContext = createContext();
	
	public static final String USE_JAVA6_CONTEXT = decode( toChars( "" ) );
	protected static boolean fUseJava6Context = false;

	protected static final MessageFormat FMT_OR_USAGES_LEFT = new MessageFormat( res.getString( STRINGS[35] ) );
	protected static final MessageFormat FMT_USAGES_LEFT = new MessageFormat( res.getString( STRINGS[33] ) );
	
	/**
	 * Sets if the java6 context should be used
	 * 
	 * ONLY FOR INTERNAL USAGE
	 * 
	 * See {@link #getJavaVersion()} 
	 * 
	 * @param use
	 */
	public static void setUseJava6Context( boolean use ) 
	{
		fUseJava6Context = use;
	}
	
	/**
	 * Returns true if java6 context should be used
	 */
	public static boolean isUseJava6Context()
	{
		return fUseJava6Context || System.getProperty( USE_JAVA6_CONTEXT, STRINGS[21] ).equals( STRINGS[21] );
	}
    /**
     * Can be called to create a 'clean' instance.
     */
    protected LicenseHostProContext createContext()
	{
    	if( isUseJava6Context() )
    	{
    		if( getJavaVersion() >= 6 )
    		{
    			return new Java6LicenseHostProContext( this );
    		}
    		else
    		{
        		return new LicenseHostProContext( this );
    		}
		}
    	return new LicenseHostProContext( this );    	
	}
    
	/**
	 * Returns license expiration info
	 */
	public String getLicenseExpireInfo( License license )
	{
		String expirationInfo = null;
		if( license.getLicenseState() != 3 )
		{
			Date expirationDate = getLicenseExpirationDate( true );
			if( expirationDate != null )
				expirationInfo = DATE_FORMAT.format( expirationDate );
			
			// Additional check for usage limit
			int nUsagesLeft = getUseCountLeft( license );
			if( nUsagesLeft >= 0 )
			{
				if( nUsagesLeft == 0 )
				{
					if( expirationInfo != null )
					{
						expirationInfo += res.getString( STRINGS[31] );
					}
					else
						expirationInfo = res.getString( STRINGS[30] );
				}
				else
				{
					if( expirationInfo != null )
					{
						expirationInfo += FMT_OR_USAGES_LEFT.format( new Object[] { new Integer( nUsagesLeft ) } );				
					}
					else
						expirationInfo = FMT_USAGES_LEFT.format( new Object[] { new Integer( nUsagesLeft ) } );
				}
			}
		}
		return expirationInfo;
	}
	
	protected LicenseReaderListener fLicenseReaderListener;
	
	/**
	 * Overwritten to catch license updated notification to stop license check by number of copies 
	 */
	public void setLicenseReader(LicenseReader licenseReader)
	{
		if( fLicenseReader != null )
			fLicenseReader.removeLicenseReaderListener( getLicenseReaderListener() );
		
		super.setLicenseReader( licenseReader );
		
		if( fLicenseReader != null )
			fLicenseReader.addLicenseReaderListener( getLicenseReaderListener() );
	}

	protected LicenseReaderListener getLicenseReaderListener()
	{
		if( fLicenseReaderListener == null )
			fLicenseReaderListener = new LicenseAdapter( false )
			{
				public void licenseAboutToRead( LicenseReader licenseReader, String productVersion ) 
				{
					stopNetworkCheck();
				}
			};
			
		return fLicenseReaderListener;
	}
	
	public static final String PROPERTY_LATEST_DEACTIVATION_KEY = decode( toChars( "" ) );
	
	protected static String getLatestDeactivationKeyPropertyName( License license )
	{
		return STRINGS[0] + license.getLicenseNumber() + "";
	}

	public String getLatestDeactivationKey()
	{
		String deactivationKey = null;
		License license = getLicense(); 
		if( license != null )
		{
			deactivationKey = getLatestDeactivationKey( license );
		}
		return deactivationKey;
	}

	/**
	 * @return string representing the last deactivation key generated for the license. 
	 */
	protected String getLatestDeactivationKey( License license )
	{
		return loadSecretStorageProperty( getLatestDeactivationKeyPropertyName( license ), null );
	}

	/**
	 * Sets latest deactivation key.
	 * Method is used to store the key on user side.
	 */
	protected void setLatestDeactivationKey( License license, String deactivationKey )
	{
		saveSecretStorageProperty( getLatestDeactivationKeyPropertyName( license ), deactivationKey );
	}
	
	public static final String PROPERTY_LATEST_ACTIVATION_KEY = decode( toChars( "" ) );				
	
	protected static String getLatestActivationKeyPropertyName( License license )
	{
		return STRINGS[6] + license.getLicenseNumber() + "";
	}

	public String getLatestActivationKey()
	{
		String activationKey = null;
		License license = getLicense(); 
		if( license != null )
		{
			activationKey = getLatestActivationKey( license );
		}
		return activationKey;
	}

	/**
	 * Returns last product activation key stored in the user local secret storage or null.
	 */
	protected String getLatestActivationKey( License license )
	{
		return loadSecretStorageProperty( getLatestActivationKeyPropertyName( license ), null );
	}

	/**
	 * Sets new activation key signature received from vendor or null.
	 * Method is used to store new activation key signature in the user local secret storage.
	 */
	protected void setLatestActivationKey( License license, String activationKey )
	{
		saveSecretStorageProperty( getLatestActivationKeyPropertyName( license ), activationKey );
	}
	
	/**
	 * Checks out to this machine from the licensing service a license for a certain number of days or hours
	 * @return true if licensed successfully was done
	 */
	public boolean checkoutLicense()
	{
		return getLicensingServiceSupport().checkoutLicense();
	}
	
	/**
	 * Returns true if there are enough hours / days left to call checkoutLicense()
	 */
	public boolean canCheckoutLicense()
	{
		return getLicensingServiceSupport().canCheckoutLicense();
	}

	/**
	 * Cancels a lock / Check Out immediately.
	 * @return true if the unlock was successfully done.
	 */
	public boolean terminateLicensePass()
	{
		return getLicensingServiceSupport().terminateLicensePass();
	}
	
	/**
	 * Returns true if we have at least hours/1 day left in the check out
	 */
	public boolean canTerminateLicensePass()
	{
		return getLicensingServiceSupport().canTerminateLicensePass();
	} 
	
	protected static String getPropertyNameForLicense( String propertyName, License license )
	{
		return propertyName + "" + license.getLicenseNumber() + "";
	}
	
	/**
	 * Checks version applicability
	 */
	protected boolean checkLicenseUpgrade( License license )
	{
		boolean fUpgraded = fLicenseUpgradeChecker.checkLicenseUpgrade( license );
		if( !fUpgraded )
		{
			if( fIssueResolver != null && fIssueResolver.resolveLicenseCanNotBeUpgraded( this ) )
				throw new LicenseOutdatedException();
			else
				setLicenseState( (LicenseImpl)license, 4 );				
		}
		return fUpgraded;		
	}

	/**
	 * Returns upgrade checker that can be used preset conditions.
	 */
	public LicenseUpgradeChecker getLicenseUpgradeChecker()
	{
		return fLicenseUpgradeChecker;
	}
	
	/**
	 * Registers a new license upgrade checker 
	 */
	public void setLicenseUpgradeChecker( LicenseUpgradeChecker licenseUpgradeChecker )
	{
		if( licenseUpgradeChecker == null )
			throw new IllegalArgumentException( STRINGS[10] );
		
		fLicenseUpgradeChecker = licenseUpgradeChecker;
	}

	/**
	 * ONLY FOR INTERNAL USAGE
	 * 
	 * Creates license upgrabe checker.
	 * See {@link #getLicenseUpgradeChecker()}
	 */
	
	protected LicenseUpgradeChecker createLicenseUpgradeChecker()
	{
		return new LicenseUpgradeChecker( this );
	}
	
	protected LicenseUpgradeChecker fLicenseUpgradeChecker = createLicenseUpgradeChecker();
	
	static ResourceBundle dialogsRes = ResourceBundle.getBundle( decode( toChars( "" ) ) );			
	protected static final MessageFormat FMT_REQUIRES_ACTIVATION_IN = new MessageFormat( dialogsRes.getString( STRINGS[36] ) );		
	protected static final MessageFormat FMT_REQUIRES_LOCK_IN = new MessageFormat( dialogsRes.getString( STRINGS[34] ) );	
	static ResourceBundle guiRes = ResourceBundle.getBundle( decode( toChars( "" ) ) );			
	protected static final DateFormat DATE_FORMAT = DateFormat.getDateInstance( DateFormat.SHORT );		
	
	/**
	 * Returns string indicating the current license state
	 */
	public static String getLicenseStateInfo( LicenseHost licenseHost, License license )
	{
		String licenseState = null;
		switch( license.getLicenseState() )
		{
			case 2:
				if( licenseHost instanceof LicenseHostPro )
				{
					LicenseHostPro licenseHostPro = (LicenseHostPro)licenseHost;
					if( !BitTools.checkBit( license.getLicenseOptions(), 1 ) &&
						!BitTools.checkBit( license.getLicenseOptions(), 2 ) || 
						StringUtils.equals( license.getProperty( STRINGS[3], null ), licenseHostPro.getActivationKey() ) )
					{
						// We should check for lock requirement
						if( license.getUserLicensingModel() == 4 ||
							license.getUserLicensingModel() == 5 )
						{
							int lockDaysLeft = licenseHostPro.getLockDaysLeft( license );
							
							// License requires Lock
							if( lockDaysLeft > 0 )
							{
								licenseState = FMT_REQUIRES_LOCK_IN.format( new Object[]{ Integer.valueOf( lockDaysLeft ) } );
							}
						}
					}
					else
					{
						int activationDaysLeft = licenseHostPro.getActivationDaysLeft( license );
						if( activationDaysLeft > 0 )
						{
							licenseState = FMT_REQUIRES_ACTIVATION_IN.format( new Object[]{ Integer.valueOf( activationDaysLeft ) } );
						}
					}
				}
				break;
			case 3:
				licenseState = dialogsRes.getString( STRINGS[24] );
				break;
			case 5:
			case 6:
				licenseState = dialogsRes.getString( STRINGS[22] );
				break;
			case 7:
				licenseState = dialogsRes.getString( STRINGS[23] );
				break;
			default: break;
		}
		return licenseState;
	}

	public static String getLicenseTypeInfo( License license )
	{
		String licenseTypeInfo;
		if( license.getLicenseType() == 3 )
			licenseTypeInfo = dialogsRes.getString( STRINGS[4] );
		else
			licenseTypeInfo = dialogsRes.getString( STRINGS[5] );
		return licenseTypeInfo;
	}

	public static String getLicenseInfo( LicenseHost licenseHost, License license )
	{
		StringBuilder licenseInfo = new StringBuilder();
		licenseInfo.append( guiRes.getString( STRINGS[26] ) ).append( " " ).append( getLicenseTypeInfo( license ) );
		
		String licenseState = getLicenseStateInfo( licenseHost, license );
		if( licenseState != null )
			licenseInfo.append( licenseState );
		licenseInfo.append( "\n" );
		
		licenseInfo.append( guiRes.getString( STRINGS[27] ) ).append( " " ).append( DATE_FORMAT.format( license.getLicenseIssueDate() ) ).append( "\n" );
		if( license.getLicenseExpireDate() != null )
			licenseInfo.append( guiRes.getString( STRINGS[28] ) ).append( " " ).append( licenseHost.getLicenseExpireInfo( license ) ).append( "\n" );					
		licenseInfo.append( guiRes.getString( STRINGS[25] ) ).append( " " ).append( license.getLicenseNumber() );
		
		return licenseInfo.toString();
	}
	
	/**
	 * First step of string decoding: a single-character string has its character XOR-ed with a constant.
	 */
	private static char[] toChars( String s )
	{
		char[] chars = s.toCharArray();
		if( chars.length == 1 )
			chars[0] ^= 0x5a;
		return chars;
	}
	
	/**
	 * Decodes an obfuscated string by XOR-ing each character with a rotating five-value mask.
	 */
	private static String decode( char[] chars )
	{
		for( int i = 0; i < chars.length; i++ )
		{
			int mask;
			switch( i % 5 )
			{
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 124;
					break;
				default:
					mask = 90;
					break;
			}
			chars[i] = (char)( chars[i] ^ mask );
		}
		return new String( chars ).intern();
	}
}
