/*
 * Pairs a fixed name with a growing list of SVG documents kept as byte arrays; the list is exposed
 * directly and callers fill it in place.
 */
package com.galsavex.wc.graphicrender.svg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named library of SVG symbols: the SVG documents of one archive, in archive order.
 */
public class SvgLibrary implements Serializable
{
	private final String name;
	/**
	 * Created empty and never replaced; documents enter only through additions made via
	 * getDocuments.
	 */
	private final List<byte[]> documents = new ArrayList<byte[]>();

	public SvgLibrary(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** The live list of SVG documents (bytes of each file). */
	public List<byte[]> getDocuments()
	{
		return documents;
	}

	@Override
	public String toString()
	{
		// The library's name serves as its label.
		return name;
	}
}
