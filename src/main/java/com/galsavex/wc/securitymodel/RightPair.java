/*
 * Pairs a rights bit mask, built from the Rights constants, with a flag telling whether rule
 * processing goes on to the next entry (true) or stops at this one (false). Both fields are public
 * and mutable, and the fixed serialVersionUID keeps the serialized form stable.
 */
package com.galsavex.wc.securitymodel;

import java.io.Serializable;

/**
 * Структура, которая описывает одно право для таблицы.
 * Состоит из правильно битовой маски и продолжения или нет.
 *
 */
public class RightPair implements Serializable {
  private static final long serialVersionUID = -2752132398427586991L;

  /**
   * Битовая маска с одним или несколькими выставленными битами.
   */
  public int right;

  /**
   * Флаг, описывающий, следует ли	 продолжить разбор правил или нет.
   * Если true, следует продолжить далее по списку, передав управление
   * следующему метару. Если false, то правило завершено.
   */
  public boolean state;

  /**
   * Конструктор класса.
   *
   * @param r - битовая маска с одним или несколькими выставленными битами.
   * @param s - следует ли продолжить разбор правил или нет.
   */
  public RightPair(int r, boolean s) {
    right = r;
    state = s;
   }
}
