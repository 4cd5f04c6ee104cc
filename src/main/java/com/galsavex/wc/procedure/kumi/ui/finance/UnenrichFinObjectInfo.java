/*
 * A finance object info whose document period title and text are always empty strings.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

public class UnenrichFinObjectInfo extends FinObjectInfo {

  @Override
  public String getDocPeriodTitle() {
    return "";
  }
  
  @Override
  public String getDocPeriodText() {
    return "";
  }
  
}
