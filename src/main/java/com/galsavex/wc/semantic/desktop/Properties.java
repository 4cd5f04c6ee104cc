/*
 * Static access to desktop settings stored in the user's java.util.prefs node
 * /com/galsavex/wc/semantic: locales, a style sheet path, and a name and port pair, each with a
 * default when unset; the class cannot be instantiated.
 */
package com.galsavex.wc.semantic.desktop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

public class Properties {
	private static final String PROP_NODE = "/com/galsavex/wc/semantic";
	private static final String LOCALE_PROP = "locale";
	private static final String CSS_PATH = "css_path";
	private static final String SIMPLE_PORT = "gee_simple_port";
	private static final String SIMPLE_NAME = "gee_simple_name";

	private Properties() {
	}

	/**
	 * Reads locale0, locale1, and so on until a value shorter than two characters is found; a
	 * missing key yields the empty default. Two to four characters give a language, five give a
	 * language and a country from positions 3 and 4 (as in "fr_CA"), and longer values add a
	 * variant from position 6.
	 */
	public static Locale[] getLocales() {
		List localeList = new ArrayList();
		for (int i = 0;; i++) {
			String localeCode = Preferences.userRoot().node(PROP_NODE).get(LOCALE_PROP + i, "");
			if (localeCode == null || localeCode.length() < 2) {
				break;
			} else if (localeCode.length() < 5) {
				localeList.add(new Locale(localeCode.substring(0, 2)));
			} else if (localeCode.length() == 5) {
				localeList.add(new Locale(localeCode.substring(0, 2), localeCode.substring(3, 5)));
			} else {
				localeList.add(new Locale(localeCode.substring(0, 2), localeCode.substring(3, 5),
						localeCode.substring(6)));
			}

		}
		return (Locale[]) localeList.toArray(new Locale[localeList.size()]);
	}

	public static String getCssPath() {
		return Preferences.userRoot().node(PROP_NODE).get(CSS_PATH, "conf/guicad.css");
	}

	/**
	 * A stored value that is not an integer makes parseInt throw NumberFormatException.
	 */
	public static int getGeeSimplePort() {
		return Integer.parseInt(Preferences.userRoot().node(PROP_NODE).get(SIMPLE_PORT, "-10100"));
	}
	
	public static String getGeeSimpleName() {
		return Preferences.userRoot().node(PROP_NODE).get(SIMPLE_NAME, "GeeSimple");
	}
	
	public static void setGeeSimpleName(String name) {
		Preferences.userRoot().node(PROP_NODE).put(SIMPLE_NAME, name);
	}	

	public static void setGeeSimplePort(int port) {
		Preferences.userRoot().node(PROP_NODE).put(SIMPLE_PORT, String.valueOf(port));
	}
}
