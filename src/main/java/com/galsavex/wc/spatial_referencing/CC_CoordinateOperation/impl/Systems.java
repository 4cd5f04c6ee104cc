/*
 * Decides which named system a CRS belongs to and reads the datum attributes the conversions are
 * built from. The conversions' getInstance and getTo call is and of to match CRS. Their
 * constructors call ellipsoid, towgs84, tm and similarity, which rest on the param lookups of the
 * datum's anchor point values. Missing attributes take the caller's defaults, while malformed
 * numbers throw.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Datum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Ellipsoid;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_GeodeticDatum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_SecondDefiningParameter;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_TreeNodeCRS;

import java.util.ArrayList;
import java.util.List;

/**
 * Which coordinate system a CRS of a bank is, by its name or aliases, and the parameters its
 * datum gives. The names are compared in capitals, with the Cyrillic letters that look like Latin
 * ones read as those (so "СК-42" is CK42) and dashes and underscores dropped; a name is of a system
 * when it is its key, or begins with it followed by a space or sign ("CK63 C2"). WGS84, CK42 and
 * CK95 are geographic (latitude, longitude in degrees), the others planes.
 *
 * Datum attributes read: towgs84 (seven values: dx, dy, dz m, rx, ry, rz ", ds ppm) for CK42,
 * CK95; lon0, lat0, k0, x0, y0 for the transverse Mercator planes (CK63, CK95P, HBP; without lon0
 * the six degree Gauss-Kruger zones, numbered in front of the easting) and Mercator; dx, dy,
 * rotation (degrees), scale for the local planes (Ekat, MCKP), each also as BASE.name
 * (e.g. CK63.dx) for the system it is laid on.
 */
final class Systems
{
	/**
	 * These are the keys compared with normalized names; only WGS84, CK42 and CK95 must be
	 * geographic CRS.
	 */
	static final String WGS84 = "WGS84", CK42 = "CK42", CK63 = "CK63", CK95 = "CK95", CK95P = "CK95P", MERCATOR = "MERCATOR",
			MCKP = "MCKP", EKAT = "EKAT", HBP = "HBP", NSK = "NSK", MSKNSO = "MSKNSO";

	/** Accuracy of exact projections, of datum shifts and of fitted local systems. */
	static final int EXACT = 100, SHIFT = 10, LOCAL = 5;

	/** SK-42 and SK-95 to WGS 84 (GOST R 51794-2008). */
	static final double[] CK42_TOWGS84 = {23.57, -140.95, -79.8, 0, 0.35, 0.79, -0.22};
	/**
	 * The values are in the order helmert indexes: p[0..2] in metres, p[3..5] in arc seconds, p[6]
	 * in ppm.
	 */
	static final double[] CK95_TOWGS84 = {24.47, -130.89, -81.56, 0, 0, 0.13, -0.22};

	/**
	 * Position i in CYR maps to position i in LAT, so the two strings must keep the same length
	 * and order.
	 */
	private static final String CYR = "АВЕКМНОРСТХУ";
	private static final String LAT = "ABEKMHOPCTXY";

	private Systems()
	{
	}

	static boolean isGeographic(String key)
	{
		return WGS84.equals(key) || CK42.equals(key) || CK95.equals(key);
	}

	/**
	 * For example "ск-42" becomes "CK42": trimmed, upper-cased, Cyrillic С and К read as Latin C
	 * and K, and the dash dropped.
	 */
	static String norm(String name)
	{
		StringBuilder b = new StringBuilder();
		for (char ch : name.trim().toUpperCase().toCharArray())
		{
			int i = CYR.indexOf(ch);
			if (i >= 0) ch = LAT.charAt(i);
			if (ch != '-' && ch != '_') b.append(ch);
		}
		return b.toString();
	}

	private static boolean nameIs(String name, String key)
	{
		if (name == null) return false;
		String n = norm(name);
		// Spaces inside are ignored for the whole-name test, so "CK 42" matches CK42.
		if (n.replace(" ", "").equals(key)) return true;
		// The prefix test needs a character that is not a letter or digit after the key, so "CK63
		// C2" matches CK63 but "CK95P" does not match CK95.
		return n.startsWith(key) && n.length() > key.length() && !Character.isLetterOrDigit(n.charAt(key.length()));
	}

	/** Whether the CRS is one of the system key. */
	static boolean is(SC_CRS crs, String key)
	{
		// Non-single CRS and tree nodes never match, and a plane named CK42 is rejected for the
		// geographic key CK42.
		if (!(crs instanceof SC_SingleCRS) || crs instanceof SC_TreeNodeCRS) return false;
		if (isGeographic(key) != (crs instanceof SC_GeographicCRS)) return false;
		if (nameIs(crs.getName(), key)) return true;
		String[] aliases = crs.getAliases();
		if (aliases != null)
			for (String a : aliases)
				if (nameIs(a, key)) return true;
		return false;
	}

	static List<SC_CRS> of(List<SC_CRS> all, String key)
	{
		List<SC_CRS> r = new ArrayList<SC_CRS>();
		if (all != null)
			for (SC_CRS crs : all)
				if (is(crs, key)) r.add(crs);
		return r;
	}

	/** Datum attribute of the CRS, or null. */
	static String param(SC_CRS crs, String name)
	{
		CD_Datum d = crs instanceof SC_SingleCRS ? ((SC_SingleCRS) crs).getDatum() : null;
		String v = d != null ? d.getAnchorPointValue(name) : null;
		// Blank values count as absent, so the numeric overloads fall back to their defaults.
		return v != null && v.trim().length() > 0 ? v.trim() : null;
	}

	static double param(SC_CRS crs, String name, double def)
	{
		String v = param(crs, name);
		// A decimal comma is accepted, so "0,9996" reads as 0.9996; other text throws
		// NumberFormatException.
		return v != null ? Double.parseDouble(v.replace(',', '.')) : def;
	}

	/** Attribute base.name, else name. */
	static double param(SC_CRS crs, String base, String name, double def)
	{
		// On an MCKP datum, CK63.dx wins over dx, so one datum can carry a fit for each base
		// system.
		return param(crs, base + "." + name) != null ? param(crs, base + "." + name, def) : param(crs, name, def);
	}

	/** The ellipsoid of the CRS datum, else def. */
	static Geo.Ellipsoid ellipsoid(SC_CRS crs, Geo.Ellipsoid def)
	{
		CD_Datum d = crs instanceof SC_SingleCRS ? ((SC_SingleCRS) crs).getDatum() : null;
		CD_Ellipsoid e = d instanceof CD_GeodeticDatum ? ((CD_GeodeticDatum) d).getEllipsoid() : null;
		// No ellipsoid, or a semi-major axis that is not positive, keeps the default.
		if (e == null || e.getSemiMajorAxis() <= 0) return def;
		CD_SecondDefiningParameter p = e.getSecondDefiningParameter();
		double a = e.getSemiMajorAxis();
		// An inverse flattening gives f = 1/value, a semi-minor axis b gives f = (a - b)/a, a
		// sphere flag gives 0, and any other parameter keeps the default.
		if (p instanceof CD_SecondDefiningParameter.InverseFlattening)
			return new Geo.Ellipsoid(a, 1 / ((CD_SecondDefiningParameter.InverseFlattening) p).getInverseFlattening());
		if (p instanceof CD_SecondDefiningParameter.SemiMinorAxis)
			return new Geo.Ellipsoid(a, (a - ((CD_SecondDefiningParameter.SemiMinorAxis) p).getSemiMinorAxis()) / a);
		if (p instanceof CD_SecondDefiningParameter.Sphere && ((CD_SecondDefiningParameter.Sphere) p).isSphere())
			return new Geo.Ellipsoid(a, 0);
		return def;
	}

	/** The seven datum shift values of a geographic CRS, from towgs84 or the default. */
	static double[] towgs84(SC_CRS crs, double[] def)
	{
		String v = param(crs, "towgs84");
		if (v == null) return def;
		// param has trimmed the value, so no empty leading field appears; commas always separate
		// here, and exactly seven fields are required, so a list of six throws.
		String[] f = v.split("[,;\\s]+");
		if (f.length != 7) throw new IllegalArgumentException("towgs84 of " + crs + ": " + v);
		double[] r = new double[7];
		for (int i = 0; i < 7; i++)
			r[i] = Double.parseDouble(f[i]);
		return r;
	}

	/** The transverse Mercator plane of the CRS on the given ellipsoid. */
	static Geo.TM tm(SC_CRS plane, Geo.Ellipsoid el)
	{
		// A missing lon0 selects zoned Gauss-Kruger: the lon0 of 0 goes unused, and y0 defaults to
		// 500000 instead of 0.
		boolean zones = param(plane, "lon0") == null;
		return new Geo.TM(el, param(plane, "lon0", 0), param(plane, "lat0", 0), param(plane, "k0", 1),
				param(plane, "x0", 0), param(plane, "y0", zones ? 500000 : 0), zones);
	}

	/** The local plane of the CRS laid on the system base. */
	static Geo.Similarity similarity(SC_CRS local, String base)
	{
		// Each attribute is looked up as base.name first, such as CK63.rotation, then as the plain
		// name.
		return new Geo.Similarity(param(local, base, "dx", 0), param(local, base, "dy", 0), param(local, base, "rotation", 0),
				param(local, base, "scale", 1));
	}
}
