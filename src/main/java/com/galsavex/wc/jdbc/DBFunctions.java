/*
 * Turns the engine's typed constants and simple insert and update requests into JDBC calls, and
 * reads typed values back, using PostgreSQL features such as lastval(), lock_timeout and LOCK
 * TABLE. setParameters hands each constant to setParameter, which picks a setter by field type and
 * uses getSqlType for nulls. executeSimpleUpdate and executeSimpleInsert build parameterized SQL,
 * qualify the table through getTableName and bind with setParameters. lockTable opens a
 * transaction on the connection and unlockTable commits it, so the two must be called in pairs on
 * the same connection. The two constructor flags are stored only to be reported back to callers
 * through their getters.
 */
package com.galsavex.wc.jdbc;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleUpdate;
import com.galsavex.wc.util.FieldTypes;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JDBC helper functions of a DBMS: parameter binding, reading typed values, table locks, the
 * last generated key and the column list of a table. This is the standard (SQL-92, PostgreSQL)
 * behaviour; a DBMS with other needs extends it.
 */
public class DBFunctions {
    /**
     * Whether the driver's update count can be relied on; returned as given by
     * returnsCorrectUpdateCount.
     */
    private final boolean correctUpdateCount;
    /**
     * Whether a lock needs a connection of its own; returned as given by isLockNeedNewConnection.
     */
    private final boolean lockNeedNewConnection;

    public DBFunctions(boolean correctUpdateCount, boolean lockNeedNewConnection) {
        this.correctUpdateCount = correctUpdateCount;
        this.lockNeedNewConnection = lockNeedNewConnection;
    }

    /**
     * @return true when the driver's update count is the number of rows changed.
     */
    public boolean returnsCorrectUpdateCount() {
        return correctUpdateCount;
    }

    /**
     * @return true when a table lock holds a connection of its own until unlock.
     */
    public boolean isLockNeedNewConnection() {
        return lockNeedNewConnection;
    }

    /**
     * Binds the constants to the statement's parameters, in order.
     *
     * @param params constants, null - no parameters.
     */
    public void setParameters(@NotNull PreparedStatement pstmt, @Nullable List<SQLConst> params) throws DDAException {
        if (params == null) {
            return;
        }
        try {
            // JDBC parameter indexes start at 1, so constant i goes to marker i + 1.
            for (int i = 0; i < params.size(); i++) {
                SQLConst c = params.get(i);
                setParameter(pstmt, i + 1, c.getValue(), c.getType());
            }
        } catch (SQLException e) {
            // Any failing binding aborts the whole list, and the message carries every constant
            // for diagnosis.
            throw new DDAException("parameters: " + params, 32, e);
        }
    }

    protected void setParameter(PreparedStatement pstmt, int index, Object value, int type) throws SQLException {
        // A null value cannot go through a typed setter, so the field type is mapped to a
        // java.sql.Types code for setNull.
        if (value == null) {
            pstmt.setNull(index, getSqlType(type));
            return;
        }
        switch (type) {
            case FieldTypes.STRING:
            case FieldTypes.CLOB:
                pstmt.setString(index, value.toString());
                break;
            case FieldTypes.BOOLEAN:
                // The value is first passed through FieldTypes.conformTypeNotNull and the result
                // is cast to Boolean.
                pstmt.setBoolean(index, (Boolean) FieldTypes.conformTypeNotNull(value, type));
                break;
            case FieldTypes.DOUBLE:
                pstmt.setDouble(index, ((Number) value).doubleValue());
                break;
            case FieldTypes.INTEGER:
                // A Long is bound as long so values beyond the int range survive; any other Number
                // is narrowed by intValue.
                if (value instanceof Long) {
                    pstmt.setLong(index, (Long) value);
                } else {
                    pstmt.setInt(index, ((Number) value).intValue());
                }
                break;
            case FieldTypes.DATETIME:
                // The java.util.Date is rebuilt as a Timestamp from its milliseconds, keeping the
                // time of day.
                pstmt.setTimestamp(index, new Timestamp(((Date) value).getTime()));
                break;
            case FieldTypes.BLOB:
                pstmt.setBytes(index, (byte[]) value);
                break;
            default:
                pstmt.setObject(index, value);
        }
    }

    /**
     * Only used for nulls; CLOB maps to VARCHAR, matching the setString binding above, and any
     * unlisted type becomes OTHER.
     */
    protected int getSqlType(int type) {
        switch (type) {
            case FieldTypes.INTEGER:
                return Types.INTEGER;
            case FieldTypes.STRING:
                return Types.VARCHAR;
            case FieldTypes.BOOLEAN:
                return Types.BOOLEAN;
            case FieldTypes.DOUBLE:
                return Types.DOUBLE;
            case FieldTypes.BLOB:
                return Types.BINARY;
            case FieldTypes.CLOB:
                return Types.VARCHAR;
            case FieldTypes.DATETIME:
                return Types.TIMESTAMP;
            default:
                return Types.OTHER;
        }
    }

    /**
     * Reads a column as the value class of the field type; null for SQL NULL.
     */
    public Object getFieldFromSQL(@NotNull ResultSet rs, int column, int type) throws SQLException {
        Object value;
        switch (type) {
            case FieldTypes.INTEGER:
                // Read as long and narrowed only when it fits: 42 becomes Integer 42, 3000000000
                // stays a Long.
                long l = rs.getLong(column);
                value = (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) ? (Object) (int) l : (Object) l;
                break;
            case FieldTypes.STRING:
            case FieldTypes.CLOB:
                value = rs.getString(column);
                break;
            case FieldTypes.BOOLEAN:
                value = rs.getBoolean(column);
                break;
            case FieldTypes.DOUBLE:
                value = rs.getDouble(column);
                break;
            case FieldTypes.DATETIME:
                Timestamp t = rs.getTimestamp(column);
                value = t == null ? null : new Date(t.getTime());
                break;
            case FieldTypes.DATE:
                value = FieldTypes.conformTypeNullable(rs.getDate(column), FieldTypes.DATE);
                break;
            case FieldTypes.BLOB:
                value = rs.getBytes(column);
                break;
            default:
                value = rs.getObject(column);
        }
        // Primitive getters return 0 or false for SQL NULL, so wasNull, checked right after the
        // single read in the switch, turns those into null.
        return rs.wasNull() ? null : value;
    }

    /**
     * The key generated by the last insert of this session.
     */
    public Object getLastInsertedPK(@NotNull Connection conn, String tableName, boolean archive,
                                    TableAccessInterface tableAccess) throws DDAException {
        // lastval() returns the value most recently produced by any sequence in this session, not
        // by the named table, so this must run right after the insert and on the same connection.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT lastval()")) {
            return rs.next() ? getFieldFromSQL(rs, 1, FieldTypes.INTEGER) : null;
        } catch (SQLException e) {
            // The table name appears only in the error message; the query does not depend on it.
            throw new DDAException("table: " + tableName, DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
        }
    }

    /**
     * Runs UPDATE table SET field = ?, ... WHERE pk = ? with the values as parameters.
     *
     * @return number of rows changed.
     */
    public int executeSimpleUpdate(@NotNull Connection conn, @NotNull SQLSimpleUpdate update,
                                   TableAccessInterface tableAccess) throws DDAException {
        StringBuilder sql = new StringBuilder("UPDATE ");
        sql.append(getTableName(update.getOrigTable(), update.getOrigTableArch(), tableAccess)).append(" SET ");
        // One slot more than the fields, for the key value bound last.
        List<SQLConst> params = new ArrayList<SQLConst>(update.size() + 1);
        for (int i = 0; i < update.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(update.getField(i).getField()).append(" = ?");
            // Each value must be an SQLConst, or the cast fails before any SQL runs.
            params.add((SQLConst) update.getValue(i));
        }
        // For fields a and b with key id this gives UPDATE t SET a = ?, b = ? WHERE id = ?, with
        // three parameters in that order.
        sql.append(" WHERE ").append(update.getPk()).append(" = ?");
        // The key value is wrapped in a new SQLConst so it binds through the same path as the
        // field values.
        params.add(new SQLConst(update.getPkValue()));
        try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            setParameters(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new DDAException(sql.toString(), DDAErrors.ERROR_SQL_EXECUTE, e);
        }
    }

    /**
     * Runs INSERT INTO table (field, ...) VALUES (?, ...) with the values as parameters.
     *
     * @return number of rows inserted.
     */
    public int executeSimpleInsert(@NotNull Connection conn, @NotNull SQLSimpleInsert insert,
                                   TableAccessInterface tableAccess) throws DDAException {
        StringBuilder sql = new StringBuilder("INSERT INTO ");
        sql.append(getTableName(insert.getOrigTable(), insert.getOrigTableArch(), tableAccess)).append(" (");
        // Markers are built in step with the field names so that their counts and order always
        // match.
        StringBuilder marks = new StringBuilder();
        List<SQLConst> params = new ArrayList<SQLConst>(insert.size());
        for (int i = 0; i < insert.size(); i++) {
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append(insert.getField(i).getField());
            marks.append('?');
            params.add(insert.getValue(i));
        }
        sql.append(") VALUES (").append(marks).append(')');
        try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            setParameters(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new DDAException(sql.toString(), DDAErrors.ERROR_SQL_EXECUTE, e);
        }
    }

    protected String getTableName(String table, boolean archive, @Nullable TableAccessInterface tableAccess) {
        String path = tableAccess == null ? null : tableAccess.getTablePath(table, archive);
        // Path geo and table roads give geo.roads; without a path the name stays unqualified.
        return path == null ? table : path + "." + table;
    }

    /**
     * Columns of a table as the database describes them, in the schema of its cartridge's path, else
     * the connection's; a column that a field of the table in the metamodel names (in any letter
     * case) is that field, with its name and logical type.
     */
    public Collection<TableFieldValue> getTableFields(@NotNull Connection conn, @NotNull BankValue bank,
                                                      @NotNull String tableName, boolean archive) throws DDAException {
        String schema = bank.getTablePath(tableName, archive);
        Map<String, TableFieldValue> known = new HashMap<String, TableFieldValue>();
        TableValue meta = TableValue.getTableByName(tableName, bank.getMetaModelManager());
        for (TableFieldValue field : meta == null ? new ArrayList<TableFieldValue>() : meta.getTableFields()) {
            // Keyed in lower case so that a database column matches its metamodel field in any
            // letter case.
            known.put(field.getName().toLowerCase(), field);
        }
        List<TableFieldValue> fields = new ArrayList<TableFieldValue>();
        try {
            DatabaseMetaData md = conn.getMetaData();
            // getColumns matches names as stored, so the name is folded to the case the database
            // stores unquoted identifiers in.
            String table = md.storesLowerCaseIdentifiers() ? tableName.toLowerCase()
                    : md.storesUpperCaseIdentifiers() ? tableName.toUpperCase() : tableName;
            // Without a schema from the bank, the connection's current schema is searched.
            try (ResultSet rs = md.getColumns(null, schema != null ? schema : conn.getSchema(), table, null)) {
                while (rs.next()) {
                    TableFieldValue field = known.get(rs.getString("COLUMN_NAME").toLowerCase());
                    // A column the metamodel does not know is described from the database alone:
                    // SQL type converted, size kept, logical type ordinary.
                    fields.add(field != null ? field : new TableFieldValue(null, rs.getString("COLUMN_NAME"),
                            rs.getString("REMARKS"), true, false, FieldTypes.getTypeBySqlType(rs.getInt("DATA_TYPE")),
                            rs.getInt("COLUMN_SIZE"), FieldLogicalType.ORDINARY, null));
                }
            }
        } catch (SQLException e) {
            throw new DDAException("table: " + tableName, DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
        }
        return fields;
    }

    /**
     * Locks a table until unlockTable; the connection must not be in autocommit after this.
     *
     * @param write   exclusive lock, otherwise a shared one.
     * @param ntenths wait for the lock at most that many tenths of a second, 0 - no wait.
     * @param log     not used by the standard DBMS.
     * @return lock id for unlockTable.
     */
    public Object lockTable(@NotNull Connection conn, BankValue bank, @NotNull String table, boolean write,
                            int ntenths, int log) throws DDAException {
        String name = getTableName(table, false, bank == null ? null : new TableAccessMmm(bank));
        try {
            // SET LOCAL and LOCK TABLE only last until the transaction ends, so autocommit is
            // switched off first; unlockTable commits and restores it.
            conn.setAutoCommit(false);
            try (Statement st = conn.createStatement()) {
                // Tenths of a second become milliseconds: 5 gives 500.
                st.execute("SET LOCAL lock_timeout = " + Math.max(ntenths, 0) * 100);
                st.execute("LOCK TABLE " + name + (write ? " IN EXCLUSIVE MODE" : " IN SHARE MODE")
                        + (ntenths == 0 ? " NOWAIT" : ""));
            }
        } catch (SQLException e) {
            try {
                // The failed transaction is ended and autocommit restored so the connection can be
                // used again; a failure here is attached to the original error, not thrown in its
                // place.
                conn.rollback();
                conn.setAutoCommit(true);
            } catch (SQLException ex) {
                e.addSuppressed(ex);
            }
            throw new DDAException("lock " + name, DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
        }
        // The qualified table name serves as the lock id.
        return name;
    }

    /**
     * Ends the transaction that holds the lock.
     */
    public void unlockTable(@NotNull Connection conn, Object lockId) throws DDAException {
        try {
            // The commit also ends any other work done on this connection since lockTable.
            conn.commit();
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            // The lock id is used only in the error message.
            throw new DDAException("unlock " + lockId, DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
        }
    }
}
