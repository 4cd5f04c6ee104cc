package com.galsavex.wc.kernel.meta;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * EJB-интерфейс источника метаданных.
 */
public interface MetaSourceEjbInterface
		extends MetaSourceInterface
{
	/**
	 * Binds the bean to a session, scheme name, user and host; failure is reported as
	 * CreateException.
	 */
	void create( SessionInstanceInterface _sess, String _schemeName, Object _userId, Object _host ) throws CreateException;

	void remove();

	MetaSourceEjbInterface getRemoteObject();

	MetaSourceEjbInterface getLocalObject();

}
