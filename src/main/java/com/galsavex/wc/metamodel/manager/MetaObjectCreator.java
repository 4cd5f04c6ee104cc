/*
 * Holds one prototype instance per metaobject type code in an array filled by the static
 * initializer. It answers questions about a type by asking that prototype, or hands out a clone of
 * it. Two maps are derived from the prototypes at class load: one from type name to type code, and
 * one from a packed child/parent pair to the code of the link type joining them. Methods taking a
 * single type code throw IllegalArgumentException when that slot has no prototype, and a code
 * below 0 or above MAX_TYPE fails earlier with ArrayIndexOutOfBoundsException.
 */
package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.metamodel.valueobject.AspectValue;
import com.galsavex.wc.metamodel.valueobject.BankGroupValue;
import com.galsavex.wc.metamodel.valueobject.BankParamValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FactFormValue;
import com.galsavex.wc.metamodel.valueobject.FactParamValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.GraphicParamValue;
import com.galsavex.wc.metamodel.valueobject.LayerRestriction;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LightFormValue;
import com.galsavex.wc.metamodel.valueobject.LinkFDtoRepValue;
import com.galsavex.wc.metamodel.valueobject.LinkGCtoLayerParamValue;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToLayer;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTableField;
import com.galsavex.wc.metamodel.valueobject.LinkValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelStatisticValue;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.RoleParamValue;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableIndexValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserClobValue;
import com.galsavex.wc.metamodel.valueobject.UserLightFormValue;
import com.galsavex.wc.metamodel.valueobject.UserParamValue;
import com.galsavex.wc.metamodel.valueobject.UserReportValue;
import com.galsavex.wc.metamodel.valueobject.UserSqlValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.metamodel.valueobject.ValidatableObject;
import com.galsavex.wc.metamodel.valueobject.VerifierValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;

import java.util.HashMap;
import java.util.Map;

public class MetaObjectCreator {

	public static MetaObject getMetaObjectByType(int type) {
		// A code in range that had no prototype registered leaves a null slot. That slot is turned
		// into an IllegalArgumentException naming the code.
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		try {
			// The prototype itself is never handed out by this method, only a clone. How deep the
			// copy goes depends on each value class's clone.
			return objects[type].clone();
		} catch (CloneNotSupportedException e) {
			IllegalArgumentException ex = new IllegalArgumentException();
			// CloneNotSupportedException is checked, so it is rethrown unchecked, and initCause
			// keeps the original in the stack trace.
			ex.initCause(e);
			throw ex;
		}
	}

	public static int[][] getChildObjectByIdTypes(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		// This class makes no copy of the returned array.
		return objects[type].getChildObjectByIdTypes();
	}

	public static int[] getParentObjectTypes(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		return objects[type].getParentObjectTypes();
	}

	/**
	 * The first parent type of the type, or 0 when it has none.
	 */
	public static int getParentObjectType(int type) {
		int[] parents = getParentObjectTypes(type);
		// Null and empty arrays both map to 0. For example, parents {4, 9} gives 4 and later
		// entries are ignored, while a type whose first parent code is 0 also gives 0.
		return parents == null || parents.length == 0 ? 0 : parents[0];
	}

	public static int[] getChildObjectTypes(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		return objects[type].getChildObjectTypes();
	}

	public static int[][] getLinkedObjectTypes(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		return objects[type].getLinkedObjectTypes();
	}

	public static String getMetaObjectName(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		return objects[type].getMetaObjectName();
	}

	public static String getIdName(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		// Index 0 is taken as the id here. The manager's type-and-id link writes the id into the
		// same index.
		return objects[type].getMetaObjectFieldNames()[0];
	}

	public static int getIdType(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		return objects[type].getMetaObjectFieldTypes()[0];
	}

	public static boolean isValidatable(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		// The answer depends only on the prototype's runtime class, so it is fixed for each code
		// for the life of the class.
		return objects[type] instanceof ValidatableObject;
	}

	public static boolean isLink(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		return objects[type] instanceof LinkValue;
	}

	public static String[] getFieldNames(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		return objects[type].getMetaObjectFieldNames();
	}

	public static int[] getFieldTypes(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		return objects[type].getMetaObjectFieldTypes();
	}

	public static int[][] getUniqueFields(int type) {
		if (objects[type] == null)
			throw new IllegalArgumentException("No such type: " + type);
		return objects[type].getUniqueFields();
	}

	public static int getTypeByName(String name) {
		// Names come from each prototype's getMetaObjectName at class load, and the String key
		// match is exact and case-sensitive.
		Integer type = names.get(name);
		if (type == null)
			throw new IllegalArgumentException("No such type: " + name);
		return type.intValue();
	}

	public static int getLinkType(int child, int parent) {
		// The key must be built with the same formula as the static initializer. The child goes in
		// the high bits and the parent in the low bits, so if BITS were 8, child 3 and parent 5
		// would give 773. Distinct pairs get distinct keys only while the parent code is below 2
		// to the power BITS.
		Integer link = links.get((child << MetaObjectTypes.BITS) + parent);
		if (link == null)
			return -1;
		return link.intValue();
	}
	
	public static MetaObject getObjectByName(String name) {
		// An unknown name throws from getTypeByName before any clone is attempted.
		return getMetaObjectByType(getTypeByName(name));
	}

	/**
	 * Private because the class is used only through its static methods.
	 */
	private MetaObjectCreator() {
	};

	private static final MetaObject[] objects;

	private static final Map<String, Integer> names;

	private static final Map<Integer, Integer> links;

	static {
		// Sized MAX_TYPE + 1 so that every code from 0 to MAX_TYPE indexes directly. Codes with no
		// line below stay null and are rejected by the lookups.
		objects = new MetaObject[MetaObjectTypes.MAX_TYPE + 1];
		objects[MetaObjectTypes.MODEL] = new ModelValue();
		objects[MetaObjectTypes.ASPECT] = new AspectValue();
		objects[MetaObjectTypes.FACTDSCR] = new FactDscrValue();
		objects[MetaObjectTypes.FACTDSCRATTR] = new FactDscrAttrValue();
		objects[MetaObjectTypes.FACTFORM] = new FactFormValue();
		objects[MetaObjectTypes.TABLE] = new TableValue();
		objects[MetaObjectTypes.TABLEFIELD] = new TableFieldValue();
		objects[MetaObjectTypes.INDEX] = new TableIndexValue();
		objects[MetaObjectTypes.LAYER] = new LayerValue();
		objects[MetaObjectTypes.BANKGROUP] = new BankGroupValue();
		objects[MetaObjectTypes.BANK] = new BankValue();
		objects[MetaObjectTypes.BANKPARAM] = new BankParamValue();
		objects[MetaObjectTypes.FACTCARTRIDGE] = new FactCartridgeValue();
		objects[MetaObjectTypes.FACTPARAM] = new FactParamValue();
		objects[MetaObjectTypes.GRAPHICPARAM] = new GraphicParamValue();
		objects[MetaObjectTypes.GRAPHICCARTRIDGE] = new GraphicCartridgeValue();
		objects[MetaObjectTypes.LINKGCTOLAYERPARAM] = new LinkGCtoLayerParamValue();
		objects[MetaObjectTypes.ROLE] = new RoleValue();
		objects[MetaObjectTypes.ROLEPARAM] = new RoleParamValue();
		objects[MetaObjectTypes.USER] = new UserValue();
		objects[MetaObjectTypes.USERPARAM] = new UserParamValue();
		objects[MetaObjectTypes.LINKROLETOTABLE] = new LinkRoleToTable();
		objects[MetaObjectTypes.LINKROLETOTF] = new LinkRoleToTableField();
		objects[MetaObjectTypes.LINKROLETOLAYER] = new LinkRoleToLayer();
		objects[MetaObjectTypes.LAYERRESTRICTION] = new LayerRestriction();
		objects[MetaObjectTypes.LIGHTFORM] = new LightFormValue();
		objects[MetaObjectTypes.USERLIGHTFORM] = new UserLightFormValue();
		objects[MetaObjectTypes.LINKFDTOREP] = new LinkFDtoRepValue();
		objects[MetaObjectTypes.REPORT] = new ReportValue();
		objects[MetaObjectTypes.USERREPORT] = new UserReportValue();
		objects[MetaObjectTypes.VERIFIER] = new VerifierValue();
		objects[MetaObjectTypes.SQL] = new SQLValue();
		objects[MetaObjectTypes.USERSQL] = new UserSqlValue();
		objects[MetaObjectTypes.XML] = new XmlValue();
		objects[MetaObjectTypes.USERCLOB] = new UserClobValue();
		objects[MetaObjectTypes.MODELSTATISTIC] = new ModelStatisticValue();
		names = new HashMap<String, Integer>();
		links = new HashMap<Integer, Integer>();
		for (int i = 0; i < objects.length; i++) {
			MetaObject obj = objects[i];
			if (obj == null)
				continue;
			// Keyed by the prototype's own type code rather than the index i. If two prototypes
			// share a name, the later one put wins.
			names.put(obj.getMetaObjectName(), obj.getMetaObjectType());
			// only one link type for two entities is allowed
			if (obj instanceof LinkValue) {
				LinkValue link = (LinkValue) obj;
				// put replaces any earlier entry, so a later link type with the same child and
				// parent pair is the one getLinkType returns.
				links.put((link.getChildType() << MetaObjectTypes.BITS) + link.getParentType(), obj.getMetaObjectType());
			}
		}
	}

}
