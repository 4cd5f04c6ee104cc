/*
 * Stores any number of components in an array whose length numDim fixes, either at construction or
 * when reading from a stream. get and set index the array directly, so unlike the 2D classes an
 * out-of-range index throws ArrayIndexOutOfBoundsException. getX needs at least one component and
 * getY at least two.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SimpleCoordinateND extends SimpleCoordinate
{
    private static final long serialVersionUID = -7822988150821912530L;

    private double[] value;
    private int numDim;

    SimpleCoordinateND(int numDim)
    {
        this.numDim = numDim;
        value = new double[numDim];
    }

    /**
     * Leaves value null and numDim 0, so the coordinate is usable only after readExternal fills
     * them.
     */
    public SimpleCoordinateND(){}

    /**
     * Copies the array, so later changes to the caller's array do not reach this coordinate.
     */
    SimpleCoordinateND(double[] v)
    {
        numDim = v.length;
        value = new double[numDim];
        System.arraycopy(v, 0, value, 0, numDim);
    }

    public int size()
    {
        return numDim;
    }

    public void setX(double x)
    {
        value[0] = x;
    }

    public double getX()
    {
        return value[0];
    }

    public void setY(double y)
    {
        value[1] = y;
    }

    public double getY()
    {
        return value[1];
    }

    public void setXY(double x, double y)
    {
        value[0] = x;
        value[1] = y;
    }

    public void directSetXY(double x, double y)
    {
        value[0] = x;
        value[1] = y;
    }

    public void set(int index, double v)
    {
        value[index] = v;
    }

    public double get(int index)
    {
        return value[index];
    }

    public Coordinate toAdvanced()
    {
        // Fills a factory-made coordinate of the same dimension one index at a time.
        Coordinate a = CoordinateFactory.newAdvancedCoordinate(numDim);
        for (int i = 0; i < numDim; i++)
            a.set(i, get(i));
        return a;
    }


    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);
        out.writeInt(numDim);
        for (int i=0; i<value.length; i++)
            out.writeDouble(value[i]);
    }

    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        // The count is read first and sizes the new array; a negative count throws
        // NegativeArraySizeException.
        numDim = in.readInt();
        value = new double[numDim];
        for (int i=0; i<value.length; i++)
            value[i] = in.readDouble();
    }
}
