/*
 * Parses typed numeric text against a digit mask such as "##0.00". It returns an Integer when the
 * mask has no fraction part and a Double when it has one. setMask turns the mask into minimum and
 * maximum digit counts for each part. parse then walks the text once, calling parsePart for the
 * integer digits and again for the fraction digits after a separator, and getDouble combines the
 * two. parsePart hands results back through shared fields, so one parse must finish before another
 * starts on the same instance.
 */
package com.galsavex.wc.swing.component;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class NumberFormatParser {

    @NotNull
    private String mask;
    private boolean unlimitedInt;
    private int minInt;
    private int maxInt;
    private boolean hasReal;
    private boolean unlimitedReal;
    private int minReal;
    private int maxReal;
    /**
     * Any one of these characters separates the integer part from the fraction, so both '.' and
     * ',' are accepted.
     */
    @NotNull
    private String comma = ".,";
    /**
     * These characters are skipped between digits and not counted, so "1 000" or "1'000" reads as
     * 1000.
     */
    @NotNull
    private String ignorable = " '\t\n";

    /**
     * These fields hold the current parse's scratch results: the integer value, the fraction
     * digits as an integer, and the digit count of the latest parsePart, which getDouble uses as
     * the power of ten.
     */
    private int intPart;
    private int realPart;
    private int counter;

    /**
     * The groups are: 1 a leading '*', 2 optional '#' digits, 3 required '0' digits, 4 the whole
     * fraction from '.', 5 required fraction digits, 6 optional fraction digits, 7 a trailing '*'.
     */
    private static final Pattern MASK =
            Pattern.compile("(\\*)?(\\#*)(0*)(\\.(0*)(\\#*)(\\*)?)?");

    private static final double TEN = 10.0;


    public NumberFormatParser() {
    }

    public NumberFormatParser(@NotNull String mask) {
        setMask(mask);
    }

    public final void setMask(@NotNull String mask) {
        this.mask = mask;
        Matcher matcher = MASK.matcher(mask);
        // A mask that does not match keeps every limit from the previous mask, though the mask
        // field already holds the new text.
        if (matcher.matches()) {
            unlimitedInt = matcher.group(1) != null;
            String s = matcher.group(3);
            minInt = s == null ? 0 : s.length();
            s = matcher.group(2);
            // For example, "##0.00" gives minInt 1, maxInt 3, minReal 2 and maxReal 2.
            maxInt = minInt + (s == null ? 0 : s.length());
            hasReal = matcher.group(4) != null;
            if (hasReal) {
                s = matcher.group(5);
                minReal = s == null ? 0 : s.length();
                s = matcher.group(6);
                maxReal = minReal + (s == null ? 0 : s.length());
                unlimitedReal = matcher.group(7) != null;
            }
        }
    }

    @NotNull
    public Number parse(@NotNull String text)
            throws ParseException {
        int i;
        text = text.trim();
        intPart = realPart = 0;
        boolean sign = false;
        // Only a minus in the first position counts as a sign. It is applied in getDouble, or
        // directly to an integer-only result.
        if (text.indexOf('-') == 0) {
            sign = true;
            i = 1;
        } else {
            i = 0;
        }
        i = parsePart(text, i, true);
        if (i < text.length() && comma.indexOf(text.charAt(i)) != -1) {
            if (!hasReal) {
                throw new ParseException("Number '" + text + "' must not " +
                        "contain comma", i);
            }
            i++;
            i = parsePart(text, i, false);
            if (i < text.length()) {
                throw new ParseException("Unparseable number: \"" +
                        text + '"', i);
            }
            // counter still holds the fraction digit count from the second parsePart, so "12.05"
            // gives 12 + 5 / 100 = 12.05.
            return getDouble(sign, intPart, realPart, counter);
        }
        // A mask with a fraction part demands the separator even when it requires no fraction
        // digits.
        if (hasReal) {
            throw new ParseException("Number '" + text + "' must contain " +
                    "comma", i);
        }
        if (i < text.length()) {
            throw new ParseException("Unparseable number: \"" +
                    text + '"', i);
        }
        return sign ? -intPart : intPart;
    }

    /**
     * The fraction digits are divided by ten to the power of counter before the integer part is
     * added. The sign is applied last, so "-0.5" still comes out as -0.5.
     */
    private static double getDouble(boolean sign, int intPart, int realPart, int counter) {
        int i = 0;
        double d = realPart;
        double d1 = 1.0;
        while (i++ < counter) {
            d1 *= TEN;
        }
        d = d / d1 + intPart;
        if (sign) {
            d = -d;
        }
        return d;
    }

    private int parsePart(String text, int i, boolean intDigits)
            throws ParseException {
        int minDigits;
        int maxDigits;
        boolean unlimited;
        if (intDigits) {
            minDigits = minInt;
            maxDigits = maxInt;
            unlimited = unlimitedInt;
        } else {
            minDigits = minReal;
            maxDigits = maxReal;
            unlimited = unlimitedReal;
        }
        counter = 0;
        int num = 0;
        for (; i < text.length(); i++) {
            char ch = text.charAt(i);
            int n = (int) ch - '0';
            if (n >= 0 && n <= 9) {
                num = num * 10 + n;
                counter++;
                if (!unlimited && counter > maxDigits) {
                    throw new ParseException(text + "", i);
                }
            } else if (!isIgnore(ch)) {
                break;
            }
        }
        // With a zero minimum an empty part is accepted and stored as 0.
        if (counter < minDigits) {
            throw new ParseException("Number '" + text + "' not satisfy a " +
                    "constraint mask " + this.mask, i);
        }
        if (intDigits) {
            intPart = num;
        } else {
            realPart = num;
        }
        return i;
    }

    private boolean isIgnore(char ch) {
        return ignorable.indexOf(ch) >= 0;
    }

    public String getMask() {
        return mask;
    }

    public boolean isUnlimitedInt() {
        return unlimitedInt;
    }

    public int getMinInt() {
        return minInt;
    }

    public int getMaxInt() {
        return maxInt;
    }

    public boolean isUnlimitedReal() {
        return unlimitedReal;
    }

    public int getMinReal() {
        return minReal;
    }

    public int getMaxReal() {
        return maxReal;
    }

    public boolean isHasReal() {
        return hasReal;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @NotNull
    public String getComma() {
        return comma;
    }

}
