package com.galsavex.wc.report.actions.opensave;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportMode;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.report.element.Style;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Proxy;

import javax.ejb.CreateException;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The designer stores a template through the metamodel's manager (a display is needed).
 */
class TemplateSaveRmiActionTest {

    /** Answers yes to the designer's question and closes the error shown for the failed save. */
    private final Timer answerer = new Timer(200, e -> {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isVisible()) {
                if (((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                    ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
                else
                    w.dispose();
            }
        }
    });

    @AfterEach
    void closeDesigner() {
        answerer.stop();
        if (ReportApplet.getInstance() != null) {
            for (JInternalFrame f : ReportApplet.getInstance().getAllFrames())
                f.dispose();
        }
        ReportApplet.closeInstance();
    }

    /** A designer with a changed template open, whose server connection is lost by the time it is saved. */
    private ReportTemplateDialog changedTemplate() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        ReportSourceInterface rs = (ReportSourceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ReportSourceInterface.class}, (p, m, args) -> m.getName().equals("getUserProperty") ? args[1] : null);
        SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionInstanceInterface.class}, (p, m, args) -> {
                    if (m.getName().equals("getMetaSourceLocal"))
                        throw new CreateException("connection lost");
                    return m.getName().equals("getReportSourceRemote") ? rs : null;
                });
        ReportApplet engine = (ReportApplet) ReportApplet.getInstance(si, new ClientManagerFactory(si, false, false), null,
                ReportMode.SystemConstructor, null);
        engine.openTemplate(7, null, "<REPORT name=\"R\"><DATA height=\"100\"/></REPORT>", "R");
        ReportTemplateDialog rtd = (ReportTemplateDialog) engine.getSelectedFrame();
        rtd.getReport().getModel().setStyle(Style.ReportSourceFunction, "a()");
        answerer.start();
        return rtd;
    }

    @Test
    void aTemplateTheServerDidNotStoreStaysModified() throws Exception {
        ReportTemplateDialog rtd = changedTemplate();
        new TemplateSaveRmiAction().actionPerformed(null);
        assertTrue(rtd.getReport().getModel().getUndoManager().isModified());
    }

    @Test
    void aTemplateTheServerDidNotStoreIsNotClosed() throws Exception {
        ReportTemplateDialog rtd = changedTemplate();
        rtd.doDefaultCloseAction();
        assertFalse(rtd.isClosed());
    }
}
