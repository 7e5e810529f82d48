/*
 * Stores numbered items in one Preferences node, keying each item's properties by the index name,
 * the current index and the property name. Setting the index name also derives the key holding the
 * item count and rewinds the index to 0. Callers then choose an item with setIndex and read or
 * write it through getProperty and setProperty. The count lives in the node, not in memory.
 */
package dev.util.prefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * <p>インデックスユーティリティクラス</p>
 */
public class IndexedPreferencesSupport implements Cloneable
{
    private static final String strs[];
    
    protected Preferences fPreferences;     //基準ノード 

    protected String fIndexName;
    protected String fItemCountPropertyName;
    protected int fIndex;
    protected int fItemCount = 0;   //数
    
	/**
	 * @return インデックス数を取得します
	 */
	public int getItemCount() 
	{
		// Parses the stored count, falling back to a default from strs; a stored value that is not
		// an integer makes parseInt throw NumberFormatException.
		return Integer.parseInt(fPreferences.get(fItemCountPropertyName, strs[1]));
	}
	
	/**
	 * @param itemCount インデックス数を設定します
	 */
	public void setItemCount(int itemCount) 
	{
		putItemCount(itemCount);
	}    
	
	public int getIndex() 
	{
		return fIndex;
	}
	
	public void setIndex(int index) 
	{
		fIndex = index;
	}

	public String getIndexName() 
	{
		return fIndexName;
	}
	
	public void setIndexName(String indexName) 
	{
		// Passing the same String instance keeps the current index; any other value rederives the
		// count key and rewinds to item 0.
		if(fIndexName != indexName)
		{
			fIndexName = indexName;
			fItemCountPropertyName = fIndexName + strs[0];
			setIndex(0);
		}
	}
	
	protected void putItemCount(int itemCount)
	{
		fPreferences.put(fItemCountPropertyName,
			String.valueOf(itemCount));
	}
	
	/**
	 * コンストラクター
	 */
	public IndexedPreferencesSupport(Preferences prefs)
	{
        fPreferences = prefs;
	}
	
	/**
	 * インデックスつきの単一プロパティ名を取得ます。
	 * @param propertyName
	 * @return インデックスつきの単一プロパティ名
	 */
	public String getIndexedPropertyName(String propertyName)
	{
		return getIndexedPropertyPrefix() + propertyName;
	}

	/**
	 * インデックス接頭詞を取得します。
	 */
	public String getIndexedPropertyPrefix()
	{
		// The prefix depends on fIndex, so every property accessor works on whichever item
		// setIndex last selected.
		return fIndexName + "" + fIndex + "" + "";
	}
	
	/**
	 * 現在のインデックス接頭詞で始まるプロパティ名を取得します。
	 * @return インデックス接頭詞で始まるプロパティ名のコレクション
	 */
	protected Collection getIndexedPropertyNames() throws BackingStoreException
	{
		List<String> result = new ArrayList<>();
		
		String prefix = getIndexedPropertyPrefix();
		
		// Reads the node's keys at call time, so a store failure surfaces as
		// BackingStoreException.
		for(String key : fPreferences.keys())
		{
			if(key.startsWith(prefix)){ result.add(key); }
		}
		
		return result;
	}
	
	public String getProperty(String propertyName)
	{
		return fPreferences.get(getIndexedPropertyName(propertyName), null);
	}
	
	public String getProperty(String propertyName, String def)
	{
		return fPreferences.get(getIndexedPropertyName(propertyName), def);
	}
	
	public void setProperty(String propertyName, String value)
	{
        // A null value deletes the key instead, since Preferences.put rejects null values.
        if(value != null)
        {
        	fPreferences.put(getIndexedPropertyName(propertyName), value);
        }
        else
        {
        	fPreferences.remove(getIndexedPropertyName(propertyName));
        }
	}
	
	
	/**
	 * @return shallow copy
	 */
	public Object clone()
	{
		try{
			return super.clone();
		}
		catch(Exception ex){}
		return null;
	}
	
	//文字列データ
	static 
	{
		String[] s = new String[2];
		
		{
			char[] cs = "".toCharArray();
			for(int i=0, j=cs.length; i<j; i++)
			{
				cs[i] ^= (i%5 == 0)? '3': (i%5 == 1)? '}': (i%5 == 2)? ' ': (i%5 == 3)? '&': 'X';	
			}
			s[0] = new String(cs).intern();
		}
		
		{
			char[] cs = "".toCharArray();
			for(int i=0, j=cs.length; i<j; i++)
			{
				cs[i] ^= (i%5 == 0)? '3': (i%5 == 1)? '}': (i%5 == 2)? ' ': (i%5 == 3)? '&': 'X';	
			}
			s[1] = new String(cs).intern();
		}
		
		strs = s;
	}
}
