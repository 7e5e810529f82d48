/*
 * Keeps one session with the licensing server for a LicenseHostPro, together with the state that
 * session produces: the lock ticket, the last lock and checkout results, and the checkout pass.
 * The server address is resolved lazily, and the provider and service are created on first use, so
 * after release() the next call opens a fresh session. Server calls catch RuntimeException and
 * turn it into a CONNECTION_ERROR result, so callers test result codes rather than catching
 * exceptions. Each request carries machine attributes from the host's LicenseHostProContext. The
 * pass is stored Base64-serialized in the host's secret storage under a per-license property name.
 */
package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensePass;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;
import com.jp.protection.pub.pro.lserver.http.HttpLicensingServiceProvider;
import com.jp.protection.utils.LicenseUtils;

import dev.net.NetworkResourceStatus;
import dev.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The licensing server as a {@link LicenseHostPro} sees it: locks its license (floating and named
 * models), checks it out to this machine, gets licenses. The server is the one at
 * {@link #getLicensingServerAddress()}, reached through the provider that
 * {@link LicensingServiceProviderFactory} creates for that address (its default provider when the
 * address names no protocol).
 */
public class LicensingServiceSupport
{
	public static final String ATTRIBUTE_HOST_NAME = "HostName";
	public static final String ATTRIBUTE_IP_ADDRESS = "IPAddress";
	public static final String ATTRIBUTE_MAC_ADDRESS = "MacAddress";
	public static final String ATTRIBUTE_USER_NAME = "UserName";
	public static final String ATTRIBUTE_INSTALL_ID = "InstallID";
	public static final String ATTRIBUTE_AVAILABLE_PROCESSORS = "AvailableProcessors";
	/**
	 * Base name of the per-license secret-storage property that holds the serialized pass.
	 */
	protected static final String PROPERTY_LICENSE_PASS = "LicensePass";

	protected LicenseHostPro fLicenseHost;
	protected String fLicensingServerAddress;
	protected LicensingServiceProvider fLicensingServiceProvider;
	protected LicensingService fLicensingService;
	protected LicensingServiceResult fLockResult;
	protected LicensingServiceResult.CheckoutResult fCheckoutLicenseResult;
	/**
	 * Set by a successful lockLicense; cleared by release or by a successful unlockLicense.
	 */
	protected String fLockTicket;
	/**
	 * Cache for the pass, filled lazily from secret storage by getLicensePass.
	 */
	protected LicensePass fLicensePass;

	public LicensingServiceSupport( LicenseHostPro licenseHost )
	{
		super();
		
		fLicenseHost = licenseHost;
	}

	/**
	 * The address set, else the one the host stored, else the default provider's registered one.
	 */
	public String getLicensingServerAddress()
	{
		// The address is resolved once and then cached; only setLicensingServerAddress or a failed
		// lookup leaves the field for another try.
		if( fLicensingServerAddress == null )
		{
			String address = fLicenseHost.loadSecretStorageProperty( LicenseHostPro.PROPERTY_LICENSING_SERVER_ADDRESS, null );
			if( StringUtils.noValue( address ) )
			{
				String[] addresses = LicensingServiceProviderFactory.getInstance().getProviderAddresses();
				String protocol = LicensingServiceProviderFactory.getInstance().getProviderProtocol();
				// Takes the first registered address that starts with the factory's default
				// protocol followed by PROTOCOL_SEPARATOR; the loop stops as soon as one is found.
				for( int i = 0; i < addresses.length && address == null; i++ )
					if( addresses[i].startsWith( protocol + LicensingServiceProviderFactory.PROTOCOL_SEPARATOR ) )
						address = addresses[i];
			}
			// An empty value becomes null, so isLicensingServerAddressKnown treats it as unknown.
			fLicensingServerAddress = StringUtils.noValue( address ) ? null : address;
		}
		return fLicensingServerAddress;
	}

	/**
	 * Sets (and stores) the address; the next service is created for it.
	 */
	public void setLicensingServerAddress( String address )
	{
		// An unchanged address keeps the open session and any lock held.
		if( StringUtils.equals( address, fLicensingServerAddress ) )
			return;
		// A changed address first gives up the lock and the session on the old server, so no lock
		// stays held there.
		release();
		fLicensingServerAddress = address;
		// The address is stored so that a later run finds it through getLicensingServerAddress.
		fLicenseHost.saveSecretStorageProperty( LicenseHostPro.PROPERTY_LICENSING_SERVER_ADDRESS, address );
	}

	public boolean isLicensingServerAddressKnown()
	{
		return getLicensingServerAddress() != null;
	}

	/**
	 * Opens (once) the session with the server.
	 * 
	 * @throws RuntimeException when the server can not be reached
	 */
	public synchronized LicensingService getLicensingService()
	{
		if( fLicensingService == null )
		{
			if( fLicensingServiceProvider == null )
			{
				fLicensingServiceProvider = LicensingServiceProviderFactory.getInstance().createProvider( getLicensingServerAddress(), null );
				// Lock confirmation is switched on with the machine attributes as they are when
				// the provider is created.
				if( fLicensingServiceProvider instanceof BasicLicensingServiceProvider )
					((BasicLicensingServiceProvider)fLicensingServiceProvider).setConfirmLicenseLocks( true, getAttributes() );
			}
			// If this throws, the provider is kept, and the next call retries only the service.
			fLicensingService = fLicensingServiceProvider.createLicensingService( getAttributes() );
		}
		return fLicensingService;
	}

	/**
	 * Gives the lock held back to the server and closes the session.
	 */
	public synchronized void release()
	{
		// An unlock is tried only while a session is open; failures are swallowed so release
		// always clears the fields.
		if( fLockTicket != null && fLicensingService != null )
		{
			try
			{
				fLicensingService.unlockLicense( fLockTicket, getAttributes() );
			}
			catch( RuntimeException e )
			{
			}
		}
		// Cleared even when the unlock failed or was not tried.
		fLockTicket = null;
		if( fLicensingServiceProvider != null )
		{
			try
			{
				fLicensingServiceProvider.release();
			}
			catch( RuntimeException e )
			{
			}
		}
		fLicensingService = null;
		fLicensingServiceProvider = null;
	}

	/**
	 * Asks the server for a license.
	 * 
	 * @return the server's answer, or a {@link LicensingServiceResult#CONNECTION_ERROR} one
	 */
	public LicensingServiceResult.LicenseResult getLicense( LicenseData.Request request )
	{
		try
		{
			// getLicensingService can itself throw while connecting, and that also becomes a
			// connection-error result.
			return getLicensingService().getLicense( request, getAttributes() );
		}
		catch( RuntimeException e )
		{
			return createResult( e );
		}
	}

	/**
	 * Asks the server whether the host's license could be locked now.
	 */
	public LicensingServiceResult canLockLicense()
	{
		try
		{
			return getLicensingService().canLockLicense( createRequest(), getAttributes() );
		}
		catch( RuntimeException e )
		{
			return createResult( e );
		}
	}

	/**
	 * Locks the host's license on the server; the lock is then confirmed until released.
	 * 
	 * @param relock lock again even when a lock is held
	 * @return true when a lock is held
	 */
	public boolean lockLicense( boolean relock )
	{
		// An existing ticket counts as a held lock without asking the server, unless relock is
		// true.
		if( fLockTicket != null && !relock )
			return true;
		try
		{
			fLockResult = getLicensingService().lockLicense( createRequest(), getAttributes() );
		}
		catch( RuntimeException e )
		{
			fLockResult = createResult( e );
		}
		// On failure, any earlier ticket is kept unchanged.
		if( fLockResult.getResult() != LicensingServiceResult.SUCCESS )
			return false;
		fLockTicket = fLockResult.getTicket();
		return true;
	}

	/**
	 * Gives the lock held back to the server.
	 * 
	 * @return true when it was given back
	 */
	public boolean unlockLicense()
	{
		if( fLockTicket == null )
			return false;
		try
		{
			// A failed answer or an exception keeps the ticket, so a later unlockLicense or
			// release can try again.
			if( getLicensingService().unlockLicense( fLockTicket, getAttributes() ).getResult() != LicensingServiceResult.SUCCESS )
				return false;
		}
		catch( RuntimeException e )
		{
			return false;
		}
		fLockTicket = null;
		return true;
	}

	public LicensingServiceResult getLockResult()
	{
		return fLockResult;
	}

	public void setLockResult( LicensingServiceResult lockResult )
	{
		fLockResult = lockResult;
	}

	/**
	 * Checks the host's license out of the server to this machine; the pass got is kept.
	 */
	public boolean checkoutLicense()
	{
		License license = fLicenseHost.getLicense();
		if( license == null )
			return false;
		try
		{
			fCheckoutLicenseResult = getLicensingService().checkoutLicense( license.getLicenseNumber(), getAttributes() );
		}
		catch( RuntimeException e )
		{
			fCheckoutLicenseResult = createResult( e );
		}
		// A success that carries no pass is treated as a failure, and nothing is stored.
		if( fCheckoutLicenseResult.getResult() != LicensingServiceResult.SUCCESS || fCheckoutLicenseResult.getLicensePass() == null )
			return false;
		setLicensePass( license, fCheckoutLicenseResult.getLicensePass() );
		return true;
	}

	/**
	 * True when the license can be checked out (a checkout-model license) and no pass runs.
	 */
	public boolean canCheckoutLicense()
	{
		License license = fLicenseHost.getLicense();
		// Needs user licensing model 5, a positive checkout period and no pass still running; a
		// pass ending tomorrow makes this false.
		return license != null && license.getUserLicensingModel() == 5 && license.getCheckoutPeriod() > 0 
			&& !canTerminateLicensePass();
	}

	public LicensingServiceResult.CheckoutResult getCheckoutLicenseResult()
	{
		return fCheckoutLicenseResult;
	}

	/**
	 * The pass of the latest check out of the host's license (kept in the host's secret storage), else null.
	 */
	public LicensePass getLicensePass()
	{
		License license = fLicenseHost.getLicense();
		// Storage is read only while nothing is cached.
		if( fLicensePass == null && license != null )
		{
			String value = fLicenseHost.loadSecretStorageProperty( LicenseHostPro.getPropertyNameForLicense( PROPERTY_LICENSE_PASS, license ), null );
			if( !StringUtils.noValue( value ) )
			{
				try
				{
					// Any decoding or deserialization error leaves the result null rather than
					// throwing.
					fLicensePass = (LicensePass)new ObjectInputStream( new ByteArrayInputStream( Base64.getDecoder().decode( value ) ) ).readObject();
				}
				catch( Exception e )
				{
					fLicensePass = null;
				}
			}
		}
		return fLicensePass;
	}

	/**
	 * True when a pass runs (its end has not come).
	 */
	public boolean canTerminateLicensePass()
	{
		LicensePass pass = getLicensePass();
		// A pass without an end date counts as not running.
		return pass != null && pass.getEndDate() != null && pass.getEndDate().after( new Date() );
	}

	/**
	 * Gives the checked out license back to the server at once.
	 * 
	 * @return true when the server took it back
	 */
	public boolean terminateLicensePass()
	{
		LicensePass pass = getLicensePass();
		if( pass == null )
			return false;
		try
		{
			// Unlocks the pass's own ticket, not fLockTicket, and records the answer as the lock
			// result.
			fLockResult = getLicensingService().unlockLicense( pass.getTicket(), getAttributes() );
		}
		catch( RuntimeException e )
		{
			fLockResult = createResult( e );
		}
		if( fLockResult.getResult() != LicensingServiceResult.SUCCESS )
			return false;
		// Clears the cached pass and writes a null value to its storage property.
		setLicensePass( fLicenseHost.getLicense(), null );
		return true;
	}

	protected void setLicensePass( License license, LicensePass pass )
	{
		fLicensePass = pass;
		String value = null;
		if( pass != null )
		{
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream( bytes );
				out.writeObject( pass );
				out.close();
				value = Base64.getEncoder().encodeToString( bytes.toByteArray() );
			}
			catch( Exception e )
			{
				// Failures are rethrown unchecked; by then the cache already holds the new pass,
				// while storage is left unchanged.
				throw new IllegalStateException( e );
			}
		}
		fLicenseHost.saveSecretStorageProperty( LicenseHostPro.getPropertyNameForLicense( PROPERTY_LICENSE_PASS, license ), value );
	}

	/**
	 * The URL whose reachability tells whether the server runs: the HTTP server's, else null.
	 */
	public URL getServerStatusURL()
	{
		try
		{
			// Uses the open provider if there is one, else creates one just to read its URL
			// without keeping it; only an HTTP provider has a URL here.
			LicensingServiceProvider provider = fLicensingServiceProvider != null ? fLicensingServiceProvider 
				: LicensingServiceProviderFactory.getInstance().createProvider( getLicensingServerAddress(), null );
			if( provider instanceof HttpLicensingServiceProvider )
				return ((HttpLicensingServiceProvider)provider).getHttpLicensingService().getURL();
		}
		catch( RuntimeException e )
		{
		}
		return null;
	}

	public NetworkResourceStatus getServerStatus()
	{
		// A null URL reaches the status when the provider is not HTTP or could not be created.
		return new NetworkResourceStatus( getServerStatusURL() );
	}

	/**
	 * The request for the host's license.
	 */
	public LicenseData.Request createRequest()
	{
		License license = fLicenseHost.getLicense();
		// Built from the host's current license and its expiry info, so the request changes after
		// each license check.
		return LicenseUtils.createRequest( license, fLicenseHost.getLicenseExpireInfo( license ) );
	}

	/**
	 * What the server is told of this machine.
	 */
	protected Map getAttributes()
	{
		Map attributes = new HashMap();
		try
		{
			LicenseHostProContext context = fLicenseHost.getContext();
			// The attributes are rebuilt on every call; if a lookup throws, the entries already
			// put are still sent.
			attributes.put( ATTRIBUTE_HOST_NAME, context.getHostName() );
			attributes.put( ATTRIBUTE_IP_ADDRESS, context.getIPAddress() );
			// The MAC address is sent as a decimal string, "0" when none is known.
			attributes.put( ATTRIBUTE_MAC_ADDRESS, String.valueOf( context.getMACAddress() ) );
			attributes.put( ATTRIBUTE_USER_NAME, context.getUserName() );
			attributes.put( ATTRIBUTE_INSTALL_ID, String.valueOf( context.getInstallID() ) );
			// The processor count goes in as an Integer; every other value is a String.
			attributes.put( ATTRIBUTE_AVAILABLE_PROCESSORS, Integer.valueOf( context.getAvailableProcessors() ) );
		}
		catch( Exception e )
		{
			// what is known is sent
		}
		return attributes;
	}

	/**
	 * The result telling that the server could not be reached, and why.
	 */
	public static LicensingServiceResultImpl createResult( Throwable e )
	{
		// Falls back to toString for exceptions without a message, such as a bare
		// NullPointerException.
		return new LicensingServiceResultImpl( LicensingServiceResult.CONNECTION_ERROR, e.getMessage() != null ? e.getMessage() : e.toString() );
	}

	/**
	 * The result telling that the server is not available, as its status says.
	 */
	public static LicensingServiceResultImpl createResult( NetworkResourceStatus status )
	{
		return new LicensingServiceResultImpl( LicensingServiceResult.CONNECTION_ERROR, status.getMessage() );
	}
}
