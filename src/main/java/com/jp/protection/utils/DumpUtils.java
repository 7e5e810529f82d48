/*
 * Holds one public static boolean, which starts false because it has no initializer.
 */
package com.jp.protection.utils;

/**
 * Dump helpers.
 */
public class DumpUtils
{
	public static class PropertyPresentationImpl
	{
		/**
		 * The alternate control-flow switch the protection code reads; off by default.
		 */
		public static boolean z;
	}
}
