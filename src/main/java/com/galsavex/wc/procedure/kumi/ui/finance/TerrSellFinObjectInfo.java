/*
 * For a land sale, the period row is titled with the contract date and shows getDocDate formatted
 * by formatDateRussian.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.util.format.DateTimeUtil;

/**
 * Информация о продаже земли
 *
 */
public class TerrSellFinObjectInfo extends FinObjectInfo
{
  @Override
  public String getDocPeriodTitle()
  {
    return "Дата договора:";
  }

  @Override
  public String getDocPeriodText()
  {
    return DateTimeUtil.formatDateRussian(getDocDate());
  }
}
