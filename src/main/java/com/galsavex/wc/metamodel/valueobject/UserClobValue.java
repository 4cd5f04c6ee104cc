package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

/**
 * Описывает XML-шаблон.<br>
 */
public class UserClobValue extends MetaObject
{
  private static final long serialVersionUID = -4513569197852696851L;
  
  /*
   * Индексы связанных полей в metamodel <table name="USERCLOB"/>
   */
  /**
   * ID
   */
  public static final int ID = 0;
  /**
   * NAME
   */
  public final static int NAME = 1;
  /**
   * TYPE
   */
  public final static int TYPE = 2;
  /**
   * CLOBDATA
   */
  public final static int CLOBDATA = 3;
                                              
  /**
   * 
   */
  public UserClobValue()
  {
    // Slot indices match positions in FIELDS and TYPES. For example, CLOBDATA is index 3, named
    // "CLOBDATA", with field type 5.
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(NAME, null);
    setMetaObjectFieldValue(TYPE, null);
    setMetaObjectFieldValue(CLOBDATA, null);
  }

  /**
   * @param name          шаблон
   * @param type          тип
   * @param clobData      данные
   */
  public UserClobValue(String name, ClobType type,
		  								String clobData)   
  {
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(NAME, name);
    // Stores the ClobType's meta-model id, and getType maps it back with valueById. A null type
    // throws NullPointerException here.
    setMetaObjectFieldValue(TYPE, type.getMetaModelId());
    setMetaObjectFieldValue(CLOBDATA, clobData);
  }
  
  /*
   * (non-Javadoc)
   * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectType()
   */
  @Override
  public int getMetaObjectType()
  {
  	return MetaObjectTypes.USERCLOB;
  }
  /*
   * (non-Javadoc)
   * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectName()
   */
  @Override
  public String getMetaObjectName()
  {
  	return "USERCLOB";
  }
  /*
   * (non-Javadoc)
   * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectFieldNames()
   */
  @Override
  public String[] getMetaObjectFieldNames()
  {
  	return FIELDS;
  }
  /*
   * (non-Javadoc)
   * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectFieldTypes()
   */
  @Override
  public int[] getMetaObjectFieldTypes()
  {
  	return TYPES;
  }
  
  /**
   * Описание полей
   */
  private static final String[] FIELDS =
  {
    "USERCLOBID", "NAME", "TYPE", "CLOBDATA"
  };
  /**
   * Типы полей
   */
  private static final int[] TYPES =
  {
    FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.INTEGER, FieldTypes.CLOB,
  };
  
  /**
   * Поля сортировки
   */
  public static final int[] SORT_FIELDS =
  {
      NAME
  };
  
  /*
   * (non-Javadoc)
   * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getSortFields()
   */
  @Override
	public int[] getSortFields()
  {
  	return SORT_FIELDS;
  }

  /**
   * Задаёт наименование шаблона
   * @param name
   */
  public void setName(String name)
  {
    setMetaObjectFieldValue(NAME, name);
  }
  /**
   * Возвращает наименование шаблона
   * @return
   */
  @Override
  public String getName()
  {
    return (String) getMetaObjectFieldValue(NAME);
  }

  /**
   * Задаёт тип XML-файла ClobType 
   * @param type
   */
  public void setType(ClobType type)
  {
    // Uses the same encoding as the constructor, and a null type throws before anything is stored.
    setMetaObjectFieldValue(TYPE, type.getMetaModelId());
  } 
  /**
   * Возвращает тип XML-файла
   * @return
   */  
  public ClobType getType()
  {
    return ClobType.valueById(getMetaObjectFieldValue(TYPE));
  }

  /**
   * Задаёт текст шаблона
   * @param clobData
   */
  public void setClobData(String clobData)
  {
    setMetaObjectFieldValue(CLOBDATA, clobData);
  }
  /**
   * Возвращает шаблон в виде строки
   * @return String
   */
  public String getClobData()
  {
    // Null until text is set, since the default constructor leaves CLOBDATA empty.
    return (String) getMetaObjectFieldValue(CLOBDATA);
  }

  /**
   * Возвращает описатель по идентификатору
   * @param id int
   * @param mmm MetaModelManager
   * @return UserClobValue
   */
  public static UserClobValue getUserClob(int id, MetaModelManager mmm)
  {
    return (UserClobValue)getMetaObject(MetaObjectTypes.USERCLOB, id, mmm);
  }

  /**
   * Возвращает описатель по идентификатору
   * @param id Object
   * @param mmm MetaModelManager
   * @return UserClobValue
   */
  public static UserClobValue getUserClob(Object id, MetaModelManager mmm)
  {
    return (UserClobValue)getMetaObject(MetaObjectTypes.USERCLOB, id, mmm);
  }
  
}
