/*
 * Lists three request kinds, each with a code string, the RequestDocType it belongs to and a
 * Russian title; getTypeByCode turns a code back into its constant.
 */
package com.galsavex.wc.procedure.portalki.ui.data;

public enum RequestType {

  VALUE_KVZU_XML("558214010000", RequestDocType.ZU,"Кадастровая выписка ЗУ"),
  VALUE_KVZU_PASSPORT("558213010000", RequestDocType.ZU,"Кадастровый паспорт ЗУ"),
  VALUE_KPT("558217000000", RequestDocType.PT,"Кадастровый план территории");

  private String code;
  private RequestDocType requestDocType;
  private String title;

  private RequestType(String code, RequestDocType requestDocType, String title) {
    this.code = code;
    this.requestDocType = requestDocType;
    this.title = title;
  }

  public String getCode() {
    return code;
  }

  public String getTitle() {
    return title;
  }

  public RequestDocType getRequestDocType() {
    return requestDocType;
  }

  /**
   * Unlike MethodAccordance.getByCode, matching ignores case; an unknown code or null, which
   * equalsIgnoreCase never matches, returns null.
   */
  public static RequestType getTypeByCode(String code) {
    for (RequestType type : values()) {
      if (type.getCode().equalsIgnoreCase(code)) {
        return type;
      }
    }
    return null;
  }
  
  
}
