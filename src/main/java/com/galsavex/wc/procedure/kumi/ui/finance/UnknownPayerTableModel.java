/*
 * Table model for unknown-payer finance operations that turns each operation into a row of styled
 * string cells. The constructor renders every row up front with a progress indicator, and
 * getValueAt renders any row still missing from dataCache. getOperValue picks each cell's text by
 * column and by operation id, with ids -1 and 0 laid out differently from ordinary payments. The
 * controller's group and match checks drive both the first column's marker and the cell colours.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.jms.messages.Progress;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.component.table.container.StringContainer;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UnknownPayerTableModel extends FinanceOperTableModel {
	private static final Color notMatch = Color.BLACK;
	private static final Color match = new Color(129, 128, 128);
	private static final Color notGroup = new Color(82, 208, 64, 100);
	private static final Color group = new Color(224, 16, 16, 95);
	/**
	 * Set only when the given controller is an UnknownPayerFinanceOperController; getOperValue and
	 * getStrContainer call it for every row.
	 */
	private UnknownPayerFinanceOperController unknownController;

	public UnknownPayerTableModel(@NotNull List<FinanceOper> data, @NotNull FinanceOperController controller, ClientDialogContext ctx) {
		super(data);
		if(controller instanceof UnknownPayerFinanceOperController) {
			unknownController = (UnknownPayerFinanceOperController) controller;
		}
		// Progress advances once per row over dataCache.length steps. A failing progress update is
		// ignored, while any other exception ends the loop quietly and leaves later rows null for
		// getValueAt to build.
		try (Progress progress = ctx.getProgressController().newProgress("Добавление финансовых операций в таблицу", dataCache.length)) {
			for(int i = 0; i < dataCache.length; i++) {
				dataCache[i] = getStrContainer(getFinanceOper(i));
				try {
					progress.addValue();
				} catch (Exception exception){
					// ignore
				}
			}
		} catch (Exception ignore) {
		}
	}

	@Override
	protected String[] initColumnNames() {
		return new String[] {
				"",
				"Дата платежа",
				"№ платежного поручения",
				"Сумма, руб.",
				"Пени, руб",
				"Плательщик",
				"Назначение платежа из платежного документа",
				"ФИО исполнителя",
				"№ уведомления (Мем. ордер)",
				"Комментарий уточнения",
				"Отметка об уточнении, дата",
				"Отметка об уточнении, сумма",
				"Остаток поступлений, сумма",
				"Отметка об уточнении, пени",
				"Остаток поступлений, пени"
		};
	}

	@Override
	protected String getOperValue(FinanceOper oper, int column) {
		switch (column) {
			case 0:
				// Groupable operations get "+ " and already grouped ones get " - ", checked in
				// that order; all others get nothing.
				return unknownController.canGroupFinOper(oper) ? "+ " :
						unknownController.isGroupFinOper(oper) ? " - " : "";
			case 1:
				// Ids -1 and 0 show the period text in place of a date and leave the
				// payment-document columns blank.
				return !oper.getId().equals(-1) && !oper.getId().equals(0) ?
						DateTimeUtil.formatDateRussian(oper.getDate()) : oper.getPeriod();
			case 2:
				return !oper.getId().equals(-1) && !oper.getId().equals(0) ?
						oper.getPaymentPayDocNumb() : "";
			case 3:
				// Id -1 leaves the sum blank, id 0 always shows it, and other rows show it only
				// when isMoneyPaid is true.
				return oper.getId().equals(-1) ? "" :
						oper.getId().equals(0) ? FinanceUtil.formatMoney2(oper.getMoney()) :
								oper.isMoneyPaid() ? FinanceUtil.formatMoney2(oper.getMoney()) : "";
			case 4:
				return oper.getId().equals(-1) ? "" :
						oper.getId().equals(0) ? FinanceUtil.formatMoney2(oper.getFee()) :
								oper.isFeePaid() ? FinanceUtil.formatMoney2(oper.getMoney()) : "";
			case 5:
				return !oper.getId().equals(-1) && !oper.getId().equals(0) ? oper.getPayer() : "";
			case 6:
				return !oper.getId().equals(-1) && !oper.getId().equals(0) ? oper.getPayPurpose() : "";
			case 7:
				return !oper.getId().equals(-1) && !oper.getId().equals(0) ? oper.getEmployee() : "";
			case 8:
				return !oper.getId().equals(-1) && !oper.getId().equals(0) ? oper.getMatchPaymentDoc() : "";
			case 9:
				return !oper.getId().equals(-1) && !oper.getId().equals(0) ? oper.getMatchNotes() : "";
			case 10:
				return !oper.getId().equals(-1) && !oper.getId().equals(0) ? oper.getPeriodDetail() : "";
			case 11:
				// Id 0 shows the money saldo, or blank if it is null. Every other row, -1
				// included, shows the paid sum, left blank when it is exactly zero, so a paid 0.00
				// prints nothing.
				return oper.getId().equals(0) ? oper.getMoneySaldo() == null ? "" : FinanceUtil.formatMoney2(oper.getMoneySaldo())
						: oper.getMoneyPaid().doubleValue() == 0.0 ? "" : FinanceUtil.formatMoneyPrint2(oper.getMoneyPaid());
			case 12:
				// Remaining balances appear only on the id -1 row.
				return oper.getId().equals(-1) ? oper.getMoneySaldo() == null ? "" : FinanceUtil.formatMoney2(oper.getMoneySaldo()) : "";
			case 13:
				return oper.getId().equals(0) ? oper.getFeeSaldo() == null ? "" : FinanceUtil.formatMoney2(oper.getFeeSaldo())
						: oper.getFeePaid().doubleValue() == 0.0 ? "" : FinanceUtil.formatMoneyPrint2(oper.getFeePaid());
			case 14:
				return oper.getId().equals(-1) ? oper.getFeeSaldo() == null ? "" : FinanceUtil.formatMoney2(oper.getFeeSaldo()) : "";
			default:
				return null;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Rows left null by the constructor are built on demand and stored, so each row is
		// rendered once.
		if(row > dataCache.length || dataCache[row] == null) {
			FinanceOper oper = getFinanceOper(row);
			dataCache[row] = getStrContainer(oper);
		}
		return dataCache[row].get(column);
	}

	private List<StringContainer> getStrContainer(@NotNull FinanceOper oper) {
		List<StringContainer> scList = new ArrayList<>();
		for (int i = 0; i < getColumnCount(); i++) {
			StringContainer sc = new StringContainer(getOperValue(oper, i));
			// Matched operations get grey text and, in the marker column only, a translucent green
			// background when groupable or a red one when grouped. Unmatched operations get black
			// text and no background change.
			if (unknownController.isMatchFinOper(oper)) {
				sc.setFColor(match.getRGB());
				if (i == 0) {
					if (unknownController.canGroupFinOper(oper)) {
						sc.setBColor(notGroup.getRGB());
					} else if (unknownController.isGroupFinOper(oper)) {
						sc.setBColor(group.getRGB());
					}
				}
			} else {
				sc.setFColor(notMatch.getRGB());
			}
			scList.add(sc);
		}
		return scList;
	}

}
