/*
 * Keeps a bank's change journal in a table of the bank's data base, found through the metamodel by
 * its logical type. The constructor resolves the table name and opens one connection, kept until
 * close. beginTransaction, commit and rollback switch that connection's auto-commit, and each of
 * the six change methods inserts one row through write. getUsers and getRecords share select,
 * which builds a parameterized query over a time window and a user list and hands back the
 * statement so the caller can close it.
 */
package com.galsavex.wc.statisticdao;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.managemodel.SessionInfo.SessionId;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.statisticmodel.StatisticFilter;
import com.galsavex.wc.statisticmodel.StatisticRecord;
import com.galsavex.wc.util.id.ProcessId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;

import org.jetbrains.annotations.Nullable;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;

/**
 * The journal of a bank's data changes in the bank's own data base: the bank's table of logical
 * type Statistic with the columns of statistic.sql beside this class. Changes are written in the
 * caller's transactions; reading gives the users and the changes of a period.
 */
public class StatisticDb implements StatisticDAO {
    /**
     * Code of the error: the bank has no journal table, or it can't be opened.
     */
    public static final int ERROR_NO_JOURNAL = 2210;
    /**
     * Code of the error: the journal can't be read or written.
     */
    private static final int ERROR_JOURNAL = 2211;

    /**
     * table is the journal table's name, resolved once in the constructor. connection is opened
     * there and used by every write and read until close.
     */
    private final SessionInstanceInterface si;
    private final String table;
    private final ConnectionSource connectionSource;
    private final Connection connection;

    /**
     * Fails with ERROR_NO_JOURNAL when the bank is unknown or has no Statistic table (the message
     * then names the bank id), and also when the connection source can't be made or can't give a
     * connection.
     */
    public StatisticDb(SessionInstanceInterface si, Object bankId) throws StatisticException {
        this.si = si;
        try {
            final BankValue bank = BankValue.getBank(bankId, si.getMetaModelManager(bankId));
            final TableValue tv = bank == null ? null : bank.getTableByLogicalType(TableLogicalType.Statistic);
            if (tv == null) {
                throw new StatisticException("bank " + bankId + " has no journal table", ERROR_NO_JOURNAL); // NON-NLS
            }
            table = tv.getName();
            connectionSource = new ConnectionSource(bank, si);
            // Held for the object's whole life; the transaction methods act on this connection
            // alone.
            connection = connectionSource.getNonSharedConnection(null);
        } catch (CreateException | DDAException e) {
            throw new StatisticException(ERROR_NO_JOURNAL, e);
        }
    }

    @Override
    public void beginTransaction() throws StatisticException {
        try {
            // With auto-commit off, the inserts that follow stay uncommitted until commit or
            // rollback. Without beginTransaction, and with auto-commit on as the JDBC default has
            // it, each insert commits by itself.
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new StatisticException(ERROR_JOURNAL, e);
        }
    }

    @Override
    public void commit() throws StatisticException {
        try {
            // Commits first, then restores auto-commit. If the commit throws, auto-commit stays
            // off and the error becomes ERROR_JOURNAL.
            connection.commit();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new StatisticException(ERROR_JOURNAL, e);
        }
    }

    @Override
    public void rollback() throws StatisticException {
        try {
            // Same order as in commit: the uncommitted inserts are dropped, then auto-commit is
            // turned back on.
            connection.rollback();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new StatisticException(ERROR_JOURNAL, e);
        }
    }

    /**
     * Inserts one journal row. The journal table's name is joined into the SQL text, since a table
     * name can't be a bound parameter; every value is bound. The key is stored as its
     * String.valueOf text, so Integer 42 becomes "42". The user and session are read from the
     * session at this moment, and CHANGETIME comes from this server's clock.
     */
    private void write(String change, String tableName, Object id, @Nullable ProcessId pid) throws StatisticException {
        final String sql = "INSERT INTO " + table // NON-NLS
                + " (CHANGE, TABLENAME, RECORDID, PROCESSID, USERNAME, SESSIONID, CHANGETIME) VALUES (?, ?, ?, ?, ?, ?, ?)"; // NON-NLS
        try {
            final PreparedStatement ps = connection.prepareStatement(sql);
            // The finally block closes the statement even when setting a value or executing fails.
            try {
                ps.setString(1, change);
                ps.setString(2, tableName);
                ps.setString(3, id == null ? null : String.valueOf(id));
                ps.setString(4, pid == null ? null : String.valueOf(pid.getValue()));
                ps.setString(5, si.getUserName());
                final SessionId sessionId = si.getSessionId();
                ps.setString(6, sessionId == null ? null : String.valueOf(sessionId.getIntValue()));
                ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new StatisticException(ERROR_JOURNAL, e);
        }
    }

    /**
     * The table parameter hides the field of the same name. The parameter is the changed table,
     * stored in TABLENAME; the row itself goes into the journal table named by the field.
     */
    @Override
    public void createRecord(String table, Object id, ProcessId pid) throws StatisticException {
        write("CREATE_RECORD", table, id, pid); // NON-NLS
    }

    @Override
    public void updateRecord(String table, Object id, ProcessId pid) throws StatisticException {
        write("UPDATE_RECORD", table, id, pid); // NON-NLS
    }

    @Override
    public void deleteRecord(String table, Object id, ProcessId pid) throws StatisticException {
        write("DELETE_RECORD", table, id, pid); // NON-NLS
    }

    /**
     * Graphic objects are journalled the same way as records; only the change text tells them
     * apart.
     */
    @Override
    public void createObject(String table, Object id, ProcessId pid) throws StatisticException {
        write("CREATE_OBJECT", table, id, pid); // NON-NLS
    }

    @Override
    public void updateObject(String table, Object id, ProcessId pid) throws StatisticException {
        write("UPDATE_OBJECT", table, id, pid); // NON-NLS
    }

    @Override
    public void deleteObject(String table, Object id, ProcessId pid) throws StatisticException {
        write("DELETE_OBJECT", table, id, pid); // NON-NLS
    }

    /**
     * Rows of the period (either end may be open), with the users of the list only when it is
     * given and not empty.
     */
    private ResultSet select(PreparedStatement[] holder, String columns, @Nullable List<String> users,
                             @Nullable Instant fromDate, @Nullable Instant toDate) throws SQLException {
        // WHERE 1=1 lets each optional condition below be appended with AND, whichever of them are
        // present. With no condition at all, every row matches.
        final StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(table).append(" WHERE 1=1"); // NON-NLS
        final List<Object> params = new ArrayList<Object>();
        if (fromDate != null) {
            // The window is half-open: a row at fromDate is included and a row at toDate is not.
            // So back-to-back periods such as 10:00-11:00 and 11:00-12:00 never count the same row
            // twice.
            sql.append(" AND CHANGETIME >= ?"); // NON-NLS
            params.add(new Timestamp(fromDate.toEpochMilli()));
        }
        if (toDate != null) {
            sql.append(" AND CHANGETIME < ?"); // NON-NLS
            params.add(new Timestamp(toDate.toEpochMilli()));
        }
        if (users != null && !users.isEmpty()) {
            // One placeholder per user: three users give USERNAME IN (?, ?, ?). params grows in
            // the same order as the placeholders are written, so index i+1 binds params[i].
            sql.append(" AND USERNAME IN ("); // NON-NLS
            for (int i = 0; i < users.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
                params.add(users.get(i));
            }
            sql.append(')');
        }
        final PreparedStatement ps = connection.prepareStatement(sql.toString());
        // The statement is handed to the caller before binding and executing, so the caller's
        // finally can close it even when those steps throw. Closing the statement also closes the
        // result set returned here.
        holder[0] = ps;
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps.executeQuery();
    }

    /**
     * Adds to dest the users who changed data in the period (of the list, when given).
     */
    public void getUsers(Collection<String> dest, @Nullable List<String> users, @Nullable Instant fromDate, @Nullable Instant toDate)
            throws StatisticException {
        // A one-slot holder receives the statement from select, because select returns the result
        // set instead.
        final PreparedStatement[] ps = new PreparedStatement[1];
        try {
            try {
                final ResultSet rs = select(ps, "DISTINCT USERNAME", users, fromDate, toDate); // NON-NLS
                while (rs.next()) {
                    // dest is only added to, never cleared. If dest is a set, users already in it
                    // are not repeated.
                    dest.add(rs.getString(1));
                }
            } finally {
                if (ps[0] != null) {
                    ps[0].close();
                }
            }
        } catch (SQLException e) {
            throw new StatisticException(ERROR_JOURNAL, e);
        }
    }

    /**
     * Adds to dest the data changes of the period by the filter's users and sessions. A filter
     * limited to operations asks for the model's records only, so it gets no changes.
     */
    public void getRecords(Collection<StatisticRecord> dest, StatisticFilter filter, @Nullable Instant fromDate, @Nullable Instant toDate)
            throws StatisticException {
        // Any operation in the filter ends the call before a query is run, leaving dest unchanged.
        if (!filter.getOpers().isEmpty()) {
            return;
        }
        final PreparedStatement[] ps = new PreparedStatement[1];
        try {
            try {
                final ResultSet rs = select(ps, "CHANGE, TABLENAME, RECORDID, PROCESSID, USERNAME, SESSIONID, CHANGETIME", // NON-NLS
                        filter.getUsers(), fromDate, toDate);
                while (rs.next()) {
                    // The session id is stored as decimal text and parsed back, so "17" gives
                    // SessionId 17. A null column gives a null id.
                    final String sid = rs.getString(6);
                    final SessionId sessionId = sid == null ? null : new SessionId(Integer.parseInt(sid));
                    // An empty session list keeps every row. Otherwise a row is kept only when
                    // contains finds its parsed id in the list.
                    if (!filter.getSessionIds().isEmpty() && !filter.getSessionIds().contains(sessionId)) {
                        continue;
                    }
                    final String pid = rs.getString(4);
                    final Timestamp time = rs.getTimestamp(7);
                    // The columns follow the SELECT above: 1 change, 2 table (which becomes the
                    // record's NAME), 3 key, 4 process, 5 user, 6 session, 7 time. A null time
                    // stays null instead of being converted.
                    dest.add(StatisticRecord.getDataChange(rs.getString(1), sessionId, pid == null ? null : new ProcessId(pid),
                            rs.getString(5), time == null ? null : DateTimeUtils.toInstant(time), rs.getString(2), rs.getString(3)));
                }
            } finally {
                if (ps[0] != null) {
                    ps[0].close();
                }
            }
        } catch (SQLException e) {
            throw new StatisticException(ERROR_JOURNAL, e);
        }
    }

    @Override
    public void close() {
        try {
            // A failure to close the connection is printed and does not stop the connection source
            // from being closed.
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        connectionSource.close();
    }
}
