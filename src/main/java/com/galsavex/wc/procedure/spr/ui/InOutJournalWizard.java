/*
 * Shows a Swing dialog that loads journal records through a named stored query and lets the user
 * give each record a sequence number, reorder rows and remove rows. It prints the result through a
 * report and, on closing, can flag those records in the fact table. initAdditionData supplies the
 * query name and the report id. initData runs the query and fills both the RowData list and a map
 * from CIRCLE_ID to the raw row, and initLayout builds the table and buttons over that list. All
 * editing works on the shared data list, whose assigned numbers stay a gap-free run from 1 up to
 * the highest number. Printing and the closing update both read that list and take only numbered
 * rows when any row has a number.
 */
package com.galsavex.wc.procedure.spr.ui;

import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.interaction.InteractionException;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.DataSourceManager;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportMode;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.threeten.bp.LocalDate;

/**Диалог журнала учета входящих/исходящих.
 *
 * Позволяет пользователю:
 * 1. установить вручную порядок документов (задать номер каждого документа)
 * 2. предварительно упорядочить список документов
 * 3. распечатать журнал и пометить документы как отпечатанные.
 */
public class InOutJournalWizard extends ComponentUIDialog {
   
   /**
    * The model reads data directly, and the selected row index is used as an index into data
    * throughout.
    */
   private JTableModified table;
   /**
    * Editor for the selected row's sequence number: an empty value means reset, and the value is
    * applied on Enter.
    */
   private JFormattedTextField numField;
   /** Признак того, что числовое поле обновляется программно.
    */
   private boolean updateNumField = false;
   
   /**
    * Set in initData; supplies the session, bank, model and fact description for loading, printing
    * and the closing update.
    */
   private ClientDialogContext ctx;
   private DialogManipulatorExt dm;
   /**
    * Result set loaded in initData; its column names and types are reused to build the print
    * dataset.
    */
   private InMemoryDataSet ds;
   private JLabel sortLabel;
   
   /**
    * Rows in display order: sorting reorders the list in place and deletion shrinks it, but delRow
    * never lets it become empty.
    */
   private List<RowData> data;
   /**
    * Raw dataset rows keyed by CIRCLE_ID, so printing passes every loaded column, not only the
    * three shown; a repeated CIRCLE_ID keeps only the last row.
    */
   private Map<Object, List> dataMap = new HashMap<Object, List>();
   /**
    * Created in initData, reused by close for the print-flag update, and closed at the end of
    * close.
    */
   private DataSourceManager dsm;
   /**
    * Name resolved as a Procedure SQL in initData.
    */
   private String sqlName;
   /**
    * Passed unchanged to printReport.
    */
   private Object reportId;

   /**Инициализация диалога.
    * 
    * @param wctx Контекст диалога
    * @param dm Менеджер диалога
    * @param messager Интерфейс обратной связи
    */
   public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, 
      MessagesInterface messager) throws Exception
   {
      this.dm = dm;
      this.dm.setTitle("Журнал учета входящих/исходящих");
   }

   /**
    * Expects a List whose first element is the query name (cast to String) and whose second is the
    * report id; must run before initData, which reads sqlName.
    */
   public void initAdditionData(Object additionParam) throws Exception {
      sqlName = (String)((List)additionParam).get(0);
      reportId = ((List)additionParam).get(1);
   }

   public void initLayout() throws Exception
   {
      // prepareTable below selects row 0 and reads data.size(), so data must already be loaded by
      // initData.
      table = new JTableModified(new MyTableModel());
      // A double-click toggles the selected row's number through numRow.
      table.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2)
               numRow(table.getSelectedRow());
         }
      });
      // Keeps the number field in step with the selected row.
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            updateNumField();
         }
      });
      table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      //  отрисовка порядковых номеров
      DefaultTableCellRenderer ren = new DefaultTableCellRenderer() {
         @Override
         public Component getTableCellRendererComponent
         (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            comp.setFont(comp.getFont().deriveFont(Font.BOLD));
            return comp;
         }
      };
      ren.setHorizontalAlignment(JLabel.CENTER);
      table.getColumnModel().getColumn(0).setCellRenderer(ren);
      // Column 2 holds LocalDate values, which are turned into text with
      // DateTimeUtil.formatDateRussian before the default renderer draws them.
      table.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer() {
         @Override
         public Component getTableCellRendererComponent
         (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
         {
            return super.getTableCellRendererComponent(table,
               DateTimeUtil.formatDateRussian((LocalDate)value), isSelected, hasFocus, row, column);
         }
      });
      JScrollPane tableScroll = new JScrollPane(table);
      
      prepareTable();
      
      JPanel buttonsPanel = new JPanel(new GridBagLayout());
      JButton resetAllButton = new JButton("Сбросить всем");
      resetAllButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            resetAll();
         }
      });
      JButton delButton = new JButton("Удалить");
      delButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            delRow(table.getSelectedRow());
         }
      });

      // Restores load order by CIRCLE_ID; numbers stay with their rows.
      JButton createSortButton = new JButton("Порядку внесения");
      createSortButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            sortByDirection(true);
         }
      });
      // Reorders the visible list by assigned number, with unnumbered rows first.
      JButton numSortButton = new JButton("Указанному № п/п");
      numSortButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            sortByNum(true);
         }
      });
      JPanel sortPanel = new JPanel(new GridLayout(2, 1, 5, 5));
      sortPanel.setBorder(BorderFactory.createTitledBorder("Сортировать по"));
      sortPanel.add(createSortButton);
      sortPanel.add(numSortButton);
      
      JButton printButton = new JButton("Печатать");
      printButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Builds a fresh dataset with the loaded columns. If any row is numbered, a sorted
            // copy is walked and unnumbered rows are skipped, so only numbered rows print, in
            // number order; otherwise every row prints in the current display order. Report,
            // procedure and interaction errors are only printed to the stack trace, and the dialog
            // stays open.
            InMemoryDataSet printDs = new InMemoryDataSet(ds.getColumnNames(), ds.getColumnTypes());
            if (hasNumbers()) {
               // Passing false sorts a clone, so the order the user sees in the table is left
               // alone.
               List<RowData> sortedData = sortByNum(false);
               for (RowData row : sortedData) {
                  if (row.id == null)
                     continue;
                  printDs.addRow(dataMap.get(row.circleId));
               }
            } else {
               List<RowData> sortedData = data;
               for (RowData row : sortedData) {
                  printDs.addRow(dataMap.get(row.circleId));
               }
            }
            try {
               ReportApplet.getHiddenInstance(ctx.getSessionInstance(), ReportMode.SystemGenerator, null)
                  .printReport(reportId, ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(), printDs, true);
            } catch (ReportException e1) {
               e1.printStackTrace();
            } catch (ProcedureException e1) {
               e1.printStackTrace();
            } catch (InteractionException e1) {
               e1.printStackTrace();
            }
         }
      });
      
      JButton closeButton = new JButton("Закрыть");
      closeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dm.close();
         }
      });
      // Integer-only field; its value is applied only when Enter is released.
      numField = new JFormattedTextField(NumberFormat.getIntegerInstance());
      numField.addKeyListener(new KeyAdapter() {
         @Override
         public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
               setNumFromField();
            }
         }
      });
      JLabel numLabel = new JLabel("№ п/п");
      JPanel numPanel = new JPanel(new BorderLayout());
      numPanel.add(numLabel, BorderLayout.WEST);
      numPanel.add(numField, BorderLayout.CENTER);
      // помещаем кнопки в панель
      buttonsPanel.add(resetAllButton, 
         new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
            new Insets(5, 5, 5, 5), 0, 0));
      buttonsPanel.add(delButton, 
         new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
            new Insets(5, 5, 5, 5), 0, 0));
      buttonsPanel.add(sortPanel, 
         new GridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
            new Insets(5, 5, 5, 5), 0, 0));
      buttonsPanel.add(numPanel, 
         new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
            new Insets(5, 5, 5, 5), 0, 0));
      buttonsPanel.add(printButton, 
         new GridBagConstraints(0, 4, 1, 1, 1.0D, 1.0D, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
            new Insets(5, 5, 5, 5), 0, 0));
      buttonsPanel.add(closeButton, 
         new GridBagConstraints(0, 5, 1, 1, 1.0D, 1.0D, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
            new Insets(5, 5, 5, 5), 0, 0));
      // панель с индикатором сортировки
      JPanel southPanel = new JPanel(new BorderLayout());
      // Gets the text "Сортировано: max из size" from setCurrentSortCount after each numbering
      // change.
      sortLabel = new JLabel("Сортировано: ");
      southPanel.add(sortLabel, BorderLayout.NORTH);
      
      // добавляем данные на форму
      setLayout(new BorderLayout());
      add(tableScroll, BorderLayout.CENTER);
      add(buttonsPanel, BorderLayout.LINE_END);
      add(southPanel, BorderLayout.PAGE_END);
      // Initial size of 320 by 640 pixels.
      setSize(new Dimension(320, 640));
   }

   public boolean close(boolean ok) throws Exception
   {
      try {
         // Asks on every close, whatever ok is. Declining skips the update, but the finally block
         // still closes all data sources, and true is returned.
         if (JOptionPane.showConfirmDialog(this, 
            "Пометить документы как отпечатанные?", 
            "Журнал учета входящих/исходящих", 
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) 
         { // пользователь хочет установить признак печати
            // собираем ключи всех распечатанных документов
            List<Integer> ids = new ArrayList<Integer>();
            // Uses the same selection rule as the print button. Deleted rows are never flagged.
            // ids is never empty, because delRow always keeps at least one row and the numbered
            // branch runs only when some row has a number.
            if (hasNumbers()) { // если пользователь упорядочил данные
               for (RowData row : data) {
                  if (row.id != null) // то берем только записи с проставленными номерами
                     ids.add(row.circleId);
               }
            } else { // если нет, то обозначаем все записи
               for (RowData row : data) {
                  ids.add(row.circleId);
               }
            }
            // обозначаем признак печати
            DataAccessInterface dai = dsm.getDai("InOutJournalWizard_data");
            // Sets IsPrint to true and IsBuf to false in the fact table, with rows matched on its
            // primary key field.
            SQLUpdate update = new SQLUpdate();
            update.setTable(ctx.getFactDscr().getTable().getName());
            update.addRecord("IsPrint", true);
            update.addRecord("IsBuf", false);
            String pkName = ctx.getFactDscr().getPkFactDscrAttr()
               .getTableField().getName();
            // обновляем порциями не более 50 записей за запрос
            if (ids.size() > 50) {
               // Ids go in chunks of at most 50 per IN list, and the same SQLUpdate is reused with
               // a new WHERE on each pass. For 120 ids, up is 50, 50 and then min(50, 20) = 20;
               // current reaches 50, 100 and 120, which ends the loop. subList is a view, so ids
               // must not change during the loop.
               int current = 0;
               do {
                  int up = Math.min(50, ids.size() - current);
                  List<Integer> subList = ids.subList(current, current + up);
                  current += up;
                  update.setWhere(GenerateNodes.genFieldInConsts(pkName, subList));
                  dai.setQuery(update);
                  dai.execute();
               } while (current < ids.size());
            } else {
               update.setWhere(GenerateNodes.genFieldInConsts(pkName, ids));
               dai.setQuery(update);
               dai.execute();
            }
         }
      } finally {
         // Runs even when an update throws, so the sources are released before the exception
         // leaves close.
         dsm.closeAllSources();
      }
      return true;
   }
   
   public boolean isHideButtons() {
      return false;
   }
   
   /**
    * Stores ctx, creates dsm, resolves sqlName as a Procedure SQL, parses its XML and runs only
    * the first parsed query. If no rows come back, it shows a message and returns false, leaving
    * data null. Otherwise it fills data in result order, with every row unnumbered.
    */
   public boolean initData(ClientDialogContext ctx) throws Exception
   {
      this.ctx = ctx;
      dsm = new DataSourceManager(ctx, ctx.getBankId(), ctx.getModelId());
      // загружаем данные
      DataAccessInterface dai = dsm.getDai("InOutJournalWizard_data", ctx.getBankId());
      DbmsClientInterface dbms = ctx.getSessionInstance().getDbmsClientRemote();
      SQLValue sqlValue = SQLValue.getSqlByNameAndType(sqlName, 
         SqlLogicalType.Procedure, ctx.getMmm());
      SQLQuery sqlQuery = dbms.parseXml(sqlValue.getQuery()).sqlQueryList.get(0);
      dai.setQuery(sqlQuery);
      dai.execute();
      ds = (InMemoryDataSet)dai.next(-1);
      if (ds.getRowCount() < 1) {
         JOptionPane.showMessageDialog(this, "Отсутствуют записи", 
            "Журнал учета входящих/исходящих", JOptionPane.INFORMATION_MESSAGE);
         return false;
      }
      // заполнение списка
      data = new ArrayList<RowData>();
      while(ds.next()) {
         RowData rowData = new RowData();
         // DOCNUM is kept as loaded and DATETRANS may be null. CIRCLE_ID goes through the not-null
         // Integer conversion because it keys dataMap, the load-order sort and the closing update.
         rowData.docNum = ds.getField("DOCNUM");
         rowData.dateTrans = (LocalDate)FieldTypes.conformTypeNullable(ds
            .getField("DATETRANS"), FieldTypes.DATE);
         rowData.circleId = (Integer)FieldTypes.conformTypeNotNull(ds
            .getField("CIRCLE_ID"), FieldTypes.INTEGER);
         data.add(rowData);
         dataMap.put(rowData.circleId, ds.getRow());
      }
      return true;
   }
   
   /**
    * Applies the typed number to the selected row and shifts other rows to make or close room, so
    * numbers stay a gap-free run from 1 to the maximum. Does nothing while updateNumField is set
    * or when no row is selected.
    */
   private void setNumFromField() {
      if (updateNumField)
         return;
      int selectedRow = table.getSelectedRow();
      if (selectedRow < 0)
         return;
      // проверка на текст
      Integer textVal;
      // Empty text counts as 0, and 0 clears the row's number through resetRowNum.
      if (numField.getText().length() == 0) {
         textVal = 0;
      } else {
         textVal = (Integer)FieldTypes.conformTypeNotNull(numField
            .getValue(), FieldTypes.INTEGER);
      }
      if (textVal < 0) {
         JOptionPane.showMessageDialog(this, "Введен неверный номер!", "Ошибка",
            JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      if (textVal == 0) { // сброс конкретной записи
         resetRowNum(selectedRow);
         return;
      }
      // установка номера
      RowData rowData = data.get(selectedRow);
      Integer curVal = rowData.id;
      if (textVal.equals(curVal)) // то же значение
         return;
      // новое значение
      int currMaxNum = getMaxNum();
      // Unnumbered row, with rows numbered 1 to 4: entering 9 gives 5 (the maximum plus one, not
      // 9), while entering 2 moves 2, 3 and 4 to 3, 4 and 5 and gives the row 2.
      if (curVal == null) { // номера не было
         if (textVal > currMaxNum) { // просто в конце подряд
            rowData.id = currMaxNum + 1;
         } else { // вставка в середину
            correctNums(textVal, currMaxNum, 1);
            rowData.id = textVal;
         }
      } else { // меняем существующий номер
         // Numbered row: the target is clamped to the maximum, since no free slot exists above it.
         // With numbers 1 to 5, moving 2 to 9 clamps to 5, then 3, 4 and 5 drop to 2, 3 and 4 and
         // the row takes 5. Moving 4 to 1 raises 1, 2 and 3 to 2, 3 and 4, and the row takes 1. An
         // equal clamped value changes nothing.
         textVal = Math.min(textVal, currMaxNum);
         if (textVal > curVal) { // двигаем вниз
            correctNums(curVal + 1, textVal, -1);
            rowData.id = textVal;
         } else if (textVal < curVal) { // двигаем вверх
            correctNums(textVal, curVal - 1, 1);
            rowData.id = textVal;
         }
      }
      // Other rows were already redrawn by correctNums; here the label is refreshed and the edited
      // row is redrawn.
      setCurrentSortCount();
      ((MyTableModel)table.getModel()).fireTableRowsUpdated(selectedRow, selectedRow);
   }
   /** Возвращает true, если данные упорядочены.
    */
   private boolean hasNumbers() {
      // Returns true as soon as any row has a number.
      for (RowData rowData : data)
         if (rowData.id != null)
            return true;
      return false;
   }
   
   private void updateNumField() {
      // prepareTable selects row 0 before numField is created, so the null check covers that first
      // selection event; out-of-range selections are also skipped.
      if (numField != null && table.getSelectedRow() > -1
         && table.getSelectedRow() < table.getRowCount())
      {
         RowData rowData = data.get(table.getSelectedRow());
         // The flag is raised around setValue so that setNumFromField ignores this programmatic
         // change.
         updateNumField  = true;
         numField.setValue(rowData.id);
         updateNumField  = false;
      }
   }
   
   private void prepareTable() {
      // Also reselects row 0, so each re-sort moves the selection to the top.
      table.getColumnModel().getColumn(0).setMaxWidth(50);
      table.getColumnModel().getColumn(2).setMaxWidth(100);
      setSelection(0);
   }
   
   /** Сортирует в порядке заданных номеров. 
    * 
    * @param updateTable Обновить данные в таблице?
    */
   private List<RowData> sortByNum(boolean updateTable) {
      List sortData;
      // With false, a shallow clone is sorted: the RowData objects are shared but the order of
      // data is kept. With true, data itself is reordered and the table refreshed.
      if (!updateTable) // выполняем только печать
         sortData = (List<RowData>)((ArrayList<RowData>)data).clone();
      else // выполняем интерактивную сортировку
         sortData = data;
      Collections.sort(sortData, new Comparator<RowData>() {
         public int compare(RowData o1, RowData o2) {
            // Unnumbered rows compare equal to each other and come before numbered ones: a
            // numbered o1 against a null o2 returns its positive id, and the reverse returns a
            // negative id. Numbered rows ascend by id, so ids [3, null, 1] sort to [null, 1, 3].
            // Collections.sort is stable, so unnumbered rows keep their relative order.
            if (o1.id == null && o2.id == null)
               return 0;
            if (o1.id != null && o2.id == null)
               return o1.id;
            if (o1.id == null)
               return -o2.id;
            return o1.id.compareTo(o2.id);
         }
      });
      if (updateTable) {
         ((MyTableModel)table.getModel()).fireTableDataChanged();
         prepareTable();
      }
      return sortData;
   }
   
   /** Упорядочивает по порядку внесения (по CIRCLE_ID). 
    * 
    * @param updateTable Обновить данные в таблице?
    */
   private List<RowData> sortByDirection(boolean updateTable) {
      List sortData;
      if (!updateTable) // выполняем только печать
         sortData = (List<RowData>)((ArrayList<RowData>)data).clone();
      else // выполняем интерактивную сортировку
         sortData = data;
      // Sorts data itself by ascending CIRCLE_ID; numbers travel with their rows, so no
      // renumbering is needed.
      Collections.sort(data, new Comparator<RowData>() {
         public int compare(RowData o1, RowData o2) {
            return o1.circleId.compareTo(o2.circleId);
         }
      });
      if (updateTable) {
         ((MyTableModel)table.getModel()).fireTableDataChanged();
         prepareTable();
      }
      return sortData;
   }
   
   /**
    * Removes the selected row from data, but refuses when only one row is left. If the row had
    * number n, every number above n drops by one. The selection then stays at the same index,
    * clamped to the new last row: deleting index 4 of 5 rows selects index 3.
    */
   private void delRow(int selectedRow) {
      if (selectedRow < 0)
         return;
      if (data.size() <= 1) {
         JOptionPane.showMessageDialog(this, "Удаление невозможно, " +
            "в списке остался только один элемент!", "Ошибка", 
            JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      RowData rowData = data.remove(selectedRow);
      ((MyTableModel)table.getModel()).fireTableRowsDeleted(selectedRow, selectedRow);
      if (rowData.id != null) {
         correctNumsToSmall(rowData.id);
         setCurrentSortCount();
      }
      setSelection(selectedRow);
   }
   
   /**
    * Returns 0 when nothing is numbered. Because numbers are gap-free, the maximum equals the
    * count of numbered rows, which the sort label shows.
    */
   private int getMaxNum() {
      int maxNum = 0;
      for (RowData rowData : data) {
         if (rowData.id != null)
            maxNum = Math.max(maxNum, rowData.id);
      }
      return maxNum;
   }
   
   /**
    * Closes the gap first, while the row still holds its number: only numbers strictly above it
    * move, so the row itself is untouched until it is cleared. The field is refreshed even when
    * the row had no number.
    */
   private void resetRowNum(int selectedRow) {
      RowData rowData = data.get(selectedRow);
      if (rowData.id != null) {
         correctNumsToSmall(rowData.id);
         rowData.id = null;
         ((MyTableModel)table.getModel()).fireTableRowsUpdated(selectedRow, selectedRow);
         setCurrentSortCount();
      }
      updateNumField();
   }
   
   /**
    * Toggles a row: with rows numbered 1 to 3, double-clicking an unnumbered row gives it 4, while
    * double-clicking the row numbered 2 clears it and turns 3 into 2.
    */
   private void numRow(int selectedRow) {
      RowData rowData = data.get(selectedRow);
      if (rowData.id != null) {
         correctNumsToSmall(rowData.id);
         rowData.id = null;
         setCurrentSortCount();
      } else {
         rowData.id = getMaxNum() + 1;
         setCurrentSortCount();
      }
      ((MyTableModel)table.getModel()).fireTableRowsUpdated(selectedRow, selectedRow);
      updateNumField();
   }
   
   /**
    * Decrements every number above num: with numbers 1 to 5 and num 2, the numbers 3, 4 and 5
    * become 2, 3 and 4. The caller must clear or remove the row holding num.
    */
   private void correctNumsToSmall(int num) {
      for (RowData rowData : data)
         if (rowData.id != null && rowData.id > num)
            --rowData.id;
      ((MyTableModel)table.getModel()).fireTableDataChanged();
   }
   
   /**
    * Shifts every number in the inclusive range from min to max by delta; the caller then gives
    * the freed slot to the edited row.
    */
   private void correctNums(int min, int max, int delta) {
      for (RowData rowData : data)
         if (rowData.id != null && rowData.id >= min && rowData.id <= max)
            rowData.id += delta;
      ((MyTableModel)table.getModel()).fireTableDataChanged();
   }
   
   /**
    * Clears every number, after which the label shows 0 and the field shows the selected row's
    * empty number.
    */
   private void resetAll() {
      for (RowData rowData : data)
         rowData.id = null;
      ((MyTableModel)table.getModel()).fireTableDataChanged();
      setCurrentSortCount();
      updateNumField();
   }
   
   private void setSelection(int row) {
      // Clamps to the last row, so an index left past the end after a deletion selects the new
      // last row.
      row = Math.min(row, data.size() - 1);
      table.getSelectionModel().setSelectionInterval(row, row);
   }
   
   private void setCurrentSortCount() {
      // Shows the highest number and the row count; with gap-free numbers, that is how many rows
      // are ordered out of how many.
      sortLabel.setText("Сортировано: " + getMaxNum() + " из " + data.size());
   }

   /**
    * id is the user-assigned sequence number and is null when unset; circleId is the load key,
    * used for load-order sorting, dataMap lookups and the closing update.
    */
   private static class RowData {
      private Integer id;
      private Object docNum;
      private LocalDate dateTrans;
      private Integer circleId;
   }
   
   /**
    * Read-only, since AbstractTableModel reports cells as not editable. Values are read live from
    * data, so every change to data must be followed by a fire call.
    */
   private class MyTableModel extends AbstractTableModel {
      public int getRowCount() {
         // Reports zero rows before initData has filled data.
         return data == null ? 0 : data.size();
      }
      
      public int getColumnCount() {
         return 3;
      }
      
      public String getColumnName(int columnIndex) {
         switch (columnIndex) {
            case 0: return "№ п/п";
            case 1: return "№ документа";
            case 2: return "Дата регистрации"; 
         }
         return "";
      }
      
      public Class<?> getColumnClass(int columnIndex) {
         switch (columnIndex) {
            case 0: return Integer.class;
            case 1: return Object.class;
            case 2: return LocalDate.class; 
         }
         return Object.class;
      }
      
      public Object getValueAt(int rowIndex, int columnIndex) {
         if (data == null)
            return null;
         RowData rowData = data.get(rowIndex);
         switch (columnIndex) {
            case 0: return rowData.id;
            case 1: return rowData.docNum;
            case 2: return rowData.dateTrans; 
         }
         return null;
      }
   }
}
