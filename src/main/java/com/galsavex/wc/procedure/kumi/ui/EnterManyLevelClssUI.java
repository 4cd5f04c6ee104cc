/*
 * Lets the user pick an entry from a tree-shaped classifier, loaded one level at a time by a named
 * query, and optionally fill in extra typed fields, then hands the choice back. initAdditionData
 * supplies the query name and the parent column. initData turns that name into a parsed SQLQuery
 * and a DataSourceManager. initLayout builds a ManyLevelClssPanel whose model reruns that one
 * query per level, with a WHERE on the parent column. OK packs the last box's selection and the
 * field values into result, which getAdditionData returns, and Cancel clears it. initAdditionData
 * has to run before initData, which reads sql.
 */
package com.galsavex.wc.procedure.kumi.ui;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.DataSourceManager;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class EnterManyLevelClssUI extends ComponentUIDialog {

  private DialogManipulatorExt dm;
  /**
   * Holds the name of a stored query, not SQL text, and initData looks the query up by this name.
   */
  private String sql;
  private String parentField;
  private ClientDialogContext ctx;
  private DataSourceManager dsm;
  private SQLQuery sqlQuery;
  private ManyLevelClssPanel panel;
  private ManyLevelFieldsPanel fieldsPanel;
  /**
   * Stays null until the OK handler sets it.
   */
  private ManyLevelResult result;
  /**
   * Holds the field description in ManyLevelFieldsPanel's descr#name:type[#default];... format,
   * and null means no fields panel is built.
   */
  private String additionalFields;

  public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager) throws Exception {
    this.dm = dm;
    this.dm.setTitle("Выбор значения");
  }

  public void initAdditionData(Object additionParam) throws Exception {
    // additionParam is a List: 0 is the query name, 1 the parent column, optional 2 the
    // additional-fields description. Fewer than two elements throws.
    sql = (String) ((List)additionParam).get(0);
    parentField = (String) ((List)additionParam).get(1);
    if (((List)additionParam).size() > 2)
      additionalFields = (String) ((List) additionParam).get(2);
  }

  @Override
  public Object getAdditionData() throws Exception {
    return result;
  }

  public void initLayout() throws Exception {
    // Each call rewrites the WHERE of the shared sqlQuery. The panel's constructor already queries
    // the top level, so initData must run before initLayout.
    panel = new ManyLevelClssPanel(new ManyLevelClssModel() {
      @Override
      public Vector<ManyLevelClssItem> getLevelObjects(@Nullable ManyLevelClssItem parent) {
        Vector<ManyLevelClssItem> data = new Vector<ManyLevelClssItem>();
        if(parent == null){
          // A null parent selects the root rows, whose parent column is null.
          sqlQuery.setWhere(GenerateNodes.genFieldIsNull(parentField));
        }else{
          sqlQuery.setWhere(GenerateNodes.genFieldEqualConst(parentField, parent.getId()));
        }
        try {
          // A fresh DataAccessInterface is taken for every level request, under the current bank
          // id.
          DataAccessInterface dai = dsm.getDai("EnterManyLevelKoefs", ctx.getBankId());
          dai.setQuery(sqlQuery);
          dai.execute();
          // All rows arrive in one InMemoryDataSet, and the getRowCount check skips the loop on an
          // empty level, leaving only the placeholder.
          InMemoryDataSet ds = (InMemoryDataSet)dai.next(-1);
          if (ds.getRowCount()>0) {
            while (ds.next()){
              // Expected columns: 0 Integer id, 1 name, 2 Integer parent, 3 value, optional 4
              // notes.
              ManyLevelClssItem item = new ManyLevelClssItem();
              // These casts fail with ClassCastException if the query returns other column types,
              // for example a Long id.
              item.setId((Integer)ds.getField(0));
              item.setName((String)ds.getField(1));
              item.setParent((Integer) ds.getField(2));
              item.setValue(ds.getField(3));
              // the notes column is optional
              if (ds.getColumnTypes().length>4)
                item.setNotes((String)ds.getField(4));
              else
                item.setNotes("");
              data.add(item);
            }
          }
        } catch (ProcedureException e) {
          // getLevelObjects declares no checked exceptions, so data-access failures are rethrown
          // unchecked and reach whoever triggered the level load in the panel.
          throw new RuntimeException(e);
        } catch (DDAException e) {
          throw new RuntimeException(e);
        }
        // Items are ordered by their string form before the placeholder is inserted, so the
        // placeholder never takes part in the sort.
        Collections.sort(data, new Comparator<ManyLevelClssItem>() {
          @Override
          public int compare(ManyLevelClssItem o1, ManyLevelClssItem o2) {
            return o1.toString().compareTo(o2.toString());
          }
        });
        // empty placeholder always comes first
        ManyLevelClssItem emptyItem = new ManyLevelClssItem();
        emptyItem.setId(-1);
        emptyItem.setName("");
        emptyItem.setParent(-1);
        emptyItem.setValue("");
        emptyItem.setNotes("");
        // With no child rows the list holds just this item, and ManyLevelClssPanel then adds no
        // further box for that level.
        data.add(0,emptyItem);
        return data;
      }
    });
    setSize(640,480);
    setLayout(new BorderLayout());
    // With additional fields, both panels share the north slot through mainPanel, with the fields
    // above the combo boxes.
    if (additionalFields!=null) {
      JPanel mainPanel = new JPanel(new BorderLayout());
      fieldsPanel = new ManyLevelFieldsPanel(additionalFields);
      mainPanel.add(fieldsPanel, BorderLayout.NORTH);
      mainPanel.add(panel, BorderLayout.SOUTH);
      add(mainPanel, BorderLayout.NORTH);
    }else{
      add(panel, BorderLayout.NORTH);
    }
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A new result object is built on each OK press, replacing any earlier one.
        result = new ManyLevelResult();
        // This can be the id -1 placeholder if the user left the last box empty.
        result.setItem(panel.getResult());
        // Without additional fields, fields stays null in the result.
        if (additionalFields!=null) {
          result.setFields(fieldsPanel.getFields());
        }
        dm.ok(-1);
      }
    });
    JButton cancelButton = new JButton("Отмена");
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // After cancel, getAdditionData returns null.
        result = null;
        dm.setStatus(0);
        dm.cancel();
      }
    });
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * The dialog adds its own OK and Cancel buttons in initLayout.
   */
  public boolean isHideButtons() {
    return true;
  }

  /**
   * Resolves the stored query named by sql as a procedure-type SQL value, parses its XML into a
   * list of queries and keeps only the first, so an empty list throws. It returns true whenever it
   * completes.
   */
  public boolean initData(ClientDialogContext ctx) throws Exception {
    this.ctx = ctx;
    dsm = new DataSourceManager(ctx, ctx.getBankId(), ctx.getModelId() );
    SQLValue sqlValue = SQLValue.getSqlByNameAndType(sql, SqlLogicalType.Procedure, ctx.getMmm());
    dsm = new DataSourceManager(ctx, ctx.getBankId(), ctx.getModelId() );
    DbmsClientInterface dbms = ctx.getSessionInstance().getDbmsClientRemote();
    sqlQuery = dbms.parseXml(sqlValue.getQuery()).sqlQueryList.get(0);
    return true;
  }



}
