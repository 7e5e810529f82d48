/*
 * Builds a new Properties from an existing one by putting a prefix in front of each key's string
 * form while keeping every value, so the input is left unchanged.
 */
package dev.util;

import java.util.Iterator;
import java.util.Properties;

/**
 * Properties helpers.
 */
public class PropertiesUtil
{
	/**
	 * @return a copy of <code>properties</code> with every key prefixed by <code>prefix</code>
	 */
	public static Properties addPrefix(Properties properties, String prefix)
	{
		Properties result = new Properties();
		for (Iterator it = properties.keySet().iterator(); it.hasNext();)
		{
			Object key = it.next();
			result.put(prefix + key, properties.get(key));
		}
		return result;
	}
}
