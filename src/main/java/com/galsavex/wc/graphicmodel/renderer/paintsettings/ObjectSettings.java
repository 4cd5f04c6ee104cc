/*
 * Holds per-object drawing options on top of the inherited area settings, where a null field means
 * the value comes from the parent. Each getter called with isGetParent true walks up through the
 * owner's parent settings until some level has the value set, so one setting covers a whole branch
 * unless a child overrides it. toVector and fromVector turn the options into label/value rows for
 * an editor and back, and must keep one row order, which resetByNum also follows. toXML writes
 * only the fields set locally. resetAllSettings, copySettings, setNotNullSettings and toXML run
 * the superclass version before handling this class's fields.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.LineTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.PointTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolTypeContainer;

import java.awt.Color;
import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ObjectSettings extends AreaSettings
{
    private static final long serialVersionUID = 6418423394034320889L;
    /**
     * Every option uses a wrapper type so that null can mean not set here; resetAllSettings and
     * resetByNum put fields back into that inherited state.
     */
    protected Integer generalizationLimit = null;  
    
    //symbol settings
    protected Integer symbolType         = null;
    protected Double  symbolSize         = null;
    /**
     * Packed RGB int in the form Color.getRGB produces; toVector shows it as a Color and
     * fromVector turns it back into an int.
     */
    protected Integer symbolColor        = null;
    /**
     * Stored as the int value of a PointTypeContainer (a LineTypeContainer for the next field);
     * toVector wraps it and fromVector unwraps it.
     */
    protected Integer pointTypeInGPPoints = null;
    protected Integer lineTypeInGPPoints  = null;
    protected Boolean isEnableSymbolMode = null;       
    
    //Text settings
    protected Boolean showText = null;
    
    //linking settings
    protected Boolean linkScriptToObject = null;
    protected Boolean fixObjectScript = null;
    
    protected Integer zeroBoundScale = null;
    /**
     * The only container among the options; each place that stores it or hands it out goes through
     * copy() rather than keeping the caller's instance.
     */
    protected SymbolContainer advSymbol = null;

    /**
     * Builds the result through copySettings instead of super.clone, so advSymbol goes through
     * copy(); the owner reference is shared, so the clone resolves inherited values from the same
     * parent.
     */
    public Object clone() throws CloneNotSupportedException
    {
        ObjectSettings retV = new ObjectSettings();
        retV.copySettings(this);
        retV.setOwner(this.getOwner());
        return retV;
    }

    public void resetAllSettings()
    {
        // After this, every value on this object is looked up through the parent once the getters
        // are called with isGetParent true.
        super.resetAllSettings();
        generalizationLimit    = null;
        symbolType             = null;
        symbolSize             = null;
        symbolColor            = null;
        isEnableSymbolMode     = null;
        showText               = null;
        linkScriptToObject     = null;
        fixObjectScript        = null;
        zeroBoundScale         = null;
        pointTypeInGPPoints    = null;
        lineTypeInGPPoints     = null;
        advSymbol              = null;
    }          
    
    public void copySettings(PaintSettings _settings)
    {
        // Base fields are copied even when the source is another kind of PaintSettings; in that
        // case the return below leaves this class's fields as they were.
        super.copySettings(_settings);
        if(!(_settings instanceof ObjectSettings)) return;

        generalizationLimit    = ((ObjectSettings)_settings).generalizationLimit;
        symbolType             = ((ObjectSettings)_settings).symbolType;
        symbolSize             = ((ObjectSettings)_settings).symbolSize;
        symbolColor            = ((ObjectSettings)_settings).symbolColor;
        isEnableSymbolMode     = ((ObjectSettings)_settings).isEnableSymbolMode;
        showText               = ((ObjectSettings)_settings).showText;
        linkScriptToObject     = ((ObjectSettings)_settings).linkScriptToObject;
        fixObjectScript        = ((ObjectSettings)_settings).fixObjectScript;
        zeroBoundScale         = ((ObjectSettings)_settings).zeroBoundScale;
        pointTypeInGPPoints    = ((ObjectSettings)_settings).pointTypeInGPPoints;
        lineTypeInGPPoints     = ((ObjectSettings)_settings).lineTypeInGPPoints;
        advSymbol              = ((ObjectSettings)_settings).advSymbol == null ? null : 
                                 ((ObjectSettings)_settings).advSymbol.copy();                                         
    }

    /**
     * Replaces each null with the value resolved through the parent chain, so afterwards this
     * object holds its values locally; any field that was null needs the owner and its parents to
     * be reachable.
     */
    public void setNotNullSettings()
    {
        super.setNotNullSettings();
        generalizationLimit = getGeneralizationLimit(true);                       
        symbolType          = getSymbolType(true);                     
        symbolSize          = getSymbolSize(true);                   
        symbolColor         = getSymbolColor(true);                  
        lineTypeInGPPoints  = getLineTypeInGPPoints(true);             
        isEnableSymbolMode  = getEnableSymbolMode(true);                 
        showText            = getShowText(true);                       
        linkScriptToObject  = getLinkScriptToObject(true);                
        fixObjectScript     = getFixObjectScript(true);                  
        zeroBoundScale      = getZeroBoundScale(true);
        pointTypeInGPPoints = getPointTypeInGPPoints(true);
        // copy() is called on the resolved container, so the chain must yield a non-null advSymbol
        // here.
        advSymbol           = getAdvSymbol(true).copy();
    }        
       
    /**
     * Clears one option by its row number, which matches the order of this class's rows in
     * toVector and fromVector: 0 is generalizationLimit, 4 is advSymbol, 8 is symbolColor and 11
     * is zeroBoundScale. Numbers outside 0 to 11 change nothing.
     */
    public void resetByNum(int _number)
    {
        switch(_number)
        {    
            case 0:
                generalizationLimit = null;
                break;
            case 1:
                isEnableSymbolMode = null;
                break;
            case 2:
                symbolType = null;
                break;
            case 3:
                symbolSize = null;
                break;
            case 4:
                advSymbol = null;
                break;
            case 5:
                showText = null;
                break;
            case 6:
                linkScriptToObject = null;
                break;
            case 7: 
                fixObjectScript = null;
                break;                
            case 8:
                symbolColor = null;
                break;
            case 9:
                pointTypeInGPPoints = null;
                break;
            case 10:
                lineTypeInGPPoints = null;
                break;
            case 11:
                zeroBoundScale = null;
                break;
        }
    }    

    /**
     * Reads values back from rows shaped like toVector's output, taking element 1 of each row and
     * skipping the label at element 0. With _isCopyAll false this class's rows must start at index
     * 0; with true the superclass reads its rows first and returns where they end. A null cell
     * leaves the field unchanged rather than clearing it. Returns the index just past the twelfth
     * row, for example 32 when the superclass used rows 0 to 19.
     */
    public int fromVector(Vector _listSettings, boolean _isCopyAll)
    {         
        Object tempCont;
        int indexContainer = 0;
        if(_isCopyAll)
            indexContainer = super.fromVector(_listSettings, true);
        
        tempCont = ((Vector)_listSettings.get(indexContainer++)).get(1); 
        if(tempCont != null)
            generalizationLimit = (Integer)tempCont;

        tempCont = ((Vector)_listSettings.get(indexContainer++)).get(1); 
        if(tempCont != null)
            isEnableSymbolMode = (Boolean)tempCont;

        tempCont = ((Vector)_listSettings.get(indexContainer++)).get(1); 
        // The symbol type arrives wrapped in a SymbolTypeContainer, as toVector writes it.
        if(tempCont != null)
            symbolType = ((SymbolTypeContainer)tempCont).getValue();

        tempCont = ((Vector)_listSettings.get(indexContainer++)).get(1); 
        if(tempCont != null)
            symbolSize = (Double)tempCont;

        tempCont = ((Vector)_listSettings.get(indexContainer++)).get(1); 
        if(tempCont != null)
            advSymbol = ((SymbolContainer)tempCont).copy();
                   
        tempCont = ((Vector)_listSettings.get(indexContainer++)).get(1); 
        if(tempCont != null)
            showText = (Boolean)tempCont;
        
        tempCont = ((Vector)_listSettings.get(indexContainer++)).get(1); 
        if(tempCont != null)
            linkScriptToObject = (Boolean)tempCont;                          
        
        tempCont = ((Vector)_listSettings.get(indexContainer++)).get(1); 
        if(tempCont != null)
            fixObjectScript = (Boolean)tempCont;
        
        tempCont = ((Vector)_listSettings.get(indexContainer++)).get(1);
        if(tempCont != null)
            symbolColor = new Integer(((Color)tempCont).getRGB());
             
        // Both branches move the index on by one, so a null cell still consumes its row and later
        // rows stay aligned.
        if(((Vector)_listSettings.get(indexContainer)).get(1) != null)
            pointTypeInGPPoints = ((PointTypeContainer)((Vector)_listSettings.get(indexContainer++)).get(1)).getValue();
        else
            indexContainer++;
        
        if(((Vector)_listSettings.get(indexContainer)).get(1) != null)
            lineTypeInGPPoints = ((LineTypeContainer)((Vector)_listSettings.get(indexContainer++)).get(1)).getValue();
        else
            indexContainer++;
       
        tempCont = ((Vector)_listSettings.get(indexContainer++)).get(1);
        if(tempCont != null)
            zeroBoundScale = (Integer)tempCont;
        
        return indexContainer;         
    }

    /**
     * Builds one two-element row per option, label first and value second, in the fixed order that
     * fromVector and resetByNum rely on. The value is always the resolved one, so inherited values
     * are shown too. The label background is set to SPECIFIC_COLOR only when the field is set on
     * this object, which marks overrides. Since fromVector stores any non-null cell, passing these
     * rows back unchanged makes each non-null resolved value local.
     */
    public Vector toVector(boolean _isCopyAll)
    {
        Vector retV;
        
        if(_isCopyAll)
            retV = super.toVector(true);
        else
            retV = new Vector();

        StringContainer tempName;
        Vector tempV;
                
        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("settings.object.gen"));
        if(generalizationLimit != null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        tempV.add(getGeneralizationLimit(true));    
        retV.add(tempV);
        
        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("settings.object.enable_symbol"));
        if(isEnableSymbolMode != null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        tempV.add(getEnableSymbolMode(true));    
        retV.add(tempV);

        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("report.symbol.type"));
        if(symbolType != null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        // intValue() needs a non-null resolved value; the colour, point type and line type rows
        // below have the same need.
        tempV.add(new SymbolTypeContainer(getSymbolType(true).intValue()));    
        retV.add(tempV);

        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("report.symbol.size"));
        if(symbolSize != null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        tempV.add(getSymbolSize(true));    
        retV.add(tempV);   
             
        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("report.symbol.adv"));
        if(advSymbol != null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        tempV.add(getAdvSymbol(true));    
        retV.add(tempV);
                             
        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("settings.object.draw_script"));
        if(showText != null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        tempV.add(getShowText(true));    
        retV.add(tempV);
        
        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("settings.object.link_script_to_object"));
        if(linkScriptToObject != null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        tempV.add(getLinkScriptToObject(true));    
        retV.add(tempV);

        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("settings.object.fix_object_script"));
        if(fixObjectScript != null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        tempV.add(getFixObjectScript(true));    
        retV.add(tempV);
        
        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("settings.object.symbol_color"));
        if(symbolColor != null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        // The stored packed int is shown as a Color so the editor gets a colour cell; fromVector
        // reverses this.
        tempV.add(new Color(getSymbolColor(true).intValue()));
        retV.add(tempV);
        
        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("settings.object.point_type_in_gppoints"));
        if(pointTypeInGPPoints!=null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        tempV.add(new PointTypeContainer(getPointTypeInGPPoints(true).intValue()));
        retV.add(tempV);    
        
        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("settings.object.line_type_in_gppoints"));
        if(lineTypeInGPPoints != null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        tempV.add(new LineTypeContainer(getLineTypeInGPPoints(true).intValue()));
        retV.add(tempV);
        
        tempV = new Vector(2);
        tempName = new StringContainer(LocaleResources.getString("settings.object.zero_bound_scale"));
        if(zeroBoundScale!=null)
            tempName.setBColor(SPECIFIC_COLOR);
        tempV.add(tempName);
        tempV.add(getZeroBoundScale(true));
        retV.add(tempV);          
        return retV; 
    }

    /**
     * Writes only the fields set on this object, so inherited values stay inherited when the XML
     * is read back. The superclass output and the textSettings output both come before the empty
     * OBJECT_SETTINGS element that carries these attributes.
     */
    public void toXML(TransformerHandler _handler) throws SAXException
    {
        super.toXML(_handler);
        AttributesImpl atts = new AttributesImpl();
        
        if(generalizationLimit!=null)
            atts.addAttribute("", "", "generalizationLimit", "CDATA", generalizationLimit.toString());
        if(symbolType!=null)
            atts.addAttribute("", "", "symbolType", "CDATA", symbolType.toString());
        if(symbolSize!=null)
            atts.addAttribute("", "", "symbolSize", "CDATA", symbolSize.toString());
        if(symbolColor!=null)
            atts.addAttribute("","","symbolColor", "CDATA", symbolColor.toString());
        if(pointTypeInGPPoints!=null)
            atts.addAttribute("", "", "pointTypeInGPPoints", "CDATA", pointTypeInGPPoints.toString());
        if(lineTypeInGPPoints!=null)
            atts.addAttribute("", "", "lineTypeInGPPoints", "CDATA", lineTypeInGPPoints.toString());   
        if(isEnableSymbolMode!=null)
            atts.addAttribute("", "", "isEnableSymbolMode", "CDATA", isEnableSymbolMode.toString());
        
        if(showText!=null)
            atts.addAttribute("", "", "showText", "CDATA", showText.toString());
        if(linkScriptToObject!=null)
            atts.addAttribute("", "", "linkScriptToObject", "CDATA", linkScriptToObject.toString());
        if(fixObjectScript!=null)
            atts.addAttribute("", "", "fixObjectScript", "CDATA", fixObjectScript.toString());
        if(zeroBoundScale!=null)
            atts.addAttribute("", "", "zeroBoundScale", "CDATA", zeroBoundScale.toString());
        // advSymbol is written as its toString result.
        if(advSymbol!=null)
            atts.addAttribute("", "", "advSymbol", "CDATA", advSymbol.toString());
        textSettings.toXML(_handler);
        
        _handler.startElement("","", "OBJECT_SETTINGS", atts);
        _handler.endElement("","", "OBJECT_SETTINGS");        
    }
             
    /**
     * This overloads Object.equals rather than overriding it, so collections and equals(Object)
     * callers never reach it. This side's values are resolved through the parent. On the other
     * side, the fields are resolved the same way. symbolColor,
     * zeroBoundScale and advSymbol are not compared.
     */
    public boolean equals(ObjectSettings _settings)
    {
        // Base settings are checked first, and the first difference returns false; int-like values
        // are compared as primitives and the rest with equals.
        if(getCoordType(true).intValue() != _settings.getCoordType(true).intValue())
            return false;
        if(getCoordSize(true).doubleValue() != _settings.getCoordSize(true).doubleValue())
            return false;
        if(getCoordColor(true).intValue() != _settings.getCoordColor(true).intValue())
            return false;
        if(getLineType(true).intValue() != _settings.getLineType(true).intValue())
            return false;
        if(getLineSize(true).floatValue() != _settings.getLineSize(true).floatValue())
            return false;
        if(getLineColor(true).intValue() != _settings.getLineColor(true).intValue())
            return false;
        if(!getDrawLenght(true).equals(_settings.getDrawLenght(true)))
            return false;
        if(getSpecSymbolType(true).intValue() != _settings.getSpecSymbolType(true).intValue())
            return false;
        if(!getSpecSymbolSize(true).equals(_settings.getSpecSymbolSize(true)))
            return false;
        if(!getSpecSymbolDist(true).equals(_settings.getSpecSymbolDist(true)))
            return false;
        if(!getFillType(true).equals(_settings.getFillType(true)))
            return false;
        if(!getFillColor1(true).equals(_settings.getFillColor1(true)))
            return false;
        if(!getFillColor2(true).equals(_settings.getFillColor2(true)))
            return false;
        
        
        // equals is called on each resolved value from this side, so those values must be
        // non-null.
        if(!getGeneralizationLimit(true).equals(_settings.getGeneralizationLimit(true)))
            return false; 
        if(!getSymbolType(true).equals(_settings.getSymbolType(true)))
            return false; 
        if(!getSymbolSize(true).equals(_settings.getSymbolSize(true)))
            return false; 
        if(!getPointTypeInGPPoints(true).equals(_settings.getPointTypeInGPPoints(true)))
            return false; 
        if(!getLineTypeInGPPoints(true).equals(_settings.getLineTypeInGPPoints(true)))
            return false; 
        if(!getEnableSymbolMode(true).equals(_settings.getEnableSymbolMode(true)))
            return false; 
        if(!getShowText(true).equals(_settings.getShowText(true)))
            return false; 
        if(!getLinkScriptToObject(true).equals(_settings.getLinkScriptToObject(true)))
            return false; 
        if(!getFixObjectScript(true).equals(_settings.getFixObjectScript(true)))
            return false; 
        return true;
    }           

    /**
     * Returns the local value, or, when it is null and isGetParent is true, the parent's resolved
     * value, which recurses up the chain until some level has it set. Resolving a null field needs
     * an owner with a parent whose settings are an ObjectSettings. The other getters below follow
     * the same pattern.
     */
    public Integer getGeneralizationLimit(boolean isGetParent)
    {
        if(generalizationLimit == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getGeneralizationLimit(true);
        }
        return generalizationLimit;
    }

    /**
     * Passing null makes the value inherited again.
     */
    public void setGeneralizationLimit(Integer generalizationLimit)
    {
        this.generalizationLimit = generalizationLimit;
    }

    public Integer getSymbolType(boolean isGetParent)
    {
        if(symbolType == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getSymbolType(true);
        }
        return symbolType;
    }

    public void setSymbolType(Integer symbolType)
    {
        this.symbolType = symbolType;
    }

    public Double getSymbolSize(boolean isGetParent)
    {
        if(symbolSize == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getSymbolSize(true);
        }
        return symbolSize;
    }

    public void setSymbolSize(Double symbolSize)
    {
        this.symbolSize = symbolSize;
    }
    
    /**
     * Uses the same lookup as the other getters, but a local container is handed out as the result
     * of copy() rather than the stored instance.
     */
    public SymbolContainer getAdvSymbol(boolean isGetParent)
    {
        if(advSymbol == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getAdvSymbol(true);
        }
        return advSymbol == null ? advSymbol : advSymbol.copy();
    }
    
    /**
     * Stores the result of copy() rather than the caller's container; null stays null and means
     * inherited.
     */
    public void setAdvSymbol(SymbolContainer _advSymbol)
    {
        advSymbol = (_advSymbol == null ? _advSymbol : _advSymbol.copy());
    }    

    public Integer getSymbolColor(boolean isGetParent)
    {
        if(symbolColor == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getSymbolColor(true);
        }
        return symbolColor;
    }

    public void setSymbolColor(Integer symbolColor)
    {
        this.symbolColor = symbolColor;
    }    

    public Integer getPointTypeInGPPoints(boolean isGetParent)
    {
        if(pointTypeInGPPoints == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getPointTypeInGPPoints(true);
        }
        return pointTypeInGPPoints;
    }

    public void setPointTypeInGPPoints(Integer pointTypeInGPPoints)
    {        
        this.pointTypeInGPPoints = pointTypeInGPPoints;
    }

    public Integer getLineTypeInGPPoints(boolean isGetParent)
    {
        if(lineTypeInGPPoints == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getLineTypeInGPPoints(true);
        }
        return lineTypeInGPPoints;
    }

    public void setLineTypeInGPPoints(Integer lineTypeInGPPoints)
    {
        this.lineTypeInGPPoints = lineTypeInGPPoints;
    }

    public Boolean getEnableSymbolMode(boolean isGetParent)
    {
        if(isEnableSymbolMode == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getEnableSymbolMode(true);
        }
        return isEnableSymbolMode;
    }

    public void setEnableSymbolMode(Boolean isEnableSymbolMode)
    {
        this.isEnableSymbolMode = isEnableSymbolMode;
    }

    public Boolean getShowText(boolean isGetParent)
    {
        if(showText == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getShowText(true);
        }        
        return showText;
    }

    public void setShowText(Boolean showText)
    {
        this.showText = showText;
    }

    public Boolean getLinkScriptToObject(boolean isGetParent)
    {
        if(linkScriptToObject == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getLinkScriptToObject(true);
        }        
        return linkScriptToObject;
    }

    public void setLinkScriptToObject(Boolean linkScriptToLine)
    {
        this.linkScriptToObject = linkScriptToLine;
    }

    public Boolean getFixObjectScript(boolean isGetParent)
    {
        if(fixObjectScript == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getFixObjectScript(true);
        }        
        return fixObjectScript;
    }

    public void setFixObjectScript(Boolean fixTexts)
    {
        this.fixObjectScript = fixTexts;
    }

    public Integer getZeroBoundScale(boolean isGetParent)
    {
        if(zeroBoundScale == null && isGetParent)
        {
            return ((ObjectSettings)getOwner().getParent().getSettings(true)).getZeroBoundScale(true);
        }        
        return zeroBoundScale;
    }

    public void setZeroBoundScale(Integer zeroBoundScale)
    {
        this.zeroBoundScale = zeroBoundScale;
    }
    
}
