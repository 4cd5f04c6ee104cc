package com.galsavex.wc.util;

/**
 * Types of imagery formats, which supported by application.
 * 
 */
public class GraphicDataTypes {
	/**
	 * Distinct codes starting at 0, compared by value.
	 */
	public final static int GALSAVEX_TXT = 0;
	public final static int GEE_XML = 1;
	public final static int MAP_INFO_TAB = 2;
	public final static int MAP_INFO_MIF = 3;
	public final static int MAP_INFO_RASTER = 4;
	public final static int ARC_INFO_SHAPE = 5;
	public final static int AUTOCAD_DXF = 6;
}
