/*
 * Writes scales as "1:N" and reads them back as an Integer denominator. Input may be a bare number
 * or a ratio "a:b", which is reduced to b divided by a.
 */
package com.galsavex.wc.util.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class ScaleFormat extends Format {

    public ScaleFormat() {
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo,
                               FieldPosition pos) {
        toAppendTo.append("1:");
        toAppendTo.append(obj);

        return toAppendTo;
    }

    public Object parseObject(String source, ParsePosition pos) {
        try {
            source = source.substring(pos.getIndex()).replaceAll("\\s", "");
            final int a0 = source.indexOf(':');
            int a=1;
            int b;
            if (a0 == -1)
                b = Integer.parseInt(source);
            else {
                a = Integer.parseInt(source.substring(0, a0));
                b = Integer.parseInt(source.substring(a0 + 1));
                // A zero numerator would divide by zero, so it is reported as a parse error, as
                // are empty or non-numeric parts.
                if (a == 0) {
                    pos.setErrorIndex(pos.getIndex());
                    return null;
                }
            }
            pos.setIndex(source.length());
            // Integer division: "2:5000" yields 2500 and "3:10" yields 3.
            return b / a;
        } catch (NumberFormatException ee) {
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
    }

}
