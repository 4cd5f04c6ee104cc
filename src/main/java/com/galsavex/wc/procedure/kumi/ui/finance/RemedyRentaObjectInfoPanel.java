/*
 * Fills the object-info area of a rental-with-penalty finance tab with label and read-only-style
 * text field pairs. The pairs cover tenant, property, area, contract period, main and fine KBK,
 * notice and reconciliation-act dates, and the main and fine contract UINs. Every value comes from
 * the FinObjectInfo passed in, and each field is wrapped by a base-class decorator.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.swing.TwoColumnConstraint;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RemedyRentaObjectInfoPanel extends FinObjectInfoPanel {
    public RemedyRentaObjectInfoPanel(FinanceOperController controller) {
        super(controller);
    }

    @Override
    protected void initInfoFields(JPanel objectInfoPanel, FinObjectInfo finObjectInfo) {
        objectInfoPanel.add(new JLabel("Арендатор:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getBuyer())), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("Имущество:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getTerr())), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("Площадь:"), TwoColumnConstraint.LEFT);
        // String.valueOf turns the area into text. If getSquare returns a null object, the field
        // shows the word null.
        objectInfoPanel.add(decorateCommonField(new JTextField(String.valueOf(finObjectInfo.getSquare()))), TwoColumnConstraint.RIGHT);
        // Even the caption comes from the info object, so the period row's label depends on the
        // document data.
        objectInfoPanel.add(new JLabel(finObjectInfo.getDocPeriodTitle()), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDocPeriodText())), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("КБК основной:"), TwoColumnConstraint.LEFT);
        // Only the main KBK field gets colour decoration, using the colour supplied with the info.
        // Every other field uses the common decoration.
        objectInfoPanel.add(decorateColorField(new JTextField(finObjectInfo.getKbk()), finObjectInfo.getKbkColor()), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("КБК пени:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getKbkFee())), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("Дата формирования уведомления:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDateNotice())), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("Дата печати акта сверки:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDatePrintAct())), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("УИН договора (основной):"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getMoneyUin())), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("УИН договора (пени):"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getFeeUin())), TwoColumnConstraint.RIGHT);
    }
}
