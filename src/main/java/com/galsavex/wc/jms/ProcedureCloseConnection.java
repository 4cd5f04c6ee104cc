/*
 * Closes one procedure run. It closes the listener the dispatcher holds under the uid, removes
 * that listener from the dispatcher, then closes the procedure source in the session. The listener
 * must still be registered when close runs.
 */
package com.galsavex.wc.jms;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;

public class ProcedureCloseConnection implements CloseConnection {
	private String uid;
	private SessionInstanceInterface si;
	private Dispatcher dispatcher;
	private ProcedureSourceInterface procedure;
	
	public ProcedureCloseConnection(Dispatcher dispatcher, String uid, ProcedureSourceInterface procedure, SessionInstanceInterface si) {
		this.procedure = procedure;
		this.dispatcher = dispatcher;
		this.uid = uid;
		this.si = si;
	}
	
	public void close() throws Exception {
		dispatcher.getListener(uid).close();
		dispatcher.removeListener(uid);
		si.closeProcedureSource(procedure);
	}
}
