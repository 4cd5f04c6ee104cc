package com.galsavex.wc.spatial_referencing.IO_IdentifiedObject;

import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;

/**
 * IO_IdentifiedObject is a class containing information that is used to reference the identity of, describe the meaning of, and
 * manage a single component of geographic information. The class includes the version number of the component and may also
 * include additional identification and information.
 * 
 */
public abstract class IO_IdentifiedObject extends IO_IdentifiedObjectBase
{
	/** Alphanumeric designator (name) */
	private String name;

	/**
	 * Creates an {@code IO_IdentifiedObject}.
	 */
	protected IO_IdentifiedObject(RS_Identifier identifier, String name, String[] aliases, String remarks)
	{
		super(identifier, aliases, remarks);

		setName(name);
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
	 * Compares the specified string and self name.
	 * 
	 * @param name
	 *            the name to compare with
	 * 
	 * @return true if first name is equal to second one
	 */
	public boolean isName(String name)
	{
		// Name matching ignores case, as the alias matching it falls back to does. A null name is
		// skipped, so only aliases are tried.
		if (this.name != null && this.name.equalsIgnoreCase(name))
			return true;

		return super.isName(name);
	}

	@Override
	public String toString()
	{
		// With no name, this falls back to Object's class-and-hash text, because the base class
		// does not override toString.
		return getName() == null ? super.toString() : getName();
	}

	@Override
	public boolean fullEquals(Object object)
	{
		if (!super.fullEquals(object))
			return false;
		IO_IdentifiedObject object2 = (IO_IdentifiedObject) object;
		// Names are compared case-sensitively here, unlike in isName. Two null names count as
		// equal.
		return this.name == null && object2.name == null || this.name != null && this.name.equals(object2.name);
	}
}
