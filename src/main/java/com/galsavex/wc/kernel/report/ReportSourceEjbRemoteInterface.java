package com.galsavex.wc.kernel.report;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * The interface EJB's remote report source.
 */
public interface ReportSourceEjbRemoteInterface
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
