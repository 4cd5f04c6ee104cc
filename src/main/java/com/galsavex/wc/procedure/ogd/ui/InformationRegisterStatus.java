/*
 * Four statuses, each with a code string and a display title taken from its @Title annotation
 * through TitleParser.
 */
package com.galsavex.wc.procedure.ogd.ui;

import com.galsavex.wc.util.annotations.Title;
import com.galsavex.wc.util.annotations.TitleParser;

import java.util.Map;

public enum InformationRegisterStatus {
  @Title("1.A.1 Ожидает размещения")
  A1("1.A.1"),
  @Title("1.A.2 Размещено")
  A2("1.A.2"),
  @Title("1.A.3 Отказано в размещении")
  A3("1.A.3"),
  @Title("1.A.4 Частично размещено")
  A4("1.A.4");

  private String code;
  private Map<InformationRegisterStatus, String> titleMap;

  private InformationRegisterStatus(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  /**
   * titleMap is an instance field, so each constant builds its own map on its first getTitle call
   * and reuses it afterwards.
   */
  public String getTitle() {
    if (titleMap == null) {
      titleMap = TitleParser.getTitleMap(InformationRegisterStatus.class);
    }
    return titleMap.get(this);
  }
}
