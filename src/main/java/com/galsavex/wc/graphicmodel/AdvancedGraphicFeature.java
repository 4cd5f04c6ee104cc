/*
 * Base class for graphic features. It holds visibility, editability, selection and active flags,
 * optional paint settings that point back to their owner, and a transient link to a parent. When a
 * feature has no settings of its own, the settings lookup climbs the parent chain. Only visible,
 * editable and settings are saved, through XML attributes and the object stream. Geometry is left
 * abstract, and undo/redo do nothing here so that subclasses can override them.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Базовый класс для графических объектов.
 */
public abstract class AdvancedGraphicFeature implements GraphicFeature {

    /*
     * Track the GraphicFeature's visibility, editability, and selection;
     * by default an GraphicFeature is visible, editable, and unselected.
     */
    private transient Settingsable parent; // родитель объекта для сквозного обращения
    /**
     * A null value means the feature inherits settings: getSettings(true) then asks the parent
     * chain.
     */
    private PaintSettings settings = null;

    /**
     * Only visible and editable are written by flagsToXML and writeExternal. Selected and active
     * are not saved by either.
     */
    private transient boolean visible = true;
    private transient boolean editable = true;
    private transient boolean selected = false;
    private transient boolean active = false;

    /**
     * Returns -1L at this level; subclasses may override it.
     */
    public long getV(){
        return -1L;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * The recursive argument is ignored here, so only this object's own flag changes. The same
     * holds for isSelected, setActive and isActive.
     */
    public void setSelected(boolean selected, boolean recursive) {
        this.selected = selected;
    }

    public boolean isSelected(boolean recursive) {
        return selected;
    }

    public void setActive(boolean active, boolean recursive){
        this.active = active;
    }

    public boolean isActive(boolean recursive){
        return active;
    }

    /**
     * Получить габариты
     */
    public abstract BoundRect getBound();
    public abstract void resetBound();


    public abstract void roundCoords(int power);

    /**
     * With nachalo true and no own settings, the call goes to the parent's getSettings(true), and
     * so on up the chain. It returns the first settings it finds, or null at the top. For example,
     * a feature with no settings under a parent holding P returns P. With nachalo false it returns
     * the field as it is, which may be null.
     */
    public PaintSettings getSettings(boolean nachalo){
    	if(nachalo)
    	{
    		if(settings == null)
    		{
    			if(getParent()==null)
                {
    				return null;
                }
                return getParent().getSettings(true);
            }
    	}
    	return settings;
    }

    /**
     * Makes this feature the new settings' owner. A null argument only clears the field.
     */
    public void setSettings(PaintSettings jps) {
    	this.settings = jps;
    	if(jps!=null)
    	{
    		jps.setOwner(this);
    	}
    }
    
    /**
     * Сброс настроек у дочерних объектов при присвоении индивидуальных настроек 
     */        
    public void resetChildSettings(boolean recursive)
    {
    }
    
    /**
     * Корректировка свойств дочерних объектов в соответствии с 
     * настройками применяемыми к родительскому объекту 
     */            
    public void updateBySettings(PaintSettings jps)
    {
    } 

    /**
     * Получить родительский объект
     *
     * @return parent для GraphicFeature
     */
    public Settingsable getParent() {
        return parent;
    }

    /**
     * Установить parent для GraphicFeature
     *
     * @param parent для GraphicFeature
     */
    public void setParent(Settingsable parent){
        this.parent = parent;
    }
    
    /**
     * Follows getParent links until it reaches an object with no parent and returns that root, or
     * null if this feature has no parent. For example, a feature under a layer under a map returns
     * the map.
     */
    public Settingsable getMap()
    {
    	if(parent == null)
        {
    		return null;
        }
    	Settingsable par;
    	par = parent;
    	while( par.getParent() != null )
    	{
    		par = par.getParent();
    	}
    	return par;
    }

    /**
     * Writes the values as the text "true" or "false". flagsFromXML reads these same attribute
     * names.
     */
    public void flagsToXML(AttributesImpl attributes) throws SAXException {
        attributes.addAttribute("", "", "visible", "CDATA", Boolean.toString(visible));
        attributes.addAttribute("", "", "editable", "CDATA", Boolean.toString(editable));
    }

    /**
     * A missing attribute leaves the current flag unchanged. Boolean.valueOf gives false for any
     * text other than "true", ignoring case.
     */
    public void flagsFromXML(Node nd){
        //visible, editable
        NamedNodeMap attrMap = nd.getAttributes();
        Node tmp;
        tmp = attrMap.getNamedItem("visible");
        if(tmp != null){
            visible = Boolean.valueOf(tmp.getNodeValue()).booleanValue();
        }
        tmp = attrMap.getNamedItem("editable");
        if(tmp != null){
            editable = Boolean.valueOf(tmp.getNodeValue()).booleanValue();
        }
    }

    /**
     * super.clone makes a shallow copy, so the parent reference is shared. The settings are then
     * replaced by a clone owned by the copy, so the two features never share one settings object.
     * If cloning is refused, the stack trace is printed and null is returned.
     */
    public Object clone(){
        GraphicFeature cloneable = null;
        try{
            cloneable =  (GraphicFeature)super.clone();

            if(cloneable.getSettings(false) != null){
                cloneable.setSettings((PaintSettings)cloneable.getSettings(false).clone());
                cloneable.getSettings(false).setOwner(cloneable);
            }

        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return cloneable;
    }
   
    public abstract GraphicFeature remove(GraphicFeature element);

    /**
     * Сдвинуть в локальных координатах.
     */
    public abstract void move(double dx_LocalCooRd, double dy_LocalCooRd);

    public abstract void moveCoordinates(GraphicFeature fromObjet);

    public abstract void moveAffine(AffineTransform affineTransform);

    /**
     * Выполняет undo операции. Наследники определяют тип операции по коду (undoOp.code) и
     * выполняют действие по её отмене.
     *
     * AdvancedGraphicFeature это действие не выполняет,
     * его наследники перекрывают эту функциональность.
     */
    public boolean undo(AKUndoOp undoOp) {
        return false;
    }

    public boolean redo(AKUndoOp op){
        return false;
    }

    /**
     * Writes visible, editable and settings in that order, and readExternal must read them in the
     * same order. The parent is not written.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeBoolean(visible);
        out.writeBoolean(editable);
        out.writeObject(settings);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        visible = in.readBoolean();
        editable = in.readBoolean();
        settings = (PaintSettings)in.readObject();
        // Links the settings just read back to this feature as their owner, as setSettings does.
        if(settings != null){
            settings.setOwner(this);
        }
    }
}
