/*
 * Matches values that have non-empty text. Null, or a value whose string form for the field type
 * is null or empty, does not match. getData throws, so this cannot act as a replacement.
 */
package com.galsavex.wc.util.find;

import com.galsavex.wc.util.FieldTypes;

import java.util.Locale;

public class FindNotNull extends SimpleReplacer
{
    private static final long serialVersionUID = 3153771663203904531L;

    @Override
    public Object getData()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean find(Object originalObject, int type, MatchType matchType, boolean matchCase, Locale locale)
    {
        if (originalObject == null)
            return false;
        String s = FieldTypes.getStringValue(originalObject, type, locale);
        return s != null && s.length() > 0;
    }
}
