/*
 * Immutable serializable address object: every field is final, set once by the constructor and
 * exposed only through getters. Each record refers to its parents by object id separately in the
 * administrative and municipal hierarchies. A tree for either hierarchy can be built by following
 * the matching parent id.
 */
package com.galsavex.wc.util.fiasgar;

import java.io.Serializable;

/**
 * Адресный объект ГАР с родителями в административной и муниципальной иерархиях.
 */
public class FiasGarRecord implements Serializable {
	private static final long serialVersionUID = -4021387456197720861L;

	private final String objectID;
	private final String guid;
	private final FiasGarLevel level;
	private final String name;
	private final String typeName;
	private final String parentObjIdAdm;
	private final String parentObjIdMun;
	private final boolean active;

	/**
	 * @param parentObjIdAdm id родителя в административной иерархии, null для верхнего уровня
	 * @param parentObjIdMun id родителя в муниципальной иерархии, null для верхнего уровня
	 */
	public FiasGarRecord(String objectID, String guid, FiasGarLevel level, String name, String typeName,
			String parentObjIdAdm, String parentObjIdMun, boolean active) {
		// Values are stored as given, with no null or consistency checks.
		this.objectID = objectID;
		this.guid = guid;
		this.level = level;
		this.name = name;
		this.typeName = typeName;
		this.parentObjIdAdm = parentObjIdAdm;
		this.parentObjIdMun = parentObjIdMun;
		this.active = active;
	}

	public String getObjectID() {
		return objectID;
	}

	public String getGuid() {
		return guid;
	}

	public FiasGarLevel getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getParentObjIdAdm() {
		return parentObjIdAdm;
	}

	public String getParentObjIdMun() {
		return parentObjIdMun;
	}

	/** Действующий (не исторический) объект */
	public boolean isActive() {
		return active;
	}

	/** Тип и название, например "ул. Ленина" */
	@Override
	public String toString() {
		// A null or empty type name gives the name alone; otherwise type and name are joined by
		// one space.
		return typeName == null || typeName.length() == 0 ? name : typeName + " " + name;
	}
}
