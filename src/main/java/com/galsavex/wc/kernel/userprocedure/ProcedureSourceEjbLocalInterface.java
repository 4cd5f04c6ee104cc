/*
 * Local container view of the procedure source bean, redeclaring the shared view's create and
 * remove with unchanged signatures.
 */
package com.galsavex.wc.kernel.userprocedure;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

public interface ProcedureSourceEjbLocalInterface extends ProcedureSourceEjbInterface {
	/**
	 * Binds the bean to a session. Matches the remote create/remove pair.
	 */
	void create(SessionInstanceInterface sessionInstance) throws CreateException;
	void remove();
}
