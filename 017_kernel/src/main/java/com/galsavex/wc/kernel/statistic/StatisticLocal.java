package com.galsavex.wc.kernel.statistic;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

public interface StatisticLocal extends StatisticInterface {

	/**
	 * Binds this statistic to a session. statCfg is untyped configuration.
	 */
	void create(SessionInstanceInterface reference, String statId,
			Object statCfg) throws CreateException, EJBException;

	void remove();
}
