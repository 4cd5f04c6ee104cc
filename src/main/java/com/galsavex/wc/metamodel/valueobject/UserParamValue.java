package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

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
	public static final int SUBNAME = 2;
	public static final int VALUE = 3;
	public static final int USERID = 4;
	public static final int READONLY = 5;
	public static final int ADMIN = 6;
	public static final int SHOWUSER = 7;
	public static final int VISIBLENAME = 8;
	public static final int DESCRIPTION = 9;
	public static final int PARAMLIST = 10;
	public static final int SYSTEM = 11;

    public UserParamValue()
    {
        for (int i = 0; i < TYPES.length; i++)
        {
            setMetaObjectFieldValue(i, null);
        }
    }

    public UserParamValue(String name, String value, Object userId)
    {
        this(name, "", value, userId, "", "", "", false, false, false, false);
    }

    /**
     * @param subName variant of the parameter ("" for the main one)
     * @param paramList allowed values and their labels, separated by ';' (value;label;value;label...)
     * @param readOnly users may not change their copy of a global parameter
     * @param admin parameter only the metamodel administrators see
     * @param showUser the parameter is shown to (and copied for) the users
     * @param system parameter the system keeps for itself
     */
    public UserParamValue(String name, String subName, String value, Object userId, String visibleName,
                          String description, String paramList, boolean readOnly, boolean admin, boolean showUser,
                          boolean system)
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);
        setMetaObjectFieldValue(SUBNAME, subName);
        setMetaObjectFieldValue(VALUE, value);
        setMetaObjectFieldValue(USERID, userId);
        setMetaObjectFieldValue(READONLY, readOnly);
        setMetaObjectFieldValue(ADMIN, admin);
        setMetaObjectFieldValue(SHOWUSER, showUser);
        setMetaObjectFieldValue(VISIBLENAME, visibleName);
        setMetaObjectFieldValue(DESCRIPTION, description);
        setMetaObjectFieldValue(PARAMLIST, paramList);
        setMetaObjectFieldValue(SYSTEM, system);
    }
    /*
    * (non-Javadoc)
    * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectType()
    */
    @Override
    public int getMetaObjectType()
    {
    	return MetaObjectTypes.USERPARAM;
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
        "USERPARAMID", "NAME", "SUBNAME", "VALUE", "USERID", "READONLY", "ADMIN", "SHOWUSER", "VISIBLENAME",
        "DESCRIPTION", "PARAMLIST", "SYSTEM"
    };
    /**
     * Типы полей описываемого объекта
     */
    private final static int[] TYPES =
    {
        FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.STRING, FieldTypes.CLOB, FieldTypes.INTEGER, FieldTypes.BOOLEAN, FieldTypes.BOOLEAN, FieldTypes.BOOLEAN, FieldTypes.STRING, FieldTypes.STRING, FieldTypes.CLOB, FieldTypes.BOOLEAN
    };
@Override
	public int[][] getLinkedObjectTypes() {return LINKED_TYPES;}
    /*
     * Типы связанных объектов и поля, в которых содержатся их Id
     */
    private final static int[][] LINKED_TYPES =
    {
        {MetaObjectTypes.USER, USERID},
    };
    /*
     * Уникальные поля
     */
    private final static int[][] UNIQUE_FIELDS =
    {
        {USERID, NAME, SUBNAME}
    };
/**
 * USERID, NAME and SUBNAME together are unique; the main variant of a name has SUBNAME "".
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
        return (UserParamValue)getMetaObject(MetaObjectTypes.USERPARAM, id, mmm);
    }

    public static UserParamValue getUserParam(Object  id, MetaModelManager mmm)
    {
        return (UserParamValue)getMetaObject(MetaObjectTypes.USERPARAM, id, mmm);
    }

    public static UserParamValue getUserParam(Object userId, String name, MetaModelManager mmm)
    {
        final java.util.List<Object> idList = mmm.findIdsByFieldValues(MetaObjectTypes.USERPARAM, new int[] {USERID, NAME, SUBNAME},
                new Object[] {userId, name, ""});

        // The main variant only; null when the user has none with this name.
        return idList.isEmpty() ? null : getUserParam(idList.get(0), mmm);
    }
    
    static public java.util.List<UserParamValue> getUserParams(Object userId, MetaModelManager mmm)
    {
        return 
        MetaObject.getMetaObjects(MetaObjectTypes.USERPARAM, 
        					mmm.findIdsByFieldValues(MetaObjectTypes.USERPARAM, USERID, userId), mmm);
    }

    public String getSubName()
    {
        return (String) getMetaObjectFieldValue(SUBNAME);
    }

    public void setSubName(String subName)
    {
        setMetaObjectFieldValue(SUBNAME, subName);
    }

    public boolean isReadOnly()
    {
        return Boolean.TRUE.equals(getMetaObjectFieldValue(READONLY));
    }

    public boolean isAdmin()
    {
        return Boolean.TRUE.equals(getMetaObjectFieldValue(ADMIN));
    }

    public boolean isShowUser()
    {
        return Boolean.TRUE.equals(getMetaObjectFieldValue(SHOWUSER));
    }

    public void setShowUser(boolean showUser)
    {
        setMetaObjectFieldValue(SHOWUSER, showUser);
    }

    public String getVisibleName()
    {
        return (String) getMetaObjectFieldValue(VISIBLENAME);
    }

    public void setVisibleName(String visibleName)
    {
        setMetaObjectFieldValue(VISIBLENAME, visibleName);
    }

    public String getDescription()
    {
        return (String) getMetaObjectFieldValue(DESCRIPTION);
    }

    public void setDescription(String description)
    {
        setMetaObjectFieldValue(DESCRIPTION, description);
    }

    public String getParamList()
    {
        return (String) getMetaObjectFieldValue(PARAMLIST);
    }

    public void setParamList(String paramList)
    {
        setMetaObjectFieldValue(PARAMLIST, paramList);
    }

    /**
     * The parameters of the user (0: the global ones) whose admin flag equals admin.
     */
    static public java.util.List<UserParamValue> getUserParams(Object userId, boolean admin, MetaModelManager mmm)
    {
        return MetaObject.getMetaObjects(MetaObjectTypes.USERPARAM, mmm.findIdsByFieldValues(MetaObjectTypes.USERPARAM, USERID, userId, ADMIN, admin), mmm);
    }

    /**
     * All variants (sub names) of the user's parameter name whose admin flag equals admin.
     */
    static public java.util.List<UserParamValue> getUserParamVariants(Object userId, String name, boolean admin,
                                                                      MetaModelManager mmm)
    {
        return MetaObject.getMetaObjects(MetaObjectTypes.USERPARAM, mmm.findIdsByFieldValues(MetaObjectTypes.USERPARAM, new int[] {USERID, NAME, ADMIN},
                new Object[] {userId, name, admin}), mmm);
    }

    /**
     * The variant subName of the user's parameter name, or null.
     */
    public static UserParamValue getUserParam(Object userId, String name, String subName, boolean admin,
                                              MetaModelManager mmm)
    {
        final java.util.List<Object> idList = mmm.findIdsByFieldValues(MetaObjectTypes.USERPARAM, new int[] {USERID, NAME, SUBNAME, ADMIN},
                new Object[] {userId, name, subName == null ? "" : subName, admin});
        return idList.isEmpty() ? null : getUserParam(idList.get(0), mmm);
    }
}
