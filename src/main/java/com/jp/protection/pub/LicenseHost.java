/*
 * Checks the license its reader reads, sets the license state and tells its listeners.
 * checkLicense reads the license, then checks in this order: product, upgrade, type, expiration,
 * the activation and lock hooks, and acceptance. Each failure ends the chain at setLicenseState,
 * which notifies the listeners; feature events follow the check. The product id of the last check
 * selects the preferences node, so the storage methods act on that product. During a check started
 * with save false, nothing is written to storage; the reader's own events reach this host's
 * listeners through one forwarder.
 */
package com.jp.protection.pub;

import com.jp.protection.pub.pro.LicenseUpgradeChecker;
import com.jp.protection.utils.LicenseUtils;

import dev.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Checks the license its {@link LicenseReader} reads: product, version, type, expiration,
 * acceptance of the license text; sets the license state and tells its listeners.
 * Keeps what must survive the application (counters, dates, flags) in a secret storage:
 * java.util.prefs user node of this package, one node per product, with a backup node.
 */
public class LicenseHost
{
	protected LicenseReader fLicenseReader;
	/**
	 * Set only by checkLicense; null before the first check or when the reader found no license.
	 */
	protected LicenseImpl fLicense;
	/**
	 * Never changed in place: adding replaces it with an enlarged clone, so getListeners can copy
	 * it without locking.
	 */
	protected Vector fLicenseHostListeners;
	protected LicenseHostIssueResolver fIssueResolver;
	protected LicenseAcceptanceDelegate fLicenseAcceptanceDelegate;
	protected boolean fVerbose;
	protected String fProductId;
	protected int fProductVersion;
	/**
	 * False only inside a checkLicense call made with save false; the finally block resets it.
	 */
	protected boolean fSave = true;

	/**
	 * A single instance, so setLicenseReader can remove from the old reader exactly the listener
	 * it added.
	 */
	private final LicenseReaderListener fReaderForwarder = new LicenseReaderListener()
	{
		public void licenseAboutToRead( LicenseReader reader, String productId )
		{
			LicenseHostListener[] listeners = getListeners();
			for( int i = 0; i < listeners.length; i++ )
				listeners[i].licenseAboutToRead( reader, productId );
		}

		public void licenseAvailable( LicenseReader reader, String productId )
		{
			LicenseHostListener[] listeners = getListeners();
			for( int i = 0; i < listeners.length; i++ )
				listeners[i].licenseAvailable( reader, productId );
		}

		public void licenseMissing( LicenseReader reader, String productId )
		{
			LicenseHostListener[] listeners = getListeners();
			for( int i = 0; i < listeners.length; i++ )
				listeners[i].licenseMissing( reader, productId );
		}

		public void licenseDamaged( LicenseReader reader, String productId, Exception reason )
		{
			LicenseHostListener[] listeners = getListeners();
			for( int i = 0; i < listeners.length; i++ )
				listeners[i].licenseDamaged( reader, productId, reason );
		}

		public void licenseUpdated( LicenseReader reader )
		{
			LicenseHostListener[] listeners = getListeners();
			for( int i = 0; i < listeners.length; i++ )
				listeners[i].licenseUpdated( reader );
		}
	};

	public LicenseHost()
	{
	}

	public LicenseHost( LicenseReader reader )
	{
		setLicenseReader( reader );
	}

	public LicenseHost( LicenseReader reader, LicenseHostListener listener )
	{
		this( reader );
		// A null listener is ignored rather than added.
		if( listener != null )
			addLicenseHostListener( listener );
	}

	/**
	 * Reads and checks the license; afterwards {@link #getLicense()} is the license (null when none could be read)
	 * and its state tells the outcome (2 = valid).
	 * @param productId the product the license must be issued for
	 * @param ver the major version of the product, the license must be issued for it or a later one
	 * @param build the build number of the product
	 * @param save false for a check that writes nothing to the secret storage
	 */
	public void checkLicense( String productId, int ver, int build, boolean save )
	{
		// Stored before reading because the secret storage node and getProductVersion depend on
		// these values during the check.
		fProductId = productId;
		fProductVersion = ver;
		fSave = save;
		try
		{
			while( true )
			{
				// Cleared on every pass, so if the re-read finds no license, getLicense(false)
				// returns null and not the license that was replaced.
				fLicense = null;
				LicenseImpl license = (LicenseImpl)fLicenseReader.readLicense( productId );
				// Returning here skips the feature events; the finally block still restores fSave.
				if( license == null )
					return;
				// Stored before checking because the expiration and acceptance checks read the
				// license through getLicense(), not through the parameter.
				fLicense = license;
				try
				{
					checkLicenseImpl( license, productId, ver, build );
					break;
				}
				catch( LicenseOutdatedException e )
				{
					// an issue resolver changed the license: read and check it again
				}
			}
			fireProductFeaturesSupported( fLicense );
		}
		finally
		{
			fSave = true;
		}
	}

	protected void checkLicenseImpl( LicenseImpl license, String productId, int ver, int build )
	{
		// The state is reset so that a license checked again does not keep its old state when no
		// later step sets one.
		license.setLicenseState( 0 );
		// A null productId skips the product match; a license for another product is invalid
		// (state 1) without further checks.
		if( productId != null && !productId.equals( license.getProduct() ) )
			setLicenseState( license, 1 );
		else if( checkLicenseUpgrade( license ) )
		{
			// For example, type 2 goes to checkEvaluation, and an unknown type such as 0 is marked
			// invalid.
			if( license.getLicenseType() == 3 )
				checkCommercial( license, productId, ver, build );
			else if( license.getLicenseType() == 1 || license.getLicenseType() == 2 )
				checkEvaluation( license, productId, ver, build );
			else
				setLicenseState( license, 1 );
		}
	}

	/**
	 * Commercial and evaluation licenses share checkValidity; the two hooks exist so a subclass
	 * can change one license type without the other.
	 */
	protected void checkCommercial( LicenseImpl license, String productId, int ver, int build )
	{
		checkValidity( license, productId, ver, build );
	}

	protected void checkEvaluation( LicenseImpl license, String productId, int ver, int build )
	{
		checkValidity( license, productId, ver, build );
	}

	private void checkValidity( LicenseImpl license, String productId, int ver, int build )
	{
		// Expiration comes first; the activation and lock hooks short-circuit and set their own
		// failure state. Acceptance comes last, so the user is asked only about a license that
		// passed the other checks.
		if( !checkExpirationImpl( license, productId, ver, build ) )
			setLicenseState( license, 3 );
		else if( checkActivation( license ) && checkLicenseLock( license ) )
			setLicenseState( license, checkLicenseAccepted( license ) ? 2 : 1 );
	}

	/**
	 * @return false when the license has expired
	 */
	protected boolean checkExpirationImpl( LicenseImpl license, String productId, int ver, int build )
	{
		Date date = getLicenseExpirationDate( true );
		// The end-of-day date keeps a license valid during its whole expiration day; the date
		// comes from getLicense(), not from the parameter.
		return date == null || System.currentTimeMillis() <= date.getTime();
	}

	/**
	 * @return false (and the state set) when the license does not cover the product version
	 */
	protected boolean checkLicenseUpgrade( License license )
	{
		boolean fValid = new LicenseUpgradeChecker( this ).checkLicenseUpgrade( license );
		if( !fValid )
			setLicenseState( (LicenseImpl)license, 4 );
		return fValid;
	}

	/**
	 * Hook for activation; @return false when the state was set to a failure.
	 */
	protected boolean checkActivation( LicenseImpl license )
	{
		return true;
	}

	/**
	 * Hook for locks on a licensing server; @return false when the state was set to a failure.
	 */
	protected boolean checkLicenseLock( LicenseImpl license )
	{
		return true;
	}

	/**
	 * A license with a text must be accepted once, through the acceptance delegate when one is set.
	 */
	protected boolean checkLicenseAccepted( License license )
	{
		// Without a delegate, a license with text counts as accepted and this is recorded; a
		// refusal stores nothing, so the delegate is asked again at the next check.
		if( StringUtils.noValue( license.getLicenseText() ) || isLicenseAccepted() )
			return true;
		if( fLicenseAcceptanceDelegate != null && !fLicenseAcceptanceDelegate.acceptLicense( license ) )
			return false;
		// With fSave false this writes nothing, so acceptance is asked for again at the next check
		// that saves.
		setLicenseAccepted( true );
		return true;
	}

	protected void setLicenseState( LicenseImpl license, int state )
	{
		// The state is set before any listener is called; states other than 1 to 4, such as 0,
		// notify no one.
		license.setLicenseState( state );
		LicenseHostListener[] listeners = getListeners();
		for( int i = 0; i < listeners.length; i++ )
		{
			switch( state )
			{
				case 1: listeners[i].licenseInvalid( this, license ); break;
				case 2: listeners[i].licenseValid( this, license ); break;
				case 3: listeners[i].licenseExpired( this, license ); break;
				case 4: listeners[i].licenseOutdated( this, license ); break;
			}
		}
	}

	/**
	 * Tells the listeners for each feature whether the license in its state offers it.
	 */
	protected void fireProductFeaturesSupported( License license )
	{
		for( Iterator i = license.getProductFeatureNames().iterator(); i.hasNext(); )
		{
			String featureName = (String)i.next();
			// Only valid licenses offer features; this path passes index 0 for commercial and 1
			// for both evaluation types, never the expired or outdated indexes.
			fireFeatureChecked( this, license, featureName, license.getLicenseState() == 2
				&& license.isProductFeatureSupported( featureName, license.getLicenseType() == 3 ? 0 : 1 ) );
		}
	}

	protected void fireFeatureChecked( LicenseHost licenseHost, License license, String featureName, boolean available )
	{
		LicenseHostListener[] listeners = getListeners();
		for( int i = 0; i < listeners.length; i++ )
			listeners[i].featureChecked( licenseHost, license, featureName, available );
	}

	public License getLicense()
	{
		return getLicense( true );
	}

	/**
	 * @param read when no license was checked yet: true returns the reader's license, false null
	 */
	public License getLicense( boolean read )
	{
		// Returns the checked license when there is one, when read is false, or when there is no
		// reader; otherwise it returns the reader's license.
		if( fLicense != null || !read || fLicenseReader == null )
			return fLicense;
		return fLicenseReader.getLicense();
	}

	/**
	 * @param endOfDay true for the end (23:59:59) of the expiration day
	 * @return the expiration date of the license, null when it does not expire
	 */
	public Date getLicenseExpirationDate( boolean endOfDay )
	{
		License license = getLicense();
		Date date = license != null ? license.getLicenseExpireDate() : null;
		if( date != null && endOfDay )
			date = LicenseUtils.getLicenseExpirationDate( date );
		return date;
	}

	public String getLicenseExpireInfo( License license )
	{
		Date date = license.getLicenseExpireDate();
		// Uses the same end-of-day date as the expiration check, in the default locale's short
		// format.
		return date == null ? null : DateFormat.getDateInstance( DateFormat.SHORT ).format( LicenseUtils.getLicenseExpirationDate( date ) );
	}

	protected static String getLicenseAcceptedPropertyName( License license )
	{
		// The key includes the license number, so a new license number must be accepted again.
		return "accepted." + license.getLicenseNumber();
	}

	public boolean isLicenseAccepted()
	{
		License license = getLicense();
		// Boolean.valueOf gives false for a missing value, so only a stored "true" counts as
		// accepted.
		return license != null && Boolean.valueOf( loadSecretStorageProperty( getLicenseAcceptedPropertyName( license ), null ) ).booleanValue();
	}

	public void setLicenseAccepted( boolean accepted )
	{
		License license = getLicense();
		if( license != null )
			saveSecretStorageProperty( getLicenseAcceptedPropertyName( license ), accepted ? String.valueOf( true ) : null );
	}

	/**
	 * @param backup the backup node of the secret storage
	 */
	protected Preferences getSecretStorage( boolean backup )
	{
		// The product id of the last check takes priority; otherwise the checked license's product
		// names the node, and the backup node is that name with ".bak" appended.
		String node = fProductId;
		if( node == null )
			node = fLicense != null && fLicense.getProduct() != null ? fLicense.getProduct() : "";
		return Preferences.userNodeForPackage( LicenseHost.class ).node( backup ? node + ".bak" : node );
	}

	public String loadSecretStorageProperty( String name, String defaultValue )
	{
		// This public form reads only the main node, never the backup.
		return getSecretStorage( false ).get( name, defaultValue );
	}

	/**
	 * @param backup when the value is missing, take it from the backup node (values that must not be reset by deleting them)
	 */
	protected String loadSecretStorageProperty( String name, boolean backup )
	{
		String value = getSecretStorage( false ).get( name, null );
		// The backup is read only when the main node has no value, so a value deleted from the
		// main node is still found there.
		if( value == null && backup )
			value = getSecretStorage( true ).get( name, null );
		return value;
	}

	/**
	 * @param throwOnError false: a value that is not a number gives the default value
	 */
	public int loadSecretStorageIntProperty( String name, boolean backup, int defaultValue, boolean throwOnError )
	{
		String value = loadSecretStorageProperty( name, backup );
		try
		{
			// For example "12" gives 12; a missing value gives the default, and "abc" gives the
			// default or throws, depending on throwOnError.
			return value == null ? defaultValue : Integer.parseInt( value );
		}
		catch( NumberFormatException e )
		{
			if( throwOnError )
				throw e;
			return defaultValue;
		}
	}

	/**
	 * A date is stored as its milliseconds.
	 */
	public Date loadSecretStorageDateProperty( String name, boolean backup, Date defaultValue, boolean throwOnError )
	{
		String value = loadSecretStorageProperty( name, backup );
		try
		{
			// The value is parsed as milliseconds since the epoch; a value that does not parse
			// follows the same throwOnError rule as the integer form.
			return value == null ? defaultValue : new Date( Long.parseLong( value ) );
		}
		catch( NumberFormatException e )
		{
			if( throwOnError )
				throw e;
			return defaultValue;
		}
	}

	/**
	 * Stores the value in the secret storage and its backup node; null removes it.
	 * Does nothing during a check that must not save.
	 */
	public void saveSecretStorageProperty( String name, String value )
	{
		if( !fSave )
			return;
		// Pass 0 writes the main node and pass 1 the backup node, so a backup fallback finds the
		// same value or the same removal.
		for( int i = 0; i < 2; i++ )
		{
			Preferences preferences = getSecretStorage( i == 1 );
			if( value == null )
				preferences.remove( name );
			else
				preferences.put( name, value );
		}
	}

	/**
	 * Writes the secret storage to its backing store.
	 */
	public void release()
	{
		try
		{
			getSecretStorage( false ).flush();
		}
		catch( BackingStoreException e )
		{
			// A failed flush is printed only when verbose and is otherwise ignored.
			error( e );
		}
	}

	protected void error( Throwable t )
	{
		if( isVerbose() )
			t.printStackTrace();
	}

	protected LicenseHostListener[] getListeners()
	{
		Vector v = fLicenseHostListeners;
		// Returns a snapshot, so listeners added or removed during a notification do not affect
		// the loop in progress; with no listeners it is an empty array.
		return v == null ? new LicenseHostListener[0] : (LicenseHostListener[])v.toArray( new LicenseHostListener[ v.size() ] );
	}

	public synchronized void addLicenseHostListener( LicenseHostListener listener )
	{
		// Adding the same listener twice does nothing, and the field is replaced only when the
		// listener was actually added.
		Vector v = fLicenseHostListeners == null ? new Vector( 2 ) : (Vector)fLicenseHostListeners.clone();
		if( !v.contains( listener ) )
		{
			v.addElement( listener );
			fLicenseHostListeners = v;
		}
	}

	public LicenseReader getLicenseReader()
	{
		return fLicenseReader;
	}

	/**
	 * The host passes on the events of its reader to its listeners.
	 */
	public void setLicenseReader( LicenseReader licenseReader )
	{
		// The forwarder is removed from the old reader first so that its events no longer reach
		// this host's listeners.
		if( fLicenseReader != null )
			fLicenseReader.removeLicenseReaderListener( fReaderForwarder );
		fLicenseReader = licenseReader;
		if( fLicenseReader != null )
			fLicenseReader.addLicenseReaderListener( fReaderForwarder );
	}

	/**
	 * Product id and version are those of the last checkLicense call, null and 0 before the first
	 * check.
	 */
	public int getProductVersion() { return fProductVersion; }
	public String getProductId() { return fProductId; }
	public LicenseHostIssueResolver getIssueResolver() { return fIssueResolver; }
	public void setIssueResolver( LicenseHostIssueResolver issueResolver ) { fIssueResolver = issueResolver; }
	public void setLicenseAcceptanceDelegate( LicenseAcceptanceDelegate delegate ) { fLicenseAcceptanceDelegate = delegate; }
	public boolean isVerbose() { return fVerbose; }
	public void setVerbose( boolean verbose ) { fVerbose = verbose; }
}
