/*
 * Builds the NSK similarity from the properties file nsk.txt in the working directory, which is
 * read again on every load call. A missing key or blank value takes the default (shifts and
 * rotation 0, scale 1), and a decimal comma is accepted. An unreadable file raises
 * IllegalStateException carrying the IOException.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads nsk.txt of the working directory: properties dx, dy (m), rotation (degrees) and scale
 * of MSK NSO = (dx, dy) + scale * rotation * NSK. The conversions are offered only where the
 * file is.
 */
final class NskParams
{
	static final String FILE = "nsk.txt";

	private NskParams()
	{
	}

	static Geo.Similarity load()
	{
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(FILE))
		{
			p.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot read " + FILE, e);
		}
		return new Geo.Similarity(num(p, "dx", 0), num(p, "dy", 0), num(p, "rotation", 0), num(p, "scale", 1));
	}

	private static double num(Properties p, String key, double def)
	{
		String v = p.getProperty(key);
		// A value that is neither blank nor a number throws NumberFormatException.
		return v != null && v.trim().length() > 0 ? Double.parseDouble(v.trim().replace(',', '.')) : def;
	}
}
