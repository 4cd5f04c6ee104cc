package com.galsavex.wc.constructor2.model.tree;

import com.galsavex.wc.sqleditor.filter.SqlFilter;

/**
 * Класс для представления элемента дерева.
 */
public class MetaTreeObject {
  /**
   * -1 is also the type of the empty placeholder children made by MetaTreeModel.expandTreeNode.
   */
  public static final int METAMODEL = -1;  //  метамодель
  public static final int GROUP_MODEL = 1;  //  здание
  public static final int GROUP_ASPECT = 2;  //  аспект
  public static final int GROUP_FACTDSCR = 3;  //  описание клетки
  public static final int GROUP_FACTDSCRATTR = 4;  //  атрибуты клетки
  public static final int GROUP_FACTFORM = 7;  //  экранная форма клетки
  public static final int GROUP_TABLE = 11;  //  таблица
  public static final int GROUP_TABLEFIELD = 12;  //  поле таблицы
  public static final int GROUP_INDEX = 13;  //  индекс
  public static final int GROUP_LAYER = 17;  //  подслой
  public static final int GROUP_BANKGROUP = 20;  //  группа банков данных
  public static final int GROUP_BANK = 21;  //  банк данных
  public static final int GROUP_BANKPARAM = 22;  //  параметры банка данных
  public static final int GROUP_FACTCARTRIDGE = 23;  //  картридж клетки
  public static final int GROUP_FACTPARAM = 24;  //  параметры клетки
  public static final int GROUP_GRAPHICCARTRIDGE = 25;  //  картридж графического представления
  public static final int GROUP_GRAPHICPARAM = 26;  //  параметры графического представления
  public static final int GROUP_LINKGCTOLAYERPARAM = 27;  //  связка графического представления с подслоем карты
  public static final int GROUP_ROLE = 31;  //  роль
  public static final int GROUP_ROLEPARAM = 32;  //  параметры роли
  public static final int GROUP_USER = 33;  //  пользователь
  public static final int GROUP_USERPARAM = 34;  //  параметры пользователя
  public static final int GROUP_LINKROLETOTABLE = 35;  //  связка роли с таблицей
  public static final int GROUP_LINKROLETOTF = 36;  //  связка роли с клеткой данных
  public static final int GROUP_LINKROLETOLAYER = 37;  //  связка роли с подслоем
  public static final int GROUP_LIGHTFORM = 41;  //  легкие формы
  public static final int GROUP_USERLIGHTFORM = 42;  //  пользовательские легкие формы
  public static final int GROUP_LINKFDTOREP = 45;  //  связка клеток данных с отчётами
  public static final int GROUP_REPORT = 46;  //  отчёты
  public static final int GROUP_USERREPORT = 47;  //  пользовательские отчёты
  public static final int GROUP_SQL = 51;  //  SQL-формы
  public static final int GROUP_USERSQL = 52;  //  пользовательские SQL-формы
  public static final int GROUP_XML = 57;  //  XML-формы
  public static final int GROUP_USERCLOB = 58;  //  пользовательские XML-формы
  /**
   * Each VALUE_ code is its GROUP_ code + 64, e.g. GROUP_MODEL 1 becomes 65. MetaTreeModel
   * converts between them with "+ 63 + 1". Group codes label group nodes, and value codes label
   * the nodes of single objects.
   */
  public static final int VALUE_MODEL = 65;  
  public static final int VALUE_ASPECT = 66;  
  public static final int VALUE_FACTDSCR = 67;  
  public static final int VALUE_FACTDSCRATTR = 68;  
  public static final int VALUE_FACTFORM = 71;  
  public static final int VALUE_TABLE = 75;  
  public static final int VALUE_TABLEFIELD = 76;  
  public static final int VALUE_INDEX = 77;  
  public static final int VALUE_LAYER = 81;  
  public static final int VALUE_BANK = 85;
  public static final int VALUE_BANKPARAM = 86;
  public static final int VALUE_FACTCARTRIDGE = 87;  
  public static final int VALUE_FACTPARAM = 88;  
  public static final int VALUE_GRAPHICCARTRIDGE = 89; 
  public static final int VALUE_GRAPHICPARAM = 90;
  public static final int VALUE_LINKGCTOLAYERPARAM = 91;  
  public static final int VALUE_ROLE = 95;  
  public static final int VALUE_ROLEPARAM = 96;  
  public static final int VALUE_USER = 97;  
  public static final int VALUE_USERPARAM = 98;  
  public static final int VALUE_LINKROLETOTABLE = 99;  
  public static final int VALUE_LINKROLETOTF = 100;  
  public static final int VALUE_LINKROLETOLAYER = 101;  
  public static final int VALUE_LIGHTFORM = 105;  
  public static final int VALUE_USERLIGHTFORM = 106;  
  public static final int VALUE_LINKFDTOREP = 109;  
  public static final int VALUE_REPORT = 110;  
  public static final int VALUE_USERREPORT = 111;  
  public static final int VALUE_SQL = 115;  
  public static final int VALUE_USERSQL = 116;  
  public static final int VALUE_XML = 121;  
  public static final int VALUE_USERCLOB = 122;  
  /**
   * 20 + 64. It is listed out of numeric order.
   */
  public static final int VALUE_BANKGROUP = 84;
  
  /**
   * These are autoboxed Integer value codes. The role and user codes 95–101 are not in this list.
   */
  private static final Object[] types = {VALUE_MODEL, VALUE_ASPECT, VALUE_FACTDSCR, VALUE_FACTDSCRATTR, VALUE_FACTFORM,
    VALUE_TABLE, VALUE_TABLEFIELD, VALUE_INDEX, VALUE_LAYER, VALUE_BANK, VALUE_BANKPARAM,
    VALUE_FACTCARTRIDGE, VALUE_FACTPARAM, VALUE_GRAPHICCARTRIDGE, VALUE_GRAPHICPARAM, VALUE_LINKGCTOLAYERPARAM,
    VALUE_LIGHTFORM, VALUE_USERLIGHTFORM, VALUE_LINKFDTOREP, VALUE_REPORT, VALUE_USERREPORT,
    VALUE_SQL, VALUE_USERSQL, VALUE_XML, VALUE_USERCLOB, VALUE_BANKGROUP};

  private Object object;
  private int objectType;
  /**
   * -1 when there is no reference-field id, which is what the two-argument constructor sets.
   */
  private int objectId;
  /**
   * False until the node's children are built. MetaTreeModel sets it after building them, and
   * skips re-expansion once it is true.
   */
  private boolean full = false;
  /**
   * Null makes expandTreeNode add every object.
   */
  private SqlFilter filter;

  /**
   * Создание объекта.
   *
   * @param object      объект из дерева
   * @param objectType  тип объекта
   */
  public MetaTreeObject(Object object, int objectType) {
    this.object = object;
    this.objectType = objectType;
    this.objectId = -1;
  }

  /**
   * Создание объекта для поиска по идентификатору ссылочного поля.
   *
   * @param object      объект из дерева
   * @param objectType  тип объекта
   * @param objectId    идентификатор ссылочного поля
   */
  public MetaTreeObject(Object object, int objectType, int objectId) {
    this.object = object;
    this.objectType = objectType;
    this.objectId = objectId;
  }

  /** @return объект из дерева */
  public Object getObject() {
    return this.object;
  }

  /** @return тип объекта */
  public int getObjectType() {
    return this.objectType;
  }

  /** @return идентификатор ссылочного поля */
  public int getObjectId() {
    return this.objectId;
  }

  /** @return имя зданий метамодели в дереве */
  public String getName() {
    // A null object gives "null" here, while toString would throw NullPointerException.
    return String.valueOf(this.object);
  }

  /** @return имя зданий метамодели в дереве */
  @Override
  public String toString() {
    return this.object.toString();
  }

  /** признак полного расширения ветки дерева */
  public void setFull(boolean full) {
    this.full = full;
  }

  /** @return признак полного расширения ветки дерева */
  public boolean isFull() {
    return this.full;
  }

  /**
   * Returns the shared array itself, so a change by any caller is seen by all.
   */
  public static Object[] getTypes() {
    return types;
  }

  public void setFilter(SqlFilter filter) {
    this.filter = filter;
  }

  public SqlFilter getFilter() {
    return filter;
  }
}
