package com.galsavex.wc.kernel.report;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * The interface EJB's local report source.
 */
public interface ReportSourceEjbLocalInterface
        extends ReportSourceEjbInterface
{
	/**
	 * Создать бин отчетов.
	 */
	void create(SessionInstanceInterface sessionInstance) throws CreateException;

	/**
	 * Удалить бин отчетов.
	 */
	void remove();

}
