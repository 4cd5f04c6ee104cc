/*
 * Stores the view parameters of the graphic pane selected through EditActions in the applet
 * options. They are keyed by the preview's report id and, when a user template is set, by its
 * extracted file name. This runs only if the element is a graphic pane with a view and the
 * selected frame is a print preview. Otherwise the action disables itself.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.util.FileUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveGraphicParamsAction extends AbstractAction {

    private EditActions ea;

    SaveGraphicParamsAction(EditActions ea) {
        this.ea = ea;
    }

    public void actionPerformed(ActionEvent ae) {
        if (ea.getElement() instanceof GraphicPaneModel && ((GraphicPaneModel) ea.getElement()).getView() != null && ReportApplet.getInstance().getSelectedFrame() instanceof PrintDialog) {
            GraphicPaneModel graphicPaneModel = (GraphicPaneModel) ea.getElement();
            PrintDialog pview = (PrintDialog) ReportApplet.getInstance().getSelectedFrame();
            int idReport = pview.getReportId();
            // Stays null when the preview has no user template, and is passed on as null.
            String report = null;
            if (pview.getUserTemplate() != null) {
                report = FileUtil.extractFileName(pview.getUserTemplate().getName());
            }
            try {
                ReportApplet.getInstance().options.saveLayerAttributes(idReport, report, graphicPaneModel.getView().getRGPParams());
            } catch (ReportException ex) {
                ex.printStackTrace();
            }

        } else {
            setEnabled(false);
        }
    }
}
