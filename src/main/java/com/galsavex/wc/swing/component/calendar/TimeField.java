/*
 * A Swing component that edits the hour, minute and second of a Calendar as text, two characters
 * per part, joined by the format's separator and ending in one empty char, with plus and minus
 * buttons beside it. TimeFilter turns typing into setValue calls instead of raw edits, and
 * TimeNavigationFilter snaps the caret to the end of a part and makes that part current. setValue
 * writes the calendar, rewrites that part's two characters and notifies listeners. Arrow, plus and
 * minus keys and both buttons step the current part with wraparound. Every programmatic text
 * change or selection runs between lockMain and unlockMain on both switch filters, released in
 * finally.
 */
package com.galsavex.wc.swing.component.calendar;

import com.galsavex.wc.swing.WCSwingUtils;
import com.galsavex.wc.swing.component.util.SwitchDocumentFilter;
import com.galsavex.wc.swing.component.util.SwitchNavigationFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

import org.jetbrains.annotations.NotNull;

public class TimeField extends JComponent {


    /**
     * Part sizes serve both as the wrap modulus in getCorrectPartValue and as the digit limit in
     * insertChar.
     */
    private final static int HOURS = 24;
    private final static int MINUTES = 60;
    private final static int SECONDS = 60;

    /**
     * Offsets of the two separators: offsets 0..2 belong to HOUR, 3..5 to MINUTE and the rest to
     * SECOND.
     */
    private final static int SEPARATOR_ONE = 2;
    private final static int SEPARATOR_TWO = 5;

    /**
     * Space padding and a colon separator: 9:05:07 renders as " 9: 5: 7 ".
     */
    private static final Format DEFAULT_FORMAT = new Format(' ' , ':');

    public enum Part {
        HOUR(Calendar.HOUR_OF_DAY, HOURS),
        MINUTE(Calendar.MINUTE, MINUTES),
        SECOND(Calendar.SECOND, SECONDS);
        Part(int type, int size) {
            this.size = size;
            this.type = type;
        }
        public int getCalendarType() {
            return type;
        }
        public int getSize() {
            return size;
        }
        int type;
        int size;
    }
    public static final class Format {

        public Format(char emptyChar, char partCharSeparator) {
            this.emptyChar = emptyChar;
            this.partSeparator = partCharSeparator;
        }
        
        public char getEmptyChar() {
            return emptyChar;
        }
        
        public char getPartSeparator() {
            return partSeparator;
        }
        
        private char emptyChar;
        private char partSeparator;
    }

    /**
     * Used as the text builder's capacity and as the caret stop after the seconds in getNormDot.
     */
    private final static int COLUMNS = 8;

    // size of buttons
    private final static int BUTTON_WIDTH = 12;
    private final static int BUTTON_HEIGHT = 8;


    private Calendar calendar;
    /**
     * Null until initContent sets HOUR.
     */
    private Part part = null;
    private JTextField view;
    private AbstractButton next;
    private AbstractButton prev;
    private SwitchDocumentFilter textFilter;
    private SwitchNavigationFilter navigationFilter;
    private List<ActionListener> actionListeners = new ArrayList<ActionListener>(1);
    private Format format;
    private AbstractDocument doc;

    public TimeField() {
        this(DEFAULT_FORMAT);
    }

    public TimeField(@NotNull Format format) {
        this(Calendar.getInstance(), format);
    }

    public TimeField(@NotNull Calendar calendar) {
        this(calendar, DEFAULT_FORMAT);    
    }

    /**
     * The view and filters must exist before initContent writes text and selects a part, and
     * layout comes last.
     */
    public TimeField(@NotNull Calendar calendar, @NotNull Format format) {
        this.calendar = calendar;
        this.format = format;
        initComponents();
        initContent();
        initLayout();
    }

    public void setFormat(Format format) {
        this.format = format;
        updateText();
    }
    
    private void initComponents() {
        textFilter = new SwitchDocumentFilter(new TimeFilter());
        navigationFilter = new SwitchNavigationFilter(new TimeNavigationFilter());
        view = new JTextField();
        int width = view.getPreferredSize().width;
        int height = view.getPreferredSize().height;
        // Freezes the preferred size at that of the still-empty field, so later text does not
        // change it.
        view.setPreferredSize(new Dimension(width, height));
        view.setNavigationFilter(navigationFilter);
        view.addKeyListener(new KeyPressAction());
        doc = (AbstractDocument) view.getDocument();
        doc.setDocumentFilter(textFilter);
        ImageIcon icon = new ImageIcon(getClass().getResource("/pictures/button_plus.gif"));
        next = new JButton(icon);
        WCSwingUtils.setCommonSize(next, new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
        next.addActionListener(nextAction);
        // Non-focusable buttons leave focus, caret and current part in the text field when
        // clicked.
        next.setFocusable(false);
        next.setBorder(null);
        ImageIcon icon2 = new ImageIcon(getClass().getResource("/pictures/button_minus.gif"));
        prev = new JButton(icon2);
        WCSwingUtils.setCommonSize(prev, new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
        prev.addActionListener(prevAction);
        prev.setFocusable(false);
        prev.setBorder(null);
    }

    private void initContent() {
        updateText();
        setCurrentPart(Part.HOUR);
    }

    private void initLayout() {
        JPanel panel = new JPanel(new GridLayout(2, 1, 1 ,1));
        panel.add(next);
        panel.add(prev);
        setLayout(new BorderLayout(1, 1));
        add(panel, BorderLayout.LINE_END);
        add(view, BorderLayout.CENTER);       
    }


    public int getHour() {
        return getValue(Part.HOUR);
    }

    public int getMinute() {
        return getValue(Part.MINUTE);
    }

    public int getSecond() {
        return getValue(Part.SECOND);
    }

    private void lockFilter() {
        textFilter.lockMain();
        navigationFilter.lockMain();
    }

    private void unlockFilter() {
        textFilter.unlockMain();
        navigationFilter.unlockMain();
    }

    /**
     * Each part's two digits span [start, end): 0-2, 3-5 and 6-8.
     */
    private void selectPart(Part part) {
        int start;
        int end;
        switch (part) {
            case HOUR:
                start = 0;
                end = 2;
                break;
            case MINUTE:
                start = 3;
                end = 5;
                break;
            case SECOND:
                start = 6;
                end = 8;
                break;
            default:
                return;
        }
        // view.select moves the caret through the installed navigation filter, so it runs with the
        // main filters locked.
        lockFilter();
        try {
            view.select(start, end);
        } finally {
            unlockFilter();
        }
    }

    /**
     * A null part leaves the buttons and the selection as they were.
     */
    public void setCurrentPart(Part part) {
        this.part = part;
        if (part != null) {
            next.setEnabled(true);
            prev.setEnabled(true);
            selectPart(part);
        }
    }

    public Part getCurrentPart() {
        return part;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        updateText();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Wraps the value, stores it, reads it back from the calendar, pads it to two chars and
     * overwrites that part in the document; setValue(MINUTE, 65) stores 5 and writes " 5" at
     * offset 3. Listeners then get an event with id 0 and command "Set MINUTE".
     */
    public void setValue(Part part, int value) {
        value = getCorrectPartValue(part, value);
        calendar.set(part.getCalendarType(), value);
        value = getValue(part);
        int len = 2;
        String valueText = String.valueOf(value);
        if (valueText.length() > len) {
            throw new IllegalArgumentException("value = " + value + "(>2)");
        }
        if (valueText.length() == 1) valueText = format.getEmptyChar() + valueText;
        int offset = getOffsetPart(part);
        if (offset != -1) {
            lockFilter();
            try {
                // A bad offset is printed and swallowed; listeners are still notified.
                doc.replace(offset, len, valueText, null);
            } catch (BadLocationException e) {
                e.printStackTrace();
            } finally {
                unlockFilter();
            }
        }
        ActionEvent event = new ActionEvent(this, 0, "Set " + part.name());
        for (ActionListener listener : actionListeners) listener.actionPerformed(event);
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        actionListeners.remove(listener);
    }


    public int getValue(Part part) {
        return calendar.get(part.getCalendarType());
    }

    /**
     * Rebuilds the whole text from the calendar; 13:04:00 with the default format gives "13: 4: 0
     * ".
     */
    public void updateText() {
        lockFilter();
        try {
            StringBuilder text = new StringBuilder(COLUMNS);
            int hour = calendar.get(Part.HOUR.getCalendarType());
            if (hour <= 9) text.append(format.getEmptyChar());
            text.append(hour);
            text.append(format.getPartSeparator());
            int minute = calendar.get(Part.MINUTE.getCalendarType());
            if (minute <= 9) text.append(format.getEmptyChar());
            text.append(minute);
            text.append(format.getPartSeparator());
            int second = calendar.get(Part.SECOND.getCalendarType());
            if (second <= 9) text.append(format.getEmptyChar());
            text.append(second);
            text.append(format.getEmptyChar());
            view.setText(text.toString());
        } finally {
            unlockFilter();
        }
    }

    /**
     * Java's % keeps the sign, so -1 for MINUTE gives -1 + 60 = 59, and 25 for HOUR gives 1. A
     * null part returns the value unchanged.
     */
    private static int getCorrectPartValue(Part part, int value) {
        if (part == null) return value;
        int size = part.getSize();
        value = value % size;
        if (value < 0)
            value += size;
        return value;
    }

    /**
     * Offset 2 counts as HOUR and 5 as MINUTE, so a caret right after a part's digits still
     * selects that part.
     */
    @NotNull
    private final static Part getPartByPosition(int offset) {
        Part part;
        if (offset <= SEPARATOR_ONE) {
            part = Part.HOUR;
        } else {
            if (offset <= SEPARATOR_TWO) {
                part = Part.MINUTE;
            } else {
                part = Part.SECOND;
            }
        }
        return part;
    }

    private final static int getOffsetPart(@NotNull Part part) {
        int result;
        switch (part) {
            case HOUR:
                result = 0;
                break;
            case MINUTE:
                result = 3;
                break;
            case SECOND:
                result = 6;
                break;
            default:
                return -1;
        }
        return result;
    }

    /**
     * Snaps any offset to the end of its part: 0..2 gives 2, 3..5 gives 5, anything else 8.
     */
    private static int getNormDot(int offset) {
        if (offset <= SEPARATOR_ONE) return SEPARATOR_ONE;
        if (offset <= SEPARATOR_TWO) return SEPARATOR_TWO;
        return COLUMNS;
    }

    
    
    
    /**
     * Never inserts raw text; it computes a new part value and hands it to setValue, which
     * rewrites the document under lock.
     */
    private class TimeFilter extends DocumentFilter {

        /**
         * Only digits and the separator pass. Since the caret sits at a part's end, offsetPart is
         * usually 2. There a digit after 0 becomes the value; otherwise it is appended if the old
         * value is at most (limit-1)/10. For HOUR (limit 24, so 2): 1 then 7 gives 17, 2 then 4
         * fails because 4 > 3, and 3 then anything fails. Old values above 9 reject input until
         * the part is cleared.
         */
        public void insertChar(FilterBypass fb, int offset, char ch, AttributeSet attr) {
            int value = ch - '0';
            if ((value >= 0 && value <= 9) || ch == format.getPartSeparator()) {

            } else return;

            if (ch == format.getPartSeparator()) {
                // Puts the caret one past the separator; from offset 2 this gives 3, which
                // getPartByPosition places in MINUTE.
                if (ch == format.getPartSeparator()) view.setCaretPosition(offset + 1);
                return;
            }
            Part part = getPartByPosition(offset);
            int offsetPart = offset - getOffsetPart(part);
            int oldValue = getValue(part);

            if (oldValue > 9) return;
            int limit = part.getSize();
            switch (offsetPart) {
                case 0:
                    return;
                case 1:
                    if (oldValue == 0)
                        value = value;
                    else
                        return;
                    break;
                case 2:
                    if (oldValue == 0) {
                        value = value;
                    } else if (oldValue <= (limit - 1) / 10) {
                        if (oldValue == (limit - 1) / 10 && value > (limit - 1) % 10)
                            return;
                        value = oldValue * 10 + value;
                    }
                    else
                        return;
                    break;
                default:
                    return;
            }
            setValue(part, value);
        }

        public void insertString(FilterBypass fb, int offset, String str, AttributeSet attr) throws BadLocationException {            
            // Each char's offset is taken from the caret after the previous one, since setValue
            // and part selection move the caret.
            for (int index = 0, currentOffset = offset; index < str.length(); index++) {
                insertChar(fb, currentOffset, str.charAt(index), attr);
                currentOffset = view.getCaretPosition();
            }
        }

        /**
         * Non-digit input is dropped; if nothing remains, the selection stays intact. A non-empty
         * selection first zeroes the parts it covers, then input goes to the end of the starting
         * part: typing 7 over the selected minutes zeroes MINUTE, then inserts at 5 with old value
         * 0, giving 7.
         */
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            StringBuilder validated = new StringBuilder(text.length());
            for (int index = 0; index < text.length(); index++) {
                char symbol = text.charAt(index);
                int value = symbol - '0';
                if ((value >= 0 && value <= 9) || symbol == format.getPartSeparator()) {
                    validated.append(symbol);
                }
            }
            if (validated.length() == 0) return;
            if (length == 0) {
                insertString(fb, offset, validated.toString(), attrs);
            } else {
                removeImpl(fb, offset, length);
                insertString(fb, getNormDot(offset), validated.toString(), attrs);
            }

        }

        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            removeImpl(fb, offset, length);
            view.setCaretPosition(offset);
        }

        /**
         * Zeroes the parts at the first and last removed offsets, plus MINUTE when the span runs
         * from HOUR to SECOND, as in remove(0, 9).
         */
        private void removeImpl(FilterBypass fb, int offset, int length) {
            Part part = getPartByPosition(offset);
            setValue(part, 0);
            Part endPart = getPartByPosition(offset + length - 1);
            if (endPart != part) setValue(endPart, 0);
            if ((part == Part.HOUR) && (endPart == Part.SECOND))
                setValue(Part.MINUTE, 0);
        }
    }

    /**
     * The same '+', '=' and '-' chars also reach the document, where TimeFilter drops them unless
     * one is the format's separator.
     */
    private class KeyPressAction extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            char keyChar = e.getKeyChar();
            if (keyChar == '=' || keyChar == '+' || keyCode == KeyEvent.VK_UP) {
                incrementValue();
            } else if (keyChar == '-' || keyCode == KeyEvent.VK_DOWN) {
                decrementValue();
            }
        }
    }

    private class TimeNavigationFilter extends NavigationFilter {
        @Override
        public int getNextVisualPositionFrom(JTextComponent text, int pos, Position.Bias bias, int direction, Position.Bias[] biasRet) throws BadLocationException {
            // Arrow keys jump three columns from the snapped part end: pos 4 snaps to 5, giving 8
            // going east and 2 going west. Results outside the text, such as 11 or -1, are snapped
            // back to 8 or 2 by getNormDot in setDot and moveDot.
            int shift = (direction == SwingConstants.EAST) ? 3 : -3;
            int dot = getNormDot(pos);
            int result;
            if (dot == SEPARATOR_ONE) {
                result = dot + shift;
            } else if (dot == SEPARATOR_TWO) {
                result = dot + shift;
            } else if (dot == COLUMNS) {
                result = dot + shift;
            } else {
                result = dot;
            }
            return result;
        }

        public void moveDot(FilterBypass fb, int dot, Position.Bias bias) {
            dot = getNormDot(dot);
            Part part = getPartByPosition(dot);
            fb.moveDot(dot, bias);
            setCurrentPart(part);
        }

        /**
         * The dot is not forwarded; the caret moves through setCurrentPart, whose selectPart
         * selects the part's digits.
         */
        public void setDot(FilterBypass fb, int dot, Position.Bias bias) {
            dot = getNormDot(dot);
            Part part = getPartByPosition(dot);
            setCurrentPart(part);
        }
    }

    /**
     * Wraps, so hour 23 steps to 0, then reselects the part after the document rewrite.
     */
    public void incrementValue() {
        int value = getValue(part);
        value = getCorrectPartValue(part, value + 1);
        setValue(part, value);
        selectPart(part);
    }

    public void decrementValue() {
        int value = getValue(part);
        value = getCorrectPartValue(part, value - 1);
        setValue(part, value);
        selectPart(part);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initComponents registers it.
     */
    private ActionListener nextAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            incrementValue();
        }
    };

    private ActionListener prevAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            decrementValue();
        }
    };


}
