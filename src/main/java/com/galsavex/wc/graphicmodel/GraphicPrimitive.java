/*
 * Holds an ordered list of Coordinate children for one drawable primitive and keeps derived state
 * in step with it. Adding or replacing a point makes this primitive its parent, and most edits
 * clear the cached bounding rectangle and, when the parent is a GraphicObject, mark that object's
 * coordinate numbering as stale. getBound builds the rectangle lazily and caches it until an edit
 * clears it, while a separate Java2D Shape cache is filled from outside and cleared by moves and
 * removal. Neighbour, direction and length queries treat the list as a closed ring, so the last
 * point wraps to the first. Subclasses supply shape building, buffering, intersection and set
 * operations.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.editor.GraphicFeatureEditor;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class GraphicPrimitive extends AdvancedGraphicFeature implements Iterable<Coordinate> {

    private static final long serialVersionUID = -614254603323233054L;

    /** Массив координат */
    private ArrayList<Coordinate> points = new ArrayList<Coordinate>();

    /** Ограничивающий прямоугольник */
    private transient BoundRect bound;

    /** Кэш для данной примитивы. Не сохраняется */
    private transient Shape javaPrimitive;

    /** Значение для хеширования при получении кэша. Не сохраняется */
    private transient double cacheDist;


    protected GraphicPrimitive() {}


    /**
     * Returns the field itself, so edits made through it skip parent setting, bound reset and
     * numbering invalidation.
     */
    public ArrayList<Coordinate> getPointsList() {
        return points;
    }

    public Iterator<Coordinate> getPoints() {
        return points.iterator();
    }

    public Iterator<Coordinate> iterator() {
        return getPoints();
    }

    public Coordinate getPoint(int i) {
        return points.get(i);
    }

    /**
     * Matches by equals and returns the stored instance that equals the argument, or null when
     * none does.
     */
    public Coordinate getPointAsThis(Coordinate coord) {
        for (Coordinate point : points) {
            if (point.equals(coord)) return point;
        }
        return null;
    }

    /**
     * Compares by identity (==), unlike getPointIndexAsThis, which uses equals through indexOf; an
     * equal but distinct Coordinate gives -1 here.
     */
    public int getPointIndex(Coordinate coord) {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) == coord) return i;
        }
        return -1;
    }

    public int getPointIndexAsThis(Coordinate coord) {
        return points.indexOf(coord);
    }

    /**
     * Returns {previous, coord, next} around the ring, or null for fewer than 3 points. A null
     * coord is looked up by index; otherwise index is recomputed from coord by identity. Example
     * with 4 points: index 0 gives {p3, p0, p1}, index 3 gives {p2, p3, p0}.
     */
    public Coordinate[] getNeighborCoordinates(Coordinate coord, int index) {
        if (numPoints() < 3) return null;

        if (coord == null) {
            coord = getPoint(index);
        } else {
            index = getPointIndex(coord);
        }

        Coordinate[] ret = new Coordinate[3];
        ret[1] = coord;
        if (index == 0) {
            ret[0] = getPoint(numPoints() - 1);
            ret[2] = getPoint(1);
        } else if (index == numPoints() - 1) {
            ret[0] = getPoint(numPoints() - 2);
            ret[2] = getPoint(0);
        } else {
            ret[0] = getPoint(index - 1);
            ret[2] = getPoint(index + 1);
        }

        return ret;
    }

    /**
     * sel is found by equals; with after=true a missing sel gives index -1 + 1 = 0, so coord goes
     * first.
     */
    public void insertPoint(Coordinate sel, Coordinate coord, boolean after) throws GraphicException {
        if (after) {
            insertPoint(points.indexOf(sel) + 1, coord);
        } else {
            insertPoint(points.indexOf(sel), coord);
        }
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    /**
     * Inserts coord on the edge between sel and sel2, found by equals; if either is missing,
     * nothing changes. On a GPPolygon the closing edge (last and first point, either order)
     * appends coord at the end; otherwise it goes at the larger index, e.g. indexes 2 and 3 put
     * coord at 3 and move the old point 3 to 4.
     */
    public void insertPoint(Coordinate sel, Coordinate sel2, Coordinate coord) {
        int idx1 = points.indexOf(sel);
        int idx2 = points.indexOf(sel2);
        if (idx1 < 0 || idx2 < 0) return;
        if (this instanceof GPPolygon
                && ((idx1 == points.size() - 1 && idx2 == 0) || (idx1 == 0 && idx2 == points.size() - 1))) {
            addPoint(coord);
        } else {
            addPoint(coord, Math.max(idx1, idx2));
        }
        if (getParent() != null && getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    /**
     * The added coordinate gets this primitive as its parent.
     */
    public void addPoint(Coordinate coord) {
        points.add(coord);
        coord.setParent(this);
        bound = null;
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    public void addPoint(Coordinate coord, int index) {
        points.add(index, coord);
        coord.setParent(this);
        bound = null;
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    public void addPointAsFirst(Coordinate coord) {
        points.add(0, coord);
        coord.setParent(this);
        bound = null;
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    /**
     * Appends in iteration order, then resets the bound and numbering once after the loop.
     */
    public void addPoints(Iterable<Coordinate> coords) {
        for (Coordinate coord : coords) {
            points.add(coord);
            coord.setParent(this);
        }
        bound = null;
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    /**
     * With reverse=true each coordinate is inserted at 0, so [a,b,c] before [p] gives [c,b,a,p];
     * with false the order is kept: [a,b,c,p].
     */
    public void addPointsAsFirst(List<Coordinate> coords, boolean reverse) {
        if (reverse) {
            for (int i = 0; i < coords.size(); i++) {
                points.add(0, coords.get(i));
                coords.get(i).setParent(this);
            }
        } else {
            for (int i = 0; i < coords.size(); i++) {
                points.add(i, coords.get(i));
                coords.get(i).setParent(this);
            }
        }
        bound = null;
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    /**
     * i equal to the size appends; a larger i throws GraphicException, and a negative i is
     * rejected by ArrayList with IndexOutOfBoundsException.
     */
    public void insertPoint(int i, Coordinate coord) throws GraphicException {
        if (i > points.size()) {
            throw new GraphicException("Index of point too big");
        }
        points.add(i, coord);
        coord.setParent(this);
        bound = null;
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    /**
     * Returns the replaced coordinate; unlike the add and delete methods, it leaves the parent's
     * numbering flag alone.
     */
    public Coordinate setPoint(int i, Coordinate coord) {
        coord.setParent(this);
        Coordinate result = points.set(i, coord);
        bound = null;
        return result;
    }

    public void delPoint(int i) {
        points.remove(i);
        bound = null;
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    public void clearPoints() {
        points.clear();
        bound = null;
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    /**
     * Reordering leaves the bounding rectangle unchanged, so the bound is kept, but numbering
     * depends on order and is invalidated.
     */
    public void reversePoints() {
        Collections.reverse(points);
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    /**
     * A positive shift moves points to higher indexes with wrap: [a,b,c,d] with shift 1 becomes
     * [d,a,b,c].
     */
    public void rotatePoints(int shift) {
        Collections.rotate(points, shift);
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
    }

    /**
     * Clears the shape caches of this primitive and its GraphicObject parent first. If feat equals
     * a direct point, that point is removed and the result is the point before it, the new first
     * point when index 0 was removed, or null when the list is now empty; e.g. removing b from
     * [a,b,c] returns a. Otherwise each coordinate is asked in turn and the first non-null result
     * is returned.
     */
    @Override
    public GraphicFeature remove(GraphicFeature feat) {
        resetJavaPrimitive();
        if (getParent() instanceof GraphicObject) {
            ((GraphicObject)getParent()).resetJavaPrimitive();
            ((GraphicObject)getParent()).setCalculatedCoordsNum(false);
        }
        int idx = points.indexOf(feat);
        if (idx >= 0) {
            points.remove(idx);
            bound = null;
            if (points.size() == 0) return null;
            if (idx != 0) return points.get(idx - 1);
            return points.get(idx);
        }
        for (Coordinate coord : points) {
            GraphicFeature result = coord.remove(feat);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * For a direct point, returns the following point, wrapping from the last to the first.
     * Otherwise asks each coordinate, and on the first non-null answer returns the point script of
     * the point after that answer's position.
     */
    public GraphicFeature nextElement(GraphicFeature feat) {
        int idx = points.indexOf(feat);
        if (idx >= 0) {
            if (idx == points.size() - 1) return points.get(0);
            return points.get(idx + 1);
        }

        for (int i = 0; i < points.size(); i++) {
            GraphicFeature next = points.get(i).nextElement(feat);
            if (next != null) {
                idx = points.indexOf(next);
                if (idx == points.size() - 1) {
                    return getPoint(0).getPointScript();
                } else {
                    return getPoint(idx + 1).getPointScript();
                }
            }
        }
        return null;
    }

    public int numPoints() {
        return points.size();
    }

    /** Same as numPoints. */
    public int size() {
        return numPoints();
    }

    /** Same as getPoint. */
    public Coordinate get(int i) {
        return getPoint(i);
    }

    /**
     * Angle of the edge from point index to the next point (the last wraps to 0), computed as
     * atan2 of (this - next) plus PI, which gives a value in (0, 2*PI]. Example: (0,0) to (1,0)
     * gives atan2(0,-1) + PI = 2*PI.
     */
    public double getDirAngle(int index) throws GraphicException {
        if (index > points.size() - 1) {
            throw new GraphicException("Index of angle too big");
        }
        if (index == points.size() - 1) {
            return Math.atan2(getPoint(index).getY() - getPoint(0).getY(),
                    getPoint(index).getX() - getPoint(0).getX())
                    + Math.PI;
        } else {
            return Math.atan2(getPoint(index).getY() - getPoint(index + 1).getY(),
                    getPoint(index).getX() - getPoint(index + 1).getX())
                    + Math.PI;
        }
    }

    /**
     * Index of the last point measures the closing segment back to point 0; the distance comes
     * from ProjectionTransform in the given CRS.
     */
    public double getLineLength(SC_SingleCRS crs, int index) {
        if (index == points.size() - 1) {
            return ProjectionTransform.getLenght(crs, getPoint(index), getPoint(0));
        } else {
            return ProjectionTransform.getLenght(crs, getPoint(index), getPoint(index + 1));
        }
    }

    /**
     * Returns 0 at this level, whatever the points are.
     */
    public double perimeter(SC_SingleCRS crs) {
        return 0;
    }

    /**
     * The result is the cached object itself, so move and moveAffine shift it in place. A
     * coordinate that has its own bound adds that rectangle; otherwise only its x and y are added.
     * An empty list gives a fresh BoundRect(2) with nothing added.
     */
    @Override
    public BoundRect getBound() {
        if (bound != null) {
            return bound;
        }

        if (points.isEmpty()) {
            bound = new BoundRect(2);
        } else {
            bound = new BoundRect(2);
            for (Coordinate coord : points) {
                BoundRect coordBound = coord.getBound();
                if (coordBound == null) {
                    bound.add(coord.getX(), coord.getY());
                } else {
                    bound.add(coordBound);
                }
            }
        }
        return bound;
    }

    /**
     * Built anew on each call and never cached; uses only each point's x and y, ignoring
     * coordinate bounds.
     */
    public BoundRect getBoundWithoutTexts() {
        if (points.isEmpty()) {
            return new BoundRect(2);
        }
        BoundRect newbound = new BoundRect(2);
        for (Coordinate coord : points) {
            newbound.add(coord.getX(), coord.getY());
        }
        return newbound;
    }

    /**
     * Child bounds are reset too, so the next getBound rebuilds from fresh coordinate bounds.
     */
    @Override
    public void resetBound() {
        bound = null;
        for (Coordinate coord : points) {
            coord.resetBound();
        }
    }

    @SuppressWarnings("unused")
    public abstract Shape getJavaPrimitive(double shiftDist);

    @SuppressWarnings("unused")
    public abstract Shape getBufferJavaPrimitive(double shiftDist, double width);

    /**
     * Возвращает массив примитивов по контуру для примитивов с точками
     * @param dist расстояние от границы
     * @return Массив примитивов
     */
    public abstract GraphicPrimitive[] getBufferPrimitive(double dist);

    public abstract boolean intersects(BoundRect br) throws GraphicException;

    /**
     * Проверяет, лежит ли внутри примитива <b>this</b> точка примитива <b>gp</b>, не совпадающая с вершинами <b>this</b>
     * @param gp Проверяемый примитив
     * @return <code>true</code>, если такая точка найдена, иначе <code>false</code>
     */
    public boolean contains(GraphicPrimitive gp) throws GraphicException {
        // Builds the shape with shiftDist -1.
        Shape thisShape = getJavaPrimitive(-1);
        for (int i = 0; i < gp.numPoints(); i++) {
            Point2D.Double point = new Point2D.Double(gp.getPoint(i).getX(), gp.getPoint(i).getY());
            // The cheap bounding-box check runs before the exact Shape.contains test.
            if (!(thisShape.getBounds2D().contains(point) && thisShape.contains(point))) {
                continue;
            }
            // A point of gp that equals any vertex of this does not count.
            boolean isInclude = false;
            for (int j = 0; j < this.numPoints(); j++) {
                if (gp.getPoint(i).equals(this.getPoint(j))) {
                    isInclude = true;
                    break;
                }
            }
            if (!isInclude) return true;
        }
        return false;
    }

    /**
     * Returns the index of the first point inside br, or -1.
     */
    public int intersectPoint(BoundRect br) throws GraphicException {
        for (int i = 0; i < numPoints(); i++) {
            if (br.contains(getPoint(i))) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unused")
    public abstract List<GraphicPrimitive> subtract(GraphicPrimitive p2) throws GraphicException;

    @SuppressWarnings("unused")
    public abstract List<GraphicPrimitive> intersect(GraphicPrimitive p2) throws GraphicException;

    /**
     * Deep copy: each coordinate is cloned and re-parented to the copy, and both caches start
     * empty so the copy builds its own.
     */
    @Override
    public Object clone() {
        GraphicPrimitive res = (GraphicPrimitive)super.clone();
        res.bound = null;
        res.javaPrimitive = null;
        res.points = new ArrayList<Coordinate>(points.size());
        for (Coordinate coord: points) {
            Coordinate coord2 = coord.clone();
            coord2.setParent(res);
            res.points.add(coord2);
        }
        return res;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(points.size());
        for (Coordinate coord: points) {
            out.writeObject(coord);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        int ccount = in.readInt();
        points = new ArrayList<Coordinate>(ccount);
        for (int i = 0; i < ccount; i++) {
            Coordinate coord = (Coordinate)in.readObject();
            // Each read coordinate gets this primitive as its parent.
            coord.setParent(this);
            points.add(coord);
        }
    }


    public Shape getJavaPrimitive() {
        return javaPrimitive;
    }

    /**
     * Stores the shape together with the distance value it goes with; getCacheDist returns that
     * value.
     */
    public void setJavaPrimitive(Shape javaPrimitive, double cacheDist) {
        this.javaPrimitive = javaPrimitive;
        this.cacheDist = cacheDist;
    }

    public void resetJavaPrimitive() {
        this.javaPrimitive = null;
    }

    public double getCacheDist() {
        return cacheDist;
    }

    public void setCacheDist(double cacheDist) {
        this.cacheDist = cacheDist;
    }

    public GraphicFeatureEditor getEditor() {
        return null;
    }

    @Nullable
    public GraphicFeatureRenderer getRenderer(@SuppressWarnings("unused") int stage) {
        return null;
    }

    /**
     * Clears the shape cache, shifts each point, then shifts the bound in place; getBound first
     * builds it if it is not cached.
     */
    @Override
    public void move(double dx, double dy) {
        resetJavaPrimitive();
        for (int i = 0; i < numPoints(); i++) {
            getPoint(i).move(dx, dy);
        }
        getBound().move(dx, dy);
    }

    @Override
    public void moveAffine(AffineTransform at) {
        resetJavaPrimitive();
        for (int i = 0; i < numPoints(); i++) {
            getPoint(i).moveAffine(at);
        }
        getBound().moveAffine(at);
    }

    /**
     * Copies x and y pairwise only from a primitive of exactly the same class; no points are
     * added, so src must not have more points than this. The bound is cleared in every case.
     */
    @Override
    public void moveCoordinates(GraphicFeature gFeature) {
        if (gFeature.getClass() == getClass()) {
            GraphicPrimitive src = (GraphicPrimitive)gFeature;
            GraphicPrimitive dest = this;
            for (int i = 0; i < src.numPoints(); i++) {
                Coordinate coord2 = src.getPoint(i);
                dest.getPoint(i).setXY(coord2.getX(), coord2.getY());
            }
        }
        bound = null;
    }

    /**
     * Rounds each coordinate and drops the cached bound so it is rebuilt from the rounded values.
     */
    @Override
    public void roundCoords(int digits) {
        for (int i = 0; i < numPoints(); i++) {
            getPoint(i).roundCoords(digits);
        }
        bound = null;
    }

    /**
     * Deselecting also deactivates; with recurse each coordinate gets the same selection state.
     */
    @Override
    public void setSelected(boolean selected, boolean recurse) {
        super.setSelected(selected, recurse);
        if (!selected) super.setActive(false, recurse);

        if (recurse) {
            for (Coordinate coord: points) {
                coord.setSelected(selected, true);
            }
        }
    }

    /**
     * With recurse, coordinates get setSelected, not setActive, with the same flag.
     */
    @Override
    public void setActive(boolean selected, boolean recurse) {
        super.setActive(selected, recurse);
        if (recurse) {
            for (Coordinate coord: points) {
                coord.setSelected(selected, true);
            }
        }
    }

    /**
     * With recurse and own settings present, a GPText keeps its settings object but resets its
     * values, while other primitives drop their settings. Coordinates are reset recursively
     * whatever recurse is.
     */
    @Override
    public void resetChildSettings(boolean recurse) {
        super.resetChildSettings(recurse);
        if (recurse && getSettings(false) != null) {
            if (this instanceof GPText) {
                getSettings(false).resetAllSettings();
            } else {
                setSettings(null);
            }
        }
        for (Coordinate coord: points) {
            coord.resetChildSettings(true);
        }
    }

    @Override
    public void updateBySettings(PaintSettings gSettings) {
        // The superclass applies the settings first, then each coordinate gets them.
        super.updateBySettings(gSettings);
        for (Coordinate coord: points) {
            coord.updateBySettings(gSettings);
        }
    }

    @Override
    public boolean undo(AKUndoOp undoOp) {
        // Point deletion is handled here only when the superclass did not handle the operation.
        boolean res = super.undo(undoOp);
        if (!res) {
            // Undo of DELETE_POINT reinserts the saved point at its saved index, and
            // res is set to true whether or not the insert threw.
            switch (undoOp.getCode()) {
                // удаление точки
                case AKUndoOp.DELETE_POINT: {
                    DeletePoint dp = (DeletePoint)undoOp.undoData;
                    try {
                        insertPoint(dp.getSelectedIndex(), dp.getDelPoint());
                    } catch (GraphicException e) {
                        e.printStackTrace();
                    }
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public boolean redo(AKUndoOp undoOp) {
        // Redo of DELETE_POINT removes the point at the saved index again, taken from redoData.
        boolean res = super.redo(undoOp);
        if (!res) {
            switch (undoOp.getCode()) {
                // удаление точки
                case AKUndoOp.DELETE_POINT: {
                    DeletePoint dp = (DeletePoint)undoOp.redoData;
                    delPoint(dp.getSelectedIndex());
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Replaces each point with its toAdvanced result through setPoint, which re-parents it;
     * returns this.
     */
    public GraphicPrimitive toAdvanced() {
        for (int i = 0; i < numPoints(); i++) {
            setPoint(i, getPoint(i).toAdvanced());
        }
        return this;
    }

    /**
     * Undo and redo data for a deleted point: owning object, contour, the removed point and its
     * index (-1 by default).
     */
    public static class DeletePoint {
        private int selIdx = -1;
        protected int getSelectedIndex() { return selIdx; }
        private Coordinate point = null;
        protected Coordinate getDelPoint() { return point; }
        private GraphicPrimitive contour = null;
        protected GraphicPrimitive getContour() { return contour; }
        private GraphicObject go = null;
        protected GraphicObject getGraphicObject() { return go; }
        public DeletePoint(GraphicObject go, GraphicPrimitive contour, Coordinate point, int selIdx) {
            this.go = go;
            this.contour = contour;
            this.point = point;
            this.selIdx = selIdx;
        }
    }

    /**
     * Requires exactly the same class, equal bounds and equal point lists in the same order;
     * calling getBound on both may build and cache their bounds.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (!obj.getClass().equals(getClass())) return false;

        GraphicPrimitive gp = (GraphicPrimitive)obj;
        if (!getBound().equals(gp.getBound())) return false;

        if (points != null
                ? !points.equals(gp.points)
                : gp.points != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the point list, so objects that are equal, and hence have equal lists, get
        // equal hash codes.
        return points != null ? points.hashCode() : 0;
    }
}
