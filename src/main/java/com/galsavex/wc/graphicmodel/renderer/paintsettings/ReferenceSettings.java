/*
 * Holds the reference-label drawing options (orientation, border or underline style, line type,
 * width and colour) on top of the text options inherited from TextSettings. Each option is a
 * nullable wrapper, and null means "use the value of the nearest enclosing layer". The getters
 * with includeParent true resolve that by walking up the owner's Settingsable parent chain. The
 * same five options travel in a fixed order through toVector/fromVector for table editing, through
 * resetByNum, and through toXML, where only locally set values are written. Owner and parent links
 * must be in place before any inherited value is read.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.LineTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.RefOrientationContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.RefStyleContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;

import java.awt.Color;
import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ReferenceSettings extends TextSettings
{
    private static final long serialVersionUID = 2546130671898342426L;
    
    /**
     * Orientation codes stored in refOrientation; AUTO_ORIENTATION is the fifth choice after the
     * four fixed corners.
     */
    public static final int RIGHT_UP_ORIENTATION = 0;
    public static final int LEFT_UP_ORIENTATION = 1;
    public static final int RIGHT_DOWN_ORIENTATION = 2;
    public static final int LEFT_DOWN_ORIENTATION = 3;
    public static final int AUTO_ORIENTATION = 4;        
    
    /**
     * Style codes stored in refStyle, covering border plus underline, each one alone, or no
     * decoration.
     */
    public static final int BORDER_UNDERLINE_STYLE = 0;
    public static final int BORDER_STYLE = 1;
    public static final int UNDERLINE_STYLE = 2;
    public static final int NONE_STYLE = 3;
    
    /**
     * Each field stays null until set on this object, and the matching getter with includeParent
     * true then reads the value from the enclosing layer's reference settings.
     */
    protected Integer refOrientation = null;
    protected Integer refStyle = null;	
    protected Integer refLineType = null;
    protected Float refLineSize = null;
    protected Integer refLineColor = null;
	
	/**
	 * Builds a fresh instance and assigns every text and reference field by hand instead of
	 * calling Object.clone. Object fields such as the font and colours are shared by reference
	 * with the copy, not duplicated.
	 */
	public Object clone() throws CloneNotSupportedException 
	{
		ReferenceSettings reference = new ReferenceSettings();
		reference.text = text;
        reference.alias = alias;
       	reference.isDrawTextBorder = isDrawTextBorder;
        reference.isResizableFont = isResizableFont;
        reference.isLinear = isLinear;
        reference.isDrawUnderline = isDrawUnderline;
        reference.textAligment = textAligment;
        reference.textHAligment = textHAligment;
        reference.textFont = textFont;
        reference.textColor = textColor;	
        reference.backgroundColor = backgroundColor;	
        reference.angle = angle;
        reference.circle = circle;
        reference.diametr = diametr;
        
        reference.refOrientation = refOrientation;
        reference.refStyle = refStyle;
        reference.refLineType = refLineType;
        reference.refLineSize = refLineSize;
        reference.refLineColor = refLineColor;
        
        // The copy keeps the same owner, so inherited lookups on it resolve through the same
        // parent chain as the original.
        reference.setOwner(getOwner());		
		return reference;
	}

	public void resetAllSettings()
	{
		// The parent clears the text options first; the reference options are then nulled so they
		// inherit again.
		super.resetAllSettings();
		
		refOrientation = null;
        refStyle = null;	
        refLineType = null;
        refLineSize = null;
        refLineColor = null;
	}
    
    public void copySettings(PaintSettings settings)
    {
        super.copySettings(settings);
        // For layer or map settings, the nested referenceSettings object is the source of the
        // reference values; any other type that is not a ReferenceSettings gets only the text
        // options copied by super.
        if(settings instanceof LayerSettings || settings instanceof MapSettings)
            settings = ((LayerSettings)settings).referenceSettings;
        else if(!(settings instanceof ReferenceSettings))
            return;
        ReferenceSettings reference = (ReferenceSettings)settings;
        refOrientation = reference.refOrientation;
        refStyle = reference.refStyle;
        refLineType = reference.refLineType;
        refLineSize = reference.refLineSize;
        refLineColor = reference.refLineColor;
    }
	
	/**
	 * Fixes the currently effective values, inherited ones included, into local fields, so later
	 * changes to the parent layer no longer affect this object.
	 */
	public void setNotNullSettings()
    {
    	super.setNotNullSettings();
        
        refOrientation = getRefOrientation(true);
        refStyle = getRefStyle(true);
        refLineType = getRefLineType(true);
        refLineSize = getRefLineSize(true);
        refLineColor = getRefLineColor(true);
    }
	
	/**
	 * The num values 0 to 4 follow the row order built by toVector: orientation, style, line type,
	 * width, colour. Any other number changes nothing.
	 */
	public void resetByNum(int num) 
	{
		switch(num)
        {
            case 0:
                refOrientation = null;
                break;
                
            case 1:
                refStyle = null;
                break;
                
            case 2:
                refLineType = null;
                break;
                
            case 3:
                refLineSize = null;
                break;
                
            case 4:
                refLineColor = null;
                break;
         }
	}
	
	/**
	 * Reads back rows in the layout made by toVector, where element 1 of each row holds the edited
	 * value. When isPrimary is true the parent consumes its rows first and returns the index where
	 * the five reference rows begin; for example, if it consumed 10 rows, rows 10 to 14 are read
	 * here and 15 is returned.
	 */
	public int fromVector(Vector paintSettings, boolean isPrimary) 
	{	
		int indexCount = 0;
		if(isPrimary)
			indexCount = super.fromVector(paintSettings, isPrimary);
		
		Vector paintSettingsString = (Vector)paintSettings.get(indexCount++);
		// A null value cell leaves the field unchanged, so it keeps its current setting.
		Object obj = paintSettingsString.get(1);
		if(obj != null)
            refOrientation = ((RefOrientationContainer)obj).getValue();
		paintSettingsString = (Vector)paintSettings.get(indexCount++);
		obj = paintSettingsString.get(1);
		if(obj != null)
            refStyle = ((RefStyleContainer)obj).getValue();
		paintSettingsString = (Vector)paintSettings.get(indexCount++);
		obj = paintSettingsString.get(1);
		if(obj != null)
            refLineType = ((LineTypeContainer)obj).getValue();
		paintSettingsString = (Vector)paintSettings.get(indexCount++);
		obj = paintSettingsString.get(1);
		if(obj != null)
            refLineSize = (Float)obj;
		paintSettingsString = (Vector)paintSettings.get(indexCount++);
		// The editor cell holds a Color, while the field stores its packed int from getRGB.
		obj = paintSettingsString.get(1);
		if(obj != null)
            refLineColor = new Integer(((Color)obj).getRGB());
		
		return indexCount;
	}

	/**
	 * Each row is a two-element Vector of label and value. The values come from the getters with
	 * includeParent true, so the table shows effective values, inherited ones included. When
	 * isPrimary is false only the five reference rows are returned.
	 */
	public Vector toVector(boolean isPrimary) 
	{
		Vector paintSettingsInfo = null;
		if(isPrimary)
			paintSettingsInfo = super.toVector(isPrimary);
		else
			paintSettingsInfo = new Vector();
		Vector paintSettingsRow = null;
        StringContainer text = null;
		
        paintSettingsRow = new Vector(2);
		text = new StringContainer(LocaleResources.getString("report.position"));
        // The label is marked with SPECIFIC_COLOR only when the option is set on this object
        // rather than inherited.
        if(refOrientation != null)
            text.setBColor(SPECIFIC_COLOR);
		paintSettingsRow.add(text);
		paintSettingsRow.add(new RefOrientationContainer(getRefOrientation(true).intValue()));
		paintSettingsInfo.add(paintSettingsRow);

        paintSettingsRow = new Vector(2);
		text = new StringContainer(LocaleResources.getString("report.border"));
        if(refStyle != null)
            text.setBColor(SPECIFIC_COLOR);
		paintSettingsRow.add(text);
		paintSettingsRow.add(new RefStyleContainer(getRefStyle(true).intValue()));
		paintSettingsInfo.add(paintSettingsRow);
		
		paintSettingsRow = new Vector(2);
		text = new StringContainer(LocaleResources.getString("report.line.type"));
        if(refLineType != null)
            text.setBColor(SPECIFIC_COLOR);
		paintSettingsRow.add(text);
		paintSettingsRow.add(new LineTypeContainer(getRefLineType(true).intValue()));
		paintSettingsInfo.add(paintSettingsRow);
		
		paintSettingsRow = new Vector(2);
		text = new StringContainer(LocaleResources.getString("report.line.width"));
        if(refLineSize != null)
            text.setBColor(SPECIFIC_COLOR);
		paintSettingsRow.add(text);
		paintSettingsRow.add(getRefLineSize(true));
		paintSettingsInfo.add(paintSettingsRow);
		
		paintSettingsRow = new Vector(2);
		text = new StringContainer(LocaleResources.getString("report.color"));
        if(refLineColor != null)
            text.setBColor(SPECIFIC_COLOR);
		paintSettingsRow.add(text);
		// new Color(int) gives an opaque colour built from the red, green and blue bits of the
		// stored int.
		paintSettingsRow.add(new Color(getRefLineColor(true).intValue()));
		paintSettingsInfo.add(paintSettingsRow);
		
		return paintSettingsInfo;
	}
     		
    /**
     * Writes the parent's elements first, then one empty REFERENCE_SETTINGS element whose
     * attributes carry only the locally set options; inherited values are left out, so they
     * resolve again when the settings are read back.
     */
    public void toXML(TransformerHandler handler)throws SAXException
    {
    	super.toXML(handler);
    	AttributesImpl atts = new org.xml.sax.helpers.AttributesImpl(); 
    	
        if(refOrientation != null)
            atts.addAttribute("","","refOrientation","CDATA", refOrientation.toString());
        if(refStyle != null)
            atts.addAttribute("","","refStyle","CDATA", refStyle.toString());
        if(refLineType != null)
            atts.addAttribute("","","refLineType","CDATA", refLineType.toString());
        if(refLineSize != null)
            atts.addAttribute("","","refLineSize","CDATA", refLineSize.toString());
        if(refLineColor != null)
            atts.addAttribute("","","refLineColor","CDATA", refLineColor.toString());

    	handler.startElement("","","REFERENCE_SETTINGS",atts);
    	handler.endElement("","","REFERENCE_SETTINGS");
    }
	
    /**
     * Looks for the nearest LayerSettings among the parent, the grandparent and the
     * great-grandparent, in that order. If neither of the first two holds one, the
     * great-grandparent's settings are cast to LayerSettings without a check. The layer's own
     * reference getter recurses in the same way until it reaches a stored value.
     */
    public Integer getRefOrientation(boolean includeParent)
	{
        if(refOrientation == null && includeParent)
        {
            if(getOwner().getParent().getSettings(true) instanceof LayerSettings)
                return ((LayerSettings)getOwner().getParent().getSettings(true)).getReferenceSettings(true).getRefOrientation(true);
            else if(getOwner().getParent().getParent().getSettings(true) instanceof LayerSettings)
                return ((LayerSettings)getOwner().getParent().getParent().getSettings(true)).getReferenceSettings(true).getRefOrientation(true);
            else
                return ((LayerSettings)getOwner().getParent().getParent().getParent().getSettings(true)).getReferenceSettings(true).getRefOrientation(true);
        }
        else
            return refOrientation;
    }
    
    public void setRefOrientation(Integer refOrientation)
	{
		this.refOrientation = refOrientation;
	}
     
    /**
     * Style, line type, width and colour search only the parent and grandparent; the grandparent's
     * settings are cast to LayerSettings whenever the parent's are not one.
     */
    public Integer getRefStyle(boolean includeParent)
	{
        if(refStyle == null && includeParent)
        {
            if(getOwner().getParent().getSettings(true) instanceof LayerSettings)
                return ((LayerSettings)getOwner().getParent().getSettings(true)).getReferenceSettings(true).getRefStyle(true);
            else
                return ((LayerSettings)getOwner().getParent().getParent().getSettings(true)).getReferenceSettings(true).getRefStyle(true);
        }
        else
            return refStyle;
    }
    
    public void setRefStyle(Integer refStyle)
	{
		this.refStyle = refStyle;
	}
    
    public Integer getRefLineType(boolean includeParent)
	{
        if(refLineType == null && includeParent)
        {
            if(getOwner().getParent().getSettings(true) instanceof LayerSettings)
                return ((LayerSettings)getOwner().getParent().getSettings(true)).getReferenceSettings(true).getRefLineType(true);
            else
                return ((LayerSettings)getOwner().getParent().getParent().getSettings(true)).getReferenceSettings(true).getRefLineType(true);
        }
        else
            return refLineType;
    }
    
    public void setRefLineType(Integer refLineType)
	{
		this.refLineType = refLineType;
	}
    
    /**
     * Width follows the same two-level lookup and is a Float, so the value is returned unchanged
     * rather than wrapped in a container.
     */
    public Float getRefLineSize(boolean includeParent)
	{
        if(refLineSize == null && includeParent)
        {
            if(getOwner().getParent().getSettings(true) instanceof LayerSettings)
                return ((LayerSettings)getOwner().getParent().getSettings(true)).getReferenceSettings(true).getRefLineSize(true);
            else
                return ((LayerSettings)getOwner().getParent().getParent().getSettings(true)).getReferenceSettings(true).getRefLineSize(true);
        }
        else
            return refLineSize;
    }
    
    public void setRefLineSize(Float refLineSize)
	{
		this.refLineSize = refLineSize;
	}
    
    public Integer getRefLineColor(boolean includeParent)
	{
        if(refLineColor == null && includeParent)
        {
            if(getOwner().getParent().getSettings(true) instanceof LayerSettings)
                return ((LayerSettings)getOwner().getParent().getSettings(true)).getReferenceSettings(true).getRefLineColor(true);
            else
                return ((LayerSettings)getOwner().getParent().getParent().getSettings(true)).getReferenceSettings(true).getRefLineColor(true);
        }
        else
            return refLineColor;
    }
    
    public void setRefLineColor(Integer refLineColor)
	{
		this.refLineColor = refLineColor;
	}    
}
