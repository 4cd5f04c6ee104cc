/*
 * Contract for a feature of the graphic model, combining paint settings, rendering, editing,
 * externalization, cloning and undo with per-feature flags, a bounding rectangle, coordinate
 * changes and XML output. GraphicObjectHandler reads the visible, editable, selected and active
 * flags from XML attributes and passes children=false for selected and active.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.editor.Editable;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicrender.objectrenderer.Renderable;

import java.awt.geom.AffineTransform;
import java.io.Externalizable;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Базовый интерфейс для FeatureModel`ы.
 */
public interface GraphicFeature extends Settingsable, Renderable, Editable, Externalizable, Cloneable, AKUndo {

    /** Смысл - однозначно определить состояние объекта и его потомков. */
    public long getV();

    public void setVisible(boolean flag);

    public boolean isVisible();

    public void setEditable(boolean flag);

    public boolean isEditable();

    /**
     * The boolean argument is named children; the XML parser passes false when it restores flags.
     */
    public void setSelected(boolean flag, boolean children);

    public boolean isSelected(boolean children);

    public void setActive(boolean flag, boolean children);

    public boolean isActive(boolean children);

    public BoundRect getBound();

    public void resetBound();

    public void roundCoords(int level);

    /**
     * Flags are written into a SAX AttributesImpl but read back from a DOM Node, so the two
     * directions use different XML APIs.
     */
    public void flagsToXML(AttributesImpl atts) throws SAXException;

    public void flagsFromXML(Node node);

    /**
     * Takes a root feature and returns a GraphicFeature.
     */
    public GraphicFeature remove(GraphicFeature root);

    /**
     * Для произведения перемещения сразу в ходе рендеринга
     *
     * @param dx
     * @param dy
     */
    public void move(double dx, double dy);

    /**
     * Для выполнения транслирования сразу в ходе рендеринга
     *
     * @param at
     */
    public void moveAffine(AffineTransform at);

    public void moveCoordinates(GraphicFeature to);

    public GraphicFeature nextElement(GraphicFeature owner);

    /**
     * Redeclared public so callers can clone through this interface; the result comes back as
     * Object and needs a cast.
     */
    public Object clone();

    /**
     * Writes through a SAX TransformerHandler, so output is streamed as events rather than built
     * as a DOM tree.
     */
    void toXML(TransformerHandler hdwriter) throws SAXException;

    Settingsable getMap();
}
