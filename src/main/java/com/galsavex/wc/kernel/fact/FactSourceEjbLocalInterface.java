/*
 * Redeclares create and remove of FactSourceEjbInterface unchanged for the local view; the fact
 * calls, proxies and BeanRefInterface come through inheritance.
 */
package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

public interface FactSourceEjbLocalInterface extends FactSourceEjbInterface
{
    /**
     * A fact source is bound at creation to a session instance, a bank id and a descriptive layer
     * id.
     */
    void create(SessionInstanceInterface sessionInstance, Object bankId, Object factDscrId) throws CreateException;

    public void remove();
}
