/*
 * Holds the text-drawing options of one node in a tree of settings. Any field left null means
 * "inherit". Each getX(true) resolves a null field by climbing from the owner to its parent. If
 * the parent's settings are CoordinateSettings, their TextSettings are asked in turn. Otherwise
 * the grandparent's settings are cast to CoordinateSettings and asked. toVector, fromVector and
 * resetByNum share one fixed order of fifteen fields for an editing table, and toXML writes only
 * the fields set on this node as attributes of an empty TEXT_SETTINGS element.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.AligmentContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.HAligmentContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;
import com.galsavex.wc.swing.component.table.container.TextAreaContainer;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class TextSettings extends PaintSettings
{
    private static final long serialVersionUID = -4440378242638417241L;

    /**
     * The values 0, 1 and 2 are meant for textAligment, and HAL_ values for textHAligment. The
     * setters and fromVector store any Integer they are given without comparing it to these
     * constants.
     */
    public static final int AL_UP = 0;
    public static final int AL_CENTER = 1;
    public static final int AL_DOWN = 2;

    public static final int HAL_LEFT = 0;
    public static final int HAL_CENTER = 1;
    public static final int HAL_RIGHT = 2;

    /**
     * Every field below uses null to mean "not set here". Getters called with inheriting true then
     * fetch the value from an ancestor, and toXML leaves the attribute out.
     */
    protected String text = null;
    protected String alias = null;
    protected Boolean isResizableFont = null;
    protected Boolean isDrawTextBorder = null;
    protected Boolean isDrawUnderline = null;
    protected Integer textAligment = null;
    protected Integer textHAligment = null;
    protected Boolean isLinear = null;
    /**
     * Both colours are stored as packed ints taken from Color.getRGB in fromVector, and toVector
     * turns them back into Color objects.
     */
    protected Integer textColor = null;
    protected Integer backgroundColor = null;
    protected Double angle = null;
    protected Font textFont = null;
    protected Boolean circle = null;
    protected Double diametr = null;
    protected String textPrefix = null;
    protected Double textGeneralization = null;

    /**
     * The alias is preferred over the text whenever it resolves to a non-null value; both lookups
     * and the prefix go through inheritance. For example, prefix "N-" with alias "A1" gives
     * "N-A1". With no alias anywhere up the chain, it gives "N-" plus the resolved text.
     */
    public String getPaintedText()
    {
        if (alias != null)
            return getTextPrefix(true) + getAlias(true);
        return getTextPrefix(true) + getText(true);
    }

    @Override
    public void resetAllSettings()
    {
        isResizableFont = null;
        isLinear = null;
        isDrawTextBorder = null;
        isDrawUnderline = null;
        textAligment = null;
        textHAligment = null;
        textColor = null;
        backgroundColor = null;
        angle = null;
        textFont = null;
        circle = null;
        diametr = null;
        textPrefix = null;
        textGeneralization = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        TextSettings r = new TextSettings();
        r.text = text;
        r.alias = alias;
        r.isDrawTextBorder = isDrawTextBorder;
        r.isResizableFont = isResizableFont;
        r.isLinear = isLinear;
        r.isDrawUnderline = isDrawUnderline;
        r.textAligment = textAligment;
        r.textHAligment = textHAligment;
        r.textFont = textFont;
        r.textColor = textColor;
        r.angle = angle;
        r.backgroundColor = backgroundColor;
        r.circle = circle;
        r.diametr = diametr;
        r.textPrefix = textPrefix;
        r.textGeneralization = textGeneralization;
        r.setOwner(getOwner());
        return r;
    }

    @Override
    public void copySettings(PaintSettings settings)
    {
        TextSettings settings2 = null;
        if (settings instanceof ObjectSettings ||
            settings instanceof LayerSettings ||
            settings instanceof MapSettings)
        {
            settings2 = ((ObjectSettings) settings).textSettings;
        }
        else
        if (settings instanceof TextSettings)
        {
            settings2 = (TextSettings) settings;
        }
        else
            return;

        text = settings2.text;
        alias = settings2.alias;
        isResizableFont = settings2.isResizableFont;
        isLinear = settings2.isLinear;
        isDrawTextBorder = settings2.isDrawTextBorder;
        isDrawUnderline = settings2.isDrawUnderline;
        textAligment = settings2.textAligment;
        textHAligment = settings2.textHAligment;
        textColor = settings2.textColor;
        circle = settings2.circle;
        diametr = settings2.diametr;
        textPrefix = settings2.textPrefix;
        textGeneralization = settings2.textGeneralization;
        // The font is rebuilt from name, style and size only, so this object does not hold the
        // source's Font instance.
        Font font = settings2.textFont;
        if (font != null)
            textFont = new Font(font.getName(), font.getStyle(), font.getSize());
        angle = settings2.angle;
        backgroundColor = settings2.backgroundColor;
    }

    @Override
    public void setNotNullSettings()
    {
        text = getText(true);
        alias = getAlias(true);
        isResizableFont = getResizableFont(true);
        isLinear = getLinear(true);
        isDrawTextBorder = getDrawTextBorder(true);
        isDrawUnderline = getDrawUnderline(true);
        textAligment = getTextAligment(true);
        textHAligment = getTextHAligment(true);
        textColor = getTextColor(true);
        textFont = getTextFont(true);
        angle = getAngle(true);
        backgroundColor = getBackgroundColor(true);
        circle = getCircle(true);
        diametr = getDiametr(true);
        textPrefix = getTextPrefix(true);
        textGeneralization = getTextGeneralization(true);
    }

    @Override
    public void resetByNum(int n)
    {
        switch(n)
        {
            case 0:
                text = null;
                break;
            case 1:
                textFont = null;
                break;
            case 2:
                textColor = null;
                break;
            case 3:
                backgroundColor = null;
                break;
            case 4:
                textAligment = null;
                break;
            case 5:
                textHAligment = null;
                break;
            case 6:
                isResizableFont = null;
                break;
            case 7:
                isLinear = null;
                break;
            case 8:
                isDrawTextBorder = null;
                break;
            case 9:
                isDrawUnderline = null;
                break;
            case 10:
                angle = null;
                break;
            case 11:
                circle = null;
                break;
            case 12:
                diametr = null;
                break;
            case 13:
                textPrefix = null;
                break;
            case 14:
                textGeneralization = null;
                break;
        }
    }

    @Override
    public int fromVector(Vector v, boolean bFull)
    {
        Object o;
        int n = 0;
        // Row 0 holds a TextAreaContainer, matching what toVector put there.
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            text = ((TextAreaContainer) o).getValue();
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            textFont = (Font) o;
        o = ((Vector) v.get(n++)).get(1);
        // getRGB packs alpha, red, green and blue into one int. Opaque white, for example, becomes
        // -1.
        if (o != null)
            textColor = new Integer(((Color) o).getRGB());
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            backgroundColor = new Integer(((Color) o).getRGB());
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            textAligment = ((AligmentContainer) o).getValue();
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            textHAligment = ((HAligmentContainer) o).getValue();
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            isResizableFont = (Boolean) o;
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            isLinear = (Boolean) o;
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            isDrawTextBorder = (Boolean) o;
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            isDrawUnderline = (Boolean) o;
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            angle = (Double) o;
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            circle = (Boolean) o;
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            diametr = (Double) o;
        o = ((Vector) v.get(n++)).get(1);
        // The prefix comes from the public value field of the StringContainer rather than a
        // getter.
        if (o != null)
            textPrefix = ((StringContainer) o).value;
        o = ((Vector) v.get(n++)).get(1);
        if (o != null)
            textGeneralization = (Double) o;
        // n has been advanced once per row, so it ends at 15.
        return n;
    }

    @Override
    public Vector toVector(boolean bFull)
    {
        // Builds fifteen rows, each a localized StringContainer label plus the resolved value. A
        // label gets the SPECIFIC_COLOR background only when the field is set on this node rather
        // than inherited. The values always come from the inheriting getters, so the table shows
        // what is actually drawn.
        Vector<Vector> v = new Vector<Vector>();
        Vector a;
        StringContainer s;
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text"));
        if (text != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        // Row 0 shows the resolved text field without prefix or alias, so fromVector can store it back.
        a.add(new TextAreaContainer(getText(true)));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text.font"));
        if (textFont != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(getTextFont(true));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("report.color"));
        if (textColor != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        // new Color(int) ignores the top byte and gives an opaque colour. A stored translucent
        // colour therefore shows as opaque here and is written back as opaque by fromVector.
        a.add(new Color(getTextColor(true).intValue()));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("report.background_color"));
        if (backgroundColor != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(new Color(getBackgroundColor(true).intValue()));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text.aligment"));
        if (textAligment != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        // The alignment codes are wrapped in containers so that the table can edit them.
        // fromVector unwraps them with getValue.
        a.add(new AligmentContainer(getTextAligment(true).intValue()));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text.haligment"));
        if (textHAligment != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(new HAligmentContainer(getTextHAligment(true).intValue()));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text.resizable"));
        if (isResizableFont != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(getResizableFont(true));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text.linear"));
        if (isLinear != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(getLinear(true));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text.drawBorder"));
        if (isDrawTextBorder != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(getDrawTextBorder(true));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text.drawUnderline"));
        if (isDrawUnderline != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(getDrawUnderline(true));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("angle"));
        if (angle != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(getAngle(true));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text.circle"));
        if (circle != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(getCircle(true));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text.diametr"));
        if (diametr != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(getDiametr(true));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("lnavigator.prefix"));
        if (textPrefix != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        // The prefix goes in as a plain String here. fromVector, however, expects row 13 to hold a
        // StringContainer.
        a.add(getTextPrefix(true));
        v.add(a);
        a = new Vector(2);
        s = new StringContainer(LocaleResources.getString("settings.text.generalization"));
        if (textGeneralization != null)
            s.setBColor(SPECIFIC_COLOR);
        a.add(s);
        a.add(getTextGeneralization(true));
        v.add(a);
        return v;
    }

    @Override
    public void toXML(TransformerHandler h) throws SAXException
    {
        // Only fields set on this node are written, so inheritance survives a save and reload.
        // Some attribute names differ from the field names: backgroundColor becomes textBColor,
        // angle becomes textAngle and diametr becomes textDiametr.
        AttributesImpl attrs = new AttributesImpl();
        if (text != null)
            attrs.addAttribute("", "", "text", "CDATA", text);
        if (alias != null)
            attrs.addAttribute("", "", "alias", "CDATA", alias);
        if (isResizableFont != null)
            attrs.addAttribute("", "", "isResizableFont", "CDATA", isResizableFont.toString());
        if (isLinear != null)
            attrs.addAttribute("", "", "isLinear", "CDATA", isLinear.toString());
        if (isDrawTextBorder != null)
            attrs.addAttribute("", "", "isDrawTextBorder", "CDATA", isDrawTextBorder.toString());
        if (isDrawUnderline != null)
            attrs.addAttribute("", "", "isDrawUnderline", "CDATA", isDrawUnderline.toString());
        if (textAligment != null)
            attrs.addAttribute("", "", "textAligment", "CDATA", textAligment.toString());
        if (textHAligment != null)
            attrs.addAttribute("", "", "textHAligment", "CDATA", textHAligment.toString());
        if (textColor != null)
            attrs.addAttribute("", "", "textColor", "CDATA", textColor.toString());
        if (backgroundColor != null)
        {
            attrs.addAttribute("", "", "textBColor", "CDATA", backgroundColor.toString());
            // -1 is what Color.getRGB gives for opaque white. In that case a textBWhite attribute
            // with value "0" is written alongside textBColor.
            if (backgroundColor.intValue() == -1)
                attrs.addAttribute("", "", "textBWhite", "CDATA", "0");
        }
        if (angle != null)
            attrs.addAttribute("", "", "textAngle", "CDATA", angle.toString());
        if (circle != null)
            attrs.addAttribute("", "", "circle", "CDATA", circle.toString());
        if (diametr != null)
            attrs.addAttribute("", "", "textDiametr", "CDATA", diametr.toString());
        if (textGeneralization != null)
            attrs.addAttribute("", "", "textGeneralization", "CDATA", textGeneralization.toString());
        if (textPrefix != null)
            attrs.addAttribute("", "", "textPrefix", "CDATA", textPrefix);
        // The font is split into name, point size and bold and italic flags; other Font attributes
        // are not saved.
        if (textFont != null)
        {
            attrs.addAttribute("", "", "textFontName", "CDATA", textFont.getName());
            attrs.addAttribute("", "", "textFontSize", "CDATA", Integer.toString(textFont.getSize()));
            attrs.addAttribute("", "", "textFontBold", "CDATA", Boolean.toString(textFont.isBold()));
            attrs.addAttribute("", "", "textFontItalic", "CDATA", Boolean.toString(textFont.isItalic()));
        }

        // The element has no children, so it is opened and closed straight away.
        h.startElement("", "", "TEXT_SETTINGS", attrs);
        h.endElement("", "", "TEXT_SETTINGS");
    }

    /**
     * If text is set, or inheriting is false, the field is returned as it is. Otherwise s is the
     * owner's parent. When s's settings are CoordinateSettings, their text settings are asked
     * recursively; otherwise the grandparent's settings are cast to CoordinateSettings and asked.
     * The recursion stops at the first ancestor whose text is set. For example, a node with null
     * text whose parent has text "Road" returns "Road".
     */
    public String getText(boolean inheriting)
    {
        if (text == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getText(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getText(true);
            }
        }
        else
            return text;
    }

    /**
     * Passing null makes the text inherited again.
     */
    public void setText(String value)
    {
        text = value;
    }

    /**
     * Unlike the other getters, this one returns null when there is no owner or the owner has no
     * parent. An alias set nowhere in the chain therefore resolves to null, and getPaintedText
     * then uses the text instead.
     */
    public String getAlias(boolean inheriting)
    {
        if (alias == null && inheriting)
        {
            if (getOwner() == null)
                return null;
            Settingsable s = getOwner().getParent();
            if (s == null)
                return null;
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getAlias(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getAlias(true);
            }
        }
        else
            return alias;
    }

    /**
     * Setting null makes getPaintedText fall back to the text, unless an ancestor has an alias.
     */
    public void setAlias(String value)
    {
        alias = value;
    }

    /**
     * The lookup climbs the tree the same way as getText and stops at the first ancestor with the
     * flag set.
     */
    public Boolean getResizableFont(boolean inheriting)
    {
        if (isResizableFont == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getResizableFont(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getResizableFont(true);
            }
        }
        else
            return isResizableFont;
    }

    public void setResizableFont(Boolean isResizableFont)
    {
        this.isResizableFont = isResizableFont;
    }

    /**
     * The lookup climbs the tree the same way as getText; setNotNullSettings and toVector read it
     * through this method.
     */
    public Boolean getLinear(boolean inheriting)
    {
        if (isLinear == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getLinear(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getLinear(true);
            }
        }
        else
            return isLinear;
    }

    public void setLinear(Boolean isLinear)
    {
        this.isLinear = isLinear;
    }

    /**
     * The lookup climbs the tree the same way as getText and is used when the border flag is not
     * set locally.
     */
    public Boolean getDrawTextBorder(boolean inheriting)
    {
        if (isDrawTextBorder == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getDrawTextBorder(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getDrawTextBorder(true);
            }
        }
        else
            return isDrawTextBorder;
    }

    public void setDrawTextBorder(Boolean isDrawTextBorder)
    {
        this.isDrawTextBorder = isDrawTextBorder;
    }

    /**
     * The lookup climbs the tree the same way as getText and is used when the underline flag is
     * not set locally.
     */
    public Boolean getDrawUnderline(boolean inheriting)
    {
        if (isDrawUnderline == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getDrawUnderline(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getDrawUnderline(true);
            }
        }
        else
            return isDrawUnderline;
    }

    public void setDrawUnderline(Boolean isDrawUnderline)
    {
        this.isDrawUnderline = isDrawUnderline;
    }

    /**
     * The lookup climbs the tree the same way as getText. toVector unboxes the result with
     * intValue, so the chain must produce a non-null value.
     */
    public Integer getTextAligment(boolean inheriting)
    {
        if (textAligment == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getTextAligment(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getTextAligment(true);
            }
        }
        else
            return textAligment;
    }

    public void setTextAligment(Integer value)
    {
        textAligment = value;
    }

    /**
     * This is the same climb as getTextAligment, for the horizontal code read by toVector row 5.
     */
    public Integer getTextHAligment(boolean inheriting)
    {
        if (textHAligment == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getTextHAligment(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getTextHAligment(true);
            }
        }
        else
            return textHAligment;
    }

    public void setTextHAligment(Integer value)
    {
        textHAligment = value;
    }

    /**
     * The result is the packed RGB int. toVector turns it into an opaque Color and unboxes it, so
     * it must resolve to non-null.
     */
    public Integer getTextColor(boolean inheriting)
    {
        if (textColor == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getTextColor(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getTextColor(true);
            }
        }
        else
            return textColor;
    }

    public void setTextColor(Integer value)
    {
        textColor = value;
    }

    /**
     * The climb is the same as for getTextColor; the value -1 also makes toXML write the extra
     * textBWhite attribute.
     */
    public Integer getBackgroundColor(boolean inheriting)
    {
        if (backgroundColor == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getBackgroundColor(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getBackgroundColor(true);
            }
        }
        else
            return backgroundColor;
    }

    public void setBackgroundColor(Integer value)
    {
        backgroundColor = value;
    }

    /**
     * The lookup climbs the tree the same way as getText; the angle is stored as a Double, with no
     * unit conversion here.
     */
    public Double getAngle(boolean inheriting)
    {
        if (angle == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getAngle(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getAngle(true);
            }
        }
        else
            return angle;
    }

    public void setAngle(Double value)
    {
        angle = value;
    }

    /**
     * The lookup climbs the tree the same way as getText, and the value is written to XML under
     * the name textDiametr.
     */
    public Double getDiametr(boolean inheriting)
    {
        if (diametr == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getDiametr(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getDiametr(true);
            }
        }
        else
            return diametr;
    }

    public void setDiametr(Double value)
    {
        diametr = value;
    }

    /**
     * The lookup climbs the tree the same way as getText. It is row 14 of the table and index 14
     * in resetByNum.
     */
    public Double getTextGeneralization(boolean inheriting)
    {
        if (textGeneralization == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getTextGeneralization(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getTextGeneralization(true);
            }
        }
        else
            return textGeneralization;
    }

    public void setTextGeneralization(Double value)
    {
        textGeneralization = value;
    }

    /**
     * The lookup climbs the tree the same way as getText. It is row 11 of the table and index 11
     * in resetByNum.
     */
    public Boolean getCircle(boolean inheriting)
    {
        if (circle == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getCircle(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getCircle(true);
            }
        }
        else
            return circle;
    }

    public void setCircle(Boolean value)
    {
        circle = value;
    }

    /**
     * Either this node's Font instance or an ancestor's is returned directly, not a copy. clone
     * shares it, while copySettings builds a new one.
     */
    public Font getTextFont(boolean inheriting)
    {
        if (textFont == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getTextFont(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getTextFont(true);
            }
        }
        else
            return textFont;
    }

    public void setTextFont(Font value)
    {
        textFont = value;
    }

    /**
     * When the owner has no parent, the result is "" rather than null, so getPaintedText adds
     * nothing in front of the label at the top of the tree.
     */
    public String getTextPrefix(boolean inheriting)
    {
        if (textPrefix == null && inheriting)
        {
            Settingsable s = getOwner().getParent();
            if (s == null)
                return "";
            PaintSettings p = s.getSettings(true);
            if (p instanceof CoordinateSettings)
            {
                TextSettings t = ((CoordinateSettings) p).getTextSettings(true);
                return t.getTextPrefix(true);
            }
            else
            {
                PaintSettings p2 = s.getParent().getSettings(true);
                TextSettings t2 = ((CoordinateSettings) p2).getTextSettings(true);
                return t2.getTextPrefix(true);
            }
        }
        else
            return textPrefix;
    }

    /**
     * Passing null makes the prefix inherited again, ending at "" at the top of the tree.
     */
    public void setTextPrefix(String value)
    {
        textPrefix = value;
    }
}
