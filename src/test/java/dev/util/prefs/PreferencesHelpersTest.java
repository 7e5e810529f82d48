package dev.util.prefs;

import static org.junit.Assert.*;

import java.util.Properties;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class PreferencesHelpersTest
{
	private final Preferences root = Preferences.userRoot().node("dev-util-prefs-test-" + System.nanoTime());

	@After
	public void removeNode() throws Exception
	{
		root.removeNode();
		Preferences.userRoot().flush();
	}

	@Test
	public void indexedItemsAreWrittenAndReadBack()
	{
		IndexedPreferencesSupport ips = new IndexedPreferencesSupport(root);
		ips.setIndexName("server");
		ips.setItemCount(12);
		for (int i = 0; i < 12; i++)
		{
			ips.setIndex(i);
			ips.setProperty("host", "h" + i);
		}
		ips.setIndex(1);
		ips.setProperty("host", null);

		IndexedPreferencesSupport read = new IndexedPreferencesSupport(root);
		read.setIndexName("server");
		assertEquals(12, read.getItemCount());
		read.setIndex(0);
		assertEquals("h0", read.getProperty("host"));
		read.setIndex(11);
		assertEquals("h11", read.getProperty("host"));
		read.setIndex(1);
		assertNull(read.getProperty("host"));
		assertEquals("none", read.getProperty("host", "none"));
	}

	@Test
	public void nodesAreCopiedWithOrWithoutChildren() throws Exception
	{
		Preferences from = root.node("from");
		from.put("a", "1");
		from.node("child").put("b", "2");

		PreferencesUtil.copyNodes(from, root.node("flat"), false);
		assertEquals("1", root.node("flat").get("a", null));
		assertFalse(root.node("flat").nodeExists("child"));

		PreferencesUtil.copyNodes(from, root.node("deep"), true);
		assertEquals("2", root.node("deep/child").get("b", null));
	}

	@Test
	public void propertiesGoToPreferencesAndBack() throws Exception
	{
		Properties in = new Properties();
		in.setProperty("http.proxyHost", "127.0.0.1");
		in.setProperty("http.proxyPort", "8080");
		PreferencesUtil.toPreferences(in, root);

		Properties out = new Properties();
		PreferencesUtil.toProperties(root, out);
		assertEquals(in, out);

		PreferencesUtil.put(root, "http.proxyPort", null);
		assertNull(root.get("http.proxyPort", null));
	}

	@Test
	public void nodePathIsSplitBySeparator()
	{
		assertEquals(root.absolutePath() + "/a/b", PreferencesUtil.getNode(root, "a//b", "/").absolutePath());
		assertSame(root, PreferencesUtil.getNode(root, null, "/"));
	}
}
