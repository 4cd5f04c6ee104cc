/*
 * Registry and builder for a filter form. Field conditions are registered by name in the order
 * they are added. Each union method takes its children by name (or all still ungrouped ones),
 * marks them grouped and registers a group over them, so groups can nest. initData fills list
 * conditions from the database, install lays out every editor including those of grouped children,
 * and getComponentsWithGroups returns only the top level for the caller to combine.
 */
package com.galsavex.wc.swing.filter;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.util.FieldTypes;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Builds a table filter: conditions on fields (text, date and number intervals, check boxes,
 * choices) registered by name, and groups joining them (by OR, or through a foreign key). install
 * lays the editors out; getComponentsWithGroups gives the conditions not inside a group, whose
 * elements AbstractGroupFilter.getGroupElement joins.
 */
public class FilterComponentFactory {

    /**
     * Keyed by name in insertion order, which fixes both the layout order and the order of the
     * top-level list. Adding a second condition under an existing name replaces the first but
     * keeps its original position.
     */
    private final Map<String, FilterComponent> components = new LinkedHashMap<String, FilterComponent>();
    /**
     * Every condition that has been taken into a group. Membership is tested by identity, because
     * FilterComponent does not override equals.
     */
    private final List<FilterComponent> grouped = new ArrayList<FilterComponent>();

    private void add(FilterComponent component) {
        components.put(component.getName(), component);
    }

    /**
     * Gives null when no condition has the name.
     */
    public FilterComponent getFilterComponent(String name) {
        return components.get(name);
    }

    /** The text contained in the field, letter case ignored. */
    public void addText(String name, String title, MetaObject field) {
        add(new TextFilter(name, title, field));
    }

    /** Several values of the field, separated by commas, semicolons or line breaks. */
    public void addInText(String name, String title, MetaObject field) {
        add(new InTextFilter(name, title, field));
    }

    /** Dates from and to (both days included); either may be left empty. */
    public void addDateInterval(String name, String title, MetaObject field) {
        add(new DateIntervalFilter(name, title, field));
    }

    /** Numbers from and to (both included); either may be left empty. */
    public void addNumberInterval(String name, String title, MetaObject field) {
        add(new NumberIntervalFilter(name, title, field));
    }

    /** When ticked, the field equals the value (IS NULL for null). */
    public void addSimpleCheck(String name, String title, MetaObject field, Object value) {
        add(new SimpleCheckFilter(name, title, field, SQLOperator.EQUAL, value));
    }

    /**
     * When ticked, the field compares to the value by the operator (SQLOperator codes, e.g. 11 for
     * &gt;=); with a null value 13 gives IS NULL and 14 IS NOT NULL.
     */
    public void addSimpleCheck(String name, String title, MetaObject field, int operId, Object value) {
        add(new SimpleCheckFilter(name, title, field, operId, value));
    }

    /** Any of the chosen values (read by initData). */
    public void addInValues(String name, String title, MetaObject field) {
        add(new InValuesFilter(name, title, field));
    }

    /** The one chosen value (read by initData). */
    public void addComboBoxValues(String name, String title, MetaObject field) {
        add(new ComboBoxValuesFilter(name, title, field));
    }

    /**
     * The children (all ungrouped conditions so far when none are named) joined through the
     * foreign key field; see AbstractGroupFilter.LinkGroupFilter.
     */
    public void unionGroupChildFilter(String name, MetaObject fkField, String... children) {
        add(new AbstractGroupFilter.LinkGroupFilter(name, fkField, take(children)));
    }

    /**
     * As unionGroupChildFilter with a further condition on the linked rows.
     */
    public void unionGroupChildFilter(String name, MetaObject fkField, SQLElement extraCondition, String... children) {
        add(new AbstractGroupFilter.LinkGroupFilter(name, fkField, extraCondition, take(children)));
    }

    /** NOT of the children joined by AND. */
    public void unionGroupNotFilter(String name, String... children) {
        add(new AbstractGroupFilter.NotGroupFilter(name, take(children)));
    }

    /** Choice children checked against the values of the query's first column. */
    public void unionGroupLinkFilter(String name, SQLSelect query, String... children) {
        add(new AbstractGroupFilter.QueryGroupFilter(name, query, take(children)));
    }

    /**
     * As unionGroupChildFilter: the direction of the link follows the table of the children.
     */
    public void unionGroupParentFilter(String name, MetaObject fkField, String... children) {
        add(new AbstractGroupFilter.LinkGroupFilter(name, fkField, take(children)));
    }

    /** The children joined by OR. */
    public void unionGroupOrFilter(String name, String... children) {
        add(new AbstractGroupFilter.OrGroupFilter(name, take(children)));
    }

    private List<FilterComponent> take(String[] names) {
        List<FilterComponent> result = new ArrayList<FilterComponent>();
        // With no names, every registered condition and group that is not yet grouped is taken, in
        // add order, so a union call with no names wraps everything registered and still
        // ungrouped.
        if (names.length == 0) {
            for (FilterComponent c : components.values()) {
                if (!grouped.contains(c))
                    result.add(c);
            }
        } else {
            for (String n : names) {
                FilterComponent c = components.get(n);
                // An unknown name fails at once, before anything is marked grouped or registered,
                // so a failed call leaves the factory unchanged.
                if (c == null)
                    throw new IllegalArgumentException("No filter " + n);
                // A named condition that is already inside another group is not refused, so it can
                // end up in two groups.
                result.add(c);
            }
        }
        // Marking the children grouped removes them from the top level; the new group stays top
        // level until another group takes it.
        grouped.addAll(result);
        return result;
    }

    /**
     * The conditions and groups that are not inside a group, in the order they were added.
     */
    public List<FilterComponent> getComponentsWithGroups() {
        List<FilterComponent> result = new ArrayList<FilterComponent>();
        for (FilterComponent c : components.values()) {
            if (!grouped.contains(c))
                result.add(c);
        }
        return result;
    }

    /**
     * Reads the choices of the named list condition (see AbstractFilterListComponent.initData).
     */
    public void initData(String name, DataAccessInterface dai, SQLSelect select, String codeName, List<String> names)
            throws DDAException {
        ((AbstractFilterListComponent) components.get(name)).initData(dai, select, codeName, names);
    }

    /**
     * Convenience overload; the names array is wrapped as a fixed-size list.
     */
    public void initData(String name, DataAccessInterface dai, SQLSelect select, String codeName, String... names)
            throws DDAException {
        initData(name, dai, select, codeName, Arrays.asList(names));
    }

    /**
     * Reads the choices of the named list condition from the table: the codes are its primary
     * key, the texts its name field.
     */
    public void initData(String name, DataAccessInterface dai, TableValue table) throws DDAException, MetaException {
        // The table must have a field of logical type NAME. The select reads it and the primary
        // key, and only the name becomes choice text.
        String nameField = MetaUtil.getTableFieldByLogicalType(table, FieldLogicalType.NAME).getName();
        String codeName = MetaUtil.getPkFieldByTable(table).getName();
        SQLSelect select = new SQLSelect();
        select.setTable(table.getName());
        select.addSelectField(nameField);
        select.addSelectField(codeName);
        initData(name, dai, select, codeName, Collections.singletonList(nameField));
    }

    /**
     * Reads the choices of the named list condition from the table: the codes from codeField, the
     * texts from the name fields joined by spaces.
     */
    public void initData(String name, DataAccessInterface dai, TableValue table, TableFieldValue codeField,
                         TableFieldValue... nameFields) throws DDAException {
        // The name fields go into the select first and the code field last; with no name fields
        // every choice gets an empty text.
        SQLSelect select = new SQLSelect();
        select.setTable(table.getName());
        List<String> names = new ArrayList<String>();
        for (TableFieldValue f : nameFields) {
            select.addSelectField(f.getName());
            names.add(f.getName());
        }
        select.addSelectField(codeField.getName());
        initData(name, dai, select, codeField.getName(), names);
    }

    /**
     * Lays the editors of all conditions into the panel, a titled row each.
     */
    public void install(JPanel panel) {
        panel.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell. Each row resets gridx, weightx, fill
        // and anchor, and gridwidth and weighty change only for the final filler.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        int row = 0;
        for (FilterComponent fc : components.values()) {
            JComponent editor = fc.getComponent();
            // Groups return no editor and take no row, while their children still get a row each
            // because they stay in the map.
            if (editor == null)
                continue;
            c.gridy = row++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            // The label column keeps its natural width; the editor column below takes all extra
            // width.
            panel.add(new JLabel(fc.getTitle()), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(editor, c);
        }
        c.gridy = row;
        c.gridx = 0;
        c.gridwidth = 2;
        // An empty panel below the last row takes all extra height, which keeps the rows at the
        // top.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), c);
    }

    private static String trimmed(JTextField f) {
        // Blank or whitespace-only input counts as not entered.
        String s = f.getText().trim();
        return s.isEmpty() ? null : s;
    }

    private static SQLConst dateConst(Date date) {
        // Dates are passed as DATETIME constants for comparison with the field.
        return new SQLConst(date, FieldTypes.DATETIME);
    }

    private static Object constValue(Object value) {
        // Only threeten LocalDate values are converted to java.util.Date; every other value goes
        // to SQLConst unchanged.
        if (value instanceof org.threeten.bp.LocalDate)
            return FieldTypes.toDate((org.threeten.bp.LocalDate) value);
        return value;
    }

    static class TextFilter extends AbstractFieldFilter {
        private final JTextField text = new JTextField(20);

        TextFilter(String name, String title, MetaObject field) {
            super(name, title, field);
        }

        public JComponent getComponent() {
            return text;
        }

        public SQLElement getElement() throws MetaException {
            // Empty input gives no condition; the match itself is built by
            // GenerateNodes.genStringContains on the qualified column.
            String s = trimmed(text);
            return s == null ? null : GenerateNodes.genStringContains(sqlField(), new SQLConst(s, FieldTypes.STRING));
        }
    }

    static class InTextFilter extends AbstractFieldFilter {
        private final JTextField text = new JTextField(20);

        InTextFilter(String name, String title, MetaObject field) {
            super(name, title, field);
        }

        public JComponent getComponent() {
            return text;
        }

        public SQLElement getElement() throws MetaException {
            List<String> values = new ArrayList<String>();
            // Splits on comma, semicolon or newline and trims each piece. The text "a, b;;c"
            // followed by CR LF gives a, b and c, since empty pieces are dropped and trim also
            // removes the carriage return.
            for (String s : text.getText().split("[,;\\n]")) {
                if (!s.trim().isEmpty())
                    values.add(s.trim());
            }
            // The values are passed to genFieldInConsts as strings.
            return values.isEmpty() ? null : GenerateNodes.genFieldInConsts(getTable().getName(), field().getName(), values);
        }
    }

    static class DateIntervalFilter extends AbstractFieldFilter {
        private final CalendarComboBox from = new CalendarComboBox(true, false);
        private final CalendarComboBox to = new CalendarComboBox(true, false);
        private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

        DateIntervalFilter(String name, String title, MetaObject field) {
            super(name, title, field);
            panel.add(new JLabel("с"));
            panel.add(from);
            panel.add(new JLabel("по"));
            panel.add(to);
        }

        public JComponent getComponent() {
            return panel;
        }

        /**
         * From gives field >= the start of that day, and to gives field < the start of the next
         * day. The whole last day therefore matches even when the field holds a time: to on day D
         * gives the bound D+1 at 00:00. Either end alone gives a one-sided condition.
         */
        public SQLElement getElement() throws MetaException {
            SQLElement result = null;
            if (from.getDate() != null)
                result = GenerateNodes.genDateGreaterEquals(sqlField(), dateConst(startOfDay(from.getDate(), 0)));
            if (to.getDate() != null)
                result = GenerateNodes.and(result, GenerateNodes.genDateLess(sqlField(), dateConst(startOfDay(to.getDate(), 1))));
            return result;
        }

        /**
         * Truncates to midnight in the default time zone, then adds days with Calendar so month
         * and year ends roll over; the last day of a month plus one gives the first of the next
         * month.
         */
        private static Date startOfDay(Date date, int addDays) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DAY_OF_MONTH, addDays);
            return c.getTime();
        }
    }

    static class NumberIntervalFilter extends AbstractFieldFilter {
        private final JTextField from = new JTextField(8);
        private final JTextField to = new JTextField(8);
        private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

        NumberIntervalFilter(String name, String title, MetaObject field) {
            super(name, title, field);
            panel.add(new JLabel("от"));
            panel.add(from);
            panel.add(new JLabel("до"));
            panel.add(to);
        }

        public JComponent getComponent() {
            return panel;
        }

        /**
         * A text that is no number (comma or point as decimal sign) throws NumberFormatException.
         */
        public SQLElement getElement() throws MetaException {
            SQLElement result = null;
            // Blank fields are left out, so one bound alone gives a one-sided condition and both
            // bounds match values between them inclusive. A from above to matches nothing.
            String f = trimmed(from), t = trimmed(to);
            if (f != null)
                result = new SQLExpression(SQLOperator.GREATER_EQUAL, sqlField(), new SQLConst(Double.parseDouble(f.replace(',', '.'))));
            if (t != null)
                result = GenerateNodes.and(result, new SQLExpression(SQLOperator.LESS_EQUAL, sqlField(),
                        new SQLConst(Double.parseDouble(t.replace(',', '.')))));
            return result;
        }
    }

    static class SimpleCheckFilter extends AbstractFieldFilter {
        private final JCheckBox check = new JCheckBox();
        private final int operId;
        private final Object value;

        SimpleCheckFilter(String name, String title, MetaObject field, int operId, Object value) {
            super(name, title, field);
            this.operId = operId;
            this.value = value;
        }

        public JComponent getComponent() {
            return check;
        }

        public SQLElement getElement() throws MetaException {
            // When unticked there is no condition, whatever the value.
            if (!check.isSelected())
                return null;
            if (value == null)
                return operId == SQLOperator.NOT_EQUAL ? GenerateNodes.genIsNotNull(sqlField()) : GenerateNodes.genIsNull(sqlField());
            Object v = constValue(value);
            // A LocalDate or Date value becomes a DATETIME constant; other values use the
            // one-argument SQLConst.
            SQLConst c = v instanceof Date ? dateConst((Date) v) : new SQLConst(v);
            return new SQLExpression(operId, sqlField(), c);
        }
    }

    static class InValuesFilter extends AbstractFilterListComponent {
        private final DefaultListModel<Choice> model = new DefaultListModel<Choice>();
        private final JList<Choice> list = new JList<Choice>(model);
        private final JScrollPane scroll = new JScrollPane(list);

        InValuesFilter(String name, String title, MetaObject field) {
            super(name, title, field);
            // Four rows are visible, and the list keeps JList's default multiple-interval
            // selection, so several values can be chosen.
            list.setVisibleRowCount(4);
        }

        public JComponent getComponent() {
            return scroll;
        }

        protected void setChoices(List<Choice> choices) {
            // The model is cleared first, so calling initData again replaces the choices and drops
            // any selection.
            model.clear();
            for (Choice c : choices)
                model.addElement(c);
        }

        public List<Object> getSelectedCodes() {
            List<Object> codes = new ArrayList<Object>();
            for (Choice c : list.getSelectedValuesList())
                codes.add(c.getCode());
            return codes;
        }

        public SQLElement getElement() throws MetaException {
            List<Object> codes = getSelectedCodes();
            // Nothing selected means no condition; several selections become one IN list on the
            // qualified field.
            return codes.isEmpty() ? null : GenerateNodes.genFieldInConsts(getTable().getName(), field().getName(), codes);
        }
    }

    static class ComboBoxValuesFilter extends AbstractFilterListComponent {
        /**
         * The empty string is a placeholder first item meaning no choice. It is not a Choice, so
         * getSelectedCodes returns nothing for it.
         */
        private final JComboBox<Object> combo = new JComboBox<Object>(new DefaultComboBoxModel<Object>(new Object[] {""}));

        ComboBoxValuesFilter(String name, String title, MetaObject field) {
            super(name, title, field);
        }

        public JComponent getComponent() {
            return combo;
        }

        protected void setChoices(List<Choice> choices) {
            List<Object> items = new ArrayList<Object>();
            items.add("");
            items.addAll(choices);
            // A new model selects its first item, so reading the choices again resets the combo to
            // the empty placeholder.
            combo.setModel(new DefaultComboBoxModel<Object>(items.toArray()));
        }

        public List<Object> getSelectedCodes() {
            Object selected = combo.getSelectedItem();
            if (!(selected instanceof Choice))
                return Collections.emptyList();
            return Arrays.asList(((Choice) selected).getCode());
        }

        public SQLElement getElement() throws MetaException {
            List<Object> codes = getSelectedCodes();
            // A single selected code still goes through the IN builder, which gives an IN list
            // with one value.
            return codes.isEmpty() ? null : GenerateNodes.genFieldInConsts(getTable().getName(), field().getName(), codes);
        }
    }
}
