package com.galsavex.wc.spatial_referencing.IO_IdentifiedObject;

import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;

import java.io.Serializable;
import java.util.Arrays;

/**
 * IO_IdentifiedObjectBase is a class containing information that is used to reference the identity of, describe the meaning of, and
 * manage a single component of geographic information. The class includes the version number of the component and may also
 * include additional identification and information.
 * 
 */
public abstract class IO_IdentifiedObjectBase implements Serializable, Cloneable
{
	/**
	 * Identifier of the object consisting of a code, a code space, an optional version and an optional authority.
	 */
	private RS_Identifier id;
	/** An array of alternative aliases */
	private String[] aliases;
	/** Comments on or information about the object */
	private String remarks;

	/**
	 * Creates an {@code IO_IdentifiedObjectBase}.
	 */
	protected IO_IdentifiedObjectBase(RS_Identifier id, String[] aliases, String remarks)
	{
		setId(id);
		setAliases(aliases);
		setRemarks(remarks);
	}

	/**
	 * Returns the identifier of the object.
	 * 
	 * @return identifier of the object
	 */
	public RS_Identifier getId()
	{
		return id;
	}

	/**
	 * Sets the identifier of the object.
	 * 
	 * @param id
	 *            the identifier of the object
	 */
	protected void setId(RS_Identifier id)
	{
		this.id = id;
	}

	/**
	 * Returns the aliases of the object.
	 * 
	 * @return array of string aliases
	 */
	public String[] getAliases()
	{
		return aliases;
	}

	/**
	 * Sets the aliases of the object.
	 * 
	 * @param aliases
	 *            array of string aliases
	 */
	public void setAliases(String[] aliases)
	{
		this.aliases = aliases;
	}

	/**
	 * Returns the remarks.
	 * 
	 * @return remarks
	 */
	public String getRemarks()
	{
		return remarks;
	}

	/**
	 * Sets the remarks of the object.
	 * 
	 * @param remarks
	 *            the remarks to set
	 */
	public void setRemarks(String remarks)
	{
		this.remarks = remarks;
	}

	/**
	 * Compares the specified string and all known aliases.
	 * 
	 * @param alias
	 *            the aliases to compare with
	 * 
	 * @return true if one of the aliases is equal to the specified string, ignoring case
	 */
	public boolean isName(String alias)
	{
		// A null alias array means there are no aliases. A match is a case-insensitive comparison
		// with one stored alias.
		if (aliases != null)
			for (int i = 0; i < aliases.length; i++)
				if (aliases[i].equalsIgnoreCase(alias))
					return true;

		return false;
	}

	/**
	 * Compares the specified object with this object for shallow equality. Only identifiers are
	 * compared.
	 * 
	 * @param object
	 *            object to compare
	 * 
	 * @return true if compared objects are the same class and have the same identifier
	 */
	public boolean equals(Object object)
	{
		if (object == null)
			return false;

		// This is an exact class match, not instanceof. A subclass instance never equals a parent
		// instance, which keeps equals symmetric.
		if (!object.getClass().equals(getClass()))
			return false;

		IO_IdentifiedObjectBase ida2 = (IO_IdentifiedObjectBase) object;

		// Only the identifier decides equality, so name, aliases and remarks are ignored. hashCode
		// must follow the same rule.
		return id == null && ida2.id == null || id != null && id.equals(ida2.id);
	}

	/**
	 * Compares the specified object with this object for full equality.
	 * 
	 * @param object
	 *            object to compare
	 * 
	 * @return true if all properties equal
	 */
	public boolean fullEquals(Object object)
	{
		// Unlike equals, any subclass passes this check. Subclasses call this first and then
		// compare their own fields.
		if (!(object instanceof IO_IdentifiedObjectBase))
			return false;

		IO_IdentifiedObjectBase ida2 = (IO_IdentifiedObjectBase) object;

		boolean result = id == null && ida2.id == null || id != null && id.equals(ida2.id);
		if (!result)
			return false;

		result = remarks == null && ida2.remarks == null || remarks != null && remarks.equals(ida2.remarks);
		if (!result)
			return false;

		// Arrays.equals is order-sensitive and treats two null arrays as equal. For example,
		// {"a","b"} and {"b","a"} are not equal.
		return Arrays.equals(aliases, ida2.aliases);
	}

	/**
	 * Returns a hash value for this object. Only identifiers are used to calculate hash code.
	 * 
	 * @return hash code value
	 */
	public int hashCode()
	{
		// This must stay in step with equals: only id feeds the hash, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Clones the object.
	 * 
	 * @return clone of the object
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies fields shallowly, so id and remarks are shared with the original.
		IO_IdentifiedObjectBase thiz = (IO_IdentifiedObjectBase) super.clone();

		if (aliases != null)
		{
			// The alias array is copied, so writing into one object's alias slots leaves the
			// other's unchanged.
			thiz.aliases = aliases.clone();
		}

		return thiz;
	}
}
