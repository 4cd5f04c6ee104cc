package com.galsavex.wc.kernel.semgraph;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * Local view of the SemGraph bean, adding two create overloads and remove to the graphic-model
 * operations.
 */
public interface SemGraphLocal extends SemGraphInterface, BeanRefInterface {

    void create(SessionInstanceInterface sessionInstance, int bankId,
        int globalId, Object FID) throws CreateException;

    void create(SessionInstanceInterface sessionInstance, Object ownerID, Object localID) throws CreateException;

    void remove();
}
