/*
 * Supplies the field set for one kind of finance-object info panel. The inherited panel hands
 * initInfoFields its info area and the object's data, and this override adds one labelled text
 * field per attribute, with labels in the left column and values in the right. Every value comes
 * from a FinObjectInfo getter and passes through the inherited decorateCommonField, so all fields
 * share one look.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.swing.TwoColumnConstraint;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UnenrichObjectInfoPanel extends FinObjectInfoPanel {

	public UnenrichObjectInfoPanel(FinanceOperController controller) {
		super(controller);
	}

	@Override
	protected void initInfoFields(JPanel objectInfoPanel, FinObjectInfo finObjectInfo) {
		// Each row is a LEFT label added directly before its RIGHT field, so the order of the add
		// calls fixes both the pairing and the row order on screen.
		objectInfoPanel.add(new JLabel("Плательщик:"), TwoColumnConstraint.LEFT);
		objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getBuyer())), TwoColumnConstraint.RIGHT);

		objectInfoPanel.add(new JLabel("Право:"), TwoColumnConstraint.LEFT);
		objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDocNumber())), TwoColumnConstraint.RIGHT);

		objectInfoPanel.add(new JLabel("Статус права:"), TwoColumnConstraint.LEFT);
		objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getPerStat())), TwoColumnConstraint.RIGHT);

		objectInfoPanel.add(new JLabel("Кадастровый номер КП:"), TwoColumnConstraint.LEFT);
		objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getTerr())), TwoColumnConstraint.RIGHT);

		objectInfoPanel.add(new JLabel("Площадь по документам:"), TwoColumnConstraint.LEFT);
		// String.valueOf turns the area value into text for the field.
		objectInfoPanel.add(decorateCommonField(new JTextField(String.valueOf(finObjectInfo.getSquare()))), TwoColumnConstraint.RIGHT);

		objectInfoPanel.add(new JLabel("Дата формирования уведомления:"), TwoColumnConstraint.LEFT);
		objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDateNotice())), TwoColumnConstraint.RIGHT);

		objectInfoPanel.add(new JLabel("Дата печати акта сверки:"), TwoColumnConstraint.LEFT);
		objectInfoPanel.add(decorateCommonField(new JTextField()), TwoColumnConstraint.RIGHT);

		objectInfoPanel.add(new JLabel("УИН договора (основной):"), TwoColumnConstraint.LEFT);
		// The main-payment and penalty contract identifiers come from separate getters,
		// getMoneyUin and getFeeUin, and get their own rows.
		objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getMoneyUin())), TwoColumnConstraint.RIGHT);

		objectInfoPanel.add(new JLabel("УИН договора (пени):"), TwoColumnConstraint.LEFT);
		objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getFeeUin())), TwoColumnConstraint.RIGHT);
	}
}
