/*
 * Holds one light-form record: a key, a fact descriptor link, four links to XML documents (short
 * and full attribute forms, graphics settings and a filter set) and an enabled flag. All values
 * sit in the inherited slot store under the index constants. FIELDS, TYPES and the constants must
 * stay in the same order, and LINK_TYPES maps each link slot to the type whose key it holds.
 * Lookups go through a MetaModelManager and find a form by its own key or by its descriptor key.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

public class LightFormValue extends MetaObject {


    private static final long serialVersionUID = -4689553048306112880L;

    /**
     * Ключ
     */
    public static final int ID = 0;
    /**
     * Ссылка на фактографический дескриптор
     */
    public static final int FACTDSCRID = 1;
    /**
     * Ссылка на облегченную форму атрибутов (краткую информацию)
     */
    public static final int SHORTFORMID = 2;
    /**
     * Ссылка на облегченную форму атрибутов (полную информацию)
     */
    public static final int FULLFORMID = 3;
    /**
     * Ссылка на настройки графики
     */
    public static final int GRAPHICID = 4;
    /**
     * Ссылка на набор фильтров (настроек фильтрации)
     */
    public static final int FILTERID = 5;
    /**
     * Признак включения
     */
    public static final int ENABLED = 6;

    /**
     * New forms start enabled with every link empty.
     */
    public LightFormValue() {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(FACTDSCRID, null);
        setMetaObjectFieldValue(SHORTFORMID, null);
        setMetaObjectFieldValue(FULLFORMID, null);
        setMetaObjectFieldValue(GRAPHICID, null);
        setMetaObjectFieldValue(FILTERID, null);
        setMetaObjectFieldValue(ENABLED, Boolean.TRUE);
    }

    /**
     * ID always starts null; enabled is stored as given, null included.
     */
    public LightFormValue(
        Object factDscrId,
        Object shortFormId,
        Object fullFormId,
        Object graphicId,
        Object filterId,
        Boolean enabled
        ) {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(FACTDSCRID, factDscrId);
        setMetaObjectFieldValue(SHORTFORMID, shortFormId);
        setMetaObjectFieldValue(FULLFORMID, fullFormId);
        setMetaObjectFieldValue(GRAPHICID, graphicId);
        setMetaObjectFieldValue(FILTERID, filterId);
        setMetaObjectFieldValue(ENABLED, enabled);
    }

    @Override
    public int getMetaObjectType() {
        return MetaObjectTypes.LIGHTFORM;
    }

    @Override
    public String getMetaObjectName() {
        return "LIGHTFORM";
    }

    /**
     * Returns a fixed label equal to the type name, because the record has no name field of its
     * own.
     */
    @Override
    public String getName() {
            return "LIGHTFORM";
    }

    @Override
    public String[] getMetaObjectFieldNames() {
        return FIELDS;
    }

    @Override
    public int[] getMetaObjectFieldTypes() {
        return TYPES;
    }

    private static final String[] FIELDS = new String[]{
            "LIGHTFORMID",
            "FACTDSCRID",
            "SHORTFORMID",
            "FULLFORMID",
            "GRAPHICID",
            "FILTERID",
            "ENABLED"
    };
    /**
     * Parallel to FIELDS: six integer keys followed by one boolean.
     */
    private static final int[] TYPES = new int[]{
            FieldTypes.INTEGER,
            FieldTypes.INTEGER,
            FieldTypes.INTEGER,
            FieldTypes.INTEGER,
            FieldTypes.INTEGER,
            FieldTypes.INTEGER,
            FieldTypes.BOOLEAN
    };
    /**
     * Each pair is {linked type, slot holding its key}; the four document slots all refer to XML
     * objects.
     */
    private static final int[][] LINK_TYPES = new int[][]{
        {MetaObjectTypes.FACTDSCR, FACTDSCRID},
        {MetaObjectTypes.XML, SHORTFORMID},
        {MetaObjectTypes.XML, FULLFORMID},
        {MetaObjectTypes.XML, GRAPHICID},
        {MetaObjectTypes.XML, FILTERID}
    };

    @Override
    public int[][] getLinkedObjectTypes() {
        return LINK_TYPES;
    }


    public Object getFactDscrId() {
        return getMetaObjectFieldValue(FACTDSCRID);
    }

    public void setFactDscrId(Object factDscrId) {
        setMetaObjectFieldValue(FACTDSCRID, factDscrId);
    }

    public Object getShortFormXmlId() {
        return getMetaObjectFieldValue(SHORTFORMID);
    }

    public void setShortFormXmlId(Object shortFormId) {
        setMetaObjectFieldValue(SHORTFORMID, shortFormId);
    }

    public Object getFullFormXmlId() {
        return getMetaObjectFieldValue(FULLFORMID);
    }

    public void setFullFormXmlId(Object fullFormId) {
        setMetaObjectFieldValue(FULLFORMID, fullFormId);
    }

    public Object getGraphicXmlId() {
        return getMetaObjectFieldValue(GRAPHICID);
    }

    public void setGraphicXmlId(Object graphicId) {
        setMetaObjectFieldValue(GRAPHICID, graphicId);
    }

    public Object getFilterXmlId() {
        return getMetaObjectFieldValue(FILTERID);
    }

    public void setFilterXmlId(Object filterId) {
        setMetaObjectFieldValue(FILTERID, filterId);
    }

    /**
     * Returns the boxed value, so callers get null when the form was built with a null flag.
     */
    public Boolean isEnabled() {
        return (Boolean) getMetaObjectFieldValue(ENABLED);
    }

    public void setEnabled(Boolean enabled) {
        setMetaObjectFieldValue(ENABLED, enabled);
    }

    public static LightFormValue getLightForm(Object id, MetaModelManager mmm) {
        return (LightFormValue) getMetaObject(MetaObjectTypes.LIGHTFORM, id, mmm);
    }

    public static LightFormValue getLightFormByFactDscrId(Object factDscrId, MetaModelManager mmm) {
        // Finds forms by descriptor key and loads only the first one found; gives null when there
        // are none and ignores any further matches.
        List _ids = mmm.findIdsByFieldValues(MetaObjectTypes.LIGHTFORM, FACTDSCRID, factDscrId);
        if (_ids.size() > 0) {
            return getLightForm(_ids.get(0), mmm);
        }
        return null;
    }
}
