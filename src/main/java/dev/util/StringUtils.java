/*
 * Two null-tolerant string checks: noValue treats null and the empty string alike, while equals
 * counts two nulls as equal but keeps null and an empty string apart.
 */
package dev.util;

/**
 * String helpers.
 */
public class StringUtils
{
	/**
	 * @return whether the string is <code>null</code> or empty
	 */
	public static boolean noValue(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * @return whether both strings are equal, <code>null</code>s included
	 */
	public static boolean equals(String s1, String s2)
	{
		return s1 == null ? s2 == null : s1.equals(s2);
	}
}
