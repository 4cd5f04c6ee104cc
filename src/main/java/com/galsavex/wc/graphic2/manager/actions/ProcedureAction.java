/*
 * Lets the user choose and run a procedure for the active layer of the current map. It refuses to
 * run while the new-object cache holds objects. Otherwise it gathers the common procedures
 * followed by the layer's own procedures, shows them in the shared reports form, and executes the
 * chosen one through execReport with the form's for-all flag.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.swing.dialog.SelectForAllForm;
import com.galsavex.wc.swing.procedure.ReportList;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class ProcedureAction extends AbstractReportAction{
    
    @Override
    public void action(ActionEvent evt){
        // Any cached new object blocks the whole operation with a warning dialog, and then no form
        // is shown and nothing is executed.
        if (NewObjKeeper.getObjectsInCache().size() > 0){
            JOptionPane.showMessageDialog(Graph.it().frame,
                    "\u0418\u043c\u0435\u044e\u0442\u0441\u044f \u043d\u0435\u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d\u043d\u044b\u0435 \u043e\u0431\u044a\u0435\u043a\u0442\u044b. \u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f\r\n \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0430.",
                    "\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435!",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        MMap mmap = Graph.it().getCPane().getMMap();
        // The absolute value of the layer id selects the report list, as in the screen-report
        // action.
        ReportList viewParams = mmap.getReportList(Math.abs(mmap.getActiveLayer().getId()));
        // Building a new ArrayList from the common procedures copies them, so appending the layer
        // procedures leaves the source list unchanged.
        List reps = new ArrayList(viewParams.getCommonProcedures());
        reps.addAll(viewParams.getProcedures());
        SelectForAllForm form = Graph.it().getReportsForm();
        MetaObject []criticalValues = form.work(
                reps, "\u0421\u043f\u0438\u0441\u043e\u043a \u043f\u0440\u043e\u0446\u0435\u0434\u0443\u0440", 0, false);
        if(criticalValues != null){
            // getForAll is read after work returns, taking the flag from the same form the user
            // just used.
            execReport((ReportValue)(Object)criticalValues[0], form.getForAll(), mmap.getActiveLayer());
        }
    }
    
    @Override
    protected void execReport(ReportValue rv, boolean forAll, ClientLayerValue ev){
        super.execReport(rv, forAll, ev);
    }
    
}
