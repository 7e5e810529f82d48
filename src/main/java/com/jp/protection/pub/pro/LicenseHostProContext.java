/*
 * Collects the machine facts that a LicenseHostPro locks licenses to and sends to the licensing
 * server. These are host names, IP address, user name and processor count, plus an install id and
 * per-license activation numbers kept in the host's secret storage. A failed lookup goes to
 * error(), which prints only when verbose, and the method returns null or an empty result instead
 * of throwing. The MAC, CPU, motherboard and custom-attribute methods return empty or null here;
 * subclasses override them, as Java6LicenseHostProContext does for MAC addresses.
 */
package com.jp.protection.pub.pro;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

/**
 * The facts of this machine a {@link LicenseHostPro} locks licenses to.
 * This context reads what the Java platform tells without native code: it finds no MAC address,
 * CPU or motherboard id; {@link Java6LicenseHostProContext} adds the MAC addresses.
 * A custom lock attribute is given by a subclass set with {@link LicenseHostPro#setContext(LicenseHostProContext)}.
 */
public class LicenseHostProContext
{
	/**
	 * Static, so a single folder is shared by every context in the JVM.
	 */
	protected static File fNativeLibFolder;

	protected LicenseHostPro fLicenseHost;
	protected boolean fVerbose;

	public LicenseHostProContext( LicenseHostPro licenseHost )
	{
		fLicenseHost = licenseHost;
	}

	/**
	 * Sets the folder of the native libraries that give CPU and motherboard ids.
	 */
	public static void setNativeLibFolder( File nativeLibFolder )
	{
		fNativeLibFolder = nativeLibFolder;
	}

	/**
	 * @return the host name without its domain (an IP address stays whole)
	 */
	public static String unqualifiedHostName( String hostName )
	{
		if( hostName == null || hostName.matches( "[0-9.]+|.*:.*" ) )
			return hostName;
		int dot = hostName.indexOf( '.' );
		return dot > 0 ? hostName.substring( 0, dot ) : hostName;
	}

	public long getMACAddress()
	{
		long[] addresses = getMACAddresses();
		// Gives 0 when no address is known, which is also what the attribute map then sends.
		return addresses.length > 0 ? addresses[0] : 0;
	}

	public long[] getMACAddresses()
	{
		return new long[0];
	}

	public String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch( UnknownHostException e )
		{
			error( e );
			return null;
		}
	}

	/**
	 * @return the host name and the fully qualified one, when different
	 */
	public String[] getHostNames()
	{
		Set names = new LinkedHashSet();
		try
		{
			InetAddress address = InetAddress.getLocalHost();
			// The LinkedHashSet keeps the short name first and drops the canonical name when the
			// two are equal.
			names.add( address.getHostName() );
			names.add( address.getCanonicalHostName() );
		}
		catch( UnknownHostException e )
		{
			error( e );
		}
		// Gives an empty array when the local host cannot be resolved.
		return (String[])names.toArray( new String[ names.size() ] );
	}

	public String getIPAddress()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch( UnknownHostException e )
		{
			error( e );
			return null;
		}
	}

	public String getUserName()
	{
		return System.getProperty( "user.name" );
	}

	public int getAvailableProcessors()
	{
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * @return the id of this installation, made up once and kept in the secret storage
	 */
	public int getInstallID()
	{
		// A stored value of 0 (the default passed here) means no id exists yet.
		int installID = fLicenseHost.loadSecretStorageIntProperty( LicenseHostPro.PROPERTY_INSTALL_ID, true, 0, false );
		if( installID == 0 )
		{
			// nextInt(MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so ids run from 1 to
			// Integer.MAX_VALUE - 1 and never equal the 0 that means unset.
			installID = 1 + new Random().nextInt( Integer.MAX_VALUE - 1 );
			// The id is saved at once, so every later call, including the server attributes, sees
			// the same id.
			fLicenseHost.saveSecretStorageProperty( LicenseHostPro.PROPERTY_INSTALL_ID, String.valueOf( installID ) );
		}
		return installID;
	}

	public String getCpuID()
	{
		return null;
	}

	public String getMotherboardID()
	{
		return null;
	}

	public String getCustomLockAttribute()
	{
		return null;
	}

	/**
	 * @return the activation number of the license on this machine (grows with each deactivation)
	 */
	public int getActivationNumber( String licenseNumber )
	{
		// Reads 0 when nothing has been stored for this license number yet.
		return fLicenseHost.loadSecretStorageIntProperty( LicenseHostPro.getActivationNumberPropertyName( licenseNumber ), true, 0, false );
	}

	public void setActivationNumber( String licenseNumber, int activationNumber )
	{
		fLicenseHost.saveSecretStorageProperty( LicenseHostPro.getActivationNumberPropertyName( licenseNumber ), String.valueOf( activationNumber ) );
	}

	public void setVerbose( boolean verbose )
	{
		fVerbose = verbose;
	}

	protected void error( Throwable t )
	{
		// Errors are silent unless setVerbose(true) was called.
		if( fVerbose )
			t.printStackTrace();
	}
}
