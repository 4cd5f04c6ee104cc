/*
 * Declares the administrative operations on the metamodel database: reading its connection info
 * and version, creating structures from a login and password, patching the metamodel, and reading
 * or replacing the server properties as one string.
 */
package com.galsavex.wc.kernel.admin;

import com.galsavex.wc.managemodel.MetaModelVersion;
import com.galsavex.wc.managemodel.MetamodelDatabaseConnectionInfo;
import com.galsavex.wc.wcexception.WCException;

/**
 * Shared contract behind AdminLocal and AdminRemote. Every operation reports failure as a checked
 * WCException.
 */
public interface AdminInterface {
    MetamodelDatabaseConnectionInfo getMetamodelDatabaseConnectionInfo() throws WCException;

    void createStructures(String login, String password) throws WCException;
    
    MetaModelVersion getMetaModelVersion() throws WCException;
    
    boolean patchMetaModel() throws WCException;
    
    String getServerProperties() throws WCException;
    
    /**
     * Takes the properties as a single string, the same form getServerProperties returns.
     */
    void setServerProperties(String serverProperties) throws WCException;
}
