/*
 * Info panel variant for operations whose payer is unknown. It shows the buyer, the main and
 * penalty KBK codes and the two contract identifiers, puts an empty panel in place of the money
 * summary, and does nothing in initData.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.swing.TwoColumnConstraint;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UnknownPayerFinObjectInfoPanel extends FinObjectInfoPanel{
    UnknownPayerFinObjectInfoPanel(FinanceOperController controller) {
        super(controller);
    }

    @Override
	protected void initInfoFields(JPanel objectInfoPanel, FinObjectInfo finObjectInfo) {
        objectInfoPanel.add(new JLabel("Покупатель:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getBuyer())), TwoColumnConstraint.RIGHT);

        objectInfoPanel.add(new JLabel("КБК основной:"), TwoColumnConstraint.LEFT);
        // Only the main KBK field gets a colour, taken from getKbkColor through
        // decorateColorField; the other fields use the common decoration.
        objectInfoPanel.add(decorateColorField(new JTextField(finObjectInfo.getKbk()), finObjectInfo.getKbkColor()), TwoColumnConstraint.RIGHT);

        objectInfoPanel.add(new JLabel("КБК пени:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getKbkFee())), TwoColumnConstraint.RIGHT);

        objectInfoPanel.add(new JLabel("УИН договора (основной):"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getMoneyUin())), TwoColumnConstraint.RIGHT);

        objectInfoPanel.add(new JLabel("УИН договора (пени):"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getFeeUin())), TwoColumnConstraint.RIGHT);
    }

    /**
     * Because this override has an empty body, the inherited initData behaviour does not run for
     * this panel.
     */
    @Override
    public void initData() {
        //not implemented
    }

    @Override
    protected JPanel getMoneyInfoPanel(FinObjectInfo finObjectInfo) {
        return new JPanel();
    }
}
