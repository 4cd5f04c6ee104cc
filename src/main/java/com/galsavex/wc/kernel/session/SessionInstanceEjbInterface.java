package com.galsavex.wc.kernel.session;

import java.net.InetAddress;
import java.util.Locale;

import javax.ejb.CreateException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * EJB view of a session. The factory calls create with the local host address, the host the
 * client connects to and the application's name.
 */
public interface SessionInstanceEjbInterface extends SessionInstanceInterface {
    void create(@NotNull InetAddress remoteAddr, @NotNull String host, @NotNull String appName,
                boolean showInvalidMetaObjects, @NotNull Locale locale, @Nullable String clientInfo,
                boolean canSignOnClient) throws CreateException;

    /**
     * Starts closing the session's beans in the background; isCleanUpRunning tells when done.
     */
    void runCleanUpThread();

    boolean isCleanUpRunning();

    void remove();
}
