/*
 * Checks LicenseUtils conversions by round trips. Byte and long arrays go to text and back;
 * numbers go to and from the six-group hex form; features and properties go into an argument map
 * and back out; and a license's properties are saved as indexed name and value pairs.
 */
package com.jp.protection.utils;

import static org.junit.Assert.*;

import com.jp.protection.pub.LicenseImpl;
import com.jp.util.IndexedPropertiesSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * LicenseUtils' conversions round trip as the code means them.
 */
public class LicenseUtilsConversionsTest
{
	@Test
	public void bytesAndLongs()
	{
		// Includes negative and zero bytes, and a long beyond int range, to show nothing is
		// truncated on the way back.
		byte[] bytes = { 12, -7, 0, 127 };
		assertArrayEquals( bytes, LicenseUtils.toBytes( LicenseUtils.toString( bytes ) ) );
		long[] longs = { 5L, -9000000000L };
		assertArrayEquals( longs, LicenseUtils.toLongs( LicenseUtils.toString( longs ) ) );
	}

	/**
	 * The timeout makes a conversion that never returns fail the test instead of hanging it.
	 */
	@Test( timeout = 5000 )
	public void hex()
	{
		// 0x1A2B3C4D5E is five bytes; the output is always six two-digit groups, so a leading 00
		// group is added.
		assertEquals( "00-1A-2B-3C-4D-5E", LicenseUtils.toHexString( 0x1A2B3C4D5EL ) );
		// The String overload reads a decimal number: 255 becomes FF in the last group.
		assertEquals( "00-00-00-00-00-FF", LicenseUtils.toHexString( "255" ) );
		assertEquals( 0x1A2B3C4D5EL, LicenseUtils.fromHexString( "00-1A-2B-3C-4D-5E" ) );
		// A single six-group string gives a one-element array.
		assertTrue( Arrays.equals( new long[] { 0x1A2B3C4D5EL }, LicenseUtils.fromHexStrings( "00-1A-2B-3C-4D-5E" ) ) );
	}

	@Test
	public void featuresAndPropertiesAsArguments()
	{
		Map features = new HashMap();
		// The mixed values make order matter; the arrays are compared as lists because arrays have
		// no value equality.
		features.put( "export", new Boolean[] { Boolean.TRUE, Boolean.FALSE, Boolean.TRUE } );
		Map arguments = new HashMap();
		LicenseUtils.features2Arguments( arguments, features );
		Map back = new HashMap();
		LicenseUtils.arguments2Features( arguments, back );
		assertEquals( Arrays.asList( (Boolean[])features.get( "export" ) ), Arrays.asList( (Boolean[])back.get( "export" ) ) );

		Map properties = new HashMap();
		properties.put( "seats", "10" );
		arguments.clear();
		LicenseUtils.properties2Arguments( arguments, properties );
		back.clear();
		LicenseUtils.arguments2Properties( arguments, back );
		// Properties survive the same trip through an argument map.
		assertEquals( properties, back );
	}

	@Test
	public void licensePropertiesSavedAsNameValuePairs()
	{
		LicenseImpl license = new LicenseImpl();
		license.putProperty( "color", "red" );
		Properties saved = new Properties();
		// Properties are written under indexed keys, so IndexedPropertiesSupport set to index 0
		// reads the first name and value.
		LicenseUtils.save( license, saved );
		IndexedPropertiesSupport indexed = new IndexedPropertiesSupport( saved );
		indexed.setIndexName( LicenseUtils.PROPERTY_LICENSE_PROP );
		indexed.setIndex( 0 );
		assertEquals( "color", indexed.getProperty( LicenseUtils.PROPERTY_LICENSE_PROP_NAME ) );
		assertEquals( "red", indexed.getProperty( LicenseUtils.PROPERTY_LICENSE_PROP_VALUE ) );
	}
}
