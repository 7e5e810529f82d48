/*
 * Listener of a license host and its reader that turns every event into one console line when
 * verbose. All handlers go through print, each passing its event name, the license when the event
 * has one, and one detail value. A subclass can override single handlers or print.
 */
package com.jp.protection.pub;

/**
 * Listener of a license host and its reader that, when verbose, prints each event.
 */
public class LicenseAdapter implements LicenseHostListener
{
	/**
	 * Fixed at construction; the no-argument constructor makes it true.
	 */
	protected boolean fVerbose;

	public LicenseAdapter()
	{
		this( true );
	}

	public LicenseAdapter( boolean verbose )
	{
		fVerbose = verbose;
	}

	public boolean isVerbose()
	{
		return fVerbose;
	}

	/**
	 * The line is the event name, then the license number only when a License was passed, then the
	 * detail's string form; for example licenseAboutToExpire with 5 days gives the event name, the
	 * license number and 5, separated by spaces.
	 */
	protected void print( String event, Object license, Object detail )
	{
		if( isVerbose() )
		{
			StringBuffer sb = new StringBuffer( event );
			// The instanceof check also skips a null license, which every reader event passes.
			if( license instanceof License )
				sb.append( ' ' ).append( ((License)license).getLicenseNumber() );
			if( detail != null )
				sb.append( ' ' ).append( detail );
			System.out.println( sb );
		}
	}

	public void licenseAboutToRead( LicenseReader licenseReader, String productId ) { print( "licenseAboutToRead", null, productId ); }
	public void licenseAvailable( LicenseReader licenseReader, String productId ) { print( "licenseAvailable", null, productId ); }
	public void licenseMissing( LicenseReader licenseReader, String productId ) { print( "licenseMissing", null, productId ); }
	/**
	 * Unlike the other reader events, the detail here is the exception, not the product id.
	 */
	public void licenseDamaged( LicenseReader licenseReader, String productId, Exception reason ) { print( "licenseDamaged", null, reason ); }
	public void licenseUpdated( LicenseReader licenseReader ) { print( "licenseUpdated", null, null ); }
	public void licenseValid( LicenseHost licenseHost, License license ) { print( "licenseValid", license, null ); }
	public void licenseInvalid( LicenseHost licenseHost, License license ) { print( "licenseInvalid", license, null ); }
	public void licenseExpired( LicenseHost licenseHost, License license ) { print( "licenseExpired", license, null ); }
	public void licenseOutdated( LicenseHost licenseHost, License license ) { print( "licenseOutdated", license, null ); }
	public void licenseNotActivated( LicenseHost licenseHost, License license ) { print( "licenseNotActivated", license, null ); }
	public void licenseLockViolation( LicenseHost licenseHost, License license ) { print( "licenseLockViolation", license, null ); }
	public void licenseNotLocked( LicenseHost licenseHost, License license, String reason ) { print( "licenseNotLocked", license, reason ); }
	/**
	 * Counts are boxed with Integer.valueOf so they fit the Object detail parameter.
	 */
	public void licenseAboutToExpire( LicenseHost licenseHost, License license, int dayCount ) { print( "licenseAboutToExpire", license, Integer.valueOf( dayCount ) ); }
	public void licenseNeedActivation( LicenseHost licenseHost, License license, int dayCount ) { print( "licenseNeedActivation", license, Integer.valueOf( dayCount ) ); }
	public void licenseNeedLock( LicenseHost licenseHost, License license, int dayCount ) { print( "licenseNeedLock", license, Integer.valueOf( dayCount ) ); }
	public void licenseLockExpired( LicenseHost licenseHost, License license, String reason ) { print( "licenseLockExpired", license, reason ); }
	public void licenseLockRevoked( LicenseHost licenseHost, License license, String reason ) { print( "licenseLockRevoked", license, reason ); }
	public void licenseUseLimitAboutReach( LicenseHost licenseHost, License license, int remain ) { print( "licenseUseLimitAboutReach", license, Integer.valueOf( remain ) ); }
	public void numberCopiesViolation( LicenseHost licenseHost, License license, int copiesFound ) { print( "numberCopiesViolation", license, Integer.valueOf( copiesFound ) ); }
	/**
	 * The detail reads as the feature name, '=', then true or false.
	 */
	public void featureChecked( LicenseHost licenseHost, License license, String featureName, boolean available ) { print( "featureChecked", license, featureName + '=' + available ); }
}
