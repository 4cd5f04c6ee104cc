package com.galsavex.wc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The desktop opens the report engine through getInstance (a display is needed).
 */
class ReportAppletTest {

    @Test
    void anEngineWhoseOptionsCantBeReadFailsWithTheInitError() {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        // the user's settings can't be read from the server
        ReportSourceInterface rs = (ReportSourceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ReportSourceInterface.class}, (p, m, args) -> {
                    if (m.getName().equals("getUserProperty"))
                        throw new ReportException(ReportErrors.CANT_GET_PROPERTY);
                    return null;
                });
        SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionInstanceInterface.class}, (p, m, args) -> m.getName().equals("getReportSourceRemote") ? rs : null);
        for (int i = 0; i < 2; i++) {
            // the failed engine is not kept: opening it again tries anew
            ReportException e = assertThrows(ReportException.class,
                    () -> ReportApplet.getInstance(si, null, null, ReportMode.SystemGenerator, null));
            assertEquals(ReportErrors.CANT_INIT_APP, e.getErrorCode());
        }
    }
}
