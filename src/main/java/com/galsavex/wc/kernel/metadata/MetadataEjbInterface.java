/*
 * Bean view whose create ties the metadata bean to a session instance and a bank id; both proxy
 * getters return this type, and the local and remote views add nothing.
 */
package com.galsavex.wc.kernel.metadata;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import javax.ejb.CreateException;

/**
 * Bean view of MetadataInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface MetadataEjbInterface extends MetadataInterface {
    void create(SessionInstanceInterface sessionInstance, Object bankId) throws CreateException;

    void remove();

    MetadataEjbInterface getRemoteObject();

    MetadataEjbInterface getLocalObject();
}
