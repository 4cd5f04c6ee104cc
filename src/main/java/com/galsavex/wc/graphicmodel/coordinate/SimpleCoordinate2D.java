/*
 * Two-dimensional coordinate keeping x and y in fields. Indexes 0 and 1 map to them, while other
 * indexes are ignored by set and read as 0 by get. The external form appends x then y to the
 * superclass state, and the 3D and 4D subclasses append their values after that.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SimpleCoordinate2D extends SimpleCoordinate
{
    private static final long serialVersionUID = -5208116327988580385L;

    private double x = 0d;
    private double y = 0d;

    public SimpleCoordinate2D(){}

    SimpleCoordinate2D(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public int size()
    {
        return 2;
    }

    /**
     * Builds a new object through the factory from x and y only.
     */
    public Coordinate toAdvanced()
    {
        return CoordinateFactory.newAdvancedCoordinate(x, y);
    }

    /**
     * The equality guard only skips storing an equal value; since -0.0 == 0.0, writing -0.0 over
     * 0.0 leaves 0.0 stored.
     */
    public void setX(double x)
    {
        if (x != getX())
            this.x = x;
    }

    public double getX()
    {
        return x;
    }

    public void setY(double y)
    {
        if (y != getY())
            this.y = y;
    }

    public double getY()
    {
        return y;
    }

    public void setXY(double x, double y)
    {
        if (x != getX() || y != getY())
        {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Assigns without the comparison that setXY makes.
     */
    public void directSetXY(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public void set(int index, double v)
    {
        switch (index)
        {
            case 0:
                this.x = v;
                break;
            case 1:
                y = v;
                break;
        }
    }

    public double get(int index)
    {
        switch (index)
        {
            case 0:
                return x;
            case 1:
                return y;
        }
        return 0;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);
        out.writeDouble(x);
        out.writeDouble(y);
    }

    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        x = in.readDouble();
        y = in.readDouble();
    }
}
