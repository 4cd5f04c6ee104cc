package com.galsavex.wc.kernel.security;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * Интерфейс управления безопасностью. В том числе администрирование
 * безопасности.
 */
public interface SecuryAdminEjbInterface
        extends SecuryAdminInterface
{
	/**
	 * Constructor of securityAdmin class object.
	 * 
	 * @param _sess the session instance
	 */
	void create( SessionInstanceInterface _sess ) throws CreateException;

	/**
	 * Destructor of securityAdmin class object.
	 */
	public void remove();

	SecuryAdminEjbInterface getRemoteObject();

	SecuryAdminEjbInterface getLocalObject();
}
