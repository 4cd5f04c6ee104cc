/*
 * Shows and computes a land tenant's finance operations, using a fixed-coefficient fee calculator.
 * getFinObjectInfo runs the contract-info procedure once and caches the result. It fills a
 * TerrRentaFinObjectInfo and copies the coefficient and calculation method into feeCalc.
 * getFinOpersForTable calls it first, so feeCalc is configured before payments are divided and
 * saldo is computed. The south panel pairs a red bold label, which follows the selected table
 * row's operation info, with an editable comment field.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.finance.FixKoefFeeCalculator;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.threeten.bp.LocalDate;

/**
 * Контроллер финансовых операций арендатора
 *
 */
public class RentaTerrUserFinanceOperController extends FinanceOperController
{
  public RentaTerrUserFinanceOperController(ClientDialogContext ctx, DataSet dataSet)
  {
    super(ctx, dataSet);
  }

  @Override
  protected void initFeeCalculator()
  {
    // getFinObjectInfo casts feeCalc to FixKoefFeeCalculator to set the coefficient, so replacing
    // this type here breaks that cast.
    feeCalc = new FixKoefFeeCalculator();
  }

  @Override
  public FinObjectInfoPanel getInfoPanel()
  {
    // The panel is built on the first call and the same instance is returned afterwards.
    if (null == infoPanel)
    {
      infoPanel = new RentaTerrUserFinObjectInfoPanel();
    }
    return infoPanel;
  }

  @Override
  public FinanceOperToolbar createToolBar()
  {
    FinanceOperToolbar toolbar = new RentaTerrUserFinanceOperToolbar(this);
    // The toolbar starts from the controller's current period, so both show the same dates when it
    // opens.
    toolbar.setFromDate(getFromDate());
    toolbar.setToDate(getToDate());
    return toolbar;
  }

  @Override
  public List<AbstractAction> getMainActions()
  {
    return Collections.singletonList(createRefreshAction());
  }

  /**
   * Получить информацию по договору
   * @return информация по договору
   */
  @Override
  public FinObjectInfo getFinObjectInfo()
  {
    // The procedure runs only while finObjectInfo is null. The object is assigned before the try,
    // so later calls return it as cached even if loading failed part way.
    if (null == finObjectInfo)
    {
      finObjectInfo = new TerrRentaFinObjectInfo();

      DataAccessInterface dai = null;
      try
      {
        //Получаем информацию по договору
        dai = ctx.getDataAccess();
        dai.setQuery("Финансы. Общие сведения о договоре аренды участка",
            SqlLogicalType.Procedure);
        // The single procedure parameter is the dataSet field named by pkFactDscrAttr's alias.
        Object terrSellPk = dataSet.getField(pkFactDscrAttr.getAlias());
        dai.setQueryParams(DataSetUtil.createSqlParams(terrSellPk));
        dai.execute();
        InMemoryDataSet ds = (InMemoryDataSet)dai.next(-1);
        if (ds.getRowCount() > 0)
        {
          // Every non-null UserName is appended to the current buyer text, with ", " before each
          // one after the first. For example, rows "A" and "B" add "A" then ", B".
          String delim = "";
          while (ds.next())
          {
            Object val;
            val = ds.getField("UserName");
            if (null != val)
            {
              finObjectInfo.setBuyer(finObjectInfo.getBuyer() + delim + val);
              delim = ", ";
            }
            // Apart from the buyer, each field is overwritten by every row that has a value, so
            // the last such row wins. TerrDisposition is appended after ", " to whatever terr
            // holds at that point.
            val = ds.getField("TerrCondNum");
            if (null != val)
              finObjectInfo.setTerr((String)val);
            val = ds.getField("TerrDisposition");
            if (null != val)
              finObjectInfo.setTerr(finObjectInfo.getTerr() + ", " + val);
            val = ds.getField("TerrSquareDoc");
            if (null != val)
              finObjectInfo.setSquare((Double)val);
            val = ds.getField("DocDepartDate");
            if (null != val)
              finObjectInfo.setDocDate((LocalDate)val);
            // The period is rebuilt for every row as "с <start> по <end>". A missing date leaves
            // its side empty, e.g. "с 01.02.2020 по " when there is no end date.
            StringBuilder sb = new StringBuilder();
            sb.append("с ");
            val = ds.getField("TerrDateStart");
            if (null != val)
              sb.append(DateTimeUtil.formatDateRussian((LocalDate)val));
            sb.append(" по ");
            val = ds.getField("TerrDateEnd");
            if (null != val)
              sb.append(DateTimeUtil.formatDateRussian((LocalDate)val));
            finObjectInfo.setDocPeriod(sb.toString());
            val = ds.getField("DocNumber");
            if (null != val)
              finObjectInfo.setDocNumber((String)val);
            val = ds.getField("ActualUse");
            if (null != val)
              finObjectInfo.setAim((String)val);
            val = ds.getField("FeeKoef");
            // FeeKoef and FeeMethod are taken from the contract, so fee calculation depends on
            // this method having run.
            if (null != val)
              ((FixKoefFeeCalculator)feeCalc).setKoef((Double)val);
            val = ds.getField("FeeMethod");
            if (null != val)
              feeCalc.setMethod((Integer)val);
          }
        }
      }
      catch (Exception e)
      {
        // The error is shown but not rethrown, so callers still receive the partly filled info
        // object.
        showError(e, "Не удалось получить информацию о договоре");
      }
      finally
      {
        // The data access is closed whether the query succeeded or failed.
        if (null != dai)
          ctx.closeDataAccess(dai);
      }
    }

    return finObjectInfo;
  }

  @Override
  protected JPanel createSouthPanel()
  {
    JLabel notesLabel = new JLabel("");
    //добавляю слушатель для таблицы с операциями
    //он будет менять текст примечаний в зависимости от выбранной строки

    getFinOperTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(final ListSelectionEvent e)
      {
        // Intermediate events during a drag are skipped. getSelectedRow returns -1 when nothing is
        // selected, and the label then keeps its last text.
        if (!e.getValueIsAdjusting())
        {
          final int selectedRow = getFinOperTable().getSelectedRow();
          if (selectedRow > -1)
          {
            FinanceOper financeOper = getFinOperTableModel().getFinanceOper(selectedRow);
            notesLabel.setText(financeOper.getInfo());
          }
        }
      }
    });

    JPanel southPanel = new JPanel(new GridLayout(2, 1));

    notesLabel.setFont(FontManager.deriveFontByStyle(notesLabel.getFont(), Font.BOLD));
    notesLabel.setForeground(Color.RED);

    // The starting comment text is kept in initComment next to the editable field.
    initComment = getFinObjectInfo().getFinanceComment();
    commentField = new JTextField(initComment);
    southPanel.add(notesLabel);
    southPanel.add(commentField);

    return southPanel;
  }

  /**
   * Tenant variant of the info panel: it shows tenant, plot, area, actual use and period, and
   * leaves the money section empty.
   */
  private class RentaTerrUserFinObjectInfoPanel extends FinObjectInfoPanel
  {
    RentaTerrUserFinObjectInfoPanel()
    {
      super(RentaTerrUserFinanceOperController.this);
    }

    @Override
    public void initData()
    {
    }

    @Override
    protected void initInfoFields(JPanel objectInfoPanel, FinObjectInfo finObjectInfo)
    {
      objectInfoPanel.add(new JLabel("Арендатор:"), TwoColumnConstraint.LEFT);
      objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getBuyer())), TwoColumnConstraint.RIGHT);
      objectInfoPanel.add(new JLabel("Земельный участок:"), TwoColumnConstraint.LEFT);
      objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getTerr())), TwoColumnConstraint.RIGHT);
      objectInfoPanel.add(new JLabel("Площадь:"), TwoColumnConstraint.LEFT);
      objectInfoPanel.add(decorateCommonField(new JTextField(String.valueOf(finObjectInfo.getSquare()))), TwoColumnConstraint.RIGHT);
      objectInfoPanel.add(new JLabel("Фактическое использование:"), TwoColumnConstraint.LEFT);
      objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getAim())), TwoColumnConstraint.RIGHT);

      // The title and text come from the FinObjectInfo subtype; for this controller they are the
      // actual period of the rental contract.
      objectInfoPanel.add(new JLabel(finObjectInfo.getDocPeriodTitle()), TwoColumnConstraint.LEFT);
      objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDocPeriodText())), TwoColumnConstraint.RIGHT);
    }

    @Override
    protected JPanel getMoneyInfoPanel(FinObjectInfo finObjectInfo)
    {
      return new JPanel();
    }
  }

  @Override
  protected List<FinanceOper> getFinOpersForTable(Object pk, LocalDate fromDate, LocalDate toDate, boolean removeItogi,
      boolean showProject, boolean groupRecalc) throws Exception
  {
    // Called for its side effect of configuring feeCalc. Accruals come from getFinOpersImpl, not
    // from pk or the dates; those are applied only in the final FinanceUtil call.
    getFinObjectInfo();
    //получаю начисления
    List<FinanceOper> finOpers = getFinOpersImpl();

    // Payment division and saldo are skipped when there are no accruals. Both start from the first
    // operation's date.
    if (finOpers.size() > 0)
    {
      //распределяю платежи
      FinanceUtil.dividePayments(getFinCtx(), feeCalc, finOpers, finOpers.get(0).getDate(), 0, showProject);

      //пересчитываю сальдо и накатываю его на операции
      if (finOpers.size() > 0)
      {
        FinanceUtil.updateOpersSaldo(getFinCtx(), feeCalc, finOpers, finOpers.get(0).getDate());
      }
    }

    // Selection by period, removal of totals and grouping happen only here, after saldo has been
    // computed over the full list.
    return FinanceUtil.getFinOpersForTable(getFinCtx(), feeCalc, finOpers, pk, fromDate,
            toDate, removeItogi, showProject, groupRecalc);

  }
}
