/*
 * Swing panel that edits a Calendar through optional year and month pickers, a day-of-month grid
 * and a time field, chosen by the selectDate and selectTime flags. Picker events move a working
 * copy of the calendar, recompute the grid's layout values (month bounds, neighbouring month
 * bounds, column of the first day) and repaint the grid through a table model and its change
 * listener. Clicking or arrowing to a grid cell may switch year and month, then sets the day on
 * the shared calendar. Changes go to listeners registered per ActionType, and a lock silences
 * reports while the grid drives the pickers itself.
 */
package com.galsavex.wc.swing.component.calendar;

import com.galsavex.wc.util.Lock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CalendarField extends JPanel {

  public final static Color GRAY_COLOR = Color.WHITE;
  public final static Color SELECT_COLOR = new Color(200, 200, 230);
  /**
   * The calendar being edited; the year, month and time fields receive this same object, and
   * setDay and setNowDate change it in place.
   */
  @NotNull
  private Calendar calendar;
  private final boolean selectDate;
  private final boolean selectTime;
  @Nullable
  private YearField year;
  @Nullable
  private MonthField month;
  @Nullable
  private TimeField time;
  @Nullable
  private JSimpleTable table;
  @Nullable
  private DateTableModel tm;
  private static final int DAYS_OF_WEEK = 7;
  /**
   * Working copy used to read month lengths and the weekday of the first day, so stepping it
   * between months leaves the edited calendar alone.
   */
  private Calendar temp;
  private int minDay;
  private int maxDay;
  /**
   * Smallest day of the following month, used to number trailing cells after this month's last
   * day.
   */
  private int nextMinDay;
  /**
   * Length of the previous month, used to number the leading cells before day one.
   */
  private int prevMaxDay;
  /**
   * Row count of the grid, taken from the calendar's fixed maximum of WEEK_OF_MONTH, so the grid
   * never changes size between months.
   */
  private int weeksOfMonth;
  /**
   * Column index, 0 to 6, of the month's first day counted from the locale's first day of the
   * week.
   */
  private int dayOfFirstWeek;
  private DateFormatSymbols symbols;
  private int firstDayOfWeek;
  private List<TypedActionListener> actionListeners = new ArrayList<>(1);
  /**
   * When true, cells outside the current month show the neighbouring month's day numbers instead
   * of staying empty.
   */
  private boolean visibleOtherMonthDays = true;
  private Color foregroundWorkday;
  private Color foregroundHoliday;
  private Color grayDay;
  private Color backgroundTable;
  private Color backgroundHeader;
  private Color selectCellBackground;
  /**
   * While locked, sendActions returns at once, so programmatic picker changes raise no events.
   */
  private Lock lockActions = new Lock();

  /**
   * The order matters: the calendar is normalised before temp is cloned from it, symbols exist
   * before the table model reads weekday names, and day values are computed before initContent
   * selects the current cell.
   */
  public CalendarField(@Nullable Calendar calendar, boolean selectDate, boolean selectTime) {
    foregroundWorkday = UIManager.getColor("textText");
    foregroundHoliday = new Color(128, 0, 0);
    backgroundTable = UIManager.getColor("text");
    backgroundHeader = UIManager.getColor("control");
    selectCellBackground = new Color(214, 215, 254);
    grayDay = Color.LIGHT_GRAY;
    if (calendar == null) calendar = Calendar.getInstance();
    this.calendar = calendar;
    this.selectDate = selectDate;
    this.selectTime = selectTime;
    normalCalendar(calendar);
    temp = (Calendar) this.calendar.clone();
    initLocale();
    updateDayValue();
    initContent();
    initLayout();
    setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
  }

  /**
   * Drops the parts the panel cannot edit: a date-only field keeps midnight, a time-only field
   * clears day, month and year. A null argument means the panel's own calendar.
   */
  private void normalCalendar(Calendar calendar) {
    if (calendar == null) calendar = this.calendar;
    if (!selectTime) {
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.clear(Calendar.MINUTE);
      calendar.clear(Calendar.SECOND);
    }
    if (!selectDate) {
      calendar.clear(Calendar.DAY_OF_MONTH);
      calendar.clear(Calendar.MONTH);
      calendar.clear(Calendar.YEAR);
    }
  }

  public CalendarField() {
    this(null, true, true);
  }

  /**
   * Date pickers and the grid are built only for date selection, so with selectDate false the
   * fields year, month, tm and table stay null.
   */
  private void initContent() {
    if (selectDate) {
      year = new YearField(YearField.YearInsert.SPINNER_BAR, calendar);
      year.addActionListener(new SelectYear());
      month = new MonthField(calendar);
      month.addActionListener(new SelectMonth());
      tm = new DateTableModel();
      table = new JSimpleTable(tm);
      // Selects the cell of the current day; for day 10 with dayOfFirstWeek 2 and minDay 1 that is
      // column 4, row 1.
      table.selectCell(getDayOfWeekByDayNumber(calendar.get(Calendar.DAY_OF_MONTH)),
          getWeekByDayNumber(calendar.get(Calendar.DAY_OF_MONTH)));
    }
    if (selectTime) {
      time = new TimeField(calendar);
      time.addActionListener(new SelectTime());
    }
  }

  /**
   * With a grid the pickers go on top and the grid in the centre; without one the empty picker
   * panel takes the centre and the time field sits at the bottom when shown.
   */
  private void initLayout() {
    setLayout(new BorderLayout(0, 0));
    JPanel panel = new JPanel();
    if (selectDate) {
      panel.setLayout(new GridLayout(1, 2));
      panel.add(month);
      panel.add(year);
    }
    if (table != null) {
      add(panel, BorderLayout.PAGE_START);
      add(table, BorderLayout.CENTER);
    } else {
      add(panel, BorderLayout.CENTER);
    }
    if (selectTime) {
      add(time, BorderLayout.PAGE_END);
    }
  }

  /**
   * Copies today's day, month and year into the edited calendar while keeping its time, then
   * routes it through setCalendar so every subfield shows the new value.
   */
  public void setNowDate() {
    Calendar calendar = getCalendar();
    Calendar now = Calendar.getInstance();
    calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
    calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
    calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
    setCalendar(calendar);
  }

  private void initLocale() {
    symbols = new DateFormatSymbols(getLocale());
  }

  /**
   * Passes the calendar to each subfield that exists and recomputes the grid values; it sends no
   * action events.
   */
  void setCalendar(Calendar calendar) {
    this.calendar = calendar;
    if (year != null) year.setCalendar(calendar);
    if (month != null) month.setCalendar(calendar);
    if (time != null) time.setCalendar(calendar);
    updateDayValue();
  }

  public int getYear() {
    return calendar.get(Calendar.YEAR);
  }

  public int getMonth() {
    return calendar.get(Calendar.MONTH);
  }

  public String getLocaleMonth() {
    // getMonths is indexed by Calendar.MONTH, 0 for the first month.
    return symbols.getMonths()[getMonth()];
  }

  public int getDay() {
    return calendar.get(Calendar.DAY_OF_MONTH);
  }

  public int getHour() {
    // Time parts are read through the calendar field each TimeField part maps to.
    return calendar.get(TimeField.Part.HOUR.getCalendarType());
  }

  public int getMinute() {
    return calendar.get(TimeField.Part.MINUTE.getCalendarType());
  }

  public int getSecond() {
    return calendar.get(TimeField.Part.SECOND.getCalendarType());
  }

  @NotNull
  Calendar getCalendar() {
    return calendar;
  }

  /**
   * Returns a new Date computed from the calendar's current fields.
   */
  public Date getDate() {
    return calendar.getTime();
  }

  public void setDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    normalCalendar(calendar);
    if (date != null) {
      calendar.setTime(date);
    }
    setCalendar(calendar);

  }

  /**
   * Steps temp back one month to read its length, forward to read this month's bounds, forward
   * again for the next month's first day, then back, so temp ends on its starting month. It then
   * finds the first day's column and reselects the current day's cell when a table exists.
   */
  private void updateDayValue() {
    temp.add(Calendar.MONTH, -1);
    prevMaxDay = temp.getActualMaximum(Calendar.DATE);

    temp.add(Calendar.MONTH, 1);
    minDay = temp.getActualMinimum(Calendar.DATE);
    maxDay = temp.getActualMaximum(Calendar.DATE);

    temp.add(Calendar.MONTH, 1);
    nextMinDay = temp.getActualMinimum(Calendar.DATE);

    temp.add(Calendar.MONTH, -1);

    firstDayOfWeek = temp.getFirstDayOfWeek();
    weeksOfMonth = calendar.getMaximum(Calendar.WEEK_OF_MONTH);
    temp.set(Calendar.DATE, minDay);
    // Adding DAYS_OF_WEEK keeps the remainder non-negative: a Wednesday first day (4) with Monday
    // first in the week (2) gives (4 - 2 + 7) % 7 = 2.
    dayOfFirstWeek = (temp.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + DAYS_OF_WEEK) % DAYS_OF_WEEK;
    int row = getWeekByDayNumber(calendar.get(Calendar.DAY_OF_MONTH));
    int col = getDayOfWeekByDayNumber(calendar.get(Calendar.DAY_OF_MONTH));
    if (row != -1 && col != -1 && table != null) table.selectCell(col, row);

  }

  /**
   * Returns the day only when the cell lies inside the current month, otherwise null, which
   * callers treat as an out-of-month cell.
   */
  @Nullable
  private Integer getCurMonthDay(int row, int col) {
    Integer day = getDayNumber(row, col);
    if (day < minDay || day > maxDay) day = null;
    return day;
  }

  /**
   * Numbers cells so that the first day's column in row 0 is minDay; with dayOfFirstWeek 2 and
   * minDay 1, cell (0, 0) gives -1 and cell (1, 4) gives 10.
   */
  private int getDayNumber(int row, int col) {
    return col - dayOfFirstWeek + minDay + row * DAYS_OF_WEEK;

  }

  /**
   * Maps out-of-month numbers onto neighbouring months: after a 31-day month, -1 becomes 30 and 0
   * becomes 31; past a 30-day month, 31 becomes 1.
   */
  @Nullable
  private Integer getVisibleDay(int row, int col) {
    Integer nCol = getDayNumber(row, col);

    if (!visibleOtherMonthDays) {
      if (nCol < minDay && nCol > maxDay) {
        nCol = null;
      }
    } else {

      if (nCol < minDay) {
        nCol = prevMaxDay + nCol;
      } else if (nCol > maxDay) {
        nCol = nCol - maxDay + nextMinDay - 1;
      }

    }
    return nCol;
  }

  /**
   * Turns a grid column into a Calendar weekday constant from 1 to 7; with Monday first, column 0
   * gives MONDAY (2) and column 6 gives SUNDAY (1).
   */
  private int getDayWeek(int col) {
    return (col + firstDayOfWeek - 1) % DAYS_OF_WEEK + 1;
  }

  @SuppressWarnings("ConstantConditions")
  private Color getColorDayWeek(int row, int col, Color backgroundWorkday, Color holidayWeek) {
    Color result;
    if (row != -1 && getCurMonthDay(row, col) == null) {
      result = grayDay;
    } else {
      switch (getDayWeek(col)) {
        case Calendar.SATURDAY:
        case Calendar.SUNDAY: {
          result = holidayWeek;
        }
        break;
        default: {
          result = backgroundWorkday;
        }
      }
    }
    return result;
  }

  /**
   * With other-month days visible any cell may be selected; otherwise only cells with a non-null
   * visible day.
   */
  private boolean isCorrectMoveSelect(int row, int col) {
    return visibleOtherMonthDays || getVisibleDay(row, col) != null;
  }

  /**
   * Inverse of getDayNumber for the column: day 10 with dayOfFirstWeek 2 and minDay 1 gives (10 +
   * 2 - 1) % 7 = 4.
   */
  private int getDayOfWeekByDayNumber(int number) {
    return (number + dayOfFirstWeek - minDay) % DAYS_OF_WEEK;
  }

  /**
   * Inverse of getDayNumber for the row: the same day 10 gives 11 / 7 = 1.
   */
  private int getWeekByDayNumber(int number) {
    return (number + dayOfFirstWeek - minDay) / DAYS_OF_WEEK;
  }

  private void setDay(int value) {
    calendar.set(Calendar.DAY_OF_MONTH, value);
    sendActions(ActionType.CHANGE_DAY);
  }

  /**
   * Builds an event whose command is the type's name and delivers it only to wrappers registered
   * for exactly that type.
   */
  private void sendActions(ActionType type) {
    if (lockActions.isLock()) return;
    ActionEvent event = new ActionEvent(this, -1, type.name());
    for (TypedActionListener typedActionListener : actionListeners) {
      if (typedActionListener.getType() == type) typedActionListener.getListener().actionPerformed(event);
    }
  }

  public Color getBackgroundHeader() {
    return backgroundHeader;
  }

  /**
   * Colour setters only store the value; the grid picks it up on its next refresh or selection
   * change.
   */
  public void setBackgroundHeader(Color backgroundHeader) {
    this.backgroundHeader = backgroundHeader;
  }

  public Color getBackgroundTable() {
    return backgroundTable;
  }

  public void setBackgroundTable(Color backgroundTable) {
    this.backgroundTable = backgroundTable;
  }

  public Color getForegroundHoliday() {
    return foregroundHoliday;
  }

  public void setForegroundHoliday(Color foregroundHoliday) {
    this.foregroundHoliday = foregroundHoliday;
  }

  public Color getForegroundWorkday() {
    return foregroundWorkday;
  }

  public void setForegroundWorkday(Color foregroundWorkday) {
    this.foregroundWorkday = foregroundWorkday;
  }

  public Color getSelectCellBackground() {
    return selectCellBackground;
  }

  public void setSelectCellBackground(Color selectCellBackground) {
    this.selectCellBackground = selectCellBackground;
  }

  /**
   * Composite types are expanded here into the single types that sendActions fires:
   * CHANGE_DATE_TIME falls through to add CHANGE_TIME plus CHANGE_DAY, CHANGE_MONTH and
   * CHANGE_YEAR, four wrappers in all. Adding the same listener twice makes it be called twice.
   */
  public void addActionListener(ActionType type, ActionListener listener) {
    switch (type) {
      case CHANGE_DATE_TIME: {
        actionListeners.add(new TypedActionListener(ActionType.CHANGE_TIME, listener));
      }
      case CHANGE_DATE: {
        actionListeners.add(new TypedActionListener(ActionType.CHANGE_DAY, listener));
        actionListeners.add(new TypedActionListener(ActionType.CHANGE_MONTH, listener));
        actionListeners.add(new TypedActionListener(ActionType.CHANGE_YEAR, listener));
      }
      break;
      case CHANGE_DAY: {
        actionListeners.add(new TypedActionListener(type, listener));
      }
      break;
      case CHANGE_MONTH: {
        actionListeners.add(new TypedActionListener(type, listener));
      }
      break;
      case CHANGE_TIME: {
        actionListeners.add(new TypedActionListener(type, listener));
      }
      break;
      case CHANGE_YEAR: {
        actionListeners.add(new TypedActionListener(type, listener));
      }
      break;
      case DOUBLE_CLICK_DAY: {
        actionListeners.add(new TypedActionListener(type, listener));
      }
      break;
    }
  }

  /**
   * The plain listener hears every date and time change but not double clicks.
   */
  public void addActionListener(ActionListener listener) {
    addActionListener(ActionType.CHANGE_DATE_TIME, listener);
  }

  /**
   * Matching is by identity, so one call undoes every registration of that listener, whatever its
   * types.
   */
  public void removeActionListener(ActionListener listener) {
    // listeners are stored wrapped, so every wrapper of this listener is removed
    Iterator<TypedActionListener> iterator = actionListeners.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().getListener() == listener) iterator.remove();
    }
  }

  public static CalendarField getCalendarFieldTime(@Nullable final Calendar calendar) {
    return new CalendarField(calendar, false, true);
  }

  public static CalendarField getCalendarFieldDate(@Nullable final Calendar calendar) {
    return new CalendarField(calendar, true, false);
  }

  public static CalendarField getCalendarFieldDateTime(@Nullable final Calendar calendar) {
    return new CalendarField(calendar, true, true);
  }

  public enum ActionType {
    CHANGE_DAY,
    CHANGE_YEAR,
    CHANGE_MONTH,
    CHANGE_TIME,
    CHANGE_DATE,
    CHANGE_DATE_TIME,
    DOUBLE_CLICK_DAY
  }

  /**
   * Table model over the shared grid values; it moves temp to a new month or year, recomputes and
   * notifies the grid, which redraws every cell.
   */
  private class DateTableModel extends AbstractTableModel {

    final String[] days;

    public DateTableModel() {
      // getShortWeekdays is indexed by the Calendar weekday constants 1 to 7, which getDayWeek
      // produces.
      days = symbols.getShortWeekdays();
      updateDayValue();
    }

    /**
     * temp is moved first because updateDayValue reads month lengths from it.
     */
    public void setMonth(int month) {
      temp.set(Calendar.MONTH, month);
      updateDayValue();
      fireTableDataChanged();
    }

    public void setYear(int year) {
      temp.set(Calendar.YEAR, year);
      updateDayValue();
      fireTableDataChanged();
    }


    @Override
    public int getRowCount() {
      return weeksOfMonth;
    }

    @Override
    public int getColumnCount() {
      return DAYS_OF_WEEK;
    }

    @Override
    public String getColumnName(int columnIndex) {
      return days[getDayWeek(columnIndex)];
    }

    @Nullable
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      return getVisibleDay(rowIndex, columnIndex);
    }

    @NotNull
    public Color getBackground(int rowIndex, int columnIndex) {
      return backgroundTable;
    }

    @NotNull
    public Color getForeground(int rowIndex, int columnIndex) {
      return getColorDayWeek(rowIndex, columnIndex, foregroundWorkday, foregroundHoliday);
    }

    @NotNull
    public Color getColumnBackground(int column) {
      return backgroundHeader;
    }

    @NotNull
    public Color getColumnForeground(int column) {
      return getColorDayWeek(-1, column, foregroundWorkday, foregroundHoliday);
    }
  }

  /**
   * Moves the grid to the chosen year and reports CHANGE_YEAR.
   */
  private class SelectYear implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      YearField yearField = (YearField) e.getSource();
      if (tm != null) tm.setYear(yearField.getYear());
      sendActions(ActionType.CHANGE_YEAR);
    }
  }

  /**
   * Pairs a listener with the single event type it was registered for.
   */
  private class TypedActionListener {

    private ActionType type;
    private ActionListener listener;

    public TypedActionListener(ActionType type, ActionListener listener) {
      this.type = type;
      this.listener = listener;
    }

    public ActionType getType() {
      return type;
    }

    public ActionListener getListener() {
      return listener;
    }
  }

  /**
   * Moves the grid to the chosen month and reports CHANGE_MONTH.
   */
  private class SelectMonth implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      MonthField monthField = (MonthField) e.getSource();
      if (tm != null) tm.setMonth(monthField.getMonth());
      sendActions(ActionType.CHANGE_MONTH);
    }
  }

  private class SelectTime implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      sendActions(ActionType.CHANGE_TIME);
    }
  }

  /**
   * Grid of day buttons with a header row of weekday names; cells are indexed as [column][row] and
   * row or column -1 means no cell is selected.
   */
  private class JSimpleTable extends JPanel {

    private JLabel[] headers;
    private Cell[][] cells;
    private int row = -1;
    private int col = -1;
    private DateTableModel tm;
    private JPanel tablePanel;
    private JPanel headerPanel;

    private JSimpleTable(DateTableModel tm) {
      this.tm = tm;
      tm.addTableModelListener(new RefreshTableModelListener());
      int rows = tm.getRowCount();
      int cols = tm.getColumnCount();


      cells = new Cell[cols][rows];
      headers = new JLabel[cols];
      setLayout(new BorderLayout(0, 0));
      headerPanel = new JPanel(new GridLayout(1, cols));
      for (int i = 0; i < cols; i++) {
        JLabel cell = new JLabel();
        headers[i] = cell;
        cell.setHorizontalAlignment(SwingConstants.CENTER);
        headerPanel.add(cell);
      }
      tablePanel = new JPanel(new GridLayout(rows, cols));
      ActionButtonListener abl = new ActionButtonListener();
      KeyButtonAdapter kba = new KeyButtonAdapter();
      MouseButtonAdapter mba = new MouseButtonAdapter();
      for (int i = 0; i < rows; i++) {
        for (int j = 0; j < cols; j++) {
          Cell cell = new Cell(j, i);
          cells[j][i] = cell;
          cell.setBorder(null);
          cell.addActionListener(abl);
          cell.addKeyListener(kba);
          cell.addMouseListener(mba);
          cell.setMargin(new Insets(2, 2, 2, 2));
          tablePanel.add(cell);
        }
      }
      setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      this.add(headerPanel, BorderLayout.PAGE_START);
      this.add(tablePanel, BorderLayout.CENTER);

      updateContent();
    }

    /**
     * Cells with no day are cleared, disabled and unfocusable. Resetting every cell's colours also
     * wipes the selection highlight, so the last step selects the stored cell again.
     */
    private void updateContent() {
      tablePanel.setBackground(backgroundTable);
      headerPanel.setBackground(backgroundHeader);
      for (int col = 0; col < tm.getColumnCount(); col++) {
        JLabel label = headers[col];
        label.setText(tm.getColumnName(col));
        label.setOpaque(true);
        label.setBackground(tm.getColumnBackground(col));
        label.setForeground(tm.getColumnForeground(col));
        for (int row = 0; row < tm.getRowCount(); row++) {
          Object value = tm.getValueAt(row, col);
          Cell cell = cells[col][row];
          if (value == null) {
            cell.setText("");
            cell.setFocusable(false);
            cell.setEnabled(false);
          } else {
            cell.setText(value.toString());
            cell.setFocusable(true);
            cell.setEnabled(true);
          }
          cell.setBackground(tm.getBackground(row, col));
          cell.setForeground(tm.getForeground(row, col));
        }
      }
      selectCell(col, row);
    }

    /**
     * Restores the model colours of the cell losing selection before highlighting and focusing the
     * new one.
     */
    public void selectCell(int col, int row) {
      if (this.row != -1 && this.col != -1) {
        Cell cell = cells[this.col][this.row];
        cell.setBackground(tm.getBackground(this.row, this.col));
        cell.setForeground(tm.getForeground(this.row, this.col));
      }
      this.col = col;
      this.row = row;
      if (col != -1 && row != -1) {
        Cell cell = cells[this.col][this.row];
        cell.setBackground(selectCellBackground);
        cell.requestFocus();
      }
    }

    private Cell getCell(int col, int row) {
      return cells[col][row];
    }

    public int getSelectedRow() {
      return row;
    }

    public int getSelectedColumn() {
      return col;
    }

    /**
     * Button that remembers its grid position for the key and action listeners.
     */
    private class Cell extends JButton {

      private int col;
      private int row;

      public Cell(int col, int row) {
        this.row = row;
        this.col = col;
        setFocusPainted(false);
      }

      public int getCol() {
        return col;
      }

      public void setCol(int col) {
        this.col = col;
      }

      public int getRow() {
        return row;
      }

      public void setRow(int row) {
        this.row = row;
      }
    }

    private class RefreshTableModelListener implements TableModelListener {
      @Override
      public void tableChanged(TableModelEvent e) {
        updateContent();
      }
    }

    /**
     * Turns a cell click into a date change, switching year and month first when the cell shows a
     * neighbouring month's day.
     */
    private class ActionButtonListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
        Cell cell = (Cell) e.getSource();

        // Local names are swapped: col holds the cell's row and row its column, which matches the
        // (row, col) parameter order of isCorrectMoveSelect, getDayNumber and getVisibleDay.
        int col = cell.getRow();
        int row = cell.getCol();
        if (isCorrectMoveSelect(col, row)) {
          int dayNumber = getDayNumber(col, row);
          int month;
          if (dayNumber < minDay) {
            month = getMonth() - 1;
          } else if (dayNumber > maxDay) {
            month = getMonth() + 1;
          } else {
            month = getMonth();
          }
          int year = getYear();

          // Wraps across a year boundary: a leading cell in a January grid gives month -1,
          // becoming month 11 of the year before.
          if (month < 0) {
            month = 11;
            year -= 1;
          } else if (month > 11) {
            month = 0;
            year += 1;
          }
          int day = getVisibleDay(col, row);
          // The lock makes any sendActions call made while the pickers change return without
          // notifying, so the click reports only through setDay's CHANGE_DAY.
          lockActions.lock();
          try {
            if (year != getYear())
              CalendarField.this.year.setYear(year);
            if (month != getMonth())
              CalendarField.this.month.setMonth(month);
          } finally {
            lockActions.unlock();
          }
          selectCell(getDayOfWeekByDayNumber(day), getWeekByDayNumber(day));
          setDay(day);
        }

      }
    }

    /**
     * Arrow keys move to a neighbouring cell and click it, so the keyboard goes through the same
     * path as the mouse; other keys are ignored.
     */
    private class KeyButtonAdapter extends KeyAdapter {
      @Override
      public void keyPressed(KeyEvent e) {

        Cell cell = (Cell) e.getSource();
        // Same swap as in the click handler: col and newCol are row indexes, row and newRow column
        // indexes, so left and right change the column and up and down the row.
        int col = cell.getRow();
        int row = cell.getCol();
        int newCol = col;
        int newRow = row;
        switch (e.getKeyCode()) {
          case KeyEvent.VK_RIGHT: {
            newRow = row + 1;
          }
          break;
          case KeyEvent.VK_LEFT: {
            newRow = row - 1;
          }
          break;
          case KeyEvent.VK_UP: {
            newCol = col - 1;
          }
          break;
          case KeyEvent.VK_DOWN: {
            newCol = col + 1;
          }
          break;
          default: {
            return;
          }
        }
        // Moves past the grid's edge are dropped instead of wrapping to the next row.
        if (newCol < 0 || newCol >= tm.getRowCount()) return;
        if (newRow < 0 || newRow >= tm.getColumnCount()) return;
        if (isCorrectMoveSelect(newCol, newRow)) {
          getCell(newRow, newCol).doClick();
        }
      }
    }

    /**
     * Reports DOUBLE_CLICK_DAY on any click count of two or more, with no check of which cell was
     * hit.
     */
    private class MouseButtonAdapter extends MouseAdapter {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() >= 2) sendActions(ActionType.DOUBLE_CLICK_DAY);
      }
    }
  }
}
