/*
 * SAX handler base for reading CRS descriptions; init presets the id, name and notes.
 */
package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

import org.xml.sax.helpers.DefaultHandler;

public abstract class CrsHandler extends DefaultHandler
{
	public abstract void init(SC_CrsId id, String name, String notes);
}
