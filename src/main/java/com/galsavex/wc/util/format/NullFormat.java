/*
 * Format that leaves values unchanged: formatting appends the object's text, and parsing returns
 * the unread rest of the source as a String.
 */
package com.galsavex.wc.util.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class NullFormat extends Format {
    private static final long serialVersionUID = -6332581661954061251L;

    public NullFormat() {
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo,
                               FieldPosition pos) {

        // StringBuffer.append(Object) writes "null" for a null value.
        toAppendTo.append(obj);
        return toAppendTo;
    }

    public Object parseObject(String source, ParsePosition pos) {
        final String sub = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return sub;
    }


}
