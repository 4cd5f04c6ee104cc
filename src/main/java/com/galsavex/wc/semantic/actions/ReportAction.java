/*
 * Shows common reports followed by the model's reports in the report selection dialog, then runs
 * the first selected report with the dialog's for-all choice.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.dialog.SelectForAllForm;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class ReportAction extends AbstractReportAction {
    public void actionPerformed(ActionEvent e) {
        FactInternalFacade fact = Kernel.getInstance().getCurrentInternalFacade();
        List<ReportValue> reports = new ArrayList<ReportValue>(fact.getReportList().getCommonReports());
        // получить из модели
        reports.addAll(fact.getReportList().getReports());

        SelectForAllForm dlg = getReportsForm();
        MetaObject[] objs = dlg.work( reports, LocaleResource.getString("dialog.reports.title"), 0, false);
        // Unlike ProcedureAction, the for-all choice here is neither preset from nor saved to the
        // session property, and a null result simply does nothing.
        if(objs != null)
            execReport((ReportValue)objs[0], dlg.getForAll());
    }
}
