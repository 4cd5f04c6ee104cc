/*
 * Reads the result of a select command and turns its JDBC ResultSet into a DataSet, either eagerly
 * as an InMemoryDataSet filled up to a row limit or lazily through the inner RSDataSet, which
 * reads rows on demand. Column labels are read once, upper-cased and cached together with a
 * name-to-index map. Types are resolved once: from the metamodel through the select list aliases
 * when the reader was built from a query, otherwise from the given table fields, with the JDBC
 * column type as fallback. Both reading paths share rs and currentPosition, and reaching the end
 * of the rows closes the command and keeps its row count.
 */
package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.jdbc.DBFunctions;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLQueryType;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.HashMapString;
import com.galsavex.wc.util.constants.CalcRecordsCount;
import com.galsavex.wc.wcexception.WCException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Чтение данных селекта.
 */
class DDADataReader {

    /** Описание результирующей таблицы - если это просто таблица. */
    private Collection<TableFieldValue> tableFields;

    /** Описание результирующей таблицы - если это select. */
    private SQLQuery sql;

    /** SELECT */
    private DDASelectCommand command;

    /**
     * Результирующая выборка из Jdbc.
     */
    private ResultSet rs;

    /**
     * Типы столбцов.
     */
    private int[] types = null;

    /**
     * Заголовки столбцов в SQL-запросе.
     */
    private String[] columns = null;

    /**
     * Функции доступа к данным.
     */
    private DBFunctions dbFunctions;

    /**
     * Текущая позиция курсора.
     */
    private int currentPosition = -1;

    /**
     * The row count of the closed command.
     */
    private int rowCount;

    /**
     * Mapping colName -> colNum
     */
    private Map<String, Integer> colNameToColNum;
    private String model;

    /**
     * @param sql - описание запроса
     * @param command - SELECT, RS
     * @param dbFunctions - провайдер БД
     */
    DDADataReader(@NotNull final String model, @NotNull final SQLQuery sql,
                  @NotNull final DDASelectCommand command, @NotNull final DBFunctions dbFunctions) throws DDAException {
        this.model = model;
        this.sql = sql;
        // Only SELECT and UNION queries are accepted; any other type fails with a
        // ClassCastException whose message is the query type.
        if (sql.getQueryType() != SQLQueryType.SELECT && sql.getQueryType() != SQLQueryType.UNION) {
            throw new ClassCastException(String.valueOf(sql.getQueryType()));
        }
        this.command = command;
        try {
            // The result set is taken from the command once, here; an SQLException becomes
            // UNKNOWN_DATA_BASE_ERROR.
            rs = command.getResultSet();
        } catch (final SQLException e) {
            throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
        }
        this.dbFunctions = dbFunctions;
    }

    /**
     * This constructor leaves sql null, which makes getTypes take the type of each column from the
     * matching table field instead of from the query.
     */
    DDADataReader(@NotNull final String model, @NotNull final Collection<TableFieldValue> tableFields,
                  @NotNull final DDASelectCommand command, @NotNull final DBFunctions dbFunctions) throws DDAException {
        this.model = model;
        this.tableFields = tableFields;
        this.command = command;
        try {
            rs = command.getResultSet();
        } catch (final SQLException e) {
            throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
        }
        this.dbFunctions = dbFunctions;
    }

    /**
     * Получение массива заголовков столбцов во всех наборах результата.
     */
    public String[] getColumns() throws DDAException {
        // Computed on the first call and reused afterwards, so later calls return the same array.
        if (columns != null) {
            return columns;
        }
        try {
            final ResultSetMetaData metaData = rs.getMetaData();
            final int columnCount = metaData.getColumnCount();
            columns = new String[columnCount];
            for (int i = 1; i <= columnCount; i++) {
                // Labels are upper-cased, so a column labelled "name" is stored and looked up as
                // "NAME".
                final String columnName = metaData.getColumnLabel(i).toUpperCase();
                columns[i - 1] = columnName;
            }
            // Built next to columns and holding zero-based indexes; RSDataSet needs it for every
            // lookup by name, so getColumns has to run before a lazy data set is used.
            colNameToColNum = new HashMapString();
            for (int i = 0; i < columns.length; i++) {
                colNameToColNum.put(columns[i], i);
            }
            return columns;
        } catch (final SQLException e) {
            throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
        }
    }

    /**
     * Получение массива типов столбцов во всех наборах результата.
     */
    private int[] getTypes() throws DDAException {
        if (types != null) {
            return types;
        }
        try {
            // Fills columns first, because the types array is sized and indexed by it.
            getColumns();
            final ResultSetMetaData metaData = rs.getMetaData();
            final int columnCount = columns.length;
            types = new int[columnCount];

            if (sql != null) {
                // сложная часть . Типизация результата.
                final Map<String, SQLField> fieldAliases = ExtraFunc.getFieldAliasToSQLField(ExtraFunc.trySelect(sql));
                final String mainTable = ExtraFunc.getMainTableName(ExtraFunc.trySelect(sql));
                final Map<String, TableValue> tables = new HashMap<String, TableValue>();

                // стандартные таблицы модели
                MetaModelManager manager = AccessController.doPrivileged(new PrivilegedAction<MetaModelManager>() {
                    @Override
                    public MetaModelManager run() {
                        try {
                            return ServerManagerFactory.getInstance().getManager(model);
                        } catch (final WCException e) {
                            return null;
                        }
                    }
                });

                for (int i = 1; i <= columnCount; i++) {
                    final SQLField sqlField = fieldAliases.get(columns[i - 1]);
                    // A column with no matching alias, such as a computed expression, gets its
                    // type from the JDBC column type.
                    if (sqlField == null) {
                        types[i - 1] = FieldTypes.getTypeBySqlType(metaData.getColumnType(i));
                        continue;
                    }
                    String tableName = sqlField.getTable();
                    // An unqualified field falls back to the main table of the select; if neither
                    // is known the reader fails.
                    if (tableName == null) {
                        tableName = mainTable;
                    }
                    if (tableName == null) {
                        throw new DDAException(0, "table not found for field alias " + columns[i - 1]);
                    }
                    // Caches tables by name, so several columns of one table cost a single lookup.
                    TableValue tableValue = tables.get(tableName);
                    if (tableValue == null) {
                        tableValue = TableValue.getTableByName(tableName, manager);
                        tables.put(tableName, tableValue);
                    }
                    if (tableValue == null) {
                        throw new DDAException(0, "Table " + tableName + " not found");
                    }
                    final TableFieldValue fieldValue = tableValue.getTableFieldByName(sqlField.getField());
                    if (fieldValue == null) {
                        throw new DDAException(0,
                                "Field " + sqlField.getField() + " not found in table " + tableValue);
                    }
                    types[i - 1] = fieldValue.getType();
                    // поле мультитипа, а СУБД вернула другой тип - читаем как тип 1
                    if (types[i - 1] == FieldTypes.CLOB
                            && FieldTypes.getTypeBySqlType(metaData.getColumnType(i)) != FieldTypes.CLOB) {
                        types[i - 1] = FieldTypes.STRING;
                    }
                }
            } else {
                // Indexes the table fields by name, so the upper-cased column labels can be
                // matched to them.
                final Map<String, TableFieldValue> tfm = new HashMapString(tableFields.size());
                for (TableFieldValue tableField : tableFields) {
                    tfm.put(tableField.getName(), tableField);
                }
                for (int i = 1; i <= columnCount; i++) {
                    final TableFieldValue tableField = tfm.get(columns[i - 1]);
                    if (tableField == null) {
                        types[i - 1] = FieldTypes.getTypeBySqlType(metaData.getColumnType(i));
                    } else {
                        types[i - 1] = tableField.getType();
                    }
                }
            }
        } catch (final SQLException e) {
            throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
        } catch (final Exception e) {
            throw new DDAException(0, e);
        }
        return types;
    }

    /**
     * Получение количества загруженных записей SELECT.
     */
    public int getRowCount() {
        // After close the command is gone, so the count saved from it is returned instead.
        return command == null ? rowCount : command.getRowCount();
    }

    /**
     * Обработка набора данных с загрузкой в DataSet
     *
     * @param limit требуемое количество строк в выборке (отрицательное - все)
     */
    public DataSet readData(int limit) throws DDAException {
        // A negative limit never reaches zero by decrementing, so all rows are read. With limit 2
        // and 5 rows, two rows are returned and the reader stays open; with limit 10 and 3 rows,
        // next turns false at limit 7 and the reader is closed.
        try {
            getColumns();
            getTypes();
            // Passes the index of the next row to read, 0 on the first call, so a later call goes
            // on from where the last one stopped.
            InMemoryDataSet dataSet = new InMemoryDataSet(columns, types, currentPosition + 1);
            // After close the data set still has columns and types but no rows.
            if (rs == null) {
                return dataSet;
            }
            // The limit is tested before rs.next, so no row beyond the limit is consumed from the
            // cursor.
            while (limit != 0 && rs.next()) {
                currentPosition++;
                List<Object> rec = new ArrayList<Object>();
                for (int i = 0; i < columns.length; i++) {
                    Object value = null;
                    try {
                        value = dbFunctions.getFieldFromSQL(rs, i + 1, types[i]);
                    } catch (Exception e) {
                        System.out.println("COLUMN " + i + ", NAME=" + columns[i] + ", TYPE=" + types[i]);
                        // A failure reading one value fails the whole call with code 7605 and the
                        // column name.
                        throw new DDAException(7605, e, new Object[]{columns[i]});
                    }
                    rec.add(value);
                }
                dataSet.addRow(rec);
                limit--;
            }
            // A nonzero limit here means the rows ran out before the limit did; a limit that ends
            // exactly on the last row leaves the reader open.
            if (limit != 0) {
                closeAtEnd();
            }
            return dataSet;
        } catch (final SQLException e) {
            throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
        }
    }

    /**
     * Возвращает выборку как DataSet.
     * При этом все записи читаются из СУБД по мере прохода по выборке.
     */
    public DataSet readData() throws DDAException {
        // Columns and types are resolved before the lazy data set is created, because it reads
        // both arrays and the name map without resolving them itself.
        getColumns();
        getTypes();
        return new RSDataSet();
    }

    /**
     * Закрытие выборки.
     */
    public void close() {
        // Can be called repeatedly. rs is set to null, so later next() returns false and getField
        // throws code 7601; the command's row count stays the reader's.
        if (command != null) {
            command.close();
            rowCount = command.getRowCount();
            command = null;
            rs = null;
        }
    }

    /**
     * Closes at the end of the rows: a count still delayed is then the number of rows read.
     */
    private void closeAtEnd() {
        close();
        // A delayed count is replaced by the number of rows read; e.g. after rows 0 to 4,
        // currentPosition is 4 and the count becomes 5.
        if (rowCount == CalcRecordsCount.Delayed.getResultConstant()) {
            rowCount = currentPosition + 1;
        }
    }

    /**
     * Ленивое чтение данных.
     * Записи загружаются по одной по мере чтения.
     */
    private class RSDataSet implements DataSet {

        /**
         * Works on the reader's own rs and currentPosition, so moving this data set also moves the
         * reader.
         */
        @Override
        public String[] getColumnNames() {
            return columns;
        }

        public int[] getColumnTypes() {
            return types;
        }

        public int getFieldType(final int index) {
            return getColumnTypes()[index];
        }

        @Override
        public int getFieldType(final String name) {
            // An unknown name has no map entry, so unboxing the null index throws
            // NullPointerException.
            return getFieldType(colNameToColNum.get(name).intValue());
        }

        @Override
        public boolean hasField(final String name) {
            return colNameToColNum.containsKey(name);
        }

        @Override
        public boolean next() throws DDAException {
            // Once the reader is closed there are no more rows.
            if (rs == null) {
                return false;
            }
            try {
                final boolean next = rs.next();
                if (next) {
                    currentPosition++;
                } else {
                    // Running past the last row closes the command right away and fixes the row
                    // count.
                    closeAtEnd();
                }
                return next;
            } catch (final SQLException e) {
                throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
            }
        }

        public int getCurrentRowNumber() {
            return currentPosition;
        }

        @Override
        public Object getField(final String colName) throws DDAException {
            try {
                // An unknown name gives code 7605, and any failure in reading, including 7601 on a
                // closed reader, is also rewrapped as 7605 with the name.
                final Integer colNum = colNameToColNum.get(colName);
                if (colNum == null) {
                    throw new DDAException(7605, new Object[]{colName});
                }
                return getField(colNum.intValue());
            } catch (final Exception e) {
                throw new DDAException(7605, e, new Object[]{colName});
            }
        }

        @Override
        public Object getField(final int colNum) throws DDAException {
            // Reading a field after close fails with code 7601.
            if (rs == null) {
                throw new DDAException(7601);
            }
            try {
                // JDBC columns are 1-based, so the zero-based index is shifted by one.
                return dbFunctions.getFieldFromSQL(rs, colNum + 1, types[colNum]);
            } catch (SQLException e) {
                throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
            }
        }

        @Override
        public Object getField(final String colName, final Object defaultValue) throws DDAException {
            // Unlike getField(String), failures of the read itself are passed on without
            // rewrapping.
            final Integer colNum = colNameToColNum.get(colName);
            if (colNum == null) {
                throw new DDAException(7605, new Object[]{colName});
            }
            return getField(colNum.intValue(), defaultValue);
        }

        /**
         * A SQL NULL comes back as null from getField and is replaced by the default.
         */
        public Object getField(final int colNum, final Object defaultValue) throws DDAException {
            final Object res = getField(colNum);
            if (res == null) {
                return defaultValue;
            }
            return res;
        }

        /**
         * Reads every column of the current row, so next must have returned true first.
         */
        public List<Object> getRow() throws DDAException {
            final List<Object> res = new ArrayList<Object>(columns.length);
            for (int i = 0; i < columns.length; i++) {
                res.add(getField(i));
            }
            return res;
        }
    }
}
