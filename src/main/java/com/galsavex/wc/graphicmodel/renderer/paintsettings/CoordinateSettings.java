/*
 * Holds the paint settings for coordinate points: point type, size, number drawing, prefix, color,
 * selected-point display, numeration mode and direction, plus a nested TextSettings. A null field
 * means "not set here": each getter called with inheritance true then resolves the value from the
 * owner's ancestors, stepping over one GPText or GPImage level. toVector and fromVector exchange
 * the values with an editor as rows in a fixed order, which resetByNum also uses as its index.
 * toXML writes only the fields that are set. setOwner must be called before any inheriting getter,
 * because every lookup starts from getOwner().
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.NumerationContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.NumerationDirContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.PointTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;

import java.awt.Color;
import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CoordinateSettings extends PaintSettings {

    private static final long serialVersionUID = 3044906977691550626L;
    
    public static final int CUSTOM_NUMERATION    = 0;
    public static final int OBJECT_NUMERATION    = 1;
    public static final int LAYER_NUMERATION     = 2;
    public static final int MAP_NUMERATION       = 3;
    public static final int CONTOUR_NUMERATION   = 4;
    
    public static final int DEFAULT_NUMERATION_DIR      = 0;
    public static final int CW_NUMERATION_DIR           = 1;
    public static final int CCW_NUMERATION              = 2;
    

    /**
     * Unlike the other fields, this starts as an object rather than null. getTextSettings
     * therefore inherits only after setTextSettings(null) has been called.
     */
    protected TextSettings textSettings = new TextSettings();
    /**
     * These eight fields start as null, meaning the value is inherited. Wrapper types are used so
     * that null can stand for "unset".
     */
    protected Integer coordType = null;
    protected Double  coordSize = null;
    protected Boolean isDrawNum = null;
    protected String prefix = null;
    protected Integer coordColor = null;
    protected Boolean viewSelPoint = null;  
    protected Integer numeration = null;
    protected Integer numerationDir = null;

    
    /**
     * make a deep clone
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy starts as a fresh instance so that it gets its own TextSettings. copySettings
        // then fills that object field by field rather than sharing the source's. The owner is set
        // last so that the copied text settings also receive it.
        CoordinateSettings settings = new CoordinateSettings();
        settings.copySettings(this);
        settings.setOwner(getOwner());
        return settings;
    }
    
    
    /**
     * set null on all field
     */
    @Override
    public void resetAllSettings() {
        coordType = null;
        coordSize = null;
        isDrawNum = null;
        prefix = null;
        coordColor = null;
        viewSelPoint = null;
        numeration = null;
        numerationDir = null;
        // The nested text settings are cleared in place rather than set to null. The object stays
        // present and keeps its owner.
        textSettings.resetAllSettings();
    }



    @Override
    public void copySettings(PaintSettings sourceSettings) {
        // A settings object of any other type is ignored, and this instance keeps its current
        // values.
        if(!(sourceSettings instanceof CoordinateSettings))
            return;
        coordType     = ((CoordinateSettings)sourceSettings).coordType;
        coordSize     = ((CoordinateSettings)sourceSettings).coordSize;
        isDrawNum     = ((CoordinateSettings)sourceSettings).isDrawNum;
        prefix        = ((CoordinateSettings)sourceSettings).prefix;
        coordColor    = ((CoordinateSettings)sourceSettings).coordColor;
        viewSelPoint  = ((CoordinateSettings)sourceSettings).viewSelPoint;
        numeration    = ((CoordinateSettings)sourceSettings).numeration;
        numerationDir = ((CoordinateSettings)sourceSettings).numerationDir;
        
        // Values are copied into this instance's own TextSettings, so later edits to the source's
        // text settings do not reach this object.
        textSettings.copySettings(((CoordinateSettings)sourceSettings).textSettings);
    }
    
    
    /**
     * replace all null value by somme value for imidiate use
     */
    @Override
    public void setNotNullSettings() {
    	// Each getter called with true walks the parent chain. Afterwards every field holds its
    	// effective value, and this object no longer follows later changes made to its ancestors.
    	// The owner and its ancestors must be in place first.
    	coordType = getCoordType(true);
        coordSize = getCoordSize(true);
        isDrawNum = getDrawNum(true);
        prefix    = getPrefix(true);
        coordColor= getCoordColor(true);
        viewSelPoint = getViewSelPoint(true);
        numeration   = getNumeration(true);
        numerationDir= getNumerationDir(true);
        textSettings = getTextSettings(true);
        textSettings.setNotNullSettings();
    }    
    

    /**
     * reset some field by number
     */
    @Override
    public void resetByNum(int i) {
        // The indexes follow the row order of toVector and fromVector (0 coordType through 7
        // numerationDir), so an editor row index clears the matching field. Any other number
        // changes nothing, and textSettings cannot be reset this way.
        switch (i) {
        case 0: coordType=null;
                break;  
        case 1: coordSize=null;
                break;   
        case 2: isDrawNum=null;
                break;  
        case 3: prefix=null;
                break; 
        case 4: coordColor=null;
                break;
        case 5: viewSelPoint=null;
                break;    
        case 6: numeration=null;
        		break;
        case 7: numerationDir=null;
        		break;
        default:
        }     
    }
    

    @Override
    public void setOwner(Settingsable newOwner) {
        super.setOwner(newOwner);
        // The owner is passed on to the nested text settings so that their own inheritance
        // resolves against the same parent chain.
        if(textSettings!=null)
            textSettings.setOwner(newOwner);
    }


	/**
     * put data from Vector(with containers)
     */
    @Override
    public int fromVector(Vector settingsData, boolean compatible) {
        // Rows are read in the order toVector writes them. Each row is a Vector whose index 0 is
        // the label and index 1 the value. A null value leaves the field as it was instead of
        // clearing it.
        int i = 0;
        //coordType
        Object currentSetting = ((Vector)settingsData.get(i++)).get(1);
        if(currentSetting!=null)
            coordType = ((PointTypeContainer)currentSetting).getValue();
        //coordSize
        currentSetting = ((Vector)settingsData.get(i++)).get(1);
        if(currentSetting!=null)
            coordSize = (Double)currentSetting;
        //isDrawNum
        currentSetting = ((Vector)settingsData.get(i++)).get(1);
        if(currentSetting!=null)
            isDrawNum = (Boolean)currentSetting;
        //prefix
        currentSetting = ((Vector)settingsData.get(i++)).get(1);
        if(currentSetting!=null)
            prefix = currentSetting.toString();         
        //coordColor
        currentSetting = ((Vector)settingsData.get(i++)).get(1);
        // The color is stored as the packed int from getRGB and rebuilt by toVector with new
        // Color(int). For example, opaque red gives 0xFFFF0000 (-65536) and converts back to the
        // same red.
        if(currentSetting!=null)
            coordColor = ((Color)currentSetting).getRGB();
        //viewSelPoint
        currentSetting = ((Vector)settingsData.get(i++)).get(1);
        if(currentSetting!=null)
            viewSelPoint = (Boolean)currentSetting;       
        //numeration
        currentSetting = ((Vector)settingsData.get(i++)).get(1);
        if(currentSetting!=null)
        	numeration = ((NumerationContainer)currentSetting).getValue();       
        //numerationDir
        currentSetting = ((Vector)settingsData.get(i++)).get(1);
        if(currentSetting!=null)
        	numerationDir = ((NumerationDirContainer)currentSetting).getValue();
        
        // Returns the number of rows consumed, 8 here, so a caller can continue reading the rows
        // that follow.
        return i;            
	}
	
	
	/**
	 * 
	 * Get a Vector with setting's data (and name) from this object
	 * 
	 * @return the Vector (Vector(Vector(String, Value),...)
	 */
	@Override
    public Vector toVector(boolean compatible) {
		// Each row pairs a label with the effective value taken from the inheriting getters, so
		// inherited values still appear. A label gets the SPECIFIC_COLOR background only when this
		// object has its own value for that row.
		Vector cs = new Vector();
		Vector cs1, cs2, cs3, cs4, cs5, cs6, cs7, cs8;
		StringContainer cont;
		
        //coordType
		cs1 = new Vector();
		// set specific setting color
		cont = new StringContainer(LocaleResources.getString("report.point.type")); 
        if(coordType!=null)
            cont.setBColor(SPECIFIC_COLOR);
		cs1.add(cont);
        // The type is wrapped in a PointTypeContainer, and fromVector unwraps it with getValue.
        // The numeration fields below use their own containers in the same way.
        cs1.add(new PointTypeContainer(getCoordType(true).intValue()));
        cs.add(cs1);    
        
        //coordSize
        cs2 = new Vector(2);
        cont = new StringContainer(LocaleResources.getString("report.point.size"));
        if(coordSize!=null)
        	cont.setBColor(SPECIFIC_COLOR);
        cs2.add(cont);
        cs2.add(getCoordSize(true));
        cs.add(cs2);
        
        //isDrawNum
        cs3 = new Vector(2);
        cont = new StringContainer(LocaleResources.getString("lnavigator.point_number"));
        if(isDrawNum!=null)
        	cont.setBColor(SPECIFIC_COLOR);
        cs3.add(cont);
        cs3.add(getDrawNum(true));
        cs.add(cs3);
        
        //prefix
        cs4 = new Vector(2);
        cont = new StringContainer(LocaleResources.getString("lnavigator.prefix"));
        if(prefix!=null)
        	cont.setBColor(SPECIFIC_COLOR);
        cs4.add(cont);
        cs4.add(getPrefix(true));
        cs.add(cs4);
        
        //coordColor
        cs5 = new Vector(2);
        cont = new StringContainer(LocaleResources.getString("report.image.color"));
        if(coordColor!=null)
        	cont.setBColor(SPECIFIC_COLOR);
        cs5.add(cont);
        // The packed int is turned back into a Color for the editor, and fromVector reverses this
        // with getRGB.
        cs5.add(new Color(getCoordColor(true).intValue()));
        cs.add(cs5);

        //viewSelPoint
        cs6 = new Vector(2);
        cont = new StringContainer(LocaleResources.getString("report.point.view_sel"));
        if(viewSelPoint!=null)
        	cont.setBColor(SPECIFIC_COLOR);
        cs6.add(cont);
        cs6.add(getViewSelPoint(true));
        cs.add(cs6);

        // numeration
        cs7 = new Vector(2);
        cont = new StringContainer(LocaleResources.getString("report.point.numeration"));
        if(numeration!=null)
        	cont.setBColor(SPECIFIC_COLOR);
        cs7.add(cont);
        cs7.add(new NumerationContainer(getNumeration(true).intValue()));
        cs.add(cs7);

        // numerationDir
        cs8 = new Vector(2);
        cont = new StringContainer(LocaleResources.getString("report.point.numerationDir"));
        if(numerationDir!=null)
        	cont.setBColor(SPECIFIC_COLOR);
        cs8.add(cont);
        cs8.add(new NumerationDirContainer(getNumerationDir(true).intValue()));
        cs.add(cs8);
        
        return cs;
	}


	@Override
	public void toXML(TransformerHandler outXML) throws SAXException {
		// Only non-null fields become attributes. Unset fields are absent from the XML and can
		// stay inherited when the data is read back. Text settings are not written by this method.
		AttributesImpl coordAttr = new AttributesImpl();
		if(coordType!=null)
			coordAttr.addAttribute("", "", "coordType", "CDATA", coordType.toString());
		if(coordSize!=null)
			coordAttr.addAttribute("", "", "coordSize", "CDATA", coordSize.toString());
		if(isDrawNum!=null)
			coordAttr.addAttribute("", "", "isDrawNum", "CDATA", isDrawNum.toString());
		if(prefix!=null)
			coordAttr.addAttribute("", "", "prefix", "CDATA", prefix);
		if(coordColor!=null)
			coordAttr.addAttribute("", "", "coordColor", "CDATA", coordColor.toString());
		if(viewSelPoint!=null)
			coordAttr.addAttribute("", "", "viewSelPoint", "CDATA", viewSelPoint.toString());
		if(numeration!=null)
			coordAttr.addAttribute("", "", "numeration", "CDATA", numeration.toString());
		if(numerationDir!=null)
			coordAttr.addAttribute("", "", "numerationDir", "CDATA", numerationDir.toString());
			
		// The element is opened and closed at once, so it carries attributes only and has no
		// children.
		outXML.startElement("", "", "COORDINATE_SETTINGS", coordAttr);	
		outXML.endElement("", "", "COORDINATE_SETTINGS");
	}	
	
	
	/**
     * Returns the own value; if it is unset and inheritance is requested,
     * the value is taken from the parent's settings (skipping text and image owners).
     */
    public TextSettings getTextSettings(boolean inheritance) {
        // Same parent-chain lookup as getCoordType, applied to the whole TextSettings object.
        if((textSettings==null)&&inheritance) {
            // The lookup starts at the owner's parent. If that parent is a GPText or GPImage, it
            // moves up one more level, so text and image nodes never supply the value.
            Settingsable parent = getOwner().getParent();
            if((parent instanceof GPText)
            || (parent instanceof GPImage))
            	parent = parent.getParent(); 
            // The ancestor's settings, fetched with inheritance, must be a CoordinateSettings for
            // this cast to succeed. The recursive call stops at the first ancestor whose own field
            // is non-null.
            CoordinateSettings parentSettings = (CoordinateSettings)parent.getSettings(true);
            return parentSettings.getTextSettings(true);
        }    
        return textSettings;
    }


    public void setTextSettings(TextSettings textSettings) {
        this.textSettings = textSettings;
    }

    
    /**
     * Returns the own value when it is set or when inheritance is false, so false can yield null.
     * For example, if a point's parent is a GPText under a layer with type 2, the lookup skips the
     * text node and returns 2 from the layer.
     */
    public Integer getCoordType(boolean inheritance) {
        if((coordType==null)&&inheritance) {
            Settingsable parent = getOwner().getParent();
            if((parent instanceof GPText)
            || (parent instanceof GPImage))
            	parent = parent.getParent(); 
            CoordinateSettings parentSettings = (CoordinateSettings)parent.getSettings(true);
            return parentSettings.getCoordType(true);
        }    
        return coordType;
    }


    /**
     * Passing null makes this field inherit from the parent again.
     */
    public void setCoordType(Integer coordType) {
        this.coordType = coordType;
    }
    
    
    /**
     * Resolved the same way as getCoordType, so toVector and setNotNullSettings see an inherited
     * size when none is set here.
     */
    public Double getCoordSize(boolean inheritance) {
        if((coordSize==null)&&inheritance) {
            Settingsable parent = getOwner().getParent();
            if((parent instanceof GPText)
            || (parent instanceof GPImage))
            	parent = parent.getParent(); 
            CoordinateSettings parentSettings = (CoordinateSettings)parent.getSettings(true);
            return parentSettings.getCoordSize(true);
        }    
        return coordSize;
    }


    public void setCoordSize(Double coordSize) {
        this.coordSize = coordSize;
    }
    
    
    /**
     * Resolved the same way as getCoordType. This value controls the number row built in toVector.
     */
    public Boolean getDrawNum(boolean inheritance) {
        if((isDrawNum==null)&&inheritance) {
            Settingsable parent = getOwner().getParent();
            if((parent instanceof GPText)
            || (parent instanceof GPImage))
            	parent = parent.getParent(); 
            CoordinateSettings parentSettings = (CoordinateSettings)parent.getSettings(true);
            return parentSettings.getDrawNum(true);
        }    
        return isDrawNum;
    }


    public void setDrawNum(Boolean isDrawNum) {
        this.isDrawNum = isDrawNum;
    }
    
    
    /**
     * Resolved the same way as getCoordType. An empty string counts as set, and only null
     * inherits.
     */
    public String getPrefix(boolean inheritance) {
        if((prefix==null)&&inheritance) {
            Settingsable parent = getOwner().getParent();
            if((parent instanceof GPText)
            || (parent instanceof GPImage))
            	parent = parent.getParent(); 
            CoordinateSettings parentSettings = (CoordinateSettings)parent.getSettings(true);
            return parentSettings.getPrefix(true);
        }    
        return prefix;
    }


    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
 
    
    /**
     * The result is a packed RGB int as produced by Color.getRGB. It is resolved the same way as
     * getCoordType.
     */
    public Integer getCoordColor(boolean inheritance) {
        if((coordColor==null)&&inheritance) {
            Settingsable parent = getOwner().getParent();
            if((parent instanceof GPText)
            || (parent instanceof GPImage))
            	parent = parent.getParent(); 
            CoordinateSettings parentSettings = (CoordinateSettings)parent.getSettings(true);
            return parentSettings.getCoordColor(true);
        }    
        return coordColor;
    }
    

    /**
     * Expects a packed RGB int, matching what fromVector stores. Null restores inheritance.
     */
    public void setCoordColor(Integer coordColor) {
        this.coordColor = coordColor;
    }
    
    
    /**
     * Resolved the same way as getCoordType.
     */
    public Boolean getViewSelPoint(boolean inheritance) {
        if((viewSelPoint==null)&&inheritance) {
            Settingsable parent = getOwner().getParent();
            if((parent instanceof GPText)
            || (parent instanceof GPImage))
            	parent = parent.getParent(); 
            CoordinateSettings parentSettings = (CoordinateSettings)parent.getSettings(true);
            return parentSettings.getViewSelPoint(true);
        }    
        return viewSelPoint;
    }


    public void setViewSelPoint(Boolean viewSelPoint) {
        this.viewSelPoint = viewSelPoint;
    }
    
    
    /**
     * Resolved the same way as getCoordType. toVector wraps the result in a NumerationContainer.
     */
    public Integer getNumeration(boolean inheritance) {
        if((numeration==null)&&inheritance) {
            Settingsable parent = getOwner().getParent();
            if((parent instanceof GPText)
            || (parent instanceof GPImage))
            	parent = parent.getParent(); 
            CoordinateSettings parentSettings = (CoordinateSettings)parent.getSettings(true);
            return parentSettings.getNumeration(true);
        }    
        return numeration;
    }


    public void setNumeration(Integer numeration) {
        this.numeration = numeration;
    }
    
    
    /**
     * Resolved the same way as getCoordType. toVector wraps the result in a
     * NumerationDirContainer.
     */
    public Integer getNumerationDir(boolean inheritance) {
        if((numerationDir==null)&&inheritance) {
            Settingsable parent = getOwner().getParent();
            if((parent instanceof GPText)
            || (parent instanceof GPImage))
            	parent = parent.getParent(); 
            CoordinateSettings parentSettings = (CoordinateSettings)parent.getSettings(true);
            return parentSettings.getNumerationDir(true);
        }    
        return numerationDir;
    }


    /**
     * Null restores inheritance for the numeration direction.
     */
    public void setNumerationDir(Integer numerationDir) {
        this.numerationDir = numerationDir;
    }

}
