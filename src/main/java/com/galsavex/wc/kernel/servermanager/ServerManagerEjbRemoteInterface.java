/*
 * Redeclares the parent's create and remove unchanged for the remote view; the explicit public on
 * remove changes nothing.
 */
package com.galsavex.wc.kernel.servermanager;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * Remote view, with the same create and remove as the local view.
 */
public interface ServerManagerEjbRemoteInterface extends ServerManagerEjbInterface{
	void create(SessionInstanceInterface sessionInstance) throws CreateException;

	public void remove();
}
