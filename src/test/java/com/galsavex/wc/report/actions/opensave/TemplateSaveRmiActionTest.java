package com.galsavex.wc.report.actions.opensave;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportMode;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.report.element.ReportModel;
import com.galsavex.wc.report.element.Style;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Proxy;

import javax.ejb.CreateException;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The designer stores a template through the metamodel's manager (a display is needed).
 */
class TemplateSaveRmiActionTest {

    @AfterEach
    void closeDesigner() {
        if (ReportApplet.getInstance() != null) {
            for (JInternalFrame f : ReportApplet.getInstance().getAllFrames())
                f.dispose();
        }
        ReportApplet.closeInstance();
    }

    @Test
    void aTemplateTheServerDidNotStoreStaysModified() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        ReportSourceInterface rs = (ReportSourceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ReportSourceInterface.class}, (p, m, args) -> m.getName().equals("getUserProperty") ? args[1] : null);
        // the connection to the server is lost by the time the template is saved
        SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionInstanceInterface.class}, (p, m, args) -> {
                    if (m.getName().equals("getMetaSourceLocal"))
                        throw new CreateException("connection lost");
                    return m.getName().equals("getReportSourceRemote") ? rs : null;
                });
        ReportApplet engine = (ReportApplet) ReportApplet.getInstance(si, new ClientManagerFactory(si, false, false), null,
                ReportMode.SystemConstructor, null);
        engine.openTemplate(7, null, "<REPORT name=\"R\"><DATA height=\"100\"/></REPORT>", "R");
        ReportModel model = ((ReportTemplateDialog) engine.getSelectedFrame()).getReport().getModel();
        model.setStyle(Style.ReportSourceFunction, "a()");

        // closes the error shown for the failed save
        Timer closer = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isVisible())
                    w.dispose();
            }
        });
        closer.start();
        new TemplateSaveRmiAction().actionPerformed(null);
        closer.stop();
        assertTrue(model.getUndoManager().isModified());
    }
}
