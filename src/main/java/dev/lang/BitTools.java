/*
 * Tests and sets bit masks on int values.
 */
package dev.lang;

/**
 * Bit mask helpers.
 */
public class BitTools
{
	/**
	 * @return whether all bits of <code>mask</code> are set in <code>value</code>
	 */
	public static boolean checkBit(int value, int mask)
	{
		// Every mask bit must be set: 6 with mask 4 gives true, with mask 5 false.
		return (value & mask) == mask;
	}

	/**
	 * @return <code>value</code> with the bits of <code>mask</code> set or cleared
	 */
	public static int toggleBit(int value, int mask, boolean on)
	{
		return on ? value | mask : value & ~mask;
	}
}
