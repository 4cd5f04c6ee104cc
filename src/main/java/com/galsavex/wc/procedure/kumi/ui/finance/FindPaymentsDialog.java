/*
 * Runs a Swing search for finance operations by amount, payment note, date range and
 * operation-type group, and returns the chosen record as a selection condition. The dialog host
 * calls initDialogContext, initData and initAdditionData, which store the window manipulator, the
 * context with its fact description and primary-key alias, and the FindPaymentsParams object.
 * initLayout then builds ContentPanelFPD. On "Найти" the panel builds a WHERE fragment, picks a
 * stored procedure by the key alias and fills a sortable table. A double-click confirms through
 * dm.ok, after which getAdditionData packs the selected row's key into the same
 * FindPaymentsParams.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.filtermodel.WherePartExpression;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.SwingUtil;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.TableSorter;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.swing.factform.ContentPanel;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.finance.FinanceOperType;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Popup;
import javax.swing.SwingUtilities;

import org.threeten.bp.temporal.TemporalAccessor;

/**
 * Each dialog instance keeps its own context, key alias and table state, so every opened window
 * searches only its own fact description.
 */
public class FindPaymentsDialog extends ComponentUIDialog{
    private DialogManipulatorExt dm;
    private ClientDialogContext ctx;
    private FactDscrValue fdv;
    private ContentPanelFPD contentPanelFPD;
    /**
     * Alias of the fact description's primary-key attribute, set in initData. It picks the stored
     * procedure, names the id field read from each result row and builds the equality condition in
     * getSql.
     */
    private String IDTab = "";
    /**
     * Placeholder written into a cell when the matching result field is null.
     */
    private String DEF_POLE = "";
    /**
     * Headers used once results arrive; the sixth, "код", holds the record key and is hidden in
     * the table.
     */
    private String[] strings = {"Тип операции", "Номер договора", "Арендатор", "Дата", "Сумма", "код"};
    // Диалог для вывода ошибок
    private ExceptionDialog errorDialog;
    /**
     * Supplied by initAdditionData and filled in and returned by getAdditionData, so the caller
     * gets back the object it passed in.
     */
    private FindPaymentsParams fpp;
    /**
     * Field of the outer class so that getSql in the inner panel can read values by view row after
     * the user sorts.
     */
    private TableSorter tableSorter;   

    public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager) throws Exception {
        this.dm = dm;

        this.dm.setTitle("Поиск платежей");
    }

    /**
     * Must run before a search, because IDTab stays empty until then and no query branch would
     * match it.
     */
    public boolean initData(ClientDialogContext ctx) throws Exception {
        this.ctx = ctx;
        this.fdv = ctx.getFactDscr();
        IDTab = fdv.getPkFactDscrAttr().getAlias();
        return true;
    }

    /**
     * The cast fails with ClassCastException if the host passes anything other than
     * FindPaymentsParams.
     */
    public void initAdditionData(Object additionParam) throws Exception {
         this.fpp = (FindPaymentsParams)additionParam;
    }

    @Override
    public Object getAdditionData() throws Exception {
        // Needs initAdditionData and initLayout to have run, since it uses fpp and
        // contentPanelFPD. The selection condition is null when the table is empty or no row is
        // selected.
        fpp.setOpenPk(fdv.getId(), ctx.getBankId(), contentPanelFPD.getSql());
        return fpp;
    }

    /**
     * The content panel is created here rather than in the constructor, so the whole search UI
     * exists only after the host calls initLayout.
     */
    public void initLayout() throws Exception {
        this.setSize(800, 480);
        this.setLayout(new BorderLayout());
        this.contentPanelFPD = new ContentPanelFPD();
        this.add(contentPanelFPD);        
    }
    
    // Возвращает класс для работы с диалоговыми сообщениями об ошибке.
    public ExceptionDialog getErrorDialog() {
        // Created on first use, so its owner is whatever window holds the dialog at the first
        // error.
        if (errorDialog == null) {
            errorDialog = new ExceptionDialog(SwingUtilities.getWindowAncestor(this));
        }
        return errorDialog;
    }
    
    /**
     * Inner class, so it shares ctx, fdv, IDTab, dm and tableSorter with the dialog.
     */
    class ContentPanelFPD extends JPanel{
        private CustomCellTableModel tableModel;
        private CustomCellTable table;
        
        public ContentPanelFPD(){
            this.setLayout(new BorderLayout());
            createGUI();
        }
        
        private void createGUI(){            
            JButton btnSearch = new JButton("Найти");
            // Both calendars start enabled because cbOnDate starts checked; a null date adds no
            // date condition.
            final CalendarComboBox calFrom = new CalendarComboBox(true, false);
            final CalendarComboBox calOn = new CalendarComboBox(true, false);
            final JRadioButton rbSeachPay = new JRadioButton("Поиск платежей");
            final JRadioButton rbSeachConclus = new JRadioButton("Поиск заключений");
            final JTextField tfSeach = new JTextField(15);
            final JTextField tfPay = new JTextField(20);
            final JCheckBox cbOnDate = new JCheckBox("С учетом даты",true);            
            tableModel = new CustomCellTableModel();
            // The table shows the sorter, not the raw model, so clicking a header reorders rows
            // without changing the model's order.
            tableSorter = new TableSorter(tableModel);
            table = new CustomCellTable(tableSorter);
            tableSorter.setTableHeader(table.getTableHeader());
            JScrollPane scrollPane = new JScrollPane(table);            
            ButtonGroup bg = new ButtonGroup();
            bg.add(rbSeachPay);
            bg.add(rbSeachConclus);
            rbSeachPay.setSelected(true); // первоначально выбрана кнопка "Поиск платежей"//
            // Заполняем заголовок таблицы и добавляем его
            Vector vColumns = new Vector();
            vColumns.add("Тип операции");
            vColumns.add("Номер договора");
            vColumns.add("Арендатор");
            vColumns.add("Дата");
            vColumns.add("Сумма");            
            // The first empty model has only five headers; the hidden key column appears only
            // after a search that finds rows.
            tableModel.setDataVector(new Vector(), vColumns);           
                       
            
            // Unchecking clears both dates as well as disabling them, so the search ignores dates
            // picked earlier.
            cbOnDate.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (cbOnDate.isSelected()) {
                        calFrom.setEnabled(true);
                        calOn.setEnabled(true);
                    } else {
                        calFrom.setEnabled(false);
                        calOn.setEnabled(false);
                        calFrom.setDate(null);
                        calOn.setDate(null);
                    }
                }
            });
 
            btnSearch.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Either the amount or the note must be filled; a date range or operation type
                    // alone is not enough.
                    if(tfSeach.getText().equals("") && tfPay.getText().equals("")){
                        JOptionPane.showMessageDialog
                            (FindPaymentsDialog.this,"Заполните поле 'сумма' или 'комментарий'","Внимание!",JOptionPane.ERROR_MESSAGE);
                    }
                    else {
                        
                        final Popup waitDialog = SwingUtil.createMessagePopup(
                                FindPaymentsDialog.this,"Подождите, идет поиск...");
                        waitDialog.show();
                        // Queued on the event thread so the popup shown above can paint before the
                        // query blocks that thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    StringBuilder sb = new StringBuilder();
                                    // Accepts a comma as the decimal mark, e.g. "1500,50" becomes
                                    // "1500.50". A non-numeric value makes Double.valueOf throw,
                                    // and the catch below shows that in the error dialog.
                                    String moneyValue = tfSeach.getText().replaceAll(",", ".");
                                    // Matches the amount in either sign: 1500.5 yields F.Money
                                    // equal to the formatted 1500.5 OR the formatted -1500.5.
                                    sb.append(tfSeach.getText().equals("") ? ""
                                           : " AND (F.Money = " + FinanceUtil.formatMoney2(Double.valueOf(moneyValue))+
                                            " OR F.Money = " + FinanceUtil.formatMoney2(0d-Double.valueOf(moneyValue))+")");
                                    // Single quotes in the note are doubled so the text stays
                                    // inside the quoted SQL literal.
                                    sb.append(tfPay.getText().equals("") ? ""
                                        : " AND geeContains(F.Notes,'"+ tfPay.getText().replace("'", "''") + "')");       
                                    sb.append(calFrom.getDate() == null ? ""
                                       :" AND geeDateGreaterEquals(F.DateOper, '"
                                        + FieldTypes.castToTypeNotNull(calFrom.getDate(), FieldTypes.DATE).toString() + "')");
                                    sb.append(calOn.getDate() == null ? ""
                                        : " AND geeDateLessEquals(F.DateOper, '"
                                        + FieldTypes.castToTypeNotNull(calOn.getDate(), FieldTypes.DATE).toString() + "')");      
                                    // The type list always adds a clause, so sb is never empty.
                                    // Each clause starts with " AND", so the delete below removes
                                    // characters 1 to 4 ("AND "), turning " AND (F.Money…" into "
                                    // (F.Money…".
                                    sb.append(getTypeOper(rbSeachPay,IDTab.equals("RentaRemedy_ID"))); // получаем типы операций                                    
                                    // убираем ненужное слово AND в начале условия//
                                    if(!sb.toString().equals("")) sb.delete(sb.indexOf("AND"),5);
                                    
                                    // IDTab picks the procedure; every branch receives the WHERE
                                    // text as its only parameter.
                                    DataAccessInterface dai = ctx.getDataAccess();
                                    if(IDTab.equals("RentaTerr_ID"))
                                        dai.setQuery("Поиск платежей", SqlLogicalType.Procedure);
                                    else if(IDTab.equals("TerrSell_ID"))
                                        dai.setQuery("Поиск платежей ЗУ", SqlLogicalType.Procedure);
                                    else if(IDTab.equals("Unenrich_ID"))
                                        dai.setQuery("Поиск платежей неосн обогащение", SqlLogicalType.Procedure);
                                    else if(IDTab.equals("RentaRemedy_ID"))
                                        dai.setQuery("Поиск платежей имущ", SqlLogicalType.Procedure);
                                    else if(IDTab.equals("LeaseBuy_ID")){
                                        // The lease-buy search rebuilds the condition from scratch
                                        // against R.DocDate and F.AmountPay. It starts with the
                                        // ObjectClass_ID test, so it needs no leading-AND trim;
                                        // here the remedy flag is false, so type ids are not
                                        // mapped.
                                        dai.setQuery("Поиск платежей ДКП", SqlLogicalType.Procedure);                                        
                                        sb = new StringBuilder();                                        
                                        sb.append("R.ObjectClass_ID = " + fdv.getInnerTypeValue());
                                        sb.append(moneyValue.equals("") ? ""
                                           : " AND F.AmountPay = " + FinanceUtil.formatMoney2(Double.valueOf(moneyValue)));                                                                                
                                        sb.append(calFrom.getDate() == null ? ""
                                           :" AND geeDateGreaterEquals(R.DocDate, '"
                                           + FieldTypes.castToTypeNotNull(calFrom.getDate(), FieldTypes.DATE).toString() + "')");
                                        sb.append(calOn.getDate() == null ? ""
                                          : " AND geeDateLessEquals(R.DocDate, '"
                                          + FieldTypes.castToTypeNotNull(calOn.getDate(), FieldTypes.DATE).toString() + "')");
                                        sb.append(tfPay.getText().equals("") ? ""
                                          : " AND geeContains(F.Notes,'"+ tfPay.getText().replace("'", "''") + "')");
                                        sb.append(getTypeOper(rbSeachPay,IDTab.equals("RentaRemedy_ID"))); // получаем типы операций                                         
                                    }
                                    // The whole condition goes to the procedure as one string
                                    // parameter.
                                    dai.setQueryParams(DataSetUtil.createSqlParams(new Object[]{sb.toString()}));
                                    dai.execute();
                                    Vector vec = new Vector();
                                    // The 1000 passed here matches the limit checked in the result
                                    // messages below.
                                    InMemoryDataSet ds = (InMemoryDataSet) dai.next(1000);

                                    // Each result row becomes a six-cell vector in the order of
                                    // strings, with the record key last.
                                    if (ds.getRowCount() > 0) {
                                        while (ds.next()) {
                                            Vector v = new Vector();
                                            v.add((ds.getField("ClsName") != null) ? ds.getField("ClsName").toString() : DEF_POLE);
                                            v.add((ds.getField("DocNumber") != null) ? ds.getField("DocNumber").toString() : DEF_POLE);
                                            // для продажи ЗУ в поле арендатора выводятся собственники из подзапроса
                                            if(IDTab.equals("TerrSell_ID")){
                                                // For land sales the tenant cell lists the owners,
                                                // found by one extra query per result row.
                                                v.add(getData("Поиск платежей подзапрос на выбор собств",
                                                                       ds.getField("TerrSell_ID").toString()));
                                            }else{
                                                v.add((ds.getField("Name") != null) ? ds.getField("Name").toString() : DEF_POLE);
                                            }
                                            // форматируем дату//
                                            v.add((ds.getField("DateOper") != null) ? DateTimeUtil.formatDateRussian((TemporalAccessor)ds.getField("DateOper")) : DEF_POLE);
                                            // The amount is shown in the same formatMoney2 form as
                                            // the search condition.
                                            v.add((ds.getField("Money") != null) ? FinanceUtil.formatMoney2((Double)(ds.getField("Money"))) : DEF_POLE);
                                            // Column 5 holds the record key, read later by getSql.
                                            v.add(ds.getField(IDTab).toString()); //передаем в таблицу код записи                                        
                                            vec.add(v);
                                        }
                                        // Заполняем заголовок таблицы и добавляем его                   
                                        tableModel.setDataVector(vec, new Vector(Arrays.asList(strings)));
                                        // скрываем последний столбец//
                                        table.getColumnModel().getColumn(5).setMaxWidth(0);
                                        // The key column stays in the model for getSql, but zero
                                        // max, min and preferred widths leave it no width on
                                        // screen.
                                        table.getColumnModel().getColumn(5).setMinWidth(0);
                                        table.getColumnModel().getColumn(5).setPreferredWidth(0);
                                    }
                                    // Если dataset пустой//
                                    else{
                                        // With no rows the model also gets no columns, so the
                                        // header is cleared.
                                        tableModel.setDataVector(vec, new Vector());
                                    }
                                    // Hidden before the message boxes so the popup does not stay
                                    // over them; the finally block hides it again on the error
                                    // path.
                                    waitDialog.hide();
                                    // Rows are locked after each load, since setDataVector
                                    // replaces every row.
                                    noEditable(tableModel);
                                    // Exactly 1000 rows is treated as a cut-off result and asks
                                    // the user to narrow the conditions.
                                    if (vec.size() == 0) {
                                        JOptionPane.showMessageDialog
                                            (FindPaymentsDialog.this, "По вашему запросу ничего не найдено", "Внимание!", JOptionPane.WARNING_MESSAGE);
                                    } else if (vec.size() < 1000) {
                                        JOptionPane.showMessageDialog
                                            (FindPaymentsDialog.this, "По вашему запросу найдено: " + vec.size() + " записей", "Внимание!", JOptionPane.WARNING_MESSAGE);
                                    } else if (vec.size() == 1000) {
                                        JOptionPane.showMessageDialog
                                            (FindPaymentsDialog.this, "Показаны только первые 1000 записей, уточните условия запроса", "Внимание!", JOptionPane.WARNING_MESSAGE);
                                    }
                                } 
                                catch (Throwable t){
                                    // Any failure, including a bad amount or a query error, goes
                                    // to the shared error dialog instead of escaping the event
                                    // thread.
                                    getErrorDialog().showError(t, "Не удалось выполнить запрос");
                                }
                                finally {
                                    waitDialog.hide();                                    
                                }
                            }
                        });
                    }
                }
            });
            
            table.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked(MouseEvent e) {
                    super.mouseClicked(e);
                    // A double-click confirms the dialog, and the host then reads the selection
                    // through getAdditionData.
                    if(e.getClickCount() == 2){
                        dm.ok(-1);
                    }
                }
                
            });
            
            // Компонуем панели//
            JPanel panMain = new JPanel(new BorderLayout());
            JPanel panNorth = new JPanel(new BorderLayout());
            JPanel panOne = new JPanel();
            JPanel panOneBase = new JPanel(new BorderLayout());
            JPanel panTwo = new JPanel(new BorderLayout());
            JPanel panTypeOper = new JPanel(new BorderLayout());
            JPanel panTypeOperWrap = new JPanel();    
            JPanel panKomPayOne = new JPanel(new BorderLayout());
            JPanel panKomPayTwo = new JPanel(new BorderLayout());
            JPanel panKomPayThree = new JPanel(new BorderLayout());

            setBoxLayout(panOne, BoxLayout.X_AXIS);
            setBoxLayout(panTypeOperWrap, BoxLayout.Y_AXIS); 
            
            ContentPanel.prefSize(panOne, new Dimension(620, 37));
            panOne.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));  
            panTypeOper.setBorder(BorderFactory.createEmptyBorder(0, 3, 8, 8));
            panTypeOperWrap.setBorder(BorderFactory.createTitledBorder("Типы операций"));

            // Amount field, date check box, the two calendars split by a dash, and the button
            // share one horizontal row.
            addStrutComponent(panOne, new JLabel("Сумма:"), "", 0);
            addStrutComponent(panOne, tfSeach, "",5);
            addStrutComponent(panOne, cbOnDate, "",10);
            addStrutComponent(panOne, calFrom, "",10);
            addStrutComponent(panOne, calOn, " - ",10);
            addStrutComponent(panOne, btnSearch, "", 20);

            panTypeOperWrap.add(rbSeachPay);
            panTypeOperWrap.add(rbSeachConclus);            
            
            panKomPayThree.add(new JLabel("Комментарий платежа"),BorderLayout.WEST);                        
            panKomPayThree.add(tfPay);

             panKomPayTwo.add(panKomPayThree, BorderLayout.WEST);
             panKomPayOne.add(panKomPayTwo, BorderLayout.NORTH);
             panTypeOper.add(panTypeOperWrap, BorderLayout.CENTER);
            
            panOneBase.add(panOne, BorderLayout.WEST);
            panTwo.add(panKomPayOne, BorderLayout.CENTER);
            panTwo.add(panTypeOper,  BorderLayout.WEST);
            panNorth.add(panOneBase, BorderLayout.NORTH);
            panNorth.add(panTwo, BorderLayout.CENTER);
            
            panMain.add(panNorth, BorderLayout.NORTH);
            panMain.add(scrollPane,BorderLayout.CENTER);            
            this.add(panMain);
            
        }
        /**
         * BoxLayout needs its target panel at construction, so the layout is built here for that
         * panel.
         */
        private void setBoxLayout(JPanel p, int axis) {
            BoxLayout boxLayout = new BoxLayout(p, axis);
            p.setLayout(boxLayout);
        }
        // Переводит ячейки таблицы в нередактируемые//
        public void noEditable(CustomCellTableModel tableModel){
            // Runs over model rows, so every row is locked whatever the sort order.
            for(int i = 0; i < tableModel.getRowCount(); i++){
                tableModel.setRowEditable(i, false);
            }
        }       
        /** Формируем строку типов операций, по которым идет поиск //
            в зависимости от выбранной радиокнопки в название типа//
            тоже заносим значение.(тип платежа или тип заключения))//
        */
        private String getTypeOper(JRadioButton rb, boolean remedy) {
            // Builds " AND F.FinanceOperType_ID IN (…)" from payment types when rb is selected, or
            // from conclusion types otherwise. For ids a and b the result is " AND
            // F.FinanceOperType_ID IN (a,b)".
            StringBuilder sb = new StringBuilder(" AND F.FinanceOperType_ID IN (");
            String delim = "";
            Collection<Integer> listType;
            if (rb.isSelected()) {
                listType = FinanceOperType.paymentTypes;
            } else {
                listType = FinanceOperType.zakluchTypes;
            }
            for (Integer i : listType) {
                // For property records each type id is swapped for its remedy counterpart from
                // typeToRemedy before it is appended.
                if (remedy) {
                    i = FinanceOperType.typeToRemedy.get(i);
                }
                sb.append(delim).append(i);
                delim = ",";
            }
            sb.append(')');
            return sb.toString();
        }
        
        /** Получаем данные для заполнения полей, которые//
            получаются из подзапросов                    //
        */
        private String getData(String sqlName,String sqlParams) throws ProcedureException, DDAException {
            // Runs the named procedure with one parameter and joins the first column of all
            // returned rows.
            DataAccessInterface dai = ctx.getDataAccess();
            dai.setQuery(sqlName, SqlLogicalType.Procedure);
            dai.setQueryParams(DataSetUtil.createSqlParams(new Object[]{sqlParams}));
            dai.execute();
            String s = "";
            InMemoryDataSet ds = (InMemoryDataSet) dai.next(1000);
            if (ds.getRowCount() > 0) {
                while (ds.next()) {
                    // Rows "A" and "B" build "A, B, ", which the return trims at the last comma to
                    // "A, B"; no rows give an empty string.
                    s = s + ds.getField(0) + ", ";
                }
            }
            
            return  s.isEmpty() ? s : s.substring(0, s.lastIndexOf(','));
        }       
        
        // Добавляет компонент на переданную панель с заданием gap перед добавляемым компонентом//
        private void addStrutComponent(JPanel p, Component comp, String sumbol, int h) {
            // A non-empty symbol adds a strut and a bold label before the usual strut. For calOn
            // with " - " and 10 this gives strut, "-", strut, calOn.
            if(!sumbol.equals("")){
                p.add(Box.createHorizontalStrut(h));
                JLabel label = new JLabel(sumbol);
                label.setFont(new Font("Arial", Font.BOLD, 14));
                p.add(label);
            }
            p.add(Box.createHorizontalStrut(h));
            p.add(comp);
        }
        
        private AddSqlValue getSql(){
            // Returns null when the table is empty or nothing is selected.
            if(tableModel.getRowCount() != 0 && table.getSelectedRow() != -1){
                // getSelectedRow is a view index, and tableSorter is the table's model, so this
                // reads the right row even after sorting.
                Object kod = tableSorter.getValueAt(table.getSelectedRow(), 5); //код

                WherePartExpression wpe = new WherePartExpression(WherePartTypes.EQUAL);
                // условие отбора по коду выбранной записи
                AddSqlValue addSqlValue = new AddSqlValue();
                // The condition is key attribute equals the selected code, parsed as an Integer,
                // so the opened class shows only that record.
                wpe.add(new WherePartCondition(fdv.getFactDscrAttrIdByAlias(IDTab),
                            WherePartTypes.EQUAL, Integer.valueOf(kod.toString())));                   
                addSqlValue.setWherePart(wpe);
                return addSqlValue;
            }
            return null;
        }
        
    }
    
}
