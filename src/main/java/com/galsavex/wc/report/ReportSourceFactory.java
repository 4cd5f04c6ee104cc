/*
 * Hands out report sources in one of two ways: through a session, or by creating a standalone
 * source locally by reflection. The session-based factory passes both creation and closing to the
 * session it was built with. The local factory loads a class by name, initializes it with the
 * column-value map and later closes it by calling its "closing" method. Each factory closes
 * sources the same way it created them.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.util.Log;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ReportSourceFactory {

	public static ReportSourceFactory getInstance(SessionInstanceInterface sii) {
		return new SessionReportSourceFactory(sii);
	}

	public static ReportSourceFactory getInstance() {
		return new LoginSourceReportSourceFactory();
	}


	public abstract ReportSourceInterface getReportSource(Map<String, Object> columnNameValue) throws ReportException;

	public abstract void closeReportSource(ReportSourceInterface rsi);

	private static class SessionReportSourceFactory extends ReportSourceFactory {

		private SessionInstanceInterface sessionInstance;

		private SessionReportSourceFactory(SessionInstanceInterface sessionInstance) {
			this.sessionInstance = sessionInstance;
		}

		@Override
		public synchronized ReportSourceInterface getReportSource(Map<String, Object> columnNameValue) throws ReportException {
			try {
				return sessionInstance.getReportSourceRemote(columnNameValue);
			} catch (Throwable e) {
				throw new ReportException(ReportErrors.CANT_CREATE_BEAN, e);
			}
		}

		@Override
		public synchronized void closeReportSource(ReportSourceInterface rsi) {
			// A failure while closing is only printed, so the caller carries on.
			try {
				sessionInstance.closeReportSource(rsi);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private static class LoginSourceReportSourceFactory extends ReportSourceFactory {

		@Override
		public ReportSourceInterface getReportSource(Map<String, Object> columnNameValue) throws ReportException {
			try {
				// The class is resolved at runtime and needs an accessible no-arg constructor. A
				// failed lookup, instantiation or init becomes CANT_CREATE_LOCAL.
				ReportSourceInterface rsi = (ReportSourceInterface) Class.forName("com.galsavex.wc.kernel.report.StandaloneReportSource").newInstance();
				rsi.init(columnNameValue);
				return rsi;
			} catch (Exception e) {
				throw new ReportException(ReportErrors.CANT_CREATE_LOCAL, e);
			}
		}

		@Override
		public void closeReportSource(ReportSourceInterface rsi) {
			Logger log = Log.getPackageLogger(this);
			log.log(Level.FINEST, "ENTRY rs=" + rsi);
			try {
				// Looks up a public no-arg "closing" method on the runtime class. A missing
				// method, or a null rsi, is caught and logged at SEVERE instead of being thrown.
				rsi.getClass().getMethod("closing").invoke(rsi);
			} catch (Throwable e) {
				log.log(Level.SEVERE, "Error while closing report source", e);
			}
		}

	}

}
