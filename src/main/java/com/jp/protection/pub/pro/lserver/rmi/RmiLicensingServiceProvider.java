/*
 * Client side of a licensing service that reaches a remote licensing server over Java RMI. The
 * inherited address, written as host or host:port, gives the registry location.
 * getRemoteLicensingServer looks up the remote server once and caches it.
 * createLicensingServiceImpl asks that server for a remote session and wraps it in
 * LicensingServiceImpl, whose methods forward each call and rethrow RemoteException unchecked.
 * releaseLicensingServiceImpl hands the session back to the server by its ticket.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.TimeoutHolder;

import dev.util.StringUtils;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class RmiLicensingServiceProvider extends BasicLicensingServiceProvider
{
    public static int flag = 0;

    /**
     * Lookup name, missing-address message and URL pattern, decoded once when the class loads and
     * read by index below.
     */
    private static final String[] strings =
	{	decodeString( "" ),
        decodeString( "" ),
        decodeString( "" ) };
	
    /**
     * Cached remote server stub; stays null until the first successful registry lookup.
     */
    protected RemoteLicensingServer fRemoteLicensingServer;

    // Decodes an encoded string literal
    private static String decodeString( String pEncoded )
    {
        char[] chars = pEncoded.toCharArray();
        // Each char is XORed with a key chosen by its position modulo 5, so index 7 uses the key
        // of case 2, which is 27.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 73; break;
                case 1: key = 33; break;
                case 2: key = 27; break;
                case 3: key = 56; break;
                default: key = 3; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String( chars ).intern();
    }
    
    public String getHost()
    {
        String host = null;
        if (fAddress!=null)
        {
            // The host is everything before the first colon, so "srv:2000" gives "srv" and an
            // address with no colon is returned whole.
            String[] segs = fAddress.split( ":" );
            host = segs[0];
        }
        
        return host;
    }

    public int getPort()
    {
        // Falls back to the standard RMI registry port, 1099, when the address has no port part.
        int port = Registry.REGISTRY_PORT;
        
        if (fAddress!=null)
        {
            String[] segs = fAddress.split( ":" );
            // "srv:2000" gives 2000; a non-numeric port makes parseInt throw
            // NumberFormatException.
            if (segs.length>1) port = Integer.parseInt( segs[1] );
        }
        
        return port;
    }

    public RemoteLicensingServer getRemoteLicensingServer() 
    {
        try
        {
            // The stub is fetched lazily and reused; after a failed lookup the field stays null,
            // so the next call tries again.
            if (fRemoteLicensingServer==null)
            {
                // A null socket factory makes LocateRegistry use the default client sockets.
                Registry registry = LocateRegistry.getRegistry( getHost(), getPort(), createRMIClientSocketFactory() );
                fRemoteLicensingServer = (RemoteLicensingServer)registry.lookup( strings[0] );
            }
        } catch (Throwable thr)
        {
            // Any lookup failure, checked or not, is rethrown wrapped in a RuntimeException.
            throw new RuntimeException ( thr );
        }

        return fRemoteLicensingServer;
    }

    /**
     * Returns null here, so plain sockets are used; a subclass can override this to supply its own
     * factory.
     */
    protected RMISSLClientSocketFactory createRMIClientSocketFactory()
    {
        return null;
    }

    
    @Override
    protected LicensingService createLicensingServiceImpl( Map pAttributes ) 
    {
        // Without an address there is no registry to contact, so creation is refused up front.
        if (StringUtils.noValue( fAddress )) throw new IllegalStateException( strings[1] );

        Map attrs = new HashMap();
        attrs.putAll( fAttributes );
        // Per-call attributes are added after the provider's own, so a key present in both takes
        // the per-call value.
        if (pAttributes!=null) attrs.putAll( pAttributes );

        try
        {
            return new LicensingServiceImpl( getRemoteLicensingServer().createLicensingService( attrs ) );
        }
        catch (RemoteException re)
        {
            throw new RuntimeException (re);
        }
    }

    @Override
    protected void releaseLicensingServiceImpl( LicensingService pLicensingService ) 
    {
        try
        {
            // The cast means only sessions created by this provider can be released; any other
            // LicensingService throws ClassCastException.
            String ticket = ((LicensingServiceImpl)pLicensingService).getRemoteLicensingService().getTicket();
            
            getRemoteLicensingServer().releaseLicensingService( ticket );
        }
        catch (RemoteException re)
        {
            throw new RuntimeException (re);
        }
    }

    /**
     * Adapter from the local LicensingService interface to one remote session, forwarding each
     * call unchanged and turning RemoteException into RuntimeException.
     */
    public static class LicensingServiceImpl implements LicensingService, TimeoutHolder
    {
        protected RemoteLicensingService fRemoteLicensingService;

        public LicensingServiceImpl( RemoteLicensingService pRemoteLicensingService )
        {
            super();
            
            fRemoteLicensingService = pRemoteLicensingService;
        }
        
        public RemoteLicensingService getRemoteLicensingService()
        {
            return fRemoteLicensingService;
        }

        public LicensingServiceResult.CheckoutResult checkoutLicense( String pLicenseNumber, Map pAttributes ) 
        {
            try
            {
                return fRemoteLicensingService.checkoutLicense( pLicenseNumber, pAttributes );
            }
            catch (RemoteException re)
            {
                throw new RuntimeException (re);
            }
            
        }

        public LicensingServiceResult.LicenseResult getLicense( LicenseData.Request pRequest, Map pAttributes ) 
        {
            try
            {
                return fRemoteLicensingService.getLicense( pRequest, pAttributes, -1 );
            }
            catch (RemoteException re)
            {
                throw new RuntimeException (re);
            }
        }

        public LicensingServiceResult lockLicense( LicenseData.Request pRequest, Map pAttributes ) 
        {
            try
            {
                return fRemoteLicensingService.lockLicense( pRequest, pAttributes );
            }
            catch (RemoteException re)
            {
                throw new RuntimeException (re);
            }
        }

        public LicensingServiceResult canLockLicense( LicenseData.Request pRequest, Map pAttributes ) 
        {
            try
            {
                return fRemoteLicensingService.canLockLicense( pRequest, pAttributes );
            }
            catch (RemoteException re)
            {
                throw new RuntimeException (re);
            }
        }

        public LicensingServiceResult confirmLicenseLock( String pTicket, Map pAttributes ) 
        {
            try
            {
                return fRemoteLicensingService.confirmLicenseLock( pTicket, pAttributes );
            }
            catch (RemoteException re)
            {
                throw new RuntimeException (re);
            }
        }

        public LicensingServiceResult unlockLicense( String pTicket, Map pAttributes ) 
        {
            try
            {
                return fRemoteLicensingService.unlockLicense( pTicket, pAttributes );
            }
            catch (RemoteException re)
            {
                throw new RuntimeException (re);
            }
        }

        public long getTimeout() 
        {
            try
            {
                return fRemoteLicensingService.getTimeout();
            }
            catch (Exception ex)
            {
                throw new RuntimeException (ex);
            }
        }
    }
    
    /**
     * Declared after strings, so static initialization has already filled the array when this
     * pattern is built.
     */
    public static final MessageFormat URL_FORMAT = new MessageFormat( strings[2] );
}
