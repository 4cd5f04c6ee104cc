/*
 * Turns a list of row objects into table cells by reflection. Each ColumnInfo names a property and
 * its type; getValueAt reads the property and setValueAt writes it, both searching the row's class
 * and its superclasses and making private members accessible. Columns come from @Column fields at
 * construction or from putColumn later, and each one fires a structure change. Read and write
 * failures are rethrown as IllegalStateException naming the row class.
 */
package com.galsavex.wc.swing.component.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table whose rows are objects of one class and whose columns are properties of it: fields
 * marked with @Column (found by parseTitles when the model is made) or properties put with
 * putColumn. A property is read by its getter (getX or isX) or else its field, and written by its
 * setter (setX) or else its field.
 */
public class MutableTableModelAdv<T> extends AbstractTableModel {

    /**
     * Makes the field a column titled value; edit makes its cells editable.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Column {
        String value();

        boolean edit() default false;
    }

    /**
     * One column: the property name used to find the getter, setter or field, its declared type,
     * whether its cells are editable, and the header title.
     */
    private static class ColumnInfo {
        String name;
        Class<?> type;
        boolean edit;
        String title;
    }

    /**
     * Used in error messages and to find the columns at construction.
     */
    private final Class<T> rowClass;
    private List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    private List<T> rows = new ArrayList<T>();

    public MutableTableModelAdv(Class<T> rowClass) {
        this.rowClass = rowClass;
        parseTitles(rowClass);
    }

    /**
     * Puts a column for every field of the class marked with @Column, in declaration order.
     */
    public void parseTitles(Class clazz) {
        // Only fields declared by clazz itself are seen, not inherited ones; calling this again
        // with another class appends more columns.
        for (Field field : clazz.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null)
                putColumn(field, column.edit(), column.value());
        }
    }

    public void putColumn(Field field, boolean edit, String title) {
        putColumn(field.getName(), field.getType(), edit, title);
    }

    public void putColumn(String name, Class<?> type, boolean edit, String title) {
        ColumnInfo c = new ColumnInfo();
        c.name = name;
        c.type = type;
        c.edit = edit;
        c.title = title;
        columns.add(c);
        // Each call fires a structure change, so the JTable rebuilds its columns every time.
        fireTableStructureChanged();
    }

    public T getRow(int row) {
        return rows.get(row);
    }

    /**
     * A copy of the list; the row objects themselves are shared.
     */
    public List<T> getRows() {
        return new ArrayList<T>(rows);
    }

    public void addRow(T row) {
        rows.add(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void addRows(Collection<? extends T> newRows) {
        // Returning early avoids firing an insert whose first row is past its last.
        if (newRows == null || newRows.isEmpty())
            return;
        int first = rows.size();
        rows.addAll(newRows);
        fireTableRowsInserted(first, rows.size() - 1);
    }

    public void updateRow(int index, T row) {
        rows.set(index, row);
        fireTableRowsUpdated(index, index);
    }

    public void removeRow(T row) {
        // Finds the first row that is equal by equals; a row not in the model is ignored.
        int index = rows.indexOf(row);
        if (index >= 0) {
            rows.remove(index);
            fireTableRowsDeleted(index, index);
        }
    }

    /**
     * Removes the rows at the model indexes, in any order.
     */
    public void removeRows(int[] indexes) {
        int[] sorted = indexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--)
            rows.remove(sorted[i]);
        fireTableDataChanged();
    }

    public void clear() {
        rows.clear();
        fireTableDataChanged();
    }

    /**
     * The values of the named property over all rows.
     */
    public <V> List<V> getColumnValues(String name, Class<V> type) {
        List<V> values = new ArrayList<V>(rows.size());
        // Class.cast throws ClassCastException on a mismatch, outside the IllegalStateException
        // wrapping. For a primitive property, pass the boxed class, because a cast to int.class
        // fails on any non-null value.
        for (T row : rows)
            values.add(type.cast(read(row, name)));
        return values;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).title;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        Class<?> type = columns.get(column).type;
        // JTable picks default renderers and editors by column class, so an int field is reported
        // as Integer and a boolean field as Boolean, which gets a check box.
        return type.isPrimitive() ? boxed(type) : type;
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // Any primitive not matched above, which for a field can only be char, ends here.
        return Character.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columns.get(columnIndex).edit;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return read(rows.get(rowIndex), columns.get(columnIndex).name);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ColumnInfo c = columns.get(columnIndex);
        write(rows.get(rowIndex), c.name, c.type, aValue);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    private static String capitalized(String name) {
        // Upper-cases only the first letter: "count" gives "Count". An empty name fails with an
        // index exception, which read and write wrap.
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private Object read(T row, String name) {
        try {
            for (String prefix : new String[] {"get", "is"}) {
                // For the property active, getActive is tried before isActive. Only methods with
                // no parameters match, searched from the row's runtime class upward.
                Method getter = findMethod(row.getClass(), prefix + capitalized(name));
                if (getter != null) {
                    getter.setAccessible(true);
                    return getter.invoke(row);
                }
            }
            // Used when neither getter exists; a missing field makes findField throw, and that is
            // wrapped below.
            Field field = findField(row.getClass(), name);
            field.setAccessible(true);
            return field.get(row);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + name + " of " + rowClass.getName(), e);
        }
    }

    private void write(T row, String name, Class<?> type, Object value) {
        try {
            Class<?> c = row.getClass();
            while (c != null) {
                try {
                    // The setter must take exactly the column type. For an int column,
                    // setCount(int) matches but setCount(Integer) does not, and the field is
                    // written instead.
                    Method setter = c.getDeclaredMethod("set" + capitalized(name), type);
                    setter.setAccessible(true);
                    setter.invoke(row, value);
                    return;
                } catch (NoSuchMethodException e) {
                    c = c.getSuperclass();
                }
            }
            Field field = findField(row.getClass(), name);
            field.setAccessible(true);
            // Field.set unboxes wrapper values for primitive fields and throws
            // IllegalArgumentException on null or a wrong type, which is wrapped below.
            field.set(row, value);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + name + " of " + rowClass.getName(), e);
        }
    }

    private static Method findMethod(Class<?> c, String name) {
        // Stops at the first class that declares the method, so a subclass method hides the
        // superclass one; null means no class up to Object declares it.
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Field findField(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
