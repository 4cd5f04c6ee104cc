/*
 * Declares the graphic-model bean lifecycle common to its local and remote views: three ways to
 * bind a new bean, removal, and access to either container proxy of the same instance.
 */
package com.galsavex.wc.kernel.semgraph;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import javax.ejb.CreateException;

/**
 * Bean view of SemGraphInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface SemGraphEjbInterface extends SemGraphInterface, BeanRefInterface {
    /**
     * Binds by layer, model and bank, with a target CRS id.
     */
    void create(SessionInstanceInterface sessionInstance, Object layerId, Object modelId, Object bankId, SC_CrsId crsToId) throws CreateException;

    /**
     * Binds by fact description and bank instead of layer and model.
     */
    void create(SessionInstanceInterface sessionInstance, Object factDscrId, Object bankId, SC_CrsId crsToId) throws CreateException;

    /**
     * Binds the bean to a table only, without a layer.
     */
    void createWithTable(SessionInstanceInterface sessionInstance, Object tableId, Object bankId) throws CreateException;

    void remove();

    SemGraphEjbInterface getRemoteObject();

    SemGraphEjbInterface getLocalObject();
}
