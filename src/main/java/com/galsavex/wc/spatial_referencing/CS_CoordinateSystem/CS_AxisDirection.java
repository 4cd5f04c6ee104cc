/*
 * Lists the directions a coordinate system axis can take: sixteen compass points, up and down,
 * geocentric axes, time, grid columns and rows, and display directions.
 */
package com.galsavex.wc.spatial_referencing.CS_CoordinateSystem;

/**
 * Direction of a coordinate system axis (ISO 19111). The names are those stored in the
 * axisDirection attribute.
 */
public enum CS_AxisDirection
{
	north, northNorthEast, northEast, eastNorthEast, east, eastSouthEast, southEast, southSouthEast,
	south, southSouthWest, southWest, westSouthWest, west, westNorthWest, northWest, northNorthWest,
	up, down, geocentricX, geocentricY, geocentricZ, future, past,
	columnPositive, columnNegative, rowPositive, rowNegative,
	displayRight, displayLeft, displayUp, displayDown
}
