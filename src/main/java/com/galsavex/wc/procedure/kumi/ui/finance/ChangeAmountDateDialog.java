/*
 * Modal dialog that asks for a new accrual date and a free-text comment. The constructor builds
 * the whole layout. Because the dialog is modal, showing it blocks the caller until it closes, and
 * the caller then reads the chosen values through getAmountDate and getComment. This class keeps
 * no OK or cancel state, so the caller decides whether to use the returned values.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.threeten.bp.LocalDate;

public class ChangeAmountDateDialog extends EscapeDialogExt {
    private CalendarComboBox amountDate;
    private JTextArea comment;

    public ChangeAmountDateDialog(Window owner) {
        super(owner);
        createGui();
    }

    private void createGui() {
        setTitle("Изменение даты начисления");
        // Because the dialog is modal, setVisible(true) returns only after it closes, which is
        // what lets callers read the fields straight afterwards.
        setModal(true);
        setSize(480, 240);
        amountDate = new CalendarComboBox(true, false);

        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        comment = new JTextArea(30, 30);

        JPanel datePanel = new JPanel(new BorderLayout());

        JLabel amountLabel = new JLabel("Новая дата начисления:");
        // Both labels get the same fixed 150-pixel width, so the date picker and the comment area
        // start at the same horizontal position.
        amountLabel.setPreferredSize(new Dimension(150, 20));
        amountLabel.setMinimumSize(new Dimension(150, 20));
        amountLabel.setSize(new Dimension(150, 20));

        datePanel.add(amountLabel, BorderLayout.WEST);

        JPanel datePickerPanel = new JPanel(new BorderLayout());
        datePickerPanel.add(amountDate, BorderLayout.WEST);
        datePanel.add(datePickerPanel, BorderLayout.CENTER);

        JPanel commentPanel = new JPanel(new BorderLayout());

        JLabel comLabel = new JLabel("Комментарий:");
        comLabel.setPreferredSize(new Dimension(150, 20));
        comLabel.setMinimumSize(new Dimension(150, 20));
        comLabel.setSize(new Dimension(150, 20));
        commentPanel.add(comLabel, BorderLayout.WEST);
        // The 30x30 text area sits inside a scroll pane, so the 480x240 dialog can show it and
        // longer comments scroll.
        commentPanel.add(new JScrollPane(comment), BorderLayout.CENTER);

        mainPanel.add(datePanel, BorderLayout.NORTH);
        mainPanel.add(commentPanel, BorderLayout.CENTER);

        add(mainPanel, BorderLayout.CENTER);

        setLocationRelativeToParent();
    }

    public LocalDate getAmountDate() {
        // Converts the picker's current date to a threeten LocalDate through DateTimeUtil each
        // time it is called; nothing is cached.
        return DateTimeUtil.toLocalDate(amountDate.getDate());
    }

    public String getComment() {
        return comment.getText();
    }
}
