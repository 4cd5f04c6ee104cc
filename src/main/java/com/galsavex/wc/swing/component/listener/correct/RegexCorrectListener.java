/*
 * Compiles the expression once and tests whole values against it; newMask builds the expression
 * from a simple digit mask.
 */
package com.galsavex.wc.swing.component.listener.correct;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * A given value must match the whole regular expression; an empty value passes (NullCorrectListener
 * asks for one).
 */
public class RegexCorrectListener extends AbstractCorrectListener {

    private final Pattern pattern;

    public RegexCorrectListener(String regex) {
        this(regex, "Значение не соответствует формату");
    }

    public RegexCorrectListener(String regex, String incorrectMessage) {
        super(incorrectMessage);
        this.pattern = Pattern.compile(regex);
    }

    /**
     * A test for an input mask where B stands for a digit and every other character for itself:
     * "BBB-BBB" accepts "123-456".
     */
    public static RegexCorrectListener newMask(String mask) {
        StringBuilder regex = new StringBuilder();
        for (char c : mask.toCharArray()) {
            // Every non-B character is quoted, so BBB-BBB becomes three \d, a quoted dash and
            // three \d, and the message shows it as 999-999.
            if (c == 'B')
                regex.append("\\d");
            else
                regex.append(Pattern.quote(String.valueOf(c)));
        }
        return new RegexCorrectListener(regex.toString(), "Значение должно иметь вид " + mask.replace('B', '9'));
    }

    @Override
    public boolean isCorrect(@Nullable Object value) {
        if (value == null)
            return true;
        // A char array is read as its characters; matches() needs the whole string, so 123-4567
        // fails BBB-BBB.
        String s = value instanceof char[] ? new String((char[]) value) : value.toString();
        return s.isEmpty() || pattern.matcher(s).matches();
    }
}
