/*
 * Extends the machine context with the hardware addresses from NetworkInterface. It packs each
 * address into a long and returns the addresses without duplicates, in the order the interfaces
 * were enumerated.
 */
package com.jp.protection.pub.pro;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Context that reads the MAC addresses of the network interfaces (Java 6 and later).
 */
public class Java6LicenseHostProContext extends LicenseHostProContext
{
	public Java6LicenseHostProContext( LicenseHostPro licenseHost )
	{
		super( licenseHost );
	}

	public long[] getMACAddresses()
	{
		List list = new ArrayList();
		try
		{
			// The null test covers getNetworkInterfaces returning null when the machine has no
			// interfaces.
			for( Enumeration e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements(); )
			{
				byte[] mac = ((NetworkInterface)e.nextElement()).getHardwareAddress();
				if( mac == null || mac.length == 0 )
					continue;
				long value = 0;
				for( int i = 0; i < mac.length; i++ )
					value = ( value << 8 ) | ( mac[i] & 0xFF );
				// All-zero addresses are dropped, and a repeated address keeps only its first
				// position.
				if( value != 0 && !list.contains( Long.valueOf( value ) ) )
					list.add( Long.valueOf( value ) );
			}
		}
		catch( SocketException e )
		{
			// On a socket error, the addresses collected so far are still returned.
			error( e );
		}
		long[] addresses = new long[ list.size() ];
		for( int i = 0; i < addresses.length; i++ )
			addresses[i] = ((Long)list.get( i )).longValue();
		return addresses;
	}
}
