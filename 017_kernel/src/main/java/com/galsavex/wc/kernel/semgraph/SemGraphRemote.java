package com.galsavex.wc.kernel.semgraph;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * Remote view of the SemGraph bean, with the same create overloads and remove as the local view.
 */
public interface SemGraphRemote extends SemGraphInterface, BeanRefInterface {

    void create(SessionInstanceInterface sessionInstance, int bankId,
        int globalId, Object FID) throws CreateException;

    void create(SessionInstanceInterface sessionInstance, Object ownerID, Object localID) throws CreateException;

    void remove();
}
