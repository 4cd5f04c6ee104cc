/*
 * Builds and drives a finance-operations table in which an operation that carries a principal
 * operation id is treated as a clarification of that principal and shown against it.
 * getFinOpersForTable loads all operations and indexes the clarifications by principal id in
 * matchFinOpers. It then lays them out month by month between an opening-balance marker row (id
 * -1) and a turnover marker row (id 0), merging each principal's clarifications into one row or,
 * for ids in groupFinOpers, expanding them into one row each. Double-clicking the first column
 * toggles that expansion, and the toolbar search runs SearchFinOpers with the typed filter. Every
 * rebuild replaces the table model and then reselects currentFinOper on the event thread. The
 * print action feeds the same layout, flattened by getMds, to a server-side report procedure,
 * while deletePayment and updateMatchFinOper keep matchFinOpers in step with edits.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.jms.messages.Progress;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.semgraph.SemGraphInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.procedure.context.common.DataContext;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddPaymentDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.UnknownPayerAddPaymentDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.UnknownPayerPaymentDialog;
import com.galsavex.wc.semantic.actions.AbstractReportAction;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.Pair;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.format.DateTimeUtil;
import com.galsavex.wc.util.id.ProcessId;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

/**
 * Reads and reassigns inherited state directly (financeOperTableModel, infoPanel, finObjectInfo,
 * fromDate, toDate, needRefresh), so the order in which the overrides below touch those fields
 * matters.
 */
public class UnknownPayerFinanceOperController extends FinanceOperController {

    /**
     * Maps month numbers 1 to 12 to Russian month names; getFinOpersForTable appends the name to
     * the label of each period's turnover row.
     */
    private static final Map<Integer, String> monthToRussian = new HashMap<>();

    /**
     * Ids of principal operations currently expanded into one row per clarification;
     * canGroupFinOper refuses an id already present, so the double-click handler adds each id at
     * most once.
     */
    private final List<Integer> groupFinOpers = new ArrayList<>();
    /**
     * Assigned only in getFinOpersForTable and rebuilt from scratch on every call there, so every
     * isMatchFinOper lookup needs that method to have run at least once.
     */
    private Map<Integer, List<FinanceOper>> matchFinOpers; // мапа где ключ это id главной операции, а значением является список нужно отобразить(противоположные платежи)
    private AbstractAction printAction;
    private UnknownPayerPaymentDialog paymentDialog;
    /**
     * Operation to reselect and scroll to after the table model is rebuilt; null means no
     * reselection.
     */
    private FinanceOper currentFinOper = null;
    /**
     * Reset to null whenever the model is replaced, which makes getFinOperTable build a fresh
     * sorter over the new model.
     */
    private RowSorter<TableModel> sorter = null;
    /**
     * The table that last received the double-click listener, used to attach that listener only
     * once.
     */
    private FinanceOperTable mouseListenerTable = null;
    /**
     * Current search text: null at first, blank after the cancel button; any blank value means
     * rebuilds go through getFinOpersForTable rather than SearchFinOpers.
     */
    private String filter = null;
    /**
     * Once set, the saldo cross-check in getFinOpersForTable is skipped for the rest of this
     * controller's life, so the warning appears at most once.
     */
    private boolean errorSaldo = false;

    static {
        monthToRussian.put(1, "январь");
        monthToRussian.put(2, "февраль");
        monthToRussian.put(3, "март");
        monthToRussian.put(4, "апрель");
        monthToRussian.put(5, "май");
        monthToRussian.put(6, "июнь");
        monthToRussian.put(7, "июль");
        monthToRussian.put(8, "август");
        monthToRussian.put(9, "сентябрь");
        monthToRussian.put(10, "октябрь");
        monthToRussian.put(11, "ноябрь");
        monthToRussian.put(12, "декабрь");
    }

    public UnknownPayerFinanceOperController(ClientDialogContext ctx, DataSet dataSet) {
        super(ctx, dataSet);
    }

    /**
     * Lets the anonymous listeners below pass the outer controller, where a bare this would name
     * the listener itself.
     */
    private UnknownPayerFinanceOperController getFinanceOperController() {
        return this;
    }

    /**
     * Replaces the parent's south panel with an empty one.
     */
    @Override
    protected JPanel createSouthPanel() {
        return new JPanel();
    }

    /**
     * Creates the panel on first call and caches it in the inherited field.
     */
    @Override
    public FinObjectInfoPanel getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = new UnknownPayerFinObjectInfoPanel(this);
            return infoPanel;
        }
        return infoPanel;
    }

    /**
     * Loads the contract details once; because the field is assigned before the query runs, a
     * failed query leaves a partly filled object that is returned on later calls without retrying.
     */
    @Override
    public FinObjectInfo getFinObjectInfo() {
        if (finObjectInfo == null) {
            finObjectInfo = new TerrRentaFinObjectInfo();
            DataAccessInterface dai = null;
            try {
                dai = ctx.getDataAccess();
                dai.setQuery("Финансы. Общие сведения о договоре аренды участка", SqlLogicalType.Procedure);
                // The single query parameter is this record's primary-key value, read from the
                // data set under the key attribute's alias.
                Object terrSellPk = dataSet.getField(pkFactDscrAttr.getAlias());
                dai.setQueryParams(DataSetUtil.createSqlParams(new Object[]{terrSellPk}));
                dai.execute();
                InMemoryDataSet ds = (InMemoryDataSet) dai.next(-1);
                if (ds.getRowCount() > 0) {
                    String delim = "";
                    // Every non-null UserName is appended, with ", " between the second and later
                    // names. For KBK and the two UIN fields, the last row with a non-null value
                    // wins.
                    while (ds.next()) {
                        Object val = ds.getField("UserName");
                        if (val != null) {
                            finObjectInfo.setBuyer(finObjectInfo.getBuyer() + delim + val);
                            delim = ", ";
                        }
                        val = ds.getField("KBK");
                        if (val != null) {
                            finObjectInfo.setKbk((String) val);
                        }
                        val = ds.getField("MoneyGisGmpUin");
                        if (val != null) {
                            finObjectInfo.setMoneyUin((String) val);
                        }
                        val = ds.getField("FeeGisGmpUin");
                        if (val != null) {
                            finObjectInfo.setFeeUin((String) val);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are reported to the user rather than rethrown, and the finally block
                // still releases the data access.
                showError(e, "Не удалось получить информацию о договоре");
            } finally {
                if (dai != null) {
                    ctx.closeDataAccess(dai);
                }
            }
        }
        return finObjectInfo;
    }

    /**
     * Adds a search field and two buttons after the parent's date controls; both buttons act on
     * this field's text.
     */
    @Override
    public FinanceOperToolbar createToolBar() {
        UnknownPayerFinanceOperToolbar toolbar = new UnknownPayerFinanceOperToolbar(this);
        toolbar.setFromDate(getFromDate());
        toolbar.setToDate(getToDate());

        JTextField searchField = new JTextField();
        searchField.setMaximumSize(new Dimension(110, 22));
        searchField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Each comma is turned into a dot when focus leaves the field, so "12,50" becomes
                // "12.50" before a search uses it.
                searchField.setText(searchField.getText().replaceAll(",", "."));
            }
        });
        JButton searchButton = getSearchButton(searchField);
        JButton cancelSearchButton = getCancelSearchButton(searchField);

        toolbar.addSeparator();
        toolbar.add(searchField, BorderLayout.WEST);
        toolbar.add(searchButton, BorderLayout.EAST);
        toolbar.add(cancelSearchButton, BorderLayout.EAST);

        return toolbar;
    }

    @NotNull
    private JButton getSearchButton(JTextField searchField) {
        // A missing icon resource yields a blank button with no action attached, so the search
        // cannot be triggered from it.
        URL url = getClass().getResource("/pictures/filter1.gif");
        if (url == null) {
            return new JButton();
        }
        JButton searchButton = new JButton(new ImageIcon(url));
        searchButton.setMaximumSize(new Dimension(22, 22));
        searchButton.setToolTipText("Поиск по фильтру");
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stores the text even when it is blank; a blank filter then makes later rebuilds
                // use getFinOpersForTable, while only non-blank text starts a search here.
                filter = searchField.getText();
                if (!StringUtils.isBlank(filter)) {
                    SearchFinOpers searchFinOpers = new SearchFinOpers(getFinanceOperController(), filter);
                    // Clearing the current operation means no row is reselected after the filtered
                    // result is shown.
                    currentFinOper = null;
                    try (Progress progress = ctx.getProgressController().newProgress("Процесс поиска по фильтру")) {
                        searchFinOpers.searchFinOpers();
                    } catch (Exception ex) {
                        showError(ex, "Не удалось найти финансовые операции по фильтру");
                    }
                }
            }
        });
        return searchButton;
    }

    /**
     * A missing icon yields a blank button with no action attached, as for the search button.
     */
    @NotNull
    private JButton getCancelSearchButton(JTextField searchField) {
        URL url = getClass().getResource("/pictures/filter_remove1.gif");
        if (url == null) {
            return new JButton();
        }
        JButton cancelSearchButton = new JButton(new ImageIcon(url));
        cancelSearchButton.setMaximumSize(new Dimension(22, 22));
        cancelSearchButton.setToolTipText("Сбросить фильтр");
        cancelSearchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SearchFinOpers searchFinOpers = new SearchFinOpers(getFinanceOperController());
                try (Progress progress = ctx.getProgressController().newProgress("Процесс сброса фильтра")) {
                    // Remembers the selected row's operation before the unfiltered search, so
                    // setFocusFinOper can bring the user back to it afterwards; the view index is
                    // converted to a model index because the table is sortable.
                    final int selectedRow = getFinOperTable().getSelectedRow();
                    if (selectedRow > -1){
                        currentFinOper = getFinOperTableModel().getFinanceOper(getFinOperTable().convertRowIndexToModel(selectedRow));
                    }
                    searchFinOpers.searchFinOpers();
                } catch (Exception ex) {
                    showError(ex, "Не удалось сбросить фильтр");
                }
                // The text and the filter are cleared only after the search, and the filter
                // becomes "" rather than null.
                searchField.setText(null);
                filter = "";
            }
        });
        return cancelSearchButton;
    }

    @Override
    protected
    @NotNull
    FinanceOperTableModel createFinanceOperTableModel(List<FinanceOper> tableData) {
        // Every model this controller builds is an UnknownPayerTableModel bound to this controller
        // and context.
        return new UnknownPayerTableModel(tableData, this, ctx);
    }

    @Override
    public
    @NotNull
    FinanceOperTableModel getFinOperTableModel() {
        // Built lazily: first through SearchFinOpers with the current filter, then directly from
        // getFinOpersForTable if the search left no model in place. After an error the field can
        // still be null.
        if (financeOperTableModel == null) {
            try {
                SearchFinOpers searchFinOpers = new SearchFinOpers(getFinanceOperController(), filter);
                searchFinOpers.searchFinOpers();

                if (financeOperTableModel == null) {
                    List<FinanceOper> tableData = getFinOpersForTable();
                    financeOperTableModel = createFinanceOperTableModel(tableData);
                }
            } catch (Exception e) {
                showError(e, "Не удалось сформировать таблицу финансовых операций: " + pk);
            }
        }
        return financeOperTableModel;
    }

    /**
     * Replaces the table model with one built from tableData and restores the selection
     * afterwards.
     */
    protected void initFinOperTableModel(List<FinanceOper> tableData) {
        // Cleared before the model changes so that the getFinOperTable call below creates a
        // TableRowSorter over the new model instead of keeping one bound to the old model.
        sorter = null;
        if (financeOperTableModel != null) {
            // Rows of the outgoing model are cleared before the new model takes its place.
            financeOperTableModel.clearRows();
        }
        financeOperTableModel = createFinanceOperTableModel(tableData);
        getFinOperTable().init();

        // Deferred to the event queue so the reselection runs after the table has finished taking
        // on the new model.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setFocusFinOper();
            }
        });
    }

    /**
     * When needRefresh is set, dropping the model makes the next getFinOperTableModel call rebuild
     * it; the selection is restored later in either case.
     */
    @Override
    public void refresh() {
        if (needRefresh) {
            // Setting the model to null forces getFinOperTableModel to rebuild it on the next
            // call, and the inherited flag is reset so the next refresh skips this unless it is
            // raised again.
            financeOperTableModel = null;
            getFinOperTable().init();
            getInfoPanel().initData();
            needRefresh = false;

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setFocusFinOper();
                }
            });
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setFocusFinOper();
            }
        });
    }

    /**
     * Wraps the parent's table: it attaches a sorter whenever the field was reset, caps the first
     * column at 15 pixels on every call, and installs the double-click handler.
     */
    @Override
    public FinanceOperTable getFinOperTable() {
        final FinanceOperTable finOperTable = super.getFinOperTable();

        if (sorter == null) {
            sorter = new TableRowSorter<>(getFinOperTableModel());
            finOperTable.setRowSorter(sorter);
        }

        finOperTable.getColumnModel().getColumn(0).setMaxWidth(15);

        // The listener below is added once to each table.
        if (mouseListenerTable == finOperTable) {
            return finOperTable;
        }
        mouseListenerTable = finOperTable;
        // Double-clicking a selected cell in the first column toggles whether that principal's
        // clarifications are expanded into separate rows.
        finOperTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                final int row = finOperTable.getSelectedRow();
                if (e.getClickCount() == 2 && row != -1 && finOperTable.getSelectedColumn() == 0) {
                    FinanceOper groupFinOper = getFinOperTableModel().getFinanceOper(finOperTable.convertRowIndexToModel(row));
                    // Expanding needs at least two clarifications; a principal with one
                    // clarification or one already expanded falls through to the collapse branch.
                    if (canGroupFinOper(groupFinOper)) {
                        groupFinOpers.add(groupFinOper.getId());
                        currentFinOper = groupFinOper;
                        // With an active filter the rebuild goes through SearchFinOpers so the
                        // filtered view is kept; otherwise the full period layout is rebuilt.
                        if (!StringUtils.isBlank(filter)) {
                            SearchFinOpers search = new SearchFinOpers(getFinanceOperController(), filter);
                            search.searchFinOpers();
                        } else {
                            initFinOperTableModel(getFinOpersForTable());
                        }
                    } else if (isMatchFinOper(groupFinOper)) {
                        // The Integer argument selects List.remove(Object), removing the id itself
                        // rather than treating it as an index; for a principal that was never
                        // expanded this changes nothing, yet the table is still rebuilt.
                        groupFinOpers.remove(groupFinOper.getId());
                        currentFinOper = groupFinOper;
                        if (!StringUtils.isBlank(filter)) {
                            SearchFinOpers search = new SearchFinOpers(getFinanceOperController(), filter);
                            search.searchFinOpers();
                        } else {
                            initFinOperTableModel(getFinOpersForTable());
                        }
                    }
                }
            }
        });
        return finOperTable;
    }

    /**
     * Does nothing when there is no current operation or the model does not contain it.
     */
    public void setFocusFinOper() {
        if (currentFinOper == null) {
            return;
        }
        final FinanceOperTableModel tableModel = getFinOperTableModel();
        // The model index must go through convertRowIndexToView, since the sorter can order view
        // rows differently.
        final int row = tableModel.indexOf(currentFinOper);
        if (row == -1) {
            return;
        }
        final FinanceOperTable table = getFinOperTable();
        final int viewRow = table.convertRowIndexToView(row);
        if (table.getRowCount() >= row){
            table.setRowSelectionInterval(viewRow, viewRow);
            Rectangle rect = table.getCellRect(viewRow, 0, true);
            table.scrollRectToVisible(rect);
        }
    }

    /**
     * Each call creates new payment and refresh actions rather than reusing earlier ones.
     */
    @Override
    public List<AbstractAction> getMainActions() {
        return Arrays.asList(
                createPaymentAction(),
                createRefreshAction()
        );
    }

    /**
     * Creates the payment dialog once, points currentFinOper at the selected row, runs the dialog,
     * then refreshes.
     */
    private AbstractAction createPaymentAction() {
        AbstractAction aa = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (paymentDialog == null) {
                    paymentDialog = createPaymentDialog();
                }
                int selectedRow = getFinOperTable().getSelectedRow();
                if (selectedRow > -1){
                    currentFinOper = getFinOperTableModel().getFinanceOper(getFinOperTable().convertRowIndexToModel(selectedRow));
                    final Integer currentFinOperId = currentFinOper.getId();
                    // An expanded row is a clone of the principal whose tempId holds one
                    // clarification's id; this rewrites the row's id to that clarification's id.
                    // Merged rows clear tempId, so they keep the principal's id.
                    if (isGroupFinOper(currentFinOperId) && isMatchFinOper(currentFinOperId)){
                        for (FinanceOper matchFinOper : matchFinOpers.get(currentFinOperId)){
                            if (Objects.equals(matchFinOper.getId(),currentFinOper.getTempId())){
                                currentFinOper.setId(matchFinOper.getId());
                            }
                        }
                    }
                }
                // Runs the dialog whether or not a row is selected, and doRefresh follows
                // immediately.
                paymentDialog.work();
                doRefresh();
            }
        };
        // Registers the action with the Ctrl+G shortcut, an icon and its tooltip text.
        FinanceOperActions.setupAction(this, aa, getFinOperDialog(), KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK), "/pictures/zip.gif", "Платежи (Ctrl+G)", "Платежи (Ctrl+G)", false);
        return aa;
    }

    /**
     * Returns a new list each call holding the single cached print action.
     */
    @Override
    public List<AbstractAction> getReportActions() {
        final List<AbstractAction> actions = new ArrayList<>();
        actions.add(getPrintAction());
        return actions;
    }

    /**
     * Built once and cached; each run starts the report procedure with the current period and
     * table data.
     */
    private AbstractAction getPrintAction() {
        if (printAction == null) {
            printAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {

                        DataContext dataContext;
                        // The report context is built from the dialog context's model, bank,
                        // fact-description and filter settings.
                        dataContext = new DataContextSemantic(
                                ctx.getModelId(),
                                ctx.getBankId(),
                                ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(),
                                ctx.getFactDscrAttrIds(),
                                ctx.getFilter()
                        );

                        final ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();

                        final Map<String, Object> variables = new HashMap<>();
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        // kbk is read from the field cached by getFinObjectInfo rather than from a
                        // new query.
                        variables.put("kbk", finObjectInfo.getKbk());
                        // getMds rebuilds the period layout through getFinOpersForTable, so the
                        // report does not reflect an active search filter or the table's current
                        // sort.
                        variables.put("mds", getMds());
                        // The procedure receives three arguments: null, the name of the
                        // spreadsheet template and the variables map.
                        Object[] params = new Object[]{null, "Журнал учета для уточнений.ods", variables};


                        // Starts the "GcReportOds" procedure remotely, then hands the process id
                        // to AbstractReportAction to run and show its result.
                        final ProcessId processId = psi.initializeProcedure("GcReportOds", null, params, dataContext);
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception ex) {
                        showError(ex, "Ошибка печати отчета");
                    }
                }
            };
            FinanceOperActions.setupAction(this, printAction, getFinOperDialog(), null, "/pictures/document-excel-table.png", "Платежи до выяснения (уточнения)", "Платежи до выяснения (уточнения)", false);
        }
        return printAction;
    }

    public AddPaymentDialog createAddUnknownPaymentDialog(Window owner) {
        return new UnknownPayerAddPaymentDialog(owner, this);
    }

    /**
     * After the parent deletes the payment, matchFinOpers is updated so in-memory links match the
     * stored data.
     */
    @Override
    public void deletePayment(FinanceOper oper) {
        super.deletePayment(oper);
        deletePrincipalOper(oper);
    }

    /**
     * Returns the rows in display order: for each month, a start marker, then the operation rows,
     * then a turnover marker. It also keeps the running money and fee balances across months.
     */
    protected
    @NotNull
    List<FinanceOper> getFinOpersForTable() {
        List<FinanceOper> finOpers = new ArrayList<>();

        // Reassigns the inherited fromDate itself, so the move to the 1st outlives this call; a
        // start on the 15th becomes the 1st of that month.
        if (fromDate.getDayOfMonth() != 1) {
            // Если начало периода приходится на середину месяца, то изменяем дату начала на первое число
            fromDate = LocalDate.of(fromDate.getYear(), fromDate.getMonth(), 1);
        }

        List<Pair<FinanceOper, FinanceOper>> periods = new ArrayList<>();
        LocalDate currentDate = fromDate;
        // Each pass covers one month. From the 1st of one month to the 10th of the next, the first
        // pass spans the whole first month and the second ends at the 10th. currentDate then moves
        // to the 1st of the month after that, past toDate, and the loop stops.
        while (!currentDate.isAfter(toDate)) {
            FinanceOper startPeriodOper = new FinanceOper();
            startPeriodOper.setId(-1);
            startPeriodOper.setDate(currentDate);
            startPeriodOper.setPeriod(DateTimeUtil.formatDateRussian(currentDate));
            // Valid because currentDate is always a 1st here: the 1st plus one month minus one day
            // is that month's last day.
            currentDate = currentDate.plusMonths(1).minusDays(1); // устанавливаем currentDate на конец месяца, относительно поданной даты

            FinanceOper endPeriodOper = new FinanceOper();
            endPeriodOper.setId(0);
            // The last period is cut short at toDate; the label still uses the month of the
            // month-end date, which is the same month.
            if (currentDate.isAfter(toDate)) {
                endPeriodOper.setDate(toDate);
            } else {
                endPeriodOper.setDate(currentDate);
            }
            endPeriodOper.setPeriod("Оборот за " + monthToRussian.get(currentDate.getMonthValue()));
            currentDate = currentDate.plusDays(1);

            periods.add(new Pair<>(startPeriodOper, endPeriodOper));
        }

        // Reached only when the first-of-month start already lies after toDate.
        if (periods.isEmpty()) {
            showWarning("Отсутствуют финансовые операции за выбранный период");
            return finOpers;
        }

        List<FinanceOper> allFinOpers = new ArrayList<>();
        // If loading throws, allFinOpers stays the empty list and the month rows are still built.
        try (Progress progress = ctx.getProgressController().newProgress("Процесс подготовки данных")) {
            allFinOpers = getFinOpers(progress);
        } catch (Exception e) {
            showError(e, "Не удалось отобразить текущий прогресс");
        }

        DataAccessInterface dai = null;
        try {
            dai = ctx.getDataAccess();

            // Every operation with a principal id is filed under that id, so the map holds the
            // loaded objects themselves, not clones.
            matchFinOpers = new HashMap<>();
            for (FinanceOper finOper : allFinOpers) {
                Integer principalOper = finOper.getPrincipalOper();
                if (principalOper != null) { // если PrincipalOper определен, то найти финансовую операцию ему принадлежащую
                    addMatchFinOper(principalOper, finOper);
                }
            }

            // Fixed once per call from today's date; only the period ending on this day gets the
            // saldo cross-check.
            final LocalDate lastDayOfMonth = getLastDayOfMonth();
            Double moneySaldo = null, feeSaldo = null;
            for (Pair<FinanceOper, FinanceOper> period : periods) {
                FinanceOper startPeriodOper = period.getFirst();

                // Computed only for the first period, as the balance at the day before the
                // normalized start. Later periods start from the value carried forward at the end
                // of the loop.
                if (moneySaldo == null) {
                    LocalDate endOfMonth = fromDate.minusDays(1);
                    FinanceOper moneySaldoOper = FinanceUtil.getSaldoOperByDate(getFinCtx(), null, endOfMonth, allFinOpers);
                    moneySaldo = moneySaldoOper.getMoneySaldo();
                    feeSaldo = moneySaldoOper.getFeeSaldo();
                }

                // The start marker shows the balance at the opening of its period.
                startPeriodOper.setMoneySaldo(moneySaldo);
                startPeriodOper.setFeeSaldo(feeSaldo);
                finOpers.add(startPeriodOper);

                FinanceOper endPeriodOper = period.getSecond();

                // Per-period totals: add covers this period's listed operations, match covers
                // every clarification dated in the period. Money or fee is chosen by isMoneyPaid.
                double addMoney = 0, matchMoney = 0, addFee = 0, matchFee = 0;
                for (FinanceOper curFinOper : allFinOpers) {
                    // The row edits below are made on the clone(), not on the entry in
                    // allFinOpers.
                    FinanceOper finOper = curFinOper.clone();
                    // Keeps only operations dated from the period's first day through its last
                    // day; a date exactly on either boundary is included.
                    if (!finOper.getDate().isAfter(startPeriodOper.getDate()) && !finOper.getDate().isEqual(startPeriodOper.getDate())
                            || !finOper.getDate().isBefore(endPeriodOper.getDate()) && !finOper.getDate().isEqual(endPeriodOper.getDate())) {
                        continue;
                    }

                    // Operations of type 41 and clarifications themselves never become rows or
                    // count here; clarifications enter the balance only through the match totals
                    // below.
                    if (finOper.getType() == 41 || isItMatchFinOper(finOper)) {
                        continue;
                    }

                    // Cleared so that the merges below start from empty text and zero paid amounts
                    // instead of any loaded values.
                    finOper.setPeriodDetail("");
                    finOper.setMoneyPaid(0.00);
                    finOper.setFeePaid(0.00);

                    final Integer mainOperId = finOper.getId();

                    // A collapsed principal becomes one row that merges all its clarifications.
                    // With clarifications of 100 and 50 on a money-paid principal, moneyPaid
                    // becomes 150, and their dates, employees, documents and notes are joined with
                    // "; ".
                    if (!isGroupFinOper(mainOperId)) {
                        if (isMatchFinOper(mainOperId)) {
                            final List<FinanceOper> matchFinOpersList = matchFinOpers.get(mainOperId);
                            for (FinanceOper matchFinOper : matchFinOpersList) {
                                finOper.setEmployee(getRightMatchData(finOper.getEmployee(), matchFinOper.getEmployee()));
                                finOper.setPeriodDetail(getRightMatchData(finOper.getPeriodDetail(), matchFinOper.getDate()));

                                // The principal's isMoneyPaid decides whether clarification
                                // amounts add to the money-paid or the fee-paid column.
                                if (finOper.isMoneyPaid()) {
                                    finOper.setMoneyPaid(getRightMatchData(finOper.getMoneyPaid(), matchFinOper.getMoney()));
                                } else {
                                    finOper.setFeePaid(getRightMatchData(finOper.getFeePaid(), matchFinOper.getMoney()));
                                }

                                finOper.setMatchPaymentDoc(getRightMatchData(finOper.getMatchPaymentDoc(), matchFinOper.getPaymentPayDocNumb()));
                                finOper.setMatchNotes(getRightMatchData(finOper.getMatchNotes(), matchFinOper.getNotes()));
                            }
                            // Merged rows carry no tempId; only the expanded rows below set one.
                            finOper.setTempId(null);
                        }
                        finOpers.add(finOper);
                    } else {
                        // An expanded principal yields one clone per clarification, each showing
                        // only that clarification's data; an expanded principal with no
                        // clarifications produces no row but still counts in the totals.
                        if (isMatchFinOper(mainOperId)) {
                            final List<FinanceOper> matchFinOpersList = matchFinOpers.get(mainOperId);
                            for (FinanceOper matchFinOper : matchFinOpersList) {
                                FinanceOper groupFinOper = finOper.clone();
                                groupFinOper.setEmployee(matchFinOper.getEmployee());
                                groupFinOper.setPeriodDetail(matchFinOper.getDate() == null ? "" : DateTimeUtil.formatDateRussian(matchFinOper.getDate()));

                                if (finOper.isMoneyPaid()) {
                                    groupFinOper.setMoneyPaid(matchFinOper.getMoney());
                                } else {
                                    groupFinOper.setFeePaid(matchFinOper.getMoney());
                                }

                                groupFinOper.setMatchPaymentDoc(matchFinOper.getPaymentPayDocNumb());
                                groupFinOper.setMatchNotes(matchFinOper.getNotes());
                                // Links the row to its clarification; createPaymentAction uses
                                // this to switch the row's id.
                                groupFinOper.setTempId(matchFinOper.getId());
                                finOpers.add(groupFinOper);
                            }
                        }
                    }

                    // The principal's own amount is counted once per period, whether it is shown
                    // merged or expanded.
                    if (finOper.isMoneyPaid()) {
                        addMoney += finOper.getMoney();
                    } else {
                        addFee += finOper.getMoney();
                    }
                }

                // Clarifications are counted by their own date, whatever the date, type or filter
                // state of their principal.
                for (List<FinanceOper> financeOpers : matchFinOpers.values()) {
                    for (FinanceOper matchFinOper : financeOpers) {
                        if ((matchFinOper.getDate().isBefore(startPeriodOper.getDate())) || matchFinOper.getDate().isAfter(endPeriodOper.getDate())) {
                            continue;
                        }

                        if (matchFinOper.isMoneyPaid()) {
                            matchMoney += matchFinOper.getMoney();
                        } else {
                            matchFee += matchFinOper.getMoney();
                        }
                    }
                }

                // Carries the balance into the next start marker; an opening 1000 with addMoney
                // -300 and matchMoney 250 gives 950.
                moneySaldo += (addMoney + matchMoney);
                feeSaldo += (addFee + matchFee);

                // Runs only when the period ends on the date from getLastDayOfMonth. It compares
                // the running balance, rounded by Math2.roundMoney2, with the one FinanceUtil
                // computes for that date, and warns with both values on a mismatch.
                if (!errorSaldo && lastDayOfMonth.isEqual(endPeriodOper.getDate())) {
                    final LocalDate finOperEndPer = endPeriodOper.getDate();
                    FinanceOper moneySaldoOper = FinanceUtil.getSaldoOperByDate(getFinCtx(), null, finOperEndPer, allFinOpers);
                    Double moneySaldoProg = moneySaldoOper.getMoneySaldo();
                    if (!Objects.equals(Math2.roundMoney2(moneySaldo), Math2.roundMoney2(moneySaldoProg))) {
                        JOptionPane.showMessageDialog(
                                getFinOperDialog(),
                                "Сальдо на " + DateTimeUtil.formatDateRussian(finOperEndPer.plusDays(1)) + " не соответствует старому варианту расчета"
                                        + "\nСтарый вариант расчета: " + Math2.roundMoney2(moneySaldoProg)
                                        + "; Новый вариант расчета: " + Math2.roundMoney2(moneySaldo),
                                "Предупреждение",
                                JOptionPane.WARNING_MESSAGE
                        );
                        errorSaldo = true;
                    }
                }

                // On the turnover marker, money and fee hold the principal totals while moneySaldo
                // and feeSaldo hold the clarification totals, not balances; getMds reads them that
                // way.
                endPeriodOper.setMoney(addMoney);
                endPeriodOper.setMoneySaldo(matchMoney);
                endPeriodOper.setFee(addFee);
                endPeriodOper.setFeeSaldo(matchFee);

                finOpers.add(endPeriodOper);
            }
        } catch (Exception e) {
            // An error ends the layout early, and the rows built so far are still returned.
            showError(e, "Не удалось сформировать финансовые операции");
        } finally {
            if (dai != null) {
                ctx.closeDataAccess(dai);
            }
        }

        return finOpers;
    }

    /**
     * A null date counts as empty text; otherwise the date is formatted and merged like any text
     * value.
     */
    private
    @NotNull
    String getRightMatchData(@Nullable String mainFinOperData, @Nullable LocalDate matchFinOperData) {
        if (matchFinOperData == null) {
            return getRightMatchData(mainFinOperData, "");
        }
        return getRightMatchData(mainFinOperData, DateTimeUtil.formatDateRussian(matchFinOperData));
    }

    /**
     * Merges text for a combined row. A blank side yields the other side, or "" if both are blank.
     */
    private
    @NotNull
    String getRightMatchData(@Nullable String mainFinOperData, @Nullable String matchFinOperData) {
        if (StringUtils.isBlank(mainFinOperData)) {
            if (StringUtils.isBlank(matchFinOperData)) {
                return "";
            }
            return matchFinOperData;
        }
        if (StringUtils.isBlank(matchFinOperData)) {
            return mainFinOperData;
        }
        // The duplicate test is a substring check: merging "X" and then "Y" gives "X; Y", and
        // merging "Y" or "X" again leaves it unchanged.
        return mainFinOperData.contains(matchFinOperData) ? mainFinOperData : mainFinOperData + "; " + matchFinOperData;
    }

    /**
     * Adds amounts with null counting as zero; null plus 50 gives 50, and 100 plus null gives 100.
     */
    private
    @NotNull
    Double getRightMatchData(@Nullable Double mainFinOperData, @Nullable Double matchFinOperData) {
        Double sum = mainFinOperData != null ? mainFinOperData : 0.00;
        if (matchFinOperData == null) {
            return sum;
        }
        return sum + matchFinOperData;
    }

    /**
     * Keeps matchFinOpers consistent after a deletion: a deleted clarification leaves its
     * principal's list, while a deleted principal has its entry dropped and every stored
     * clarification pointing at it has PrincipalOper_ID set to null.
     */
    private void deletePrincipalOper(@NotNull FinanceOper oper) {
        final Integer principalId = oper.getPrincipalOper();
        if (oper.getPrincipalOper() != null) {
            if (isMatchFinOper(principalId)) {
                List<FinanceOper> updateMatchFinOpers = matchFinOpers.get(principalId); // список уточнений уточняемой операции
                for (FinanceOper updateOper : updateMatchFinOpers) { // удаление уточнения из списка уточнений
                    // Entries are found by amount, so when two clarifications share an amount the
                    // first in list order is removed; the loop stops right after removing it.
                    if (Objects.equals(oper.getMoney(), updateOper.getMoney())) {
                        updateMatchFinOpers.remove(updateOper);
                        break;
                    }
                }
                matchFinOpers.put(principalId, updateMatchFinOpers); // обновление списка уточнений в мапе уточнений
            }
        } else {
            // Applies only to a principal that has clarifications in the map; an operation that is
            // neither kind is left alone.
            if (isMatchFinOper(oper)) {
                final Integer operId = oper.getId();
                matchFinOpers.remove(operId);

                List<Object> matchFinOpersId = new ArrayList<>();
                SemGraphInterface sgi = null;
                try {
                    sgi = ctx.getSemGraph(getFinanceOperFd().getObjectId(), ctx.getBankId());
                    DataAccessInterface dai = null;
                    try {
                        dai = ctx.getDataAccess();
                        // Finds the ids of all stored operations whose PrincipalOper_ID equals the
                        // deleted operation's id; if this lookup fails, the list stays empty and
                        // the method returns below.
                        matchFinOpersId = dai.lookUpListByPK("FinanceOper_ID", "FinanceOper_ID", GenerateNodes.genFieldEqualConst("PrincipalOper_ID", operId));
                    } catch (Exception e) {
                        showError(e, "Не удалось получить идентификатор уточненной операции");
                    } finally {
                        if (dai != null) {
                            ctx.closeDataAccess(dai);
                        }
                    }

                    // Returning here still passes through the outer finally, so the sem graph is
                    // closed.
                    if (matchFinOpersId.isEmpty()) {
                        return;
                    }

                    Map<String, Object> fields = new HashMap<>();
                    // A null PrincipalOper_ID detaches each former clarification from the deleted
                    // principal.
                    fields.put("PrincipalOper_ID", null);

                    for (Object matchFinOperId : matchFinOpersId) {
                        sgi.changeRecord2(null, fields, matchFinOperId);
                    }
                } catch (Exception e) {
                    showError(e, "Не удалось удалить связь у уточненной финансовой операции");
                } finally {
                    if (sgi != null) {
                        ctx.closeSemGraph(sgi);
                    }
                }
            }
        }
    }

    /**
     * True when the operation has clarifications filed under its id, not when it is itself a
     * clarification.
     */
    public boolean isMatchFinOper(@NotNull FinanceOper oper) {
        return isMatchFinOper(oper.getId());
    }

    /**
     * Throws if matchFinOpers has not yet been built by getFinOpersForTable.
     */
    public boolean isMatchFinOper(@NotNull Integer operId) {
        return matchFinOpers.containsKey(operId);
    }

    /**
     * True when the operation itself points at a principal, that is, when it is a clarification.
     */
    public boolean isItMatchFinOper(@NotNull FinanceOper oper) {
        return oper.getPrincipalOper() != null;
    }

    /**
     * Checks whether the stored clarifications offset the principal's full amount. A principal of
     * -100 with clarifications summing to 100 passes (100 >= 100); a principal of 100 with -60
     * fails (-60 <= -100 is false), while -100 or less passes.
     */
    public boolean isFullMatchFinOper(@NotNull FinanceOper mainFinOper) {
        final Integer mainFinOperId = mainFinOper.getId();

        Double matchSum = null;

        DataAccessInterface dai = null;
        try {
            dai = ctx.getDataAccess();
            // Asks the data layer for the "sum" of Money over records whose PrincipalOper_ID
            // equals this id; a failed lookup leaves matchSum null and the result false.
            matchSum = (Double) dai.lookUpByPK("Money", "sum", "FinanceOper_ID", GenerateNodes.genFieldEqualConst("PrincipalOper_ID", mainFinOperId));
        } catch (Exception e) {
            showError(e, "Не удалось получить идентификатор уточненной операции");
        } finally {
            if (dai != null) {
                ctx.closeDataAccess(dai);
            }
        }

        // No stored clarifications, or a principal without an amount, counts as not fully matched.
        if (matchSum == null) {
            return false;
        }

        Double mainSum = mainFinOper.getMoney();
        if (mainSum == null) { // если почему-то у нас значения в money отсутствуют
            return false;
        }

        if (matchSum >= 0) {
            return (matchSum >= (-1 * mainSum));
        }

        return (matchSum <= (-1 * mainSum));
    }

    /**
     * Appends to the principal's list, creating it on first use; the same operation added twice
     * appears twice.
     */
    public void addMatchFinOper(@NotNull Integer mainFinOperId, @NotNull FinanceOper matchFinOper) {
        List<FinanceOper> matchFinOpersList;
        if (isMatchFinOper(mainFinOperId)) { // если ключ уже определен
            matchFinOpersList = matchFinOpers.get(mainFinOperId); // берем список значений
        } else {
            matchFinOpersList = new ArrayList<>();
        }
        matchFinOpersList.add(matchFinOper);
        matchFinOpers.put(mainFinOperId, matchFinOpersList);
    }

    /**
     * Replaces a clarification's in-memory amount with the one now stored. It does nothing for
     * non-clarifications, on a failed lookup or when no stored amount comes back.
     */
    public void updateMatchFinOper(@NotNull FinanceOper finOper) {
        final Integer principalId = finOper.getPrincipalOper();
        if (principalId == null) {
            return;
        }

        final Integer finOperId = finOper.getId();
        Double money = null;

        DataAccessInterface dai = null;
        try {
            dai = ctx.getDataAccess();
            // Reads the stored Money for this operation's own id.
            money = (Double) dai.lookUpByPK("Money", "FinanceOper_ID", GenerateNodes.genFieldEqualConst("FinanceOper_ID", finOper.getId()));
        } catch (Exception e) {
            showError(e, "Не удалось обновить сумму финансовой операции с кодом " + finOperId);
        } finally {
            if (dai != null) {
                ctx.closeDataAccess(dai);
            }
        }

        if (money == null) {
            return;
        }

        // The entry is located by finOper's in-memory amount and then given the stored amount; if
        // no entry matches, the list is unchanged. The principal must already have a list in the
        // map.
        List<FinanceOper> updateMatchFinOpers = matchFinOpers.get(principalId);
        for (int i = 0; i < updateMatchFinOpers.size(); i++) { // обновление уточнения в списке уточнений
            FinanceOper updateOper = updateMatchFinOpers.get(i);
            if (Objects.equals(finOper.getMoney(), updateOper.getMoney())) {
                updateOper.setMoney(money);
                updateMatchFinOpers.set(i, updateOper);
                break;
            }
        }

        matchFinOpers.put(principalId, updateMatchFinOpers); // обновление списка уточнений в мапе уточнений
    }

    /**
     * Prepares a new clarification for oper with the same type, payer and notes. Its amount is
     * whatever is left after the existing clarifications.
     */
    public FinanceOper getMatchOperToCreate(@NotNull FinanceOper oper) {
        List<FinanceOper> currentMatchOpers;
        if (isMatchFinOper(oper.getId())) {
            currentMatchOpers = matchFinOpers.get(oper.getId());
        } else {
            currentMatchOpers = new ArrayList<>();
        }
        FinanceOper currentFinOper = new FinanceOper();
        currentFinOper.setType(oper.getType());
        currentFinOper.setPrincipalOper(oper.getId());
        // The payment document id is fixed at 12 for every new clarification.
        currentFinOper.setPayDocId(12);
        currentFinOper.setPayer(oper.getPayer());
        currentFinOper.setNotes(oper.getNotes());
        Double mainMoney = 0.00;
        // Collects minus the sum of existing clarification amounts.
        for (FinanceOper currentMatchOper : currentMatchOpers) {
            mainMoney -= currentMatchOper.getMoney();
        }
        // Adds the existing sum back onto the principal's amount: a principal of -100 with
        // clarifications of 30 and 20 gives -100 - (-50) = -50. With no clarifications it is the
        // principal's full amount.
        mainMoney = oper.getMoney() - mainMoney;
        currentFinOper.setMoney(mainMoney);
        return currentFinOper;
    }

    /**
     * Expansion is offered only for a principal with at least two clarifications that is not
     * expanded yet.
     */
    public boolean canGroupFinOper(@NotNull FinanceOper oper) {
        return isMatchFinOper(oper) && !isGroupFinOper(oper) && (matchFinOpers.get(oper.getId()).size() > 1);
    }

    public boolean isGroupFinOper(@NotNull FinanceOper oper) {
        return isGroupFinOper(oper.getId());
    }

    /**
     * Linear search over the expanded ids.
     */
    public boolean isGroupFinOper(@NotNull Integer operId) {
        return groupFinOpers.contains(operId);
    }

    /**
     * The dialog is owned by the window containing the finance-operations dialog.
     */
    private UnknownPayerPaymentDialog createPaymentDialog() {
        return new UnknownPayerPaymentDialog(SwingUtilities.getWindowAncestor(getFinOperDialog()), this);
    }

    /**
     * Flattens the period layout into a ten-column data set of formatted strings for the report.
     * The marker rows put their totals and balances into columns according to their id.
     */
    private
    @NotNull
    InMemoryDataSet getMds() {
        String[] cols = new String[]{"payDate", "money", "payer", "purpose", "employee", "matchDate", "matchMoney", "saldo", "matchFee", "fee"};
        // All ten columns get type code 1 and every cell is added as a String.
        int[] types = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        InMemoryDataSet mds = new InMemoryDataSet(cols, types);

        List<String> row = new ArrayList<>();
        for (FinanceOper finOper : getFinOpersForTable()) {
            // An id of -1 marks a period start, 0 marks a period turnover, and any other id is a
            // real operation row.
            switch (finOper.getId()) {
                // Start marker: period label, then paid amounts in the match columns and the
                // opening balances in the saldo and fee columns.
                case -1:
                    row.add(finOper.getPeriod());
                    row.add("");
                    row.add("");
                    row.add("");
                    row.add("");
                    row.add("");
                    row.add((finOper.getMoneyPaid() == 0) ? "" : FinanceUtil.formatMoneyPrint2(finOper.getMoneyPaid()));
                    row.add(finOper.getMoneySaldo() == null ? "" : FinanceUtil.formatMoney2(finOper.getMoneySaldo()));
                    row.add((finOper.getFeePaid() == 0) ? "" : FinanceUtil.formatMoneyPrint2(finOper.getFeePaid()));
                    row.add(finOper.getFeeSaldo() == null ? "" : FinanceUtil.formatMoney2(finOper.getFeeSaldo()));
                    break;
                // Turnover marker: the money column shows the principal total, and the match-money
                // column shows moneySaldo, which holds the clarification total. The saldo column
                // stays empty, and the fee column gets feeSaldo, the clarification fee total.
                case 0:
                    row.add(finOper.getPeriod());
                    row.add(FinanceUtil.formatMoney2(finOper.getMoney()));
                    row.add("");
                    row.add("");
                    row.add("");
                    row.add("");
                    row.add(finOper.getMoneySaldo() == null ? "" : FinanceUtil.formatMoney2(finOper.getMoneySaldo()));
                    row.add("");
                    row.add((finOper.getFeePaid() == 0) ? "" : FinanceUtil.formatMoneyPrint2(finOper.getFeePaid()));
                    row.add(finOper.getFeeSaldo() == null ? "" : FinanceUtil.formatMoney2(finOper.getFeeSaldo()));
                    break;
                // Operation row: the match-date column comes from the payment document date, and
                // the saldo column stays empty.
                default:
                    row.add(DateTimeUtil.formatDateRussian(finOper.getDate()));
                    row.add(FinanceUtil.formatMoney2(finOper.getMoney()));
                    row.add(finOper.getPayer());
                    row.add(finOper.getNotes());
                    row.add(finOper.getEmployee());
                    row.add(DateTimeUtil.formatDateRussian(finOper.getPaymentPayDocDate()));
                    row.add((finOper.getMoneyPaid() == 0) ? "" : FinanceUtil.formatMoneyPrint2(finOper.getMoneyPaid()));
                    row.add("");
                    row.add((finOper.getFeePaid() == 0) ? "" : FinanceUtil.formatMoneyPrint2(finOper.getFeePaid()));
                    row.add(finOper.getFeeSaldo() == null ? "" : FinanceUtil.formatMoney2(finOper.getFeeSaldo()));
                    break;
            }
            // The same list is refilled for each operation after addRow and clear.
            mds.addRow(row);
            row.clear();
        }
        return mds;
    }

    /**
     * Picks the month end used by the saldo cross-check, based on the system clock.
     */
    private
    @NotNull
    LocalDate getLastDayOfMonth() {
        LocalDate date = LocalDate.now();
        // On a month's last day this is today; on any other day, such as the 15th, it is the last
        // day of the previous month.
        if (date.getDayOfMonth() == date.lengthOfMonth()) { // если сегодня последний день месяца
            return date;
        }
        // получаем последний день предыдущего месяца
        date = date.minusMonths(1);
        // Rebuilds the date from the previous month's length, so the result follows that month's
        // number of days.
        return LocalDate.of(date.getYear(), date.getMonth(), date.lengthOfMonth());
    }

}
