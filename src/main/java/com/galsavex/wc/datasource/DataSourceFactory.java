/*
 * Keeps a static registry of open connections, grouped first by data source name and then by a
 * generated uid. Each registered Connection is wrapped in a dynamic proxy whose handler records
 * its use. Every call through the proxy stamps the access time, counts statement creations, keeps
 * the last 100 SQL strings, and takes the entry out of the registry on close; every call is then
 * passed on to the real connection. The manager reads the registry through getConnectionsInfoList
 * and the log and query getters, and can close one connection or all of a session's. Those closes
 * act on the real connection, not on the proxy.
 */
package com.galsavex.wc.datasource;

import com.galsavex.wc.managemodel.ConnectionsInfo;
import com.galsavex.wc.wcexception.WCException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server's open data base connections by data source, for the server manager: a connection
 * registered here is watched (last use, statements made, the SQL they ran, opening and closing)
 * until it is closed, and can be closed by the manager or with its session.
 */
public final class DataSourceFactory {
    /**
     * Example: when the 101st SQL text arrives the oldest one is dropped first, so queries never
     * holds more than 100 entries.
     */
    private static final int MAX_QUERIES = 100;
    /**
     * One counter for all data sources, so uids never repeat while this class is loaded; the first
     * uid is 1, because incrementAndGet runs before the first use.
     */
    private static final AtomicLong NEXT_UID = new AtomicLong();

    /**
     * Watched connections by data source and uid.
     */
    private static final Map<String, Map<String, Watched>> connections = new LinkedHashMap<String, Map<String, Watched>>();

    private DataSourceFactory() {
    }

    /**
     * Proxy handler and usage record of one connection. Its log, queries and statCount are guarded
     * by its own monitor. lastAccessTime is volatile, so readers see it without taking that lock.
     */
    private static final class Watched implements InvocationHandler {
        final String dataSource;
        final String uid = Long.toString(NEXT_UID.incrementAndGet());
        final Connection connection;
        final Object sessionId;
        final List<String> log = new ArrayList<String>();
        final List<String> queries = new ArrayList<String>();
        volatile long lastAccessTime = System.currentTimeMillis();
        /**
         * Counts every call that creates a statement, including calls without SQL text, so it can
         * exceed the number of queries kept.
         */
        int statCount;

        Watched(String dataSource, Connection connection, Object sessionId) {
            this.dataSource = dataSource;
            this.connection = connection;
            this.sessionId = sessionId;
            log("opened for session " + sessionId); // NON-NLS
        }

        synchronized void log(String event) {
            log.add(new Date() + " " + event);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // The time is stamped before the call for every method, including calls that then
            // fail.
            lastAccessTime = System.currentTimeMillis();
            final String name = method.getName();
            // On close the record leaves the registry before the real close runs, so a close that
            // throws still leaves the connection unlisted.
            if (name.equals("close")) { // NON-NLS
                remove(this);
                log("closed"); // NON-NLS
            } else if (name.startsWith("create") && name.endsWith("Statement") || name.equals("prepareStatement") || name.equals("prepareCall")) { // NON-NLS
                synchronized (this) {
                    statCount++;
                    // Only a String first argument is kept as SQL; createStatement with no
                    // arguments is counted but adds nothing to queries.
                    if (args != null && args.length > 0 && args[0] instanceof String) {
                        if (queries.size() == MAX_QUERIES) {
                            queries.remove(0);
                        }
                        queries.add((String) args[0]);
                    }
                }
            }
            try {
                // The real call runs outside the record's lock, so a slow query doesn't block the
                // manager from reading this connection's log or queries.
                return method.invoke(connection, args);
            } catch (InvocationTargetException e) {
                // The exception the connection threw, for example an SQLException, is rethrown in
                // place of the reflection wrapper, so callers see it unchanged.
                throw e.getCause();
            }
        }
    }

    /**
     * Watches a connection just opened on the data source for the session; the connection
     * returned is to be used (and closed) in its place.
     */
    @NotNull
    public static Connection register(@NotNull String dataSource, @NotNull Connection connection, @Nullable Object sessionId) {
        // The record is built, and its opened event logged, before it is put into the map under
        // the registry lock.
        final Watched w = new Watched(dataSource, connection, sessionId);
        synchronized (connections) {
            Map<String, Watched> byUid = connections.get(dataSource);
            if (byUid == null) {
                // A data source's inner map is created with its first connection, and remove drops
                // it once it is empty, so no empty groups stay listed.
                connections.put(dataSource, byUid = new LinkedHashMap<String, Watched>());
            }
            byUid.put(w.uid, w);
        }
        // Only the Connection interface is proxied. Calls made directly on the original connection
        // bypass invoke and are not recorded.
        return (Connection) Proxy.newProxyInstance(DataSourceFactory.class.getClassLoader(), new Class<?>[]{Connection.class}, w);
    }

    private static void remove(Watched w) {
        synchronized (connections) {
            final Map<String, Watched> byUid = connections.get(w.dataSource);
            if (byUid != null) {
                byUid.remove(w.uid);
                if (byUid.isEmpty()) {
                    connections.remove(w.dataSource);
                }
            }
        }
    }

    @Nullable
    private static Watched find(String dataSource, String uid) {
        synchronized (connections) {
            final Map<String, Watched> byUid = connections.get(dataSource);
            return byUid == null ? null : byUid.get(uid);
        }
    }

    @NotNull
    public static List<ConnectionsInfo> getConnectionsInfoList() throws WCException {
        final List<ConnectionsInfo> result = new ArrayList<ConnectionsInfo>();
        synchronized (connections) {
            for (Map.Entry<String, Map<String, Watched>> e : connections.entrySet()) {
                final List<ConnectionsInfo.ConnectionInfo> infos = new ArrayList<ConnectionsInfo.ConnectionInfo>();
                for (Watched w : e.getValue().values()) {
                    boolean active;
                    boolean readOnly;
                    try {
                        // These calls go to the real connection, not the proxy, so reading the
                        // state doesn't change the access time or the statement count.
                        active = !w.connection.isClosed();
                        readOnly = w.connection.isReadOnly();
                    } catch (SQLException ex) {
                        // A connection whose state can't be read is listed as inactive and not
                        // read-only, and the rest of the list is still built.
                        active = false;
                        readOnly = false;
                    }
                    // The count is read under the record's lock, so it matches what concurrent
                    // invoke calls have finished.
                    synchronized (w) {
                        infos.add(new ConnectionsInfo.ConnectionInfo(w.uid, w.lastAccessTime, active, readOnly, w.statCount));
                    }
                }
                result.add(new ConnectionsInfo(e.getKey(), infos));
            }
        }
        return result;
    }

    /**
     * Events of the connection; empty for one that is no longer open.
     */
    @NotNull
    public static List<String> getConnectionLog(String dataSource, String uid) {
        final Watched w = find(dataSource, uid);
        if (w == null) {
            return Collections.emptyList();
        }
        synchronized (w) {
            // A copy is returned, so the caller can iterate it while the connection keeps logging.
            return new ArrayList<String>(w.log);
        }
    }

    /**
     * The last SQL texts the connection ran; empty for one that is no longer open.
     */
    @NotNull
    public static List<String> getConnectionQueries(String dataSource, String uid) {
        final Watched w = find(dataSource, uid);
        if (w == null) {
            return Collections.emptyList();
        }
        synchronized (w) {
            return new ArrayList<String>(w.queries);
        }
    }

    /**
     * Closes the connection; false when it is no longer open.
     */
    public static boolean closeConnection(String dataSource, String uid) throws WCException {
        final Watched w = find(dataSource, uid);
        if (w == null) {
            return false;
        }
        // Acts on the real connection, so invoke is not run and only the server's close event is
        // logged.
        close(w);
        return true;
    }

    public static void closeConnectionsForSession(Object sessionId) {
        final List<Watched> found = new ArrayList<Watched>();
        // Matches are collected first and closed only after the loop, because close removes
        // entries from the very maps being iterated here.
        synchronized (connections) {
            for (Map<String, Watched> byUid : connections.values()) {
                for (Watched w : byUid.values()) {
                    // A null sessionId matches nothing, not even connections registered with a
                    // null session.
                    if (sessionId != null && sessionId.equals(w.sessionId)) {
                        found.add(w);
                    }
                }
            }
        }
        for (Iterator<Watched> it = found.iterator(); it.hasNext(); ) {
            try {
                close(it.next());
            } catch (WCException e) {
                e.printStackTrace();
            }
        }
    }

    private static void close(Watched w) throws WCException {
        // The record is removed before the close is tried, so a failed close still drops it. A
        // later closeConnection for the same uid then returns false.
        remove(w);
        w.log("closed by the server"); // NON-NLS
        try {
            w.connection.close();
        } catch (SQLException e) {
            throw new WCException(7, e);
        }
    }
}
