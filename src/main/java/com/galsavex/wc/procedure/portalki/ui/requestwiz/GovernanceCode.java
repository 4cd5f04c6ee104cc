/*
 * Each constant carries its twelve-digit code, which both getCode and toString return. The display
 * text sits in a Title annotation on the constant. getValueOf resolves a string to a constant
 * through the shared StringUtil helper, passing the enum class.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.util.CodeType;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.annotations.Title;

import org.jetbrains.annotations.Nullable;

/**
 * Тип органа государственной власти или местного самоуправления заявителя (код классификатора
 * запроса). Коды - 12 цифр, как у {@link AgentKindType}; перечислены группы верхнего уровня.
 */
public enum GovernanceCode implements CodeType {
  /**
   * Constant names are the code prefixed with "d", because Java identifiers cannot start with a
   * digit.
   */
  @Title("Органы государственной власти Российской Федерации") d007001000000("007001000000"),
  @Title("Органы государственной власти субъектов Российской Федерации") d007002000000("007002000000"),
  @Title("Органы местного самоуправления") d007003000000("007003000000"),
  @Title("Иные государственные органы") d007099000000("007099000000");

  /**
   * Set from the constructor argument, which for every constant equals its name without the
   * leading d.
   */
  private String code;

  private GovernanceCode(String code) {
    this.code = code;
  }

  @Override
  public String getCode() {
    return code;
  }

  /**
   * Yields the code rather than the constant name, so string conversion gives the code.
   */
  @Override
  public String toString() {
    return code;
  }

  /**
   * May return null when no constant matches.
   */
  @Nullable
  public static GovernanceCode getValueOf(String name) {
    // How the string is matched and what the true flag changes are decided inside
    // StringUtil.enumValueOf; this method only fixes the enum class.
    return StringUtil.enumValueOf(GovernanceCode.class, name, true);
  }

}
