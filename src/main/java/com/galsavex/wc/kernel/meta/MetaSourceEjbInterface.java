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
	 * Binds the bean to a session, model name, bank and user, and whether invalid metaobjects are
	 * shown; failure is reported as CreateException.
	 */
	void create( SessionInstanceInterface _sess, String _schemeName, Object _bankId, Object _userId, boolean _wantToShowAll ) throws CreateException;

	void remove();

	MetaSourceEjbInterface getRemoteObject();

	MetaSourceEjbInterface getLocalObject();

}
