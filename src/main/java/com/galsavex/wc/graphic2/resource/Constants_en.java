/*
 * Supplies an empty English bundle, so every key lookup falls through to any parent bundle.
 */
package com.galsavex.wc.graphic2.resource;

import java.util.ListResourceBundle;

public class Constants_en extends ListResourceBundle {

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = new Object[0][];
}
