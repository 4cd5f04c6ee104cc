/*
 * Takes the bank's metamodel manager from the session and keeps the parent's allow-all hooks, so
 * only whether tables and fields exist is checked.
 */
package com.galsavex.wc.securitymodel;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * Structure of the session's bank without rights: the data base itself (its virtual private
 * data base) limits what the user sees.
 */
public class RightCheckerDumbVPD extends RightCheckerDumb {
    public RightCheckerDumbVPD(SessionInstanceInterface sessionInstance, Object bankId) throws CreateException {
        super(sessionInstance.getMetaModelManager(bankId));
    }
}
