/*
 * Holds the paint settings of a layer on top of the object settings: draw method, view scale type,
 * view scale, hidden and active flags, plus nested script, reference, image and classifier
 * settings. A null local value means the layer sets nothing itself. The getters with
 * searchInLayers true then take the value from the owner's parent layer settings, climbing until
 * one is set. Values move in and out through copySettings, through rows of label and value pairs
 * (toVector and fromVector, read back in the same order), through XML attributes, and through four
 * plain codes (fromCps and toCps) that map line styles and swap the red and blue colour bytes.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.ClssContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.DrawMethodContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.GenTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;

import java.util.HashMap;
import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Paint settings for layer
 */
public class LayerSettings extends ObjectSettings
{
    private static final long serialVersionUID = -34708488639588231L;
    protected ScriptSettings scriptSettings = new ScriptSettings();
    protected ReferenceSettings referenceSettings = new ReferenceSettings();
    protected ImageSettings imageSettings = new ImageSettings();
    /**
     * Transient, so this is null after Java deserialization; getClssSettings recreates it on
     * demand instead of callers reading the field.
     */
    protected transient ClssSettings clssSettings = new ClssSettings();
    public static final int FILL_METHOD = 0;
    public static final int DRAW_METHOD = 1;
    public static final int FULL_DF_METHOD = 2;
    public boolean xyz = false;
    public boolean rum = false;
    public boolean dir = false;
    public boolean zon = false;
    public boolean squ = false;
    public boolean bor = false;

    /**
     * Each of these stays null until set here, and null is what makes the searchInLayers getters
     * fall back to the parent layer.
     */
    protected Integer drawMethod = null;
    protected Boolean hid = null;
    protected Boolean act = null;
    protected Integer layerViewScaleType = null;
    protected Integer viewScale = null;

    /**
     * Builds a fresh instance and fills it through copySettings rather than a field copy, so
     * script settings are cloned while the classifier settings end up shared; setOwner also hands
     * the owner to the nested reference and image settings.
     */
    public Object clone() throws CloneNotSupportedException
    {
        LayerSettings cloneLayerSettings = new LayerSettings();
        cloneLayerSettings.copySettings(this);
        cloneLayerSettings.setOwner(getOwner());
        return cloneLayerSettings;
    }

    /**
     * Resets all settings
     */
    public void resetAllSettings()
    {
        // Clears the three numeric layer values to null so they are inherited again; hid, act,
        // script and classifier settings are left as they are.
        super.resetAllSettings();
        setDrawMethod(null);
        setLayerViewScaleType(null);
        setViewScale(null);
        referenceSettings.resetAllSettings();
        imageSettings.resetAllSettings();
    }

    /**
     * Sets owner
     *
     * @param Settingsable owner
     */
    public void setOwner(Settingsable owner)
    {
        super.setOwner(owner);
        // Nested settings get the same owner; the null checks cover nested settings that were set
        // to null through their setters.
        if (referenceSettings != null)
            referenceSettings.setOwner(owner);
        if (imageSettings != null)
            imageSettings.setOwner(owner);
    }

    /**
     * Copies settings from paintSettings
     *
     * @param PaintSettings paintSettings
     */
    public void copySettings(PaintSettings paintSettings)
    {
        // The base fields are copied first. The type checks then run in this order and the first
        // match returns, so a source of a nested kind only replaces that one nested part.
        super.copySettings(paintSettings);
        if (paintSettings instanceof ImageSettings)
        {
            imageSettings.copySettings(paintSettings);
            return;
        }
        if (paintSettings instanceof ReferenceSettings)
        {
            referenceSettings.copySettings(paintSettings);
            return;
        }
        if (paintSettings instanceof TextSettings)
        {
            textSettings.copySettings(paintSettings);
            return;
        }
        if (paintSettings instanceof ScriptSettings)
        {
            try
            {
                // The script settings object is replaced by a clone rather than filled in place;
                // if cloning fails the trace is printed and the previous script settings remain.
                scriptSettings = (ScriptSettings)paintSettings.clone();
            }
            catch (CloneNotSupportedException cnse)
            {
                cnse.printStackTrace();
            }
            return;
        }
        // Any other kind of source gets only the base copy done above.
        if (!(paintSettings instanceof LayerSettings)) return;
        try
        {
            scriptSettings = (ScriptSettings)((LayerSettings)paintSettings).scriptSettings.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            cnse.printStackTrace();
        }
        // Reference and image settings are copied into the existing nested objects, while the
        // classifier settings are taken by reference (below), so afterwards both layers share one
        // ClssSettings and a change to its currentIndex shows in both.
        referenceSettings.copySettings(((LayerSettings)paintSettings).referenceSettings);
        imageSettings.copySettings(((LayerSettings)paintSettings).imageSettings);
        // The raw fields of the source are passed, not resolved values, so a value the source
        // inherits stays null here and is inherited here too.
        setHid(((LayerSettings)paintSettings).hid);
        setAct(((LayerSettings)paintSettings).act);
        setDrawMethod(((LayerSettings)paintSettings).drawMethod);
        setLayerViewScaleType(((LayerSettings)paintSettings).layerViewScaleType);
        setViewScale(((LayerSettings)paintSettings).viewScale);
        clssSettings = ((LayerSettings)paintSettings).clssSettings;
    }

    /**
     * Initializes settings from vector
     *
     * @param Vector v
     * @param boolean firstTime
     * @return int
     */
    public int fromVector(Vector v, boolean firstTime)
    {
        // Reads the four rows written by toVector in the same order; each row holds its value at
        // index 1. With firstTime the superclass consumes its own rows first and returns the index
        // after them; otherwise reading starts at row 0.
        int vectorIndex = 0;
        if (firstTime)
            vectorIndex = super.fromVector(v, firstTime);
        Object dmO = ((Vector)v.get(vectorIndex++)).get(1);
        // A null value leaves the current setting unchanged rather than clearing it.
        if (dmO != null)
            setDrawMethod(((DrawMethodContainer)dmO).getValue());
        Object lvstO = ((Vector)v.get(vectorIndex++)).get(1);
        if (lvstO != null)
            setLayerViewScaleType(((GenTypeContainer)lvstO).getValue());
        Object vsO = ((Vector)v.get(vectorIndex++)).get(1);
        if (vsO != null)
            setViewScale((Integer)vsO);
        Object clO = ((Vector)v.get(vectorIndex++)).get(1);
        // The classifier index goes straight into currentIndex; getClssSettings creates the object
        // if it is null.
        if (clO != null)
           getClssSettings().currentIndex = ((ClssContainer)clO).getValue();
        // The index just past these four rows, so a subclass or caller can continue reading from
        // it.
        return vectorIndex;
    }

    /**
     * @param boolean firstTime
     * @return Vector
     */
    public Vector toVector(boolean firstTime)
    {
        Vector returnVector;
        // With firstTime the superclass rows come first, matching the order fromVector expects.
        if (firstTime)
            returnVector = super.toVector(true);
        else
            returnVector = new Vector();
        Vector drawMethodO = new Vector(2);
        StringContainer drawMethodLabel = new StringContainer(LocaleResources.getString("report.layer.draw_method"));
        // The label is marked with SPECIFIC_COLOR only when the layer sets the value itself;
        // otherwise the shown value is the inherited one.
        if (drawMethod != null)
            drawMethodLabel.setBColor(SPECIFIC_COLOR);
        drawMethodO.add(drawMethodLabel);
        // The inherited lookup must end in a non-null value, since intValue unboxes it.
        drawMethodO.add(new DrawMethodContainer(getDrawMethod(true).intValue()));
        returnVector.add(drawMethodO);
        Vector layerViewScaleTypeO = new Vector(2);
        StringContainer viewScaleTypeLabel = new StringContainer(LocaleResources.getString("report.layer.view_scale_type"));
        if (layerViewScaleType != null)
            viewScaleTypeLabel.setBColor(SPECIFIC_COLOR);
        layerViewScaleTypeO.add(viewScaleTypeLabel);
        layerViewScaleTypeO.add(new GenTypeContainer(getLayerViewScaleType(true).intValue()));
        returnVector.add(layerViewScaleTypeO);
        Vector viewScaleO = new Vector(2);
        StringContainer vsLabel = new StringContainer(LocaleResources.getString("report.layer.view_scale"));
        if (viewScale != null)
            vsLabel.setBColor(SPECIFIC_COLOR);
        viewScaleO.add(vsLabel);
        // The view scale goes in as the Integer itself with no container, and fromVector casts it
        // back to Integer.
        viewScaleO.add(getViewScale(true));
        returnVector.add(viewScaleO);
        Vector clssO = new Vector(2);
        StringContainer clssLabel = new StringContainer(LocaleResources.getString("report.layer.clss_paint"));
        // The classifier label is marked whatever the index is.
        clssLabel.setBColor(SPECIFIC_COLOR);
        clssO.add(clssLabel);
        clssO.add(new ClssContainer(getClssSettings().currentIndex));
        returnVector.add(clssO);
        return returnVector;
    }

    /**
     * Serializes layer settings to XML format
     *
     * @param TransformerHandler tf
     */
    public void toXML(TransformerHandler tf) throws SAXException
    {
        // Superclass output comes first; the LAYER_SETTINGS attributes carry only locally set
        // values, so an absent attribute means the value is inherited. Text, reference and image
        // settings follow as child elements.
        super.toXML(tf);
        AttributesImpl attributes = new AttributesImpl();
        if (drawMethod != null)
            attributes.addAttribute("", "", "drawMethod", "CDATA", drawMethod.toString());
        if (layerViewScaleType != null)
            attributes.addAttribute("", "", "layerViewScaleType", "CDATA", layerViewScaleType.toString());
        if (viewScale != null)
            attributes.addAttribute("", "", "viewScale", "CDATA", viewScale.toString());
        tf.startElement("", "", "LAYER_SETTINGS", attributes);
        textSettings.toXML(tf);
        referenceSettings.toXML(tf);
        imageSettings.toXML(tf);
        tf.endElement("", "", "LAYER_SETTINGS");
    }

    /**
     * The four plain style values of a classifier row (line style, line colour, fill style, fill
     * colour), in the codes and byte order of its paint columns.
     */
    public static class CpsExchange
    {
        private final Integer lineStyle;
        private final Integer lineColor;
        private final Integer fillStyle;
        private final Integer fillColor;

        /**
         * Any value may be null, meaning no plain value; the object cannot be changed after
         * construction.
         */
        public CpsExchange(@Nullable Integer lineStyle, @Nullable Integer lineColor, @Nullable Integer fillStyle, @Nullable Integer fillColor)
        {
            this.lineStyle = lineStyle;
            this.lineColor = lineColor;
            this.fillStyle = fillStyle;
            this.fillColor = fillColor;
        }

        public Integer getLineStyle() { return lineStyle; }
        public Integer getLineColor() { return lineColor; }
        public Integer getFillStyle() { return fillStyle; }
        public Integer getFillColor() { return fillColor; }
    }

    /**
     * Sets the settings from the plain values; with resetAbsent a missing value also clears its
     * setting, so that it is inherited again.
     */
    public void fromCps(CpsExchange cps, boolean resetAbsent)
    {
        if (resetAbsent)
        {
            // A line style code encodes both line type and width, so a missing one clears both; a
            // missing fill colour clears both fill colours, which the four-argument fromCps always
            // sets together.
            if (cps.getLineStyle() == null) { setLineType(null); setLineSize(null); }
            if (cps.getLineColor() == null) setLineColor(null);
            if (cps.getFillStyle() == null) setFillType(null);
            if (cps.getFillColor() == null) { setFillColor1(null); setFillColor2(null); }
        }
        // The overload only writes non-null values, so without resetAbsent a null keeps the
        // current setting.
        fromCps(cps.getLineStyle(), cps.getLineColor(), cps.getFillStyle(), cps.getFillColor());
    }

    /**
     * The plain values of the own settings, the inverse of fromCps: null where a setting is not
     * set here or has no plain code.
     */
    public CpsExchange toCps()
    {
        // Uses only the layer's own values (false). Line type 1 with a whole size from 1 to 4
        // gives minus that size, e.g. size 3.0 gives -3; type 1 with any other size or none gives
        // 0; types 11 to 14 give 1 to 4; type 0 gives 5; any other type gives null.
        Integer lineType = getLineType(false);
        Integer ls = null;
        if (lineType != null)
        {
            int lt = lineType.intValue();
            Float size = getLineSize(false);
            if (lt == 1)
                ls = size != null && size.floatValue() >= 1 && size.floatValue() <= 4 && size.floatValue() == Math.round(size.floatValue())
                        ? Integer.valueOf(-Math.round(size.floatValue())) : Integer.valueOf(0);
            else if (lt >= 11 && lt <= 14)
                ls = Integer.valueOf(lt - 10);
            else if (lt == 0)
                ls = Integer.valueOf(5);
        }
        Integer lc = getLineColor(false);
        // Only the first fill colour is exported; the fill type is passed on unchanged.
        Integer fc = getFillColor1(false);
        // Colours are swapped back so that fromCps followed by toCps returns the same codes.
        return new CpsExchange(ls, lc != null ? Integer.valueOf(swapRedBlue(lc.intValue())) : null, getFillType(false),
                fc != null ? Integer.valueOf(swapRedBlue(fc.intValue())) : null);
    }

    /**
     * Exchanges bits 16 to 23 with bits 0 to 7 and keeps green; the top byte is dropped, e.g.
     * 0xFF112233 becomes 0x00332211.
     */
    private static int swapRedBlue(int c)
    {
        return ((c & 0x00FF0000) >> 16) | (c & 0x0000FF00) | ((c & 0x000000FF) << 16);
    }

    /**
     * Sets layer paint settings by key elements of it
     *
     * @param Integer lType,Integer lColor,Integer fType,Integer fColor
     */
    public void fromCps(@Nullable Integer lType, @Nullable Integer lColor, @Nullable Integer fType, @Nullable Integer fColor)
    {
        // Codes -1 to -4 set line type 1 with width 1 to 4; 0 sets type 1 and keeps the current
        // width; 1 to 4 set types 11 to 14; 5 sets type 0. Any other code changes nothing.
        if (lType!=null)
        {
            int lt = lType.intValue();
            switch(lt)
            {
                case -1: setLineType(new Integer(1));
                    setLineSize(new Float(1));
                    break;
                case  1: setLineType(new Integer(11));
                    break;
                case  0: setLineType(new Integer(1));
                    break;
                case -2: setLineType(new Integer(1));
                    setLineSize(new Float(2));
                    break;
                case -3: setLineType(new Integer(1));
                    setLineSize(new Float(3));
                    break;
                case -4: setLineType(new Integer(1));
                    setLineSize(new Float(4));
                    break;
                case  2: setLineType(new Integer(12));
                    break;
                case  3: setLineType(new Integer(13));
                    break;
                case  4: setLineType(new Integer(14));
                    break;
                case  5: setLineType(new Integer(0));
                    break;
            }
        }
        // colors arrive with red and blue swapped
        if (lColor!=null)
         setLineColor(new Integer(((lColor.intValue()&0x00FF0000)>>16)|lColor.intValue()&0x0000FF00|(lColor.intValue()&0x000000FF)<<16));
        // The fill type is stored as given, with no code mapping.
        if (fType!=null)
            setFillType(fType);
        if (fColor!=null)
        {
            // Same byte swap as the line colour, so 0x000000FF becomes 0x00FF0000; both fill
            // colours receive this one value.
            int fgColor = (((fColor.intValue()&0x00FF0000)>>16)|fColor.intValue()&0x0000FF00|(fColor.intValue()&0x000000FF)<<16);
            setFillColor1(fgColor);
            setFillColor2(fgColor);
        }
    }

    /**
     * With searchInLayers and no local value, asks the owner's parent for its settings and
     * recurses, so the search climbs layer by layer until a value is found. This needs an owner
     * with a parent whose settings are a LayerSettings; with false the local value, possibly null,
     * is returned.
     */
    public Integer getDrawMethod(boolean searchInLayers)
    {
        if ((drawMethod==null)&&(searchInLayers))
            return ((LayerSettings)getOwner().getParent().getSettings(true)).getDrawMethod(true);
        return drawMethod;
    }

    public void setDrawMethod(Integer i)
    {
        this.drawMethod = i;
    }

    public Integer getLayerViewScaleType(boolean searchInLayers)
    {
        if ((layerViewScaleType==null)&&(searchInLayers))
            return ((LayerSettings)getOwner().getParent().getSettings(true)).getLayerViewScaleType(true);
        return layerViewScaleType;
    }

    public void setLayerViewScaleType(Integer i)
    {
        this.layerViewScaleType = i;
    }

    public Integer getViewScale(boolean searchInLayers)
    {
        if ((viewScale==null)&&(searchInLayers))
            return ((LayerSettings)getOwner().getParent().getSettings(true)).getViewScale(true);
        return viewScale;
    }

    public void setViewScale(Integer i)
    {
        this.viewScale = i;
    }

    public Boolean getHid(boolean searchInLayers)
    {
        if ((hid==null)&&(searchInLayers))
            return ((LayerSettings)getOwner().getParent().getSettings(true)).getHid(true);
        return hid;
    }

    public void setHid(Boolean b)
    {
        this.hid = b;
    }

    public Boolean getAct(boolean searchInLayers)
    {
        if ((act==null)&&(searchInLayers))
            return ((LayerSettings)getOwner().getParent().getSettings(true)).getAct(true);
        return act;
    }

    public void setAct(Boolean b)
    {
        this.act = b;
    }

    /**
     * The nested settings start non-null, so the parent fallback is only reached after a setter
     * stored null.
     */
    public ScriptSettings getScriptSettings(boolean searchInLayers)
    {
        if ((scriptSettings==null)&&(searchInLayers))
            return ((LayerSettings)getOwner().getParent().getSettings(true)).getScriptSettings(true);
        return scriptSettings;
    }

    public void setScriptSettings(ScriptSettings scriptSettings)
    {
        this.scriptSettings = scriptSettings;
    }

    public ReferenceSettings getReferenceSettings(boolean searchInLayers)
    {
        if ((referenceSettings==null)&&(searchInLayers))
            return ((LayerSettings)getOwner().getParent().getSettings(true)).getReferenceSettings(true);
        return referenceSettings;
    }

    public void setReferenceSettings(ReferenceSettings referenceSettings)
    {
        this.referenceSettings = referenceSettings;
    }

    public ImageSettings getImageSettings(boolean searchInLayers)
    {
        if ((imageSettings==null)&&(searchInLayers))
            return ((LayerSettings)getOwner().getParent().getSettings(true)).getImageSettings(true);
        return imageSettings;
    }

    public void setImageSettings(ImageSettings imageSettings)
    {
        this.imageSettings = imageSettings;
    }

    public void setClssSettings(ClssSettings clssSettings)
    {
        this.clssSettings = clssSettings;
    }

    public ClssSettings getClssSettings()
    {
        // Covers both the null left by deserialization of the transient field and a null passed to
        // setClssSettings.
        if (clssSettings == null)
        {
            clssSettings = new ClssSettings();
        }
        return clssSettings;   
    }

    /**
     * Puts each resolved colour in as a key with a null value, so the map collects distinct
     * colours across calls; equal colours collapse into one key, and an unset colour adds a null
     * key.
     */
    public void getColors(HashMap map)
    {
        map.put(getCoordColor(true), null);
        map.put(getFillColor1(true), null);
        map.put(getFillColor2(true), null);
        map.put(getLineColor(true), null);
        map.put(getSymbolColor(true), null);
        map.put(getTextSettings(true).getTextColor(true), null);
        map.put(getReferenceSettings(true).getRefLineColor(true), null);
    }
}
