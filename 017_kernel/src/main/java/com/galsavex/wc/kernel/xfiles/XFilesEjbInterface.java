package com.galsavex.wc.kernel.xfiles;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

public interface XFilesEjbInterface extends XFilesInterface, BeanRefInterface {
	/**
	 * Binds the bean to a session plus untyped xfilesSources.
	 */
	void create(SessionInstanceInterface sessionWRef,
			Object xfilesSources) throws CreateException;
	void remove();
}
