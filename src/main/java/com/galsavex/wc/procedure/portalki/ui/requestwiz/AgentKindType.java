/*
 * Six representative kinds, each constant named after its own code and labelled with @Title,
 * exposed through CodeType.getCode.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.util.CodeType;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.annotations.Title;

import org.jetbrains.annotations.Nullable;

public enum AgentKindType implements CodeType {
  @Title("Опекун") d356001000000("356001000000"),
  @Title("Попечитель") d356002000000("356002000000"),
  @Title("Законный представитель") d356003000000("356003000000"),
  @Title("Доверенное лицо") d356004000000("356004000000"),
  @Title("Уполномоченное лицо") d356005000000("356005000000"),
  @Title("Иное лицо") d356099000000("356099000000");

  private String code;

  private AgentKindType(String code) {
    this.code = code;
  }

  @Override
  public String getCode() {
    return code;
  }

  /**
   * Returns the code, not the constant name, so d356001000000 prints as "356001000000".
   */
  @Override
  public String toString() {
    return code;
  }

  /**
   * Delegates to StringUtil.enumValueOf with a true flag, and may return null.
   */
  @Nullable
  public static AgentKindType getValueOf(String name) {
    return StringUtil.enumValueOf(AgentKindType.class, name, true);
  }

}
