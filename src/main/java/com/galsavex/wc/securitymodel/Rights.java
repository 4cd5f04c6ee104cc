/*
 * Defines table and field rights as single-bit int flags, plus helpers that test them and turn
 * them into array indexes. Masks combine flags with bitwise OR: ALL is 0xF (READ, CHANGE, CREATE,
 * DELETE) plus ARCH_READ 0x100, ANNUL_ON 0x1000, ANNUL_OFF 0x2000 and LAYER_RESTR 0x10000, giving
 * 0x1310F. The RI_ constants are positions in NAME and in the eight-slot MASK_TABLE,
 * MASK_TABLEFIELD and MASK_LAYER arrays, where NONE fills the slots a kind of object does not use.
 * AUX_FD_CAN_READ_PK has the same value as LAYER_RESTR, so the two cannot be told apart within one
 * mask.
 */
package com.galsavex.wc.securitymodel;

/**
 * Класс, описывающий тип дополнительных сматических прав,
 * которые назначаются на таблицу и ее поля.
 * Константы с битовыми масками неких прав.
 */
public class Rights {
  /**
   * Чтение.
   */
  public static final int  READ = 0x1;

  /**
   * Признак прав на изменение данных.
   */
  public static final int CHANGE = 0x2;

  /**
   * Признак прав на создание данных.
   */
  public static final int CREATE = 0x4;

  /**
   * Признак прав на удаление данных.
   */
  public static final int DELETE = 0x8;

  /**
   * Чтение в архивной схеме.
   */
  public static final int ARCH_READ = 0x100;

  /**
   * Аннулировать, если право на Сhange.
   */
  public static final int ANNUL_ON = 0x1000;

  /**
   * Разаннулировать, если право на Сhange.
   */
  public static final int ANNUL_OFF = 0x2000;

  /**
   * Семантика таблицы слоев.
   * Семантика таблицы слоев работает на полез-кроп.
   * По значению READ определяется, видны ли пользователю строки этой
   * таблицы или нет.
   * CHANGE -- редактируются ли слои или нет (и с ними все параметры
   * слоев, и параметры ввода).
   * CREATE -- ничего сейчас не значит и не работает, пусть
   * будет.
   * DELETE -- разрешено ли  удаление слоев или нет.
   */
  public static final int LAYER_RESTR = 0x10000;

  /**
   * Базовые права: чтение, изменение, создание, удаление.
   */
  public static final int ALL_BASE = 0xF;

  /**
   * Все права.
   */
  public static final int ALL = 0x1310F;
  
  /**
   * Вспомогательный флаг.
   * введен, чтобы учитывать связь между правом чтение на вспомогательный
   * классификатор и правом чтения на поля элементов, классифицированных
   * по таблице.
   * основное право на таблице в этом случае всегда READ,
   * а вот право на чтение полей хранятся в этом флаге.
   */
  public static final int AUX_FD_CAN_READ_PK = 0x10000;

  /**
   * Никаких прав на таблицу или ее поле.
   */
  public static final int     NONE = 0x0;


  /**
   * Восемь базовых прав, их маску удобно хранить просто,
   * как массив integer.
   */
  public static final int[]  MASK_TABLE = {READ, CHANGE, CREATE, DELETE,
    ARCH_READ, ANNUL_ON, ANNUL_OFF, NONE};

  /**
   * Права для поля таблицы.
   */
  public static final int[]  MASK_TABLEFIELD =
      {READ, CHANGE, CREATE, NONE, NONE, NONE, NONE, NONE};

  /**
   * Права на семантику работы со слоями.
   */
  public static final int[]  MASK_LAYER = {READ, CHANGE, CREATE,
    DELETE, ARCH_READ, NONE, NONE, LAYER_RESTR};
  
  /**
   * Названия прав. для работы в режиме разработчика.
   */
  public static final String[]  NAME = {
    "READ",
    "CHANGE",
    "CREATE",
    "DELETE",
    "ARCH_READ",
    "ANNUL_ON",
    "ANNUL_OFF",
    "LAYER_RESTR"
  };

  /**
   * Индекс прав на чтение.
   */
  public static final int RI_READ = 0;

  /**
   * Индекс прав на редактирование.
   */
  public static final int RI_CHANGE = 1;

  /**
   * Индекс прав на создание.
   */
  public static final int RI_CREATE = 2;

  /**
   * Индекс прав на удаление.
   */
  public static final int RI_DELETE = 3;

  /**
   * Индекс прав на чтение архивных записей.
   */
  public static final int RI_ARCH_READ = 4;

  /**
   * Индекс прав на аннулирование записей.
   */
  public static final int  RI_ANNUL_ON = 5;

  /**
   * Индекс прав на разаннулирование записей.
   */
  public static final int  RI_ANNUL_OFF = 6;

  /**
   * Индекс прав на работу с слоями.
   */
  public static final int RI_LAYER_RESTR= 7;
  
  
  
  /**
   * Запрещаем делать объекты этого класса.
   */
  private Rights() {
    
  }

  
  /**
   * Служит для проверки на установку флага rightSet.
   * Иногда это бывает удобно.
   *
   * @param rightSet проверяемое право
   * @param right   искомый флаг
   *
   * @return true -- все в порядке, false -- флаг не установлен
   */
  public static boolean isRightInRightSet(int rightSet, int right) {
    // All bits of right must be present. With rightSet 0x3 (READ and CHANGE), right 0x1 gives
    // true, but right 0x5 gives false because CREATE is missing. Right NONE always gives true.
    return (rightSet & right) == right;
  }

  /**
   * Whether at least one of the flags of rights is set in rightSet.
   *
   * @param rightSet проверяемое право
   * @param rights   искомые флаги
   */
  public static boolean isAnyRightInRightSet(int rightSet, int rights) {
    // One shared bit is enough: rightSet 0x3 with rights 0x6 gives true through CHANGE. Rights
    // NONE always gives false.
    return (rightSet & rights) != 0;
  }

  /**
   * Переводит код права в соответствующий номер
   * элемента в массиве прав.
   * @param right право
   * @return номер элемента в массиве MASK_TABLE
   */
  public static int rightToMaskId(int right) {
    // Only single flags map to an index. Combined masks such as 0x3, and NONE itself, fall to the
    // default branch and throw IllegalArgumentException; AUX_FD_CAN_READ_PK maps to RI_LAYER_RESTR
    // because it equals LAYER_RESTR.
    switch (right) {
      case READ : return RI_READ;
      case CHANGE : return RI_CHANGE;
      case CREATE : return RI_CREATE;
      case DELETE : return RI_DELETE;
      case ARCH_READ : return RI_ARCH_READ;
      case ANNUL_ON : return RI_ANNUL_ON;
      case ANNUL_OFF : return RI_ANNUL_OFF;
      case LAYER_RESTR : return RI_LAYER_RESTR;
      // The message shows the rejected value in decimal, so 0x3 is reported as right=3.
      default : throw new IllegalArgumentException("right="+right);
    }
  }

}
