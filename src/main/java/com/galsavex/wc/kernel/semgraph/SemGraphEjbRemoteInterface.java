/*
 * Redeclares for the remote view the same two create overloads and remove as SemGraphEjbInterface,
 * with matching signatures; createWithTable and the proxy getters are inherited unchanged.
 */
package com.galsavex.wc.kernel.semgraph;

import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * Remote view of the SemGraph bean, with the same create overloads and remove as the local view.
 */
public interface SemGraphEjbRemoteInterface extends SemGraphEjbInterface {

    void create(SessionInstanceInterface sessionInstance, Object layerId, Object modelId, Object bankId, SC_CrsId crsToId) throws CreateException;

    void create(SessionInstanceInterface sessionInstance, Object factDscrId, Object bankId, SC_CrsId crsToId) throws CreateException;

    void remove();
}
