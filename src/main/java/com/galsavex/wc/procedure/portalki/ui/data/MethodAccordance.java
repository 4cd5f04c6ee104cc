/*
 * Lists three delivery methods, each pairing a numeric code string with a Russian display title,
 * and resolves a code back to its constant.
 */
package com.galsavex.wc.procedure.portalki.ui.data;

import org.jetbrains.annotations.Nullable;

public enum MethodAccordance {

  E_MAIL("786002000000", "В виде ссылки в личном кабинете"),
  PHYSICAL_MAIL("786001000000", "Бумажным письмом"),
  PHYSICAL_TERR_NODE("786003000000", "Бумажным документом в территориальном отделе");

  private String code;
  private String title;

  private MethodAccordance(String code, String title) {
    this.code = code;
    this.title = title;
  }

  public String getCode() {
    return code;
  }

  public String getTitle() {
    return title;
  }

  public static MethodAccordance getDefault() {
    return E_MAIL;
  }

  /**
   * Compares each constant with case-sensitive equals in declaration order, so "786001000000"
   * yields PHYSICAL_MAIL, while an unknown or null code returns null.
   */
  @Nullable
  public static MethodAccordance getByCode(String code) {
    for (MethodAccordance accordance : values()) {
      if (accordance.getCode().equals(code)) {
        return accordance;
      }
    }
    return null;
  }

}
