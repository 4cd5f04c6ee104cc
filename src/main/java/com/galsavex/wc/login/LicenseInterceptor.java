/*
 * A single shared instance answers every licence question with a refusal. The intercept calls
 * never return normally, since they always throw WCException with ERROR_NO_LICENSE. The queries
 * report connection limits as common and table rights as required, yet grant no table right, allow
 * no role right and add no user property.
 */
package com.galsavex.wc.login;

import com.galsavex.wc.wcexception.WCException;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The licence check of the server. No licence can be had on this server, so the check refuses:
 * no host and no connection passes it, no table is licensed and no role right or property is
 * granted by a licence.
 */
public final class LicenseInterceptor {
    /**
     * Code of the licence error (the general error, with the reason as detail).
     */
    public static final int ERROR_NO_LICENSE = 7;

    private static final LicenseInterceptor instance = new LicenseInterceptor();

    private LicenseInterceptor() {
    }

    @NotNull
    public static LicenseInterceptor getInstance() {
        return instance;
    }

    /**
     * Always throws; the message names the host.
     */
    public void interceptHost(String host) throws WCException {
        throw new WCException(ERROR_NO_LICENSE, "No license for host " + host); // NON-NLS
    }

    /**
     * Always throws, whatever the count or the internal flag; the message names the count and the
     * model.
     */
    public void interceptConnection(String model, int connectionCount, boolean internal) throws WCException {
        throw new WCException(ERROR_NO_LICENSE, "No license for connection " + connectionCount + " to model " + model); // NON-NLS
    }

    /**
     * Connections are counted over all models.
     */
    public boolean isCommonConnectionLimit() {
        return true;
    }

    /**
     * Tables are subject to licence rights.
     */
    public boolean hasTableRights() throws WCException {
        // Paired with the empty map below, callers that follow this flag find no table licensed.
        return true;
    }

    /**
     * Licence rights by table name: none.
     */
    @NotNull
    public Map<String, Integer> getTableRights(String model) throws WCException {
        // Collections.emptyMap is immutable, so callers cannot add to the result.
        return Collections.emptyMap();
    }

    public boolean isRoleRightAllowed(String model, String right) throws WCException {
        return false;
    }

    /**
     * User properties set by the licence: none.
     */
    @NotNull
    public Map<String, String> getUserProperties(String model) throws WCException {
        return Collections.emptyMap();
    }
}
