/*
 * JUnit 3 test that exercises license locking through the RMI licensing provider. A static block
 * registers RmiLicensingServiceProvider with the provider factory under a protocol name decoded at
 * load time. setUp creates a fresh provider from a decoded address and turns on lock confirmation,
 * and tearDown releases it. testLicenseLock opens two sessions and, on the first, walks through
 * check, lock, confirm and unlock, printing each result. Test literals are decoded in two steps,
 * decodeChars then decodeString.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class TestRmiLicensingServiceProvider extends TestCase
{
    static
    {
        try
        {
            // Registration failures are only printed, so the class still loads and any missing
            // provider shows up later in setUp.
            LicensingServiceProviderFactory factory = LicensingServiceProviderFactory.getInstance();
            String protocol = decodeString( decodeChars( "" ) );
            factory.registerProvider( protocol, RmiLicensingServiceProvider.class, null, true );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Decoded test literals: printed labels, attribute key, license number, product and provider
     * address, picked by index.
     */
    private static final String[] strings =
	{	decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        decodeString( decodeChars( "" ) ),
        };

    protected LicensingServiceProvider fLicensingServiceProvider;
	
    public void testLicenseLockFloating () throws RemoteException
    {
        LicenseDataImpl.RequestImpl r = createRequest();
        // testLicenseLock is called with false here, so the waiting branch inside it is skipped.
        r.setUserLicensingModel( 4 );

        testLicenseLock( r, false );
    }
    
	protected void setUp() throws Exception
	{
		super.setUp();
		
        // A new provider per test keeps lock state from one test out of the next.
        fLicensingServiceProvider = LicensingServiceProviderFactory.getInstance().createProvider( strings[12], null );
        ((BasicLicensingServiceProvider)fLicensingServiceProvider).setConfirmLicenseLocks( true, null );
	}

	protected void tearDown() throws Exception
	{
		fLicensingServiceProvider.release();
		fLicensingServiceProvider = null;
		
		super.tearDown();
	}
 
    protected void testLicenseLock( LicenseData.Request pRequest, boolean pReleaseAcquiredLock ) throws RemoteException
	{
        int chk = RmiLicensingServiceProvider.flag;
        String hostAddress = null;

        try
        {
            // If the local address cannot be resolved, the trace is printed and null is stored as
            // the attribute value, which HashMap allows.
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception _e)
        {
            _e.printStackTrace();
        }
        Map props = new HashMap();
        props.put( strings[6], hostAddress );

		LicensingService ls1 = fLicensingServiceProvider.createLicensingService( props );
        LicensingService ls2 = fLicensingServiceProvider.createLicensingService( props );
		
		assertTrue( strings[8], ls1!=null );
		
        try
        {
            Map atts = new HashMap();
            atts.put( strings[6], hostAddress );
            System.out.println( strings[11] );
            LicensingServiceResult lsr = ls1.canLockLicense( pRequest, atts );
            print( lsr );
            System.out.println( strings[10] );

            System.out.println( strings[9] );
            LicensingServiceResult lockResult = ls1.lockLicense( pRequest, atts );
            print( lockResult );
            System.out.println( strings[10] );
            
            // The follow-up steps depend on the first canLockLicense result, not on the result of
            // lockLicense.
            if (lsr.getResult()==LicensingServiceResult.SUCCESS)
            {
                if (pReleaseAcquiredLock)
                {
                    try
                    {
                        System.out.println( strings[5] );
                        // Waits 70 seconds between taking the lock and checking it again; an
                        // interrupt just ends the wait early.
                        Thread.sleep( 70000 );
                    } catch (Exception _e ) 
                    {
                    }
                }
    
                System.out.println( strings[11] );
                lsr = ls1.canLockLicense( pRequest, atts );
                print( lsr );
                System.out.println( strings[10] );
    
                System.out.println( strings[4] );
                // Confirm and unlock both use the ticket returned by lockLicense.
                lsr = ls1.confirmLicenseLock( lockResult.getTicket(), atts );
                print( lsr );
                System.out.println( strings[10] );
    
                System.out.println( strings[7] );
                lsr = ls1.unlockLicense( lockResult.getTicket(), atts );
                print( lsr );
                System.out.println( strings[10] );
    
                System.out.println( strings[11] );
                lsr = ls1.canLockLicense( pRequest, atts );
                print( lsr );
                System.out.println( strings[10] );
            }
        }
        finally
        {
            // Both sessions are released even when a call above throws, ls2 before ls1.
            fLicensingServiceProvider.releaseLicensingService( ls2 );
			fLicensingServiceProvider.releaseLicensingService( ls1 );
        }
        if ( chk != 0 )
        {
            BasicLicenseWizard.flag++;
        }
    }
	
	protected LicenseDataImpl.RequestImpl createRequest()
	{
		// Builds a request for one copy of a fixed license number and product.
		LicenseDataImpl.RequestImpl r = new LicenseDataImpl.RequestImpl();
		
        r.setLicenseNumber( strings[3] );
        r.setProduct( strings[2] );
        r.setNumberCopies(1);
        
        return r;
	}
    
    protected void print( LicensingServiceResult pResult )
    {
        // Prints a label and the readable name of the result code, then the message on the same
        // line when there is one.
        System.out.print( strings[1] + LicensingServiceResultImpl.getResultStr( pResult.getResult() ) );
        if (pResult.getMessage()!=null) 
        {
            System.out.println( strings[0] + pResult.getMessage() );
            if ( RmiLicensingServiceProvider.flag == 0) 
            {
                return;
            }
        }
        // Ends the line when no message was printed.
        System.out.println( "" );
    }

    // First step of decoding an encoded string literal
    private static char[] decodeChars( String pEncoded )
    {
        char[] chars = pEncoded.toCharArray();
        // Only a one-character input gets this extra XOR with 0x1f; longer inputs pass through
        // unchanged.
        if (chars.length == 1)
        {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Second step of decoding an encoded string literal
    private static String decodeString( char[] pChars )
    {
        // Each char is XORed in place with a key chosen by its position modulo 5, so index 6 uses
        // the key of case 1, which is 76.
        for (int i = 0; i < pChars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 11; break;
                case 1: key = 76; break;
                case 2: key = 33; break;
                case 3: key = 29; break;
                default: key = 31; break;
            }
            pChars[i] = (char)(pChars[i] ^ key);
        }
        return new String( pChars ).intern();
    }

}
