/*
 * Redeclares for the local view two of the parent's create overloads and remove, with signatures
 * matching SemGraphEjbInterface; createWithTable and the proxy getters are inherited as they
 * stand.
 */
package com.galsavex.wc.kernel.semgraph;

import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * Local view of the SemGraph bean, adding two create overloads and remove to the graphic-model
 * operations.
 */
public interface SemGraphEjbLocalInterface extends SemGraphEjbInterface {

    void create(SessionInstanceInterface sessionInstance, Object layerId, Object modelId, Object bankId, SC_CrsId crsToId) throws CreateException;

    void create(SessionInstanceInterface sessionInstance, Object factDscrId, Object bankId, SC_CrsId crsToId) throws CreateException;

    void remove();
}
