/*
 * Carries, per child attribute id, how many records refer to a fact; a public mutable field with
 * no logic around it.
 */
package com.galsavex.wc.factmodel;

import java.io.Serializable;
import java.util.Map;

/**
 * Сведения о ссылках на факт: сколько записей каждого подчиненного атрибута ссылается на него.
 */
public class LinkedInfo implements Serializable
{
  private static final long serialVersionUID = -6185276950155713570L;

  /**
   * Count of referencing records by the id of the child fact descriptor attribute; null while no
   * reference was found.
   */
  public Map<Object, Integer> childsCount;
}
