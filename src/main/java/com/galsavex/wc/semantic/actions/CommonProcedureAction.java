/*
 * Menu action for one user procedure: it runs the procedure through execReport, scoped by the
 * user's procForAll setting.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.wcexception.WCException;

import java.awt.event.ActionEvent;

/**
 * запуск пользовательской процедуры
 */
public class CommonProcedureAction extends AbstractReportAction {
    /**
     * процедура
     */
    private ReportValue proc;

    /**
     * Конструктор действия
     *
     * @param report процедура из набора процедур
     *
     */
    public CommonProcedureAction(ReportValue report) {
        super(report.getName());
        proc = report;
    }

    /**
     * запускает процедуру
     * @param e  действие
     */
    public void actionPerformed(ActionEvent e) {
        boolean forAll;
        try {
            // parseBoolean gives true only for "true" in any letter case, so a missing or other
            // value makes forAll false; if the setting can't be read, the error is shown and
            // nothing runs.
            forAll = Boolean.parseBoolean(Kernel.getInstance().getSessionInstance().getUserProperty("procForAll", "false"));
        } catch (WCException e1) {
            Kernel.getInstance().showError(e1);
            return;
        }
        execReport(proc, forAll);
    }

}
