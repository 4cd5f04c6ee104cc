package com.galsavex.wc.kernel.xfiles;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

public interface XFilesEjbInterface extends XFilesInterface, BeanRefInterface {
	/**
	 * Binds the bean to a session and the files of a table of a bank, for a remote or a local
	 * caller.
	 */
	void create(SessionInstanceInterface sessionWRef,
			Object bankId, Object tableId, boolean remote) throws CreateException;

	/**
	 * Closes the output streams still open for remote callers.
	 */
	void cleanUp();

	XFilesEjbInterface getRemoteObject();

	XFilesEjbInterface getLocalObject();
	void remove();
}
