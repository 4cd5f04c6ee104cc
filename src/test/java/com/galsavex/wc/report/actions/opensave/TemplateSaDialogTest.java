package com.galsavex.wc.report.actions.opensave;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportMode;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;

import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The standalone designer's dialog that chooses the standard report a template is saved under (a
 * display is needed).
 */
class TemplateSaDialogTest {

    @AfterEach
    void closeDesigner() {
        ReportApplet.closeInstance();
    }

    @Test
    void okWithNoStandardReportChosenDoesNotConfirmTheSave() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        ReportSourceInterface rs = (ReportSourceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ReportSourceInterface.class}, (p, m, args) -> m.getName().equals("getUserProperty") ? args[1] : null);
        SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionInstanceInterface.class}, (p, m, args) -> m.getName().equals("getReportSourceRemote") ? rs : null);
        ReportApplet.getInstance(si, null, null, ReportMode.SystemConstructor, null);
        TemplateSaDialog d = new TemplateSaDialog(ReportApplet.getInstance().getFrame());
        // the user presses OK on a template whose id is no standard report's, then closes the dialog
        Timer ok = new Timer(300, e -> {
            d.getOkAction().actionPerformed(null);
            d.setVisible(false);
        });
        ok.setRepeats(false);
        ok.start();
        assertFalse(d.showSave(99, "R", false));
    }
}
