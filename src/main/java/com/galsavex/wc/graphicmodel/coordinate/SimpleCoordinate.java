/*
 * Implements the Vector arithmetic once for every coordinate kind by looping over size(), get and
 * set, which subclasses supply along with their storage. Arithmetic methods write the result into
 * the receiver and return it, so calls chain, and the assign variants pass the receiver as the
 * first operand. Where two vectors differ in length the loops run to the longer one, so the
 * subclass's get and set decide whether extra indexes are ignored or throw. The graphic-feature
 * methods return fixed defaults, so a bare coordinate holds no settings, selection or undo state.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import com.galsavex.wc.graphicmodel.AKUndoOp;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.SimpleGraphicFeature;
import com.galsavex.wc.graphicmodel.editor.CoordinateEditor;
import com.galsavex.wc.graphicmodel.editor.GraphicFeatureEditor;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicrender.objectrenderer.CoordinateRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.util.Math2;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public abstract class SimpleCoordinate extends SimpleGraphicFeature implements Coordinate
{
    private static final long serialVersionUID = 6792365875518146355L;

    /**
     * Loops to the larger of the two sizes. Assigning a 3D vector to a 2D one calls set(2, z),
     * which the 2D class ignores, whereas an ND coordinate with fewer slots throws
     * ArrayIndexOutOfBoundsException.
     */
    public void assign(Vector v)
    {
        int nd = Math.max(size(), v.size());
        for (int i = 0; i < nd; i++)
            set(i, v.get(i));
    }

    /**
     * Euclidean length, e.g. (3, 4) gives sqrt(9 + 16) = 5; a zero-size coordinate gives 0.
     */
    public double norm()
    {
        double scale = 0;
        for (int i = 0, nd = size(); i < nd; i++)
            scale += get(i) * get(i);
        return Math.sqrt(scale);
    }

    /**
     * Returns the square root of the dot product: (1, 2) with (3, 4) gives sqrt(3 + 8) ≈ 3.317,
     * and a negative dot product yields NaN from Math.sqrt.
     */
    public double scale(Vector v) throws IndexOutOfBoundsException
    {
        double scale = 0;
        for (int i = 0, nd = Math.max(size(), v.size()); i < nd; i++)
            scale += get(i) * v.get(i);
        return Math.sqrt(scale);
    }

    public boolean hasNaN()
    {
        for (int i = 0, nd = size(); i < nd; i++)
            if (Double.isNaN(get(i))) return true;
        return false;
    }



    /**
     * Writes v1 + v2 into this component by component. Each index is read before it is written, so
     * passing this as an operand, as assignSum does, works in place.
     */
    @NotNull
    public SimpleCoordinate sum(@NotNull Vector v1, @NotNull Vector v2)
    {
        int nd = Math.max(v1.size(), v2.size());
        for (int i = 0; i < nd; i++)
            set(i, v1.get(i) + v2.get(i));
        return this;
    }

    @NotNull
    public SimpleCoordinate sub(@NotNull Vector v1, @NotNull Vector v2)
    {
        int nd = Math.max(v1.size(), v2.size());
        for (int i = 0; i < nd; i++)
            set(i, v1.get(i) - v2.get(i));
        return this;
    }

    /**
     * Loops over this coordinate's size, not v's, so any components of v beyond it are dropped.
     */
    @NotNull
    public SimpleCoordinate mult(@NotNull Vector v, double t)
    {
        for (int i = 0, nd = size(); i < nd; i++)
            set(i, v.get(i) * t);
        return this;
    }

    /**
     * Division follows IEEE rules, so t = 0 gives infinities or NaN rather than an exception.
     */
    @NotNull
    public SimpleCoordinate div(Vector v, double t)
    {
        for (int i = 0, nd = size(); i < nd; i++)
            set(i, v.get(i) / t);
        return this;
    }


    @NotNull
    public Vector assignSum(@NotNull Vector v)
    {
        return sum(this, v);
    }

    @NotNull
    public Vector assignSub(@NotNull Vector v)
    {
        return sub(this, v);
    }

    @NotNull
    public Vector assignMult(double t)
    {
        return mult(this, t);
    }

    @NotNull
    public Vector assignDiv(double t)
    {
        return div(this, t);
    }


    /**
     * Euclidean distance, e.g. (0, 0) to (3, 4) is 5. Unlike the other binary methods it requires
     * equal sizes and throws IndexOutOfBoundsException otherwise.
     */
    public double len(Vector vv)
    {
        if (vv.size() != size())
            throw new IndexOutOfBoundsException("scale(Vector vv): vv.size() != size()");
        double s = 0;
        for (int i = 0; i < size(); i++)
        {
            double dx = get(i) - vv.get(i);
            s += dx * dx;
        }
        return Math.sqrt(s);
    }

    @NotNull
    public double[] toArray()
    {
        double[] a = new double[size()];
        for (int i = 0; i < a.length; i++)
            a[i] = get(i);
        return a;
    }


    /**
     * A Vector of any class compares by value within EPSILON_EQ; other objects are never equal.
     */
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (o == null || !(o instanceof Vector))
            return false;
        return equals((Vector) o, EPSILON_EQ);
    }

    /**
     * Compares the squared distance with epsilon squared to avoid a square root. The test is
     * strict, so points exactly epsilon apart are unequal; with EPSILON_EQ, (0, 0) and (0.000005,
     * 0) are equal.
     */
    public boolean equals(Vector v, double epsilon)
    {
        if (v == null) return false;
        if (this == v) return true;
        if (size() != v.size()) return false;
        double sqrt = 0;
        for (int i = 0, nd = size(); i < nd; i++)
        {
            double dx = get(i) - v.get(i);
            sqrt += dx * dx;
        }
        return sqrt < epsilon * epsilon;
    }


    /**
     * Base default of zero components; concrete subclasses override it, and every loop here
     * depends on that value.
     */
    public int size()
    {
        return 0;
    }

    public SimpleCoordinate clone()
    {
        return (SimpleCoordinate) super.clone();
    }

    public BoundRect getBound()
    {
        return null;
    }

    public void resetBound()
    {
    }

    /**
     * Builds a marker shape around (x, y) in model units, where pointSize / scale turns a screen
     * size into a half-width c. Type 0 uses a fixed half-width of 0.01 / scale, types 1 and 2 give
     * a circle, and 3, 4 or any other value give a square. For pointSize 3 and scale 2, c = 1.5
     * and the square spans x - 1.5 to x + 1.5.
     */
    public java.awt.Shape getJavaPrimitive(double scale, int pointType, double pointSize)
    {
        double c = pointSize / scale;
        switch (pointType)
        {
            case 0:
                return new java.awt.geom.Rectangle2D.Double(this.getX() - 0.01 / scale, this.getY() - 0.01 / scale, 2 * 0.01 / scale, 2 * 0.01 / scale);
            case 1:
                return new java.awt.geom.Ellipse2D.Double(this.getX() - c, this.getY() - c, 2 * c, 2 * c);
            case 2:
                return new java.awt.geom.Ellipse2D.Double(this.getX() - c, this.getY() - c, 2 * c, 2 * c);
            case 3:
                return new java.awt.geom.Rectangle2D.Double(this.getX() - c, this.getY() - c, 2 * c, 2 * c);
            case 4:
                return new java.awt.geom.Rectangle2D.Double(this.getX() - c, this.getY() - c, 2 * c, 2 * c);
        }
        return new java.awt.geom.Rectangle2D.Double(this.getX() - c, this.getY() - c, 2 * c, 2 * c);
    }

    /**
     * Only x and y are rounded; any further components keep their values.
     */
    public void roundCoords(int prec)
    {
        setXY(Math2.round(getX(), prec), Math2.round(getY(), prec));
    }

    /**
     * Goes through setXY, so any check a subclass puts there applies; only x and y move.
     */
    public void move(double dx, double dy)
    {
        setXY(getX() + dx, getY() + dy);
    }

    public GraphicFeatureRenderer getRenderer(int type)
    {
        return CoordinateRenderer.getInstance(this, type);
    }

    public GraphicFeatureEditor getEditor()
    {
        return CoordinateEditor.getInstance(this);
    }

    /**
     * The argument's x and y are used as an offset, not a target; anything that is not a
     * Coordinate is ignored.
     */
    public void moveCoordinates(GraphicFeature arg)
    {
        if (arg instanceof Coordinate)
        {
            Coordinate pt = (Coordinate) arg;
            move(pt.getX(), pt.getY());
        }
    }

    /**
     * Applies the transform to x and y only; z or any later component is left as it was.
     */
    public void moveAffine(AffineTransform a)
    {
        Point2D.Double p = new Point2D.Double();
        a.transform(new Point2D.Double(getX(), getY()), p);
        setX(p.getX());
        setY(p.getY());
    }


    public void flagsToXML(AttributesImpl attr) throws SAXException
    {
    }

    public void flagsFromXML(org.w3c.dom.Node attr)
    {
    }

    public GraphicFeature remove(GraphicFeature arg)
    {
        return null;
    }

    public GraphicFeature nextElement(GraphicFeature arg)
    {
        return null;
    }

    public void toXML(javax.xml.transform.sax.TransformerHandler th) throws SAXException
    {
    }

    public com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable getMap()
    {
        return null;
    }

    public void setPointScript(GPText gt)
    {
    }

    public GPText getPointScript()
    {
        return null;
    }

    public int getCoordNum()
    {
        return 0;
    }

    public void setCoordNum(int num)
    {
    }

    public void resetChildSettings(boolean ifManual)
    {
    }

    public PaintSettings getSettings(boolean mkIfNone)
    {
        return null;
    }


    public void setSettings(PaintSettings s)
    {
    }

    public void updateBySettings(PaintSettings s)
    {
    }

    public void newSettings()
    {
        setSettings(new CoordinateSettings());
    }

    public void setParent(Settingsable parent)
    {
    }

    public Settingsable getParent()
    {
        return null;
    }

    public boolean undo(AKUndoOp op)
    {
        return false;
    }

    public boolean redo(AKUndoOp op)
    {
        return false;
    }

    public long getV()
    {
        return 0L;
    }

    public void setVisible(boolean visible)
    {
    }

    public boolean isVisible()
    {
        return true;
    }

    public void setEditable(boolean editable)
    {
    }

    public boolean isEditable()
    {
        return false;
    }

    public void setSelected(boolean selected, boolean children)
    {
    }

    public boolean isSelected(boolean children)
    {
        return false;
    }

    public void setActive(boolean active, boolean children)
    {
    }

    public boolean isActive(boolean children)
    {
        return false;
    }



    /**
     * Formats the components comma-separated inside brackets, e.g. [3.0,4.0]; a zero-size
     * coordinate gives [].
     */
    public String toString()
    {
        StringBuilder s = new StringBuilder(size() * 10);
        s.append('[');
        String del = "";
        for (int i = 0, nd = size(); i < nd; i++)
        {
            s.append(del).append(get(i));
            del = ",";
        }
        s.append(']');
        return s.toString();
    }

}
