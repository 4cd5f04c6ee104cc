package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

public interface FactSourceLocal extends FactSourceInterface, BeanRefInterface
{
    /**
     * A fact source is bound at creation to a session instance, a bank id and a descriptive layer
     * id.
     */
    public void create(SessionInstanceInterface sii, Object bankId, int dscrLayerId) throws CreateException;

    public void remove();
}
