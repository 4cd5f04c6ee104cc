/*
 * Defines each report and element style as an enum constant that carries a Type, a label key, an
 * XML attribute name, a default value and a set of Constraint values. The ConstrPair arguments
 * become an EnumMap when each constant is built, and that map is never changed afterwards. Choice
 * styles take their allowed values from the nested value enums. Each of those enums except
 * DrawModeList prints a short token through toString. conformType combines the Type with the
 * Unchecked constraint to turn an incoming value into the Java type the style stores, and it does
 * not apply bounds or choice lists.
 */
package com.galsavex.wc.report.element;

import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.FontManager;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/**
 * One constant per style property: a label key, an XML attribute name, a default value and
 * optional constraints. Constraints are looked up with getConstraint; a style without a given
 * constraint returns null.
 */
public enum Style {
	// non-Element Styles
    ReportSourceMode(Type.ChoiceEnum, "style.report.sourcemode",
    				 "srcmode", ReportSourceModeList.Sql,
    				 new ConstrPair(Constraint.ChoiceValues,
    						 		ReportSourceModeList.class.getEnumConstants()),
    				 new ConstrPair(Constraint.ChoiceTranslate,
    						 		true)),

	/**
	 * Editable choice, so any value between 0.05 and 10.0 is accepted, not only the listed steps.
	 */
	ReportViewScale(Type.ChoiceDouble, "style.report.view.scale",
					"view-scale", Double.valueOf(1.0),
					new ConstrPair(Constraint.ChoiceValues,
								   new Double[]{
									0.25, 0.5, 0.75, 1.0, 1.25, 1.5, 2.0
					}),
					new ConstrPair(Constraint.ChoiceEditable, true),
					new ConstrPair(Constraint.DoubleMinimum, 0.05),
					new ConstrPair(Constraint.DoubleMaximum, 10.0),
					new ConstrPair(Constraint.DoublePrecision, 1)),

	/**
	 * Uses the same four PageHeaderVisibilityList tokens as PageFooterVisibility, and both default
	 * to Always.
	 */
	PageHeaderVisibility(Type.ChoiceEnum, "style.pageheader.visibility",
						 "headcolon", PageHeaderVisibilityList.Always,
						 new ConstrPair(Constraint.ChoiceValues,
								 		PageHeaderVisibilityList.class.getEnumConstants()),
						 new ConstrPair(Constraint.ChoiceTranslate, true)),

	/**
	 * Shares its value enum and its default with PageHeaderVisibility, so the choices are the same
	 * four tokens, "always" through "no-both".
	 */
	PageFooterVisibility(Type.ChoiceEnum, "style.pagefooter.visibility",
						 "bottomcolon", PageHeaderVisibilityList.Always,
						 new ConstrPair(Constraint.ChoiceValues,
								 		PageHeaderVisibilityList.class.getEnumConstants()),
						 new ConstrPair(Constraint.ChoiceTranslate, true)),

	/**
	 * Defaults to 1 with a minimum of 0 and no maximum.
	 */
	FirstPageNumber(Type.Integer, "style.report.page.first",
					"first-page-number", 1,
					new ConstrPair(Constraint.IntegerMinimum, 0)),

	/**
	 * Defaults to 0, which is also the lowest value allowed.
	 */
	PageCount(Type.Integer, "style.report.page.count",
			  "page-count", 0,
			  new ConstrPair(Constraint.IntegerMinimum, 0)),

	GraphSourceCommon(Type.BooleanYesNo, "style.report.graph.source.common",
					  "source-common", Boolean.FALSE),

	/**
	 * Defaults to GraphJoinList.Default, which prints as "default". TogetherLine prints as
	 * "togline".
	 */
	GraphJoin(Type.ChoiceEnum, "style.report.graph.join",
			  "join-type", GraphJoinList.Default,
			  new ConstrPair(Constraint.ChoiceValues,
					  		 GraphJoinList.class.getEnumConstants()),
			  new ConstrPair(Constraint.ChoiceTranslate, true)),

	GraphCreateCoords(Type.BooleanYesNo, "style.graph.createcoords",
					  "create-coords", Boolean.FALSE),

	KeepTogether(Type.BooleanYesNo, "style.keep.together",
				 "keep-together", Boolean.FALSE),

	/**
	 * ForcePageBreakList.None and ResizeList.None belong to different enums, yet both print
	 * "none".
	 */
	ForcePageBreak(Type.ChoiceEnum, "style.page.break",
				   "force-page-break", ForcePageBreakList.None,
				   new ConstrPair(Constraint.ChoiceValues,
						   		  ForcePageBreakList.class.getEnumConstants()),
				   new ConstrPair(Constraint.ChoiceTranslate, true)),

	/**
	 * Internal type, so conformType returns any value unchanged. The default prints "Constructor"
	 * because DrawModeList has no token.
	 */
	DrawMode(Type.Internal, "style.drawmode",
			 "draw-mode", DrawModeList.Constructor),

	// common Element Style set
	Visible(Type.BooleanYesNo, "style.visible",
			"visible", Boolean.TRUE),

	Printable(Type.BooleanYesNo, "style.printable",
			  "printable", Boolean.TRUE),

	/**
	 * Shares ResizeList and its default None with ResizeSection.
	 */
	Resize(Type.ChoiceEnum, "style.resize",
		   "resize", ResizeList.None,
		   new ConstrPair(Constraint.ChoiceValues,
				   		  ResizeList.class.getEnumConstants()),
		   new ConstrPair(Constraint.ChoiceTranslate, true)),

	/**
	 * Uses the same XML name "resize" as Resize, so the XML name alone does not tell these two
	 * styles apart.
	 */
	ResizeSection(Type.ChoiceEnum, "style.section.resize",
		   	      "resize", ResizeList.None,
		   	      new ConstrPair(Constraint.ChoiceValues,
				   		  		 ResizeList.class.getEnumConstants()),
		   	      new ConstrPair(Constraint.ChoiceTranslate, true)),

	/**
	 * The default is null, and ColorAllowAbsent TRUE makes that absence a valid value.
	 */
	BorderColor(Type.Color, "style.border.color",
				"border-color", null,
				new ConstrPair(Constraint.ColorAllowAbsent, Boolean.TRUE)),

	/**
	 * Default times Multiplier: 0.283464566929134 * 0.35277777777777775 = 0.1; the maximum
	 * 28.34645669291339 gives 10.0. The multiplier is 25.4 / 72.
	 */
	BorderWidth(Type.Double, "style.border.width",
				"border-width", Double.valueOf(0.283464566929134),
				new ConstrPair(Constraint.DoubleMinimum, 0.0),
				new ConstrPair(Constraint.DoubleMaximum, Double.valueOf(28.34645669291339)),
				new ConstrPair(Constraint.DoublePrecision, 2),
				new ConstrPair(Constraint.Multiplier, 0.35277777777777775)),

	/**
	 * Like BorderColor, it has a null default that absence is allowed to cover. The autoboxed true
	 * equals Boolean.TRUE.
	 */
	BackgroundColor(Type.Color, "style.background.color",
					"background-color", null,
					new ConstrPair(Constraint.ColorAllowAbsent, true)),

	/**
	 * ColorAllowAbsent is false, so this style always has a colour, starting from Color.BLACK.
	 */
	ForegroundColor(Type.Color, "style.foreground.color",
					"foreground-color", Color.BLACK,
					new ConstrPair(Constraint.ColorAllowAbsent, false)),

	/**
	 * Same constraints as ForegroundColor, with a light gray default.
	 */
	SelectionColor(Type.Color, "style.selection.color",
				   "selection-color", Color.LIGHT_GRAY,
				   new ConstrPair(Constraint.ColorAllowAbsent, false)),

	FontBold(Type.BooleanYesNo, "style.font.bold",
			 "font-bold", Boolean.FALSE),

	FontItalic(Type.BooleanYesNo, "style.font.italic",
			   "font-italic", Boolean.FALSE),

	FontUnderline(Type.BooleanYesNo, "style.font.underline",
				  "font-underline", Boolean.FALSE),

    /**
     * The choice list is read from FontManager once, when this enum is initialised. Fonts that
     * appear later are not in it.
     */
    FontName(Type.ChoiceString, "style.font.name",
    		 "font-name", "Serif",
    		 new ConstrPair(Constraint.ChoiceValues,
    				 		FontManager.getFontArray()),
    		 new ConstrPair(Constraint.ChoiceEditable, false),
    		 new ConstrPair(Constraint.ChoiceTranslate, false),
    		 new ConstrPair(Constraint.ChoiceIgnoreCase, true)),

    /**
     * Editable choice, so sizes outside the list are accepted if they are between 1 and 1638.
     */
    FontSize(Type.ChoiceInteger, "style.font.size",
    		 "font-size", 12,
    		 new ConstrPair(Constraint.ChoiceValues,
    				 		new Integer[] {
    						 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72
    		 }),
    		 new ConstrPair(Constraint.ChoiceEditable, true),
    		 new ConstrPair(Constraint.IntegerMinimum, 1),
    		 new ConstrPair(Constraint.IntegerMaximum, 1638)),

	/**
	 * The paragraph metrics through ParaSpaceLine share one pattern: default 0.0, two-decimal
	 * precision and the 25.4 / 72 Multiplier. They have no bounds, so negative values are not
	 * refused by any constraint. For example, 10.0 times the Multiplier gives about 3.53.
	 */
	ParaIndentFirst(Type.Double, "style.para.indent.first",
					"indent-first", Double.valueOf(0.0),
					new ConstrPair(Constraint.DoublePrecision, 2),
					new ConstrPair(Constraint.Multiplier, 0.35277777777777775)),

	ParaIndentLeft(Type.Double, "style.para.indent.left",
				   "indent-left", Double.valueOf(0.0),
				   new ConstrPair(Constraint.DoublePrecision, 2),
				   new ConstrPair(Constraint.Multiplier, 0.35277777777777775)),

	ParaIndentRight(Type.Double, "style.para.indent.right",
					"indent-right", Double.valueOf(0.0),
					new ConstrPair(Constraint.DoublePrecision, 2),
					new ConstrPair(Constraint.Multiplier, 0.35277777777777775)),

	ParaSpaceAbove(Type.Double, "style.para.space.above",
				   "space-above", Double.valueOf(0.0),
				   new ConstrPair(Constraint.DoublePrecision, 2),
				   new ConstrPair(Constraint.Multiplier, 0.35277777777777775)),

	ParaSpaceBelow(Type.Double, "style.para.space.below",
				   "space-below", Double.valueOf(0.0),
				   new ConstrPair(Constraint.DoublePrecision, 2),
				   new ConstrPair(Constraint.Multiplier, 0.35277777777777775)),

	ParaSpaceLine(Type.Double, "style.para.space.line",
				  "space-line", Double.valueOf(0.0),
				  new ConstrPair(Constraint.DoublePrecision, 2),
				  new ConstrPair(Constraint.Multiplier, 0.35277777777777775)),

    /**
     * Defaults to Left, which prints "left".
     */
    ParaAlign(Type.ChoiceEnum, "style.para.align",
    		  "align", ParaAlignList.Left,
    		  new ConstrPair(Constraint.ChoiceValues,
    				  		 ParaAlignList.class.getEnumConstants()),
    		  new ConstrPair(Constraint.ChoiceTranslate, true)),

    /**
     * This style has a null XML name, so getXmlName returns null for it.
     */
    ParaHasLineBreaks(Type.BooleanYesNo, "style.para.hlb",
    				  null, Boolean.FALSE),

	// common field Style set
    Accumulation(Type.ChoiceEnum, "style.accum",
    			 "accum", AccumulationList.None,
    			 new ConstrPair(Constraint.ChoiceValues,
    					 		AccumulationList.class.getEnumConstants()),
    			 new ConstrPair(Constraint.ChoiceTranslate, true)),

    /**
     * Unchecked makes conformType return any value unchanged, null included.
     */
    ControlValue(Type.Text, "style.control.value",
    			 "value", "",
    			 new ConstrPair(Constraint.Unchecked, Boolean.TRUE)),

    /**
     * Unchecked like ControlValue, so conformType returns the text as given, null included.
     */
    OnFormat(Type.Text, "style.onformat",
    		 "on-format", "",
    		 new ConstrPair(Constraint.Unchecked, Boolean.TRUE)),

    OnPostFormat(Type.Text, "style.onpostformat",
    		 	 "on-post-format", "",
    		 	 new ConstrPair(Constraint.Unchecked, Boolean.TRUE)),

    /**
     * Script returning the report's data set in place of the main facts; blank means the main
     * facts are used.
     */
    ReportSourceFunction(Type.Text, "style.report.sourcefunction",
    		 	 "source-function", "",
    		 	 new ConstrPair(Constraint.Unchecked, Boolean.TRUE)),

    // Geometric Styles
    CoordinateX(Type.Double, "style.coordinate.x",
    			"x", Double.valueOf(0.0),
    			new ConstrPair(Constraint.DoublePrecision, 2),
    			new ConstrPair(Constraint.Multiplier, 0.35277777777777775),
    			new ConstrPair(Constraint.DoubleMinimum, 0.0)),

    /**
     * The coordinates have a minimum of 0.0 and no maximum, unlike the paragraph metrics, which
     * have no minimum.
     */
    CoordinateY(Type.Double, "style.coordinate.y",
    			"y", Double.valueOf(0.0),
    			new ConstrPair(Constraint.DoublePrecision, 2),
    			new ConstrPair(Constraint.Multiplier, 0.35277777777777775),
    			new ConstrPair(Constraint.DoubleMinimum, 0.0)),

    /**
     * Width and Height take the coordinates' constraints: precision 2, the 25.4 / 72 Multiplier
     * and a minimum of 0.0. Their 0.0 default sits exactly on that minimum.
     */
    Width(Type.Double, "style.width",
    	  "width", Double.valueOf(0.0),
    	  new ConstrPair(Constraint.DoublePrecision, 2),
    	  new ConstrPair(Constraint.Multiplier, 0.35277777777777775),
    	  new ConstrPair(Constraint.DoubleMinimum, 0.0)),

    Height(Type.Double, "style.height",
    	   "height", Double.valueOf(0.0),
    	   new ConstrPair(Constraint.DoublePrecision, 2),
    	   new ConstrPair(Constraint.Multiplier, 0.35277777777777775),
    	   new ConstrPair(Constraint.DoubleMinimum, 0.0)),

	// others
	Name(Type.Text, "style.name",
		 "name", ""),
		 
    /**
     * The maximum is Integer.MAX_VALUE, so in practice only the lower bound of 0 restricts the
     * value.
     */
    Identificator(Type.Integer, "style.id",
    			  "id", Integer.valueOf(0),
    			  new ConstrPair(Constraint.IntegerMinimum, 0),
    			  new ConstrPair(Constraint.IntegerMaximum, Integer.valueOf(Integer.MAX_VALUE))),

    /**
     * Internal type, so conformType accepts any object even though the default is a Boolean.
     */
    SectionResizeFix(Type.Internal, "style.section.resize.fix",
    		  "resize-fix", Boolean.FALSE),

    /**
     * IntegerSpin goes through the same INTEGER conversion in conformType as Integer. The range 0
     * to 9999 is held here only as constraints.
     */
    PaneLayer(Type.IntegerSpin, "style.pane.layer",
    		  "layer", Integer.valueOf(0),
    		  new ConstrPair(Constraint.IntegerMinimum, 0),
    		  new ConstrPair(Constraint.IntegerMaximum, 9999)),

    PaneReadOnly(Type.BooleanYesNo, "style.pane.readonly",
    			 "read-only", Boolean.FALSE),

    PaneFixedBound(Type.BooleanYesNo, "style.pane.fixedbound",
    			   "fixed-bound", Boolean.FALSE),

	/**
	 * The default is null. conformType converts non-null values with the FieldTypes BLOB code.
	 */
	Image(Type.ImageStream, "style.image",
		  "image", null),

	/**
	 * Defaults to Scale ("scale"). Proportional prints as "prop".
	 */
	ImageResize(Type.ChoiceEnum, "style.image.resize",
				"image-resize", ImageResizeList.Scale,
				new ConstrPair(Constraint.ChoiceValues,
						  	   ImageResizeList.class.getEnumConstants()),
						  	   new ConstrPair(Constraint.ChoiceTranslate, true)),

	/**
	 * 1.00 * 100.0 = 100, so a scale of 0.01 to 10.00 becomes 1 to 1000.
	 */
	ImageScale(Type.Double, "style.image.scale",
			   "image-scale", Double.valueOf(1.00),
			   new ConstrPair(Constraint.DoubleMinimum, 0.01),
			   new ConstrPair(Constraint.DoubleMaximum, 10.00),
			   new ConstrPair(Constraint.DoublePrecision, 2),
			   new ConstrPair(Constraint.Multiplier, 100.0)),

	/**
	 * The default is null, and it is not Unchecked, so conformType returns null for null and
	 * converts anything else to a string.
	 */
	TextData(Type.Text, "style.textdata",
			 "textdata", null),

	TableHasHeader(Type.BooleanYesNo, "style.table.hasheader",
				   "has-header", Boolean.FALSE),

    /**
     * Name of the text pane whose overflowing text a linked text pane continues.
     */
    LinkPaneName(Type.Text, "style.link.panename",
    		   "link-pane", null),

    /**
     * The panel is given as a class name string; it is checked only where that name is resolved.
     */
    LinkSource(Type.Dialog, "style.link.source",
    		   "link-source", null,
    		   new ConstrPair(Constraint.DialogPanel,
    				   		  "com.galsavex.wc.report.propdialogs.LinkPanel"),
    		   new ConstrPair(Constraint.Immutable, Boolean.FALSE));

	private static final long serialVersionUID = 6005493556047796897L;

	////////// Style Types //////////
	public static enum Type {
		/**
		 * conformType groups these constants: Double with ChoiceDouble, and Integer with
		 * ChoiceInteger and IntegerSpin. ChoiceString shares the string conversion with Text,
		 * while ChoiceEnum, Dialog and Internal pass through unchanged.
		 */
		Text, Integer, IntegerSpin, Double, ChoiceEnum, ChoiceString, ChoiceInteger, ChoiceDouble, Color,
		BooleanYesNo, ImageStream, Dialog, Internal
	}

	/**
	 * Values are stored as plain Object, so each reader must cast them. In the constants above,
	 * flags hold Booleans, bounds, precision and Multiplier hold numbers, ChoiceValues holds the
	 * choice list and DialogPanel holds a class name string.
	 */
	public static enum Constraint {
		TextMaxLength, IntegerMinimum, IntegerMaximum,
		DoubleMaximum, DoubleMinimum, DoublePrecision, Multiplier,
		ChoiceValues, ChoiceEditable, ChoiceIgnoreCase, ChoiceTranslate, ValuesFuncName,
		ColorAllowAbsent,
		DialogPanel, Immutable,
		Unchecked
	}

	/**
	 * Passed to the constructor. If the same key appears twice, the later value replaces the
	 * earlier one.
	 */
	private static class ConstrPair {
		/**
		 * The enclosing constructor reads these private fields directly, which Java allows from
		 * the outer type.
		 */
		private Constraint key;
		private Object value;
		private ConstrPair(Constraint key, Object value) {
			this.key = key;
			this.value = value;
		}
	}

	////////// Enum Style Value Types //////////
	public static enum ReportSourceModeList {
		/**
		 * toString returns these digit strings instead of the constant names. For example, the
		 * ReportSourceMode default Sql prints "2".
		 */
		Non("0"), Frm("1"), Sql("2"), Alt("3"), Obj("4"), Abr("5"), Grf("6"), Scr("7");
		private String name;
		ReportSourceModeList(String name){
			this.name = name;
		}

		/**
		 * Overrides the default, so printing a constant gives its token while name() still gives
		 * the Java constant name.
		 */
		@Override
		public String toString() {
		    return name;
		}
	}

	/**
	 * For example, NoHeader prints as "no-header".
	 */
	public static enum PageHeaderVisibilityList {
		Always("always"), NoHeader("no-header"), NoFooter("no-footer"), NoBoth("no-both");
		private String name;
		PageHeaderVisibilityList(String name){
			this.name = name;
		}

		@Override
		public String toString() {
		    return name;
		}
	}

	/**
	 * Each constant keeps its own token, which toString returns in place of the constant name.
	 */
	public static enum GraphJoinList {
		Default("default"), Alone("alone"), Together("together"), TogetherLine("togline");
		private String name;
		GraphJoinList(String name){
			this.name = name;
		}

		@Override
		public String toString() {
		    return name;
		}
	}

	/**
	 * Tokens are the lower-case constant names, for example Before gives "before".
	 */
	public static enum ForcePageBreakList {
		None("none"), Before("before"), After("after"), Both("both");
		private String name;
		ForcePageBreakList(String name){
			this.name = name;
		}

		@Override
		public String toString() {
		    return name;
		}
	}

	/**
	 * No token here, so toString returns the constant name.
	 */
	public static enum DrawModeList {
		Constructor, Preview, Print
	}

	/**
	 * Resize and ResizeSection both choose from these four tokens.
	 */
	public static enum ResizeList {
		None("none"), Expand("expand"), Collapse("collapse"), Both("both");
		private String name;
		ResizeList(String name){
			this.name = name;
		}

		@Override
		public String toString() {
		    return name;
		}
	}

	/**
	 * Justify prints "justify". Left is the default for ParaAlign.
	 */
	public static enum ParaAlignList {
		Left("left"), Right("right"), Center("center"), Justify("justify");
		private String name;
		ParaAlignList(String name){
			this.name = name;
		}

		@Override
		public String toString() {
		    return name;
		}
	}

	/**
	 * Accumulation defaults to None, which prints "none".
	 */
	public static enum AccumulationList {
		None("none"), Group("group"), All("all");
		private String name;
		AccumulationList(String name){
			this.name = name;
		}

		@Override
		public String toString() {
		    return name;
		}
	}

	/**
	 * Only Proportional has a token that differs from its lower-cased name: it prints "prop".
	 */
	public static enum ImageResizeList {
		Scale("scale"), Fit("fit"), Proportional("prop");
		private String name;
		ImageResizeList(String name){
			this.name = name;
		}

		@Override
		public String toString() {
		    return name;
		}
	}

	/**
	 * The label key, such as "style.font.bold". It is separate from xmlName, which is null for
	 * ParaHasLineBreaks.
	 */
	private final String name;
	private String xmlName;
	/**
	 * May be null, for example for BorderColor, Image, TextData, LinkPaneName and LinkSource.
	 */
	private final Object defVal;
	private final Type type;
	/**
	 * Filled only in the constructor. A constant given no ConstrPair gets an empty map, so every
	 * lookup on it returns null.
	 */
	private Map<Constraint, Object> constr;

	/**
	 * The constraints are varargs, so constants such as Visible or Name pass none.
	 */
	Style(Type type, String name, String xmlName, Object defVal,
		  ConstrPair... constraints) {
		this.type = type;
		this.name = name;
		this.defVal = defVal;
		this.xmlName = xmlName;
		// EnumMap keeps constraints in Constraint declaration order, which is the order toString
		// prints.
		this.constr = new EnumMap<Constraint, Object>(Constraint.class);
		for (ConstrPair constraint : constraints) {
			constr.put(constraint.key, constraint.value);
		}
	}

	public String getName() {
		return name;
	}

	public String getXmlName() {
		return xmlName;
	}

	/**
	 * Returns the stored object itself; callers get the same reference each time.
	 */
	public Object getDefaultValue() {
		return defVal;
	}

	public Type getType() {
		return type;
	}

	/**
	 * An absent constraint yields null. conformType relies on this when it tests
	 * Boolean.TRUE.equals, which treats a missing Unchecked as false.
	 */
	public Object getConstraint(Constraint constraint) {
		return constr != null ? constr.get(constraint) : null;
	}

	/**
	 * Converts a value to the Java type this style stores. Unchecked is tested before null, so
	 * unchecked styles pass null through as well. Otherwise null returns null.
	 */
	public Object conformType(Object value) throws ClassCastException {
	    Object res = null;
	    if (Boolean.TRUE.equals(getConstraint(Constraint.Unchecked))) {
	    	res = value;
	    } else if (value == null) {
	    	res = null;
	    } else {
		    // Only the Java type is converted here. Bounds, precision and choice lists are not
		    // checked, so for example a FontSize of 5000 comes back as an Integer unchanged.
		    switch (type) {
		    case BooleanYesNo:
		    	// The integer argument is a FieldTypes type code for each case.
		    	res = FieldTypes.conformTypeNotNull(value, FieldTypes.BOOLEAN);
		    	break;
		    case Double:
		    case ChoiceDouble:
		    	// A ReportViewScale value goes through this same DOUBLE conversion, since
		    	// ChoiceDouble shares the case.
		    	res = FieldTypes.conformTypeNotNull(value, FieldTypes.DOUBLE);
		    	break;
		    case Integer:
		    case ChoiceInteger:
		    case IntegerSpin:
		        res = FieldTypes.conformTypeNotNull(value, FieldTypes.INTEGER);
		        break;
		    case ChoiceString:
		    case Text:
		    	res = FieldTypes.conformTypeNotNull(value, FieldTypes.STRING);
		    	break;
		    case Color:
		        // Only java.awt.Color and its subclasses pass; nothing is converted.
		        if (!(value instanceof Color))
		            throw new ClassCastException(value.getClass().getName());
		        res = value;
		        break;
		    case ImageStream:
		    	// The Image style is the only constant in this enum with the ImageStream type.
		    	res = FieldTypes.conformTypeNotNull(value, FieldTypes.BLOB);
		    	break;
		    // A ChoiceEnum value passes through as given, so a token string is not turned into its
		    // enum constant.
		    case ChoiceEnum:
		    case Dialog:
		    case Internal:
		    	// These types are not checked; any object is returned as it is.
		    	res = value;
		    	break;
		    default:
		        // Reached only by a Type constant that has no case above. Add a case when adding a
		        // Type.
		        throw new ClassCastException("Unknown type");
		    }
		}

	    return res;
	}

	@Override
	public String toString() {
	    // For Name this prints "Style: {name=style.name, type=Text, xmlName=name, defVal=,
	    // constraints={}}". The empty defVal comes from the "" default.
	    return "Style: {name=" + name + ", type=" + type + ", xmlName=" + xmlName +
	    		", defVal=" + defVal + ", constraints=" + constr + '}';
	}

}
