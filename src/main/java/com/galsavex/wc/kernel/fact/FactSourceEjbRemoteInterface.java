/*
 * Remote counterpart with the same redeclared create and remove; the fact operations, proxy
 * getters and BeanRefInterface are inherited from FactSourceEjbInterface.
 */
package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

public interface FactSourceEjbRemoteInterface extends FactSourceEjbInterface
{
    /**
     * Same creation arguments as the local view: session instance, bank id and descriptive layer
     * id.
     */
    void create(SessionInstanceInterface sessionInstance, Object bankId, Object factDscrId) throws CreateException;

    public void remove();
}
