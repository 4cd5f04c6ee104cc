/*
 * Adds h as component index 3, with keys 0 to 2 passed down the 3D and 2D chain. h is streamed
 * last, after x, y and z, and it has no dedicated setter that moves the label.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class AdvancedCoordinate4D extends AdvancedCoordinate3D {
    private static final long serialVersionUID = -8340265407910338557L;
    private double h;

    AdvancedCoordinate4D(double xCoord, double yCoord, double zCoord, double hCoord){
        super(xCoord, yCoord, zCoord);
        h=hCoord;
    }

    public AdvancedCoordinate4D(){}


    @Override
    public int size() {
        return 4;
    }

    @Override
    public void set(int key, double value) {
        if(key==3) h=value;
        else super.set(key, value);
    }

    @Override
    public double get(int key) {
        if(key==3) return h;
        return super.get(key);
    }


    //---------------------------External------------------------------
    public void writeExternal(ObjectOutput out) throws IOException {
       super.writeExternal(out);

       // Must stay last, mirroring readExternal, which reads h after super.
       out.writeDouble(h);
   }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
       super.readExternal(in);
       h=in.readDouble();
    }

}
