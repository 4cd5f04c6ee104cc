/*
 * Holds the end point of a quadratic segment in its own x and y fields plus one control point.
 * get, set and size expose only x and y as two components, and the control point is read and
 * written only through its named accessors. The constructors that take values are package-private,
 * so code outside this package gets only the empty one. The external form appends four doubles to
 * the superclass state.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Plane coordinate, the end of a quadratic segment, carrying a single control point (ctrlX, ctrlY)
 * on top of the superclass state.
 */
public class QuadCoordinate extends AdvancedCoordinate
{
    private static final long serialVersionUID = -7495903890601475394L;

    private double x;
    private double y;
    private double ctrlX;
    private double ctrlY;

    public QuadCoordinate(){}

    /**
     * Puts the control point on whatever x and y hold when this body runs.
     */
    QuadCoordinate(int dummy)
    {
        ctrlX = get(0);
        ctrlY = get(1);
    }

    QuadCoordinate(double x, double y)
    {
        // The control point defaults to the end point, so (1, 2) also becomes the control point.
        this(x, y, x, y);
    }

    QuadCoordinate(double x, double y, double ctrlX, double ctrlY)
    {
        this.x = x;
        this.y = y;
        this.ctrlX = ctrlX;
        this.ctrlY = ctrlY;
    }

    /**
     * Reads only values[0] and values[1]; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    QuadCoordinate(double[] values)
    {
        this(values, values[0], values[1]);
    }

    QuadCoordinate(double[] values, double ctrlX, double ctrlY)
    {
        x = values[0];
        y = values[1];
        this.ctrlX = ctrlX;
        this.ctrlY = ctrlY;
    }

    public void setCtrlX(double ax)
    {
        ctrlX = ax;
    }

    public double getCtrlX()
    {
        return ctrlX;
    }

    public void setCtrlY(double ay)
    {
        ctrlY = ay;
    }

    public double getCtrlY()
    {
        return ctrlY;
    }

    public int size()
    {
        return 2;
    }

    public void setX(double x)
    {
        this.x = x;
    }

    public double getX()
    {
        return x;
    }

    public void setY(double y)
    {
        this.y = y;
    }

    public double getY()
    {
        return y;
    }

    public void setXY(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public void directSetXY(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public void set(int index, double v)
    {
        // Indexes other than 0 and 1 are ignored, as in the plane coordinate.
        if (index == 0) x = v;
        else if (index == 1) y = v;
    }

    public double get(int index)
    {
        // Indexes other than 0 and 1 read as 0.
        return index == 0 ? x : index == 1 ? y : 0;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // x, y, ctrlX then ctrlY follow the superclass state. readExternal must read them in the
        // same order.
        super.writeExternal(out);
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeDouble(ctrlX);
        out.writeDouble(ctrlY);
    }

    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
    {
        // Superclass state comes first, matching writeExternal.
        super.readExternal(in);
        x = in.readDouble();
        y = in.readDouble();
        ctrlX = in.readDouble();
        ctrlY = in.readDouble();
    }
}
