/*
 * Remote container view of the bank statistic bean, redeclaring the shared view's create and
 * remove without change.
 */
package com.galsavex.wc.kernel.statistic;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

public interface StatisticEjbRemoteInterface extends StatisticEjbInterface{
	/**
	 * Same signature as the local view, so both views create alike.
	 */
	void create(SessionInstanceInterface sessionInstance, Object bankId) throws CreateException;

	void remove();
}
