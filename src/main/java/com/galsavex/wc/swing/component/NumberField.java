/*
 * Text field that edits a number inside a fixed template: an optional minus, leading '_'
 * placeholders, integer digits, a separator, fractional digits and trailing '_' placeholders. A
 * document filter turns each typed or pasted character into an edit that swaps placeholders for
 * digits and back, and a navigation filter keeps the caret within the digit area. Both filters
 * read the counts that parseString derives from the current text, so parseString runs after every
 * change. The NumberFormatParser built from the format string supplies digit limits and the mask,
 * and parses the text for getValue and isCorrect.
 */
package com.galsavex.wc.swing.component;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

import org.jetbrains.annotations.Nullable;

/**
 * JTextField для ввода чисел
 */
public class NumberField extends JTextField {

    /**
     * Groups: 1 is the minus, 2 the leading placeholders, 3 the integer digits, 4 the character
     * after them with everything that follows, 5 the fractional digits and 6 the trailing
     * placeholders. For example, "-__12.5_" yields minus true and counts 2, 2, 1, 1.
     */
    private static final Pattern PATTERN = Pattern.compile("(-)?(_*)(\\d*)(.(\\d*)(_*))?");

    /**
     * Lengths of groups 2, 3, 5 and 6, and whether group 1 matched, as of the last parseString
     * call.
     */
    private int intChar;
    private int intNumb;
    private int realNumb;
    private int realChar;
    private boolean minus;

    public static final char CHAR_TEMPLATE = '_';
    public static final char CHAR_SEPARATOR = '.';
    public static final char CHAR_MINUS = '-';
    public static final String COMMA_STRING = ".,";

    private NumberFormatParser format;

    public NumberField(String format) {
        this(null, format);
    }

    public NumberField(Number val, String format) {
        this.format = new NumberFormatParser(format);
        // The mask is set before the filter is installed, since the filter would drop '_'
        // characters. A non-null value is then passed through the filter by setText, which inserts
        // its characters into the mask one at a time.
        AbstractDocument ad = (AbstractDocument) getDocument();
        NumberFormatDocumentFilter dp = new NumberFormatDocumentFilter();
        setText(dp.getMaskTemplate());
        ad.setDocumentFilter(dp);
        parseString();
        setNavigationFilter(new NumberNavigationFilter());
        if (val != null) {
            String s = val.toString();
            // Scientific notation is expanded because the filter drops 'E', e.g. 1.0E-5 becomes
            // 0.000010.
            if (s.indexOf('E') >= 0)
                s = new BigDecimal(s).toPlainString();
            setText(s);
        }
    }

    /**
     * Uses the same parse as getValue and reports only whether it succeeded.
     */
    public boolean isCorrect() {
        try {
            format.parse(getText());
            return true;
        } catch (ParseException ex) {
            return false;
        }
    }

    /**
     * Return value or null
     */
    @Nullable
    public Number getValue() {
        try {
            return format.parse(getText());
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Returns number placeholder characters, e.g. 3 gives "___".
     */
    private static String getFillString(char fill, int number) {
        char[] add = new char[number];
        Arrays.fill(add, CHAR_TEMPLATE);
        return new String(add);
    }

    private void parseString() {
        String s = getText();
        Matcher m = PATTERN.matcher(s);
        // Text that does not match leaves the previous counts in place.
        if (!m.matches()) {
            return;
        }
        minus = m.group(1) != null;
        String main = m.group(2);
        intChar = main == null ? 0 : main.length();
        main = m.group(3);
        intNumb = main == null ? 0 : main.length();
        // Without a separator group, the fractional counts are reset to zero rather than left
        // stale.
        if (m.group(4) != null) {
            main = m.group(5);
            realNumb = main == null ? 0 : main.length();
            main = m.group(6);
            realChar = main == null ? 0 : main.length();
        } else {
            realNumb = 0;
            realChar = 0;
        }
    }

    private final class NumberFormatDocumentFilter extends DocumentFilter {
        public NumberFormatDocumentFilter() {
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attributeSet) throws BadLocationException {
            // Commas and periods both become the separator, digits and minus go to insertChar one
            // at a time, and anything else is dropped. The next character's offset is taken from
            // the caret, which insertChar has moved past the last accepted character.
            for (int i = 0; i < string.length(); i++) {
                char c = string.charAt(i);
                // точка или запятая, они здесь равнозначны
                if (COMMA_STRING.indexOf((int) c) >= 0) {
                    c = CHAR_SEPARATOR;
                }
                // цифра или точка или минус
                if ((c >= '0' && c <= '9') || c == CHAR_SEPARATOR || c == CHAR_MINUS) {
                    insertChar(fb, offset, c, attributeSet);
                    offset = getCaretPosition();
                }
            }
        }

        private void insertChar(FilterBypass fb, int offset, char c, AttributeSet attributeSet) throws BadLocationException {
            parseString();
            int minusOffset = minus ? 1 : 0;
            if (c == CHAR_SEPARATOR) {
                // A separator is never inserted. It only moves the caret past the existing
                // separator when typed right in front of it, e.g. caret 2 in "12.5" moves to 3.
                if (offset - minusOffset == intChar + intNumb) {
                    setCaretPosition(offset + 1);
                }
                return;
            }
            // Minus toggles the sign at index 0 wherever the caret is, and shifts the caret by one
            // so it stays on the same digit.
            if (c == CHAR_MINUS) {
                int deltaOffset;
                if (minus) { // это минус отсюда
                    fb.remove(0, 1);
                    deltaOffset = -1;
                } else { // минуса не было
                    fb.insertString(0, String.valueOf(c), attributeSet);
                    deltaOffset = 1;
                }
                parseString();
                setCaretPosition(offset + deltaOffset);
                return;
            }

            // ищем место вставки
            int startOffset;
            int removeOffset;
            int curNumb;
            int curMax;
            boolean unlimited;
            // lastOffset and the counts ignore the minus sign, and minusOffset adds it back for
            // every document index.
            int lastOffset = offset - minusOffset;
            // Each case picks which placeholder to drop (startOffset, -1 for none) and where the
            // digit goes (removeOffset, measured after that drop). For example, in "__1.5" a digit
            // typed at 0 drops index 1 and lands before the 1, giving "_71.5"; typed at 3 it lands
            // after the 1, giving "_17.5".
            if (lastOffset < intChar) { // вставляется в автоматически дополняемое с левой стороны
                startOffset = intChar - 1;
                removeOffset = startOffset;
                curNumb = intNumb;
                curMax = format.getMaxInt();
                unlimited = format.isUnlimitedInt();
                // With no leading placeholder nothing is dropped and the integer part grows, so
                // the insert index moves one to the right.
                if (intChar == 0) { // до запятой не могло быть цифр
                    startOffset = -1;
                    removeOffset++;
                }
            } else if (lastOffset <= intChar + intNumb) { // вставка среди целой части или сразу после
                startOffset = intChar - 1;
                removeOffset = lastOffset - 1;
                curNumb = intNumb;
                curMax = format.getMaxInt();
                unlimited = format.isUnlimitedInt();
                if (intChar == 0) { // до запятой не могло быть цифр
                    startOffset = -1;
                    removeOffset++;
                }
            } else if (lastOffset <= intChar + intNumb + realNumb) { // вставка среди цифр после запятой
                // Fractional digits drop the first trailing placeholder instead, so "1.5__" with
                // the caret at 2 becomes "1.75_". A caret inside the trailing placeholders appends
                // after the last digit, so at 4 it gives "1.56_".
                startOffset = intChar + intNumb + realNumb + 1;
                removeOffset = lastOffset;
                curNumb = realNumb;
                curMax = format.getMaxReal();
                unlimited = format.isUnlimitedReal();
                if (realChar == 0) { // после запятой не могло быть цифр
                    startOffset = -1;
                }
            } else { // lastOffset > intChar + intNumb + realNumb // вставка справа
                startOffset = intChar + intNumb + realNumb + 1;
                removeOffset = startOffset;
                curNumb = realNumb;
                curMax = format.getMaxReal();
                unlimited = format.isUnlimitedReal();
                if (realChar == 0) { // после запятой не могло быть цифр
                    startOffset = -1;
                }
            }

            // проверяем количество цифр
            if (!unlimited && curNumb >= curMax) {
                return; // нельзя дописать еще цифр
            }

            // чистим строку перед добавлением
            if (startOffset != -1) {
                // Dropping one placeholder before adding the digit keeps the text length unchanged
                // while placeholders remain.
                fb.remove(minusOffset + startOffset, 1);
            }

            // добавляем в строку
            fb.insertString(minusOffset + removeOffset, String.valueOf(c), attributeSet);

            // устанавливаем позицию курсора
            parseString();
            setCaretPosition(minusOffset + removeOffset + 1);
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            int minusOffset = minus ? 1 : 0;
            // начальное положение курсора и удаляемая позиция
            int cursor = getCaretPosition() - minusOffset;
            int lastOffset = offset - minusOffset;

            // компоненты новой строки
            int lastIntStart = intChar + intNumb + 1; // последняя позиция целой части
            int intStartRemove = 0; // начало удаления целой части
            int intNumbRemove = 0; // количество цифр на удаление в целой части
            int intStartInsert = 0; // цифры восполнятся с начала набора целой части (позиция вставки)
            int intNumbInsert = 0; // количество цифр для вставки в целую часть, чтобы хватило минимальное количество
            int lastRealStart = intChar + intNumb + realNumb + 1; // последняя позиция дробной части
            int addLast = 0; // начало удаления в дробной части
            int realRemoveFirst = 0; // количество цифр для удаления в дробной части
            int realNumbInsert = 0; // количество символов шаблона для вставки в дробную часть
            int cursorOffset = lastOffset; // смещение курсора
            int[] remove = new int[length];
            Arrays.fill(remove, -1);

            // проходимся по строке и удаляем все символы
            int curRemove = lastOffset;
            if (lastOffset < intChar + intNumb) { // удаляется с первой частью
                intStartRemove = lastOffset;
                addLast = intChar + intNumb + 1;
            } else if (lastOffset == intChar + intNumb) { // удаляется запятая
                intStartRemove = -1;
                addLast = lastOffset + 1;
            } else { // удаляется со второй частью
                intStartRemove = -1;
                addLast = lastOffset;
            }
            for (int i = 0; i < length; i++) {
                if (curRemove < intChar) { // удаляется автоматически добавляемая цифра
                    if (cursor > curRemove) { // если удаляемая цифра до курсора
                        cursorOffset++; // смещение курсора приходится на +1
                        intStartRemove++;
                    }
                } else if (curRemove < intChar + intNumb) { // удаление из первой части
                    intNumbRemove++; // добавляем в количество удаляемых цифр
                    // проверим, если шаблона все еще нет, то восполняем цифрами в начале
                    if (intNumb - intNumbRemove < format.getMinInt()) {
                        intNumbInsert++;
                        cursorOffset++;
                    }
                } else if (curRemove == intChar + intNumb) { // удаление запятой
                    if (cursor <= curRemove) {
                        cursorOffset++;
                    }
                } else if (curRemove <= intChar + intNumb + realNumb) { // удаление из второй части
                    realRemoveFirst++;
                    if (realNumb - realRemoveFirst < format.getMinReal()) {
                        realNumbInsert++;
                    }
                } else { // при удалении цифры, левее курсора, смещаемся
                    if (cursor < curRemove) {
                        if (cursorOffset > 0) {
                            cursorOffset--;
                        }
                    }
                }
                curRemove++;
            }
            // удаляем все лишнее
            if (realNumbInsert > 0) {
                fb.insertString(minusOffset + lastRealStart, getFillString(CHAR_TEMPLATE, realNumbInsert), null);
            }
            if (realRemoveFirst > 0) {
                fb.remove(minusOffset + addLast, realRemoveFirst);
            }
            if (intNumbRemove > 0) {
                fb.remove(minusOffset + intStartRemove, intNumbRemove);
            }
            if (intNumbInsert > 0) {
                fb.insertString(minusOffset + intStartInsert, getFillString(CHAR_TEMPLATE, intNumbInsert), null);
            }

            parseString();
            setCaretPosition(minusOffset + cursorOffset);
        }


        /**
         * Builds the initial text from the format minimums, e.g. two integer placeholders and one
         * fractional placeholder give "__._". Without a fractional part there is no separator.
         */
        public String getMaskTemplate() {
            StringBuilder ans = new StringBuilder(format.getMinInt() + format.getMinReal() + 1);
            ans.append(getFillString(CHAR_TEMPLATE, format.getMinInt()));
            if (format.isHasReal()) {
                ans.append(CHAR_SEPARATOR).append(getFillString(CHAR_TEMPLATE, format.getMinReal()));
            }
            return ans.toString();
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // Typing over a selection, or setText, first deletes the replaced range, then inserts
            // the new text character by character through insertString.
            if (length != 0) {
                remove(fb, offset, length);
            }
            insertString(fb, offset, text, attrs);
        }
    }

    /**
     * Clamps both caret moves and selection ends to the span from the first integer digit to just
     * past the fractional digits. In "-__12.5_" that span is 3 to 7, so the caret cannot sit on
     * the minus side of the leading placeholders or after the trailing ones.
     */
    private final class NumberNavigationFilter extends NavigationFilter {
        public NumberNavigationFilter() {
        }

        @Override
        public void setDot(FilterBypass fb, int dot, Position.Bias bias) {
            int minusOffset = minus ? 1 : 0;
            fb.setDot(Math.min(Math.max(dot, minusOffset + intChar), minusOffset + intChar + intNumb + realNumb + 1), bias);
        }

        @Override
        public void moveDot(FilterBypass fb, int dot, Position.Bias bias) {
            int minusOffset = minus ? 1 : 0;
            super.moveDot(fb, Math.min(Math.max(dot, minusOffset + intChar), minusOffset + intChar + intNumb + realNumb + 1), bias);
        }
    }

}
