/*
 * A Paint with a name key, so callers can show a localized label.
 */
package com.galsavex.wc.graphicrender.linefill;

import java.awt.Paint;

public interface WCPaint extends Paint {
	public String getName();
}
