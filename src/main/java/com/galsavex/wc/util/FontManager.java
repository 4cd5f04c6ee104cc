/*
 * Caches fonts made from a name, size, style and transform so that repeated requests return the
 * same Font instance. Every method builds a three-part list key of name, size and style packed
 * into one Integer, and transform, then looks it up in the shared map and stores a new font on a
 * miss. The derive methods share key shapes, so a font built by one can be returned by another.
 * Installed family names are also cached, sorted, on first request.
 */
package com.galsavex.wc.util;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class-helper with font cache.
 *
 */
public class FontManager implements Serializable {
	private FontManager() {}

	/**
	 * Shared by all methods and keyed by List equality, so equal name, packed size and style, and
	 * transform find one entry.
	 */
	private static Map fonts = Collections.synchronizedMap(new HashMap());

	public static Font deriveFontByStyle(Font f, int style) {
		List key = new ArrayList(3);
		key.add(f.getName());
		// Size sits above the low 8 bits and style in them, e.g. size 12 with style 1 gives
		// 12<<8|1 = 3073.
		key.add(new Integer(f.getSize()<<8 | style));
		key.add(f.getTransform());

		Font t = (Font)fonts.get(key);
		if (t == null) {
			t = f.deriveFont(style);
			fonts.put(key, t);
		}
		return t;
	}

	public static Font deriveFontBySize(Font f, int size) {
		List key = new ArrayList(3);
		key.add(f.getName());
		key.add(new Integer(size<<8 | f.getStyle()));
		key.add(f.getTransform());

		Font t = (Font)fonts.get(key);
		if (t == null) {
			t = f.deriveFont((float)size);
			fonts.put(key, t);
		}
		return t;
	}

	public static Font deriveFontByName(Font f, String name) {
		List key = new ArrayList(3);
		key.add(name);
		key.add(new Integer(f.getSize()<<8 | f.getStyle()));
		key.add(f.getTransform());

		Font t = (Font)fonts.get(key);
		if (t == null) {
			// Built from the name with the source font's style and size.
			t = new Font(name, f.getStyle(), f.getSize());
			fonts.put(key, t);
		}
		return t;
	}

	public static Font deriveFontByTransform(Font f, final AffineTransform transform) {
		List key = new ArrayList(3);
		key.add(f.getName());
		key.add(new Integer(f.getSize()<<8 | f.getStyle()));
		key.add(transform);

		Font t = (Font)fonts.get(key);
		if (t == null) {
			t = f.deriveFont(transform);
			fonts.put(key, t);
		}
		return t;
	}

	public static Font getFont(String name, int style, int size) {
		List key = new ArrayList(3);

		key.add(name);
		key.add(new Integer(size<<8 | style));
		// A null transform stands in the key, so these entries are kept apart from those keyed by
		// a font's own transform.
		key.add(null);

		Font f = (Font)fonts.get(key);
		if (f == null) {
			f = new Font(name, style, size);
			fonts.put(key, f);
		}

		return f;
	}

	/**
	 * Filled on the first getFontArray call and then returned as the same array each time.
	 */
	private static String[] fontArray = null;
	public static String[] getFontArray() {
		if (fontArray == null) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			fontArray = ge.getAvailableFontFamilyNames();
			Arrays.sort(fontArray);
		}
		return fontArray;
	}
}
