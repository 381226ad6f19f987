package com.lanvavio.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The app settings, read once from config.properties (UTF-8) beside this class on the class path.
 */
public class Configuration {

	private static Properties props = new Properties();

	static {
		try {
			InputStream in = Configuration.class.getResourceAsStream("config.properties");
			props.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for an unknown key.
	 */
	public static String getString(String key) {
		return props.getProperty(key);
	}
}
