package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;

/**
 * Параметры пользователя
 */
public class UserParamValue extends MetaObject
{
	private static final long serialVersionUID = 1090796883216645890L;
	/*
	 * Индексы полей описываемого объекта
	 */
	public static final int ID = 0;
	public static final int NAME = 1;
	public static final int VALUE = 2;
	public static final int USERID = 3;

    public UserParamValue()
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, null);
        setMetaObjectFieldValue(VALUE, null);
        setMetaObjectFieldValue(USERID, null);
    }

    public UserParamValue(String name, String value, Object userId)
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);
        setMetaObjectFieldValue(VALUE, value);
        setMetaObjectFieldValue(USERID, userId);
    }
    /*
    * (non-Javadoc)
    * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectType()
    */
    @Override
    public int getMetaObjectType()
    {
    	// 34 must match the getUserParam and getUserParams lookups below.
    	return 34;
    }
    /*
    * (non-Javadoc)
    * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectName()
    */
    @Override
    public String getMetaObjectName()
    {
    	return "USERPARAM";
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
     * Описание полей описываемого объекта
     */
    private static final String[] FIELDS =
    {
        "USERPARAMID", "NAME", "VALUE", "USERID"
    };
    /**
     * Типы полей описываемого объекта
     */
    private final static int[] TYPES =
    {
        0, 1, 5,
        0
    };
@Override
	public int[][] getLinkedObjectTypes() {return LINKED_TYPES;}
    /*
     * Типы связанных объектов и поля, в которых содержатся их Id
     */
    private final static int[][] LINKED_TYPES =
    {
        {33, USERID},
    };
    /*
     * Уникальные поля
     */
    private final static int[][] UNIQUE_FIELDS =
    {
        {USERID, NAME}
    };
/**
 * USERID and NAME together are unique, so a lookup by user and name expects at most one match.
 */
@Override
	public int[][] getUniqueFields(){return UNIQUE_FIELDS;} 
@Override
	public int[] getSortFields(){return SORT_FIELDS;}
    
    /**
     * Поля сортировки
     */
    public static final int[] SORT_FIELDS =
    {
        NAME
    };
    
    public int getUserId()
    {
        // Requires USERID to hold an Integer. The constructors accept any Object, and the default
        // one leaves it null, which throws NullPointerException here.
        return ((Integer)getMetaObjectFieldValue(USERID)).intValue();
    }

    public void setUserId(int userId)
    {
        // Stored boxed so that getUserId can cast it back to Integer.
        setMetaObjectFieldValue(USERID, new Integer(userId));
    }

    public void setName(String name)
    {
        setMetaObjectFieldValue(NAME, name);
    }

    @Override
    public String getName()
    {
        return (String) getMetaObjectFieldValue(NAME);
    }

    public void setValue(String value)
    {
        setMetaObjectFieldValue(VALUE, value);
    }

    /**
     * Возвращает значение параметра
     * @return
     */
    public String getValue()
    {
        return (String) getMetaObjectFieldValue(VALUE);
    }

    public static UserParamValue getUserParam(int id, MetaModelManager mmm)
    {
        return (UserParamValue)getMetaObject(34, id, mmm);
    }

    public static UserParamValue getUserParam(Object  id, MetaModelManager mmm)
    {
        return (UserParamValue)getMetaObject(34, id, mmm);
    }

    public static UserParamValue getUserParam(Object userId, String name, MetaModelManager mmm)
    {
        final java.util.List<Object> idList = mmm.findIdsByFieldValues(34,
                USERID, userId, NAME, name);

        // Null when the user has no parameter with this name. If several ids come back, the first
        // one is used.
        return idList.isEmpty() ? null : getUserParam(idList.get(0), mmm);
    }
    
    static public java.util.List<UserParamValue> getUserParams(Object userId, MetaModelManager mmm)
    {
        return 
        MetaObject.getMetaObjects(34, 
        					mmm.findIdsByFieldValues(34, USERID, userId), mmm);
    }
}
