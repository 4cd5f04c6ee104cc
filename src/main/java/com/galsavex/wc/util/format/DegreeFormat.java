/*
 * Formats an angle given in decimal degrees as degrees, optionally followed by minutes and
 * seconds. Each part has its own NumberFormat and its own symbol. A null minute format prints the
 * whole value as degrees. Rounding is checked by reading each formatted part back, so a part that
 * prints as 60 carries into the next larger unit. The static factories build the three variants,
 * turning a precision such as 0.01 into the fraction-digit count of the last part.
 */
package com.galsavex.wc.util.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DegreeFormat extends NumberFormat
{
    private static final long serialVersionUID = -5662012634752763059L;

    public enum SymbolType
    {
        /**
         * Unicode uses the degree, prime and double prime signs; Ansi replaces the last two with
         * an apostrophe and a double quote.
         */
        Unicode('\u00b0', '\u2032', '\u2033'), Ansi('\u00b0', '\'', '"');
        private SymbolType(char deg, char min, char sec)
        {
            this.deg = deg;
            this.min = min;
            this.sec = sec;
        }

        private char deg, min, sec;
    }

    @NotNull
    private NumberFormat degreeFormat;

    // секунды используются только вместе с минутами; если заданы секунды, минуты выводятся целыми
    private NumberFormat secondFormat;
    private NumberFormat minuteFormat;
    @NotNull
    private SymbolType symbolType;

    public DegreeFormat(@NotNull NumberFormat degreeFormat, @Nullable NumberFormat minuteFormat,
            @Nullable NumberFormat secondFormat, @NotNull SymbolType symbolType)
    {
        super();
        this.degreeFormat = degreeFormat;
        this.minuteFormat = minuteFormat;
        this.secondFormat = secondFormat;
        this.symbolType = symbolType;
    }

    public StringBuffer format(double number, StringBuffer toAppendTo)
    {
        String degreeStr = null;
        String minuteStr = null;
        String secondStr = null;
        try
        {
            double degreeNum;
            if (minuteFormat == null)
            {
                // Without a minute format, the value keeps its fraction, which degreeFormat
                // rounds.
                degreeNum = number;
            }
            else
            {
                double minuteNum, secondNum;
                // Degrees keep the sign of the number, even when they are zero, while minutes and
                // seconds come from the absolute value. For example, -12.5 gives -12 degrees and
                // 30 minutes.
                double absNumber = Math.abs(number);
                degreeNum = Math.copySign((int)absNumber, number);
                // The fraction of a degree times 60 gives minutes: 10.75 gives 45 minutes.
                double minutes = (absNumber - (int)absNumber) * 60;
                if (secondFormat == null)
                {
                    minuteNum = minutes;
                }
                else
                {
                    minuteNum = (int)minutes;
                    // The fraction of a minute times 60 gives seconds, formatted now so rounding
                    // can be checked. For example, 10.51 gives 30.6 minutes, which becomes 30
                    // minutes and 36 seconds.
                    secondStr = secondFormat.format((minutes - (int)minutes) * 60);
                    // When rounding makes the seconds text read 60, for example 59.996 printed
                    // with two decimals, seconds reset to 0 and one minute is carried.
                    if (secondFormat.parse(secondStr).doubleValue() == 60)
                    {
                        secondNum = 0;
                        minuteNum++;
                        if ( minuteNum > 60 )
                        {
                        	minuteNum -= 60;
                        	degreeNum++;
						}
                        secondStr = secondFormat.format(secondNum);
                    }
                }
                minuteStr = minuteFormat.format(minuteNum);
                // A minutes text that rounds to 60 becomes 00, and the degrees move one step away
                // from zero. For example, -12.9999 with one minute decimal prints -13° 00.0′.
                if (minuteFormat.parse(minuteStr).doubleValue() == 60)
                {
                    minuteNum = 0;
                    degreeNum += Math.copySign(1, degreeNum);
                    minuteStr = minuteFormat.format(minuteNum);
                }
            }
            degreeStr = degreeFormat.format(degreeNum);
        }
        
		catch(ParseException e)
		{
			// The only ParseException source is reading back text this method has just formatted;
			// it is rethrown unchecked.
			throw new IllegalArgumentException(e);
		}
		
		// Parts are joined by single spaces, each followed by its symbol, as in 12° 05′ 30″.
		if (degreeStr != null)
        {
            toAppendTo.append(degreeStr).append(symbolType.deg);
        }
        if (minuteStr != null)
        {
            toAppendTo.append(' ').append(minuteStr).append(symbolType.min);
        }
        if (secondStr != null)
        {
            toAppendTo.append(' ').append(secondStr).append(symbolType.sec);
        }

        return toAppendTo;
    }

    /**
     * Longs and the FieldPosition form use the same method; pos is not updated.
     */
    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
    {
        return format((double)number, toAppendTo);
    }

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
    {
        return format(number, toAppendTo);
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition)
    {
        return null;
    }

    /**
     * The precision is multiplied by 10 until it reaches 1, counting steps: 0.01 gives 2 fraction
     * digits and 0.5 gives 1. Zero, negative values and values of 1 or more give 0.
     */
    public static Format getDegreeInstance(Locale locale, double precision)
    {
        NumberFormat degreeFormat = NumberFormat.getInstance(locale);
        int precisionNum = 0;
        while (precision > 0 && precision < 1)
        {
        	precisionNum++;
        	precision *= 10;
        }
        degreeFormat.setMinimumFractionDigits(precisionNum);
        degreeFormat.setMaximumFractionDigits(precisionNum);
        return new DegreeFormat(degreeFormat, null, null, SymbolType.Unicode);
    }

    /**
     * Whole degrees; minutes have at least two integer digits plus the precision's fraction
     * digits. So 5.5 with precision 1 prints 5° 30′.
     */
    public static Format getMinuteInstance(Locale locale, double precision)
    {
        NumberFormat degreeFormat = NumberFormat.getIntegerInstance(locale);
        NumberFormat minuteFormat = NumberFormat.getInstance(locale);
        minuteFormat.setMinimumIntegerDigits(2);
        int precisionNum = 0;
        while (precision > 0 && precision < 1)
        {
        	precisionNum++;
        	precision *= 10;
        }
        minuteFormat.setMinimumFractionDigits(precisionNum);
        minuteFormat.setMaximumFractionDigits(precisionNum);
        return new DegreeFormat(degreeFormat, minuteFormat, null, SymbolType.Unicode);
    }

    /**
     * Whole degrees and whole two-digit minutes; seconds have two integer digits plus the
     * precision's fraction digits.
     */
    public static Format getSecondInstance(Locale locale, double precision)
    {
        NumberFormat degreeFormat = NumberFormat.getIntegerInstance(locale);
        NumberFormat minuteFormat = NumberFormat.getIntegerInstance(locale);
        minuteFormat.setMinimumIntegerDigits(2);
        NumberFormat secondFormat = NumberFormat.getInstance(locale);
        secondFormat.setMinimumIntegerDigits(2);
        int precisionNum = 0;
        while (precision > 0 && precision < 1)
        {
        	precisionNum++;
        	precision *= 10;
        }
        secondFormat.setMinimumFractionDigits(precisionNum);
        secondFormat.setMaximumFractionDigits(precisionNum);
        return new DegreeFormat(degreeFormat, minuteFormat, secondFormat, SymbolType.Unicode);
    }

}
