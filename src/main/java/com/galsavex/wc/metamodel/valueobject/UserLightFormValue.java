/*
 * Holds one USERLIGHTFORM record that ties a fact descriptor and a user to four USERCLOB ids
 * (short form, full form, graphic, filter) and an enabled flag. Each value lives in the inherited
 * field store under an index constant, and the positional FIELDS and TYPES arrays give the column
 * name and type for that same index. The static lookups ask the MetaModelManager for matching ids
 * and then load the record by id.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

/**
 * Связь пользователя с легкими формами
 */
public class UserLightFormValue extends MetaObject
{
	private static final long serialVersionUID = -8066047343779771483L;
	/*
	 * Индексы связанных полей в metamodel <table name="USERLIGHTFORM"/>
	 */
    public final static int ID = 0;
    /**
     * Each index is a position in FIELDS and TYPES; USERID is 7, the last slot, so a new column
     * must be added to all three in step.
     */
    public final static int FACTDSCRID = 1;
    public final static int SHORTFORMID = 2;
    public final static int FULLFORMID = 3;
    public final static int GRAPHICID = 4;
    public final static int FILTERID = 5;
    public final static int ENABLED = 6;
    public final static int USERID = 7;

    /**
     * Every field starts null except ENABLED, which starts TRUE, so a new record is enabled until
     * told otherwise.
     */
    public UserLightFormValue()
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(FACTDSCRID, null);
        setMetaObjectFieldValue(USERID, null);
        setMetaObjectFieldValue(SHORTFORMID, null);
        setMetaObjectFieldValue(FULLFORMID, null);
        setMetaObjectFieldValue(GRAPHICID, null);
        setMetaObjectFieldValue(FILTERID, null);
        setMetaObjectFieldValue(ENABLED, Boolean.TRUE);
    }

    /**
     * Arguments are stored by index, not by their order here: userId comes second but lands in
     * slot 7. Passing null for enabled leaves ENABLED null, unlike the no-argument constructor.
     */
    public UserLightFormValue(Object factDscrId, Object userId, Object shortFormXmlId, Object fullFormXmlId,
                              Object graphicXmlId, Object filterXmlId, Boolean enabled)
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(FACTDSCRID, factDscrId);
        setMetaObjectFieldValue(USERID, userId);
        setMetaObjectFieldValue(SHORTFORMID, shortFormXmlId);
        setMetaObjectFieldValue(FULLFORMID, fullFormXmlId);
        setMetaObjectFieldValue(GRAPHICID, graphicXmlId);
        setMetaObjectFieldValue(FILTERID, filterXmlId);
        setMetaObjectFieldValue(ENABLED, enabled);
    }

    /*
    * (non-Javadoc)
    * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectType()
    */
    @Override
    public int getMetaObjectType()
    {
    	return MetaObjectTypes.USERLIGHTFORM;
    }

    /*
    * (non-Javadoc)
    * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectName()
    */
    @Override
    public String getMetaObjectName()
    {
    	return "USERLIGHTFORM";
    }

    /**
     * Returns the same fixed text for every record; no stored field feeds it.
     */
    @Override
    public String getName()
    {
    	return "USER_LIGHTFORM";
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
        "USERLIGHTFORMID","FACTDSCRID", "SHORTFORMID", "FULLFORMID", "GRAPHICID",
        "FILTERID", "ENABLED", "USERID"
    };

    /**
     * Типы полей
     */
    private final static int[] TYPES =
    {
        FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER,
        FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.BOOLEAN, FieldTypes.INTEGER
    };

    /**
     * Типы связанных объектов и поля, в которых содержатся их Id
     */
    private final static int[][] LINK_TYPES =
    {
        {MetaObjectTypes.FACTDSCR, FACTDSCRID},
        {MetaObjectTypes.USERCLOB, SHORTFORMID},
        {MetaObjectTypes.USERCLOB, FULLFORMID},
        {MetaObjectTypes.USERCLOB, GRAPHICID},
        {MetaObjectTypes.USERCLOB, FILTERID},
    };

    /**
     * Declares fact descriptor and user as unique together; the lookup by that pair below takes
     * only the first id it gets back.
     */
    private final static int[][] UNIQUE_FIELDS =
    {
        {FACTDSCRID, USERID}
    };

    /**
     * Each LINK_TYPES entry pairs an object type with the field index holding that object's id;
     * all four form ids point to USERCLOB records.
     */
    @Override
	public int[][] getLinkedObjectTypes(){return LINK_TYPES;}

    @Override
	public int[][] getUniqueFields(){return UNIQUE_FIELDS;} 

    public Object getFactDscrId()
    {
        return getMetaObjectFieldValue(FACTDSCRID);
    }

    public void setFactDscrId(Object factDscrId)
    {
        setMetaObjectFieldValue(FACTDSCRID, factDscrId);
    }

    public Object getUserId(){
        return getMetaObjectFieldValue(USERID);
    }

    public void setUserId(Object userId){
        setMetaObjectFieldValue(USERID, userId);
    }

    public Object getShortFormXmlId()
    {
        return getMetaObjectFieldValue(SHORTFORMID);
    }

    public void setShortFormXmlId(Object shortFormXmlId)
    {
        setMetaObjectFieldValue(SHORTFORMID, shortFormXmlId);
    }

    public Object getFullFormXmlId()
    {
        return getMetaObjectFieldValue(FULLFORMID);
    }

    public void setFullFormXmlId(Object fullFormXmlId)
    {
        setMetaObjectFieldValue(FULLFORMID, fullFormXmlId);
    }

    public Object getGraphicXmlId()
    {
        return getMetaObjectFieldValue(GRAPHICID);
    }

    public void setGraphicXmlId(Object graphicXmlId)
    {
        setMetaObjectFieldValue(GRAPHICID, graphicXmlId);
    }

    public Object getFilterXmlId()
    {
        return getMetaObjectFieldValue(FILTERID);
    }

    public void setFilterXmlId(Object filterXmlId)
    {
        setMetaObjectFieldValue(FILTERID, filterXmlId);
    }

    /**
     * Returns the stored Boolean unchanged, so it is null when the seven-argument constructor or
     * setEnabled was given null.
     */
    public Boolean isEnabled()
    {
        return (Boolean)getMetaObjectFieldValue(ENABLED);
    }

    public void setEnabled(Boolean enabled)
    {
        setMetaObjectFieldValue(ENABLED, enabled);
    }

    public static UserLightFormValue getUserLightForm(Object id, MetaModelManager mmm)
    {
        return (UserLightFormValue)getMetaObject(MetaObjectTypes.USERLIGHTFORM, id, mmm);
    }

    /**
     * Queries ids whose FACTDSCRID equals factDscrId and whose USERID equals userId, then loads
     * only the first; an empty result gives null. For example, an id list [12, 40] loads record 12
     * and ignores 40.
     */
    public static UserLightFormValue getUserLightFormByFactDscrIdAndUserId(Object factDscrId, Object userId, MetaModelManager mmm)
    {
        final java.util.List<Object> idList = mmm.findIdsByFieldValues(MetaObjectTypes.USERLIGHTFORM,
                FACTDSCRID, factDscrId, USERID, userId);
        if(idList.size()>0)
        {
            return getUserLightForm(idList.get(0), mmm);
        }
        else return null;
    }
}
