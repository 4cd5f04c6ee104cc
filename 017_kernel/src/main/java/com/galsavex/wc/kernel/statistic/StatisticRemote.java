package com.galsavex.wc.kernel.statistic;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

public interface StatisticRemote extends StatisticInterface {
	/**
	 * Same signature as the local view, so both views create alike.
	 */
	void create(SessionInstanceInterface reference, String statId,
			Object statCfg) throws CreateException, EJBException;

	void remove();
}
