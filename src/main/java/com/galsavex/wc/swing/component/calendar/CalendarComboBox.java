/*
 * A text field that edits one optional Date, typed as text or picked in a drop-down calendar
 * dialog. The date field holds the value: updateTextField renders it through the inner
 * DateTimeTextFormat, and commit parses the text back when focus is lost. The side button toggles
 * a CalendarPopup that is created on first use, placed under the field and kept on screen. Its
 * buttons write back through setDate and notify listeners with OK, NONE or CANCEL commands.
 * hasDate and hasTime select date-only, time-only or date-and-time, and an auto mode (both false)
 * accepts either part.
 */
package com.galsavex.wc.swing.component.calendar;

import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.format.DateTimeFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CalendarComboBox extends JTextField {
  private final static String TIME_MASK = "00:00:00";
  private final static String DATE_MASK = "00.00.0000";

  private AbstractButton button;

  /**
   * The component's value; null means empty. updateTextField redraws the text from it, and typed
   * text reaches it only through commit.
   */
  @Nullable
  private Date date = null;
  @Nullable
  private CalendarPopup popup;

  @NotNull
  private DateTimeTextFormat format;

  private boolean calendarEditable = true;

  /**
   * Listeners are notified in the order they were added, each with the same event whose command is
   * one of the three action names below.
   */
  private List<ActionListener> actionListeners = new ArrayList<ActionListener>(1);

  @NonNls
  private final static String OK_ACTION = "OK_ACTION";
  @NonNls
  private final static String NONE_ACTION = "NONE_ACTION";
  @NonNls
  private final static String CANCEL_ACTION = "CANCEL_ACTION";

  /**
   * If both are false the field runs in auto mode: format prints the date and prints the time only
   * when it is not midnight, parse accepts a date, a time or both, and the popup shows both parts.
   */
  private boolean hasDate;
  private boolean hasTime;

  public CalendarComboBox(boolean hasDate, boolean hasTime) {
    super();

    this.hasDate = hasDate;
    this.hasTime = hasTime;

    format = new DateTimeTextFormat();
    setLayout( new BorderLayout( 3, 3 ) );

    button = new JButton(new ImageIcon(getClass().getResource("/pictures/button_minus.gif")));
    button.addActionListener(new DropdownPopup());

    add(button, BorderLayout.AFTER_LINE_ENDS);

    // The popup's screen position is computed only when it is shown, so any add, removal or move
    // of an ancestor hides it rather than leaving it detached from the field.
    addAncestorListener(new AncestorListener() {
      @Override
      public void ancestorAdded(AncestorEvent event) {
        hidePopup();
      }

      @Override
      public void ancestorRemoved(AncestorEvent event) {
        hidePopup();
      }

      @Override
      public void ancestorMoved(AncestorEvent event) {
        hidePopup();
      }
    });

    // Subclasses may return null to turn off commit-on-focus-loss.
    FocusListener focusLostListener = getFocusLostListener();
    if (focusLostListener != null) {
      addFocusListener(focusLostListener);
    }

    // date is still null here, so the field starts with empty text.
    updateTextField();
  }

  @Nullable
  protected FocusListener getFocusLostListener() {
    return new FocusAdapter() {
      // If the text does not parse, it is replaced by the rendering of the last valid date, so
      // invalid input never stays visible after focus leaves.
      public void focusLost(FocusEvent event) {
        if (!commit())
          updateTextField();
      }
    };
  }

  @Override
  public void setEditable(boolean b) {
    super.setEditable(b);
  }

  @NotNull
  protected Format initFormat(boolean hasDate, boolean hasTime) {
    if (hasDate) {
      if (hasTime) {
        return SimpleDateFormat.getDateTimeInstance();
      } else {
        return SimpleDateFormat.getDateInstance();
      }
    } else {
      if (hasTime)
        return SimpleDateFormat.getTimeInstance();
      else
        return new DateTimeFormat(Locale.getDefault());
    }
  }

  @NotNull
  protected CalendarPopup initPopup(boolean hasDate, boolean hasTime) {
    // Auto mode uses a popup with both the date and the time parts.
    if (!(hasDate || hasTime)) {
      hasDate = true;
      hasTime = true;
    }

    // find the nearest owning frame or dialog
    Component parent = this;
    // Walks up the parent chain. The first Frame found, or reaching the top with null, gives a
    // Frame-owned popup (a null owner is allowed). A Dialog found first gives a Dialog-owned
    // popup.
    do {
      parent = parent.getParent();
      if (parent instanceof Frame || parent == null) {
        return new CalendarPopup((Frame)parent, hasDate, hasTime);
      }
    } while (!(parent instanceof Dialog));
    return new CalendarPopup((Dialog)parent, hasDate, hasTime);
  }

  @Nullable
  private CalendarPopup getPopup(boolean withcreate) {
    CalendarPopup ret;
    // The popup is created once and cached. On creation it is seeded with the current date and the
    // OK and None buttons follow calendarEditable; later changes to either are pushed to it by
    // setDate and setCalendarEditable.
    if ((ret = popup) == null && withcreate) {
      ret = initPopup(hasDate, hasTime);
      ret.calendar.setDate(date);
      final boolean editable = isCalendarEditable();
      ret.bOk.setEnabled(editable);
      ret.bNone.setEnabled(editable);
      popup = ret;
    }
    return ret;
  }

  public void setCenturyRange(int range) {
    format.setRange(range);
  }

  @NotNull
  public Format getFormat() {
    return format;
  }

  /**
   * Only the popup's OK and None buttons are affected; typing in the text field is governed by
   * setEditable.
   */
  public void setCalendarEditable(boolean editable) {
    this.calendarEditable = editable;
    CalendarPopup popup = getPopup(false);
    if (popup != null) {
      popup.bOk.setEnabled(editable);
      popup.bNone.setEnabled(editable);
    }
  }

  public boolean isCalendarEditable() {
    return calendarEditable;
  }

  private void sendActions(String action) {
    // The id is -1 for every event; listeners should tell events apart by the action command.
    ActionEvent actionEvent = new ActionEvent(this, -1, action);

    for (ActionListener listener : actionListeners) {
      listener.actionPerformed(actionEvent);
    }
  }

  /**
   * An existing popup's calendar is kept in step. A popup created later reads date in getPopup
   * instead.
   */
  public void setDate(@Nullable Date date) {
    final CalendarPopup popup = getPopup(false);
    if (popup != null) {
      popup.calendar.setDate(date);
    }
    this.date = date;

    updateTextField();
  }

  @Nullable
  public Date getDate() {
    return date;
  }

  public void addActionListener(@NotNull ActionListener listener) {
    actionListeners.add(listener);
  }

  public Dimension getMinimumSize() {
    // After the first computation the result is stored with setMinimumSize, so later calls return
    // that stored size and later font changes do not recompute it.
    if (isMinimumSizeSet()) {
      // Return prev value
      //noinspection ConstantConditions
      return super.getMinimumSize();
    }

    Dimension result = super.getMinimumSize();
    final String text;
    // Auto mode reserves room for both masks, like date-and-time mode. The 10 pixels added below
    // are padding beyond the mask text and the button.
    if ((hasDate && hasTime) || !(hasDate || hasTime)) {
      text = DATE_MASK + ' ' + TIME_MASK;
    } else if (hasDate) {
      text = DATE_MASK;
    } else {
      text = TIME_MASK;
    }
    int width = (getFontMetrics(getFont()).stringWidth(text) + button.getMinimumSize().width + 10);
    final int height = result.height;
    result = new Dimension(Math.max(result.width, width), height);

    setMinimumSize(result);

    return result;
  }


  public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) {
      // Return prev value
      //noinspection ConstantConditions
      return super.getPreferredSize();
    }

    // getMinimumSize must run first so that its cached width is included; the result is then
    // stored just as in getMinimumSize.
    Dimension ret = Math2.max(getMinimumSize(), super.getPreferredSize());
    setPreferredSize(ret);
    return ret;
  }

  protected void showPopup() {
    final CalendarPopup popup = getPopup(true);
    if (popup == null) {
      return;
    }
    // The position is recomputed only when the popup is hidden, so a second call on a visible
    // popup just brings it forward.
    if (!popup.isVisible()) {
      final Point location = getLocationOnScreen();
      location.translate(0, getHeight());

      // translate to the visible screen area
      final Toolkit toolkit = Toolkit.getDefaultToolkit();
      final Dimension size = toolkit.getScreenSize();
      final Insets screenInsets = toolkit.getScreenInsets(getGraphicsConfiguration());

      int t, x, y;

      // Each of the four steps clamps one edge, bottom then top then left then right, so the top
      // and right edges win when the popup is larger than the usable screen. For example, with a
      // screen height of 1080, a bottom inset of 40, location.y of 1000 and a popup height of 200,
      // t is 1080 - 40 - 1200 = -160 and the popup moves up to y 840.
      t = size.height - screenInsets.bottom - (location.y + popup.getHeight());
      if (t < 0) {
        location.move(location.x, location.y + t);
      }

      t = location.y - screenInsets.top;
      if (t < 0) {
        location.move(location.x, location.y - t);
      }

      t = location.x - screenInsets.left;
      if (t < 0 ) {
        x = location.x - t;
        y = location.y;
        location.move(x, y);
      }

      t = size.width - screenInsets.right - (location.x + popup.getWidth());
      if (t < 0 ) {
        x = location.x + t;
        y = location.y;
        location.move(x, y);
      }

      popup.setLocation(location);
    }
    popup.setVisible(true);
  }

  public void hidePopup() {
    final CalendarPopup popup = getPopup(false);
    if (popup != null) {
      popup.setVisible(false);
    }
  }

  public AbstractButton getButton() {
    return button;
  }

  public void setButtonVisible(boolean visible) {
    button.setVisible(visible);
  }

  protected void updateTextField() {
    if (date != null) {
      // The Long from getTime is accepted because format converts any Number through longValue.
      setText(format.format(date.getTime()));
    } else {
      setText(null);
    }
  }

  /**
   * Returns false and leaves date unchanged on a parse failure. Format.parseObject(String) throws
   * ParseException only when the parse position stays at 0, so empty text, which returns null with
   * the index set to 1, clears the date. A successful parse fires OK_ACTION even when the date did
   * not change.
   */
  protected boolean commit() {
    final String str = getText();
    try {
      final Date d = (Date)format.parseObject(str);
      setDate(d);
    } catch (ParseException exc) {
      return false;
    }
    sendActions(OK_ACTION);
    return true;
  }
  
  protected class CalendarPopup extends EscapeDialog {
    private CalendarField calendar;
    private AbstractButton bOk;
    private AbstractButton bNone;

    /**
     * The owner is non-modal, so the rest of the window stays usable while the popup is shown.
     */
    private CalendarPopup(Frame parent, boolean initdate, boolean inittime) {
      super(parent, false);
      init(initdate, inittime);
    }

    private CalendarPopup(Dialog parent, boolean initdate, boolean inittime) {
      super(parent, false);
      init(initdate, inittime);
    }

    private void init(boolean hasDate, boolean hasTime) {
      setUndecorated(true);

      JPanel pButtons = new JPanel();
      pButtons.setLayout(new GridLayout(1, 2));

      JButton bTime;

      bOk = new JButton(new ImageIcon(getClass().getResource("/pictures/ok_1.gif")));
      bNone = new JButton(new ImageIcon(getClass().getResource("/pictures/delete_1.gif")));
      AbstractButton bCancel = new JButton(new ImageIcon(getClass().getResource("/pictures/undo_1.gif")));

      bTime = new JButton("Сегодня");

      bOk.setToolTipText("Записать");
      bNone.setToolTipText("Задать пустое значение");
      bCancel.setToolTipText("Отменить");

      bOk.setMargin(new Insets(0, 0, 0, 0));
      bNone.setMargin(new Insets(0, 0, 0, 0));
      bCancel.setMargin(new Insets(0, 0, 0, 0));

      pButtons.add(bOk);
      pButtons.add(bNone);
      pButtons.add(bCancel);

      JPanel p1 = new JPanel();
      p1.setLayout(new BorderLayout(0, 0));
      p1.add(pButtons, BorderLayout.BEFORE_LINE_BEGINS);
      p1.add(bTime, BorderLayout.CENTER);

      calendar = new CalendarField(null, hasDate, hasTime);

      calendar.setBorder(null);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(calendar, BorderLayout.CENTER);
      getContentPane().add(p1, BorderLayout.AFTER_LAST_LINE);

      pack();

      // A double-click on a day acts like pressing OK, committing the clicked date at once.
      calendar.addActionListener(CalendarField.ActionType.DOUBLE_CLICK_DAY, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bOk.doClick();
        }
      });

      // Clicking anywhere outside deactivates the popup and hides it, without sending
      // CANCEL_ACTION.
      addWindowListener(new WindowAdapter() {
        public void windowDeactivated(WindowEvent event) {
          setVisible(false);
        }
      });

      // This button only moves the calendar to the current moment; nothing is written to the field
      // until OK is pressed.
      bTime.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          calendar.setNowDate();
        }
      });

      bOk.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setDate(calendar.getDate());
          updateTextField();
          hidePopup();

          sendActions(OK_ACTION);
        }

      });

      bNone.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setDate(null);
          updateTextField();
          hidePopup();

          sendActions(NONE_ACTION);
        }
      });

      bCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          hidePopup();

          sendActions(CANCEL_ACTION);
        }
      });
    }

    /**
     * Escape hides the popup like Cancel but sends no action event.
     */
    protected void escapeAction() {
      setVisible(false);
    }
  }

  private class DropdownPopup implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // getPopup(false) avoids creating the popup just to test its visibility; showPopup creates
      // it when needed.
      final CalendarPopup popup = getPopup(false);
      if (popup == null || !popup.isVisible()) {
        showPopup();
      } else {
        hidePopup();
      }
    }
  }

  public static CalendarComboBox getCalendarFieldTime() {
    return new CalendarComboBox(false, true);
  }

  public static CalendarComboBox getCalendarFieldDate() {
    return new CalendarComboBox(true, false);
  }

  public static CalendarComboBox getCalendarFieldDateTime() {
    return new CalendarComboBox(true, true);
  }

  public static CalendarComboBox getCalendarFieldAuto() {
    return new CalendarComboBox(false, false);
  }

  private class DateTimeTextFormat extends Format {
    /**
     * Groups used by parseObject: 2 is the day, 3 the month, 5 the year (four digits or one to
     * three), and 8, 9 and 10 are the hour, minute and second. Both parts are optional, so a date,
     * a time or a date followed by spaces and a time can match.
     */
    public final Pattern PATTERN = Pattern.compile("((\\d\\d?)\\.(\\d\\d?)(\\.(\\d\\d\\d\\d|(\\d\\d?\\d?)?))?)?( +(\\d\\d?)\\:(\\d\\d?)\\:(\\d\\d?))? *");

    // two-digit years below (current year % 100 + range) fall into the current century
    private int range = 20;

    public void setRange(int range) {
      this.range = range;
    }

    /**
     * Ignores buf and pos and returns a new buffer. Format.format(Object) uses the returned
     * buffer, so the text comes out as expected there. A null object gives empty text.
     */
    public StringBuffer format(Object obj, StringBuffer buf, FieldPosition pos) {

      StringBuffer ret = new StringBuffer(20);

      if (obj == null) {
        return ret;
      }

      Calendar c = Calendar.getInstance();
      c.setTime(obj instanceof Date ? (Date) obj : new Date(((Number) obj).longValue()));

      // The date is written in day.month.year form with zero-padded day and month, and zeros are
      // put in front of years below 1000. Auto mode always prints the date.
      if (hasDate || !hasTime) {
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        if (day <= 9) {
          ret.append('0');
        }
        ret.append((day));
        ret.append('.');
        if (month <= 9) {
          ret.append('0');
        }
        ret.append((month));
        ret.append('.');
        if (year <= 9) {
          ret.append("000");
        }
        if (year <= 99) {
          ret.append("00");
        }
        if (year <= 999) {
          ret.append('0');
        }
        ret.append((year));
      }

      if (hasTime || !hasDate) {
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        // In auto mode the time is omitted when it is exactly midnight, so a date-only value
        // round-trips without a time.
        if (hasTime || (hour != 0 || minute != 0 || second != 0)) {
          if (ret.length() > 0) {
            ret.append(' ');
          }
          if (hour <= 9) {
            ret.append('0');
          }
          ret.append((hour));
          ret.append(':');
          if (minute <= 9) {
            ret.append('0');
          }
          ret.append((minute));
          ret.append(':');
          if (second <= 9) {
            ret.append('0');
          }
          ret.append((second));
        }
      }

      return ret;
    }

    public Date parseObject(String source, ParsePosition pos) {
      // Setting the index to 1 instead of 0 marks success, so empty text parses to null (no date)
      // rather than failing.
      if (source == null || source.length() == 0) {
        pos.setIndex(1);
        return null;
      }

      // Comma, backslash, slash and dash are treated as dots, so input written as 12/05/2021 or
      // 12-05-2021 matches the dotted pattern.
      source = source.trim().replace(',', '.').replace('\\', '.').replace('/', '.').replace('-', '.');
      Calendar c = Calendar.getInstance();

      int cyear = c.get(Calendar.YEAR);

      c.clear();

      Matcher m = PATTERN.matcher(source);

      if (!m.find()) {
        pos.setIndex(0);
        return null;
      }

      int end = m.end();
      // find may match only a prefix, so anything left after the match fails the whole parse.
      if (end != source.length()) {
        pos.setIndex(0);
        return null;
      }

      String dayStr = m.group(2);
      String monthStr = m.group(3);
      String yearStr = m.group(5);

      String hourStr = m.group(8);
      String minuteStr = m.group(9);
      String secondStr = m.group(10);

      if (dayStr != null && monthStr != null) {
        // A date is rejected in time-only mode, and further down a time is rejected in date-only
        // mode.
        if (!hasDate && hasTime) {
          pos.setIndex(0);
          return null;
        }

        int day = Integer.valueOf(dayStr);
        int month = Integer.valueOf(monthStr) - 1;
        int year;
        if (yearStr == null) {
          year = cyear;
        } else {
          year = Integer.valueOf(yearStr);
          // Two-digit years pick a century around the current year. With cyear 2031 and range 20,
          // x is 31, so "50" becomes 2050 and "51" becomes 1951. A one-digit year replaces the
          // last digit of the decade: "7" becomes 2037. Three or four digits are taken as written.
          if (yearStr.length() == 2) {
            int x = cyear % 100;
            if (year >= 0 && year < x + range) {
              year += cyear / 100 * 100;
            } else {
              year += (cyear / 100 - 1) * 100;
            }
          } else if (yearStr.length() == 1) {
            year = cyear / 10 * 10 + year;
          }
        }

        // Calendar is lenient by default, so out-of-range values such as 31.02 roll over into the
        // next month rather than failing.
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);
      }

      if (hourStr != null && minuteStr != null && secondStr != null) {
        if (!hasTime && hasDate) {
          pos.setIndex(0);
          return null;
        }

        int hour = Integer.valueOf(hourStr);
        int minute = Integer.valueOf(minuteStr);
        int second = Integer.valueOf(secondStr);

        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
      }

      pos.setIndex(end);
      return c.getTime();
    }

  }
}
