/*
 * Holds one shared resource bundle and locale, loaded when the class is first used, and returns
 * localized strings and objects by key. The locale is the system default unless the session
 * property useSystemParams is not "true". In that case the session's language property is used,
 * with "ru" as the default.
 */
package com.galsavex.wc.constructor2.resources;

import com.galsavex.wc.constructor2.controller.Kernel;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleResources {

    private static ResourceBundle resourceBundle = null;
    private static Locale locale = null;

    private LocaleResources() {
    }

    static {
        initialize();
    }

    public static String getString(String key) {
        // ResourceBundle.getString throws MissingResourceException for a key found neither in this
        // bundle nor in its parents.
        return resourceBundle.getString(key);
    }

    public static Object getObject(String key) {
        return resourceBundle.getObject(key);
    }

    public static Locale getLocale() {
        return locale;
    }

    /**
     * Calling this again re-reads the session properties and replaces both the locale and the
     * bundle.
     */
    public static void initialize() {
        try {
        	// Boolean.valueOf gives true only for "true", in any case, so any other value takes
        	// the language branch.
        	if (Boolean.valueOf(Kernel.getInstance().getSessionInstance().getUserProperty("useSystemParams", "true")).booleanValue()) {
                locale = Locale.getDefault();
        	}
        	else {
        		String language = Kernel.getInstance().getSessionInstance().getUserProperty("language", "ru");
            	locale = new Locale(language);
        	}
            // getBundle appends the locale to the base name, for example Constants_en for English,
            // and falls back to the base Constants bundle.
            resourceBundle = ResourceBundle.getBundle("com.galsavex.wc.constructor2.resources.Constants", locale);
        } catch (Exception ex) {
            // The error is shown, not rethrown, so both fields keep their previous values, which
            // are null on the first load.
            Kernel.getInstance().showError(ex);
        }
    }
}
