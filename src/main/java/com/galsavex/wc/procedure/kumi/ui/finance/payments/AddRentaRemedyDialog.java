/*
 * A payment dialog for rent penalties that adds a penalty combo box below the inherited fields and
 * keeps it in step with the selected payment type. Choosing a type in paymentTypeBox runs
 * setEndDate and enablePenalty. The list is enabled only for penalty types that are not penalty
 * amount types. The workCreate, workEdit, workView and setOper entry points set the isView flag
 * and load the list from the controller before the base dialog takes over. On save, getPayment
 * copies the selected penalty id into the operation. onOk blocks saving a penalty type whose first
 * list entry is still selected.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceOperType;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Диалог платежей таблицы "Пени по аренде"
 * 
 */
public class AddRentaRemedyDialog extends AddPaymentDialog {
	/**
	 * Set true only by workView; while it is true, enablePenalty keeps the penalty list disabled
	 * even for penalty types.
	 */
	private boolean isView = false;
	/**
	 * Список неустоек
	 */
	private JComboBox<Object> penaltyList;

	/**
	 * Конструктор, инициализация gui
	 * 
	 * @param owner
	 *            - Владелец диалога
	 */
	public AddRentaRemedyDialog(Window owner, FinanceOperController controller) {
		super(owner, controller);

		this.controller = controller;

		// Every change of payment type may move the payment date and switch the penalty list on or
		// off.
		paymentTypeBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setEndDate();
				enablePenalty();
			}
		});

		JComponent container = getMainPanel();
		// The new row goes into the last component of the main panel, which is cast to JPanel.
		JPanel panelBottom = (JPanel) container.getComponents()[container.getComponents().length - 1];
		panelBottom.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		GridBagConstraints gbc = getGbc();

		// Before painting, a foreground of exactly (109, 109, 109) is replaced with black; any
		// other colour is painted as set.
		DefaultListCellRenderer rendererBlack = new DefaultListCellRenderer() {
			@Override
			public void paint(Graphics g) {
				if (getForeground().getRed() == 109 && getForeground().getGreen() == 109
						&& getForeground().getBlue() == 109) {
					setForeground(Color.BLACK);
				}
				super.paint(g);
			}
		};

		// Adds a new grid row below the existing ones: the label sits in column 0 and does not
		// stretch, and the combo spans three columns and takes all extra width.
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		++gbc.gridy;
		panelBottom.add(new JLabel("Неустойка:"), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 3;
		gbc.weightx = 1;
		penaltyList = new JComboBox<Object>();
		penaltyList.setRenderer(rendererBlack);
		panelBottom.add(penaltyList, gbc);
	}

	@Override
	public void workView(final FinanceOper oper) {
		// The flag is set before the base call, so any enablePenalty run during it keeps the list
		// disabled.
		isView = true;
		penaltyList.setEnabled(false);
		super.workView(oper);
	}

	public boolean workCreate() {
		isView = false;
		// The list is filled before enablePenalty runs, so its fallback to index 0 has items to
		// pick from.
		initPenaltyList();
		enablePenalty();

		return super.workCreate();
	}

	public boolean workCreate(FinanceOper oper) {
		isView = false;
		initPenaltyList();
		enablePenalty();

		return super.workCreate(oper);
	}

	public boolean workEdit(FinanceOper oper) {
		isView = false;
		// The list is not reloaded here; it keeps whatever items it already holds.
		enablePenalty();

		return super.workEdit(oper);
	}

	public void setOper(FinanceOper oper, boolean editable) {
		// The controller's penalty is copied into a new ComboClssValue. In editable mode the full
		// list is loaded and setSelectedItem picks an equal item if there is one. In read-only
		// mode the list holds just that one entry. With no penalty, read-only mode shows a single
		// placeholder entry with id 0.
		ComboClssValue penalty = controller.getPenalty(oper);
		if (penalty != null) {
			ComboClssValue localPenalty = new ComboClssValue(penalty.getId(), penalty.getName());
			if (editable) {
				initPenaltyList();
				penaltyList.setSelectedItem(localPenalty);
			} else {
				penaltyList.removeAllItems();
				penaltyList.addItem(localPenalty);
			}
		} else {
			if (editable) {
				initPenaltyList();
			} else {
				penaltyList.removeAllItems();
				penaltyList.addItem(new ComboClssValue(0, "<нет>"));
			}
		}

		super.setOper(oper, editable);
	}

	@Override
	protected FinanceOper getPayment() {
		final FinanceOper oper = super.getPayment();
		final ComboClssValue penalty = (ComboClssValue) penaltyList.getSelectedItem();
		// An id of 0 or less, or no selection, stores null. So the id-0 placeholder never reaches
		// the operation.
		if (penalty != null && penalty.getId() > 0) {
			oper.setPenaltyId(penalty.getId());
		} else {
			oper.setPenaltyId(null);
		}

		return oper;
	}

	@Override
	protected FinanceOperType[] createOperTypes() {
		return new FinanceOperType[] { //
		FinanceOperType.OP_TYPE_MONEY_RETURN_OBJ, //
				FinanceOperType.OP_TYPE_MONEY_RETURN_ISP_OBJ, //
				FinanceOperType.OP_TYPE_FEE_RETURN_OBJ, //
				FinanceOperType.OP_TYPE_FEE_RETURN_ISP_OBJ, //
				FinanceOperType.OP_TYPE_OBOGOSH_PAID_OBJ, //
				FinanceOperType.OP_TYPE_MONEY_PAID_OBJ, //
				FinanceOperType.OP_TYPE_MONEY_PAID_MIR_OBJ, //
				FinanceOperType.OP_TYPE_MONEY_PAID_COURT_OBJ, //
				FinanceOperType.OP_TYPE_MONEY_PAID_COURT_SPOR_OBJ, //
				FinanceOperType.OP_TYPE_FEE_PAID_OBJ, //
				FinanceOperType.OP_TYPE_FEE_PAID_MIR_OBJ, //
				FinanceOperType.OP_TYPE_FEE_PAID_COURT_SPOR_OBJ, //
				FinanceOperType.OP_TYPE_FEE_PAID_COURT_OBJ, //
				FinanceOperType.OP_TYPE_PERCENT_PAID_OBJ, //
				FinanceOperType.OP_TYPE_PAID_DEPOSIT_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_REPAIR_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_INSURANCE_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_HOUSE_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_REBUILD_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_WRONG_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_SUBLEASE_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_DISABLE_OBJ, //
				FinanceOperType.OP_TYPE_PAID_DEPOSIT_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_OSP_REPAIR_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_OSP_INSURANCE_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_OSP_HOUSE_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_OSP_REBUILD_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_OSP_WRONG_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_OSP_SUBLEASE_OBJ, //
				FinanceOperType.OP_TYPE_PAID_PENALTY_OSP_DISABLE_OBJ //
		};
	}

	/**
	 * The list is cleared first, so repeated calls replace the items instead of adding duplicates.
	 */
	private void initPenaltyList() {
		penaltyList.removeAllItems();
		List<ComboClssValue> localPenaltyList = controller.getPenalties();

		for (ComboClssValue item : localPenaltyList) {
			penaltyList.addItem(item);
		}
	}

	private Date getEndDate() {
		return FieldTypes.toDate(controller.getEndDate());
	}

	/**
	 * For a penalty type, a selection at index 0 counts as no choice: an error is shown and
	 * resetOkResult is called instead of super.onOk.
	 */
	protected void onOk() {
		if (isPenalty() && penaltyList.getSelectedIndex() == 0) {
			JOptionPane.showMessageDialog(this, "Не выбрана неустойка", "Ошибка", JOptionPane.ERROR_MESSAGE);
			resetOkResult();
		} else {
			super.onOk();
		}
	}

	private void setEndDate() {
		// The combo index is used directly into paymentTypesVector, so both must list the types in
		// the same order. Only the deposit payment type moves the payment date to the controller's
		// end date.
		if (paymentTypesVector[paymentTypeBox.getSelectedIndex()].equals(FinanceOperType.OP_TYPE_PAID_DEPOSIT_OBJ)) {
			paymentDateCalendar.setDate(getEndDate());
		}
	}

	/**
	 * Non-penalty types get an empty selection and a disabled list, so getPayment then stores a
	 * null penalty id.
	 */
	private void enablePenalty() {
		if (isPenalty()) {
			if (isView) {
				penaltyList.setEnabled(false);
			} else {
				penaltyList.setEnabled(true);
				// Index -1 means nothing is selected; it falls back to the first item.
				if (penaltyList.getSelectedIndex() == -1) {
					penaltyList.setSelectedIndex(0);
				}
			}
		} else {
			penaltyList.setSelectedItem(null);
			penaltyList.setEnabled(false);
		}
	}

	/**
	 * A type counts as a penalty when its id is in penaltyTypes and not in penaltyAmountTypes.
	 */
	private boolean isPenalty() {
		return FinanceOperType.penaltyTypes.contains(paymentTypesVector[paymentTypeBox.getSelectedIndex()].getId())
				&& !FinanceOperType.penaltyAmountTypes.contains(paymentTypesVector[paymentTypeBox.getSelectedIndex()]
						.getId());
	}

	@Override
	protected boolean isEnablePenalty() {
		return true;
	}
}
