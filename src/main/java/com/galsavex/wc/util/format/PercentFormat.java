/*
 * Formats and parses numbers as locale-specific percentages, with a set maximum number of fraction
 * digits, and lets parsing accept input typed without the percent sign.
 */
package com.galsavex.wc.util.format;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public class PercentFormat extends Format {
    private DecimalFormat pf;

    public PercentFormat(final Locale locale, final int decimals) {
        pf = (DecimalFormat) NumberFormat.getPercentInstance(locale);
        pf.setMaximumFractionDigits(decimals);
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo,
                               FieldPosition pos) {
        return pf.format(obj, toAppendTo, pos);
    }

    public Object parseObject(String source, ParsePosition pos) {
        source = source.replaceAll(" ", "");
        final char pc = pf.getDecimalFormatSymbols().getPercent();
        // Adding the missing sign lets "15" parse like "15%", which gives 0.15.
        if(!source.endsWith(""+pc)) source+=pc;
        return pf.parseObject(source, pos);
    }

}
