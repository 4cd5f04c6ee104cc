/*
 * Holds a record's fields in an EnumMap keyed by StatisticRecordField, and is built only through
 * its static factories, one per operation. Every factory fills the six common fields. connect adds
 * the two addresses for logins and logouts. getDataChange adds the change kind and the key, and
 * leaves OPER null. getValue returns null both for a field this kind of record lacks and for one
 * stored as null.
 */
package com.galsavex.wc.statisticmodel;

import com.galsavex.wc.managemodel.SessionInfo.SessionId;
import com.galsavex.wc.metamodel.valueobject.StatisticOperation;
import com.galsavex.wc.util.id.ProcessId;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.threeten.bp.Instant;

/**
 * One statistic record: an operation of a user's session at a time, with the name it concerns
 * (application, bank, procedure or report) and the values of its kind.
 */
public class StatisticRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * EnumMap keeps the keys in the enum's order and accepts null values, which the factories
     * store for absent ids or addresses.
     */
    private final Map<StatisticRecordField, Object> values = new EnumMap<StatisticRecordField, Object>(StatisticRecordField.class);

    /**
     * Puts all six common keys even when a value is null, so they always appear in toString.
     */
    private StatisticRecord(StatisticOperation oper, SessionId sessionId, @Nullable ProcessId processId, String user, Instant time, String name) {
        values.put(StatisticRecordField.OPER, oper);
        values.put(StatisticRecordField.SESSION_ID, sessionId);
        values.put(StatisticRecordField.PROCESS_ID, processId);
        values.put(StatisticRecordField.USER, user);
        values.put(StatisticRecordField.TIME, time);
        values.put(StatisticRecordField.NAME, name);
    }

    /**
     * Logins and logouts carry no process id, and the application goes into NAME.
     */
    private static StatisticRecord connect(StatisticOperation oper, SessionId sessionId, String user, Instant time, String application,
                                           @Nullable String userAddress, @Nullable String realAddress) {
        final StatisticRecord r = new StatisticRecord(oper, sessionId, null, user, time, application);
        r.values.put(StatisticRecordField.USER_ADDRESS, userAddress);
        r.values.put(StatisticRecordField.REAL_ADDRESS, realAddress);
        return r;
    }

    public static StatisticRecord getLogin(SessionId sessionId, String user, Instant time, String application,
                                           @Nullable String userAddress, @Nullable String realAddress) {
        return connect(StatisticOperation.USER_LOGIN, sessionId, user, time, application, userAddress, realAddress);
    }

    public static StatisticRecord getLogout(SessionId sessionId, String user, Instant time, String application,
                                            @Nullable String userAddress, @Nullable String realAddress) {
        return connect(StatisticOperation.USER_LOGOUT, sessionId, user, time, application, userAddress, realAddress);
    }

    /**
     * A used bank has no process id; NAME holds the bank name.
     */
    public static StatisticRecord getUsedBank(SessionId sessionId, String user, Instant time, String bank) {
        return new StatisticRecord(StatisticOperation.USED_BANK, sessionId, null, user, time, bank);
    }

    /**
     * Procedure and report records keep the process id that was passed in, unlike the connect and
     * bank records.
     */
    public static StatisticRecord getStartProcedure(SessionId sessionId, ProcessId processId, String user, Instant time, String procedure) {
        return new StatisticRecord(StatisticOperation.PROCEDURE_START, sessionId, processId, user, time, procedure);
    }

    public static StatisticRecord getFinishProcedure(SessionId sessionId, ProcessId processId, String user, Instant time, String procedure) {
        return new StatisticRecord(StatisticOperation.PROCEDURE_FINISH, sessionId, processId, user, time, procedure);
    }

    public static StatisticRecord getStartReport(SessionId sessionId, ProcessId processId, String user, Instant time, String report) {
        return new StatisticRecord(StatisticOperation.REPORT_START, sessionId, processId, user, time, report);
    }

    public static StatisticRecord getFinishReport(SessionId sessionId, ProcessId processId, String user, Instant time, String report) {
        return new StatisticRecord(StatisticOperation.REPORT_FINISH, sessionId, processId, user, time, report);
    }

    /**
     * A change of a bank's data from the bank's journal: the kind of change (as the journal names
     * it), the table as name and the key of the changed record or object.
     */
    public static StatisticRecord getDataChange(String change, SessionId sessionId, ProcessId processId, String user, Instant time,
                                                String table, String recordId) {
        // OPER is null for journal changes, which tells them apart from the operation records. The
        // table name takes the NAME slot.
        final StatisticRecord r = new StatisticRecord(null, sessionId, processId, user, time, table);
        r.values.put(StatisticRecordField.CHANGE, change);
        r.values.put(StatisticRecordField.RECORD_ID, recordId);
        return r;
    }

    @Nullable
    public Object getValue(StatisticRecordField field) {
        return values.get(field);
    }

    @Override
    public String toString() {
        // Prints the map in enum order, null entries included, for example {OPER=null,
        // SESSION_ID=..., ...}.
        return values.toString();
    }
}
