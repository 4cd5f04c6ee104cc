/*
 * Empty English bundle, so every lookup falls through to the parent Constants entries.
 */
package com.galsavex.wc.graphicrender.linefill;

import java.util.ListResourceBundle;

public class Constants_en extends ListResourceBundle {
	public Object[][] getContents(){
		return contents;
	}

	static final Object[][] contents = 
	{
	};
}
