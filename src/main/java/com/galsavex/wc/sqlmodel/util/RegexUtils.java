/*
 * Escapes text character by character so that it can be placed literally inside a regular
 * expression.
 */
package com.galsavex.wc.sqlmodel.util;

/**
 * Helpers for putting literal text into regular expressions.
 */
public final class RegexUtils {

    private static final String SPECIAL = "\\^$.|?*+()[]{}";

    private RegexUtils() {
    }

    /**
     * Puts a backslash before every regular expression metacharacter (backslash and '$'
     * included), so the text matches itself in a pattern. Applied twice, the result is also safe
     * as a replacement string of Matcher.replaceAll.
     */
    public static String replaceRegexp(String text) {
        // Null passes through unchanged rather than failing.
        if (text == null) {
            return null;
        }
        // The extra 8 chars leave room for a few backslashes before the builder has to grow.
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Every char found in SPECIAL gets a backslash first: for example a.b* becomes a\.b\*,
            // and one backslash becomes two.
            if (SPECIAL.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
