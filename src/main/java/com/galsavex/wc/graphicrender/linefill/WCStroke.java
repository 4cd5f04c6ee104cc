/*
 * A Stroke with a name key, so callers can show a localized label.
 */
package com.galsavex.wc.graphicrender.linefill;

import java.awt.Stroke;

public interface WCStroke extends Stroke {
	public String getName();
}
