/*
 * Lists, tests and ends the sessions held in the SessionList singleton, each call guarded by the
 * rights object with error code 1. testSession asks a session's bean for its locale on a separate
 * thread and waits at most queueTimeout milliseconds, so a busy or hung bean counts as dead.
 * killSession removes the bean of an EJB session and always drops the list entry.
 */
package com.galsavex.wc.kernel.servermanager;

import com.galsavex.wc.kernel.session.SessionInstanceEjbInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.session.SessionList;
import com.galsavex.wc.managemodel.SessionInfo;
import com.galsavex.wc.wcexception.WCException;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

/**
 * Tests and ends the sessions of SessionList. A session is alive when its bean answers a call
 * within the queue timeout; the manager's own session is alive.
 */
public class ServerManagerSessionImpl implements ServerManagerSessionInterface {
    /**
     * Code of the error: the user lacks the right.
     */
    private static final int ERROR_NO_RIGHT = 1;

    private final ServerManagerRwInterface rw;
    /**
     * Null for a manager without a session; testSession then never takes the own-session shortcut.
     */
    private final SessionInfo.SessionId mySessionId;
    private final int queueTimeout;

    public ServerManagerSessionImpl(ServerManagerRwInterface rw, @Nullable SessionInfo.SessionId mySessionId, int queueTimeout) {
        this.rw = rw;
        this.mySessionId = mySessionId;
        this.queueTimeout = queueTimeout;
    }

    private void checkRead() throws WCException {
        if (!rw.canRead()) {
            throw new WCException(ERROR_NO_RIGHT);
        }
    }

    private void checkChange() throws WCException {
        if (!rw.canChange()) {
            throw new WCException(ERROR_NO_RIGHT);
        }
    }

    @Override
    public List<SessionInfo> getSessionInfoList() throws WCException {
        checkRead();
        return SessionList.getInstance().getSessionInfoList();
    }

    @Override
    public List<SessionInfo> testSessions() throws WCException {
        final List<SessionInfo> sessions = getSessionInfoList();
        for (SessionInfo info : sessions) {
            // Tested one after another, so a full pass can take up to queueTimeout per dead
            // session.
            info.alive = testSession(info.sessionId);
        }
        return sessions;
    }

    @Override
    public boolean testSession(SessionInfo.SessionId sessionId) throws WCException {
        checkRead();
        // Answered true without a call, so the caller's own session is never waited on.
        if (sessionId.equals(mySessionId)) {
            return true;
        }
        final SessionInstanceInterface si = SessionList.getInstance().getSessionInstance(sessionId);
        // A session id unknown to SessionList counts as not alive.
        if (si == null) {
            return false;
        }
        // A new executor per test, so a hung call holds only its own thread; shutdownNow then
        // interrupts it.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            final Future<Object> answer = executor.submit(new Callable<Object>() {
                @Override
                public Object call() {
                    return si.getLocale();
                }
            });
            // A timeout, an interruption or an exception from getLocale all give false; with
            // queueTimeout 500, an answer after 600 ms gives false.
            answer.get(queueTimeout, TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            executor.shutdownNow();
        }
    }

    @Override
    public void killSession(SessionInfo.SessionId sessionId) throws WCException {
        checkChange();
        final SessionInstanceInterface si = SessionList.getInstance().getSessionInstance(sessionId);
        // Non-EJB session instances have no bean to remove; only their list entry is dropped.
        if (si instanceof SessionInstanceEjbInterface) {
            try {
                ((SessionInstanceEjbInterface) si).remove();
            } catch (RuntimeException e) {
                // the bean is gone already; its entry is dropped below
                e.printStackTrace();
            }
        }
        // Runs even when remove failed, so the list never keeps a killed session.
        SessionList.getInstance().removeSession(sessionId, false);
    }
}
