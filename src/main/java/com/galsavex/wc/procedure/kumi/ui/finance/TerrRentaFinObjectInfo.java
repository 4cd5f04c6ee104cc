/*
 * For a land rental, the period row is titled "Период факт. действия" and shows the stored period
 * text.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

/**
 * Информация об арендной плате
 *
 */
public class TerrRentaFinObjectInfo extends FinObjectInfo
{
  @Override
  public String getDocPeriodTitle()
  {
    return "Период факт. действия";
  }

  @Override
  public String getDocPeriodText()
  {
    return getDocPeriod();
  }
}
