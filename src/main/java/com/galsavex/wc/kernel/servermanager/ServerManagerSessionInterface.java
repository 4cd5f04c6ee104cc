/*
 * Declares the session operations that ServerManagerAbstractImpl delegates to; testSessions
 * combines the listing with testSession, writing each result into the alive field of the returned
 * objects.
 */
package com.galsavex.wc.kernel.servermanager;

import com.galsavex.wc.managemodel.SessionInfo;
import com.galsavex.wc.wcexception.WCException;

import java.util.List;

/**
 * The server manager's work on the sessions of the server.
 */
public interface ServerManagerSessionInterface {
    List<SessionInfo> getSessionInfoList() throws WCException;

    /**
     * The sessions, each with its alive flag set by testing it.
     */
    List<SessionInfo> testSessions() throws WCException;

    boolean testSession(SessionInfo.SessionId sessionId) throws WCException;

    void killSession(SessionInfo.SessionId sessionId) throws WCException;
}
