/*
 * English error-text bundle whose key table is empty, so it supplies no texts itself.
 */
package com.galsavex.wc.wcexception;

import java.util.ListResourceBundle;

public class WCErrors_en extends ListResourceBundle {
	
	public Object[][] getContents() {
		return contents;
	}
	
	private static final Object[][] contents = {
		};
}
