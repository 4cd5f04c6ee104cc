/*
 * Adds the container's create and remove lifecycle calls to ServerManagerInterface; the
 * administrator's local and remote views extend it without adding members, so both share these
 * signatures.
 */
package com.galsavex.wc.kernel.admin;

import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.managemodel.SessionInfo.SessionId;

import javax.ejb.CreateException;

import org.jetbrains.annotations.Nullable;

/**
 * Bean view of the administrator's server manager (bound as ServerManagerAdmin): created for a
 * session id, which may be null, rather than for a user session.
 */
public interface ServerManagerEjbInterface extends ServerManagerInterface {
    void create(@Nullable SessionId mySessionId) throws CreateException;

    void remove();
}
