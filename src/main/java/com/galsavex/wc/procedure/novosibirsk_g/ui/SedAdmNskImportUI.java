/*
 * Dialog for finding received documents by registration date, number and content, and for picking
 * one of them. initComponents creates the fields, the table and the three actions, and initLayout
 * and initAdditionData use them, so it must run first. initAdditionData copies the filters and
 * records from SedAdmNskImportData into the widgets. The search action writes the filters back and
 * closes with code -2. Selecting a row, by button or by double-click, closes with code -1, after
 * onOk has stored the row's model index in the shared data object. Cancel clears that index.
 */
package com.galsavex.wc.procedure.novosibirsk_g.ui;

import com.galsavex.wc.swing.SwingUtil;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.swing.TwoColumnLayout;
import com.galsavex.wc.swing.component.ButtonsPanel;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.table.MutableTableModelAdv;
import com.galsavex.wc.swing.component.table.renderer.LocalDateCellRenderer;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.CollectionUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.TemporalAccessor;

public class SedAdmNskImportUI extends ComponentUIDialog<SedAdmNskImportData> {

    private CalendarComboBox calendarComboBox;
    private JTextField docNumberField;
    private JTextField titleField;
    private MutableTableModelAdv<SedAdmNskImportData.Record> model;
    private JTable docTable;
    private AbstractAction commitAction;
    private UpdateAction updateAction;
    private AbstractAction cancelAction;

    public void initComponents() throws Exception {
        calendarComboBox = CalendarComboBox.getCalendarFieldDate();
        docNumberField = new JTextField();
        titleField = new JTextField();
        docTable = new JTable() {
            // tableHeader is null when the table has no header, for example when it is not placed
            // in a scroll pane; then no column counts as being resized.
            private TableColumn getResizingColumn() {
                return (tableHeader == null) ? null : tableHeader.getResizingColumn();
            }

            // the last column takes up the remaining width unless the user is resizing a column
            @Override
            public void doLayout() {
                TableColumn resizingColumn = getResizingColumn();
                if (resizingColumn != null) {
                    super.doLayout();
                    return;
                }

                // Example: table width 500 with the first two columns at 100 and 75 gives cwidth
                // 175, so the last column is set to 325.
                int width = getWidth();

                TableColumnModel cm = getColumnModel();
                int cwidth = 0;
                for (int i = 0; i < cm.getColumnCount() - 1; i++) {
                    cwidth += cm.getColumn(i).getWidth();
                }

                int last = cm.getColumnCount() - 1;
                cm.getColumn(last).setWidth(width - cwidth);

                layout();
            }
        };
        docTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        docTable.setDefaultRenderer(LocalDate.class, new LocalDateCellRenderer());

        // The select button's enabled state follows the table selection.
        docTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateEnabledButtons();
            }
        });

        commitAction = new CommitAction();
        updateAction = new UpdateAction();
        cancelAction = new CancelAction();

        docTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // один клик игнорируем
                if (e.getClickCount() != 2) {
                    return;
                }
                // если двойной клик не на строке, то игнорим
                if (docTable.getSelectedRow() < 0) {
                    return;
                }
                // A double-click on a row does the same as CommitAction.
                dm.ok(-1);
            }
        });
        ValueChangeListener2 vclEnabledButtons = new ValueChangeListener2() {
            public void valueChanged(JComponent source, Object value) {
                updateEnabledButtons();
            }
        };
        // Edits to any filter field also refresh the buttons.
        SwingUtil.installValueChangeListener(calendarComboBox, vclEnabledButtons);
        SwingUtil.installValueChangeListener(docNumberField, vclEnabledButtons);
        SwingUtil.installValueChangeListener(titleField, vclEnabledButtons);

        // The actions must exist before this call, because updateEnabledButtons dereferences them.
        updateEnabledButtons();
    }

    private void updateEnabledButtons() {
        // Search stays enabled at all times, since its handler checks the filters itself; select
        // needs a selected row.
        updateAction.setEnabled(true);
        commitAction.setEnabled(docTable.getSelectedRowCount() > 0);
    }

    public void initLayout() throws Exception {
        ButtonsPanel updateButtons = new ButtonsPanel();
        updateButtons.addButton(updateAction);

        JPanel filterPanel = new JPanel(new TwoColumnLayout());
        filterPanel.add(new JLabel("Дата регистрации"), TwoColumnConstraint.LEFT);
        filterPanel.add(calendarComboBox, TwoColumnConstraint.RIGHT);
        filterPanel.add(new JLabel("Регистрационный номер"), TwoColumnConstraint.LEFT);
        filterPanel.add(docNumberField, TwoColumnConstraint.RIGHT);
        filterPanel.add(new JLabel("Содержание"), TwoColumnConstraint.LEFT);
        filterPanel.add(titleField, TwoColumnConstraint.RIGHT);
        // The search button takes a full row under the three filter fields.
        filterPanel.add(updateButtons, TwoColumnConstraint.LINE);

        JPanel senderPanel = new JPanel(new BorderLayout());
        senderPanel.add(new JLabel("Список полученных документов"), BorderLayout.PAGE_START);
        senderPanel.add(new JScrollPane(docTable), BorderLayout.CENTER);
        ButtonsPanel buttonsPanel = new ButtonsPanel();
        buttonsPanel.addButton(commitAction);
        buttonsPanel.addButton(cancelAction);
        // Select and cancel sit under the result table.
        senderPanel.add(buttonsPanel, BorderLayout.PAGE_END);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(filterPanel, BorderLayout.PAGE_START);
        panel.add(senderPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    @Override
    public void initAdditionData(SedAdmNskImportData additionParam) throws Exception {
        super.initAdditionData(additionParam);

        TemporalAccessor date = additionParam.getDate();
        // A null date clears the calendar instead of being converted.
        calendarComboBox.setDate(date == null ? null : DateTimeUtil.toDate(date));

        // Null number or title is shown as an empty field.
        docNumberField.setText(ObjectUtils.defaultIfNull(additionParam.getDocNumber(), ""));
        titleField.setText(ObjectUtils.defaultIfNull(additionParam.getTitle(), ""));

        List<SedAdmNskImportData.Record> records = additionParam.getRecordList();
        // A new model is built on each call, so rows from an earlier result do not remain. Columns
        // are 0 number, 1 date and 2 content.
        model = new MutableTableModelAdv<SedAdmNskImportData.Record>(SedAdmNskImportData.Record.class) {
            public void parseTitles(Class clazz) {
                putColumn("docNumber", String.class, false, "Номер документа");
                putColumn("date", LocalDate.class, false, "Дата");
                putColumn("title", String.class, false, "Содержание");
            }
        };
        docTable.setModel(model);
        // Number and date keep fixed widths of 100 and 75, and the content column takes up the
        // remaining space.
        SwingUtil.setColumnsWidth(docTable, new SwingUtil.ColumnWidth[] {
                new SwingUtil.ColumnWidth(0, 100, SwingUtil.ColumnWidthType.CONST),
                new SwingUtil.ColumnWidth(1, 75, SwingUtil.ColumnWidthType.CONST),
                new SwingUtil.ColumnWidth(2, 100, SwingUtil.ColumnWidthType.PROPORTIONAL) });

        TableRowSorter<MutableTableModelAdv<SedAdmNskImportData.Record>> sorter = new TableRowSorter<MutableTableModelAdv<SedAdmNskImportData.Record>>(model);
        // Sorts on column 1, the date, with the newest first.
        sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(1, SortOrder.DESCENDING)));
        docTable.setRowSorter(sorter);

        docTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        if (!CollectionUtil.isEmpty(records)) {
            model.addRows(records);

            // сразу зыберем первый, если есть
            if (!records.isEmpty()) {
                // Selects row 0 in view order, meaning the newest document after the date sort, so
                // select is enabled right away.
                docTable.setRowSelectionInterval(0, 0);
            }
        }
    }

    @Override
    public void onOk() throws Exception {
        int index = docTable.getSelectedRow();
        // The sorter reorders rows, so the view index is converted first. For example, view row 0
        // may be model row 3 when sorting by date, and without the conversion getSelectedRecord
        // would return the wrong record.
        additionParam.setIndex(index == -1 ? null : docTable.convertRowIndexToModel(index));

        super.onOk();
    }

    @Override
    public void onCancel() throws Exception {
        // Clearing the index makes getSelectedRecord return null after a cancel.
        additionParam.setIndex(null);

        super.onCancel();
    }

    /**
     * Returns true; the dialog supplies its own select and cancel buttons in initLayout.
     */
    public boolean isHideButtons() {
        return true;
    }

    private class UpdateAction extends AbstractAction {
        public UpdateAction() {
            super("Найти документы");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A search needs at least one filter: a date, a non-blank number, or a non-blank
            // title. Otherwise a message is shown and the dialog stays open.
            if (calendarComboBox.getDate() == null
                    && StringUtils.isBlank(docNumberField.getText())
                    && StringUtils.isBlank(titleField.getText())) {
                JOptionPane.showMessageDialog(getParent(), "Не заполнены поля поиска");
                return;
            }
            // Old results are dropped before the new filters are written. The text fields are
            // stored as typed, so a blank field is stored as "" and not as null.
            additionParam.clear();
            Date date = calendarComboBox.getDate();
            additionParam.setDate(date != null ? DateTimeUtil.toLocalDate(date) : null);
            additionParam.setDocNumber(docNumberField.getText());
            additionParam.setTitle(titleField.getText());
            // closes the dialog with the search request code
            dm.ok(-2);
        }
    }

    private class CancelAction extends AbstractAction {
        public CancelAction() {
            super("Отменить");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Closes through the manipulator; onCancel then clears the chosen index.
            dm.cancel();
        }
    }

    private class CommitAction extends AbstractAction {
        public CommitAction() {
            super("Выбрать");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Code -1 marks a selection, as opposed to the -2 used for a search.
            dm.ok(-1);
        }
    }
}
