/*
 * Holds the line-drawing paint settings of one graphic element, where each field may be null to
 * mean "not set here, take it from the parent". Each getter with lookParent true resolves a null
 * field by walking up the owner's parent chain, skipping one GFReference level, until some
 * ancestor's LineSettings has the value. toVector turns the effective values into label/value rows
 * for an editor, fromVector reads those rows back in the same order, and resetByNum clears a field
 * by that same row index. toXML writes only the locally set fields, as attributes of an empty
 * LINE_SETTINGS element.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.LineDrawTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.LineTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SpecOrientContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SpecPlaceContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SpecTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;

import java.awt.Color;
import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class LineSettings extends CoordinateSettings {
	private static final long serialVersionUID = -2392279798227206412L;

	public static final int LINE_DRAW_TYPE = 0;
	public static final int IN_DRAW_TYPE = 1;
	public static final int OUT_DRAW_TYPE = 2;
	
	/**
	 * Each nullable field below is null until set locally; null makes the matching getter with
	 * lookParent true fall back to the parent chain.
	 */
	protected Integer lineType = null;

	protected Integer lineDrawType = null;

	protected Float lineSize = null;

	protected Float lineSize1 = null;

	protected Float lineSize2 = null;

	/**
	 * Packed colour int as produced by Color.getRGB in fromVector; toVector turns it back into a
	 * Color.
	 */
	protected Integer lineColor = null;

	protected Integer lenghtAccuracy = null;

	protected Boolean isDrawLenght = null;

	protected Integer specSymbolType = null;

	protected Double specSymbolSize = null;

	protected Double specSymbolDist = null;

	protected Integer specSymbolOrient = null;

	protected Integer specSymbolPlace = null;

	protected Double minPointDist = null;

	/**
	 * Builds a fresh instance rather than calling Object.clone, copies every inherited and line
	 * field through copySettings, then shares the same owner reference so parent lookups still
	 * resolve.
	 */
	public Object clone() throws CloneNotSupportedException {
		LineSettings ls = new LineSettings();
		ls.copySettings(this);
		ls.setOwner(getOwner());
		return ls;
	}

	/**
	 * The superclass clears its own fields first; afterwards every line field here is null, so
	 * every getter with lookParent true takes its value from the parent chain.
	 */
	public void resetAllSettings() {
		super.resetAllSettings();

		lineType = null;
		lineDrawType = null;
		lineSize = null;
		lineSize1 = null;
		lineSize2 = null;
		lineColor = null;
		lenghtAccuracy = null;
		isDrawLenght = null;
		specSymbolType = null;
		specSymbolSize = null;
		specSymbolDist = null;
		specSymbolOrient = null;
		specSymbolPlace = null;
		minPointDist = null;
	}

	/**
	 * The superclass part is copied from any PaintSettings; the line fields are copied only when
	 * the source is also a LineSettings and are otherwise left as they were. The wrapper values
	 * are immutable, so sharing the references works the same as copying the values.
	 */
	public void copySettings(PaintSettings link) {
		super.copySettings(link);

		if (link instanceof LineSettings == false)
			return;

		lineType = ((LineSettings) link).lineType;
		lineDrawType = ((LineSettings) link).lineDrawType;
		lineSize = ((LineSettings) link).lineSize;
		lineSize1 = ((LineSettings) link).lineSize1;
		lineSize2 = ((LineSettings) link).lineSize2;
		lineColor = ((LineSettings) link).lineColor;
		lenghtAccuracy = ((LineSettings) link).lenghtAccuracy;
		isDrawLenght = ((LineSettings) link).isDrawLenght;

		specSymbolType = ((LineSettings) link).specSymbolType;
		specSymbolSize = ((LineSettings) link).specSymbolSize;
		specSymbolDist = ((LineSettings) link).specSymbolDist;
		specSymbolOrient = ((LineSettings) link).specSymbolOrient;
		specSymbolPlace = ((LineSettings) link).specSymbolPlace;

		minPointDist = ((LineSettings) link).minPointDist;
	}

	/**
	 * Replaces every null field with its value resolved through the parent chain, so later changes
	 * in a parent no longer reach this object. The owner and its ancestors must already be in
	 * place, or the lookups fail.
	 */
	public void setNotNullSettings() {
		super.setNotNullSettings();
		lineType = getLineType(true);
		lineDrawType = getLineDrawType(true);
		lineSize = getLineSize(true);
		lineSize1 = getLineSize1(true);
		lineSize2 = getLineSize2(true);
		lineColor = getLineColor(true);
		lenghtAccuracy = getLenghtAccuracy(true);
		isDrawLenght = getDrawLenght(true);
		specSymbolType = getSpecSymbolType(true);
		specSymbolSize = getSpecSymbolSize(true);
		specSymbolDist = getSpecSymbolDist(true);
		specSymbolOrient = getSpecSymbolOrient(true);
		specSymbolPlace = getSpecSymbolPlace(true);
		minPointDist = getMinPointDist(true);
	}

	/**
	 * Row numbers 0 to 13 follow the order of this class's own rows in toVector, counted without
	 * the superclass rows; for example 6 clears isDrawLenght and 7 clears lenghtAccuracy. Any
	 * other number changes nothing, and no superclass field is touched.
	 */
	public void resetByNum(int nRow) {
		switch (nRow) {
		case 0:
			lineType = null;
			return;
		case 1:
			lineDrawType = null;
			return;
		case 2:
			lineSize = null;
			return;
		case 3:
			lineSize1 = null;
			return;
		case 4:
			lineSize2 = null;
			return;
		case 5:
			lineColor = null;
			return;
		case 6:
			isDrawLenght = null;
			return;
		case 7:
			lenghtAccuracy = null;
			return;
		case 8:
			specSymbolType = null;
			return;
		case 9:
			specSymbolSize = null;
			return;
		case 10:
			specSymbolDist = null;
			return;
		case 11:
			specSymbolOrient = null;
			return;
		case 12:
			specSymbolPlace = null;
			return;
		case 13:
			minPointDist = null;
			return;
		}
	}

	/**
	 * Reads rows in the exact order toVector writes them and returns the index just past the last
	 * row consumed, so a subclass can go on from there. With fromThis false, reading starts at row
	 * 0, so the vector must begin with this class's rows.
	 */
	public int fromVector(Vector Settings, boolean fromThis) {
		int x = 0;
		if (fromThis) {
			// The superclass consumes its own leading rows and returns where this class's rows
			// begin.
			x = super.fromVector(Settings, true);
		}

		Object obj;
		// Element 1 of each row is the value; a null value leaves the field as it was instead of
		// clearing it. Because toVector fills rows with resolved values, an inherited value that
		// is still non-null when read back is stored locally from then on.
		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			lineType = ((LineTypeContainer) obj).getValue();

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			lineDrawType = ((LineDrawTypeContainer) obj).getValue();

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			lineSize = (Float) obj;

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			lineSize1 = (Float) obj;

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			lineSize2 = (Float) obj;

		obj = ((Vector) Settings.get(x++)).get(1);
		// The editor holds a Color, stored here as its packed int; getRGB includes the alpha byte.
		if (obj != null)
			lineColor = new Integer(((Color) obj).getRGB());

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			isDrawLenght = (Boolean) obj;

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			lenghtAccuracy = (Integer) obj;

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			specSymbolType = ((SpecTypeContainer) obj).getValue();

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			specSymbolSize = (Double) obj;

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			specSymbolDist = (Double) obj;

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			specSymbolOrient = ((SpecOrientContainer) obj).getValue();

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			specSymbolPlace = ((SpecPlaceContainer) obj).getValue();

		obj = ((Vector) Settings.get(x++)).get(1);
		if (obj != null)
			minPointDist = (Double) obj;

		return x;
	}

	/**
	 * Each row is a two-element Vector holding a localized label and the effective value taken
	 * with lookParent true, so the editor shows inherited values as well. The label gets
	 * SPECIFIC_COLOR only when the field is set on this object itself. Integer codes are wrapped
	 * in container types that fromVector unwraps with getValue. Example: lineSize null and parent
	 * width 2.0 gives a row with value 2.0 and a plain label.
	 */
	public Vector toVector(boolean addThis) {
		Vector settings;
		if (addThis) {
			// With addThis true the superclass rows come first, which matches fromVector starting
			// after them when fromThis is true.
			settings = super.toVector(true);
		}else
			settings = new Vector();

		Vector row;
		StringContainer sc;
		Color c;

		row = new Vector(2);
		sc = new StringContainer(LocaleResources.getString("report.line.type"));
		if (lineType != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(new LineTypeContainer(getLineType(true).intValue()));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(
				LocaleResources.getString("report.line.draw_type"));
		if (lineDrawType != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(new LineDrawTypeContainer(getLineDrawType(true).intValue()));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(LocaleResources.getString("report.line.width"));
		if (lineSize != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(getLineSize(true));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(
				LocaleResources.getString("report.line.width1"));
		if (lineSize1 != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(getLineSize1(true));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(
				LocaleResources.getString("report.line.width2"));
		if (lineSize2 != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(getLineSize2(true));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(LocaleResources.getString("report.color"));
		if (lineColor != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		// Color(int) treats the value as opaque RGB, so any alpha bits in the stored colour do not
		// show in the editor.
		c = new Color(getLineColor(true).intValue());
		row.add(c);
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(
				LocaleResources.getString("report.line.distance.show"));
		if (isDrawLenght != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(getDrawLenght(true));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(
				LocaleResources.getString("report.line.distance.accuracy"));
		if (lenghtAccuracy != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(getLenghtAccuracy(true));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(
				LocaleResources.getString("report.line.spec"));
		if (specSymbolType != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(new SpecTypeContainer(getSpecSymbolType(true).intValue()));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(LocaleResources
				.getString("report.line.spec_size"));
		if (specSymbolSize != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(getSpecSymbolSize(true));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(LocaleResources
				.getString("report.line.spec_dist"));
		if (specSymbolDist != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(getSpecSymbolDist(true));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(LocaleResources
				.getString("report.line.spec_orient"));
		if (specSymbolOrient != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(new SpecOrientContainer(getSpecSymbolOrient(true).intValue()));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(LocaleResources
				.getString("report.line.spec_place"));
		if (specSymbolPlace != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(new SpecPlaceContainer(getSpecSymbolPlace(true).intValue()));
		settings.add(row);

		row = new Vector(2);
		sc = new StringContainer(LocaleResources
				.getString("report.line.min_point_dist"));
		if (minPointDist != null)
			sc.setBColor(SPECIFIC_COLOR);
		row.add(sc);
		row.add(getMinPointDist(true));
		settings.add(row);

		return settings;
	}

	/**
	 * The superclass writes its output first, then one empty LINE_SETTINGS element whose
	 * attributes hold only the non-null fields, so inherited values are never written. A reader
	 * must match these exact attribute names.
	 */
	public void toXML(TransformerHandler hd) throws SAXException {
		super.toXML(hd);

		AttributesImpl attrs = new AttributesImpl();

		// Line settings
		if (lineType != null)
			attrs.addAttribute("", "", "lineType", "CDATA", lineType.toString());
		if (lineDrawType != null)
			attrs.addAttribute("", "", "lineDrawType", "CDATA", lineDrawType
					.toString());
		if (lineSize != null)
			attrs
					.addAttribute("", "", "lineSize", "CDATA", lineSize
							.toString());
		if (lineSize1 != null)
			attrs.addAttribute("", "", "lineSize1", "CDATA", lineSize1
					.toString());
		if (lineSize2 != null)
			attrs.addAttribute("", "", "lineSize2", "CDATA", lineSize2
					.toString());
		if (isDrawLenght != null)
			attrs.addAttribute("", "", "isDrawLenght", "CDATA", isDrawLenght
					.toString());
		if (lineColor != null)
			attrs.addAttribute("", "", "lineColor", "CDATA", lineColor
					.toString());
		if (lenghtAccuracy != null)
			attrs.addAttribute("", "", "lengthAccuracy", "CDATA",
					lenghtAccuracy.toString());

		// Spec settings
		if (specSymbolType != null)
			attrs.addAttribute("", "", "specSymbolType", "CDATA", specSymbolType
					.toString());
		if (specSymbolSize != null)
			attrs.addAttribute("", "", "specSymbolSize", "CDATA", specSymbolSize
					.toString());
		if (specSymbolDist != null)
			attrs.addAttribute("", "", "specSymbolDist", "CDATA", specSymbolDist
					.toString());
		if (specSymbolOrient != null)
			attrs.addAttribute("", "", "specSymbolOrient", "CDATA",
					specSymbolOrient.toString());

		if (specSymbolPlace != null)
			attrs.addAttribute("", "", "specSymbolPlace", "CDATA", specSymbolPlace
					.toString());

		if (minPointDist != null)
			attrs.addAttribute("", "", "minPointDist", "CDATA", minPointDist
					.toString());

		hd.startElement("", "", "LINE_SETTINGS", attrs);
		hd.endElement("", "", "LINE_SETTINGS");
	}

	/**
	 * With lookParent true and no local value, asks the owner's parent, or the grandparent when
	 * the parent is a GFReference, and recurses in the same way through that ancestor's settings.
	 * The recursion stops at the first ancestor whose own field is non-null. The ancestor's
	 * settings must be a LineSettings, or the cast throws ClassCastException. With lookParent
	 * false the local value, possibly null, is returned.
	 */
	public Integer getLineType(boolean lookParent) {
		if ((lineType == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			// A GFReference parent is passed over, so its settings are never consulted for this
			// value.
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true)).getLineType(true);
		}
		return lineType;
	}

	public void setLineType(Integer type) {
		lineType = type;
	}

	/**
	 * Resolves the draw type in the same way as getLineType, first locally, then through the
	 * parent chain.
	 */
	public Integer getLineDrawType(boolean lookParent) {
		if ((lineDrawType == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true))
					.getLineDrawType(true);
		}
		return lineDrawType;
	}

	public void setLineDrawType(Integer lDrawType) {
		lineDrawType = lDrawType;
	}

	/**
	 * Falls back to the ancestors' width in the same way as getLineType when no width is set here.
	 */
	public Float getLineSize(boolean lookParent) {
		if ((lineSize == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true)).getLineSize(true);
		}
		return lineSize;
	}

	public void setLineSize(Float size) {
		lineSize = size;
	}

	public Float getLineSize1(boolean lookParent) {
		if ((lineSize1 == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true)).getLineSize1(true);
		}
		return lineSize1;
	}

	public void setLineSize1(Float lineSize1) {
		this.lineSize1 = lineSize1;
	}

	public Float getLineSize2(boolean lookParent) {
		if ((lineSize2 == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true)).getLineSize2(true);
		}
		return lineSize2;
	}

	public void setLineSize2(Float gLineSize2) {
		lineSize2 = gLineSize2;
	}

	/**
	 * The returned int is the packed colour value, whether it is set locally or inherited.
	 */
	public Integer getLineColor(boolean lookParent) {
		if ((lineColor == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true)).getLineColor(true);
		}
		return lineColor;
	}

	/**
	 * The value is stored as given and read in toVector as a packed RGB colour; null makes the
	 * colour inherited.
	 */
	public void setLineColor(Integer index) {
		lineColor = index;
	}

	/**
	 * Resolves the accuracy in the same way as getLineType; toVector shows it next to the
	 * draw-length flag.
	 */
	public Integer getLenghtAccuracy(boolean lookParent) {
		if ((lenghtAccuracy == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true))
					.getLenghtAccuracy(true);
		}
		return lenghtAccuracy;
	}

	public void setLenghtAccuracy(Integer ai) {
		lenghtAccuracy = ai;
	}

	/**
	 * Returns the Boolean wrapper; with lookParent false a null result means the flag is not set
	 * on this object.
	 */
	public Boolean getDrawLenght(boolean lookParent) {
		if ((isDrawLenght == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true)).getDrawLenght(true);
		}
		return isDrawLenght;
	}

	public void setDrawLenght(Boolean value) {
		isDrawLenght = value;
	}

	/**
	 * Resolves the symbol type code through the parent chain when no code is set here; toVector
	 * wraps it in a SpecTypeContainer.
	 */
	public Integer getSpecSymbolType(boolean lookParent) {
		if ((specSymbolType == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true))
					.getSpecSymbolType(true);
		}
		return specSymbolType;
	}

	public void setSpecSymbolType(Integer ast) {
		specSymbolType = ast;
	}

	public Double getSpecSymbolSize(boolean lookParent) {
		if ((specSymbolSize == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true))
					.getSpecSymbolSize(true);
		}
		return specSymbolSize;
	}

	public void setSpecSymbolSize(Double ast) {
		specSymbolSize = ast;
	}

	public Double getSpecSymbolDist(boolean lookParent) {
		if ((specSymbolDist == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true))
					.getSpecSymbolDist(true);
		}
		return specSymbolDist;
	}

	public void setSpecSymbolDist(Double ast) {
		specSymbolDist = ast;
	}

	public Integer getSpecSymbolOrient(boolean lookParent) {
		if ((specSymbolOrient == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true))
					.getSpecSymbolOrient(true);
		}
		return specSymbolOrient;
	}

	public void setSpecSymbolOrient(Integer ast) {
		specSymbolOrient = ast;
	}

	public Integer getSpecSymbolPlace(boolean lookParent) {
		if ((specSymbolPlace == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true))
					.getSpecSymbolPlace(true);
		}
		return specSymbolPlace;
	}

	public void setSpecSymbolPlace(Integer ast) {
		specSymbolPlace = ast;
	}

	/**
	 * Resolves the minimum point distance in the same way as the other getters; with lookParent
	 * true a null result is possible only if the ancestor that ends the recursion holds null.
	 */
	public Double getMinPointDist(boolean lookParent) {
		if ((minPointDist == null) && (lookParent)) {
			Settingsable ggf;
			ggf = getOwner().getParent();
			if (ggf instanceof GFReference)
				ggf = ggf.getParent();
			return ((LineSettings) ggf.getSettings(true)).getMinPointDist(true);
		}
		return minPointDist;
	}

	/**
	 * Passing null makes the value inherited again, the same as resetByNum(13).
	 */
	public void setMinPointDist(Double ast) {
		minPointDist = ast;
	}

}
