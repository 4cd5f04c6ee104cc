/*
 * Models a rectangle pane element with a black border by default. It declares two fixed style
 * tables: one drives the property dialog, and the other maps XML names to styles. For printing it
 * hands out one cached copy of itself. cloneForPrint makes that copy on first use and reuses it
 * until unresolve discards it. clone resets the cache in each copy, so copies never share a print
 * copy.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RectangleModel extends AbstractPaneModel {
	private static final long serialVersionUID = -8520510456355142916L;

	/**
	 * Cached print copy, created by the first cloneForPrint call and cleared by unresolve, or in a
	 * fresh clone.
	 */
	private RectangleModel clon;

	/**
	 * Eleven dialog entries; Name and Visible use a different flag pattern from the other nine.
	 */
	private static final List<DialogStyle> rds;
	/**
	 * Six styles, each keyed by its own XML name, so a style can be found from the name it has in
	 * XML.
	 */
	private static final Map<String,Style> xmls;

	static {
		rds = new ArrayList<DialogStyle>(11);
		rds.add(new DialogStyle(Style.Name, false, true, true, false));
		rds.add(new DialogStyle(Style.Visible, false, true, true, false));
		rds.add(new DialogStyle(Style.Printable, false, false, true, true));
		rds.add(new DialogStyle(Style.BorderColor, false, false, true, true));
		rds.add(new DialogStyle(Style.BorderWidth, false, false, true, true));
		rds.add(new DialogStyle(Style.CoordinateX, false, false, true, true));
		rds.add(new DialogStyle(Style.CoordinateY, false, false, true, true));
		rds.add(new DialogStyle(Style.Width, false, false, true, true));
		rds.add(new DialogStyle(Style.Height, false, false, true, true));
		rds.add(new DialogStyle(Style.PaneFixedBound, false, false, true, true));
		rds.add(new DialogStyle(Style.PaneLayer, false, false, true, true));

		xmls = new HashMap<String,Style>(6);
		xmls.put(Style.BorderColor.getXmlName(), Style.BorderColor);
		xmls.put(Style.BorderWidth.getXmlName(), Style.BorderWidth);
		xmls.put(Style.Visible.getXmlName(), Style.Visible);
		xmls.put(Style.Printable.getXmlName(), Style.Printable);
		xmls.put(Style.PaneFixedBound.getXmlName(), Style.PaneFixedBound);
		xmls.put(Style.PaneLayer.getXmlName(), Style.PaneLayer);
	}

	@Override
	public List<DialogStyle> getDialogStyles() {
		return rds;
	}

	@Override
	public Map<String,Style> getXMLStyles() {
		return xmls;
	}

	public RectangleModel() {
		// A new rectangle's border starts black until another colour is set.
		setStyle(Style.BorderColor, Color.BLACK);
	}

	public Element cloneForPrint(Interpreter i)
		throws ReportException
	{
		// Repeated calls return the same copy until unresolve clears it; a clone failure is
		// rethrown as ReportException with UNHANDLED_EXCEPTION.
		if(clon == null) {
			try {
				clon = (RectangleModel) clone();
			} catch(CloneNotSupportedException cnse) {
				throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION,
														 cnse);
			}
		}
		return clon;
	}

	public void unresolve(boolean wf) {
		// The parent's state is unresolved first; the cached copy is then dropped so the next
		// cloneForPrint copies the current styles.
		super.unresolve(wf);
		clon = null;
	}

	public Object clone()
		throws CloneNotSupportedException
	{
		RectangleModel clon = (RectangleModel) super.clone();
		// The copy gets no cached print copy of its own, so its cloneForPrint builds a fresh one
		// instead of returning this model's.
		clon.clon = null;
		return clon;
	}
}
