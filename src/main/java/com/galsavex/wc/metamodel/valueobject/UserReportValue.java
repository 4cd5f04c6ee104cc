package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

/**
 * Связь пользователя с отчетами
 */
public class UserReportValue extends MetaObject implements LinkValue
{
	private static final long serialVersionUID = -8152803715582460504L;
	/*
	 * Индексы связанных полей в metamodel <table name="USERREPORT"/>
	 */
	/**
	 * USERREPORTID
	 */
    public final static int ID = 0;
	/**
	 * NAME
	 */
    public final static int NAME = 1;
    /**
     * CLOBID
     */
    public final static int CLOBID = 2;
    /**
     * USERID
     */
    public final static int USERID = 3;
    /**
     * REPORTID
     */
    public final static int REPORTID = 4;
                                
    /*
    * (non-Javadoc)
    * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectType()
    */
    @Override
    public int getMetaObjectType()
    {
    	return MetaObjectTypes.USERREPORT;
    }
    /*
    * (non-Javadoc)
    * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectName()
    */
    @Override
    public String getMetaObjectName()
    {
    	return "USERREPORT";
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
        "USERREPORTID", "NAME", "CLOBID","USERID","REPORTID"
    };
    /**
     * Типы полей описываемого объекта
     */
    private final static int[] TYPES =
    {
        FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.INTEGER,
        FieldTypes.INTEGER, FieldTypes.INTEGER
    };
	/**
	 * CLOBID points to type 58, the type of UserClobValue.
	 */
	@Override
	public int[][] getLinkedObjectTypes(){return LINKED_TYPES;}
    /**
     * Типы и поля связанных с описываемым объектов
     */
    private final static int[][] LINKED_TYPES =
    {
        {MetaObjectTypes.USERCLOB, CLOBID},
        {MetaObjectTypes.USER, USERID},
        {MetaObjectTypes.REPORT, REPORTID}
    };
	/**
	 * A user may reuse a NAME only for a different report, because USERID, REPORTID and NAME are
	 * unique together.
	 */
	@Override
	public int[][] getUniqueFields() {return UNIQUE_FIELDS;}
    /**
     * Поля таблицы, дополняющие Id (для уникальности) 
     */
    private final static int[][] UNIQUE_FIELDS =
	{
		{
		    USERID, REPORTID, NAME
		}    
	};
	@Override
	public int[] getSortFields(){return SORT_FIELDS;}
    
    /**
     * Поля сортировки
     */
    public static final int[] SORT_FIELDS =
    {
        NAME
    };

    /**
     * Возвращает индекс поля с идентификатором родительского объекта
     */
    public int getParentIdField()
    {
        // The parent and child field indices and types must stay paired with LINKED_TYPES: USERID
        // goes with type 33, and REPORTID with type 46.
        return USERID;
    }

    /**
     * Возвращает индекс поля с идентификатором дочернего объекта
     */
    public int getChildIdField()
    {
        return REPORTID;
    }

    /**
     * Возвращает тип родительского объекта
     */
    public int getParentType()
    {
        return 33;
    }

    /**
     * Возвращает тип дочернего объекта
     */
    public int getChildType()
    {
        return 46;
    }

    @Override
    public String getName()
    {
        return (String)getMetaObjectFieldValue(NAME);
    }
}
