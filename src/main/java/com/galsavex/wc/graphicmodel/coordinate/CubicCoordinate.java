/*
 * Holds the end point of a cubic segment in its own x and y fields together with two control
 * points, all plain doubles with no range checks. Index access through get and set and the
 * reported size cover only x and y. Code working through those methods therefore sees a
 * two-component point and reaches the control points only through their named accessors.
 * writeExternal and readExternal add the six values after whatever the superclass streams, and the
 * two must stay in step.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Plane coordinate, the end of a cubic segment, that also carries two control points, (ctrlX1,
 * ctrlY1) and (ctrlX2, ctrlY2), stored alongside the superclass state.
 */
public class CubicCoordinate extends AdvancedCoordinate
{
    private static final long serialVersionUID = -5659514876735156802L;

    private double x;
    private double y;
    private double ctrlX1;
    private double ctrlY1;
    private double ctrlX2;
    private double ctrlY2;

    public CubicCoordinate(){}

    /**
     * Copies whatever x and y hold when this body runs into both control points, so the curve
     * handles start on the end point.
     */
    CubicCoordinate(int dummy)
    {
        ctrlX1 = ctrlX2 = get(0);
        ctrlY1 = ctrlY2 = get(1);
    }

    public CubicCoordinate(double x, double y)
    {
        // With only an end point, both control points start on it, e.g. (2, 5) gives control
        // points (2, 5) and (2, 5).
        this(x, y, x, y, x, y);
    }

    public CubicCoordinate(double x, double y, double ctrlX1, double ctrlY1, double ctrlX2, double ctrlY2)
    {
        this.x = x;
        this.y = y;
        this.ctrlX1 = ctrlX1;
        this.ctrlX2 = ctrlX2;
        this.ctrlY1 = ctrlY1;
        this.ctrlY2 = ctrlY2;
    }

    /**
     * Only values[0] and values[1] are read; an array shorter than two throws
     * ArrayIndexOutOfBoundsException, and any further entries are dropped.
     */
    public CubicCoordinate(double[] values)
    {
        this(values, values[0], values[1], values[0], values[1]);
    }

    public CubicCoordinate(double[] values, double ctrlX1, double ctrlY1, double ctrlX2, double ctrlY2)
    {
        x = values[0];
        y = values[1];
        this.ctrlX1 = ctrlX1;
        this.ctrlX2 = ctrlX2;
        this.ctrlY1 = ctrlY1;
        this.ctrlY2 = ctrlY2;
    }

    public void setCtrlX1(double ax)
    {
        ctrlX1 = ax;
    }

    public double getCtrlX1()
    {
        return ctrlX1;
    }

    public void setCtrlY1(double ay)
    {
        ctrlY1 = ay;
    }

    public double getCtrlY1()
    {
        return ctrlY1;
    }

    public void setCtrlX2(double ax)
    {
        ctrlX2 = ax;
    }

    public double getCtrlX2()
    {
        return ctrlX2;
    }

    public void setCtrlY2(double ay)
    {
        ctrlY2 = ay;
    }

    public double getCtrlY2()
    {
        return ctrlY2;
    }

    /**
     * Fixed at two: control points are not counted as components.
     */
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

    /**
     * Any index other than 0 or 1 reads as 0 rather than throwing.
     */
    public double get(int index)
    {
        return index == 0 ? x : index == 1 ? y : 0;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes after the superclass state in the order x, y, ctrlX1, ctrlY1, ctrlX2, ctrlY2.
        // readExternal must keep this order or previously written streams no longer read back.
        super.writeExternal(out);
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeDouble(ctrlX1);
        out.writeDouble(ctrlY1);
        out.writeDouble(ctrlX2);
        out.writeDouble(ctrlY2);
    }

    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
    {
        // Superclass state is read first so the stream sits at the first double that writeExternal
        // wrote.
        super.readExternal(in);
        x = in.readDouble();
        y = in.readDouble();
        ctrlX1 = in.readDouble();
        ctrlY1 = in.readDouble();
        ctrlX2 = in.readDouble();
        ctrlY2 = in.readDouble();
    }
}
