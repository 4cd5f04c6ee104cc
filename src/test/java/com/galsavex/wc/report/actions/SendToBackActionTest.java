package com.galsavex.wc.report.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportMode;
import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.PaneSelectionManager;
import com.galsavex.wc.report.element.ReportModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.UndoListener;
import com.galsavex.wc.report.element.XMLParser;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Sending the selected panes to the back, or bringing them to the front, is one step of the
 * designer's undo (a display is needed).
 */
class SendToBackActionTest {

    @AfterEach
    void closeDesigner() {
        ReportApplet.closeInstance();
    }

    @Test
    void panesSentToTheBackInTwoSectionsAreUndoneAtOnce() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        // the designer the edit actions belong to; the user's settings are the defaults
        ReportSourceInterface rs = (ReportSourceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ReportSourceInterface.class}, (p, me, args) -> me.getName().equals("getUserProperty") ? args[1] : null);
        SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionInstanceInterface.class}, (p, me, args) -> me.getName().equals("getReportSourceRemote") ? rs : null);
        ReportApplet.getInstance(si, null, null, ReportMode.SystemConstructor, null);
        ReportModel m = new XMLParser().readDocument("<REPORT name=\"R\">"
                + "<HEADER height=\"100\"><PANE name=\"A\" rect=\"0 0 10 10\" layer=\"2\"/><PANE name=\"B\" rect=\"0 20 10 10\" layer=\"5\"/></HEADER>"
                + "<DATA height=\"100\"><PANE name=\"C\" rect=\"0 0 10 10\" layer=\"1\"/><PANE name=\"D\" rect=\"0 20 10 10\" layer=\"4\"/></DATA>"
                + "</REPORT>");
        m.getUndoManager().setUndoListener(new UndoListener() {
            public int getMaxUndoNumber() {
                return 10;
            }

            public void stateChanged(boolean canUndo, boolean canRedo, boolean isModified) {
            }
        });
        AbstractPaneModel b = (AbstractPaneModel) m.getReportHeader().getElement(1);
        AbstractPaneModel d = (AbstractPaneModel) m.getDetail().getElement(1);
        EditActions ea = new EditActions();
        m.setPaneSelectionManager(new PaneSelectionManager(ea));
        m.getPaneSelectionManager().setSelected(new ArrayList<AbstractPaneModel>(Arrays.asList(b, d)));

        ea.getSendToBackAction().actionPerformed(null);
        assertEquals(1, b.getStyle(Style.PaneLayer));
        assertEquals(0, d.getStyle(Style.PaneLayer));
        m.getUndoManager().undo();
        assertEquals(5, b.getStyle(Style.PaneLayer));
        assertEquals(4, d.getStyle(Style.PaneLayer));

        // bringing them to the front in both sections is one step too
        ea.getBringToFrontAction().actionPerformed(null);
        assertEquals(3, b.getStyle(Style.PaneLayer));
        assertEquals(2, d.getStyle(Style.PaneLayer));
        m.getUndoManager().undo();
        assertEquals(5, b.getStyle(Style.PaneLayer));
        assertEquals(4, d.getStyle(Style.PaneLayer));
    }
}
