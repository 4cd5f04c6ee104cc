package com.galsavex.wc.report.resources;

import java.util.ListResourceBundle;

/**
 * English report resources. Holds no entries of its own, so every lookup
 * falls back to the base {@link ReportResources} bundle.
 */
public class ReportResources_en extends ListResourceBundle {
	public ReportResources_en() {
	};
	
	/**
	 * Returns the shared static array, which ListResourceBundle reads once on the first lookup.
	 */
	public Object[][] getContents() {
		return contents;
	};
	
	static final Object[][] contents = {
		
	};
}
