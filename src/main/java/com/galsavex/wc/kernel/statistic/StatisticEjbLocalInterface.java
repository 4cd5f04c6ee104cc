/*
 * Local container view of the bank statistic bean; it redeclares create and remove with the
 * signatures the shared bean view already has.
 */
package com.galsavex.wc.kernel.statistic;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

public interface StatisticEjbLocalInterface extends StatisticEjbInterface{

	/**
	 * Binds this statistic to a session. statCfg is untyped configuration.
	 */
	void create(SessionInstanceInterface sessionInstance, Object bankId) throws CreateException;

	void remove();
}
