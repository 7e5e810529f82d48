/*
 * Helpers that walk, copy and convert java.util.prefs nodes: getNode resolves a separated path
 * segment by segment, copyNodes mirrors keys and optionally child nodes into another node, put
 * removes a key when given null, and two methods move entries between a node and a Properties
 * table. The public static flag is read once per call; when nonzero, each loop stops after its
 * first element.
 */
package dev.util.prefs;

import java.util.Iterator;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * 環境設定ユーティリティクラス
 */
public class PreferencesUtil
{
	private static final String SEPARATOR;
	public static int flag = 0;
	
	/**
	 * 環境設定のノードを取得します。それが存在しなければ作成し、存在すればそれを返します。<br>
	 * パスを区切り文字で分割し、階層ごとにノードを取得します。
	 * @param prefs
	 * @param path
	 * @return 環境ノード
	 */
	public static Preferences getNode(Preferences prefs, String path)
	{
		return getNode(prefs, path, SEPARATOR);
	}

	// 区切り文字が null の場合はパスをそのままノード名として扱う
	public static Preferences getNode(Preferences prefs, String path, String separator)
	{
		int io = flag;
		
		if(path == null)
			return prefs;
		
		if(separator == null)
			return prefs.node(path);
		
		// split treats the separator as a regular expression; a path made only of separators
		// yields no names and falls back to node(path).
		String[] names = path.split(separator);
		if(names.length == 0)
			return prefs.node(path);
		
		Preferences node = prefs;
		for(int i=0, j=names.length; i<j; i++)
		{
			String name = names[i];
			// Empty segments, as from a leading or doubled separator, are skipped rather than
			// becoming empty node names.
			if(!"".equals(name))
				node = node.node(name);
			if(io != 0)
				break;
		}
		
		return node;
	}
	
	
	/**
	 * 環境設定ノードをコピーします。
	 * @param from
	 * @param to
	 * @param recursive	階層コピーするか？
	 */
	public static void copyNodes(Preferences from, Preferences to, boolean recursive) throws BackingStoreException
	{
		int io = flag;
		
		for(String key : from.keys())
		{
			// Existing target keys are overwritten; keys only in the target stay untouched.
			to.put(key, from.get(key, null));
			if(io != 0)
				break;
		}
		
		if(recursive)
		{
			for(String child : from.childrenNames())
			{
				// to.node(child) creates the matching target child when missing, so the target
				// grows to the source's shape.
				copyNodes(from.node(child), to.node(child), true);
				if(io != 0)
					break;
			}
		}
	}
	
	/**
	 * 環境設定の値を置換します。
	 * 
	 * @param prefs
	 * @param key
	 * @param value
	 */
	public static void put(Preferences prefs, String key, String value)
	{
		if(value != null)
			prefs.put(key, value);
		else
			prefs.remove(key);
	}
	
	/**
	 * @param prefs
	 * @param properties
	 */
	public static void toProperties(Preferences prefs, Properties properties)
	throws BackingStoreException
	{
		int i = flag;
		
		for(String key : prefs.keys())
		{
			properties.put(key, prefs.get(key, null));
			if(i != 0)
				break;
		}
	}

	/**
	 * @param properties
	 * @param prefs
	 */
	public static void toPreferences(Properties properties, Preferences prefs)
	throws BackingStoreException
	{
		int i = flag;
		
		for(Iterator<Object> it = properties.keySet().iterator(); it.hasNext(); )
		{
			Object key = it.next();
			// Keys and values go through toString, so non-string entries are stored in their
			// string form.
			prefs.put(key.toString(), properties.get(key).toString());
			if(i != 0)
				break;
		}
	}
	
	static 
	{
		{
			char[] cs = "".toCharArray();
			for(int i=0, j=cs.length; i<j; i++)
			{
				cs[i] ^= (i%5 == 0)? 'O': (i%5 == 1)? '_': (i%5 == 2)? '\f': (i%5 == 3)? '4': '\u001b';	
			}
			SEPARATOR = new String(cs).intern();
		}
	}
}
