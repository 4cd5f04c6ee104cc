/*
 * A two-dimensional coordinate that keeps X and Y in fields. setX, setY and setXY shift the
 * attached label by the same delta and tell a GPText parent to update its angle. directSetXY and
 * set(int, double) write the fields without these side effects. The stream form appends x then y
 * after the superclass data.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import com.galsavex.wc.graphicmodel.GPText;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class AdvancedCoordinate2D extends AdvancedCoordinate {
    private static final long serialVersionUID = -8162971607777442627L;
    private double x=0.0;
    private double y=0.0;

    public AdvancedCoordinate2D(){}

    /**
     * Package-private; CoordinateFactory uses it to build 2D points with initial values.
     */
    AdvancedCoordinate2D(double xCoord, double yCoord) {
        x=xCoord;
        y=yCoord;
    }

    public int size(){return 2;}

    public void setX(double xCoord){
        // An unchanged value does nothing at all. The delta is taken before the field changes: x
        // going from 1 to 4 moves the label by 3.
        if(xCoord!=getX()){
            if(getPointScript()!=null) getPointScript().move(xCoord-getX(),0.0);
            x=xCoord;
            if(getParent() instanceof GPText) ((GPText)this.getParent()).updateAngle();
        }
    }
    public double getX(){ return x; };

    public void setY(double yCoord){
        if(yCoord!=getY()){
            if(getPointScript()!=null) getPointScript().move(0.0,yCoord-getY());
            y=yCoord;
            if(getParent() instanceof GPText) ((GPText)this.getParent()).updateAngle();
        }
    }
    public double getY(){ return y; }

    public void setXY(double xCoord,double yCoord){
        if(xCoord!=getX() || yCoord!=getY()){
            if(getPointScript()!=null) getPointScript().move(xCoord-getX(),yCoord-getY());
            x=xCoord;
            y=yCoord;
            if(getParent() instanceof GPText) ((GPText)this.getParent()).updateAngle();
        }
    }
    public void directSetXY(double xCoord, double yCoord) {
        x=xCoord;
        y=yCoord;
    }

    /**
     * Keys other than 0 and 1 are silently ignored; the 3D and 4D subclasses handle their extra
     * keys before delegating here.
     */
    public void set(int key, double value) {
        switch (key){
            case 0: {
                x=value;
                break;
            }
            case 1: {
                y=value;
                break;
            }
        }
    }

    public double get(int key) {
        switch (key){
            case 0: return x;
            case 1: return y;
        }

        // Any other key reads as 0.0, including negative ones.
        return 0.0;
    }


    //---------------------------External------------------------------
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);

        // x then y, in the same order readExternal reads them.
        out.writeDouble(x);
        out.writeDouble(y);
   }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        x=in.readDouble();
        y=in.readDouble();
    }

}
