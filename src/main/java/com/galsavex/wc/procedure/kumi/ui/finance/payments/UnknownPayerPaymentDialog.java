/*
 * Dialog that wraps an UnknownPayerPaymentsPanel for adding and editing payments, with a single
 * close button. Before it is shown, it focuses the panel on the operation selected in the
 * controller's main table. On close, it tells the controller to refresh.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.UnknownPayerFinanceOperController;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.util.finance.FinanceOper;

import java.awt.Window;

import javax.swing.JComponent;

public class UnknownPayerPaymentDialog extends EscapeDialogExt {

    private final UnknownPayerFinanceOperController controller;
    private final UnknownPayerPaymentsPanel panel;

    public UnknownPayerPaymentDialog(Window owner, UnknownPayerFinanceOperController controller) {
        super(owner);

        this.controller = controller;

        panel = new UnknownPayerPaymentsPanel(controller);

        setSize(640, 480);
        setLocationRelativeTo(getParent());

        setTitle("Добавление, редактирование платежей");
        setContent(panel);
    }

    @Override
    public boolean work() {
        FinanceOper currentFinOper = null;
        int selectedRow = controller.getFinOperTable().getSelectedRow();
        if (selectedRow > -1) {
            // Converts the view row to a model row, because the main table may be sorted or
            // filtered.
            currentFinOper = controller.getFinOperTableModel().getFinanceOper(controller.getFinOperTable().convertRowIndexToModel(selectedRow));
        }
        // Set before super.work shows the dialog, so the panel opens on that operation; null means
        // there is no selection.
        panel.setFocusFinOper(currentFinOper);
        return super.work();
    }

    protected String getOkActionTitle() {
        return "Закрыть";
    }

    protected JComponent createButtonsPanel() {
        return createButtonsPanel(true, false, false);
    }

    @Override
    public void close() {
        super.close();
        // The controller refreshes only after the dialog has closed, so changes made in the panel
        // appear in the main view.
        controller.doRefresh();
    }
}
