/*
 * Shows a dialog panel for searching documents by registration date, registration number and
 * content, listing the results in a sortable table and letting the user pick one. Filter values
 * and result rows travel through the shared additionParam: initAdditionData copies filters and
 * records into the fields and table, UpdateAction writes edited filters back and calls dm.ok with
 * -2, and onOk stores the chosen row's model index. A readingData flag, set by startReadingData
 * and cleared at the end of initAdditionData, disables both actions and shows a wait label while a
 * search is pending. initComponents must run before initLayout and initAdditionData, since both
 * use the components and actions it creates.
 */
package com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2;

import com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2.SedAdmNskImportData.Record;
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

/**
 * Компонент ввода данных для отображения диалога поиска и загрузки данных.
 */
public class SedAdmNskImportUI extends ComponentUIDialog<SedAdmNskImportData> {

    private CalendarComboBox calendarComboBox;
    private JTextField docNumberField;
    private JTextField titleField;

    private MutableTableModelAdv<Record> model;
    private JTable docTable;
    private JScrollPane docTableScroll;

    /**
     * True from a search request until initAdditionData next runs; while it is true, both the
     * search and select actions are disabled.
     */
    private boolean readingData = false;

    private AbstractAction commitAction;
    private UpdateAction updateAction;
    private AbstractAction cancelAction;

    public void initComponents() throws Exception {
        calendarComboBox = CalendarComboBox.getCalendarFieldDate();

        docNumberField = new JTextField();
        titleField = new JTextField();

        // Создание таблицы.
        docTable = new JTable() {
            // Returns the column whose border the user is dragging in the header, or null when
            // there is no header or no drag is in progress.
            private TableColumn getResizingColumn() {
                return (tableHeader == null) ? null : tableHeader.getResizingColumn();
            }

            @Override
            public void doLayout() {
                TableColumn resizingColumn = getResizingColumn();
                // While the user drags a column border, JTable's normal resize logic runs
                // unchanged.
                if (resizingColumn != null) {
                    super.doLayout();
                } else {
                    // Otherwise the last column takes whatever width the others leave: a 400-pixel
                    // table with columns of 100 and 75 gives the last column 225.
                    // TableColumn.setWidth clamps the value to the column's minimum and maximum.
                    // At least one column is needed, or last would be -1.
                    int width = getWidth();

                    TableColumnModel cm = getColumnModel();

                    int cwidth = 0;
                    for (int i = 0; i < cm.getColumnCount() - 1; i++) {
                        cwidth += cm.getColumn(i).getWidth();
                    }

                    int last = cm.getColumnCount() - 1;
                    cm.getColumn(last).setWidth(width - cwidth);

                    // Container.layout is called instead of super.doLayout, so the widths just set
                    // are kept rather than redistributed by JTable's auto-resize.
                    layout();
                }
            }
        };
        // Only one row can be selected, matching the single index that onOk stores.
        docTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Made here, as initAdditionData (called before initLayout) ends the wait on it.
        docTableScroll = new JScrollPane(docTable);

        docTable.setDefaultRenderer(LocalDate.class, new LocalDateCellRenderer());

        // Selecting or clearing a row toggles the select button.
        docTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateEnabledButtons();
            }
        });

        // The actions are created before the updateEnabledButtons call at the end of this method,
        // which reads two of them.
        commitAction = new CommitAction();
        updateAction = new UpdateAction();
        cancelAction = new CancelAction();

        docTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click acts like the select button and passes -1 to dm.ok; the
                // selected-row check ignores double clicks that leave nothing selected.
                if ((e.getClickCount() == 2) && (docTable.getSelectedRow() >= 0)) {
                    dm.ok(-1);
                }
            }
        });

        ValueChangeListener2 vclEnabledButtons = new ValueChangeListener2() {
            public void valueChanged(JComponent source, Object value) {
                updateEnabledButtons();
            }
        };

        // Every edit of a filter field re-evaluates the button states.
        SwingUtil.installValueChangeListener(calendarComboBox, vclEnabledButtons);
        SwingUtil.installValueChangeListener(docNumberField, vclEnabledButtons);
        SwingUtil.installValueChangeListener(titleField, vclEnabledButtons);

        // Обновление доступности кнопок.
        updateEnabledButtons();
    }

    /**
     * Обновить доступность кнопок.
     */
    private void updateEnabledButtons() {
        // The search button is blocked only while a search is pending; the select button also
        // needs a selected row.
        updateAction.setEnabled(!readingData);
        commitAction.setEnabled(!readingData && docTable.getSelectedRowCount() > 0);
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
        filterPanel.add(updateButtons, TwoColumnConstraint.LINE);

        JPanel senderPanel = new JPanel(new BorderLayout());
        senderPanel.add(new JLabel("Список полученных документов"), BorderLayout.PAGE_START);

        // The table's scroll pane is wrapped so that showWaitLabel and hideWaitLabel can switch it
        // to the loading message.
        senderPanel.add(
            SwingUtil.wrapWaitLabel(docTableScroll, "Идет загрузка данных с сервера ..."),
            BorderLayout.CENTER);

        ButtonsPanel buttonsPanel = new ButtonsPanel();
        buttonsPanel.addButton(commitAction);
        buttonsPanel.addButton(cancelAction);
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

        // Missing values in the incoming data show as a blank date and empty text rather than
        // null.
        TemporalAccessor date = additionParam.getDate();
        calendarComboBox.setDate(date == null ? null : DateTimeUtil.toDate(date));
        docNumberField.setText(ObjectUtils.defaultIfNull(additionParam.getDocNumber(), StringUtils.EMPTY));
        titleField.setText(ObjectUtils.defaultIfNull(additionParam.getTitle(), StringUtils.EMPTY));

        List<Record> records = additionParam.getRecordList();

        // Создание модели таблицы.
        model = new MutableTableModelAdv<Record>(Record.class) {
            public void parseTitles(Class clazz) {
                putColumn("docNumber", String.class, false, "Номер документа");
                putColumn("date",      LocalDate.class, false, "Дата");
                putColumn("title",     String.class, false, "Содержание");
            }
        };

        docTable.setModel(model);

        // Установка ширины колонок.
        SwingUtil.setColumnsWidth(docTable, new SwingUtil.ColumnWidth[] {
            new SwingUtil.ColumnWidth(0, 100, SwingUtil.ColumnWidthType.CONST),
            new SwingUtil.ColumnWidth(1,  75, SwingUtil.ColumnWidthType.CONST),
            new SwingUtil.ColumnWidth(2, 100, SwingUtil.ColumnWidthType.PROPORTIONAL)
        });

        // Установка сортировки.
        TableRowSorter<MutableTableModelAdv<Record>> sorter = new TableRowSorter<MutableTableModelAdv<Record>>(model);
        // Rows sort by the date column, newest first.
        sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(1, SortOrder.DESCENDING)));
        docTable.setRowSorter(sorter);

        docTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        if (!CollectionUtil.isEmpty(records)) {
            // View row 0 is then selected, so a result is preselected and the select button can be
            // enabled.
            model.addRows(records);

            if (!records.isEmpty()) {
                docTable.setRowSelectionInterval(0, 0);
            }
        }

        // Ends any pending search state, hiding the wait label and re-enabling the buttons.
        stopReadingData();
    }

    /**
     * Начать загрузку данных.
     */
    private void startReadingData() {
        // Marks a search as pending, shows the wait label over the table and disables both
        // buttons.
        readingData = true;
        SwingUtil.showWaitLabel(docTableScroll);

        updateEnabledButtons();
    }

    /**
     * Завершить загрузку данных.
     */
    private void stopReadingData() {
        readingData = false;
        SwingUtil.hideWaitLabel(docTableScroll);

        updateEnabledButtons();
    }

    @Override
    public void onOk() throws Exception {
        int index = docTable.getSelectedRow();
        // The view index is converted because sorting reorders rows: if the newest record is third
        // in the model, view row 0 maps to model index 2. No selection stores null.
        additionParam.setIndex(index == -1 ? null : docTable.convertRowIndexToModel(index));

        super.onOk();
    }

    @Override
    public void onCancel() throws Exception {
        // Cancelling always clears the stored index.
        additionParam.setIndex(null);

        super.onCancel();
    }

    public boolean isHideButtons() {
        // Returns true unconditionally; the panel adds its own select and cancel buttons in
        // initLayout.
        return true;
    }

    /*===========================================================================
    Action.
     ===========================================================================*/

    /**
     * Выбрать документ.
     */
    private class CommitAction extends AbstractAction {

        /**
         * Конструктор.
         */
        public CommitAction() {
            super("Выбрать");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Passes -1 to dm.ok, the same call the table's double-click handler makes.
            dm.ok(-1);
        }
    }

    /**
     * Начать обновление.
     */
    private class UpdateAction extends AbstractAction {

        /**
         * Конструктор.
         */
        public UpdateAction() {
            super("Найти документы");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A search needs at least one filter, either a date or a non-blank number or content;
            // when all three are empty, a message is shown and nothing is sent.
            if ((calendarComboBox.getDate() == null) && StringUtils.isBlank(docNumberField.getText()) &&
                StringUtils.isBlank(titleField.getText())) {

                JOptionPane.showMessageDialog(getParent(), "Не заполнены поля поиска");
                return;
            }

            // additionParam is cleared first, and then the new filter values are written into it.
            additionParam.clear();

            Date date = calendarComboBox.getDate();
            // The picker's Date is converted to a LocalDate, while the text fields are stored as
            // typed, so an empty field becomes an empty string rather than null.
            additionParam.setDate(date != null ? DateTimeUtil.toLocalDate(date) : null);
            additionParam.setDocNumber(docNumberField.getText());
            additionParam.setTitle(titleField.getText());

            // The pending state is set before dm.ok(-2), so both buttons stay disabled during the
            // search; only initAdditionData clears it.
            startReadingData();

            dm.ok(-2);
        }
    }

    /**
     * Отмена выбора документа.
     */
    private class CancelAction extends AbstractAction {

        /**
         * Конструктор.
         */
        public CancelAction() {
            super("Отменить");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Hands off to dm.cancel without touching additionParam here.
            dm.cancel();
        }
    }
}
