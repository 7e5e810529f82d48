/*
 * Turns configured folders, a file name and key bytes into a loaded license, and keeps the last
 * license read together with its raw bytes; readLicense, getLicense, updateLicense and
 * restoreLicenseFromBackup all share those two fields. readLicense loops through reading the
 * bytes, decrypting and loading them, and on a missing or damaged license asks the reader issue
 * resolver whether to try again. Writes only ever touch the file on disk, keeping one .bak copy
 * that restore can put back. Listeners sit in a copy-on-write Vector, so every event fires over a
 * snapshot.
 */
package com.jp.protection.pub;

import com.jp.protection.utils.LicenseUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Finds the license file (in the license folder, else in the license resource folder on the class path),
 * decrypts it with the key bytes and the security algorithm, and loads it with {@link LicenseUtils#load}.
 * The license file is the encrypted text of a {@link Properties} file.
 */
public class LicenseReader
{
	protected String fLicenseResourceFolder;
	protected String fLicenseFolder;
	protected String fLicenseFileName;
	protected boolean fUserHomeRelative;
	protected byte[] fDecryptKeyBytes;
	protected String fSecurityAlgorithm;
	protected LicenseReaderIssueResolver fIssueResolver;
	protected Vector fLicenseReaderListeners;
	protected boolean fVerbose;
	protected LicenseImpl fLicense;
	protected byte[] fLicenseBytes;

	/**
	 * Reads the license for the license check: tells the listeners what it finds, asks the issue resolver
	 * when the license is missing or damaged (and reads again when it resolved it) and, once read,
	 * whether the license should be updated.
	 * @return the license or null
	 */
	public License readLicense( String productId )
	{
		// Fired once per call, before the retry loop, so repeated attempts do not repeat it.
		fireLicenseAboutToRead( productId );
		while( true )
		{
			// Both fields are cleared at the start of every attempt, so a failed attempt never
			// leaves the license of an earlier read behind.
			fLicense = null;
			fLicenseBytes = null;
			byte[] bytes = null;
			try
			{
				bytes = readLicenseBytes();
				// Null means no file name is set, or neither the file nor the class-path resource
				// exists; that counts as missing, not damaged.
				if( bytes == null )
					fireLicenseMissing( productId );
				else
				{
					fLicense = loadLicense( bytes );
					// The bytes are stored only after they loaded, so the license and its bytes
					// always belong together.
					fLicenseBytes = bytes;
				}
			}
			catch( IOException e )
			{
				error( e );
				// Read errors and decryption or parse failures land here; the loop then goes on to
				// the resolver just as for a missing file.
				fireLicenseDamaged( productId, e );
			}
			if( fLicense != null )
				break;
			// Without a resolver, or when it answers false, the result is null and
			// licenseAvailable is never fired; the loop repeats for as long as the resolver
			// answers true.
			if( fIssueResolver == null || !fIssueResolver.resolveLicenseMissing( this ) )
				return null;
		}
		// The return value is ignored; if the resolver calls updateLicense(InputStream), fLicense
		// is already replaced before it is returned below.
		if( fIssueResolver != null )
			fIssueResolver.updateLicense( this );
		fireLicenseAvailable( productId );
		return fLicense;
	}

	/**
	 * @return the license read last; when none was read yet the license file is loaded without events, null if none or damaged
	 */
	public License getLicense()
	{
		// The file is loaded lazily and the result cached; a failure is not cached, so every later
		// call tries again until a license loads.
		if( fLicense == null )
		{
			try
			{
				byte[] bytes = readLicenseBytes();
				if( bytes != null )
				{
					fLicense = loadLicense( bytes );
					fLicenseBytes = bytes;
				}
			}
			catch( IOException e )
			{
				error( e );
			}
		}
		return fLicense;
	}

	/**
	 * @return the (encrypted) bytes of the license file, null if there is none
	 */
	public byte[] getLicenseBytes()
	{
		// With nothing cached, the bytes are read fresh and not stored, so each call reads the
		// file again; a read error gives null.
		if( fLicenseBytes == null )
		{
			try
			{
				return readLicenseBytes();
			}
			catch( IOException e )
			{
				error( e );
			}
		}
		return fLicenseBytes;
	}

	/**
	 * Stores a new license file: the license must load, the present file is kept as backup.
	 * @throws IOException when the license is damaged or can not be written
	 */
	public void updateLicense( InputStream in ) throws IOException
	{
		// The stream is loaded before anything is written, so damaged bytes throw here and leave
		// the present file and its backup untouched.
		byte[] bytes = readAll( in );
		LicenseImpl license = loadLicense( bytes );
		File file = getLicenseFile();
		if( file == null )
			throw new IOException( "no license file name" );
		// Made absolute so that a relative file name still has a parent folder to create.
		File folder = file.getAbsoluteFile().getParentFile();
		if( folder != null )
			folder.mkdirs();
		// The backup is overwritten on every update, so only the license just replaced is kept.
		if( file.exists() )
			write( getBackupFile(), readFile( file ) );
		write( file, bytes );
		fLicense = license;
		fLicenseBytes = bytes;
		fireLicenseUpdated();
	}

	public boolean canRestoreLicenseFromBackup()
	{
		File backup = getBackupFile();
		return backup != null && backup.isFile();
	}

	/**
	 * Puts the backup license file back in place of the license file.
	 * @return false when there is no backup or it does not load
	 */
	public boolean restoreLicenseFromBackup()
	{
		try
		{
			File backup = getBackupFile();
			// Any failure, including no file name or no backup file, is caught below and gives
			// false.
			byte[] bytes = readFile( backup );
			LicenseImpl license = loadLicense( bytes );
			write( getLicenseFile(), bytes );
			// The backup is deleted only after the license file was written, so each backup can be
			// restored once.
			backup.delete();
			fLicense = license;
			fLicenseBytes = bytes;
			fireLicenseUpdated();
			return true;
		}
		catch( Exception e )
		{
			error( e );
			return false;
		}
	}

	/**
	 * @return the license file in the license folder (under the user home when user home relative), null without a file name
	 */
	public File getLicenseFile()
	{
		// A null and an empty file name are treated alike.
		if( fLicenseFileName == null || fLicenseFileName.length() == 0 )
			return null;
		File folder = fLicenseFolder != null ? new File( fLicenseFolder ) : null;
		// With user home relative, folder "app" and name "lic.key" give <user.home>/app/lic.key,
		// and with no folder the file lies directly in user.home; otherwise a null folder leaves
		// the name relative to the working directory.
		if( fUserHomeRelative )
			folder = fLicenseFolder != null ? new File( System.getProperty( "user.home" ), fLicenseFolder ) : new File( System.getProperty( "user.home" ) );
		return new File( folder, fLicenseFileName );
	}

	protected File getBackupFile()
	{
		File file = getLicenseFile();
		// For example "lic.key" gets the backup "lic.key.bak" in the same folder.
		return file == null ? null : new File( file.getPath() + ".bak" );
	}

	/**
	 * @return the bytes of the license file, else of the license resource, null when neither exists
	 */
	protected byte[] readLicenseBytes() throws IOException
	{
		// Without a file name the class-path resource is not tried either, since its name is the
		// same file name.
		File file = getLicenseFile();
		if( file == null )
			return null;
		if( file.isFile() )
			return readFile( file );
		if( fLicenseResourceFolder != null )
		{
			// Makes the resource path absolute with a trailing slash, so "licenses" becomes
			// "/licenses/" plus the file name, resolved from the class-path root rather than this
			// package.
			String path = fLicenseResourceFolder.endsWith( "/" ) ? fLicenseResourceFolder : fLicenseResourceFolder + '/';
			InputStream in = LicenseReader.class.getResourceAsStream( ( path.startsWith( "/" ) ? path : '/' + path ) + fLicenseFileName );
			if( in != null )
			{
				try
				{
					return readAll( in );
				}
				finally
				{
					in.close();
				}
			}
		}
		return null;
	}

	/**
	 * Decrypts the license file bytes and loads the license.
	 * @throws IOException when the license is damaged
	 */
	protected LicenseImpl loadLicense( byte[] bytes ) throws IOException
	{
		try
		{
			// DES is used when no algorithm is set.
			String algorithm = fSecurityAlgorithm != null ? fSecurityAlgorithm : "DES";
			// A full transformation such as "AES/ECB/PKCS5Padding" is passed whole to the cipher,
			// while the key spec gets only the part before the slash, "AES".
			int slash = algorithm.indexOf( '/' );
			Cipher cipher = Cipher.getInstance( algorithm );
			cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( fDecryptKeyBytes, slash > 0 ? algorithm.substring( 0, slash ) : algorithm ) );
			Properties properties = new Properties();
			properties.load( new ByteArrayInputStream( cipher.doFinal( bytes ) ) );
			LicenseImpl license = new LicenseImpl();
			LicenseUtils.load( license, properties );
			return license;
		}
		catch( IOException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw new IOException( "damaged license: " + e, e );
		}
	}

	protected static byte[] readFile( File file ) throws IOException
	{
		InputStream in = new FileInputStream( file );
		try
		{
			return readAll( in );
		}
		finally
		{
			in.close();
		}
	}

	protected static byte[] readAll( InputStream in ) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads up to the end of the stream; the stream is left open for the caller to close.
		for( int n; ( n = in.read( buffer ) ) != -1; )
			out.write( buffer, 0, n );
		return out.toByteArray();
	}

	protected static void write( File file, byte[] bytes ) throws IOException
	{
		// FileOutputStream truncates an existing file, so the old content is gone once writing
		// starts.
		OutputStream out = new FileOutputStream( file );
		try
		{
			out.write( bytes );
		}
		finally
		{
			out.close();
		}
	}

	protected void error( Throwable t )
	{
		if( isVerbose() )
			t.printStackTrace();
	}

	public synchronized void addLicenseReaderListener( LicenseReaderListener listener )
	{
		// Changes go to a clone that then replaces the field, so a snapshot taken by getListeners
		// never changes under a running fire loop; a listener already present is not added twice.
		Vector v = fLicenseReaderListeners == null ? new Vector( 2 ) : (Vector)fLicenseReaderListeners.clone();
		if( !v.contains( listener ) )
		{
			v.addElement( listener );
			fLicenseReaderListeners = v;
		}
	}

	public synchronized void removeLicenseReaderListener( LicenseReaderListener listener )
	{
		if( fLicenseReaderListeners != null && fLicenseReaderListeners.contains( listener ) )
		{
			Vector v = (Vector)fLicenseReaderListeners.clone();
			v.removeElement( listener );
			fLicenseReaderListeners = v;
		}
	}

	protected LicenseReaderListener[] getListeners()
	{
		// The field is read once, and a published Vector is never changed afterwards, so the array
		// holds one consistent list.
		Vector v = fLicenseReaderListeners;
		return v == null ? new LicenseReaderListener[0] : (LicenseReaderListener[])v.toArray( new LicenseReaderListener[ v.size() ] );
	}

	protected void fireLicenseAboutToRead( String productId )
	{
		// Listeners are called in the order they were added; an exception from one skips the rest
		// and propagates to the caller.
		LicenseReaderListener[] listeners = getListeners();
		for( int i = 0; i < listeners.length; i++ )
			listeners[i].licenseAboutToRead( this, productId );
	}

	protected void fireLicenseAvailable( String productId )
	{
		LicenseReaderListener[] listeners = getListeners();
		for( int i = 0; i < listeners.length; i++ )
			listeners[i].licenseAvailable( this, productId );
	}

	protected void fireLicenseMissing( String productId )
	{
		LicenseReaderListener[] listeners = getListeners();
		for( int i = 0; i < listeners.length; i++ )
			listeners[i].licenseMissing( this, productId );
	}

	protected void fireLicenseDamaged( String productId, Exception reason )
	{
		LicenseReaderListener[] listeners = getListeners();
		for( int i = 0; i < listeners.length; i++ )
			listeners[i].licenseDamaged( this, productId, reason );
	}

	protected void fireLicenseUpdated()
	{
		LicenseReaderListener[] listeners = getListeners();
		for( int i = 0; i < listeners.length; i++ )
			listeners[i].licenseUpdated( this );
	}

	public void setLicenseResourceFolder( String licenseResourceFolder ) { fLicenseResourceFolder = licenseResourceFolder; }
	public void setLicenseFolder( String licenseFolder ) { fLicenseFolder = licenseFolder; }
	public String getLicenseFileName() { return fLicenseFileName; }
	public void setLicenseFileName( String licenseFileName ) { fLicenseFileName = licenseFileName; }
	public void setUserHomeRelative( boolean userHomeRelative ) { fUserHomeRelative = userHomeRelative; }
	public byte[] getDecryptKeyBytes() { return fDecryptKeyBytes; }
	public void setDecryptKeyBytes( byte[] decryptKeyBytes ) { fDecryptKeyBytes = decryptKeyBytes; }
	public void setSecurityAlgorithm( String securityAlgorithm ) { fSecurityAlgorithm = securityAlgorithm; }
	public LicenseReaderIssueResolver getIssueResolver() { return fIssueResolver; }
	public void setIssueResolver( LicenseReaderIssueResolver issueResolver ) { fIssueResolver = issueResolver; }
	public boolean isVerbose() { return fVerbose; }
	public void setVerbose( boolean verbose ) { fVerbose = verbose; }
}
