package com.galsavex.wc.spatial_referencing.RS_ReferenceSystem;

import com.galsavex.wc.util.id.IntObjectId;

public class RS_Identifier extends IntObjectId
{
	private static final long serialVersionUID = 2364542197967832791L;

	public RS_Identifier(int id)
	{
		super(id);
	}

	public RS_Identifier(String id)
	{
		super(id);
	}

	/**
	 * Returns the code that identifies an object in this code space.
	 * 
	 * @return code that identifies the object
	 */
	public String getCode()
	{
		// The code is the text form of getValue().
		return getValue().toString();
	}

	/**
	 * Returns an identifier for a namespace in which the code is assigned.
	 * 
	 * @return identifier for the namespace. Returned string is never null
	 */
	public String getCodeSpace()
	{
		// This is the same fixed string for every identifier. It does not depend on the code.
		return "GEE";
	}

	/**
	 * Returns the version of referenced code space or object.
	 * 
	 * @return version of the namespace or {@code null} if not defined
	 */
	public String getVersion()
	{
		return null;
	}

	/**
	 * Returns the organization responsible for definition and maintenance of the namespace.
	 * 
	 * @return authority for the namespace or {@code null} if not defined
	 */
	public String getAuthority()
	{
		// This is a fixed string for every identifier, so it is never null.
		return "Sample Mapping Co.";
	}

	/**
	 * Returns additional remarks about the object.
	 * 
	 * @return remarks about the object or {@code null} if not defined
	 */
	public String getRemarks()
	{
		// This is always null. Remarks on the object itself are kept in IO_IdentifiedObjectBase,
		// not in its identifier.
		return null;
	}
}
