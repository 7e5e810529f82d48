/*
 * Lays a list of records out as flat keys in a single Properties object. Call setIndexName first,
 * then setIndex for each item before using getProperty or setProperty. The item count is stored
 * separately through setItemCount, and nothing here updates it on its own.
 */
package com.jp.util;

import java.util.Properties;

/**
 * Indexed entries over <code>Properties</code>, the way
 * {@link dev.util.prefs.IndexedPreferencesSupport} keeps them over <code>Preferences</code>:
 * the item count is kept under the index name, and the property <code>name</code> of item
 * <code>i</code> under the index name followed by <code>i</code> and <code>name</code>.
 */
public class IndexedPropertiesSupport
{
	protected Properties fProperties;
	protected String fIndexName;
	/**
	 * The current item. setIndexName resets it to 0, so after switching lists the index has to be
	 * set again.
	 */
	protected int fIndex;

	public IndexedPropertiesSupport(Properties properties)
	{
		fProperties = properties;
	}

	public void setIndexName(String indexName)
	{
		fIndexName = indexName;
		fIndex = 0;
	}

	/**
	 * @return the stored item count, 0 when none is stored
	 */
	public int getItemCount()
	{
		String count = fProperties.getProperty(fIndexName);
		// A stored count that is not a decimal number makes Integer.parseInt throw
		// NumberFormatException.
		return count == null ? 0 : Integer.parseInt(count);
	}

	public void setItemCount(int itemCount)
	{
		fProperties.setProperty(fIndexName, String.valueOf(itemCount));
	}

	public void setIndex(int index)
	{
		fIndex = index;
	}

	public String getIndexedPropertyName(String propertyName)
	{
		// Keys are plain concatenation with no separator: index name "item", index 12 and property
		// "x" give "item12x", and a null index name gives "null12x".
		return fIndexName + fIndex + propertyName;
	}

	public String getProperty(String propertyName)
	{
		return fProperties.getProperty(getIndexedPropertyName(propertyName));
	}

	/**
	 * Stores the property of the current item; <code>null</code> removes it.
	 */
	public void setProperty(String propertyName, String value)
	{
		if (value != null)
			fProperties.setProperty(getIndexedPropertyName(propertyName), value);
		else
			fProperties.remove(getIndexedPropertyName(propertyName));
	}
}
