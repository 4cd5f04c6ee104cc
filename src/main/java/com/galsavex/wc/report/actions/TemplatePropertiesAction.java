/*
 * Runs the EditActions property editor on the report model of the selected window. It then fires
 * an "sch" property change on that model with null old and new values.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.report.element.ReportModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TemplatePropertiesAction extends AbstractAction
{

    private EditActions ea;

    TemplatePropertiesAction(EditActions ea)
    {
        this.ea = ea;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        // Requires the selected frame to be a ReportTemplateDialog; the cast throws
        // ClassCastException for any other frame type.
        ReportModel model = ((ReportTemplateDialog) ReportApplet.getInstance().getSelectedFrame()).getReport().getModel();
        // TODO maybe need to exclude SCH property event
        ea.getEPD().work(model);
        model.firePropertyChange("sch", null, null);
    }
}
