/*
 * Matches every value, whatever its content, and replaces through SimpleReplacer. Because getData
 * throws, a FindEvery cannot serve as the replacement object.
 */
package com.galsavex.wc.util.find;

import java.util.Locale;

public class FindEvery extends SimpleReplacer
{
    private static final long serialVersionUID = -6173956165009325110L;

    @Override
    public Object getData()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean find(Object originalObject, int type, MatchType matchType, boolean matchCase, Locale locale)
    {
    	return true;
    }

}
