/*
 * Formats one marker as "x,y" plus ",color" when a colour is set: (1.5, 2, "red") gives
 * "1.5,2.0,red", and a null colour gives "1.5,2.0".
 */
package com.galsavex.wc.jdbc.googlemap;

/**
 * One marker of a static map request. toString gives the marker as the request writes it:
 * "x,y,color", its coordinates in the same order as the map center.
 */
public class GoogleMapMarker {
	private final double x;
	private final double y;
	private final String color;

	public GoogleMapMarker(double x, double y, String color) {
		this.x = x;
		this.y = y;
		this.color = color;
	}

	@Override
	public String toString() {
		return x + "," + y + (color == null ? "" : "," + color);
	}
}
