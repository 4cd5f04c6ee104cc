/*
 * Process-wide registry of connected sessions, reached through the singleton getInstance, plus a
 * maintenance-lock field. addSession checks the connection license and, on the
 * too-many-connections error, kills sessions that do not answer and checks once more. It then
 * stores a SessionInfoEx under a fresh SessionId and records the connect statistic on a separate
 * thread. Readers receive SessionInfo copies made by revertFromEx without the bean references, and
 * getSessionInstance is the one accessor that returns a bean. removeSession unregisters a session
 * and either records the disconnect or, for local sessions, closes its data-source connections.
 */
package com.galsavex.wc.kernel.session;

import com.galsavex.wc.datasource.DataSourceFactory;
import com.galsavex.wc.kernel.servermanager.ServerManagerRwInterface;
import com.galsavex.wc.kernel.servermanager.ServerManagerSessionImpl;
import com.galsavex.wc.kernel.servermanager.ServerManagerSessionInterface;
import com.galsavex.wc.login.LicenseInterceptor;
import com.galsavex.wc.managemodel.MaintainLockInfo;
import com.galsavex.wc.managemodel.SessionInfo.SessionId;
import com.galsavex.wc.managemodel.SessionInfo;
import com.galsavex.wc.wcexception.WCException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.Instant;

/**
 * List of connected sessions
 */
public final class SessionList {

    private static final SessionList instance = new SessionList();

    /**
     * WeakHashMap holds each key only weakly, so an entry stays listed only while its SessionId
     * object is still strongly referenced somewhere else.
     */
    private final Map<SessionId, SessionInfoEx> sessions = new WeakHashMap<>();

    // состояние обслуживания
    private MaintainLockInfo maintainLock;

    // constructors --------------------------------------------------------------------------------------------------

    private SessionList() {
    }

    // static methods ------------------------------------------------------------------------------------------------

    public static synchronized SessionList getInstance() {
        return instance;
    }

    // members -------------------------------------------------------------------------------------------------------

    /**
     * addSession
     *
     * @param classInstance     SessionInstanceInterface
     * @param userName          String
     * @param model             String
     * @param modelVisibleName  String
     * @param userAddress       InetAddress
     * @param realAddress       InetAddress
     * @param application       String
     * @param connectionTime    Instant
     * @param connectionType    ConnectionType
     * @param queuePingFromServer String
     * @param queuePingToServer   String
     * @param beanInstance      SessionInstanceInterface
     * @param httpSessionId     String
     * @return SessionId
     * @throws WCException
     */
    public synchronized SessionId addSession(
        final SessionInstanceInterface classInstance,
        final String userName,
        final String model,
        final String modelVisibleName,
        final InetAddress userAddress,
        final InetAddress realAddress,
        final String application,
        final Instant connectionTime,
        SessionInfo.ConnectionType connectionType,
        String queuePingFromServer,
        String queuePingToServer,
        SessionInstanceInterface beanInstance,
        String httpSessionId
    ) throws WCException {
        try {
            checkLicense(model, connectionType);
        } catch (WCException e) {
            // 67 - превышено число подключений
            if (e.getErrorCode() == 67) {
                // The retry runs while the registry lock is still held. If the license is still
                // exceeded after the clean-up, the second check's WCException propagates to the
                // caller.
                cleanConnections();
                checkLicense(model, connectionType);
            } else {
                throw e;
            }
        }
        final SessionInfoEx sessionInfoEx = new SessionInfoEx();
        sessionInfoEx.sessionId = SessionId.newSessionId();
        sessionInfoEx.userName = userName;
        sessionInfoEx.model = model;
        sessionInfoEx.modelVisibleName = modelVisibleName;
        sessionInfoEx.userAddress = userAddress;
        sessionInfoEx.realAddress = realAddress;
        sessionInfoEx.application = application;
        // The connection time is stored as epoch milliseconds.
        sessionInfoEx.connectionTime = connectionTime.toEpochMilli();
        sessionInfoEx.connectionType = connectionType;
        sessionInfoEx.queuePingFromServer = queuePingFromServer;
        sessionInfoEx.queuePingToServer = queuePingToServer;
        sessionInfoEx.beanInstance = beanInstance;
        sessionInfoEx.classInstance = classInstance;
        sessionInfoEx.httpSessionId = httpSessionId;
        sessions.put(sessionInfoEx.sessionId, sessionInfoEx);

        // The statistic is recorded on its own thread, named after the caller's, so addSession
        // returns without waiting, and a failure there is only printed.
        new Thread(Thread.currentThread().getName() + "-connect logger") {
            @Override
            public void run() {
                try {
                    sessionInfoEx.beanInstance.getModelStatisticLocal().userConnect(
                        sessionInfoEx.userAddress,
                        sessionInfoEx.realAddress,
                        sessionInfoEx.application
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return sessionInfoEx.sessionId;
    }

    /**
     * Counts registered sessions of the same connection type, across all models when the license
     * limit is common and otherwise only in this model, and asks the interceptor to accept one
     * more. For example, two matching sessions lead to a request for 3.
     */
    private void checkLicense(String model, SessionInfo.ConnectionType type) throws WCException {
        // системные сессии не проверяем
        if (type.isSystem()) {
            return;
        }
        int sessionCount = 0;
        final LicenseInterceptor licenseInterceptor = LicenseInterceptor.getInstance();
        for (Map.Entry<SessionId, SessionInfoEx> sessionId2SessionInfo : sessions.entrySet()) {
            final SessionInfoEx info = sessionId2SessionInfo.getValue();
            if (info.connectionType == type &&
                (licenseInterceptor.isCommonConnectionLimit() || info.model.equals(model))) {
                ++sessionCount;
            }
        }
        licenseInterceptor.interceptConnection(model, sessionCount + 1, type.isInternal());
    }

    private void cleanConnections() throws WCException {
        // This adapter grants both read and change, so the manager permits testSessions and
        // killSession during this internal clean-up.
        final ServerManagerSessionInterface manager = new ServerManagerSessionImpl(new ServerManagerRwInterface() {
            @Override
            public boolean canRead() {
                return true;
            }

            @Override
            public boolean canChange() {
                return true;
            }
        }, null, 5000);
        final List<SessionInfo> sessions = manager.testSessions();
        for (SessionInfo sessionInfo : sessions) {
            // alive is a Boolean: null and false both count as not alive, so only sessions
            // confirmed alive are kept.
            if (!(sessionInfo.alive != null && sessionInfo.alive)) {
                manager.killSession(sessionInfo.sessionId);
            }
        }
    }

    /**
     * removeSession
     *
     * @param sessionId SessionId
     */
    public synchronized void removeSession(SessionId sessionId, boolean localSession) {
        // An unknown id makes remove return null, so no disconnect is recorded. For a local
        // session the data-source connections are closed either way.
        final SessionInfoEx sessionInfoExIn = sessions.remove(sessionId);
        if (!localSession && sessionInfoExIn != null) {
            try {
                sessionInfoExIn.classInstance.getModelStatisticLocal().userDisconnect(
                    sessionInfoExIn.userAddress,
                    sessionInfoExIn.realAddress,
                    sessionInfoExIn.application
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (localSession) {
            DataSourceFactory.closeConnectionsForSession(sessionId);
        }
    }

    /**
     * Copies the listed public fields into a plain SessionInfo and leaves out the two transient
     * bean references, so callers get a snapshot without the beans.
     */
    private SessionInfo revertFromEx(SessionInfoEx src) {
        final SessionInfo dst = new SessionInfo();
        dst.sessionId = src.sessionId;
        dst.userName = src.userName;
        dst.model = src.model;
        dst.modelVisibleName = src.modelVisibleName;
        dst.userAddress = src.userAddress;
        dst.realAddress = src.realAddress;
        dst.application = src.application;
        dst.connectionType = src.connectionType;
        dst.connectionTime = src.connectionTime;
        dst.queuePingFromServer = src.queuePingFromServer;
        dst.queuePingToServer = src.queuePingToServer;
        dst.alive = src.alive;
        dst.httpSessionId = src.httpSessionId;
        dst.httpSessionCount = src.httpSessionCount;
        return dst;
    }

    /**
     * getSessionInfo
     *
     * @param sessionId SessionId
     * @return SessionInfo
     */
    public synchronized SessionInfo getSessionInfo(SessionId sessionId) {
        SessionInfoEx sessionInfoEx = sessions.get(sessionId);
        return (sessionInfoEx == null) ? null : revertFromEx(sessionInfoEx);
    }

    /**
     * Linear scan: if several sessions share the same HTTP session id, the one returned depends on
     * map iteration order.
     */
    public synchronized SessionInfo getSessionInfo(@NotNull String httpSessionId) {
        for (SessionInfoEx sessionInfoEx : sessions.values()) {
            if (httpSessionId.equals(sessionInfoEx.httpSessionId)) {
                return revertFromEx(sessionInfoEx);
            }
        }
        return null;
    }

    /**
     * getSessionInfoList
     *
     * @return List
     */
    public synchronized List<SessionInfo> getSessionInfoList() {
        List<SessionInfo> sessionInfoList = new ArrayList<>(sessions.size());
        for (Map.Entry<SessionId, SessionInfoEx> entry : sessions.entrySet()) {
            sessionInfoList.add(revertFromEx(entry.getValue()));
        }
        return sessionInfoList;
    }

    /**
     * getSessionInstance
     *
     * @param sessionId SessionId
     * @return SessionInstanceInterface
     */
    public synchronized SessionInstanceInterface getSessionInstance(SessionId sessionId) {
        SessionInfoEx sessionInfoEx = sessions.get(sessionId);
        return (sessionInfoEx == null) ? null : sessionInfoEx.beanInstance;
    }

    /**
     * Requires a registered id, because the entry is used without a null check. count is added to
     * the stored HTTP session counter.
     */
    public synchronized void incrementHttpSessionCount(SessionId sessionId, int count) {
        SessionInfoEx sessionInfoEx = sessions.get(sessionId);
        sessionInfoEx.httpSessionCount += count;
    }

    // состояние обслуживания

    @Nullable
    public MaintainLockInfo getMaintainLock() {
        return maintainLock;
    }

    public void setMaintainLock(@Nullable MaintainLockInfo maintainLock) {
        this.maintainLock = maintainLock;
    }

    // inner classes -------------------------------------------------------------------------------------------------

    private static class SessionInfoEx extends SessionInfo {
        /**
         * transient keeps the bean references out of any serialized form of this entry.
         */
        public transient SessionInstanceInterface beanInstance;

        public transient SessionInstanceInterface classInstance;

    }

}
