/*
 * Serializes a map report's parameters as SAX events into a TransformerHandler. writeParams is the
 * entry point: it builds a STYLE element whose attributes come from the RGPParams given to the
 * constructor, nests the map ATTRIBUTES and grid elements inside it, then writes an optional
 * SCALE_VALUE and a SETS list. writeSet, writeLayerAttributes, writeGrid and writeScale each emit
 * one piece of that tree and can also be called on their own. In every method, an element's
 * attributes must be fully collected before its startElement call, because SAX receives attributes
 * only at element start. Most settings are written only when their getter returns non-null, so an
 * unset value leaves no attribute.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.graphicmodel.GPair;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.grid.CrossGrid;
import com.galsavex.wc.graphicmodel.grid.Grid;
import com.galsavex.wc.graphicmodel.grid.GridManager;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolContainer;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class RGPWriter {
	/**
	 * Attribute type string passed with every attribute this writer adds; it is the same for all
	 * of them.
	 */
	private static final String CDATA = "CDATA";
	private RGPParams params;
	/**
	 * Shared attribute list for elements that carry no attributes (SETS, METASOURCE, GPAIRS,
	 * SCRIPTS, SCRIPT); the shown code only passes it to startElement and never adds to it.
	 */
	private static final AttributesImpl emptyAttrs = new AttributesImpl();

	/**
	 * Keeps the report parameters; writeParams, writeMapAttributes and writeSet read them, so they
	 * must be set before any write call.
	 */
	public RGPWriter(RGPParams params) {
		this.params = params;
	}

	/**
	 * Writes the STYLE element with its nested ATTRIBUTES, then SCALE_VALUE when present, then
	 * SETS when there is at least one set; the order of these three blocks is the order in the
	 * output.
	 */
	public void writeParams(TransformerHandler hd) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "", "type", CDATA, "wc");
		// Zone is left out unless positive, so zero or a negative zone produces no attribute.
		if (params.zone > 0)
			atts.addAttribute("", "", "zone", CDATA, Double.toString(params.zone));

		// A zero scale is written as the default instead: Double.toString(1) widens the int to a
		// double and yields "1.0", while a scale of 2500 would be written as "2500.0".
		if (params.scale != 0)
			atts.addAttribute("", "", "scale", CDATA, Double.toString(params.scale));
		else
			atts.addAttribute("", "", "scale", CDATA, Double.toString(1));


		// Grid step is written only when positive; the grid flags that follow are written in every
		// case.
		if (params.grid > 0)
		{
			atts.addAttribute("", "", "grid", CDATA, Double.toString(params.grid));
		}
		// Both grid entries dereference the grid manager without a check, so getSettings(false)
		// and its grid manager must be non-null here, unlike in writeMapAttributes, which checks
		// the manager before writing grids.
		atts.addAttribute("", "", "gridVisible", CDATA, Boolean.toString(params.getSettings(false).getGridManager().isVisible()));
		atts.addAttribute("", "", "currentGrid", CDATA, Integer.toString(params.getSettings(false).getGridManager().getCurrentGridIndex()));
		atts.addAttribute("", "", "x", CDATA, Double.toString(params.x));
		atts.addAttribute("", "", "y", CDATA, Double.toString(params.y));
		// Unlike scale, a non-positive initial scale is omitted rather than replaced with a
		// default.
		if (params.initScale > 0)
			atts.addAttribute("", "", "init_scale", CDATA, Double.toString(params.initScale));
		atts.addAttribute("", "", "init_x", CDATA, Double.toString(params.initX));
		atts.addAttribute("", "", "init_y", CDATA, Double.toString(params.initY));
		// Bookmarks are copied as an already formed string, with no conversion here.
		if (params.bookmarks != null)
			atts.addAttribute("", "", "bookmarks", CDATA, params.bookmarks);
		atts.addAttribute("", "", "coordPrec", CDATA, Integer.toString(params.coordPrec));
		// The template flag is derived rather than stored: it is "true" only when the state equals
		// RGPParams.State.Template, and "false" for every other state.
		atts.addAttribute("", "", "template", CDATA, Boolean.toString(params.state == RGPParams.State.Template));
		atts.addAttribute("", "", "roundCoords", CDATA, Boolean.toString(params.roundCoords));
		// crsId is dereferenced directly, so it must be non-null whenever this method runs.
		atts.addAttribute("", "", "crsId", CDATA, params.crsId.toString());

		// The same settings object is passed on, so the map attributes become children of STYLE;
		// STYLE's own attributes were already fixed by the list built above.
		hd.startElement("", "", "STYLE", atts);
		writeMapAttributes(hd, params.getSettings(false));
		hd.endElement("", "", "STYLE");
		// SCALE_VALUE is a sibling written after STYLE closes, not inside it.
		if (params.scaleValue != null)
			writeScale(hd, params.scaleValue);
		// Null and empty set lists are treated the same: no SETS element at all, rather than an
		// empty one.
		if (params.sets != null && params.sets.size() > 0) {
			hd.startElement("", "", "SETS", emptyAttrs);
			for (int setNum = 0; setNum < params.sets.size(); setNum++) {
				RGPParams.GOSet set = params.sets.get(setNum);
				writeSet(hd, set);
			}
			hd.endElement("", "", "SETS");
		}
	}


	/**
	 * Turns any object into text by Java-serializing it into a byte buffer and passing the bytes
	 * to Math2.bytesToHexString; the object must be Serializable or writeObject throws, and the
	 * flush is needed so buffered bytes reach the array.
	 */
	private String objectToString(Object o) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(out);
		os.writeObject(o);
		os.flush();
		out.close();
		return Math2.bytesToHexString(out.toByteArray());
	}

	/**
	 * Writes one ATTRIBUTES element only when the settings are MapSettings; for any other settings
	 * type nothing is written.
	 */
	public void writeMapAttributes(TransformerHandler hd, PaintSettings paintSettings) throws SAXException {
		if (paintSettings instanceof MapSettings) {
			AttributesImpl atts = new AttributesImpl();
			// These three entries are read from params.getSettings(false), not from the
			// paintSettings argument; writeParams passes that same object, so the two agree there,
			// but another caller would get the params values.
			atts.addAttribute("", "", "scaleType", CDATA, params.getSettings(false).getScaleType().toString());
			atts.addAttribute("", "", "attachToPoints", CDATA, params.getSettings(false).getAttachToPoints().toString());
			atts.addAttribute("", "", "canEditBaseObjects", CDATA, params.getSettings(false).getCanEditBaseObjects().toString());
			// Passing the list in makes writeLayerAttributes append the layer entries to it
			// instead of writing its own element, so map and layer values share one ATTRIBUTES
			// element; if the settings are not LayerSettings, the list keeps only the three map
			// entries.
			writeLayerAttributes(hd, paintSettings, atts);
			hd.startElement("", "", "ATTRIBUTES", atts);
			// Grids are written as child elements of ATTRIBUTES, so they must come between
			// startElement and endElement; with no grid manager the element is empty apart from
			// its attributes.
			if (((MapSettings) paintSettings).getGridManager() != null) {
				writeGrid(hd, ((MapSettings) paintSettings).getGridManager());
			}
			hd.endElement("", "", "ATTRIBUTES");
		}
	}


	/**
	 * Adds one attribute per set layer setting; it does nothing, not even an empty element, when
	 * the settings are not LayerSettings.
	 */
	public void writeLayerAttributes(TransformerHandler hd, PaintSettings paintSettings, AttributesImpl atts) throws SAXException {
		if (paintSettings instanceof LayerSettings) {
			LayerSettings layerSettings = ((LayerSettings) paintSettings);
			// when the caller passes its own attributes, it writes the element itself
			boolean newAtts = true;
			// With a null list, a fresh list is made and the flag is cleared, which tells the end
			// of the method to write a standalone ATTRIBUTES element.
			if (atts == null) {
				atts = new AttributesImpl();
				newAtts = false;
			}
			// Each getter is called with false, and a null result means the attribute is left out;
			// the same null-check pattern repeats for every setting below.
			Boolean b = layerSettings.getHid(false);
			if (b != null)
				atts.addAttribute("", "", "hid", CDATA, b.toString());
			b = layerSettings.getAct(false);
			if (b != null)
				atts.addAttribute("", "", "act", CDATA, b.toString());


			Integer i = layerSettings.getDrawMethod(false);
			if (i != null)
				atts.addAttribute("", "", "drawMethod", CDATA, i.toString());
			i = layerSettings.getLayerViewScaleType(false);
			if (i != null)
				atts.addAttribute("", "", "layerViewScaleType", CDATA, i.toString());
			i = layerSettings.getViewScale(false);
			if (i != null)
				atts.addAttribute("", "", "viewScale", CDATA, i.toString());

			i = layerSettings.getFillType(false);
			if (i != null)
				atts.addAttribute("", "", "fillType", CDATA, i.toString());
			i = layerSettings.getFillColor1(false);
			if (i != null)
				atts.addAttribute("", "", "fillColor1", CDATA, i.toString());
			i = layerSettings.getFillColor2(false);
			if (i != null)
				atts.addAttribute("", "", "fillColor2", CDATA, i.toString());

			Double d = layerSettings.getAlpha(false);
			if (d != null)
				atts.addAttribute("", "", "fill_alpha", CDATA, d.toString());

			i = layerSettings.getLineType(false);
			if (i != null)
				atts.addAttribute("", "", "lineType", CDATA, i.toString());
			i = layerSettings.getLineDrawType(false);
			if (i != null)
				atts.addAttribute("", "", "lineDrawType", CDATA, i.toString());
			Float f = layerSettings.getLineSize(false);
			if (f != null)
				atts.addAttribute("", "", "lineSize", CDATA, f.toString());
			f = layerSettings.getLineSize1(false);
			if (f != null)
				atts.addAttribute("", "", "lineSize1", CDATA, f.toString());
			f = layerSettings.getLineSize2(false);
			if (f != null)
				atts.addAttribute("", "", "lineSize2", CDATA, f.toString());
			i = layerSettings.getLineColor(false);
			if (i != null)
				atts.addAttribute("", "", "lineColor", CDATA, i.toString());

			// Output names do not always match getter names: the coord getters are written as
			// pointsType, pointsSize and pointsColor, so readers must use the strings here.
			i = layerSettings.getCoordType(false);
			if (i != null)
				atts.addAttribute("", "", "pointsType", CDATA, i.toString());
			d = layerSettings.getCoordSize(false);
			if (d != null)
				atts.addAttribute("", "", "pointsSize", CDATA, d.toString());

			b = layerSettings.getDrawNum(false);
			if (b != null)
				atts.addAttribute("", "", "isDrawNum", CDATA, b.toString());
			String s = layerSettings.getPrefix(false);
			if (s != null)
				atts.addAttribute("", "", "prefix", CDATA, s);
			i = layerSettings.getCoordColor(false);
			if (i != null)
				atts.addAttribute("", "", "pointsColor", CDATA, i.toString());
			b = layerSettings.getViewSelPoint(false);
			if (b != null)
				atts.addAttribute("", "", "viewSelPoint", CDATA, b.toString());

			i = layerSettings.getNumeration(false);
			if (i != null)
				atts.addAttribute("", "", "numeration", CDATA, i.toString());
			i = layerSettings.getNumerationDir(false);
			if (i != null)
				atts.addAttribute("", "", "numerationDir", CDATA, i.toString());
			b = layerSettings.getEnableSymbolMode(false);
			if (b != null)
				atts.addAttribute("", "", "isEnableSymbolMode", CDATA, b.toString());
			i = layerSettings.getGeneralizationLimit(false);
			if (i != null)
				atts.addAttribute("", "", "generalizationLimit", CDATA, i.toString());
			d = layerSettings.getSymbolSize(false);
			if (d != null)
				atts.addAttribute("", "", "symbolSize", CDATA, d.toString());
			i = layerSettings.getSymbolType(false);
			if (i != null)
				atts.addAttribute("", "", "symbolType", CDATA, i.toString());
			i = layerSettings.getSymbolColor(false);
			if (i != null)
				atts.addAttribute("", "", "symbolColor", CDATA, i.toString());
			// The advanced symbol is written through its toString, so its text form decides what
			// lands in the attribute.
			SymbolContainer advSymbol = layerSettings.getAdvSymbol(false);
			if (advSymbol != null)
				atts.addAttribute("", "", "advSymbol", CDATA, advSymbol.toString());
			b = layerSettings.getDrawLenght(false);
			if (b != null)
				atts.addAttribute("", "", "isDrawLenght", CDATA, b.toString());
			// The getter is spelled Lenght but the attribute is spelled lengthAccuracy, while
			// isDrawLenght above keeps the getter's spelling.
			i = layerSettings.getLenghtAccuracy(false);
			if (i != null)
				atts.addAttribute("", "", "lengthAccuracy", CDATA, i.toString());

			i = layerSettings.getSpecSymbolType(false);
			if (i != null)
				atts.addAttribute("", "", "specSymbolType", CDATA, i.toString());
			d = layerSettings.getSpecSymbolSize(false);
			if (d != null)
				atts.addAttribute("", "", "specSymbolSize", CDATA, d.toString());
			d = layerSettings.getSpecSymbolDist(false);
			if (d != null)
				atts.addAttribute("", "", "specSymbolDist", CDATA, d.toString());
			i = layerSettings.getSpecSymbolOrient(false);
			if (i != null)
				atts.addAttribute("", "", "specSymbolOrient", CDATA, i.toString());
			i = layerSettings.getSpecSymbolPlace(false);
			if (i != null)
				atts.addAttribute("", "", "specSymbolPlace", CDATA, i.toString());
			d = layerSettings.getMinPointDist(false);
			if (d != null)
				atts.addAttribute("", "", "minPointDist", CDATA, d.toString());

			i = layerSettings.getLineTypeInGPPoints(false);
			if (i != null)
				atts.addAttribute("", "", "lineTypeInGPPoints", CDATA, i.toString());
			i = layerSettings.getPointTypeInGPPoints(false);
			if (i != null)
				atts.addAttribute("", "", "pointTypeInGPPoints", CDATA, i.toString());
			// Image entries are written only when image settings exist; each one calls
			// getImageSettings(false) again and checks its own value for null.
			if (layerSettings.getImageSettings(false) != null) {
				Boolean b1 = layerSettings.getImageSettings(false).getAlpha(false);
				if (b1 != null)
					atts.addAttribute("", "", "alpha", CDATA, b1.toString());
				Integer i1 = layerSettings.getImageSettings(false).getColor1(false);
				if (i1 != null)
					atts.addAttribute("", "", "color", CDATA, i1.toString());
				i1 = layerSettings.getImageSettings(false).getColor2(false);
				if (i1 != null)
					atts.addAttribute("", "", "color2", CDATA, i1.toString());
				i1 = layerSettings.getImageSettings(false).getAlphaColor(false);
				if (i1 != null)
					atts.addAttribute("", "", "alpha_color", CDATA, i1.toString());
				Double d1 = layerSettings.getImageSettings(false).getMinViewScale(false);
				if (d1 != null)
					atts.addAttribute("", "", "image_min", CDATA, d1.toString());
				d1 = layerSettings.getImageSettings(false).getMaxViewScale(false);
				if (d1 != null)
					atts.addAttribute("", "", "image_max", CDATA, d1.toString());
				i1 = layerSettings.getImageSettings(false).getViewScaleType(false);
				if (i1 != null)
					atts.addAttribute("", "", "image_gen", CDATA, i1.toString());
				if (layerSettings.getImageSettings(false).getImageFilePath(false) != null)
					atts.addAttribute("", "", "image_path", CDATA, layerSettings.getImageSettings(false).getImageFilePath(false));
				i1 = layerSettings.getImageSettings(false).getPrintDPI(false);
				if (i1 != null)
					atts.addAttribute("", "", "print_dpi", CDATA, i1.toString());
				b1 = layerSettings.getImageSettings(false).getCacheImage(false);
				if (b1 != null)
					atts.addAttribute("", "", "image_cache", CDATA, b1.toString());
			}

			b = layerSettings.getShowText(false);
			if (b != null)
				atts.addAttribute("", "", "showText", CDATA, b.toString());

			b = layerSettings.getLinkScriptToObject(false);
			if (b != null)
				atts.addAttribute("", "", "linkScriptToObject", CDATA, b.toString());
			b = layerSettings.getFixObjectScript(false);
			if (b != null)
				atts.addAttribute("", "", "fixObjectScript", CDATA, b.toString());
			i = layerSettings.getZeroBoundScale(false);
			if (i != null)
				atts.addAttribute("", "", "zeroBoundScale", CDATA, i.toString());

			// Text settings are grouped the same way: absent text settings add none of the text
			// attributes.
			if (layerSettings.getTextSettings(false) != null) {
				Boolean b1 = layerSettings.getTextSettings(false).getDrawTextBorder(false);
				if (b1 != null)
					atts.addAttribute("", "", "isDrawTextBorder", CDATA, b1.toString());
				b1 = layerSettings.getTextSettings(false).getDrawUnderline(false);
				if (b1 != null)
					atts.addAttribute("", "", "isDrawUnderline", CDATA, b1.toString());
				b1 = layerSettings.getTextSettings(false).getResizableFont(false);
				if (b1 != null)
					atts.addAttribute("", "", "isResizableFont", CDATA, b1.toString());
				b1 = layerSettings.getTextSettings(false).getLinear(false);
				if (b1 != null)
					atts.addAttribute("", "", "isLinear", CDATA, b1.toString());

				Integer i1 = layerSettings.getTextSettings(false).getTextAligment(false);
				if (i1 != null)
					atts.addAttribute("", "", "textAligment", CDATA, i1.toString());
				i1 = layerSettings.getTextSettings(false).getTextHAligment(false);
				if (i1 != null)
					atts.addAttribute("", "", "textHAligment", CDATA, i1.toString());
				i1 = layerSettings.getTextSettings(false).getTextColor(false);
				if (i1 != null)
					atts.addAttribute("", "", "textColor", CDATA, i1.toString());
				i1 = layerSettings.getTextSettings(false).getBackgroundColor(false);
				if (i1 != null) {
					atts.addAttribute("", "", "textBColor", CDATA, i1.toString());
					// The int literal 0xffffffff equals -1, so the Integer is unboxed and compared
					// numerically; a stored background of -1 adds textBWhite with value "0" next
					// to textBColor "-1".
					if (i1 == 0xffffffff)
						atts.addAttribute("", "", "textBWhite", CDATA, "0");
				}
				// A font adds three attributes together: its name, its style as an int and its
				// point size, or none of them when there is no font.
				if (layerSettings.getTextSettings(false).getTextFont(false) != null) {
					atts.addAttribute("", "", "textFontName", CDATA, layerSettings.getTextSettings(false).getTextFont(false).getName());
					atts.addAttribute("", "", "textFontStyle", CDATA, Integer.toString(layerSettings.getTextSettings(false).getTextFont(false).getStyle()));
					atts.addAttribute("", "", "textFontSize", CDATA, Integer.toString(layerSettings.getTextSettings(false).getTextFont(false).getSize()));
				}
				Double d1 = layerSettings.getTextSettings(false).getAngle(false);
				if (d1 != null)
					atts.addAttribute("", "", "textAngle", CDATA, d1.toString());
				b1 = layerSettings.getTextSettings(false).getCircle(false);
				if (b1 != null)
					atts.addAttribute("", "", "circle", CDATA, b1.toString());
				d1 = layerSettings.getTextSettings(false).getDiametr(false);
				if (d1 != null)
					atts.addAttribute("", "", "textDiametr", CDATA, d1.toString());
				d1 = layerSettings.getTextSettings(false).getTextGeneralization(false);
				if (d1 != null)
					atts.addAttribute("", "", "textGeneralization", CDATA, d1.toString());
				String s1 = layerSettings.getTextSettings(false).getTextPrefix(false);
				if (s1 != null)
					atts.addAttribute("", "", "textPrefix", CDATA, s1.toString());
			}

			// Reference line entries come only from non-null reference settings, each written when
			// its own getter is non-null.
			if (layerSettings.getReferenceSettings(false) != null) {
				Integer i1 = layerSettings.getReferenceSettings(false).getRefOrientation(false);
				if (i1 != null)
					atts.addAttribute("", "", "refOrientation", CDATA, i1.toString());
				i1 = layerSettings.getReferenceSettings(false).getRefStyle(false);
				if (i1 != null)
					atts.addAttribute("", "", "refStyle", CDATA, i1.toString());
				i1 = layerSettings.getReferenceSettings(false).getRefLineType(false);
				if (i1 != null)
					atts.addAttribute("", "", "refLineType", CDATA, i1.toString());
				Float f1 = layerSettings.getReferenceSettings(false).getRefLineSize(false);
				if (f1 != null)
					atts.addAttribute("", "", "refLineSize", CDATA, f1.toString());
				i1 = layerSettings.getReferenceSettings(false).getRefLineColor(false);
				if (i1 != null)
					atts.addAttribute("", "", "refLineColor", CDATA, i1.toString());
			}
			// getScriptSettings(false) is dereferenced without a check, so it must be non-null;
			// the script is written only when a script value exists, reports a script object, and
			// that object is non-null.
			if (layerSettings.getScriptSettings(false).scriptValue != null && layerSettings.getScriptSettings(false).scriptValue.hasScriptObject() &&
					layerSettings.getScriptSettings(false).scriptValue.getScriptObject() != null) {
				atts.addAttribute("", "", "script", CDATA, layerSettings.getScriptSettings(false).scriptValue.getScriptObject().scriptToString());
			}
			// clssIndex is always added, so even settings with every getter null yield an
			// ATTRIBUTES element holding this one attribute.
			atts.addAttribute("", "", "clssIndex", CDATA, Integer.toString(layerSettings.getClssSettings().currentIndex));

			// Only when this method created the list does it write the element, which has
			// attributes and no children.
			if (!newAtts) {
				hd.startElement("", "", "ATTRIBUTES", atts);
				hd.endElement("", "", "ATTRIBUTES");
			}
		}
	}

	/**
	 * Writes object-level paint settings with the same attribute names as writeLayerAttributes,
	 * minus the hid/act, draw method, view scale, image, reference, script and clssIndex entries;
	 * paintSettings must be non-null since there is no type check.
	 */
	public void writeObjectAttributes(TransformerHandler hd, ObjectSettings paintSettings, AttributesImpl atts) throws SAXException {
		// Same contract as in writeLayerAttributes: a supplied list is only filled, a null list
		// makes this method write its own ATTRIBUTES element.
		boolean newAtts = true;
		if (atts == null) {
			atts = new AttributesImpl();
			newAtts = false;
		}
		// Each null getter result leaves its attribute out, so an object with no overrides writes
		// an ATTRIBUTES element with no attributes at all when the list is created here.
		Integer i= paintSettings.getFillType(false);
		if (i != null)
			atts.addAttribute("", "", "fillType", CDATA, i.toString());
		i= paintSettings.getFillColor1(false);
		if (i != null)
			atts.addAttribute("", "", "fillColor1", CDATA, i.toString());
		i= paintSettings.getFillColor2(false);
		if (i != null)
			atts.addAttribute("", "", "fillColor2", CDATA, i.toString());

		Double d= paintSettings.getAlpha(false);
		if (d != null)
			atts.addAttribute("", "", "fill_alpha", CDATA, d.toString());

		i= paintSettings.getLineType(false);
		if (i != null)
			atts.addAttribute("", "", "lineType", CDATA, i.toString());
		i= paintSettings.getLineDrawType(false);
		if (i != null)
			atts.addAttribute("", "", "lineDrawType", CDATA, i.toString());
		Float f= paintSettings.getLineSize(false);
		if (f != null)
			atts.addAttribute("", "", "lineSize", CDATA, f.toString());
		f= paintSettings.getLineSize1(false);
		if (f != null)
			atts.addAttribute("", "", "lineSize1", CDATA, f.toString());
		f= paintSettings.getLineSize2(false);
		if (f != null)
			atts.addAttribute("", "", "lineSize2", CDATA, f.toString());
		i= paintSettings.getLineColor(false);
		if (i != null)
			atts.addAttribute("", "", "lineColor", CDATA, i.toString());

		i= paintSettings.getCoordType(false);
		if (i != null)
			atts.addAttribute("", "", "pointsType", CDATA, i.toString());
		d= paintSettings.getCoordSize(false);
		if (d != null)
			atts.addAttribute("", "", "pointsSize", CDATA, d.toString());

		Boolean b= paintSettings.getDrawNum(false);
		if (b != null)
			atts.addAttribute("", "", "isDrawNum", CDATA, b.toString());
		String s= paintSettings.getPrefix(false);
		if (s != null)
			atts.addAttribute("", "", "prefix", CDATA, s);
		i= paintSettings.getCoordColor(false);
		if (i != null)
			atts.addAttribute("", "", "pointsColor", CDATA, i.toString());
		b= paintSettings.getViewSelPoint(false);
		if (b != null)
			atts.addAttribute("", "", "viewSelPoint", CDATA, b.toString());

		i= paintSettings.getNumeration(false);
		if (i != null)
			atts.addAttribute("", "", "numeration", CDATA, i.toString());
		i= paintSettings.getNumerationDir(false);
		if (i != null)
			atts.addAttribute("", "", "numerationDir", CDATA, i.toString());
		b= paintSettings.getEnableSymbolMode(false);
		if (b != null)
			atts.addAttribute("", "", "isEnableSymbolMode", CDATA, b.toString());
		i= paintSettings.getGeneralizationLimit(false);
		if (i != null)
			atts.addAttribute("", "", "generalizationLimit", CDATA, i.toString());
		d= paintSettings.getSymbolSize(false);
		if (d != null)
			atts.addAttribute("", "", "symbolSize", CDATA, d.toString());
		i= paintSettings.getSymbolType(false);
		if (i != null)
			atts.addAttribute("", "", "symbolType", CDATA, i.toString());
		i= paintSettings.getSymbolColor(false);
		if (i != null)
			atts.addAttribute("", "", "symbolColor", CDATA, i.toString());
		SymbolContainer advSymbol= paintSettings.getAdvSymbol(false);
		if (advSymbol != null)
			atts.addAttribute("", "", "advSymbol", CDATA, advSymbol.toString());
		b= paintSettings.getDrawLenght(false);
		if (b != null)
			atts.addAttribute("", "", "isDrawLenght", CDATA, b.toString());
		i= paintSettings.getLenghtAccuracy(false);
		if (i != null)
			atts.addAttribute("", "", "lengthAccuracy", CDATA, i.toString());

		i= paintSettings.getSpecSymbolType(false);
		if (i != null)
			atts.addAttribute("", "", "specSymbolType", CDATA, i.toString());
		d= paintSettings.getSpecSymbolSize(false);
		if (d != null)
			atts.addAttribute("", "", "specSymbolSize", CDATA, d.toString());
		d= paintSettings.getSpecSymbolDist(false);
		if (d != null)
			atts.addAttribute("", "", "specSymbolDist", CDATA, d.toString());
		i= paintSettings.getSpecSymbolOrient(false);
		if (i != null)
			atts.addAttribute("", "", "specSymbolOrient", CDATA, i.toString());
		i= paintSettings.getSpecSymbolPlace(false);
		if (i != null)
			atts.addAttribute("", "", "specSymbolPlace", CDATA, i.toString());
		d= paintSettings.getMinPointDist(false);
		if (d != null)
			atts.addAttribute("", "", "minPointDist", CDATA, d.toString());

		i= paintSettings.getLineTypeInGPPoints(false);
		if (i != null)
			atts.addAttribute("", "", "lineTypeInGPPoints", CDATA, i.toString());
		i= paintSettings.getPointTypeInGPPoints(false);
		if (i != null)
			atts.addAttribute("", "", "pointTypeInGPPoints", CDATA, i.toString());

		b= paintSettings.getShowText(false);
		if (b != null)
			atts.addAttribute("", "", "showText", CDATA, b.toString());

		b= paintSettings.getLinkScriptToObject(false);
		if (b != null)
			atts.addAttribute("", "", "linkScriptToObject", CDATA, b.toString());
		b= paintSettings.getFixObjectScript(false);
		if (b != null)
			atts.addAttribute("", "", "fixObjectScript", CDATA, b.toString());
		i= paintSettings.getZeroBoundScale(false);
		if (i != null)
			atts.addAttribute("", "", "zeroBoundScale", CDATA, i.toString());

		// This text block matches the one in writeLayerAttributes name for name; a change to
		// either should be made in both, or the two outputs will diverge.
		if (paintSettings.getTextSettings(false) != null) {
			Boolean b1= paintSettings.getTextSettings(false).getDrawTextBorder(false);
			if (b1 != null)
				atts.addAttribute("", "", "isDrawTextBorder", CDATA, b1.toString());
			b1= paintSettings.getTextSettings(false).getDrawUnderline(false);
			if (b1 != null)
				atts.addAttribute("", "", "isDrawUnderline", CDATA, b1.toString());
			b1= paintSettings.getTextSettings(false).getResizableFont(false);
			if (b1 != null)
				atts.addAttribute("", "", "isResizableFont", CDATA, b1.toString());
			b1= paintSettings.getTextSettings(false).getLinear(false);
			if (b1 != null)
				atts.addAttribute("", "", "isLinear", CDATA, b1.toString());

			Integer i1= paintSettings.getTextSettings(false).getTextAligment(false);
			if (i1 != null)
				atts.addAttribute("", "", "textAligment", CDATA, i1.toString());
			i1= paintSettings.getTextSettings(false).getTextHAligment(false);
			if (i1 != null)
				atts.addAttribute("", "", "textHAligment", CDATA, i1.toString());
			i1= paintSettings.getTextSettings(false).getTextColor(false);
			if (i1 != null)
				atts.addAttribute("", "", "textColor", CDATA, i1.toString());
			i1= paintSettings.getTextSettings(false).getBackgroundColor(false);
			if (i1 != null) {
				atts.addAttribute("", "", "textBColor", CDATA, i1.toString());
				// As in the layer writer, a background value of -1 (0xffffffff) also adds
				// textBWhite with value "0".
				if (i1 == 0xffffffff)
					atts.addAttribute("", "", "textBWhite", CDATA, "0");
			}
			if (paintSettings.getTextSettings(false).getTextFont(false) != null) {
				atts.addAttribute("", "", "textFontName", CDATA, paintSettings.getTextSettings(false).getTextFont(false).getName());
				atts.addAttribute("", "", "textFontStyle", CDATA, Integer.toString(paintSettings.getTextSettings(false).getTextFont(false).getStyle()));
				atts.addAttribute("", "", "textFontSize", CDATA, Integer.toString(paintSettings.getTextSettings(false).getTextFont(false).getSize()));
			}
			Double d1= paintSettings.getTextSettings(false).getAngle(false);
			if (d1 != null)
				atts.addAttribute("", "", "textAngle", CDATA, d1.toString());
			b1= paintSettings.getTextSettings(false).getCircle(false);
			if (b1 != null)
				atts.addAttribute("", "", "circle", CDATA, b1.toString());
			d1= paintSettings.getTextSettings(false).getDiametr(false);
			if (d1 != null)
				atts.addAttribute("", "", "textDiametr", CDATA, d1.toString());
			d1= paintSettings.getTextSettings(false).getTextGeneralization(false);
			if (d1 != null)
				atts.addAttribute("", "", "textGeneralization", CDATA, d1.toString());
			String s1= paintSettings.getTextSettings(false).getTextPrefix(false);
			if (s1 != null)
				atts.addAttribute("", "", "textPrefix", CDATA, s1.toString());
		}

		// Unlike the layer writer, this runs whatever the values, because there is no type check
		// to skip it.
		if (!newAtts) {
			hd.startElement("", "", "ATTRIBUTES", atts);
			hd.endElement("", "", "ATTRIBUTES");
		}
	}

	/**
	 * Writes the four scale fields as attributes of one empty SCALE_VALUE element; String.valueOf
	 * turns numbers and any null field into text without throwing.
	 */
	public void writeScale(TransformerHandler hd, ScaleValue val) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "", "defaultScale", CDATA, String.valueOf(val.defaultScale));
		atts.addAttribute("", "", "scaleType", CDATA, String.valueOf(val.scaleType));
		atts.addAttribute("", "", "userScale", CDATA, String.valueOf(val.userScale));
		atts.addAttribute("", "", "zone", CDATA, String.valueOf(val.zone));
		hd.startElement("", "", "SCALE_VALUE", atts);
		hd.endElement("", "", "SCALE_VALUE");
	}

	/**
	 * Writes one empty element per grid, in list order. The grid's visibility, step and parameters
	 * become attributes, and each parameter value is cast to the type expected for its name.
	 */
	public void writeGrid(TransformerHandler hd, GridManager gridManager) throws SAXException {
		for (int i = 0; i < gridManager.getGrids().size(); i++) {
			Grid grid = (Grid) gridManager.getGrids().get(i);
			AttributesImpl atts = new AttributesImpl();
			atts.addAttribute("", "", "visible", CDATA, String.valueOf(grid.isVisible()));
			atts.addAttribute("", "", "step", CDATA, String.valueOf(grid.getStep()));
			// getRGB packs the color into one int, so the color is written as a signed decimal
			// number rather than as separate components.
			atts.addAttribute("", "", "color", CDATA, String.valueOf((((Color) grid.getParameter("gridColor").getValue()).getRGB())));
			atts.addAttribute("", "", "drawCoords", CDATA, String.valueOf((((Boolean) grid.getParameter("drawCoords").getValue()).booleanValue())));
			Font f = (Font) grid.getParameter("coordsFont").getValue();
			// The font is flattened into one attribute value; for example, a bold 12-point Serif
			// font gives name='Serif'style='1'size='12' with no spaces between the parts.
			atts.addAttribute("", "", "coordsFont", CDATA, "name='"+f.getName()+"'style='"+f.getStyle()+"'size='"+f.getSize()+'\'');

			// Only cross grids carry crossSize, so other grid kinds never read that parameter.
			if (grid instanceof CrossGrid) {
				atts.addAttribute("", "", "crossSize", CDATA, String.valueOf(((Double) grid.getParameter("crossSize").getValue()).doubleValue()));
			}
			// The element name is the grid's own name field, so each grid kind produces a
			// differently named element rather than a shared GRID tag.
			hd.startElement("", "", grid.name, atts);
			hd.endElement("", "", grid.name);
		}
	}

	/**
	 * Writes one SET element: its attributes, then in order the graphic set XML, METASOURCE,
	 * GPAIRS, a standalone ATTRIBUTES element for the set's layer settings, and SCRIPTS.
	 */
	public void writeSet(TransformerHandler hd, RGPParams.GOSet set) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		// The data type is written as its enum ordinal, so reordering that enum changes the
		// numbers in the output.
		atts.addAttribute("", "", "metaSourceType", CDATA, String.valueOf(set.dataType.ordinal()));
		if (set.layerName != null)
			atts.addAttribute("", "", "layerName", CDATA, set.layerName);
		// A non-null graphic set forces Standalone regardless of set.layerSourceType; either way
		// the value written is the ordinal minus one, so an ordinal of 2 is written as 1 and
		// ordinal 0 as -1.
		if (set.gs != null)
			atts.addAttribute("", "", "layerSourceType", CDATA, Integer.toString(LayerSourceType.Standalone.ordinal() - 1));
		else
			atts.addAttribute("", "", "layerSourceType", CDATA, Integer.toString(set.layerSourceType.ordinal() - 1));
		if (set.tableId != null)
			atts.addAttribute("", "", "tableId", CDATA, set.tableId);
		atts.addAttribute("", "", "layerId", CDATA, Integer.toString(set.layerId));
		atts.addAttribute("", "", "join", CDATA, Boolean.toString(set.join));
		atts.addAttribute("", "", "contNum", CDATA, Integer.toString(set.contNum));
		atts.addAttribute("", "", "pointNum", CDATA, Integer.toString(set.pointNum));
		// objectsInXML is written as "true" for every set, whatever the set holds.
		atts.addAttribute("", "", "objectsInXML", CDATA, Boolean.toString(true));
		atts.addAttribute("", "", "fromFile", CDATA, Boolean.toString(set.fromFile));
		atts.addAttribute("", "", "viewIfEmpty", CDATA, Boolean.toString(set.viewIfEmpty));
		atts.addAttribute("", "", "needReadSettings", CDATA, Boolean.toString(set.needReadSettings));
		// External bank ids are joined into one attribute value with commas between them.
		if (set.externalBankIds != null)
			atts.addAttribute("", "", "externalBankIds", CDATA, new StringUtil().listToString(set.externalBankIds, ","));
		if (set.filter != null)
			atts.addAttribute("", "", "filter", CDATA, set.filter.toString());
		hd.startElement("", "", "SET", atts);
		// The graphic set writes its own XML inside SET only for non-common params; for common
		// params the set still reports Standalone above but its objects are not written.
		if(!params.isCommon() && set.gs != null)
			set.gs.toXML(hd);
        // The meta source is written as the text content of METASOURCE, with its full length
        // passed to characters.
        if (set.metaSource != null) {
			hd.startElement("", "", "METASOURCE", emptyAttrs);
			hd.characters(set.metaSource.toCharArray(), 0, set.metaSource.length());
			hd.endElement("", "", "METASOURCE");
		}
		if (set.objects != null) {
			hd.startElement("", "", "GPAIRS", emptyAttrs);
			// Each pair becomes an empty GPAIR element; String.valueOf turns a null description
			// into the text "null" rather than omitting the name.
			for (GPair pair : set.objects) {
				AttributesImpl atts1 = new AttributesImpl();
				atts1.addAttribute("", "", "graphId", CDATA, String.valueOf(pair.graphId));
				atts1.addAttribute("", "", "name", CDATA, String.valueOf(pair.description));
				hd.startElement("", "", "GPAIR", atts1);
				hd.endElement("", "", "GPAIR");
			}
			hd.endElement("", "", "GPAIRS");
		}
		// Passing null makes writeLayerAttributes write its own ATTRIBUTES element inside SET, and
		// nothing at all when the set's settings are not LayerSettings.
		writeLayerAttributes(hd, set.getSettings(false), null);
		// As with SETS, a null or empty script list writes no SCRIPTS element; otherwise each
		// script string becomes the text of one SCRIPT element, in list order.
		if (set.scripts != null && set.scripts.size() > 0) {
			hd.startElement("", "", "SCRIPTS", emptyAttrs);
			for (int i = 0; i < set.scripts.size(); i++) {
				hd.startElement("", "", "SCRIPT", emptyAttrs);
				String s = set.scripts.get(i);
				hd.characters(s.toCharArray(), 0, s.length());
				hd.endElement("", "", "SCRIPT");
			}
			hd.endElement("", "", "SCRIPTS");
		}
		hd.endElement("", "", "SET");
	}
}
