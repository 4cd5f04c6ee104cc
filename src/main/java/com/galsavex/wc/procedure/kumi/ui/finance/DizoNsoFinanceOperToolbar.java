/*
 * Toolbar variant that fixes the date labels and adds a "Старый расчет" checkbox whose state it
 * forwards to the controller.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.Nullable;

public class DizoNsoFinanceOperToolbar extends FinanceOperToolbar {
    private JCheckBox oldCalcBox;

    DizoNsoFinanceOperToolbar(FinanceOperController controller) {
        super(controller);
    }

    @Override
    protected void initDates(FinanceOperController controller, @Nullable String fromLabel, @Nullable String toLabel) {
        // Ignores the labels passed in: the from-label is always null and the to-label is always
        // "Дата учета".
        super.initDates(controller, null, "Дата учета");
    }

    @Override
    protected void initChecks(FinanceOperController controller) {
        oldCalcBox = new JCheckBox("Старый расчет");
        oldCalcBox.setSelected(true);

        oldCalcBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((DizoNsoFinanceOperController) controller).setOldCalc(oldCalcBox.isSelected());
            }
        });

        add(oldCalcBox);
    }
}
