/*
 * Runs LicenseHostPro.checkLicense against a LicenseReader that either reads a temporary folder or
 * hands back an in-memory LicenseImpl. Two lists record the outcome: the event names the adapter
 * prints, and a tag for each question put to the issue resolvers, which all answer false. setUp
 * builds the reader, adapter and resolvers fresh for every test. tearDown releases the host and
 * removes the preferences nodes and files a check may leave behind. Each refusal test first builds
 * a license with license(), then calls assertRefused, which runs the check for major version 2 and
 * compares the state, the event and the questions asked.
 */
package com.jp.protection.pub.pro;

import static org.junit.Assert.*;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.LicenseReaderIssueResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import dev.net.NetworkDiscoveryPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The license check refusing: no license file, a damaged file, and licenses built here in memory
 * that each end in their state and event. No license here is accepted.
 */
public class LicenseCheckTest
{
	/**
	 * Serves both as the product id passed to checkLicense and as the preferences node that
	 * tearDown removes, so the two always name the same thing.
	 */
	static final String PRODUCT = "license-check-test";

	/**
	 * Filled in call order by the adapter's print;
	 * copiesAnsweringBeyondTheLicensedNumberAreReported reads only the last entry.
	 */
	final List<String> events = new ArrayList<String>();
	/**
	 * Compared as a whole string, so an extra or missing question fails the test; "[]" means no
	 * resolver was called.
	 */
	final List<String> asked = new ArrayList<String>();
	File folder;
	/**
	 * When set, the reader returns it instead of reading the file; it stays null in the two file
	 * tests so the real read path runs.
	 */
	LicenseImpl memoryLicense;
	LicenseReader reader;
	LicenseHostPro host;

	@BeforeClass
	public static void context()
	{
		// Must be set before setUp builds any LicenseHostPro.
		LicenseHostPro.setUseJava6Context( true );
	}

	@Before
	public void setUp() throws IOException
	{
		// createTempFile reserves a unique name and the delete frees it, so folder is a path that
		// does not exist yet; noLicenseFile relies on that, and the damaged-file test creates it
		// with mkdirs.
		folder = File.createTempFile( "lic", "" );
		folder.delete();
		reader = new LicenseReader()
		{
			public License readLicense( String productId )
			{
				// Routes every read through memoryLicense first, so the memory tests never touch
				// the folder.
				return memoryLicense != null ? memoryLicense : super.readLicense( productId );
			}
		};
		reader.setLicenseFolder( folder.getPath() );
		reader.setLicenseFileName( "product.lic" );
		reader.setDecryptKeyBytes( new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 } );
		reader.setIssueResolver( new LicenseReaderIssueResolver()
		{
			// Declining here leaves the check without a license, which is what the file tests
			// expect.
			public boolean resolveLicenseMissing( LicenseReader licenseReader ) { asked.add( "missing" ); return false; }
			public boolean updateLicense( LicenseReader licenseReader ) { return false; }
		} );
		host = new LicenseHostPro( reader, new LicenseAdapter( false )
		{
			// Keeps only the event name; the license and detail arguments are dropped.
			protected void print( String event, Object license, Object detail ) { events.add( event ); }
		} );
		// Every callback records its tag and declines, so a refused license stays refused and the
		// test can see which question was asked.
		host.setIssueResolver( new LicenseHostIssueResolver()
		{
			public boolean resolveLicenseMissingActivation( LicenseHost h, String key ) { asked.add( "activation" ); return false; }
			public boolean resolveLicenseActivationLockViolation( LicenseHost h ) { asked.add( "violation" ); return false; }
			public boolean resolveLicenseNotLocked( LicenseHost h ) { asked.add( "lock" ); return false; }
			public boolean resolveLicenseCanNotBeUpgraded( LicenseHost h ) { asked.add( "upgrade" ); return false; }
		} );
	}

	@After
	public void tearDown() throws Exception
	{
		host.release();
		// The product node and its ".bak" sibling are removed so that a use count written by
		// useLimitReached, or by a check, cannot carry into the next test.
		Preferences root = Preferences.userNodeForPackage( LicenseHost.class );
		root.node( PRODUCT ).removeNode();
		root.node( PRODUCT + ".bak" ).removeNode();
		// listFiles returns null when the folder was never created, as in the memory tests, which
		// the loop condition allows for; files go first because File.delete fails on a non-empty
		// directory.
		File[] files = folder.listFiles();
		for( int i = 0; files != null && i < files.length; i++ )
			files[i].delete();
		folder.delete();
	}

	@Test
	public void noLicenseFile()
	{
		// With no file, only the reader's "missing" resolver is asked; the host's resolvers never
		// run because no license reaches them.
		host.checkLicense( PRODUCT, 1, 0, true );
		assertNull( host.getLicense() );
		assertEquals( "[missing]", asked.toString() );
		assertTrue( events.toString(), events.contains( "licenseMissing" ) );
		assertFalse( events.contains( "licenseAvailable" ) );
	}

	@Test
	public void damagedLicenseFileRejected() throws IOException
	{
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream( new File( folder, "product.lic" ) );
		// Plain text that cannot decrypt with the key set in setUp, so the reader reports the file
		// as damaged.
		out.write( "not an encrypted license".getBytes() );
		out.close();
		host.checkLicense( PRODUCT, 1, 0, true );
		assertNull( host.getLicense() );
		assertEquals( "[missing]", asked.toString() );
		assertTrue( events.toString(), events.contains( "licenseDamaged" ) );
		try
		{
			// Eight stray bytes must be refused with an IOException instead of replacing the file.
			reader.updateLicense( new ByteArrayInputStream( new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 } ) );
			fail( "a damaged license was stored" );
		}
		catch( IOException expected )
		{
		}
		// The refused update made no backup, and the file keeps its original 24 bytes, the length
		// of the text written above.
		assertFalse( reader.canRestoreLicenseFromBackup() );
		assertEquals( "not an encrypted license".length(), new File( folder, "product.lic" ).length() );
	}

	/**
	 * Replaces memoryLicense so the reader returns it, and returns it so tests can chain setters;
	 * nanoTime gives every license a distinct number.
	 */
	LicenseImpl license( int type, int major )
	{
		memoryLicense = new LicenseImpl();
		memoryLicense.setLicenseNumber( "LC-" + System.nanoTime() );
		memoryLicense.setProduct( PRODUCT );
		memoryLicense.setLicenseType( type );
		memoryLicense.setProductMajorVersion( major );
		memoryLicense.setLicenseIssueDate( new Date() );
		return memoryLicense;
	}

	void assertRefused( int state, String event, String resolverAsked )
	{
		// The check runs for major version 2; assertSame shows the host keeps the reader's own
		// instance even when it refuses it.
		host.checkLicense( PRODUCT, 2, 0, true );
		assertSame( memoryLicense, host.getLicense() );
		assertEquals( state, host.getLicense().getLicenseState() );
		assertTrue( events.toString(), events.contains( event ) );
		// No refusal may ever also report the license as valid.
		assertFalse( events.contains( "licenseValid" ) );
		assertEquals( resolverAsked, asked.toString() );
	}

	@Test
	public void expired()
	{
		// 2 * 24 * 3600 * 1000L is 172,800,000 ms, two days in the past; the L keeps the product
		// in long arithmetic.
		license( 3, 2 ).setLicenseExpireDate( new Date( System.currentTimeMillis() - 2 * 24 * 3600 * 1000L ) );
		assertRefused( 3, "licenseExpired", "[]" );
	}

	@Test
	public void wrongProduct()
	{
		// Overrides the product that license() set, so the license names a product other than the
		// one being checked.
		license( 1, 2 ).setProduct( "another-product" );
		assertRefused( 1, "licenseInvalid", "[]" );
	}

	@Test
	public void wrongVersion()
	{
		license( 3, 1 );
		// A license for major 1 checked as major 2 is reported outdated with state 4, and the host
		// asks the upgrade resolver.
		assertRefused( 4, "licenseOutdated", "[upgrade]" );
	}

	@Test
	public void activationNeededWithoutKey()
	{
		license( 3, 2 ).setLicenseOptions( 1 );
		assertRefused( 5, "licenseNotActivated", "[activation]" );
	}

	@Test
	public void activationWithWrongKey()
	{
		// the name of the activation key property is a hidden string of LicenseHostPro (STRINGS[3], "" here)
		license( 3, 2 ).setLicenseOptions( 1 );
		// A key value stored under that property; the test expects it to be treated as not
		// matching, which ends in a lock violation and a question to the violation resolver.
		memoryLicense.putProperty( "", "12345" );
		assertRefused( 6, "licenseLockViolation", "[violation]" );
	}

	@Test
	public void useLimitReached()
	{
		// usage limit and its grace are license properties named by hidden strings (STRINGS[17], [16]: "" here)
		license( 1, 2 ).putProperty( "", "1" );
		// Writes a use count of 5 under the name the host derives from the license, in the node
		// tearDown removes; with a limit of 1 the license comes out expired, state 3.
		Preferences.userNodeForPackage( LicenseHost.class ).node( PRODUCT ).put( LicenseHostPro.getUseCountPropertyName( memoryLicense ), "5" );
		assertRefused( 3, "licenseExpired", "[]" );
	}

	@Test
	public void copiesAnsweringBeyondTheLicensedNumberAreReported()
	{
		com.jp.protection.pub.pro.network.NetworkCheck check = host.getNetworkCheck();
		// Two copies are allowed; the first two discoveries repeat one packet and raise no event.
		check.setNumberCopies( 2 );
		NetworkDiscoveryPacket other = new NetworkDiscoveryPacket( "signature", "hostA", 1, (byte)1 );
		check.addressDiscovered( null, null, other );
		check.addressDiscovered( null, null, other );
		assertFalse( events.contains( "numberCopiesViolation" ) );
		// The third discovery differs in its third argument, and it is this one that produces
		// numberCopiesViolation as the last event.
		check.addressDiscovered( null, null, new NetworkDiscoveryPacket( "signature", "hostA", 2, (byte)1 ) );
		assertEquals( "[numberCopiesViolation]", events.subList( events.size() - 1, events.size() ).toString() );
	}
}
