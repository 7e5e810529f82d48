/*
 * Loads launcher settings from a properties resource found through a class, then wraps them in a
 * ProtectionLauncherConfig.
 */
package com.jp.protection.pub.launch;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a {@link ProtectionLauncherConfig} from a properties file kept beside a class of the
 * protected application (a class resource, so it may be in a jar).
 */
public class ProtectionLauncherConfigReader {
	/**
	 * @param modelClass the class the file is looked up beside
	 * @param propFileName the file's name, relative to the class's package ("/..." from the root)
	 * @throws FileNotFoundException when there is no such file
	 */
	public ProtectionLauncherConfig read(Class modelClass, String propFileName) throws IOException {
		// Per Class.getResourceAsStream, a relative name resolves against the class's package and
		// a name starting with "/" against the classpath root.
		InputStream in = modelClass.getResourceAsStream(propFileName);
		if (in == null) {
			throw new FileNotFoundException(propFileName + " (beside " + modelClass.getName() + ")");
		}
		Properties properties = new Properties();
		try {
			properties.load(in);
		} finally {
			// The stream is closed even when load fails; the IOException from load still
			// propagates to the caller.
			in.close();
		}
		return new ProtectionLauncherConfig(properties);
	}
}
