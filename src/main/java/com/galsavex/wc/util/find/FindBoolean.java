/*
 * Matches boolean field values against a fixed flag after converting each value with
 * FieldTypes.conformTypeNotNull to BOOLEAN. The match mode, case flag and locale play no part.
 */
package com.galsavex.wc.util.find;

import com.galsavex.wc.util.FieldTypes;

import java.util.Locale;

public class FindBoolean implements FindObject
{
    private static final long serialVersionUID = 8670115366024903569L;
    private boolean obj;

    public FindBoolean(boolean obj)
    {
        this.obj = obj;
    }
    @Override
    public Object getData()
    {
        return obj;
    }
    @Override
    public boolean find(Object originalObject, int type, MatchType matchType, boolean matchCase, Locale locale)
    {
        // Searching for true matches only a value that converts to Boolean.TRUE. Searching for
        // false matches everything else, including values that convert to anything other than
        // TRUE.
        if (obj)// ищем, выставлен ли
            return Boolean.TRUE.equals(FieldTypes.conformTypeNotNull(originalObject, FieldTypes.BOOLEAN));
        return !Boolean.TRUE.equals(FieldTypes.conformTypeNotNull(originalObject, FieldTypes.BOOLEAN));// ищем,
                                                                                     // невыставлен
                                                                                     // ли
    }
    @Override
    public Object replace(Object originalObject, int type, MatchType matchType, boolean matchCase,
            FindObject replaceObject, Locale locale) throws FindException
    {
        // The original value is ignored; the result is the replacement's data converted to
        // BOOLEAN.
        return FieldTypes.conformTypeNotNull(replaceObject.getData(), FieldTypes.BOOLEAN);
    }
}
