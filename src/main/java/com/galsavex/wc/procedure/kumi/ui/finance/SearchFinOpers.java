/*
 * Filters the finance operation table by a text filter, and only when the controller is an
 * UnknownPayerFinanceOperController. A blank filter reloads the full list. Otherwise an operation
 * is kept if any of its eight fields matches the filter.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

public class SearchFinOpers
{

  private final FinanceOperController controller;
  private final String filter;

  public SearchFinOpers(@NotNull FinanceOperController controller)
  {
    this.controller = controller;
    this.filter = null;
  }

  public SearchFinOpers(@NotNull FinanceOperController controller, @Nullable String filter)
  {
    this.controller = controller;
    this.filter = filter;
  }

  public void searchFinOpers()
  {
    // For any other controller type nothing happens.
    if ( controller instanceof UnknownPayerFinanceOperController)
    {
      UnknownPayerFinanceOperController unknownController = (UnknownPayerFinanceOperController) controller;
      if (StringUtils.isBlank(filter))
      {
        unknownController.initFinOperTableModel(unknownController.getFinOpersForTable());
        return;
      }
      List<FinanceOper> finOpers = unknownController.getFinOpersForTable();
      // With no operations the table model is not reinitialized, so the table keeps its current
      // rows.
      if (finOpers.isEmpty())
      {
        return;
      }
      List<FinanceOper> resultFinOpers = new ArrayList<>();
      for (FinanceOper finOper : finOpers)
      {
        // One matching field is enough for the operation to be kept.
        if (isSatisfy(finOper.getDate(),
            finOper.getPaymentPayDocNumb(),
            finOper.getMoney(),
            finOper.getPayer(),
            finOper.getPayPurpose(),
            finOper.getEmployee(),
            finOper.getMoneyPaid(),
            finOper.getFeePaid()))
        {
          resultFinOpers.add(finOper);
        }
      }
      unknownController.initFinOperTableModel(resultFinOpers);
    }
  }

  private boolean isSatisfy(Object... data)
  {
    // A blank filter matches nothing, which is why searchFinOpers handles the blank case before
    // filtering.
    if (StringUtils.isBlank(filter))
    {
      return false;
    }
    for (Object object : data)
    {
      if (object == null)
      {
        continue;
      }
      if (object instanceof LocalDate)
      {
        LocalDate date = (LocalDate) object;
        // A date matches only when its Russian-format text equals the filter exactly.
        boolean satisfy = DateTimeUtil.formatDateRussian(date).equals(filter);
        if (satisfy)
        {
          return true;
        }
      }
      if (object instanceof Double)
      {
        // The absolute value is compared exactly with the parsed filter. For example, "100"
        // matches 100.0 and -100.0 but not 100.01. A non-numeric filter throws on parsing and
        // leaves numbFilter null.
        double numb = Math.abs((Double) object);
        Double numbFilter = null;
        try
        {
          numbFilter = Double.parseDouble(filter);
        }
        catch (Exception e){
          // ignore
        }
        if (numbFilter != null)
        {
          boolean satisfy = numbFilter == numb;
          if (satisfy)
          {
            return true;
          }
        }
      }
      if (object instanceof String)
      {
        // Strings match by case-sensitive substring. Values that are not LocalDate, Double or
        // String never match.
        boolean satisfy = ((String) object).contains(filter);
        if (satisfy)
        {
          return true;
        }
      }
    }
    return false;
  }
}
