/*
 * A modal dialog that groups the payment-editing panels as tabs. The constructor first adds the
 * panels from createPaymentPanels, then the optional tabs enabled by the has hooks that subclasses
 * may override. work passes the operation selected in the controller's table to each panel through
 * setOper and selects the tab of the panel that accepts it. clearResources is forwarded to the
 * same panels.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.util.finance.FinanceOper;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class PaymentsDialog extends EscapeDialogExt {
	
	private FinanceOperController controller;
	private JTabbedPane tab;
	private PaymentsPanel[] panels;
	
	public PaymentsDialog(Window owner, FinanceOperController controller) {
		super(owner);
		this.controller = controller;

		tab = new JTabbedPane();
		
		// Only these panels are stored in the array; the optional tabs added below are not reached
		// by work or clearResources.
		panels = createPaymentPanels(controller);
		for (PaymentsPanel panel : panels) {
			tab.add(panel.getName(), panel);
		}

		if (hasDelay()) {
			tab.add("График рассрочки платежей", new DelayPanel(controller));
		}
		
		if (hasTisa()) {
			tab.add("Из Тисы", new TisaPanel(controller));
		}

		if (hasFeeDkp()) {
			tab.add("Пени ДКП ЗУ", new FeeDkpPanel(controller));
		}
		
		if (hasCourt()) {
			tab.add("Корректировка по решению суда", new CourtPanel(controller));
		}
		
		setContent(tab);
		setModal(true);
		setSize(640, 480);
		setLocationRelativeTo(getParent());
		setTitle("Добавление, редактирование платежей");
	}
	
	/**
	 * The panels are added before any other tab and in array order, so array index i is also the
	 * tab index that work selects.
	 */
	protected PaymentsPanel[] createPaymentPanels(FinanceOperController controller) {
		return new PaymentsPanel[] {new PaymentsPanel(controller), new ZakluchPanel(controller)};
	}

	protected boolean hasDelay() {
		return true;
	}
	
	protected boolean hasTisa() {
		return true;
	}
	
	protected boolean hasFeeDkp() {
		return true;
	}
	
	public boolean hasCourt() {
		return true;
	}
	
	@Override
	public boolean work() {
		FinanceOper financeOper;
		// A value of -1 means no row is selected; the operation then stays null and null is passed
		// to every panel.
		int selectedRow = controller.getFinOperTable().getSelectedRow();
		if (selectedRow > -1) {
			financeOper = controller.getFinOperTableModel().getFinanceOper(selectedRow);
		} else {
			financeOper = null;
		}
		// Every panel is offered the operation; if several accept it, the tab of the last one
		// stays selected.
		for (int i = 0; i < panels.length; i++) {
			PaymentsPanel panel = panels[i];
			if (panel.setOper(financeOper)) {
				tab.setSelectedIndex(i);
			}
		}
		// With no selection the first tab is forced, even if a panel accepted the null operation.
		if (financeOper == null) {
			tab.setSelectedIndex(0);
		}
		return super.work();
	}
	
	protected JComponent createButtonsPanel() {
		return createButtonsPanel(true, false, false);
	}
	
	protected String getOkActionTitle() {
		return "Закрыть";
	}
	
	public void clearResources() {
		for (PaymentsPanel panel : panels) {
			panel.clearResources();
		}
	}
}
