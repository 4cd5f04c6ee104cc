/*
 * String keys, each starting with "gr_", under which a user's graphic view settings are stored;
 * the comment beside most keys names the type of value kept under it. Keys in the significant
 * group describe the map view itself, such as layers, scale, web image size and position, drawing
 * options and background color, while the insignificant group holds stored UI state like
 * bookmarks, print settings and toolbar visibility.
 */
package com.galsavex.wc.graphicmodel;

public class UserGraphicProperties {
	
	//significant
	public static final String layers = "gr_layers"; //com.galsavex.wc.graphicmodel.layer.GPLayers
	/**
	 * The only key in the significant group whose value type is not noted.
	 */
	public static final String centerScale = "gr_centerScale";
	public static final String webImageWidth = "gr_webImageWidth"; //Integer
	public static final String webImageHeight = "gr_webImageHeight"; //Integer
	public static final String webRealScale = "gr_webRealScale"; //Double
	public static final String webX = "gr_webX"; //Integer
	public static final String webY = "gr_webY"; //Integer
	public static final String webMode = "gr_webMode";//javax.geotools.map.MapPane - Integer
	public static final String webOverlayCompilation = "gr_webOverlayCompilation";//Boolean
	public static final String showMeassure = "gr_showMeassure";//Boolean
	public static final String findAll = "gr_findAll";//Boolean
	public static final String webDrawPoints = "gr_webDrawPoints";//Boolean
	public static final String webDrawLineLenght = "gr_webDrawLineLenght";//Boolean
	public static final String backgroundColor = "gr_backgroundColor";//java.awt.Color
	
    //UI stored params
	//insignificant
    public static final String guiBits = "gr_guiBits"; //Integer
    public static final String guiGraphPosition = "gr_guiGraphPosition"; //Point
    public static final String guiBookmarkCount = "gr_guiBookmarkCount"; //Integer
    /**
     * The value is an XML element string with layer name, id and measure attributes, as the
     * example shows; guiBookmarkCount holds an Integer beside it.
     */
    public static final String guiBookmark = "gr_guiBookmark"; //String: <layers name="factDsc" id="1" measure="1"/>
    public static final String guiOptionValues = "gr_guiOptionValues"; //OptionValues
    public static final String guiPrintSettings = "gr_guiPrintSettings"; //PrintSettings
    public static final String guiGeneralParameters = "gr_guiGeneralParameters"; //GeneralParameters
    public static final String guiIsEditByDoubleClick = "gr_guiIsEditByDoubleClick"; //Boolean
    /**
     * This and the next two keys are marked void, so no value type is noted for them.
     */
    public static final String dinamicMeasure = "gr_dinamicMeasure";//void
    public static final String guiIsAntialiasingOn = "gr_guiIsAntialiasingOn";//void
    public static final String guiIsDivisions = "gr_guiIsDivisions";//void
    public static final String guiIsHideEditToolbar = "gr_guiIsHideEditToolbar";//boolean
    public static final String guiIsHideLegendPanel = "gr_guiIsHideLegendPanel";//boolean
    public static final String guiFactDscrAttrId = "gr_guiFactDscrAttrId";//String
    public static final String guiFactDscrId = "gr_guiFactDscrId";//String
    public static final String guiStickPoints = "gr_guiStickPoints";//boolean
    public static final String guiDrawLineLenght = "gr_guiDrawLineLenght";//boolean
    public static final String guiGlobalSearch = "gr_guiGlobalSearch";//boolean
    public static final String guiEditingObjSettings = "gr_guiEditingObjSettings";

}
