/*
 * Plain holder of legend settings with no checks: values pass through the setters unchanged.
 */
package com.galsavex.wc.graphic2.report.model;

import java.awt.Font;

/**
 * Parameters of a legend asked by LegendParamsDialog: its size, the font of its items (null for
 * the fonts of the layers), the captions of area and perimeter (null when not shown) and the
 * scale it is made for.
 */
public class LegendParams
{
	/**
	 * A new object has zero size and scale and a null font and captions, which means layer fonts
	 * and no area or perimeter captions until they are set.
	 */
	private double width;
	private double height;
	private Font font;
	private String areaText;
	private String perimeterText;
	private double scale;

	public double getWidth() { return width; }
	public void setWidth(double width) { this.width = width; }
	public double getHeight() { return height; }
	public void setHeight(double height) { this.height = height; }
	public Font getFont() { return font; }
	public void setFont(Font font) { this.font = font; }
	public String getAreaText() { return areaText; }
	public void setAreaText(String areaText) { this.areaText = areaText; }
	public String getPerimeterText() { return perimeterText; }
	public void setPerimeterText(String perimeterText) { this.perimeterText = perimeterText; }
	public double getScale() { return scale; }
	public void setScale(double scale) { this.scale = scale; }
}
