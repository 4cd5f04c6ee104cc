/*
 * Declares the contract of the report option stores: a locale, plus string settings read by key
 * with a default and written by key, where either operation may fail with ReportException.
 */
package com.galsavex.wc.report.element;

import java.util.Locale;

/**
 * Options a report is formed with: the user's locale and the user's named settings (for example
 * "xyDecimal", "brDecimal", "rumbFormat", "rumbSymbols"). Report scripts see it as "options".
 */
public interface OptionsInterface {

    Locale getLocale();

    /**
     * The user's value of the setting, or defValue when it is not set.
     */
    String getOption(String key, String defValue) throws ReportException;

    /**
     * Stores the user's value of the setting; null clears it.
     */
    void setOption(String key, String value) throws ReportException;
}
