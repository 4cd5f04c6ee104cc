/*
 * Copies display settings from SAX XML attribute lists onto existing settings objects, one
 * attribute name at a time. The parse*Settings methods each handle one concrete settings type
 * passed in as a PaintSettings, while parseMapAttributes, parseLayerAttributes and
 * parseObjectAttributes read one flat attribute list into a map, layer or object and the text,
 * image, script and reference settings nested under it. Every method writes a field only when its
 * attribute is present, so absent attributes keep whatever the object already held. Parsing goes
 * through the boxed valueOf methods, and later assignments in a method override earlier ones that
 * target the same field.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolContainer;
import com.galsavex.wc.util.FontManager;

import org.xml.sax.Attributes;

/**
 * Holds no state of its own; each static method changes only the settings object passed to it, so
 * the result depends only on that object's prior values and the given attributes.
 */
public class SettingsXmlRW {

	// object settings
	public static void parseObjectSettings(PaintSettings ps, Attributes atts) {
		// Casts ps to ObjectSettings on every write, so a ps of another type throws
		// ClassCastException at the first attribute that is present, after any earlier writes have
		// already happened; with no matching attributes nothing is cast at all.
		String value;

		// Attributes.getValue returns null for an absent attribute, which is the only case
		// skipped. A present but empty or non-numeric value such as "" or "12px" makes
		// Integer.valueOf throw NumberFormatException, ending the method with earlier fields
		// already set.
		value = atts.getValue("generalizationLimit");
		if (value != null) {
			((ObjectSettings) ps).generalizationLimit = Integer.valueOf(value);
		}
		value = atts.getValue("symbolType");
		if (value != null) {
			((ObjectSettings) ps).symbolType = Integer.valueOf(value);
		}
		value = atts.getValue("symbolSize");
		if (value != null) {
			((ObjectSettings) ps).symbolSize = Double.valueOf(value);
		}
		value = atts.getValue("symbolColor");
		if (value != null) {
			((ObjectSettings) ps).symbolColor = Integer.valueOf(value);
		}
		// This boolean form fills pointTypeInGPPoints with 3 when true and 0 otherwise. A numeric
		// pointTypeInGPPoints attribute read further down replaces it, so the boolean only counts
		// when the numeric attribute is absent.
		value = atts.getValue("isDrawPointsInGPPoints");
		if (value != null) {
			// Boolean.valueOf yields true only for "true" in any letter case; "yes", "1" or ""
			// give false and so select 0 rather than failing.
			if (Boolean.valueOf(value)) {
				((ObjectSettings) ps).pointTypeInGPPoints = new Integer(3);
			} else {
				((ObjectSettings) ps).pointTypeInGPPoints = new Integer(0);
			}
		}
		// Same pattern for lines: true selects 11, anything else 0, and the numeric
		// lineTypeInGPPoints attribute further down wins if both are given.
		value = atts.getValue("isDrawLinesInGPPoints");
		if (value != null) {
			if (Boolean.valueOf(value)) {
				((ObjectSettings) ps).lineTypeInGPPoints = new Integer(11);
			} else {
				((ObjectSettings) ps).lineTypeInGPPoints = new Integer(0);
			}
		}
		// Boolean attributes never throw; a misspelled value silently becomes false and overwrites
		// an existing true.
		value = atts.getValue("isEnableSymbolMode");
		if (value != null) {
			((ObjectSettings) ps).isEnableSymbolMode = Boolean.valueOf(value);
		}

		// text
		value = atts.getValue("showText");
		if (value != null) {
			((ObjectSettings) ps).showText = Boolean.valueOf(value);
		}

		// Both script flags are independent booleans; each follows the present-or-skip rule on its
		// own.
		value = atts.getValue("linkScriptToObject");
		if (value != null) {
			((ObjectSettings) ps).linkScriptToObject = Boolean.valueOf(value);
		}
		value = atts.getValue("fixObjectScript");
		if (value != null) {
			((ObjectSettings) ps).fixObjectScript = Boolean.valueOf(value);
		}
		// zeroBoundScale is parsed as a whole number, so a value such as "1.5" throws
		// NumberFormatException.
		value = atts.getValue("zeroBoundScale");
		if (value != null) {
			((ObjectSettings) ps).zeroBoundScale = Integer.valueOf(value);
		}

		// Read after isDrawPointsInGPPoints on purpose of order: with
		// isDrawPointsInGPPoints="true" and pointTypeInGPPoints="5", the field first becomes 3 and
		// then 5.
		value = atts.getValue("pointTypeInGPPoints");
		if (value != null) {
			((ObjectSettings) ps).pointTypeInGPPoints = Integer.valueOf(value);
		}
		value = atts.getValue("lineTypeInGPPoints");
		if (value != null) {
			((ObjectSettings) ps).lineTypeInGPPoints = Integer.valueOf(value);
		}
		// The raw attribute string is handed to SymbolContainer.getSymbolContainer and whatever it
		// returns replaces advSymbol.
		value = atts.getValue("advSymbol");
		if (value != null) {
			((ObjectSettings) ps).advSymbol = SymbolContainer.getSymbolContainer(value);
		}

	}

	/**
	 * Reads fill type, both fill colours and opacity into an AreaSettings; ps must be an
	 * AreaSettings once any of these attributes is present.
	 */
	public static void parseAreaSettings(PaintSettings ps, Attributes atts) {
		String value;

		value = atts.getValue("fillType");
		if (value != null) {
			((AreaSettings) ps).fillType = Integer.valueOf(value);
		}
		// Colours are parsed as signed decimal integers, so the XML must hold decimal text such as
		// "-16777216"; a hex form like "0xFF0000" throws NumberFormatException.
		value = atts.getValue("fillColor1");
		if (value != null) {
			((AreaSettings) ps).fillColor1 = Integer.valueOf(value);
		}
		value = atts.getValue("fillColor2");
		if (value != null) {
			((AreaSettings) ps).fillColor2 = Integer.valueOf(value);
		}
		// The XML name fill_alpha differs from the field alpha it sets, and it is parsed as a
		// double, so "0.5" is accepted.
		value = atts.getValue("fill_alpha");
		if (value != null) {
			((AreaSettings) ps).alpha = Double.valueOf(value);
		}
	}

	/**
	 * Reads stroke, colour, length labelling and spaced-symbol attributes into a LineSettings cast
	 * from ps.
	 */
	public static void parseLineSettings(PaintSettings ps, Attributes atts) {
		String value;

		value = atts.getValue("lineType");
		if (value != null) {
			((LineSettings) ps).lineType = Integer.valueOf(value);
		}
		value = atts.getValue("lineDrawType");
		if (value != null) {
			((LineSettings) ps).lineDrawType = Integer.valueOf(value);
		}
		value = atts.getValue("lineSize");
		// The three widths are parsed as floats and go through setters instead of direct field
		// writes, so any extra work those setters do runs for each width that is present.
		if (value != null) {
			((LineSettings) ps).setLineSize(Float.valueOf(value));
		}
		value = atts.getValue("lineSize1");
		if (value != null) {
			((LineSettings) ps).setLineSize1(Float.valueOf(value));
		}
		value = atts.getValue("lineSize2");
		if (value != null) {
			((LineSettings) ps).setLineSize2(Float.valueOf(value));
		}

		// The attribute name isDrawLenght is matched exactly as spelled; an XML file spelling it
		// differently is ignored.
		value = atts.getValue("isDrawLenght");
		if (value != null) {
			((LineSettings) ps).isDrawLenght = Boolean.valueOf(value);
		}
		value = atts.getValue("lineColor");
		if (value != null) {
			((LineSettings) ps).lineColor = Integer.valueOf(value);
		}
		// The XML name lengthAccuracy is stored in the field lenghtAccuracy; the two spellings
		// must stay as they are for existing files to load.
		value = atts.getValue("lengthAccuracy");
		if (value != null) {
			((LineSettings) ps).lenghtAccuracy = Integer.valueOf(value);
		}

		// The five specSymbol attributes are read independently, so a file may set only some of
		// them and keep the rest.
		value = atts.getValue("specSymbolType");
		if (value != null) {
			((LineSettings) ps).specSymbolType = Integer.valueOf(value);
		}
		value = atts.getValue("specSymbolSize");
		if (value != null) {
			((LineSettings) ps).specSymbolSize = Double.valueOf(value);
		}
		value = atts.getValue("specSymbolDist");
		if (value != null) {
			((LineSettings) ps).specSymbolDist = Double.valueOf(value);
		}
		value = atts.getValue("specSymbolOrient");
		if (value != null) {
			((LineSettings) ps).specSymbolOrient = Integer.valueOf(value);
		}
		value = atts.getValue("specSymbolPlace");
		if (value != null) {
			((LineSettings) ps).specSymbolPlace = Integer.valueOf(value);
		}
		// minPointDist is parsed as a double; "0" is accepted here, with no range check.
		value = atts.getValue("minPointDist");
		if (value != null) {
			((LineSettings) ps).minPointDist = Double.valueOf(value);
		}
	}

	/**
	 * Reads point-marker and numbering attributes into a CoordinateSettings cast from ps.
	 */
	public static void parseCoordinateSettings(PaintSettings ps, Attributes atts) {
		String value;
		value = atts.getValue("coordType");
		if (value != null) {
			((CoordinateSettings) ps).coordType = Integer.valueOf(value);
		}
		value = atts.getValue("coordSize");
		if (value != null) {
			((CoordinateSettings) ps).coordSize = Double.valueOf(value);
		}
		value = atts.getValue("isDrawNum");
		if (value != null) {
			((CoordinateSettings) ps).isDrawNum = Boolean.valueOf(value);
		}
		value = atts.getValue("viewSelPoint");
		if (value != null) {
			((CoordinateSettings) ps).viewSelPoint = Boolean.valueOf(value);
		}
		// The prefix is stored verbatim with no parsing, so an empty attribute stores "" rather
		// than leaving the old prefix.
		value = atts.getValue("prefix");
		if (value != null) {
			((CoordinateSettings) ps).prefix = value;
		}
		value = atts.getValue("coordColor");
		if (value != null) {
			((CoordinateSettings) ps).coordColor = Integer.valueOf(value);
		}
		// numeration and numerationDir are plain integers taken as written; no set of allowed
		// values is checked here.
		value = atts.getValue("numeration");
		if (value != null) {
			((CoordinateSettings) ps).numeration = Integer.valueOf(value);
		}
		value = atts.getValue("numerationDir");
		if (value != null) {
			((CoordinateSettings) ps).numerationDir = Integer.valueOf(value);
		}
	}

	/**
	 * Reads colour keying, visible-scale range, file location, print resolution and caching into
	 * an ImageSettings cast from ps.
	 */
	public static void parseImageSettings(PaintSettings ps, Attributes atts) {
		String value;
		value = atts.getValue("alphaColor");
		if (value != null) {
			((ImageSettings) ps).alphaColor = Integer.valueOf(value);
		}
		value = atts.getValue("color1");
		if (value != null) {
			((ImageSettings) ps).color1 = Integer.valueOf(value);
		}
		value = atts.getValue("color2");
		if (value != null) {
			((ImageSettings) ps).color2 = Integer.valueOf(value);
		}
		// Here alpha is a boolean, unlike the double fill_alpha of area settings; a value like
		// "0.5" becomes false instead of failing.
		value = atts.getValue("alpha");
		if (value != null) {
			((ImageSettings) ps).alpha = Boolean.valueOf(value);
		}
		// The XML name layerViewScaleType fills the field viewScaleType of the image settings.
		value = atts.getValue("layerViewScaleType");
		if (value != null) {
			((ImageSettings) ps).viewScaleType = Integer.valueOf(value);
		}
		// Minimum and maximum scale are read independently; nothing here checks that the minimum
		// is below the maximum.
		value = atts.getValue("minViewScale");
		if (value != null) {
			((ImageSettings) ps).minViewScale = Double.valueOf(value);
		}
		value = atts.getValue("maxViewScale");
		if (value != null) {
			((ImageSettings) ps).maxViewScale = Double.valueOf(value);
		}
		// The file path is stored as given; this method does not open or check the file.
		value = atts.getValue("imageFilePath");
		if (value != null) {
			((ImageSettings) ps).imageFilePath = value;
		}
		value = atts.getValue("printDPI");
		if (value != null) {
			((ImageSettings) ps).printDPI = Integer.valueOf(value);
		}
		value = atts.getValue("cacheImage");
		if (value != null) {
			((ImageSettings) ps).cacheImage = Boolean.valueOf(value);
		}
	}

	/**
	 * Reads line style and orientation for references into a ReferenceSettings cast from ps.
	 */
	public static void parseReferenceSettings(PaintSettings ps, Attributes atts) {
		String value;
		value = atts.getValue("refOrientation");
		if (value != null) {
			((ReferenceSettings) ps).refOrientation = Integer.valueOf(value);
		}
		value = atts.getValue("refStyle");
		if (value != null) {
			((ReferenceSettings) ps).refStyle = Integer.valueOf(value);
		}
		value = atts.getValue("refLineType");
		if (value != null) {
			((ReferenceSettings) ps).refLineType = Integer.valueOf(value);
		}
		// refLineSize is a float, so "0.75" is accepted, while the other reference fields need
		// whole numbers.
		value = atts.getValue("refLineSize");
		if (value != null) {
			((ReferenceSettings) ps).refLineSize = Float.valueOf(value);
		}
		value = atts.getValue("refLineColor");
		if (value != null) {
			((ReferenceSettings) ps).refLineColor = Integer.valueOf(value);
		}
	}

	/**
	 * Reads text content, layout, colours, angle, circular layout and font into a TextSettings
	 * cast from ps.
	 */
	public static void parseTextSettings(PaintSettings ps, Attributes atts) {
		String value;

		// text and alias are stored verbatim, so an empty attribute replaces the existing string
		// with "".
		value = atts.getValue("text");
		if (value != null) {
			((TextSettings) ps).text = value;
		}
		value = atts.getValue("alias");
		if (value != null) {
			((TextSettings) ps).alias = value;
		}
		value = atts.getValue("isResizableFont");
		if (value != null) {
			((TextSettings) ps).isResizableFont = Boolean.valueOf(value);
		}
		value = atts.getValue("isLinear");
		if (value != null) {
			((TextSettings) ps).isLinear = Boolean.valueOf(value);
		}
		value = atts.getValue("isDrawTextBorder");
		if (value != null) {
			((TextSettings) ps).isDrawTextBorder = Boolean.valueOf(value);
		}
		value = atts.getValue("isDrawUnderline");
		if (value != null) {
			((TextSettings) ps).isDrawUnderline = Boolean.valueOf(value);
		}
		value = atts.getValue("textAligment");
		if (value != null) {
			((TextSettings) ps).textAligment = Integer.valueOf(value);
		}
		value = atts.getValue("textHAligment");
		if (value != null) {
			((TextSettings) ps).textHAligment = Integer.valueOf(value);
		}
		value = atts.getValue("textColor");
		if (value != null) {
			((TextSettings) ps).textColor = Integer.valueOf(value);
		}
		// A stored -1 is remapped to 0x1FFFFFF straight away, so textBColor alone can never leave
		// -1 in backgroundColor.
		value = atts.getValue("textBColor");
		if (value != null) {
			((TextSettings) ps).backgroundColor = Integer.valueOf(value);
			if (((TextSettings) ps).backgroundColor == -1)
				((TextSettings) ps).backgroundColor = 0x1FFFFFF;
		}
		// Only the presence of textBWhite matters, not its value: even textBWhite="false" sets -1.
		// Since it runs after textBColor, textBColor="-1" with textBWhite present yields -1, while
		// textBColor="-1" alone yields 0x1FFFFFF.
		value = atts.getValue("textBWhite");
		if (value != null) {
			((TextSettings) ps).backgroundColor = -1;
		}
		value = atts.getValue("textAngle");
		if (value != null) {
			((TextSettings) ps).angle = Double.valueOf(value);
		}
		value = atts.getValue("circle");
		if (value != null) {
			((TextSettings) ps).circle = Boolean.valueOf(value);
		}
		// textDiametr is parsed as a double and stored in diametr.
		value = atts.getValue("textDiametr");
		if (value != null) {
			((TextSettings) ps).diametr = Double.valueOf(value);
		}
		value = atts.getValue("textGeneralization");
		if (value != null) {
			((TextSettings) ps).textGeneralization = Double.valueOf(value);
		}
		value = atts.getValue("textPrefix");
		if (value != null) {
			((TextSettings) ps).textPrefix = value;
		}
		// The font is rebuilt only when textFontName is present; size, bold and italic are
		// otherwise left unread, so textFontSize on its own changes nothing.
		value = atts.getValue("textFontName");
		if (value != null) {
			// Starting values used when the matching attribute is missing: size 10, not bold, not
			// italic.
			String name = "Serif";
			int size = 10;
			boolean bold = false;
			boolean italic = false;
			if (value != null) {
				name = value;
			}
			// value is reused from here on, so after this line it no longer holds the font name,
			// which was already copied into name.
			value = atts.getValue("textFontSize");
			if (value != null) {
				size = Integer.valueOf(value);
			}
			value = atts.getValue("textFontBold");
			if (value != null) {
				bold = Boolean.valueOf(value);
			}
			value = atts.getValue("textFontItalic");
			if (value != null) {
				italic = Boolean.valueOf(value);
			}

			// Style is a bit set with 1 for bold and 2 for italic: bold only gives 1, italic only
			// gives 2, both give 1 | 2 = 3.
			int style = 0;
			if (bold)
				style = 1; // bold
			if (italic)
				style = style | 2; // italic
			((TextSettings) ps).textFont = FontManager.getFont(name, style, size);
		}

	}

	/**
	 * get Map specific settings, then the Layer settings
	 */
	public static void parseMapAttributes(Attributes atts, MapSettings ms) {

		// Reads the three map-only attributes first, then fills the layer fields of the same
		// object, since a MapSettings is also passed as a LayerSettings.
		if (atts.getValue("scaleType") != null) {
			ms.scaleType = Integer.valueOf(atts.getValue("scaleType"));
		}
		if (atts.getValue("attachToPoints") != null) {
			ms.attachToPoints = Boolean.valueOf(atts.getValue("attachToPoints"));
		}
		if (atts.getValue("canEditBaseObjects") != null) {
			ms.canEditBaseObjects = Boolean.valueOf(atts.getValue("canEditBaseObjects"));
		}

		// Every attribute parseLayerAttributes knows is also read from this same list, so a map
		// element may carry any layer attribute.
		parseLayerAttributes(atts, ms);
	}

	/**
	 * get Layer specific settings
	 */
	public static void parseLayerAttributes(Attributes atts, LayerSettings ls) {

		// Reads one flat attribute list into a LayerSettings and into its nested image, text,
		// script, class and reference settings. Absent attributes leave fields unchanged, and a
		// malformed number throws NumberFormatException with earlier fields already written.
		if (atts.getValue("hid") != null) {
			ls.hid = Boolean.valueOf(atts.getValue("hid"));
		}
		if (atts.getValue("act") != null) {
			ls.act = Boolean.valueOf(atts.getValue("act"));
		}

		// drawMethod, layerViewScaleType and viewScale are all whole numbers; viewScale="1000.5"
		// throws.
		if (atts.getValue("drawMethod") != null) {
			ls.drawMethod = Integer.valueOf(atts.getValue("drawMethod"));
		}
		if (atts.getValue("layerViewScaleType") != null) {
			ls.layerViewScaleType = Integer.valueOf(atts.getValue("layerViewScaleType"));
		}
		if (atts.getValue("viewScale") != null) {
			ls.viewScale = Integer.valueOf(atts.getValue("viewScale"));
		}

		if (atts.getValue("fillType") != null) {
			ls.fillType = Integer.valueOf(atts.getValue("fillType"));
		}
		if (atts.getValue("lineType") != null) {
			ls.lineType = Integer.valueOf(atts.getValue("lineType"));
		}
		if (atts.getValue("lineDrawType") != null) {
			ls.lineDrawType = Integer.valueOf(atts.getValue("lineDrawType"));
		}
		if (atts.getValue("lineSize") != null) {
			ls.setLineSize(Float.valueOf(atts.getValue("lineSize")));
		}
		if (atts.getValue("lineSize1") != null) {
			ls.setLineSize1(Float.valueOf(atts.getValue("lineSize1")));
		}
		if (atts.getValue("lineSize2") != null) {
			ls.setLineSize2(Float.valueOf(atts.getValue("lineSize2")));
		}
		// The XML names pointsType, pointsSize and pointsColor fill the fields coordType,
		// coordSize and coordColor.
		if (atts.getValue("pointsType") != null) {
			ls.coordType = Integer.valueOf(atts.getValue("pointsType"));
		}
		if (atts.getValue("pointsSize") != null) {
			ls.coordSize = Double.valueOf(atts.getValue("pointsSize"));
		}
		if (atts.getValue("pointsColor") != null) {
			ls.coordColor = Integer.valueOf(atts.getValue("pointsColor"));
		}

		if (atts.getValue("lineColor") != null) {
			ls.lineColor = Integer.valueOf(atts.getValue("lineColor"));
		}
		if (atts.getValue("fillColor1") != null) {
			ls.fillColor1 = Integer.valueOf(atts.getValue("fillColor1"));
		}
		if (atts.getValue("fillColor2") != null) {
			ls.fillColor2 = Integer.valueOf(atts.getValue("fillColor2"));
		}
		// fill_alpha goes to the layer's own double alpha, while the attribute named alpha further
		// down goes to imageSettings.alpha as a boolean.
		if (atts.getValue("fill_alpha") != null) {
			ls.alpha = Double.valueOf(atts.getValue("fill_alpha"));
		}

		if (atts.getValue("generalizationLimit") != null) {
			ls.generalizationLimit = Integer.valueOf(atts.getValue("generalizationLimit"));
		}

		if (atts.getValue("isDrawLenght") != null) {
			ls.isDrawLenght = Boolean.valueOf(atts.getValue("isDrawLenght"));
		}
		if (atts.getValue("numeration") != null) {
			ls.numeration = Integer.valueOf(atts.getValue("numeration"));
		}
		if (atts.getValue("numerationDir") != null) {
			ls.numerationDir = Integer.valueOf(atts.getValue("numerationDir"));
		}
		// Same boolean-to-type rule as for objects: true gives 11, otherwise 0, unless
		// lineTypeInGPPoints further down overrides it.
		String value = atts.getValue("isDrawLinesInGPPoints");
		if (value != null) {
			if (Boolean.valueOf(value)) {
				ls.lineTypeInGPPoints = new Integer(11);
			} else {
				ls.lineTypeInGPPoints = new Integer(0);
			}
		}
		if (atts.getValue("isDrawNum") != null) {
			ls.isDrawNum = Boolean.valueOf(atts.getValue("isDrawNum"));
		}
		if (atts.getValue("viewSelPoint") != null) {
			ls.viewSelPoint = Boolean.valueOf(atts.getValue("viewSelPoint"));
		}

		// true gives 3, otherwise 0; the numeric pointTypeInGPPoints attribute read later takes
		// precedence.
		value = atts.getValue("isDrawPointsInGPPoints");
		if (value != null) {
			if (Boolean.valueOf(value)) {
				ls.pointTypeInGPPoints = new Integer(3);
			} else {
				ls.pointTypeInGPPoints = new Integer(0);
			}
		}
		if (atts.getValue("isEnableSymbolMode") != null) {
			ls.isEnableSymbolMode = Boolean.valueOf(atts.getValue("isEnableSymbolMode"));
		}

		// As in parseLineSettings, lengthAccuracy is written to lenghtAccuracy.
		if (atts.getValue("lengthAccuracy") != null) {
			ls.lenghtAccuracy = Integer.valueOf(atts.getValue("lengthAccuracy"));
		}

		if (atts.getValue("specSymbolType") != null) {
			ls.specSymbolType = Integer.valueOf(atts.getValue("specSymbolType"));
		}

		if (atts.getValue("specSymbolSize") != null) {
			ls.specSymbolSize = Double.valueOf(atts.getValue("specSymbolSize"));
		}

		if (atts.getValue("specSymbolDist") != null) {
			ls.specSymbolDist = Double.valueOf(atts.getValue("specSymbolDist"));
		}

		if (atts.getValue("specSymbolOrient") != null) {
			ls.specSymbolOrient = Integer.valueOf(atts.getValue("specSymbolOrient"));
		}

		if (atts.getValue("specSymbolPlace") != null) {
			ls.specSymbolPlace = Integer.valueOf(atts.getValue("specSymbolPlace"));
		}

		if (atts.getValue("minPointDist") != null) {
			ls.minPointDist = Double.valueOf(atts.getValue("minPointDist"));
		}

		if (atts.getValue("prefix") != null) {
			ls.prefix = atts.getValue("prefix");
		}
		if (atts.getValue("symbolSize") != null) {
			ls.symbolSize = Double.valueOf(atts.getValue("symbolSize"));
		}
		if (atts.getValue("symbolColor") != null) {
			ls.symbolColor = Integer.valueOf(atts.getValue("symbolColor"));
		}
		if (atts.getValue("symbolType") != null) {
			ls.symbolType = Integer.valueOf(atts.getValue("symbolType"));
		}
		if (atts.getValue("advSymbol") != null) {
			ls.advSymbol = SymbolContainer.getSymbolContainer(atts.getValue("advSymbol"));
		}
		// Image attributes use their own names here and are written into the nested imageSettings:
		// color to color1, alpha_color to alphaColor, image_min and image_max to the scale range,
		// image_gen to viewScaleType, image_path to imageFilePath and print_dpi to printDPI.
		if (atts.getValue("alpha") != null) {
			ls.imageSettings.alpha = Boolean.valueOf(atts.getValue("alpha"));
		}
		if (atts.getValue("color") != null) {
			ls.imageSettings.color1 = Integer.valueOf(atts.getValue("color"));
		}
		if (atts.getValue("color2") != null) {
			ls.imageSettings.color2 = Integer.valueOf(atts.getValue("color2"));
		}
		if (atts.getValue("alpha_color") != null) {
			ls.imageSettings.alphaColor = Integer.valueOf(atts.getValue("alpha_color"));
		}
		// Both scale bounds are doubles, read separately with no ordering check.
		if (atts.getValue("image_min") != null) {
			ls.imageSettings.minViewScale = Double.valueOf(atts.getValue("image_min"));
		}
		if (atts.getValue("image_max") != null) {
			ls.imageSettings.maxViewScale = Double.valueOf(atts.getValue("image_max"));
		}
		if (atts.getValue("image_gen") != null) {
			ls.imageSettings.viewScaleType = Integer.valueOf(atts.getValue("image_gen"));
		}
		if (atts.getValue("image_path") != null) {
			ls.imageSettings.imageFilePath = atts.getValue("image_path");
		}
		if (atts.getValue("print_dpi") != null) {
			ls.imageSettings.printDPI = Integer.valueOf(atts.getValue("print_dpi"));
		}
		if (atts.getValue("cacheImage") != null) {
			ls.imageSettings.cacheImage = Boolean.valueOf(atts.getValue("cacheImage"));
		}

		// text
		if (atts.getValue("showText") != null) {
			ls.showText = Boolean.valueOf(atts.getValue("showText"));
		}

		if (atts.getValue("linkScriptToObject") != null) {
			ls.linkScriptToObject = Boolean.valueOf(atts.getValue("linkScriptToObject"));
		}
		if (atts.getValue("fixObjectScript") != null) {
			ls.fixObjectScript = Boolean.valueOf(atts.getValue("fixObjectScript"));
		}
		if (atts.getValue("zeroBoundScale") != null) {
			ls.zeroBoundScale = Integer.valueOf(atts.getValue("zeroBoundScale"));
		}

		// These numeric values are read after the two boolean forms, so with
		// isDrawLinesInGPPoints="false" and lineTypeInGPPoints="7" the field ends as 7.
		if (atts.getValue("pointTypeInGPPoints") != null) {
			ls.pointTypeInGPPoints = Integer.valueOf(atts.getValue("pointTypeInGPPoints"));
		}
		if (atts.getValue("lineTypeInGPPoints") != null) {
			ls.lineTypeInGPPoints = Integer.valueOf(atts.getValue("lineTypeInGPPoints"));
		}

		// text
		if (atts.getValue("isDrawTextBorder") != null) {
			// Every text write goes through getTextSettings(true) instead of the textSettings
			// field.
			ls.getTextSettings(true).isDrawTextBorder = Boolean.valueOf(atts.getValue("isDrawTextBorder"));
		}
		if (atts.getValue("isDrawUnderline") != null) {
			ls.getTextSettings(true).isDrawUnderline = Boolean.valueOf(atts.getValue("isDrawUnderline"));
		}
		if (atts.getValue("isResizableFont") != null) {
			ls.getTextSettings(true).isResizableFont = Boolean.valueOf(atts.getValue("isResizableFont"));
		}
		if (atts.getValue("isLinear") != null) {
			ls.getTextSettings(true).isLinear = Boolean.valueOf(atts.getValue("isLinear"));
		}
		if (atts.getValue("textAligment") != null) {
			ls.getTextSettings(true).textAligment = Integer.valueOf(atts.getValue("textAligment"));
		}
		if (atts.getValue("textHAligment") != null) {
			ls.getTextSettings(true).textHAligment = Integer.valueOf(atts.getValue("textHAligment"));
		}
		if (atts.getValue("textColor") != null) {
			ls.getTextSettings(true).textColor = Integer.valueOf(atts.getValue("textColor"));
		}
		// The same remap as parseTextSettings: -1 from textBColor becomes 0x1FFFFFF, and a present
		// textBWhite of any value then sets -1.
		if (atts.getValue("textBColor") != null) {
			ls.getTextSettings(true).backgroundColor = Integer.valueOf(atts.getValue("textBColor"));
			if (ls.getTextSettings(true).backgroundColor == -1)
				ls.getTextSettings(true).backgroundColor = 0x1FFFFFF;
		}
		if (atts.getValue("textBWhite") != null) {
			ls.getTextSettings(true).backgroundColor = -1;
		}
		// Unlike parseTextSettings, the font here is set only when textFontName, textFontStyle and
		// textFontSize are all present, and the style is taken as a ready integer; name "Serif",
		// style "3" and size "12" give a bold italic 12-point font, while a missing size leaves
		// the font as it was.
		String fName = null;
		if (atts.getValue("textFontName") != null) {
			fName = atts.getValue("textFontName");
		}
		Integer fStyle = null;
		if (atts.getValue("textFontStyle") != null) {
			fStyle = Integer.valueOf(atts.getValue("textFontStyle"));
		}
		Integer fSize = null;
		if (atts.getValue("textFontSize") != null) {
			fSize = Integer.valueOf(atts.getValue("textFontSize"));
		}
		if (fName != null && fStyle != null && fSize != null) {
			ls.textSettings.textFont = FontManager.getFont(fName, fStyle, fSize);
		}

		if (atts.getValue("textAngle") != null) {
			ls.getTextSettings(true).angle = Double.valueOf(atts.getValue("textAngle"));
		}
		if (atts.getValue("circle") != null) {
			ls.getTextSettings(true).circle = Boolean.valueOf(atts.getValue("circle"));
		}
		if (atts.getValue("textDiametr") != null) {
			ls.getTextSettings(true).diametr = Double.valueOf(atts.getValue("textDiametr"));
		}

		if (atts.getValue("textGeneralization") != null) {
			ls.getTextSettings(true).textGeneralization = Double.valueOf(atts.getValue("textGeneralization"));
		}

		if (atts.getValue("textPrefix") != null) {
			ls.getTextSettings(true).textPrefix = atts.getValue("textPrefix");
		}

		// script
		if (atts.getValue("script") != null) {
			// The script attribute is stored verbatim as selectionTemp of the nested script
			// settings.
			ls.scriptSettings.selectionTemp = atts.getValue("script");
		}

		// Integer.parseInt is used here, and it throws NumberFormatException just as valueOf does
		// for text like "" or "a".
		if (atts.getValue("clssIndex") != null) {
			ls.clssSettings.currentIndex = Integer.parseInt(atts.getValue("clssIndex"));
		}

		// Reference attributes share the names used by parseReferenceSettings but land in the
		// nested referenceSettings; value2 is a separate local from the earlier value.
		String value2 = atts.getValue("refOrientation");
		if (value2 != null) {
			ls.referenceSettings.refOrientation = Integer.valueOf(value2);
		}
		value2 = atts.getValue("refStyle");
		if (value2 != null) {
			ls.referenceSettings.refStyle = Integer.valueOf(value2);
		}
		value2 = atts.getValue("refLineType");
		if (value2 != null) {
			ls.referenceSettings.refLineType = Integer.valueOf(value2);
		}
		value2 = atts.getValue("refLineSize");
		if (value2 != null) {
			ls.referenceSettings.refLineSize = Float.valueOf(value2);
		}
		value2 = atts.getValue("refLineColor");
		if (value2 != null) {
			ls.referenceSettings.refLineColor = Integer.valueOf(value2);
		}
	}

	/**
	 * get Object specific settings
	 */
	public static void parseObjectAttributes(Attributes atts, ObjectSettings ls) {

		// Reads an object's own attributes with the same names and rules as the matching part of
		// parseLayerAttributes, but without the layer visibility, drawing-method, image, script,
		// class and reference attributes.
		if (atts.getValue("fillType") != null) {
			ls.fillType = Integer.valueOf(atts.getValue("fillType"));
		}
		if (atts.getValue("lineType") != null) {
			ls.lineType = Integer.valueOf(atts.getValue("lineType"));
		}
		if (atts.getValue("lineDrawType") != null) {
			ls.lineDrawType = Integer.valueOf(atts.getValue("lineDrawType"));
		}
		if (atts.getValue("lineSize") != null) {
			ls.setLineSize(Float.valueOf(atts.getValue("lineSize")));
		}
		if (atts.getValue("lineSize1") != null) {
			ls.setLineSize1(Float.valueOf(atts.getValue("lineSize1")));
		}
		if (atts.getValue("lineSize2") != null) {
			ls.setLineSize2(Float.valueOf(atts.getValue("lineSize2")));
		}

		// As for layers, pointsType, pointsSize and pointsColor fill coordType, coordSize and
		// coordColor.
		if (atts.getValue("pointsType") != null) {
			ls.coordType = Integer.valueOf(atts.getValue("pointsType"));
		}
		if (atts.getValue("pointsSize") != null) {
			ls.coordSize = Double.valueOf(atts.getValue("pointsSize"));
		}
		if (atts.getValue("pointsColor") != null) {
			ls.coordColor = Integer.valueOf(atts.getValue("pointsColor"));
		}

		if (atts.getValue("lineColor") != null) {
			ls.lineColor = Integer.valueOf(atts.getValue("lineColor"));
		}
		if (atts.getValue("fillColor1") != null) {
			ls.fillColor1 = Integer.valueOf(atts.getValue("fillColor1"));
		}
		if (atts.getValue("fillColor2") != null) {
			ls.fillColor2 = Integer.valueOf(atts.getValue("fillColor2"));
		}
		if (atts.getValue("fill_alpha") != null) {
			ls.alpha = Double.valueOf(atts.getValue("fill_alpha"));
		}

		if (atts.getValue("generalizationLimit") != null) {
			ls.generalizationLimit = Integer.valueOf(atts.getValue("generalizationLimit"));
		}

		if (atts.getValue("isDrawLenght") != null) {
			ls.isDrawLenght = Boolean.valueOf(atts.getValue("isDrawLenght"));
		}
		// true gives 11, otherwise 0, and a later lineTypeInGPPoints attribute overrides it.
		String value = atts.getValue("isDrawLinesInGPPoints");
		if (value != null) {
			if (Boolean.valueOf(value)) {
				ls.lineTypeInGPPoints = new Integer(11);
			} else {
				ls.lineTypeInGPPoints = new Integer(0);
			}
		}
		if (atts.getValue("isDrawNum") != null) {
			ls.isDrawNum = Boolean.valueOf(atts.getValue("isDrawNum"));
		}
		if (atts.getValue("viewSelPoint") != null) {
			ls.viewSelPoint = Boolean.valueOf(atts.getValue("viewSelPoint"));
		}
		if (atts.getValue("numeration") != null) {
			ls.numeration = Integer.valueOf(atts.getValue("numeration"));
		}
		if (atts.getValue("numerationDir") != null) {
			ls.numerationDir = Integer.valueOf(atts.getValue("numerationDir"));
		}
		// true gives 3, otherwise 0, and a later pointTypeInGPPoints attribute overrides it.
		value = atts.getValue("isDrawPointsInGPPoints");
		if (value != null) {
			if (Boolean.valueOf(value)) {
				ls.pointTypeInGPPoints = new Integer(3);
			} else {
				ls.pointTypeInGPPoints = new Integer(0);
			}
		}
		if (atts.getValue("isEnableSymbolMode") != null) {
			ls.isEnableSymbolMode = Boolean.valueOf(atts.getValue("isEnableSymbolMode"));
		}

		if (atts.getValue("lengthAccuracy") != null) {
			ls.lenghtAccuracy = Integer.valueOf(atts.getValue("lengthAccuracy"));
		}

		if (atts.getValue("specSymbolType") != null) {
			ls.specSymbolType = Integer.valueOf(atts.getValue("specSymbolType"));
		}

		if (atts.getValue("specSymbolSize") != null) {
			ls.specSymbolSize = Double.valueOf(atts.getValue("specSymbolSize"));
		}

		if (atts.getValue("specSymbolDist") != null) {
			ls.specSymbolDist = Double.valueOf(atts.getValue("specSymbolDist"));
		}

		if (atts.getValue("specSymbolOrient") != null) {
			ls.specSymbolOrient = Integer.valueOf(atts.getValue("specSymbolOrient"));
		}

		if (atts.getValue("specSymbolPlace") != null) {
			ls.specSymbolPlace = Integer.valueOf(atts.getValue("specSymbolPlace"));
		}

		if (atts.getValue("minPointDist") != null) {
			ls.minPointDist = Double.valueOf(atts.getValue("minPointDist"));
		}

		if (atts.getValue("prefix") != null) {
			ls.prefix = atts.getValue("prefix");
		}
		if (atts.getValue("symbolSize") != null) {
			ls.symbolSize = Double.valueOf(atts.getValue("symbolSize"));
		}
		if (atts.getValue("symbolColor") != null) {
			ls.symbolColor = Integer.valueOf(atts.getValue("symbolColor"));
		}
		if (atts.getValue("symbolType") != null) {
			ls.symbolType = Integer.valueOf(atts.getValue("symbolType"));
		}
		// As in parseObjectSettings, the raw string goes to SymbolContainer.getSymbolContainer and
		// the result replaces advSymbol.
		if (atts.getValue("advSymbol") != null) {
			ls.advSymbol = SymbolContainer.getSymbolContainer(atts.getValue("advSymbol"));
		}

		// text
		if (atts.getValue("showText") != null) {
			ls.showText = Boolean.valueOf(atts.getValue("showText"));
		}

		if (atts.getValue("linkScriptToObject") != null) {
			ls.linkScriptToObject = Boolean.valueOf(atts.getValue("linkScriptToObject"));
		}
		if (atts.getValue("fixObjectScript") != null) {
			ls.fixObjectScript = Boolean.valueOf(atts.getValue("fixObjectScript"));
		}
		if (atts.getValue("zeroBoundScale") != null) {
			ls.zeroBoundScale = Integer.valueOf(atts.getValue("zeroBoundScale"));
		}

		// Read after both boolean forms, so an explicit numeric type always wins over
		// isDrawPointsInGPPoints or isDrawLinesInGPPoints.
		if (atts.getValue("pointTypeInGPPoints") != null) {
			ls.pointTypeInGPPoints = Integer.valueOf(atts.getValue("pointTypeInGPPoints"));
		}
		if (atts.getValue("lineTypeInGPPoints") != null) {
			ls.lineTypeInGPPoints = Integer.valueOf(atts.getValue("lineTypeInGPPoints"));
		}

		// text
		if (atts.getValue("isDrawTextBorder") != null) {
			ls.getTextSettings(true).isDrawTextBorder = Boolean.valueOf(atts.getValue("isDrawTextBorder"));
		}
		if (atts.getValue("isDrawUnderline") != null) {
			ls.getTextSettings(true).isDrawUnderline = Boolean.valueOf(atts.getValue("isDrawUnderline"));
		}
		if (atts.getValue("isResizableFont") != null) {
			ls.getTextSettings(true).isResizableFont = Boolean.valueOf(atts.getValue("isResizableFont"));
		}
		if (atts.getValue("isLinear") != null) {
			ls.getTextSettings(true).isLinear = Boolean.valueOf(atts.getValue("isLinear"));
		}
		if (atts.getValue("textAligment") != null) {
			ls.getTextSettings(true).textAligment = Integer.valueOf(atts.getValue("textAligment"));
		}
		if (atts.getValue("textHAligment") != null) {
			ls.getTextSettings(true).textHAligment = Integer.valueOf(atts.getValue("textHAligment"));
		}
		if (atts.getValue("textColor") != null) {
			ls.getTextSettings(true).textColor = Integer.valueOf(atts.getValue("textColor"));
		}
		// Unlike the layer and text parsers, -1 is stored as read here with no remap.
		if (atts.getValue("textBColor") != null) {
			ls.getTextSettings(true).backgroundColor = Integer.valueOf(atts.getValue("textBColor"));
		}
		// Presence of textBTrans, whatever its value, sets 0x1FFFFFF after textBColor was read, so
		// textBColor="-1" with textBTrans present ends as 0x1FFFFFF, and textBColor="-1" alone
		// stays -1.
		if (atts.getValue("textBTrans") != null) {
			ls.getTextSettings(true).backgroundColor = 0x1FFFFFF;
		}
		// The font is set only when name, style and size are all present, following the same rule
		// as in parseLayerAttributes.
		String fName = null;
		if (atts.getValue("textFontName") != null) {
			fName = atts.getValue("textFontName");
		}
		Integer fStyle = null;
		if (atts.getValue("textFontStyle") != null) {
			fStyle = Integer.valueOf(atts.getValue("textFontStyle"));
		}
		Integer fSize = null;
		if (atts.getValue("textFontSize") != null) {
			fSize = Integer.valueOf(atts.getValue("textFontSize"));
		}
		if (fName != null && fStyle != null && fSize != null) {
			ls.textSettings.textFont = FontManager.getFont(fName, fStyle, fSize);
		}

		if (atts.getValue("textAngle") != null) {
			ls.getTextSettings(true).angle = Double.valueOf(atts.getValue("textAngle"));
		}
		if (atts.getValue("circle") != null) {
			ls.getTextSettings(true).circle = Boolean.valueOf(atts.getValue("circle"));
		}
		if (atts.getValue("textDiametr") != null) {
			ls.getTextSettings(true).diametr = Double.valueOf(atts.getValue("textDiametr"));
		}

		if (atts.getValue("textGeneralization") != null) {
			ls.getTextSettings(true).textGeneralization = Double.valueOf(atts.getValue("textGeneralization"));
		}

		// textPrefix is stored verbatim, so an empty attribute stores "" as the prefix.
		if (atts.getValue("textPrefix") != null) {
			ls.getTextSettings(true).textPrefix = atts.getValue("textPrefix");
		}
	}

}
