/*
 * Extends the plane coordinate with z at index 2, so size 3 makes the inherited arithmetic, norm
 * and equality include z. Other indexes go to the 2D class, and z is streamed after its x and y.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SimpleCoordinate3D extends SimpleCoordinate2D
{
    private static final long serialVersionUID = 6850257556042196559L;

    private double z;

    SimpleCoordinate3D(double x, double y, double z)
    {
        super(x, y);
        this.z = z;
    }

    public SimpleCoordinate3D(){}

    public int size()
    {
        return 3;
    }

    public void set(int index, double v)
    {
        if (index == 2)
            z = v;
        else
            super.set(index, v);
    }

    public double get(int index)
    {
        if (index == 2)
            return z;
        else
            return super.get(index);
    }

    /**
     * Passes all three components to the factory as an array.
     */
    public Coordinate toAdvanced()
    {
        return CoordinateFactory.newAdvancedCoordinate(new double[]{getX(), getY(), z});
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Order matters: x and y come from the superclass, then z.
        super.writeExternal(out);
        out.writeDouble(z);
    }

    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        z = in.readDouble();
    }
}
