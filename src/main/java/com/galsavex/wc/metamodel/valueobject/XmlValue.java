/*
 * Describes a meta-model record holding a named XML document and a type code, stored in the
 * inherited MetaObject field slots. The type is kept as the ClobType's meta-model id and converted
 * back with ClobType.valueById on read, so the setters and getters translate in both directions.
 * Static finders query the MetaModelManager for ids by name and type, then load the objects by id.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

public final class XmlValue extends MetaObject
{
	private static final long serialVersionUID = -7778010436893778874L;

	/**
	 * Slot indexes that match the positions in FIELDS and TYPES.
	 */
	public static final int ID = 0;
	public static final int NAME = 1;
	public static final int TYPE = 2;
	public static final int XML_DATA = 3;

	public XmlValue()
	{
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, null);
		// The default type is ClobType.Report, stored as its meta-model id rather than as the enum
		// itself.
		setMetaObjectFieldValue(TYPE, ClobType.Report.getMetaModelId());
		setMetaObjectFieldValue(XML_DATA, null);
	}

	public XmlValue(String name, ClobType type, String xml)
	{
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, name);
		// type must be non-null, because getMetaModelId is called on it.
		setMetaObjectFieldValue(TYPE, type.getMetaModelId());
		setMetaObjectFieldValue(XML_DATA, xml);
	}

	@Override
	public int getMetaObjectType()
	{
		return MetaObjectTypes.XML;
	}

	@Override
	public String getMetaObjectName()
	{
		return "XML";
	}

	@Override
	public String[] getMetaObjectFieldNames()
	{
		return FIELDS;
	}

	@Override
	public int[] getMetaObjectFieldTypes()
	{
		return TYPES;
	}

	private static final String[] FIELDS = new String[] { "XMLID", "NAME", "TYPE", "XML" };
	/**
	 * The XML column is declared as CLOB, and getXmlData reads its slot back as a String.
	 */
	private static final int[] TYPES = new int[] { FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.INTEGER, FieldTypes.CLOB };
	public static final int[] SORT_FIELDS = new int[] { 1 };

	@Override
	public int[] getSortFields()
	{
		return SORT_FIELDS;
	}

	@Override
	public String getName()
	{
		return (String) getMetaObjectFieldValue(NAME);
	}

	public void setName(String name)
	{
		setMetaObjectFieldValue(NAME, name);
	}

	public void setType(ClobType type)
	{
		setMetaObjectFieldValue(TYPE, type.getMetaModelId());
	}

	/**
	 * Возвращает тип данной XML
	 * @return Тип
	 */
	public ClobType getType()
	{
		// Converts the stored id back into the enum through valueById.
		return ClobType.valueById(getMetaObjectFieldValue(TYPE));
	}

	public void setXmlData(String data)
	{
		setMetaObjectFieldValue(XML_DATA, data);
	}

	/**
	 * Возвращает сами данные, представляющие XML
	 * @return Данные
	 */
	public String getXmlData()
	{
		return (String) getMetaObjectFieldValue(XML_DATA);
	}

	/**
	 * This overload takes an int id and uses the same lookup as the Object overload.
	 */
	@SuppressWarnings("rawtypes")
	public static XmlValue getXml(int id, MetaModelManager metaModelManager)
	{
		return (XmlValue) getMetaObject(MetaObjectTypes.XML, id, metaModelManager);
	}

	@SuppressWarnings("rawtypes")
	public static XmlValue getXml(Object id, MetaModelManager metaModelManager)
	{
		return (XmlValue) getMetaObject(MetaObjectTypes.XML, id, metaModelManager);
	}

	@SuppressWarnings("unchecked")
	public static XmlValue getXmlByNameAndType(String name, ClobType type, MetaModelManager metaModelManager)
	{
		// Filters on both NAME and the type's id; only the first matching id is loaded, and null
		// is returned when there is none.
		List list = metaModelManager.findIdsByFieldValues(MetaObjectTypes.XML, NAME, name, TYPE, type.getMetaModelId());
		if (list.isEmpty())
		{
			return null;
		}
		return getXml(list.get(0), metaModelManager);
	}

	public static List<XmlValue> getXmlsByType(ClobType type, MetaModelManager metaModelManager)
	{
		// Loads every XML of the given type, in the order the manager returns the ids.
		return getMetaObjects(MetaObjectTypes.XML, metaModelManager.findIdsByFieldValues(MetaObjectTypes.XML, TYPE, type.getMetaModelId()), metaModelManager);
	}
}
