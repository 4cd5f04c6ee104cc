/*
 * Implements OptionsInterface directly on the session user's properties, with no caching of
 * settings. Each getOption or setOption is one session call, and any failure becomes a
 * ReportException naming the key. Only the locale is cached, on the first getLocale call.
 */
package com.galsavex.wc.report.element;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.util.Locale;

/**
 * Report options kept as user properties of the session's user in the metamodel. The locale is
 * the user's "language" property.
 */
public class MetaModelOptions implements OptionsInterface {
    private SessionInstanceInterface sessionInstance;
    private boolean readOnly;
    private Locale locale;

    /**
     * @param readOnly when true, setOption refuses to change the user's properties
     */
    public MetaModelOptions(SessionInstanceInterface sessionInstance, boolean readOnly) {
        this.sessionInstance = sessionInstance;
        this.readOnly = readOnly;
    }

    public Locale getLocale() {
        // Computed once; later changes to the language property are not seen by this instance.
        if (locale == null) {
            String language = null;
            try {
                language = sessionInstance.getUserProperty("language", "ru");
            } catch (Exception e) {
                // The session can't be asked: the default language is used.
            }
            // "ru" is used both as the property default and when the session call fails or returns
            // null.
            locale = new Locale(language == null ? "ru" : language);
        }
        return locale;
    }

    public String getOption(String key, String defValue) throws ReportException {
        try {
            return sessionInstance.getUserProperty(key, defValue);
        } catch (Exception e) {
            throw new ReportException(ReportErrors.CANT_GET_PROPERTY, key, e);
        }
    }

    public void setOption(String key, String value) throws ReportException {
        if (readOnly) {
            // Refused before the session is touched, so read-only mode never changes a property.
            throw new ReportException(ReportErrors.CANT_SET_PROPERTY, key);
        }
        try {
            sessionInstance.setUserProperty(key, value);
        } catch (Exception e) {
            throw new ReportException(ReportErrors.CANT_SET_PROPERTY, key, e);
        }
    }
}
