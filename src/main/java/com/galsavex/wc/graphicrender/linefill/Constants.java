/*
 * Default resource bundle that maps fill and stroke keys to English display names.
 * LineFillManager.getLayerPaintOrStrokeName loads it by base name for a locale, and returns the
 * key itself when the lookup throws.
 */
package com.galsavex.wc.graphicrender.linefill;

import java.util.ListResourceBundle;

public class Constants extends ListResourceBundle {
	public Object[][] getContents(){
		return contents;
	}

	/**
	 * Keys must match the names LineFillManager gives each WCPaint and WCStroke, or the lookup
	 * returns the raw key.
	 */
	static final Object[][] contents = 
	{
			{"paint.empty", "None"},
			{"paint.color", "Fill with color"},
			{"paint.line.horz", "Horizontal hatch"},
			{"paint.line.vert", "Vertical hatch"},
			{"paint.line.bslash", "Backward diagonal hatch"},
			{"paint.line.slash", "Forward diagonal hatch"},
			{"paint.line.cross", "Cross hatch"},
			{"paint.line.crossd", "Diagonal cross hatch"},
			{"paint.grad", "Gradient fill"},
			{"stroke.empty", "None"},
			{"stroke.dash", "Dash line"},
			{"stroke.dot", "Dot line"},
			{"stroke.dashdot", "Dash-dot line"},
			{"stroke.dash2dot", "Dash-dot-dot line"},
			{"stroke.dashlong", "Long dash line"},
			{"stroke.solid", "Solid line"},
			{"stroke.double", "Double line"}
		};
}
