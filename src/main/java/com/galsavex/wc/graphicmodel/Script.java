/*
 * Holds a script's text as a list of contours, each pairing a coordinate object with a GPText
 * primitive that may be null; the list is made lazily on first access, and the methods that walk
 * primitives skip null ones. The parent settings object is given to each primitive when it is
 * added and again whenever setParent is called. Only the dynamic flag and the primitives are
 * externalized, so coordinates do not survive a write and read.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.math.caption.PointInfo;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;

import java.awt.geom.AffineTransform;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;

public class Script implements Cloneable, Externalizable {

    private static final long serialVersionUID = -4143514247590259222L;

    /**
     * True by default; a Script made with the no-argument constructor keeps that until
     * readExternal overwrites it.
     */
    private boolean isDinamic = true;
    private List<ScriptContour> scriptContours;
    private Settingsable parent;

    public Script(boolean isDinamic) {
        this.isDinamic = isDinamic;
    }

    public boolean isDinamic() {
        return isDinamic;
    }

    public Script() {
    }

    public String getScriptText() {
        // Only the first contour counts: its primitive's painted text, or "" when there is no
        // contour or that primitive is null.
        GPText first = getScriptContours().size() > 0 ? getScriptContours().get(0).getScriptPrimitive() : null;
        return first != null ? first.getPaintedText() : "";
    }

    public void setScriptText(String str) {
        // getPrimitives includes null entries, hence the check.
        for (GPText text : getPrimitives()) {
            if (text != null) {
                text.setText(str);
            }
        }
    }

    private List<ScriptContour> getScriptContours() {
        if (scriptContours == null) {
            scriptContours = new ArrayList<>(1);
        }
        return scriptContours;
    }

    public void setPrimitive(GPText gpText) {
        // clearScriptContours goes through getScriptContours, so the field is non-null before the
        // direct add below; every earlier contour is dropped.
        clearScriptContours();
        PointInfo info = new PointInfo(gpText.getPoint(0), Double.NaN);
        gpText.setParent(parent);
        scriptContours.add(new ScriptContour(info, gpText));
    }

    /**
     * Each element becomes a contour with a null primitive, which the methods that walk primitives
     * pass over.
     */
    public void addCoordInfos(List list) {
        List scriptContours = getScriptContours();
        for (Object o : list) {
            scriptContours.add(new ScriptContour(o, null));
        }
    }

    public void addScriptContour(ScriptContour scriptContour) {
        List scriptContours = getScriptContours();
        if (scriptContour.getScriptPrimitive() != null) scriptContour.getScriptPrimitive().setParent(parent);
        scriptContours.add(scriptContour);
    }

    public void setCoordInfo(Object obj) {
        // Same clearing as setPrimitive; afterwards exactly one contour remains, with no
        // primitive.
        clearScriptContours();
        scriptContours.add(new ScriptContour(obj, null));
    }

    public List<GPText> getPrimitives() {
        // One entry per contour, nulls included, so its size always equals getNumContours;
        // writeExternal depends on that.
        List primitives = new ArrayList();
        for (Object scriptContour1 : getScriptContours()) {
            ScriptContour scriptContour = (ScriptContour) scriptContour1;
            GPText primitive = scriptContour.getScriptPrimitive();
            primitives.add(primitive);
        }
        return primitives;
    }

    public int getNumContours() {
        return getScriptContours().size();
    }

    public void clearScriptContours() {
        getScriptContours().clear();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, including parent and the list reference, so the
        // list is replaced before contours are added.
        Script script = (Script) super.clone();
        if (scriptContours != null) {
            script.scriptContours = new ArrayList<>();
            for (ScriptContour scrCont : scriptContours) {
                GPText primitive = scrCont.getScriptPrimitive();
                // Coordinate objects are shared with the original, while each non-null primitive
                // is cloned and given the copied parent.
                script.addScriptContour(new ScriptContour(scrCont.getScriptCoord(), primitive == null ? null : (GPText) primitive.clone()));
            }
            script.setParent(parent);
        }
        return script;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeBoolean(isDinamic);
        // The count written equals the number of primitives written below, nulls included, so
        // readExternal reads back the same number of objects.
        out.writeInt(getScriptContours().size());
        for (GPText primitive : getPrimitives()) {
            out.writeObject(primitive);
        }
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        isDinamic = in.readBoolean();
        int listSize = in.readInt();
        for (int i = 0; i < listSize; i++) {
            GPText primitive = (GPText) in.readObject();
            // Rebuilt contours have a null coordinate; their parent is whatever this Script holds,
            // which is null after the no-argument constructor until setParent is called.
            addScriptContour(new ScriptContour(null, primitive));
        }
    }

    public void setParent(Settingsable parent) {
        this.parent = parent;
        // The walking methods below do nothing while the list was never made, and do not create
        // it.
        if (scriptContours != null) {
            for (ScriptContour scriptContour : scriptContours) {
                if (scriptContour.getScriptPrimitive() != null) scriptContour.getScriptPrimitive().setParent(parent);
            }
        }
    }

    public void move(double nx, double ny) {
        if (scriptContours != null) {
            for (ScriptContour scriptContour : scriptContours) {
                if (scriptContour.getScriptPrimitive() != null) scriptContour.getScriptPrimitive().move(nx, ny);
            }
        }
    }

    public void moveAffine(AffineTransform transform) {
        if (scriptContours != null) {
            for (ScriptContour scriptContour : scriptContours) {
                if (scriptContour.getScriptPrimitive() != null) scriptContour.getScriptPrimitive().moveAffine(transform);
            }
        }
    }

    public void setSelected(boolean bool, boolean saveOther) {
        if (scriptContours != null) {
            for (ScriptContour scriptContour : scriptContours) {
                if (scriptContour.getScriptPrimitive() != null) scriptContour.getScriptPrimitive().setSelected(bool, saveOther);
            }
        }
    }

    public void setActive(boolean active, boolean saveOther) {
        if (scriptContours != null) {
            for (ScriptContour scriptContour : scriptContours) {
                if (scriptContour.getScriptPrimitive() != null) scriptContour.getScriptPrimitive().setActive(active, saveOther);
            }
        }
    }

    public void resetChildSettings(boolean goDeep) {
        if (scriptContours != null) {
            for (ScriptContour scriptContour : scriptContours) {
                if (scriptContour.getScriptPrimitive() != null) scriptContour.getScriptPrimitive().resetChildSettings(goDeep);
            }
        }
    }

    public void toXML(TransformerHandler hd) throws SAXException {
        if (scriptContours != null) {
            for (ScriptContour scriptContour : scriptContours) {
                if (scriptContour.getScriptPrimitive() != null) scriptContour.getScriptPrimitive().toXML(hd);
            }
        }
    }

}
