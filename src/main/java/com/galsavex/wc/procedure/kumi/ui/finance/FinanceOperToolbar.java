/*
 * A Swing toolbar for the financial operations view. It adds the controller's main actions as
 * buttons and a print button whose popup lists the report actions. It also adds optional from/to
 * date boxes and three checkboxes. Each control's listener passes its new value straight to the
 * controller, so the toolbar holds no view state beyond its widgets.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.swing.component.PopupButton;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.util.FieldTypes;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

public class FinanceOperToolbar extends JToolBar {
    
	private static final long serialVersionUID = 8578953590117140245L;
	
	/**
	 * Built from the same controller and only handed out through getFinActions.
	 */
	private FinanceOperActions finActions;
    
	private CalendarComboBox fromDateBox;
    private CalendarComboBox toDateBox;
    private JCheckBox projectBox;

    public FinanceOperToolbar(final FinanceOperController controller) {
        this.finActions = new FinanceOperActions(controller);
        setFloatable(false);
        for (AbstractAction action : controller.getMainActions()) {
            add(action);
        }
        final JPopupMenu printPopupMenu = new JPopupMenu();
        List<AbstractAction> reportActions = controller.getReportActions();
        for (AbstractAction reportAction : reportActions) {
            printPopupMenu.add(reportAction);
        }
        // A plain click runs the default print action, and the attached popup offers each report
        // action.
        PopupButton popupButton = new PopupButton(controller.createDefPrintAction(), null);
        popupButton.setPopupMenu(printPopupMenu);
        add(popupButton);
        addSeparator();
        
        // A subclass can override initDates and pass null for either label to leave that date box
        // out.
        initDates(controller, "Акт сверки с..", "по..");

        initChecks(controller);
    }

    /**
     * A null label skips both that label and its box and leaves the field null, so the matching
     * date getter and setter may then not be called.
     */
    protected void initDates(final FinanceOperController controller, @Nullable String fromLabel, @Nullable String toLabel) {
        if (fromLabel != null) {
            add(new JLabel(fromLabel));
            fromDateBox = new CalendarComboBox(true, false);
            fromDateBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Reads the box back through getFromDate, so the controller gets a LocalDate,
                    // not the box's raw date.
                    controller.setFromDate(getFromDate());
                }
            });
            // Equal minimum and maximum sizes keep the box at 110 by 22 pixels inside the toolbar.
            fromDateBox.setMaximumSize(new Dimension(110, 22));
            fromDateBox.setMinimumSize(new Dimension(110, 22));
            add(fromDateBox);
        }
        if(toLabel != null) {
            add(new JLabel(toLabel));
            toDateBox = new CalendarComboBox(true, false);
            toDateBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    controller.setToDate(getToDate());
                }
            });
            toDateBox.setMaximumSize(new Dimension(110, 22));
            toDateBox.setMinimumSize(new Dimension(110, 22));
            add(toDateBox);
        }
    }

    protected void initChecks(final FinanceOperController controller) {
        projectBox = new JCheckBox("Не показывать проектные начисления");
        // Checked means project accruals are hidden, so the listener passes the inverted state:
        // ticking it calls setShowProject(false).
        projectBox.setSelected(true);
        projectBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.setShowProject(!projectBox.isSelected());
            }
        });
        add(projectBox);

        final JCheckBox groupBox = new JCheckBox("Группировать перерасчеты");
        groupBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.setGroupRecalc(groupBox.isSelected());
            }
        });
        // Calling setSelected in code does not fire an ActionListener, so the controller is not
        // told this starting value here.
        groupBox.setSelected(true);
        add(groupBox);

        final JCheckBox itogBox = new JCheckBox("Убрать ИТОГИ");
        itogBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.setRemoveItogi(itogBox.isSelected());
            }
        });
        // Starts unchecked; each click passes the new state to setRemoveItogi.
        add(itogBox);
    }
    
    public void setFromDate(LocalDate fromDate) {
        this.fromDateBox.setDate(FieldTypes.toDate(fromDate));
    }

    public LocalDate getFromDate() {
        // FieldTypes converts the box's value to the DATE type, which is then cast to LocalDate.
        return (LocalDate) FieldTypes.castToTypeNotNull(fromDateBox.getDate(), FieldTypes.DATE);
    }

    public void setToDate(LocalDate toDate) {
        this.toDateBox.setDate(FieldTypes.toDate(toDate));
    }

    public LocalDate getToDate() {
        return (LocalDate) FieldTypes.castToTypeNotNull(toDateBox.getDate(), FieldTypes.DATE);
    }
    
    /**
     * Only enables or disables the project checkbox; its checked state and the controller are left
     * as they are.
     */
    public void setProject(boolean project) {
        this.projectBox.setEnabled(project);
    }

	public FinanceOperActions getFinActions() {
		return finActions;
	}
		
}
