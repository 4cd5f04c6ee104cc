/*
 * Maps cursor numbers to custom cursors made from GIF pictures, making each one on first use and
 * keeping it for later calls.
 */
package com.galsavex.wc.graphic2;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Cursors of the report graphic panel by number, made from the pictures in /pictures/cursor/.
 */
public final class CustomCursor
{
	public static final int DEFAULT = 0, MOVE = 1, SCALE_IN = 2, SCALE_OUT = 3, CREATE = 4;

	private static final String[] PICTURES = {null, "navigation_cursor", "scale_in_cursor", "scale_out_cursor", "cross_cursor"};
	private static final Cursor[] CURSORS = new Cursor[PICTURES.length];

	private CustomCursor()
	{
	}

	/**
	 * @param type one of the constants; a missing picture gives the system cursor of the kind
	 */
	public static synchronized Cursor getCursor(int type)
	{
		// DEFAULT, negative numbers and numbers past the table all give the default cursor, so
		// PICTURES[0] is never read.
		if (type <= DEFAULT || type >= PICTURES.length) return Cursor.getDefaultCursor();
		if (CURSORS[type] == null)
		{
			URL url = CustomCursor.class.getResource("/pictures/cursor/" + PICTURES[type] + ".gif");
			// The hot spot is always (8, 8). Without a picture, MOVE falls back to the system move
			// cursor and every other type to the crosshair; for example, a missing scale_in
			// picture gives a crosshair for SCALE_IN.
			CURSORS[type] = url != null
					? Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(url).getImage(), new Point(8, 8), PICTURES[type])
					: Cursor.getPredefinedCursor(type == MOVE ? Cursor.MOVE_CURSOR : Cursor.CROSSHAIR_CURSOR);
		}
		return CURSORS[type];
	}
}
