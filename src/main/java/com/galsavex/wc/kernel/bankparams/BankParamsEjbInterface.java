package com.galsavex.wc.kernel.bankparams;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

public interface BankParamsEjbInterface extends BankParamsInterface {
    /**
     * This lifecycle call receives the session, the model name and the bank id.
     */
    void create(SessionInstanceInterface session, String model, Object bankId) throws CreateException;

    void remove();

    /**
     * Both accessors return the shared BankParamsEjbInterface type, not the specific local or
     * remote subtype.
     */
    BankParamsEjbInterface getRemoteObject();

    BankParamsEjbInterface getLocalObject();
}
