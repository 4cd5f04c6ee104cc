package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

import com.galsavex.wc.spatial_referencing.CD_Datum.CD_EngineeringDatum;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CartesianCS;
import com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObjectBase;

/**
 * A coordinate reference system is a coordinate system that is related to real world by a datum. Geographic
 * and vertical coordinate reference systems describe positions in the real world as threedimensional (within a three-dimensional coordinate reference system) or two-dimensional coordinates (within a
 * two-dimensional coordinate reference system) on or near the surface of the Earth. Other CRSs, described as
 * engineering, image, or synthetic, describe positions in other contexts. The latter CRSs are related to the real
 * world through transformation parameters.
 * 
 */
public abstract class SC_CRS extends IO_IdentifiedObjectBase
{
	/** The conventional plane of id SC_CrsId.DEFAULT_CRS, which every bank has. */
	public static final SC_CRS DEFAULT_CRS = new SC_EngineeringCRS(SC_CrsId.DEFAULT_CRS, "Условная", null, null, null,
			new CS_CartesianCS(null, "Условная", null, null, null),
			new CD_EngineeringDatum(null, null, null, null, null, null, null, null), null, true, true);

	/** Name of the coordinate reference system */
	private String name;

	/** Description of domain of usage, or limitations of usage, for which this reference object is valid */
	private String scope;

	/**
	 * This is set from the parentId attribute by SC_CrsHandlerImpl, and is null when that
	 * attribute is absent.
	 */
	private SC_CrsId parentId;

	private boolean show;
	private boolean input;

	/**
	 * Creates an {@code SC_CRS}.
	 */
	protected SC_CRS(SC_CrsId id, String name, String[] aliases, String remarks, String scope, SC_CrsId parentId, boolean show, boolean input)
	{
		// The base constructor stores id through setId(RS_Identifier). The cast in getId relies on
		// every stored id being an SC_CrsId.
		super(id, aliases, remarks);
		this.input = input;
		this.show = show;
		setName(name);
		setScope(scope);
		setParentId(parentId);
	}

	/**
	 * Returns the identified object name.
	 * 
	 * @return the identified object name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the identified object name.
	 * 
	 * @param name
	 *            identified object name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * This narrows the inherited protected setter to SC_CrsId and makes it public, so callers can
	 * only store what getId expects.
	 */
	public void setId(SC_CrsId id)
	{
		super.setId(id);
	}

	@Override
	public SC_CrsId getId()
	{
		// The cast holds only while every stored id is an SC_CrsId. Another RS_Identifier stored
		// through the base setter makes this throw ClassCastException.
		return (SC_CrsId) super.getId();
	}

	/**
	 * Returns description of domain of usage.
	 * 
	 * @return description of domain of usage
	 * @see #setScope(String)
	 */
	public String getScope()
	{
		return scope;
	}

	/**
	 * Sets description of domain of usage.
	 * 
	 * @param scope
	 *            description of domain of usage to set
	 * @see #getScope()
	 */
	public void setScope(String scope)
	{
		this.scope = scope;
	}

	/**
	 * @return the parentId
	 */
	public SC_CrsId getParentId()
	{
		return parentId;
	}

	/**
	 * @param parentId
	 *            the parentId to set
	 */
	public void setParentId(SC_CrsId parentId)
	{
		this.parentId = parentId;
	}

	@Override
	public boolean fullEquals(Object object)
	{
		if (!(object instanceof SC_CRS))
			return false;

		SC_CRS sc_CRS = (SC_CRS) object;
		// Name, parent id and scope are compared case-sensitively, and null equals null. show and
		// input are not compared, so two objects differing only in them are fully equal.
		return super.fullEquals(sc_CRS) && (this.name == null && sc_CRS.name == null || this.name != null && this.name.equals(sc_CRS.name))
				&& (this.parentId == null && sc_CRS.getParentId() == null || this.parentId != null && this.parentId.equals(sc_CRS.parentId))
				&& (this.scope == null && sc_CRS.scope == null || this.scope != null && this.scope.equals(sc_CRS.scope));
	}

	/**
	 * Compares the specified string and self name.
	 * 
	 * @param name
	 *            the name to compare with
	 * 
	 * @return true if first name is equal to second one
	 */
	@Override
	public boolean isName(String name)
	{
		// This is the same lookup as IO_IdentifiedObject.isName: first the object's own name
		// ignoring case, then the aliases.
		if (this.name != null && this.name.equalsIgnoreCase(name))
			return true;

		return super.isName(name);
	}

	@Override
	public String toString()
	{
		// With no name, this gives Object's class-and-hash text.
		return getName() == null ? super.toString() : getName();
	}

	public boolean isShow()
	{
		return show;
	}

	public void setShow(boolean show)
	{
		this.show = show;
	}

	public boolean isInput()
	{
		return input;
	}

	public void setInput(boolean input)
	{
		this.input = input;
	}
}
