/*
 * Interns style maps: each distinct set of style values is kept once in a shared table, and
 * define, put and remove return that shared instance. Put and remove briefly edit the given map,
 * look the edited contents up, copy them into the table if absent, then undo the edit, so a
 * StyleMap acts as an unchanging value. These steps run under the table's lock.
 */
package com.galsavex.wc.report.element;

import com.galsavex.wc.util.FontManager;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class StyleMap implements Serializable {

	private static final long serialVersionUID = -1749827810434426478L;

	/**
	 * Maps each canonical instance to itself, so a lookup with any equal map yields the shared
	 * copy; its monitor guards define, put and remove.
	 */
	private static final Map<StyleMap, StyleMap> stylesMap;

	private Map<Style, Object> data;

	public StyleMap() {
		data = new EnumMap<Style, Object>(Style.class);
	}

	private StyleMap(Map<Style, Object> data) {
		this.data = new EnumMap<Style, Object>(data);
	}

	public static StyleMap define(Map<Style, Object> data) {
		synchronized (stylesMap) {
			StyleMap res = new StyleMap(data);
			if (stylesMap.containsKey(res)) {
				return stylesMap.get(res);
			}
			stylesMap.put(res, res);
			return res;
		}
	}

	public static StyleMap put(StyleMap styleMap, Style style, Object value) {
		synchronized (stylesMap) {
			Object oldValue = styleMap.data.get(style);
			// An equal existing value, or both values null, means no change, so the same instance
			// is returned.
			if ((oldValue != null) && oldValue.equals(value)) {
				return styleMap;
			}
			if (oldValue == null && value == null) {
				return styleMap;
			}
			// Recorded before the edit so the undo can tell an absent style, which is removed
			// again, from one mapped to null, which is restored.
			boolean contains = styleMap.data.containsKey(style);
			styleMap.data.put(style, value);
			StyleMap res;
			if (stylesMap.containsKey(styleMap)) {
				res = stylesMap.get(styleMap);
			} else {
				res = new StyleMap(styleMap.data);
				stylesMap.put(res, res);
			}
			// The undo keeps the caller's instance, which may itself be a table entry, at its old
			// contents.
			if (contains) {
				styleMap.data.put(style, oldValue);
			} else {
				styleMap.data.remove(style);
			}
			return res;
		}
	}

	public static StyleMap remove(StyleMap styleMap, Style style) {
		synchronized (stylesMap) {
			if (!styleMap.data.containsKey(style)) {
				return styleMap;
			}
			Object oldValue = styleMap.data.remove(style);
			StyleMap res;
			if (stylesMap.containsKey(styleMap)) {
				res = stylesMap.get(styleMap);
			} else {
				res = new StyleMap(styleMap.data);
				stylesMap.put(res, res);
			}
			styleMap.data.put(style, oldValue);
			return res;
		}
	}

	public Object get(Style style) {
		return data.get(style);
	}

	public boolean containsStyle(Style style) {
		return data.containsKey(style);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		StyleMap other = (StyleMap) obj;
		return data.equals(other.data);
	}

	@Override
	public int hashCode() {
		return data.hashCode();
	}

	public static final StyleMap defaultFontStyleMap;
	static {
		defaultFontStyleMap = new StyleMap();
		// default font and size
        defaultFontStyleMap.data.put(Style.FontSize, 12);
        String[] fonts = FontManager.getFontArray();
        for (int i = 0; i < fonts.length; i++) {
            // Takes the first installed font whose name starts with "times" in any case; if none
            // matches, only FontSize 12 is set.
            if (fonts[i].toLowerCase().indexOf("times") == 0) {
                defaultFontStyleMap.data.put(Style.FontName, fonts[i]);
                break;
            }
        }

        // Filled only after the default map is complete, so its first entry already has its final
        // contents.
        stylesMap = new HashMap<StyleMap, StyleMap>();
		stylesMap.put(defaultFontStyleMap, defaultFontStyleMap);
	}
}
