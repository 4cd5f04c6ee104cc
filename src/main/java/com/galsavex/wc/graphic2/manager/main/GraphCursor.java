/*
 * Makes cursors from GIF pictures by name with a chosen hot spot, and keeps them in a per-instance
 * map under a lock.
 */
package com.galsavex.wc.graphic2.manager.main;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Cursors of the map window, made from the pictures in /pictures/cursor/ and kept once made.
 */
public class GraphCursor
{
	private static final String DIR = "/pictures/cursor/";

	private final Map<String, Cursor> cursors = new HashMap<String, Cursor>();

	public static Cursor getDefaultCursor()
	{
		return Cursor.getDefaultCursor();
	}

	/**
	 * @param name picture name without the .gif ending
	 * @param x hot spot column
	 * @param y hot spot row
	 * @return the cursor, or the default one when the picture is missing
	 */
	public synchronized Cursor getCursor(String name, int x, int y)
	{
		Cursor c = cursors.get(name);
		if (c != null) return c;
		URL url = GraphCursor.class.getResource(DIR + name + ".gif");
		// A missing picture is not cached, so every later call looks for it again.
		if (url == null) return getDefaultCursor();
		c = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(url).getImage(), new Point(x, y), name);
		// The cache is keyed by name only, so a later call with a different hot spot gets the
		// cursor made first.
		cursors.put(name, c);
		return c;
	}
}
