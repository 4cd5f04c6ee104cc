/*
 * Base for graphic features: subclasses supply bounds, coordinate rounding and the three kinds of
 * move, while this class provides empty externalization and a shallow clone.
 */
package com.galsavex.wc.graphicmodel;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class SimpleGraphicFeature implements GraphicFeature {

    private static final long serialVersionUID = -275381036433505643L;

    public abstract BoundRect getBound();

    public abstract void resetBound();

    public abstract void roundCoords(int round);

    public abstract void move(double nx, double ny);

    public abstract void moveCoordinates(GraphicFeature gf);

    public abstract void moveAffine(AffineTransform transform);

    /**
     * Writes nothing and readExternal reads nothing, so subclasses that persist state must
     * override both together to keep the stream in step.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }

    /** @return null in case of exception
     */
    public Object clone() {
        GraphicFeature clone = null;
        try {
            // Object.clone copies fields shallowly, so objects the feature refers to are shared
            // with the copy.
            clone = (GraphicFeature) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

}
