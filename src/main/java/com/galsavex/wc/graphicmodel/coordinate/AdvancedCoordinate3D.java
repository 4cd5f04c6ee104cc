/*
 * Adds z as component index 2 to the two-dimensional point, so X/Y setters and label handling are
 * inherited. z is reachable only through get/set(2) and is streamed after x and y.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class AdvancedCoordinate3D extends AdvancedCoordinate2D {
    private static final long serialVersionUID = -2294132914470073014L;
    private double z;

    AdvancedCoordinate3D(double xCoord, double yCoord, double zCoord){
        super(xCoord,yCoord);
        z=zCoord;
    }

    public AdvancedCoordinate3D(){}

    @Override
    public int size() {
        return 3;
    }

    @Override
    public void set(int key, double value) {
        if(key==2) z=value;
        else super.set(key, value);
    }

    @Override
    public double get(int key) {
        if(key==2) return z;
        return super.get(key);
    }

    //---------------------------External------------------------------
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);

        // Written after the 2D fields; readExternal reads z after calling super, matching this
        // order.
        out.writeDouble(z);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        z=in.readDouble();
    }
}
