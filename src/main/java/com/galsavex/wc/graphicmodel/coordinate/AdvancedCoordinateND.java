/*
 * Array-backed coordinate of any dimension, where X and Y are indices 0 and 1, so these accessors
 * need at least two components. Its X/Y setters move the label and update a GPText parent, much
 * like the 2D class, while set(int, double) writes the array directly. The stream form writes the
 * count and then every value, and reading rebuilds the array.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import com.galsavex.wc.graphicmodel.GPText;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class AdvancedCoordinateND extends AdvancedCoordinate {
    private static final long serialVersionUID = -6269882390814278821L;
    private double[] value;
    private int numDim;

    /**
     * Creates vsize zero components; a negative vsize throws NegativeArraySizeException.
     */
    AdvancedCoordinateND(int vsize){
        numDim=vsize;
        value=new double[vsize];
    }

    /**
     * Leaves the array null and numDim 0, so every accessor except size fails until readExternal
     * fills them.
     */
    public AdvancedCoordinateND(){
    }

    /**
     * Copies the values, so later changes to the caller's array do not reach this point.
     */
    public AdvancedCoordinateND(double[] coordValue){
        numDim=coordValue.length;
        value=new double[numDim];
        System.arraycopy(coordValue,0,value,0,numDim);
    }

    public int size(){
        return numDim;
    }

    public void setX(double xCoord){
        if(xCoord!=getX()){
            if(getPointScript()!=null) getPointScript().move(xCoord-getX(),0.0);
            value[0]=xCoord;
            if(getParent() instanceof GPText) ((GPText)this.getParent()).updateAngle();
        }
    }

    public double getX(){ return value[0]; };

    public void setY(double yCoord){
        if(yCoord!=getY()){
            if(getPointScript()!=null) getPointScript().move(0.0,yCoord-getY());
            value[1]=yCoord;
            if(getParent() instanceof GPText) ((GPText)this.getParent()).updateAngle();
        }
    }

    public double getY(){  return value[1];  }

    public void setXY(double xCoord,double yCoord){
        if(xCoord!=getX() || yCoord!=getY()){
            if(getPointScript()!=null) getPointScript().move(xCoord-getX(),yCoord-getY());
            value[0]=xCoord;
            value[1]=yCoord;
            if(getParent() instanceof GPText) ((GPText)this.getParent()).updateAngle();
        }
    }
    public void directSetXY(double xCoord, double yCoord) {
        value[0]=xCoord;
        value[1]=yCoord;
    }

    public void set(int key, double value) {
        // An index outside 0..numDim-1 throws ArrayIndexOutOfBoundsException; the label is not
        // moved.
        this.value[key]=value;
    }

    public double get(int key) {
        return value[key];
    }

    //---------------------------External------------------------------
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);

        // The count goes first so readExternal can size the array before reading the values.
        out.writeInt(numDim);
        for(int i=0;i<value.length;i++) out.writeDouble(value[i]);
   }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        numDim=in.readInt();
        value=new double[numDim];
        for(int i=0; i<value.length;i++) value[i]=in.readDouble();
    }

}
