/*
 * Holds a verifier as a meta-object with five positional fields described by the parallel FIELDS
 * and TYPES arrays. Besides its name, it refers to an XML object and a fact descriptor, declared
 * in LINKED_TYPES as pairs of type and field index. Verifiers sort by NAME alone. A new verifier
 * starts valid, with every other field null.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

/**
 * Объект метамодели "Проверка" (тип 48): XML-описание проверки, привязанное к описателю факта.
 */
public final class VerifierValue extends MetaObject
{
	private static final long serialVersionUID = 3312270412855702941L;

	public static final int ID = 0;
	public static final int NAME = 1;
	public static final int XMLID = 2;
	public static final int VALID = 3;
	public static final int FACTDSCRID = 4;

	public VerifierValue()
	{
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, null);
		setMetaObjectFieldValue(XMLID, null);
		// A fresh verifier is marked valid, while the other four fields start null.
		setMetaObjectFieldValue(VALID, Boolean.TRUE);
		setMetaObjectFieldValue(FACTDSCRID, null);
	}

	@Override
	public int getMetaObjectType()
	{
		return MetaObjectTypes.VERIFIER;
	}

	@Override
	public String getMetaObjectName()
	{
		return "VERIFIER";
	}

	private static final String[] FIELDS = new String[] { "VERIFIERID", "NAME", "XMLID", "VALID", "FACTDSCRID" };
	private static final int[] TYPES = new int[] { FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.INTEGER, FieldTypes.BOOLEAN, FieldTypes.INTEGER };
	/**
	 * Each pair is {linked meta-object type, index of the field holding that object's id}: the XML
	 * object through XMLID and the fact descriptor through FACTDSCRID.
	 */
	private static final int[][] LINKED_TYPES = new int[][] { { MetaObjectTypes.XML, XMLID }, { MetaObjectTypes.FACTDSCR, FACTDSCRID } };
	public static final int[] SORT_FIELDS = new int[] { NAME };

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

	@Override
	public int[][] getLinkedObjectTypes()
	{
		return LINKED_TYPES;
	}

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

	/**
	 * Accepts any object without a check, although TYPES declares this slot INTEGER.
	 */
	public void setXmlId(Object xmlId)
	{
		setMetaObjectFieldValue(XMLID, xmlId);
	}

	public Object getXmlId()
	{
		return getMetaObjectFieldValue(XMLID);
	}

	public void setFactDscrId(Object factDscrId)
	{
		setMetaObjectFieldValue(FACTDSCRID, factDscrId);
	}

	public Object getFactDscrId()
	{
		return getMetaObjectFieldValue(FACTDSCRID);
	}
}
