/*
 * Adds h at index 3 on top of the 3D coordinate, giving the inherited arithmetic four components;
 * indexes 0 to 2 fall through to the superclass. In the external form h follows x, y and z.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SimpleCoordinate4D extends SimpleCoordinate3D
{
    private static final long serialVersionUID = -3319754693779065881L;

    private double h;

    SimpleCoordinate4D(double x, double y, double z, double h)
    {
        super(x, y, z);
        this.h = h;
    }

    public SimpleCoordinate4D(){}

    public int size()
    {
        return 4;
    }

    public void set(int index, double v)
    {
        if (index == 3)
            h = v;
        else
            super.set(index, v);
    }

    public double get(int index)
    {
        if (index == 3)
            return h;
        else
            return super.get(index);
    }

    public Coordinate toAdvanced()
    {
        // get(2) reads z through the 3D class, since z is private there.
        return CoordinateFactory.newAdvancedCoordinate(new double[]{getX(), getY(), get(2), get(3)});
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);
        out.writeDouble(h);
    }

    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
    {
        // h is read last, matching the order in writeExternal.
        super.readExternal(in);
        h = in.readDouble();
    }
}
