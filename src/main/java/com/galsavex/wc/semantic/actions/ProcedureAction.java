/*
 * Builds a list of procedures and shows it in the report selection dialog, with the for-all
 * checkbox preset from the session property procForAll. If the user makes a choice, the property
 * is updated and the first selected procedure is run.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.dialog.SelectForAllForm;
import com.galsavex.wc.wcexception.WCException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class ProcedureAction extends AbstractReportAction {
    public void actionPerformed(ActionEvent e) {
        FactInternalFacade fact = Kernel.getInstance().getCurrentInternalFacade();
        // Common procedures are copied in first, so they come before the model's own procedures in
        // the dialog.
        List<ReportValue> reports = new ArrayList<ReportValue>(fact.getReportList().getCommonProcedures());
        // получить из модели
        reports.addAll(fact.getReportList().getProcedures());

        try {
            SelectForAllForm dlg = getReportsForm();
            // The default "false" covers a missing property, and parseBoolean turns any value
            // other than "true" (case ignored) into false.
            dlg.setForAll(Boolean.parseBoolean(Kernel.getInstance().getSessionInstance().getUserProperty("procForAll", "false")));
            MetaObject[] objs = dlg.work(reports, LocaleResource.getString("dialog.procedures.title"), 0, false);
            // A null result means the dialog gave no selection, so the stored property is left as
            // it was.
            if(objs != null) {
                boolean forall = dlg.getForAll();
                Kernel.getInstance().getSessionInstance().setUserProperty("procForAll", Boolean.toString(forall));
                execReport((ReportValue)objs[0], dlg.getForAll());
            }
        } catch (WCException ex) {
            Kernel.getInstance().showError(ex);
        }
    }
}
