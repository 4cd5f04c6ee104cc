/*
 * Serializable contract for matchers. find tests one field value of a given FieldTypes type, and
 * replace returns that field's new value, possibly null, taken from another FindObject's data.
 */
package com.galsavex.wc.util.find;

import java.io.Serializable;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public interface FindObject extends Serializable
{
    Object getData();

    boolean find(Object originalObject, int type, MatchType matchType, boolean matchCase, Locale locale);

    @Nullable
    Object replace(Object originalObject, int type, MatchType matchType, boolean matchCase,
            FindObject replaceObject, Locale locale) throws FindException;
}
