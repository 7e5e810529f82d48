/*
 * Detects when more copies of a licensed product run on the LAN than the license permits. check
 * builds a NetworkDiscovery whose signature joins the product ID with the signature or, when there
 * is none, the license number, so only copies that share both answer one another. Each discovered
 * packet becomes a host-and-start-time key in fCopies. When the number of keys plus this copy
 * exceeds fNumberCopies, every NetworkCheckListener is told. Call the setters before check,
 * because check reads them only while it builds the discovery.
 */
package com.jp.protection.pub.pro.network;

import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryListener;
import dev.net.NetworkDiscoveryPacket;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Counts the copies of a product with the same license that run on the LAN: a {@link NetworkDiscovery}
 * in client and server mode answers the other copies and asks for them, in the background until {@link #stop()}.
 * Each copy is known by its host and start time; the host policy decides which hosts count.
 */
public class NetworkCheck implements NetworkDiscoveryListener
{
	protected String fProductID;
	protected String fLicenseNumber;
	protected String fSignature;
	/**
	 * Counts this copy too, so with the default of 1 the first other copy found triggers a
	 * violation.
	 */
	protected int fNumberCopies = 1;
	protected int fCheckHostPolicy = getDefaultCheckHostPolicy();
	protected NetworkDiscovery fNetworkDiscovery;
	/**
	 * Holds keys of the form hostID@timestamp. The set is also the lock addressDiscovered uses,
	 * which is separate from the instance lock taken by check and stop.
	 */
	protected Set fCopies = new HashSet();
	/**
	 * A Vector, so listeners can be added while discovery callbacks iterate over a snapshot of it.
	 */
	protected Vector fNetworkCheckListeners = new Vector();

	/**
	 * @return {@link NetworkDiscovery#POLICY_ANY_HOST}: copies on any host count
	 */
	public int getDefaultCheckHostPolicy()
	{
		return NetworkDiscovery.POLICY_ANY_HOST;
	}

	/**
	 * Starts counting the copies (stops a check running before).
	 */
	public synchronized void check()
	{
		// Stopping first keeps an older discovery from reporting into this object, and clearing
		// fCopies starts the count again from zero.
		stop();
		fCopies.clear();
		try
		{
			fNetworkDiscovery = new NetworkDiscovery();
			// For example, product "P" with no signature and license "L-1" gives "P/L-1"; a null
			// product ID still yields "null/L-1".
			fNetworkDiscovery.setSignature( fProductID + '/' + ( fSignature != null ? fSignature : fLicenseNumber ) );
			fNetworkDiscovery.setCheckHostPolicy( fCheckHostPolicy );
			fNetworkDiscovery.addNetworkDiscoveryListener( this );
			fNetworkDiscovery.start();
		}
		catch( UnknownHostException e )
		{
			// If setup fails with UnknownHostException, no check runs, nothing is ever reported
			// and the caller gets no exception.
			fNetworkDiscovery = null;
		}
	}

	public synchronized void stop()
	{
		if( fNetworkDiscovery != null )
		{
			fNetworkDiscovery.removeNetworkDiscoveryListener( this );
			fNetworkDiscovery.stop();
			fNetworkDiscovery = null;
		}
	}

	public void networkDiscoveryStarted( NetworkDiscovery discovery )
	{
	}

	public void networkDiscoveryFinished( NetworkDiscovery discovery )
	{
	}

	public void addressDiscovered( NetworkDiscovery discovery, InetAddress address, NetworkDiscoveryPacket packet )
	{
		int copiesFound;
		synchronized( fCopies )
		{
			// A repeated answer from the same host and start time adds nothing, so each copy is
			// counted once. A copy restarted on the same host brings a new timestamp and counts as
			// another copy.
			if( !fCopies.add( packet.getHostID() + '@' + packet.getTimestamp() ) )
				return;
			// Adds one for this copy: with two other copies found the count is 3, and with
			// fNumberCopies at 2 listeners receive 3.
			copiesFound = fCopies.size() + 1;
		}
		// Listeners are called outside the fCopies lock and on every new copy past the limit, so
		// each further copy reports again with a higher count.
		if( copiesFound > fNumberCopies )
		{
			// Iterating over a snapshot array lets a listener add listeners while it is being
			// notified.
			Object[] listeners = fNetworkCheckListeners.toArray();
			for( int i = 0; i < listeners.length; i++ )
				((NetworkCheckListener)listeners[i]).numberCopiesViolation( this, copiesFound );
		}
	}

	public void addNetworkCheckListener( NetworkCheckListener listener )
	{
		if( !fNetworkCheckListeners.contains( listener ) )
			fNetworkCheckListeners.addElement( listener );
	}

	public void setProductID( String productID ) { fProductID = productID; }
	public void setLicenseNumber( String licenseNumber ) { fLicenseNumber = licenseNumber; }
	public void setSignature( String signature ) { fSignature = signature; }
	public void setNumberCopies( int numberCopies ) { fNumberCopies = numberCopies; }
	public int getCheckHostPolicy() { return fCheckHostPolicy; }
	public void setCheckHostPolicy( int checkHostPolicy ) { fCheckHostPolicy = checkHostPolicy; }
}
