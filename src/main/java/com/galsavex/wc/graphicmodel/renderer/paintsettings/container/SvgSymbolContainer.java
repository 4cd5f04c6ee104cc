/*
 * A plain serializable holder of one symbol's SVG bytes and its naming fields; every field starts
 * as null or 0 and is filled only through its setter, with no checks between fields.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

import com.galsavex.wc.graphicrender.svg.SvgLibrary;

import java.io.Serializable;

/**
 * One SVG symbol as the server hands it out: its document, name, library and its number (type)
 * within the library, and where it came from (source).
 */
public class SvgSymbolContainer implements Serializable
{
	/**
	 * The SVG document as raw bytes; the array is stored and returned as given, without copying.
	 */
	private byte[] data;
	private String imageName;
	private String imageLib;
	/**
	 * Serialized along with the symbol, since SvgLibrary is itself Serializable.
	 */
	private SvgLibrary library;
	private int type;
	private int source;

	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
	public String getImageName() { return imageName; }
	public void setImageName(String imageName) { this.imageName = imageName; }
	public String getImageLib() { return imageLib; }
	public void setImageLib(String imageLib) { this.imageLib = imageLib; }
	public SvgLibrary getLibrary() { return library; }
	public void setLibrary(SvgLibrary library) { this.library = library; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getSource() { return source; }
	public void setSource(int source) { this.source = source; }

	@Override
	public String toString()
	{
		// The label is library/name; unset parts print as "null", for example "null/star".
		return imageLib + "/" + imageName;
	}
}
