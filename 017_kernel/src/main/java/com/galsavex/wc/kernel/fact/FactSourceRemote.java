package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

public interface FactSourceRemote extends FactSourceInterface,BeanRefInterface
{
    /**
     * Same creation arguments as the local view: session instance, bank id and descriptive layer
     * id.
     */
    public void create(SessionInstanceInterface sii, Object bankId, int dscrLayerId) throws CreateException;

    public void remove();
}
