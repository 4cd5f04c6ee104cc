/*
 * Panel that shows a finance object's details and its balances. On construction it reads the
 * FinObjectInfo from the controller. It builds a left column of read-only label/value rows and a
 * right column with the debt figures, a date picker and the optional return-notice and deposit
 * rows. controller.canRetNotes and isRentaRemedy decide which optional rows exist. The money
 * fields start as "0.0" and are filled only when initData is called, which asks the controller for
 * balance operations. After that, the fee checkbox and the date picker refresh their own figures,
 * and the add button and the return checkbox send changes back to the controller.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.swing.TwoColumnLayout;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.threeten.bp.LocalDate;

public class FinObjectInfoPanel extends JPanel {
    /**
     * The single source of data and the target of user actions; every figure and flag on this
     * panel comes from it.
     */
    private FinanceOperController controller;
    private JTextField moneyField;
    private JTextField dateMoneyField;
    private CalendarComboBox saldoDateBox;
    private JCheckBox useFeeBox;
    private JTextField moneyDepositField;
    private JTextField dateDepositField;

    FinObjectInfoPanel(FinanceOperController controller) {
        super(new BorderLayout());
        this.controller = controller;
        createGui();
    }

    /**
     * Runs from the constructor, so any subclass override of initInfoFields or getMoneyInfoPanel
     * runs before that subclass's own field initializers.
     */
    private void createGui() {
        JPanel objectInfoPanel = new JPanel(new TwoColumnLayout());
        final FinObjectInfo finObjectInfo = controller.getFinObjectInfo();

        initInfoFields(objectInfoPanel, finObjectInfo);
        add(objectInfoPanel, BorderLayout.CENTER);

        JPanel moneyInfoPanel = getMoneyInfoPanel(finObjectInfo);
        add(moneyInfoPanel, BorderLayout.EAST);
        setBorder(BorderFactory.createTitledBorder("Общие сведения"));
    }

    protected JPanel getMoneyInfoPanel(final FinObjectInfo finObjectInfo) {
        JPanel moneyInfoPanel = new JPanel(new BorderLayout());
        // The grid has 6 rows when the return-notice row is added and 5 otherwise; rows fill from
        // top to bottom in the order the panels are added.
        JPanel innerMoneyInfoPanel = new JPanel(new GridLayout(controller.canRetNotes() ? 6 : 5, 1));

        JPanel r1Panel = new JPanel(new BorderLayout());
        JLabel label = new JLabel("Долг:");
        label.setForeground(Color.RED);
        r1Panel.add(label, BorderLayout.BEFORE_LINE_BEGINS);

        moneyField = new JTextField("0.0");
        r1Panel.add(decorateCommonField(moneyField), BorderLayout.CENTER);
        innerMoneyInfoPanel.add(r1Panel);

        JPanel r2Panel = new JPanel(new BorderLayout());
        r2Panel.add(new JLabel("Учитывать пеню"), BorderLayout.CENTER);
        useFeeBox = new JCheckBox();
        // Toggling the fee box recomputes only the overall debt field; the dated debt never
        // includes fees.
        useFeeBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                initSaldoMoney();
            }
        });
        r2Panel.add(useFeeBox, BorderLayout.AFTER_LINE_ENDS);
        innerMoneyInfoPanel.add(r2Panel);

        JPanel r3Panel = new JPanel(new BorderLayout());
        r3Panel.add(new JLabel("На дату:"), BorderLayout.BEFORE_LINE_BEGINS);
        dateMoneyField = new JTextField("0.0");
        dateMoneyField.setForeground(Color.RED);
        r3Panel.add(decorateCommonField(dateMoneyField), BorderLayout.CENTER);
        innerMoneyInfoPanel.add(r3Panel);

        JPanel r4Panel = new JPanel(new BorderLayout());
        saldoDateBox = new CalendarComboBox(true, false);
        // The date is set before the listener is attached, so this initial value does not start
        // initCustomMoney during construction; the dated figure waits for initData.
        saldoDateBox.setDate(FieldTypes.toDate(LocalDate.now()));
        saldoDateBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                initCustomMoney();
            }
        });
        r4Panel.add(saldoDateBox, BorderLayout.CENTER);
        JButton addButton = new JButton(new ImageIcon(FinObjectInfoPanel.class.getResource("/pictures/add.gif")));
        addButton.setMaximumSize(new Dimension(20, 20));
        addButton.setPreferredSize(new Dimension(20, 20));
       
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Asks the controller to add a balance operation for the picked date, after
                // castToTypeNotNull converts the picker's value to a LocalDate.
                controller.addSaldoOperByDate(
                        (LocalDate) FieldTypes.castToTypeNotNull(saldoDateBox.getDate(), FieldTypes.DATE));
            }
        });
        r4Panel.add(addButton, BorderLayout.AFTER_LINE_ENDS);
        innerMoneyInfoPanel.add(r4Panel);

        // This row exists only when the controller allows it. The checkbox starts from the stored
        // isRetNotice flag, and each click sends the new state to changeIsRetNotes.
        if (controller.canRetNotes()) {
            JPanel r5Panel = new JPanel(new BorderLayout());
            final JLabel returnLabel = new JLabel("Возврат уведомлен.");
            r5Panel.add(returnLabel, BorderLayout.CENTER);
            final JCheckBox returnBox = new JCheckBox();
            returnBox.setSelected(finObjectInfo.isRetNotice());
            returnBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    controller.changeIsRetNotes(returnBox.isSelected());
                }
            });
            r5Panel.add(returnBox, BorderLayout.AFTER_LINE_ENDS);
            innerMoneyInfoPanel.add(r5Panel);
        }

        // The deposit fields are created only under isRentaRemedy, and initDepositInfo checks the
        // same flag before it touches them.
        if (controller.isRentaRemedy()) {
            JPanel depositPanel = new JPanel(new BorderLayout());
            JPanel r6Panel = new JPanel(new BorderLayout());
            r6Panel.add(new JLabel("Задаток:"), BorderLayout.BEFORE_LINE_BEGINS);
            moneyDepositField = new JTextField("0.0");
            moneyDepositField.setForeground(new Color(152, 0, 211));
            r6Panel.add(decorateCommonField(moneyDepositField), BorderLayout.CENTER);

            JPanel r7Panel = new JPanel(new BorderLayout());
            r7Panel.add(new JLabel(" дата:"), BorderLayout.BEFORE_LINE_BEGINS);
            dateDepositField = new JTextField("");
            dateDepositField.setForeground(new Color(152, 0, 211));
            r7Panel.add(decorateCommonField(dateDepositField), BorderLayout.CENTER);

            depositPanel.add(r6Panel, BorderLayout.BEFORE_LINE_BEGINS);
            depositPanel.add(r7Panel, BorderLayout.CENTER);
            innerMoneyInfoPanel.add(depositPanel);
        }

        // PAGE_START keeps the rows at their preferred height at the top instead of stretching
        // them over the full panel height.
        moneyInfoPanel.add(innerMoneyInfoPanel, BorderLayout.PAGE_START);
        moneyInfoPanel.setMinimumSize(new Dimension(240, 180));
        return moneyInfoPanel;
    }

    /**
     * Every value field is read-only. Only the main KBK row is bold and coloured through
     * getKbkColor, and the fee KBK row shows the fixed fee code. Subclasses can override this
     * method to change the set of rows.
     */
    protected void initInfoFields(JPanel objectInfoPanel, FinObjectInfo finObjectInfo) {
        objectInfoPanel.add(new JLabel("Покупатель:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getBuyer())), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("Земельный участок:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getTerr())), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("Площадь:"), TwoColumnConstraint.LEFT);
        // The square goes through String.valueOf, so 12.5 appears as "12.5" and an unset square as
        // "0.0".
        objectInfoPanel.add(decorateCommonField(new JTextField(String.valueOf(finObjectInfo.getSquare()))),
                TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("Для использования в целях:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getAim())), TwoColumnConstraint.RIGHT);

        objectInfoPanel.add(new JLabel(finObjectInfo.getDocPeriodTitle()), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDocPeriodText())),
                TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("КБК основной:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateColorField(new JTextField(finObjectInfo.getKbk()), finObjectInfo.getKbkColor()),
                TwoColumnConstraint.RIGHT);

        objectInfoPanel.add(new JLabel("КБК пени:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getKbkFee())),
                TwoColumnConstraint.RIGHT);

        objectInfoPanel.add(new JLabel("Дата формирования уведомления:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDateNotice())),
                TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("Дата печати акта сверки:"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDatePrintAct())),
                TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("УИН договора (основной):"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getMoneyUin())), TwoColumnConstraint.RIGHT);
        objectInfoPanel.add(new JLabel("УИН договора (пени):"), TwoColumnConstraint.LEFT);
        objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getFeeUin())), TwoColumnConstraint.RIGHT);
    }

    /**
     * Must be called after construction to replace the "0.0" placeholders; it refreshes the
     * overall debt, then the dated debt, then the deposit when that is enabled.
     */
    public void initData() {
        initSaldoMoney();
        initCustomMoney();
        initDepositInfo();
    }

    /**
     * Passes a null date, unlike initCustomMoney, which passes the picked date. With the fee box
     * checked, a money saldo of 1000 and a fee saldo of 50 are shown as 1050 through formatMoney2;
     * unchecked, the field shows 1000. When there is no operation, it shows 0.
     */
    private void initSaldoMoney() {
        double saldo = 0;
        FinanceOper saldoOper = controller.getSaldoOper(null);
        if (saldoOper != null) {
            saldo = saldoOper.getMoneySaldo();
            if (useFeeBox.isSelected()) {
                saldo += saldoOper.getFeeSaldo();
            }
        }
        moneyField.setText(FinanceUtil.formatMoney2(saldo));
    }

    /**
     * Uses the picker's date and only the money saldo, without fees; when there is no operation
     * for that date, the field shows a formatted 0.
     */
    private void initCustomMoney() {
        double saldo = 0;
        FinanceOper saldoOper = controller.getSaldoOper(
                (LocalDate) FieldTypes.castToTypeNotNull(saldoDateBox.getDate(), FieldTypes.DATE));
        if (saldoOper != null) {
            saldo = saldoOper.getMoneySaldo();
        }
        dateMoneyField.setText(FinanceUtil.formatMoney2(saldo));
    }

    private void initDepositInfo() {
        if (controller.isRentaRemedy()) {
            FinanceOper deposit = controller.getFinOperDeposit();
            if (deposit != null) {
                // The deposit amount is shown as an absolute value, so a stored -5000 appears as
                // 5000. When there is no deposit operation, the fields keep "0.0" and "".
                moneyDepositField.setText(FinanceUtil.formatMoney2(Math.abs(deposit.getMoney().doubleValue())));
                dateDepositField.setText(DateTimeUtil.formatDateRussian(deposit.getDate()));
            }
        }
    }

    /**
     * Makes the field read-only and replaces its border with empty padding, so values read as
     * plain text while staying selectable.
     */
    JTextField decorateCommonField(JTextField field) {
        field.setEditable(false);
        field.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return field;
    }

    /**
     * Does the same as decorateCommonField and also sets a bold font and the given foreground
     * colour.
     */
    JTextField decorateColorField(JTextField field, Color color) {
        field.setEditable(false);
        field.setFont(FontManager.deriveFontByStyle(field.getFont(), Font.BOLD));
        field.setForeground(color);
        field.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return field;
    }
}
