/*
 * Wraps a DecimalFormat to parse numbers typed with loose spacing or with the other common decimal
 * separator; formatting goes straight to the wrapped format. parseObject first normalises the
 * text: with grouping on, spaces become the grouping character; with grouping off, whitespace and
 * grouping characters are removed. If parsing stops on the other separator, it retries with the
 * locale's separator in that spot. The end position is then mapped back onto the source, and the
 * value is converted to DOUBLE.
 */
package com.galsavex.wc.util.format;

import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.Math2;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.regex.Pattern;

public class DoubleFormat extends Format
{

	private static final long serialVersionUID = -6871726132726285561L;
	
    private DecimalFormat format;
    private Pattern pattern;
    private char group;
    
    public DoubleFormat(NumberFormat format)
    {
        // The format must be a DecimalFormat; any other NumberFormat fails this cast with
        // ClassCastException.
        this.format = (DecimalFormat)format;
        group = this.format.getDecimalFormatSymbols().getGroupingSeparator();
        String unicodeStr = Math2.toHexStringWithPadding(group, 4);
        pattern = Pattern.compile("[\\s\\u" + unicodeStr + "]+");
    }
    
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
    {
        return format.format(obj,toAppendTo,pos);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos)
    {
        // Set when characters were removed, because positions in text then no longer line up with
        // the source.
        boolean eliminated = false;
        String text = source.substring(pos.getIndex());
        int initLength = text.length();
        if (format.isGroupingUsed())
            text = text.replace(' ', group);
        else
        {
            text = pattern.matcher(text).replaceAll("");
            if (initLength != text.length())
                eliminated = true;
        }
        
        ParsePosition secondPos = new ParsePosition(0);
        Object result = format.parseObject(text, secondPos);
        // Parsing stopped before the end of the normalised text.
        if (secondPos.getIndex() != text.length())
        {

            char decimalSeparatorChar = format.getDecimalFormatSymbols().getDecimalSeparator();
            int localeSeparatorPos = text.indexOf(decimalSeparatorChar);
            int lastIndex = secondPos.getIndex();
            // The locale separator before the stop means the number already used it, so the stop
            // point stands.
            if (localeSeparatorPos != -1 && localeSeparatorPos < secondPos.getIndex())
            {
                lastIndex = secondPos.getIndex();
            }
            else if (text.charAt(secondPos.getIndex()) == (decimalSeparatorChar == '.' ? ',' : '.'))// такой символ в позиции, на которой парсер закончил свою работу
            {
                StringBuilder sb = new StringBuilder(text);
                sb.replace(secondPos.getIndex(), secondPos.getIndex() + 1, decimalSeparatorChar + "");// пробуем распарсить замену
                ParsePosition replacedPos = new ParsePosition(0);
                Object replacedResult = format.parseObject(sb.toString(), replacedPos);
                // The retry is kept only if it reads further than the first attempt.
                if (replacedPos.getIndex() > lastIndex)
                {
                    result = replacedResult;
                    lastIndex = replacedPos.getIndex();
                }
            }
            secondPos.setIndex(lastIndex);
        }
        //identify the true end position
        if ( eliminated )
        {
            // Walks the source from the start position, skipping removed characters, until as many
            // kept characters as were parsed have been passed. For example, "1 234x" with grouping
            // off becomes "1234x"; 4 characters are consumed, and pos ends at 5.
            int howmuch = 0;
            int startScan = pos.getIndex();
            for (int i = 0; i < secondPos.getIndex(); i++)
            {
                while( text.charAt(howmuch) != source.charAt(startScan) )
                {
                    startScan++;
                }
                howmuch++;
                startScan++;
            }
            pos.setIndex(startScan);
        }
        else
        {
            // Nothing was removed, so the parsed count is simply added to the start.
            pos.setIndex(pos.getIndex() + secondPos.getIndex());
        }
        // DecimalFormat returns a Long for whole numbers, so the result is converted to the DOUBLE
        // field type.
        return FieldTypes.conformTypeNotNull(result, FieldTypes.DOUBLE);
    }
    
    /**
     * The whole text must be consumed. Otherwise ParseException carries the stop index: "12abc"
     * fails at 2.
     */
    public Double parseDouble(String text) throws ParseException
    {
        ParsePosition pos = new ParsePosition(0);
        Double result = (Double)parseObject(text, pos);
        if (pos.getIndex() != text.length())
        {
            throw new ParseException(text, pos.getIndex());
        }
        return result;
    }


}
