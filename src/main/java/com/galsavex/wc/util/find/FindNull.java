/*
 * Matches exactly the values FindNotNull rejects: null, or a value whose text is null or empty.
 * Its data is null, so SimpleReplacer.replace given it as the replacement returns null.
 */
package com.galsavex.wc.util.find;

import com.galsavex.wc.util.FieldTypes;

import java.util.Locale;

public class FindNull extends SimpleReplacer
{
    private static final long serialVersionUID = 3706904142021896054L;
    @Override
    public Object getData()
    {
        return null;
    }

    @Override
    public boolean find(Object originalObject, int type, MatchType matchType, boolean matchCase, Locale locale)
    {
        if (originalObject == null)
            return true;
        String s = FieldTypes.getStringValue(originalObject, type, locale);
        return s == null || s.length() == 0;
    }

    
}
