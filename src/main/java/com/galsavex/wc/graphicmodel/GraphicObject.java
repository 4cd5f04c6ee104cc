/*
 * Holds one layer object as an ordered list of contour primitives plus an optional script of
 * texts, and provides geometry, editing, undo/redo and serialization over them. Contours carry a
 * visibility flag: iteration, counts and most index-based accessors see only visible contours,
 * while bounds, area, equality, XML and binary output use the full list. The bounding rectangle is
 * cached lazily and must be reset after any change to contour coordinates or membership. Area
 * operations turn contours into java.awt.geom.Area, subtracting hole contours from solid ones, and
 * GraphicMath converts the results back. Undo and redo unpack operation-specific Object arrays and
 * then notify listeners through the attached GraphObjState.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.editor.GraphicFeatureEditor;
import com.galsavex.wc.graphicmodel.editor.GraphicObjectEditor;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GPAreasRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicObjectRenderer;
import com.galsavex.wc.kernel.graphic.GraphicDataType;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.util.Math2;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Объект на слое
 */
public class GraphicObject extends AdvancedGraphicFeature implements Iterable<GraphicPrimitive> {
    // версия
    private static final long serialVersionUID = 2962696372490080552L;
    // Идентификатор графического объекта
    private int graphId;

    // Список контуров в данном графическом объекте
    private List<GraphicPrimitive> contours = new ArrayList<>();

    /**
     * Cached union of all contour bounds and script text bounds; null means getBound must rebuild
     * it. It is transient, so after readExternal it is rebuilt from the read contours.
     */
    private transient BoundRect bound;

    /**
     * Only stored and returned through the accessors below; nothing else in this class reads it.
     */
    private transient double cacheDist;//для хранения параметра какой параметр был выставлен при кешировании примитивов

    /**
     * Coordinate list attached from outside; clone and copyFromObject copy the list itself but
     * share its elements.
     */
    private transient List scriptCoords;

    /**
     * The state is stored as given; this setter does not call setGraphicObject on it, unlike the
     * copy paths, which rebind a cloned state to the new object.
     */
    public void setGOState(GraphObjState goState) {
        this.goState = goState;
    }

    /**
     * Editing state, null when none is attached. Most undo and redo branches dereference it, so it
     * must be set before those run.
     */
    private transient GraphObjState goState = null;

    public GraphObjState getGOState() {
        return goState;
    }

    private transient boolean isEdited = false;//редактируемый в линиях

    public void setEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    public boolean isEdited() {
        return isEdited;
    }

    /**
     * A null state counts as not editing; otherwise the answer is the state's flag 549.
     */
    public boolean isEditingNow() {
        return (goState != null) && goState.get(549);
    }

    private transient boolean isDeleted = false;//удален ли объект при редактировании

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    private transient boolean isWithSemantics = false;//при редактировании объект скопировался со смантикой

    public void setWithSemantics(boolean isWithSemantics) {
        this.isWithSemantics = isWithSemantics;
    }

    public boolean isWithSemantics() {
        return isWithSemantics;
    }

    /**
     * Not written by writeExternal; toXML writes it as epoch milliseconds when it is set.
     */
    private transient Date timeStamp = null;

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Script of GPText primitives; its texts count in getBound but are left out of
     * getBoundWithoutTexts.
     */
    private Script script;

    /** Which graphic data the object holds: a full object holds both. */
    private GraphicDataType graphicDataType = GraphicDataType.GRAPHIC_BOTH;

    /**
     * Cached bound that skips text contours and the script; it is cleared only inside
     * calculateBound, which runs on the next getBound after the main bound was reset.
     */
    private transient BoundRect boundWithoutTexts;

    /**
     * Copied by copyFromObject and written to XML as calcCNum, but not written by writeExternal.
     */
    private boolean isCalculatedCoordsNum = false;
    private boolean isCreateCoordsTexts = false;

    /**
     * Public and transient: it takes part in equals and hashCode but is written neither by
     * writeExternal nor by toXML.
     */
    public transient int bankId = 0;

    /**
     * Null stands for the default reference system; getCrsId substitutes SC_CrsId.DEFAULT_CRS for
     * it.
     */
    private SC_CrsId crsId;

    @NotNull
    public SC_CrsId getCrsId() {
        return crsId == null ? SC_CrsId.DEFAULT_CRS : crsId;
    }

    public void setCrsId(SC_CrsId crsId) {
        this.crsId = crsId;
    }

    /**
     * Конструктор графического объекта
     */
    public GraphicObject() {
        // Starts with id -1, the same value copyFromObject sets for a null source, and with no
        // cached bound.
        super();
        graphId = -1;
        bound = null;
    }

    /**
     * Конструктор копирования
     *
     * @param other the other {@code GraphicObject} object to be used as the source for a copy
     */
    public GraphicObject(final GraphicObject other) {
        // Copies through copyFromObject, so only the visible contours of other are cloned into the
        // new object.
        super();
        copyFromObject(other);
    }

    /**
     * Replaces this object's contents with copies of go's. Visible contours are cloned and
     * reparented; settings, script and edit state are cloned; flags and crsId are copied. Fields
     * that are null in go (settings, script, goState, scriptCoords) leave this object's current
     * values untouched. Any exception is printed and stops the copy, leaving it partly done. A
     * null go instead empties the contours, drops the bound and resets the id to -1.
     */
    private void copyFromObject(GraphicObject go) {
        if (go != null) {
            try {
                // Cleared first so repeated copies, as in undo and redo, do not accumulate
                // contours.
                contours.clear();
                graphId = go.graphId;
                setParent(go.getParent());
                if (go.getSettings(false) != null) {
                    this.setSettings((PaintSettings) go.getSettings(false).clone());
                }

                // Walks go's visible contours only; hidden contours of go are not carried over.
                for (int i = 0; i < go.numContours(); i++) {//цикл по контурам
                    GraphicPrimitive primitive = go.getContour(i);
                    GraphicPrimitive newPrim = (GraphicPrimitive) primitive.clone();
                    addContour(newPrim);
                }

                setCalculatedCoordsNum(go.isCalculatedCoordsNum());
                if (go.script != null) {
                    script = (Script) go.script.clone();
                }
                if (go.goState != null) {
                    goState = (GraphObjState) go.goState.clone();
                    // The cloned state must point back to this object, not to go.
                    goState.setGraphicObject(this);
                }
                bankId = go.bankId;
                isDeleted = go.isDeleted;
                isEdited = go.isEdited;
                timeStamp = go.timeStamp;
                isCreateCoordsTexts = go.isCreateCoordsTexts;
                // New list holding the same elements as go's list.
                if (go.scriptCoords != null) scriptCoords = new ArrayList(go.scriptCoords);
                crsId = go.crsId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            graphId = -1;
            bound = null;
            contours = new ArrayList<GraphicPrimitive>();
        }
        // Runs in every case, so polygon Java shapes and this object's entry in the shared areas
        // cache are rebuilt from the new contours.
        resetJavaPrimitive();
    }

    /**
     * Copies go's contents, then overwrites whatever settings came from go with the given ones; a
     * failure in setSettings is printed and the copied contents are kept.
     */
    public void swapTheGuts(GraphicObject go, PaintSettings settings) {
        copyFromObject(go);
        try {
            setSettings(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Конструктор
     *
     * @param graphId
     * @param bound   - Bounding rectangle
     */
    public GraphicObject(final int graphId, final BoundRect bound) {
        // The given bound serves as the cache until resetBound, a removal or deserialization
        // clears it; addContour widens it in place.
        super();
        this.graphId = graphId;
        this.bound = bound;
    }

    public int getGraphId() {
        return graphId;
    }

    public void setGraphId(int graphId) {
        this.graphId = graphId;
    }

    /**
     * Возвращает прямоугольник, ограничивающий графический обьект без учета текста
     *
     * @return прямоугольник, ограничивающий графический обьект без учета текста
     */
    public BoundRect getBoundWithoutTexts() {
        // Built once and cached. Text contours are skipped except GFReference ones, and the script
        // is left out; iterating this object visits visible contours only. Each contour's bound is
        // reset before reading so its text-free bound is fresh. Example: a polygon plus a GPText
        // label yields the polygon's rectangle alone.
        if (boundWithoutTexts == null) {
            boundWithoutTexts = new BoundRect(getNumDim());
            for (GraphicPrimitive contour : this) {
                if (contour instanceof GPText && !(contour instanceof GFReference)) continue;
                contour.resetBound();
                BoundRect contourBound = contour.getBoundWithoutTexts();
                if (contourBound != null) boundWithoutTexts.add(contourBound);
            }
        }
        return boundWithoutTexts;
    }

    /**
     * Iterates contour values
     *
     * @return the contour iterator
     */
    public Iterator<GraphicPrimitive> getContours() {
        // Builds a new list of visible contours on each call, so removing through this iterator
        // does not change the contours list.
        return getVisibleContours().iterator();
    }

    /**
     * A for-each loop over the object therefore sees visible contours only.
     */
    public Iterator<GraphicPrimitive> iterator() {
        return getContours();
    }

    /**
     * Returns one contour
     *
     * @param index номер контура
     * @return контур
     */
    public GraphicPrimitive getContour(final int index) {
        // The index counts visible contours only: with [A, hidden B, C], getContour(1) is C while
        // getAllContour(1) is B.
        return getVisibleContours().get(index);
    }

    public GraphicPrimitive getAllContour(final int index) {
        // Index into the full list, hidden contours included.
        return contours.get(index);
    }

    public int getContourIndex(GraphicPrimitive contour) {
        // Position in the full list, so it matches getAllContour and delContour(int) but not
        // getContour when some contour is hidden.
        return contours.indexOf(contour);
    }

    /**
     * Возвращает список контуров помеченных как visible
     *
     * @return список контуров
     */
    private List<GraphicPrimitive> getVisibleContours() {
        // Filters a fresh copy on every call, one pass over all contours; loops that call
        // numContours and getContour on each step repeat that pass every time.
        List<GraphicPrimitive> result = new ArrayList<>();
        for (GraphicPrimitive graphicPrimitive : contours) {
            if (graphicPrimitive.isVisible()) {
                result.add(graphicPrimitive);
            }
        }
        return result;
    }

    /**
     * Adds primitive to existing contours
     *
     * @param contour the contour to add
     */
    public void addContour(final GraphicPrimitive contour) {
        // Null is ignored. The contour is appended to the full list and this object becomes its
        // parent.
        if (contour == null) return;

        contours.add(contour);
        contour.setParent(this);
        // A cached bound is widened in place; a missing one is left for getBound to build later,
        // which then covers this contour too.
        if (bound != null)
            getBound().add(contour.getBound());
    }

    @Deprecated
    public void addContour(final GraphicPrimitive contour, final boolean computeArea) {
        // The computeArea flag is ignored.
        addContour(contour);
    }

    /**
     * Добавление контура в указанную позицию
     *
     * @param contour контур
     * @param index   номер позиции
     */
    public void addContour(final int index, final GraphicPrimitive contour) {
        if (contour == null) return;

        // The index is a position in the full list from 0 to numAllContours(); outside that range
        // ArrayList throws IndexOutOfBoundsException.
        contours.add(index, contour);
        contour.setParent(this);
        if (bound != null)
            getBound().add(contour.getBound());
    }

    @Deprecated
    public void addContour(final GraphicPrimitive contour, final int index, final boolean computeArea) {
        // Behaves like addContour(index, contour); the flag is ignored.
        if (contour == null) return;

        contours.add(index, contour);
        contour.setParent(this);
        if (bound != null)
            getBound().add(contour.getBound());
    }

    public void addContours(final Iterable<? extends GraphicPrimitive> contours) {
        // Null is ignored; each element goes through addContour, so null elements are skipped as
        // well.
        if (contours == null) return;
        for (GraphicPrimitive contour : contours) {
            addContour(contour);
        }
    }

    /**
     * Удаление заданного контура
     *
     * @param index порядковый номер контура
     */
    public void delContour(final int index) {
        // The index is in the full list. The bound is reset because a rectangle cannot shrink in
        // place; the next getBound rebuilds it.
        contours.remove(index);
        resetBound();
    }

    public void delContour(final GraphicPrimitive contour) {
        // Removes the first element equal to contour; when none matches, only the bounds are
        // reset.
        contours.remove(contour);
        resetBound();
    }

    /**
     * Удаляет все контуры сечения
     */
    public void delAllContours() {
        // With no contours left, the next getBound yields a rectangle of dimension 2 that covers
        // only script texts, since getNumDim falls back to 2.
        contours.clear();
        resetBound();
    }

    @Override
    public GraphicFeature remove(GraphicFeature graphicFeature) {
        // Polygon shapes are reset up front, whatever the outcome.
        resetJavaPrimitive();
        // A script text is not removed: display of script texts is switched off in the object
        // settings, which are created if absent, and this object is returned.
        if (script != null) {  // Если это текст сценария - скрываем показ текстов
            for (GPText text : script.getPrimitives()) {
                if (text.equals(graphicFeature)) {
                    if (getSettings(false) == null) {
                        setSettings(new ObjectSettings());
                    }
                    getSettings(false).setShowText(Boolean.FALSE);
                    return this;
                }
            }
        }
        // The index is taken before removal so the neighbour can be chosen afterwards.
        int ind = contours.indexOf(graphicFeature);
        if (!contours.remove(graphicFeature)) {
            // Not a direct contour: each contour in turn may remove it from its own children, and
            // the first non-null answer is returned; null means no contour held it.
            for (int i = 0; i < contours.size(); i++) {
                final GraphicFeature res = contours.get(i).remove(graphicFeature);
                if (res != null)
                    return res;
            }
            return null;
        } else {
            // After a direct removal the object is corrected, then the contour next to the gap is
            // returned: with [A, B, C], removing B returns A, removing A returns B, and removing
            // the only contour returns null.
            GraphicMath.getInstance().correctGraphicObject(this);
            if (contours.size() == 0) {
                return null;
            }
            if (ind != 0) {
                return contours.get(ind - 1);
            } else {
                return contours.get(ind);
            }
        }
    }

    public void setContour(final int i, final GraphicPrimitive contour) {
        // Replaces by full-list position; contour must not be null, since setParent is called on
        // it.
        contours.set(i, contour);
        contour.setParent(this);
        resetBound();
    }

    /**
     * Количество видимых контуров( колец и точек) в сечении
     *
     * @return количество видимых контуров в сечении
     */
    public int numContours() {
        // Counts visible contours only, so it can be smaller than numAllContours.
        return getVisibleContours().size();
    }

    /** Whether the object has no contour left. */
    public boolean isEmpty() {
        // Looks at the full list: an object whose contours are all hidden is not empty, yet size()
        // returns 0.
        return contours.isEmpty();
    }

    /** Same as numContours. */
    public int size() {
        return numContours();
    }

    /** Same as getContour. */
    public GraphicPrimitive get(int index) {
        return getContour(index);
    }

    public GraphicDataType getGraphicDataType() {
        return graphicDataType;
    }

    /**
     * The object as a reader of the given type gets it: itself when it holds just that, else a
     * copy; the plane geometry alone (GRAPHIC_2D) leaves out the script.
     */
    public GraphicObject adaptToGraphicDataType(GraphicDataType type) {
        // A matching type returns this object itself, not a copy. Otherwise a clone is made:
        // asking a GRAPHIC_BOTH object for GRAPHIC_2D yields a clone with no script and type
        // GRAPHIC_2D, and the original keeps its script.
        if (type == graphicDataType) {
            return this;
        }
        GraphicObject copy = clone();
        if (type == GraphicDataType.GRAPHIC_2D) {
            copy.script = null;
        }
        copy.graphicDataType = type;
        return copy;
    }

    /**
     * Takes over what another load of the same object holds and this one lacks (its script), so
     * that it then holds both.
     */
    public void appendGdt(GraphicObject other) {
        // Nothing changes when this object's type already covers other's. Otherwise the script is
        // taken only if this object has none, and it is the same instance other holds, not a copy.
        // The type becomes GRAPHIC_BOTH even when other had no script.
        if (graphicDataType.contains(other.graphicDataType)) {
            return;
        }
        if (script == null && other.script != null) {
            script = other.script;
        }
        graphicDataType = GraphicDataType.GRAPHIC_BOTH;
    }

    /**
     * Количество контуров( колец и точек) в сечении
     *
     * @return количество контуров в сечении
     */
    public int numAllContours() {
        return contours.size();
    }

    /**
     * Returns number of coordinate dimensions
     *
     * @return Number of coordinate dimensions
     */
    private int getNumDim() {
        // Reads the size of the first point of the first visible contour; with no visible contour,
        // or no point in it, the value stays 2.
        int numDim = 2;
        if (numContours() > 0) {
            if (getContour(0).numPoints() > 0) {
                numDim = getContour(0).getPoint(0).size();
            }
        }
        return numDim;
    }

    @Deprecated
    public void recalculateBound() {
        resetBound();
    }

    private void calculateBound() {
        // Unites the bounds of all contours, hidden ones included, skipping null bounds, then adds
        // each script text after resetting its bound. The text-free cache is dropped here so that
        // it is rebuilt after the main bound changes.
        BoundRect boundRect = new BoundRect(getNumDim());
        for (GraphicPrimitive contour : contours) {
            if (contour.getBound() != null) boundRect.add(contour.getBound());
        }
        boundWithoutTexts = null;
        if (script != null) {
            for (GPText primitive : script.getPrimitives()) {
                primitive.resetBound();
                boundRect.add(primitive.getBound());
            }
        }
        bound = boundRect;
    }


    /**
     * Возвращает список подходящих примитивов.<br>Если нет пересечения, возвращает null
     *
     * @param frame ограничивающий геометрический примитив
     * @return список пересекаемых примитивов
     * @throws GraphicException При неизвестной ошибке графики
     */
    public List<GraphicPrimitive> intersects(final BoundRect frame) throws GraphicException {
        // Returns null, not an empty list, both when the object's bound misses the frame and when
        // no contour hits it. All contours are tested, hidden ones included.
        List<GraphicPrimitive> resArray = null;
        if (!getBound().intersects(frame)) {
            // Нет пересечения с границей
            return null;
        } else {
            // для каждого контура...
            for (GraphicPrimitive contour : contours) {
                if (contour.intersects(frame)) {
                    if (resArray == null) resArray = new ArrayList<>();
                    resArray.add(contour);
                }
            }
        }
        return resArray;
    }

    /**
     * Graphics object contains the coordinate.
     *
     * @param coord Coordinates С
     * @return true if the object is contains the coordinates
     * @throws GraphicException When the unknown graphics error
     */
    public boolean contains(final Coordinate coord) throws GraphicException {
        // The bound test rejects the point quickly. Any non-polygon contour whose Java shape
        // contains the point then answers true at once, before holes are considered.
        if (!getBound().contains(coord)) {
            // Точка не попала в граничный прямоугольник
            return false;
        }
        // Проверка неполигональных контуров
        for (GraphicPrimitive contour : contours) {
            if ((!(contour instanceof GPPolygon) && contour.getJavaPrimitive(-1d).contains(new Point2D.Double(coord.getX(), coord.getY())))) {
                return true;
            }
        }

        // Проверка полигонов с учетом дыр
        Area area = new Area();

        // Объединение полигонов, содержащих точку
        for (GraphicPrimitive contour : contours) {
            if (contour instanceof GPPolygon) {
                GPPolygon polygon = (GPPolygon) (contour);
                if (!polygon.isHole()) {
                    // Добавление контуров полигонов
                    Area au = new Area(polygon.getJavaPrimitive(-1d));
                    if (au.contains(coord.getX(), coord.getY())) {
                        area.add(au);
                    }
                }
            }
        }
        // Вычитание дыр из совокупности
        for (GraphicPrimitive contour : contours) {
            if (contour instanceof GPPolygon) {
                GPPolygon polygon = (GPPolygon) (contour);
                if (polygon.isHole()) {
                    Area au = new Area(polygon.getJavaPrimitive(-1d));
                    area.subtract(au);
                }
            }
        }
        // Polygons that contain the point are united, and all holes are then subtracted. Example:
        // a point inside an outer ring and also inside a hole ring drops out and gives false; a
        // point between the two rings stays in and gives true.
        if (area.contains(coord.getX(), coord.getY())) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Subtract the objects from this object
     *
     * @param graphObj другой схемообъект
     */
    public GraphicObject subtract(final GraphicObject graphObj) {
        // Builds a new object. Each visible hole contour of this is added as is, which makes the
        // result its parent. Each visible contour of this is then paired with each visible contour
        // of graphObj: a hole of graphObj is intersected with it, any other contour is subtracted
        // from it, and every piece is added. Pieces from different contours of graphObj sit side
        // by side and are not applied one after another. When nothing results, this object itself
        // is returned; exceptions are printed step by step.
        GraphicObject _result = new GraphicObject();
        GraphicPrimitive contour = null;
        for (int i = 0; i < numContours(); i++) {
            try {
                contour = getContour(i);
                if (contour instanceof AreaPrimitive && ((AreaPrimitive) contour).isHole()) {
                    _result.addContour(contour);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            for (int j = 0; j < graphObj.numContours(); j++) {
                try {
                    GraphicPrimitive subContour = graphObj.getContour(j);
                    if (subContour instanceof AreaPrimitive && ((AreaPrimitive) subContour).isHole()) {
                        _result.addContours(contour.intersect(subContour));
                    } else {
                        _result.addContours(contour.subtract(subContour));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (_result.numContours() == 0) {
            return this;
        } else {
            return _result;
        }
    }

    /**
     * Склеивает объекты (площадные контуры этого объекта заменяются результатом объединения, неплощадные контуры другого объекта добавляются клонами)
     *
     * @param graphObj присоединяемый объект
     */
    public void join(final GraphicObject graphObj) {
        // Replaces this object's visible area contours with the union of both objects' areas,
        // where each object's area is its solids minus its holes.
        Area thisArea = new Area();//эта область состоит из всей внешней области
        Area thisAreaHoles = new Area();//область дыр
        Area thisAreaSolids = new Area();//область сплошных контуров
        //формируем объект от этого примитива
        for (int i = 0; i < numContours(); i++) {
            GraphicPrimitive primitive = getContour(i);
            if (primitive instanceof AreaPrimitive) {
                Shape shape = primitive.getJavaPrimitive(-1d);
                if (((AreaPrimitive) primitive).isHole()) {//если этот контур - дыра
                    thisAreaHoles.add(new Area(shape));
                } else {
                    thisAreaSolids.add(new Area(shape));
                }
                // The contour leaves the full list, so the visible list rebuilt by the next
                // getContour is one shorter, and i-- keeps the loop on the contour that moved into
                // this slot. Hidden area contours are never reached and stay in place.
                contours.remove(primitive);//удаляем этот контур
                i--;
            }
        }

        thisArea.add(thisAreaSolids);
        thisArea.subtract(thisAreaHoles);

        Area otherArea = new Area();
        Area otherAreaHoles = new Area();
        Area otherAreaSolids = new Area();
        //формируем площадь по другому примитиву
        for (int i = 0; i < graphObj.numContours(); i++) {
            GraphicPrimitive primitive = graphObj.getContour(i);
            if (primitive instanceof AreaPrimitive) {
                Shape shape = primitive.getJavaPrimitive(-1d);
                if (((AreaPrimitive) primitive).isHole()) {//если этот контур - дыра
                    otherAreaHoles.add(new Area(shape));
                } else {
                    otherAreaSolids.add(new Area(shape));
                }
            }
        }

        otherArea.add(otherAreaSolids);
        otherArea.subtract(otherAreaHoles);


        //объединяем все:
        thisArea.add(otherArea);

        //переводим все в контуры
        GraphicObject kk = GraphicMath.getInstance().getGraphicObjectFromShape(thisArea);

        // kk may be null; the object then keeps only its non-area contours plus those copied
        // below.
        if (kk != null) {
            for (int i = 0; i < kk.numContours(); i++) {
                GraphicPrimitive pr = kk.getContour(i);
                // Polygons built from the shape repeat their first point at the end, and the
                // duplicate is dropped when there are more than two points. Example: P0, P1, P2,
                // P3, P0 becomes P0, P1, P2, P3.
                if (pr instanceof GPPolygon && pr.numPoints() > 2) {
                    Coordinate firstPoint = pr.getPoint(0);
                    Coordinate lastPoint = pr.getPoint(pr.numPoints() - 1);
                    if (firstPoint.equals(lastPoint)) {//замыкающие точки убираем поскольку это у нас примитив
                        pr.delPoint(pr.numPoints() - 1);
                    }
                }
                // New contours take this object's selection state; addContour then moves their
                // parent from kk to this object.
                pr.setSelected(isSelected(true), true);
                addContour(pr);
            }
        }
        //переносим все неплощадные контуры из другого объекта в это
        for (int i = 0; i < graphObj.numContours(); i++) {
            GraphicPrimitive primitive = graphObj.getContour(i);
            if (!(primitive instanceof AreaPrimitive)) {
                // Non-area contours of graphObj are cloned, so graphObj itself is left unchanged.
                addContour((GraphicPrimitive) primitive.clone());
            }
        }
        // Correction runs once, after all contours are in place.
        GraphicMath.getInstance().correctGraphicObject(this);
    }

    /**
     * Вычитает данный object из this, <br>удаляя все старые контуры и создавая новые.
     *
     * @param graphObj объект вычитаемый
     */
    public void substract(final GraphicObject graphObj) {
        // Follows the same steps as join with subtraction in place of union; graphObj's non-area
        // contours are not copied, and at the end only the Java primitives are reset, with no
        // correctGraphicObject call.
        Area thisArea = new Area();//эта область состоит из всей внешней области
        Area thisAreaHoles = new Area();//область дыр
        Area thisAreaSolids = new Area();//область сплошных контуров
        //формируем объект от этого примитива
        for (int i = 0; i < numContours(); i++) {
            GraphicPrimitive primitive = getContour(i);
            if (primitive instanceof AreaPrimitive) {
                Shape shape = primitive.getJavaPrimitive(-1d);
                if (((AreaPrimitive) primitive).isHole()) {//если этот контур - дыра
                    thisAreaHoles.add(new Area(shape));
                } else {
                    thisAreaSolids.add(new Area(shape));
                }
                contours.remove(primitive);//удаляем этот контур
                i--;
            }
        }

        thisArea.add(thisAreaSolids);
        thisArea.subtract(thisAreaHoles);

        Area otherArea = new Area();
        Area otherAreaHoles = new Area();
        Area otherAreaSolids = new Area();
        //формируем площадь по другому примитиву
        for (int i = 0; i < graphObj.numContours(); i++) {
            GraphicPrimitive primitive = graphObj.getContour(i);
            if (primitive instanceof AreaPrimitive) {
                Shape shape = primitive.getJavaPrimitive(-1d);
                if (((AreaPrimitive) primitive).isHole()) {//если этот контур - дыра
                    otherAreaHoles.add(new Area(shape));
                } else {
                    otherAreaSolids.add(new Area(shape));
                }
            }
        }

        otherArea.add(otherAreaSolids);
        otherArea.subtract(otherAreaHoles);


        //вычитаем:
        thisArea.subtract(otherArea);

        //переводим все в контуры
        GraphicObject kk = GraphicMath.getInstance().getGraphicObjectFromShape(thisArea);
        if (kk != null) {
            for (int i = 0; i < kk.numContours(); i++) {
                GraphicPrimitive pr = kk.getContour(i);
                if (pr instanceof GPPolygon && pr.numPoints() > 2) {
                    Coordinate firstPoint = pr.getPoint(0);
                    Coordinate lastPoint = pr.getPoint(pr.numPoints() - 1);
                    if (firstPoint.equals(lastPoint)) {//замыкающие точки убираем поскольку это у нас примитив
                        pr.delPoint(pr.numPoints() - 1);
                    }
                }
                pr.setSelected(isSelected(true), true);
                addContour(pr);
            }
        }
        resetJavaPrimitive();
    }

    /**
     * Проверяет, пересекается ли площадь данного объекта с площадью this
     *
     * @param graphObj другой объект
     * @return true, если имеется непустое пересечение данного объекта с this
     */
    public boolean intersects(final GraphicObject graphObj) {
        // Builds both areas the way join does but removes nothing, so neither object changes. Only
        // visible area contours count: two objects made only of lines never intersect here.
        Area thisArea = new Area();//эта область состоит из всей внешней области
        Area thisAreaHoles = new Area();//область дыр
        Area thisAreaSolids = new Area();//область сплошных контуров
        //формируем объект от этого примитива
        for (int i = 0; i < numContours(); i++) {
            GraphicPrimitive primitive = getContour(i);
            if (primitive instanceof AreaPrimitive) {
                Shape shape = primitive.getJavaPrimitive(-1d);
                if (((AreaPrimitive) primitive).isHole()) {//если этот контур - дыра
                    thisAreaHoles.add(new Area(shape));
                } else {
                    thisAreaSolids.add(new Area(shape));
                }
            }
        }

        thisArea.add(thisAreaSolids);
        thisArea.subtract(thisAreaHoles);

        Area otherArea = new Area();
        Area otherAreaHoles = new Area();
        Area otherAreaSolids = new Area();
        //формируем площадь по другому примитиву
        for (int i = 0; i < graphObj.numContours(); i++) {
            GraphicPrimitive primitive = graphObj.getContour(i);
            if (primitive instanceof AreaPrimitive) {
                Shape shape = primitive.getJavaPrimitive(-1d);
                if (((AreaPrimitive) primitive).isHole()) {//если этот контур - дыра
                    otherAreaHoles.add(new Area(shape));
                } else {
                    otherAreaSolids.add(new Area(shape));
                }
            }
        }

        otherArea.add(otherAreaSolids);
        otherArea.subtract(otherAreaHoles);


        //пересекаем:
        thisArea.intersect(otherArea);

        return !thisArea.isEmpty();
    }

    /**
     * Находит пересечение площади this с площадью данного объекта
     *
     * @param graphObj другой объект
     * @return объект, построенный по области пересечения
     */
    @Nullable
    public GraphicObject intersect(final GraphicObject graphObj) {
        // Returns whatever GraphicMath builds from the intersection area, which may be null.
        // Unlike join, closing duplicate points stay in the resulting polygons, the selection
        // state is not copied, and neither object changes.
        Area thisArea = new Area();//эта область состоит из всей внешней области
        Area thisAreaHoles = new Area();//область дыр
        Area thisAreaSolids = new Area();//область сплошных контуров
        //формируем объект от этого примитива
        for (int i = 0; i < numContours(); i++) {
            GraphicPrimitive primitive = getContour(i);
            if (primitive instanceof AreaPrimitive) {
                Shape shape = primitive.getJavaPrimitive(-1d);
                if (((AreaPrimitive) primitive).isHole()) {//если этот контур - дыра
                    thisAreaHoles.add(new Area(shape));
                } else {
                    thisAreaSolids.add(new Area(shape));
                }
            }
        }

        thisArea.add(thisAreaSolids);
        thisArea.subtract(thisAreaHoles);

        Area otherArea = new Area();
        Area otherAreaHoles = new Area();
        Area otherAreaSolids = new Area();
        //формируем площадь по другому примитиву
        for (int i = 0; i < graphObj.numContours(); i++) {
            GraphicPrimitive primitive = graphObj.getContour(i);
            if (primitive instanceof AreaPrimitive) {
                Shape shape = primitive.getJavaPrimitive(-1d);
                if (((AreaPrimitive) primitive).isHole()) {//если этот контур - дыра
                    otherAreaHoles.add(new Area(shape));
                } else {
                    otherAreaSolids.add(new Area(shape));
                }
            }
        }

        otherArea.add(otherAreaSolids);
        otherArea.subtract(otherAreaHoles);

        thisArea.intersect(otherArea);

        return GraphicMath.getInstance().getGraphicObjectFromShape(thisArea);
    }

    /**
     * Площадь всех поверхностей в прямоугольных единицах
     *
     * @return площадь
     */
    public double area() {
        // Signed sum over all area contours, hidden ones included, where holes subtract. Example:
        // an outer ring of 100 and a hole of 20 give 80.
        double s = 0;
        for (GraphicPrimitive primitive : contours) {
            if (primitive instanceof AreaPrimitive) {
                AreaPrimitive area = (AreaPrimitive) primitive;
                if (area.isHole()) {
                    s -= area.area();
                } else {
                    s += area.area();
                }
            }
        }
        return s;
    }

    /**
     * Площадь в единицах банка: площадь каждого контура делится на sqDiv и округляется до contPrec
     * знаков, сумма (дыры со знаком минус) округляется до objPrec знаков.
     */
    public Double area(double sqDiv, int contPrec, int objPrec) {
        // Each contour is rounded before summing, so the sum equals the sum of the rounded
        // per-contour values before the final rounding. Example with sqDiv 10000, contPrec 2,
        // objPrec 1: a contour of 1234567 and a hole of 1000 give 123.46 and 0.10, the sum is
        // 123.36, and the result is 123.4.
        double s = 0;
        for (GraphicPrimitive primitive : contours) {
            if (primitive instanceof AreaPrimitive) {
                AreaPrimitive area = (AreaPrimitive) primitive;
                double a = Math2.round(area.area() / sqDiv, contPrec);
                s += area.isHole() ? -a : a;
            }
        }
        return Double.valueOf(Math2.round(s, objPrec));
    }

    /**
     * Периметр всех примитивов в прямоугольных единицах
     *
     * @param crs Используемое преобразование Geographic CRS <=> Projected CRS
     * @return периметр
     */
    public double perimeter(final SC_SingleCRS crs) {
        // Adds the perimeters of all contours, hidden ones and holes included.
        double res = 0;
        for (int i = 0; i < contours.size(); i++) {
            res += contours.get(i).perimeter(crs);
        }
        return res;
    }

    @Override
    public String toString() {
        return "Объект: " + graphId + " контуров:" + contours.size();
    }

    /**
     * Returns a deep copy of this {@code GraphicObject} object. Contours, script and
     * editing state are cloned; the bound is recalculated on demand.
     *
     * @return a copy of this object
     */
    @Override
    public GraphicObject clone() {
        // super.clone gives the field copy; the contour list is then rebuilt from clones that have
        // the copy as parent, so the two objects share no contours. Unlike copyFromObject, hidden
        // contours are cloned as well.
        GraphicObject newObj = (GraphicObject) (super.clone());
        newObj.contours = new ArrayList<GraphicPrimitive>(contours.size());
        for (Iterator<GraphicPrimitive> iterator = contours.iterator(); iterator.hasNext(); ) {
            GraphicPrimitive gp = iterator.next();
            GraphicPrimitive cloneGP = (GraphicPrimitive) gp.clone();
            cloneGP.setParent(newObj);
            newObj.contours.add(cloneGP);
        }
        if (script != null) {
            try {
                newObj.script = (Script) script.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        if (goState != null) {
            newObj.goState = (GraphObjState) goState.clone();
            newObj.goState.setGraphicObject(newObj);
        }
        // The bound is dropped so the copy computes its own on the first getBound.
        newObj.bound = null;
        if (boundWithoutTexts != null) newObj.boundWithoutTexts = boundWithoutTexts.clone();
        if (scriptCoords != null) newObj.scriptCoords = new ArrayList(scriptCoords);
        // The reference system id is shared, not cloned.
        newObj.crsId = crsId;
        return newObj;
    }

    /**
     * This method writes this object to the output stream.
     *
     * @param out the stream to write the object to
     * @throws IOException in case of IO failure
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // After the superclass data, writes graphId, script, contour count, every contour
        // including hidden ones, and crsId; readExternal reads them in the same order, so the two
        // must change together. Transient fields, graphicDataType and the two coordinate-text
        // flags are not written.
        super.writeExternal(out);
        out.writeInt(graphId);
        out.writeObject(script);
        out.writeInt(contours.size());
        for (GraphicPrimitive primitive : contours) {
            out.writeObject(primitive);
        }
        out.writeObject(crsId);
    }

    /**
     * This method reconstructs this object from given input stream.
     *
     * @param in the stream to restore the object from
     * @throws IOException            in case of IO failure
     * @throws ClassNotFoundException in case of class format failure
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        GraphicPrimitive primitive;
        // Contours are appended to the list created by the field initializer; each one, and the
        // script, get this object as parent.
        graphId = in.readInt();
        script = (Script) in.readObject();
        if (script != null) script.setParent(this);
        int c = in.readInt();
        for (int i = 0; i < c; i++) {
            primitive = (GraphicPrimitive) in.readObject();
            primitive.setParent(this);
            contours.add(primitive);
        }
        crsId = (SC_CrsId) in.readObject();
        // The bound is transient, so it is reset and rebuilt from the read contours.
        resetBound();
    }

    /**
     * Установка типа точки
     *
     * @param contourIndex Номер контура
     * @param pointIndex   Номер точки
     * @param type         Тип точки
     * @throws GraphicException При неизвестной ошибке графики
     */
    public void setPointType(final int contourIndex, final int pointIndex, final int type) throws GraphicException {
        ((CoordinateSettings) getContour(contourIndex).getPoint(pointIndex).getSettings(false)).setCoordType(type);
    }

    /**
     * Возвращает рисователь
     *
     * @param paintMode режим отрисовки
     * @return рисователь объекта
     */
    public GraphicFeatureRenderer getRenderer(final int paintMode) {
        return GraphicObjectRenderer.getInstance(this, paintMode);
    }

    /**
     * Возвращает редактор данных
     *
     * @return редактор объекта
     */
    public GraphicFeatureEditor getEditor() {
        return GraphicObjectEditor.getInstance(this);
    }

    /**
     * Проверяет есть ли в этом объекте контур данного класса
     *
     * @param classQ
     * @return найденый контур (если нет - null)
     */
    public GraphicPrimitive containsContour(Class<? extends GraphicPrimitive> classQ) {
        // Matches when the primitive's runtime class is classQ or a superclass of it, because of
        // the direction of isAssignableFrom: with classQ GPPolygon, a GPPolygon matches but a
        // subclass of GPPolygon does not. All contours are searched and the first match is
        // returned.
        for (int i = 0; i < contours.size(); i++) {
            GraphicPrimitive primitive = contours.get(i);
            if (primitive.getClass().isAssignableFrom(classQ)) {
                return primitive;
            }
        }
        return null;
    }

    /**
     * Проверяет соответствие знака площади полигонов признаку дыры
     *
     * @return false, если у какого-либо полигона знак площади не соответствует признаку дыры
     */
    public boolean isCorrectHoles() {
        // Visible polygons only: a hole needs a signed area not above zero and a solid one not
        // below zero, so a zero-area ring passes either way.
        for (int i = 0; i < numContours(); i++) {
            GraphicPrimitive primitive = getContour(i);
            if (primitive instanceof GPPolygon) {
                double area = GraphicMath.getInstance().signedAreaOfPathIterator(primitive.getJavaPrimitive(-1d).getPathIterator(null));
                if ((((GPPolygon) primitive).isHole() && area > 0) ||
                        (!((GPPolygon) primitive).isHole() && area < 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Расставляет признаки дыр у контуров объекта
     *
     * @param contour
     * @param isContourHole
     */
    @Deprecated
    public static void setHoles(GraphicObject contour, boolean isContourHole) {
        try {
            // Delegates to GraphicMath; a GraphicException is printed and not rethrown.
            GraphicMath.getInstance().setHoles(contour, isContourHole);
        } catch (GraphicException e) {
            e.printStackTrace();
        }
    }

    // - Methods of GraphicPrimitive

    /**
     * Moves graphic object by latitude and longitude
     *
     * @param deltaLon longitude offset
     * @param deltaLat latitude offset
     */
    @Override
    public void move(final double deltaLon, final double deltaLat) {
        // Only visible contours are moved. The bound is shifted in place, being built first if it
        // is missing, rather than recomputed.
        for (int i = 0; i < numContours(); i++) {
            getContour(i).move(deltaLon, deltaLat);
        }

        getBound().move(deltaLon, deltaLat);
        if (script != null) {
            script.move(deltaLon, deltaLat);
        }

        // Cached polygon shapes are reset only when containsContour finds a GPPolygon match.
        if (containsContour(GPPolygon.class) != null)
            resetJavaPrimitive();
    }

    /**
     * Moves graphic object by affine transformation
     *
     * @param affineTransform the <code>AffineTransform</code> used to transform
     *                        new coordinates are stored.
     */
    @Override
    public void moveAffine(final AffineTransform affineTransform) {
        // Same order as move: visible contours, then the cached bound, then the script.
        for (int i = 0; i < numContours(); i++) {
            getContour(i).moveAffine(affineTransform);
        }
        getBound().moveAffine(affineTransform);
        if (script != null) {
            script.moveAffine(affineTransform);
        }
        if (containsContour(GPPolygon.class) != null)
            resetJavaPrimitive();

    }

    /**
     * Uses source primitive coordinates for itself. If a source primitive
     * and the destination one are not of the same class, coordinates are left unchanged.
     *
     * <p><i><b>Important note!<br></b></i>
     * This method assumes than every similar source points have same indexes as a dest ones.
     *
     * @param src the similar primitive to take coordinates from
     */
    @Override
    public void moveCoordinates(GraphicFeature src) {
        // Works only when src has exactly this class; contours and points are paired by visible
        // index, and only X and Y are copied. src must not have more visible contours, or more
        // points in a contour, than this object, or getContour and getPoint run past the end. The
        // bound is reset in every case.
        if (src.getClass() == getClass()) {
            GraphicObject srcObj = (GraphicObject) src;
            for (int i = 0; i < srcObj.numContours(); i++) {
                GraphicPrimitive srcContour = srcObj.getContour(i);
                GraphicPrimitive dstContour = this.getContour(i);
                for (int j = 0; j < srcContour.numPoints(); j++) {
                    Coordinate c = srcContour.getPoint(j);
                    Coordinate dst = dstContour.getPoint(j);
                    dst.setXY(c.getX(), c.getY());
                }
            }
        }
        resetBound();
    }

    /**
     * Устанавливает выделение контуров
     *
     * @param select
     * @param withChilds
     */
    @Override
    public void setSelected(final boolean select, final boolean withChilds) {
        // Deselecting also clears the active flag. With withChilds, all contours, hidden ones
        // included, get the flag together with their own children, and the script follows.
        super.setSelected(select, withChilds);
        if (!select) {
            super.setActive(false, withChilds);
        }
        if (withChilds) {
            for (int i = 0; i < contours.size(); i++) {
                contours.get(i).setSelected(select, true);
            }
            if (script != null) {
                script.setSelected(select, withChilds);
            }
        }

    }

    /**
     * Устанавливает активность контуров
     *
     * @param active
     * @param withChilds
     */
    @Override
    public void setActive(final boolean active, final boolean withChilds) {
        // Unlike setSelected, changing activity never touches the selection.
        super.setActive(active, withChilds);
        if (withChilds) {
            for (int i = 0; i < contours.size(); i++) {
                contours.get(i).setActive(active, true);
            }
            if (script != null) {
                script.setActive(active, withChilds);
            }
        }
    }

    // - Some methods of parent class, that need override

    @Override
    public BoundRect getBound() {
        // Built lazily; once built, it stays until resetBound, a removal or deserialization clears
        // it.
        if (bound == null) {
            calculateBound();
        }
        return bound;
    }

    /**
     * Сбрасывает границы объекта и примитивов, в него входящих
     */
    @Override
    public void resetBound() {
        // Clears this bound and each contour's bound so the next getBound rebuilds all of them;
        // the text-free cache stays until that rebuild.
        bound = null;
        for (GraphicPrimitive graphicPrimitive : contours) {
            graphicPrimitive.resetBound();
        }
    }

    public double getCacheDist() {
        return cacheDist;
    }

    public void setCacheDist(double cacheDist) {
        this.cacheDist = cacheDist;
    }

    /**
     * Resets all the child's components settings.
     *
     * @param clear whether to clear settings for this objects as well
     */
    @Override
    public void resetChildSettings(boolean clear) {
        // Own settings are cleared only when clear is true; contours and the script are always
        // cleared with true.
        if (clear && (getSettings(false) != null)) setSettings(null);
        for (int i = 0; i < contours.size(); i++) {
            contours.get(i).resetChildSettings(true);
        }
        if (script != null) script.resetChildSettings(true);
    }

    /**
     * Рекурсивно обновляем настройки примитивов
     *
     * @param ps
     */
    @Override
    public void updateBySettings(PaintSettings ps) {
        // Passes ps to every contour, hidden ones included; the script is not updated.
        for (int i = 0; i < contours.size(); i++) {
            contours.get(i).updateBySettings(ps);
        }
    }

    public void newSettings() {
        setSettings(new ObjectSettings());
    }

    public GraphicFeature nextElement(GraphicFeature gf) {
        // For a direct contour, returns the next one in the full list, wrapping from the last to
        // the first: with [A, B, C], C gives A, and a single contour gives itself.
        int indexStart = contours.indexOf(gf);
        if (indexStart > -1) {//в объекте определен сам
            if (indexStart == contours.size() - 1) {
                return contours.get(0);
            } else {
                return contours.get(indexStart + 1);
            }
        }
        // Otherwise each contour is asked in turn, and the first non-null answer is returned, or
        // null.
        for (int i = 0; i < contours.size(); i++) {
            final GraphicFeature res = contours.get(i).nextElement(gf);
            if (res != null)
                return res;
        }
        return null;

    }

    /**
     * Returns the script of this object
     *
     * @return the script
     */
    public Script getScript() {
        return script;
    }

    public void setScript(Script script) {
        // The script's parent is set to this object; null removes the script.
        this.script = script;
        if (script != null) script.setParent(this);
    }

    /**
     * Cut line segments and adds coordinates script
     *
     * @param dp             - draw params
     * @param addToBank      - добавлять ли координаты в банку
     * @param isAddText      - рисовать ли текст
     * @param isChangeCenter - смещать ли центр, чтоб текст не лез в отрезок
     */
    public ArrayList<GraphicObject> cutLineLen(DrawParameters dp, boolean addToBank, boolean isAddText, boolean isChangeCenter) {
        // Runs the renderer for paint mode 0 on each line-string and polygon contour, hidden ones
        // included, and gathers the resulting objects in contour order.
        ArrayList<GraphicObject> dashScript = new ArrayList<GraphicObject>();
        for (GraphicPrimitive primitive : contours) {
            if (primitive instanceof GPLineString ||
                    (primitive instanceof GPPolygon)) {
                dashScript.addAll(getRenderer(0).cutLineLen(dp, primitive, addToBank, isAddText, isChangeCenter));
            }
        }
        return dashScript;
    }

    /**
     * Creates the points coordinates marks for script
     *
     * @param isPolygon - построить ли точки полигоном
     */
    public ArrayList<GraphicObject> createPointsCoords(DrawParameters dp, int dmscNum, boolean isPolygon, boolean isRound, String scaleStr1, String scaleStr2) {
        // Collects coordinate marks for every contour, hidden ones included, through the static
        // renderer helper.
        ArrayList<GraphicObject> dashScript = new ArrayList<GraphicObject>();
        for (GraphicPrimitive primitive : contours) {
            dashScript.addAll(GraphicFeatureRenderer.createPointsCoords(dp, primitive, dmscNum, isPolygon, isRound, scaleStr1, scaleStr2));
        }
        return dashScript;
    }

    @Override
    public boolean undo(AKUndoOp op) {
        // The superclass handles common operations first; this switch runs only when it did not.
        // Each branch reads op.undoData at fixed array positions that must match how the operation
        // was recorded.
        boolean res = super.undo(op);
        if (!res) {
            Object undoData = op.undoData;
            switch (op.getCode()) {
                case AKUndoOp.CUT_OBJ:
                case AKUndoOp.DUP_LIMB:
                case AKUndoOp.JOIN_OBJ:
                    // undoData[0] holds a snapshot of the whole object, whose visible contours
                    // replace the current ones.
                    copyFromObject((GraphicObject) ((Object[]) undoData)[0]);
                    GraphicMath.getInstance().correctGraphicObject(this);
                    res = true;
                    break;
                case AKUndoOp.DELETE_CONTOUR:
                    // The deleted contour is appended at the end, not at its former position.
                    addContour((GraphicPrimitive) undoData);
                    GraphicMath.getInstance().correctGraphicObject(this);
                    res = true;
                    break;
                case AKUndoOp.DELETE_POINT:
                    // The point's own contour performs the undo; res is true even when the data
                    // has another type.
                    if (undoData instanceof GraphicPrimitive.DeletePoint) {
                        GraphicPrimitive contour = ((GraphicPrimitive.DeletePoint) undoData).getContour();
                        contour.undo(op);
                    }
                    res = true;
                    break;
                case AKUndoOp.MOVE_POINT: {
                    Object[] al = (Object[]) undoData;
                    double[] delta = (double[]) al[0];
                    Coordinate point = (Coordinate) al[1];
                    // delta holds absolute coordinates here, set with setX and setY, not added.
                    point.setX(delta[0]);
                    point.setY(delta[1]);
                    res = true;
                    break;
                }
                case AKUndoOp.PULL_OUT_POINT: {
                    Object[] al = (Object[]) undoData;
                    GraphicPrimitive contour = (GraphicPrimitive) al[0];
                    // Removes the pulled-out point found through getPointIndexAsThis, then selects
                    // the contour's last point.
                    contour.delPoint(contour.getPointIndexAsThis((Coordinate) al[1]));
                    goState.setSelectedPoint(contour.getPoint(contour.numPoints() - 1));
                    goState.setSelectedContour(contour);
                    res = true;
                    break;
                }
                case AKUndoOp.INSERT_POINT: {
                    Object[] al = (Object[]) undoData;
                    Coordinate centCoordI = (Coordinate) al[1];
                    GraphicPrimitive contour = (GraphicPrimitive) al[2];
                    // al[1] is the inserted point and al[2] its contour; al[0] is not read here.
                    contour.delPoint(contour.getPointIndexAsThis(centCoordI));
                    goState.setSelectedPoint(contour.getPoint(contour.numPoints() - 1));
                    goState.setSelectedContour(contour);
                    res = true;
                    break;
                }
                case AKUndoOp.ADD_CONTOUR:
                    // undoData[2] is the contour that was added.
                    delContour((GraphicPrimitive) ((Object[]) undoData)[2]);
                    goState.clearAll(this);
                    res = true;
                    break;
                case AKUndoOp.MOVE_BACK_CONTOUR: {
                    Object[] al = (Object[]) undoData;
                    double[] delta = (double[]) al[0];
                    GraphicPrimitive contour = (GraphicPrimitive) al[1];
                    // Moves by +delta on undo and by -delta on redo, then corrects the object;
                    // MOVE_CONTOUR moves the same way without the correction.
                    contour.move(delta[0], delta[1]);
                    GraphicMath.getInstance().correctGraphicObject(this);
                    res = true;
                    break;
                }
                case AKUndoOp.MOVE_CONTOUR: {
                    Object[] al = (Object[]) undoData;
                    double[] delta = (double[]) al[0];
                    GraphicPrimitive contour = (GraphicPrimitive) al[1];
                    contour.move(delta[0], delta[1]);
                    res = true;
                    break;
                }
                case AKUndoOp.MOVE_BACK_OBJECT: {
                    Object[] al = (Object[]) undoData;
                    double[] delta = (double[]) al[0];
                    GraphicObject primitive = (GraphicObject) al[1];
                    // The stored delta is applied as is for this code on undo and negated on redo.
                    // MOVE_OBJECT uses the opposite convention.
                    primitive.move(delta[0], delta[1]);
                    res = true;
                    break;
                }
                case AKUndoOp.MOVE_OBJECT: {
                    Object[] al2 = (Object[]) undoData;
                    // The array holds the object first and the delta second, the reverse of
                    // MOVE_BACK_OBJECT.
                    GraphicObject primitive = (GraphicObject) al2[0];
                    double[] delta = (double[]) al2[1];
                    primitive.move(-delta[0], -delta[1]);
                    res = true;
                    break;
                }
                case AKUndoOp.TO_CONTOUR_POINTS:
                case AKUndoOp.TO_CONTOUR_LINESTRING: {
                    Object[] al2 = (Object[]) undoData;
                    GraphicPrimitive contour = (GraphicPrimitive) al2[0];
                    // al2[0] is the original contour and al2[1] its converted form; the converted
                    // one is removed by its full-list index and the original is appended at the
                    // end.
                    delContour(getContourIndex((GraphicPrimitive) al2[1]));
                    addContour(contour, false);
                    goState.clearAll(this);
                    goState.setSelectedContour(contour);
                    res = true;
                    break;
                }
                case AKUndoOp.TO_CONTOUR_POLYGON: {
                    Object[] al2 = (Object[]) undoData;
                    GraphicPrimitive contour = (GraphicPrimitive) al2[0];
                    delContour(getContourIndex((GraphicPrimitive) al2[1]));
                    // Same as the points and line-string case, plus correctGraphicObject.
                    addContour(contour);
                    GraphicMath.getInstance().correctGraphicObject(this);
                    goState.clearAll(this);
                    goState.setSelectedContour(contour);
                    res = true;
                    break;
                }
                case AKUndoOp.CHANGE_CONTOUR_TYPE: {
                    Object[] array = (Object[]) undoData;
                    GraphicPrimitive contour = (GraphicPrimitive) array[0];
                    GraphicPrimitive newContour = (GraphicPrimitive) array[1];
                    // array[0] is the original, array[1] the replacement, array[2] an optional
                    // second replacement and array[3] the original's full-list index.
                    int contIndex = (Integer) array[3];

                    addContour(contIndex, contour);//возвращаем исходный контур на его позицию
                    delContour(newContour);
                    if (array[2] != null) {
                        delContour((GraphicPrimitive) array[2]);
                    }
                    res = true;
                    goState.clearAll(this);
                    goState.setSelectedContour(contour);
                    break;
                }
                case AKUndoOp.TO_AFFINE_TRANSFORM_OBJ:
                    // Applies the transform stored for undo; redo applies the one stored in
                    // redoData.
                    moveAffine((AffineTransform) ((Object[]) undoData)[0]);
                    res = true;
                    break;
                case AKUndoOp.TRANSFORM_OBJ: {
                    GraphicObject object = (GraphicObject) ((Object[]) undoData)[0];
                    // Coordinates are copied from the stored snapshot by visible index, and the
                    // snapshot's bound is reset as well.
                    moveCoordinates(object);
                    object.resetBound();
                    res = true;
                    break;
                }
                case AKUndoOp.TO_AFFINE_TRANSFORM_CONTOUR: {
                    Object[] al2 = (Object[]) undoData;
                    ((GraphicPrimitive) al2[0]).moveAffine((AffineTransform) al2[1]);
                    res = true;
                    break;
                }
                case AKUndoOp.TRANSFORM_CONTOUR: {
                    Object[] al2 = (Object[]) undoData;
                    GraphicPrimitive contura1 = (GraphicPrimitive) al2[0];
                    GraphicPrimitive kont1 = (GraphicPrimitive) al2[1];
                    GraphicPrimitive contura2 = (GraphicPrimitive) al2[2];
                    // Copies coordinates from al2[1] into al2[0]; redo copies from al2[2] instead.
                    // The parents of al2[1] and al2[2] are cast to GraphicObject and corrected
                    // together with this object.
                    contura1.moveCoordinates(kont1);
                    GraphicMath.getInstance().correctGraphicObject((GraphicObject) contura2.getParent());
                    GraphicMath.getInstance().correctGraphicObject((GraphicObject) kont1.getParent());
                    GraphicMath.getInstance().correctGraphicObject(this);
                    res = true;
                    break;
                }
                case AKUndoOp.TO_AFFINE_TRANSFORM_POINT: {
                    Object[] al2 = (Object[]) undoData;
                    Coordinate point = (Coordinate) al2[0];
                    AffineTransform at = (AffineTransform) al2[1];
                    double[] de = (double[]) al2[2];
                    // Undo applies the transform and then the shift; redo applies the shift and
                    // then the transform, the same steps in reverse order.
                    point.moveAffine(at);
                    point.move(de[0], de[1]);
                    res = true;
                    break;
                }
                case AKUndoOp.CHANGE_PROPERTIES: {
                    Object[] objs = (Object[]) undoData;
                    GraphicFeature gf = (GraphicFeature) objs[0];
                    PaintSettings ps = (PaintSettings) objs[1];
                    // For an area contour, the same settings instance goes to every visible area
                    // contour of its parent, so they share it; any other feature gets it alone.
                    if (gf instanceof AreaPrimitive) {
                        GraphicObject go = (GraphicObject) ((GraphicPrimitive) gf).getParent();
                        Iterator<GraphicPrimitive> cis = go.getContours();
                        while (cis.hasNext()) {
                            GraphicPrimitive contur = cis.next();
                            if (contur instanceof AreaPrimitive) {
                                contur.setSettings(ps);
                            }
                        }
                    } else {
                        gf.setSettings(ps);
                    }
                    res = true;
                    break;
                }
                default:
                    break;
            }
            if (res) {
                // After any handled case the bound is reset and a change is fired with this
                // object's grandparent as old value, so goState and getParent().getParent() must
                // both be non-null.
                resetBound();
                goState.getPropertyChangeSupport().firePropertyChange("61ffc64d5e8f8d8e", getParent().getParent(), this);
            }
        }
        return res;
    }

    @Override
    public boolean redo(AKUndoOp op) {
        // Mirrors undo, reading op.redoData except in the contour-conversion cases.
        boolean res = super.redo(op);
        if (!res) {
            Object redoData = op.redoData;
            switch (op.getCode()) {
                case AKUndoOp.CUT_OBJ:
                case AKUndoOp.DUP_LIMB:
                case AKUndoOp.JOIN_OBJ:
                    copyFromObject((GraphicObject) ((Object[]) redoData)[0]);
                    GraphicMath.getInstance().correctGraphicObject(this);
                    res = true;
                    break;

                case AKUndoOp.DELETE_CONTOUR:
                    // Removes the contour by equality.
                    delContour((GraphicPrimitive) redoData);
                    res = true;
                    break;

                case AKUndoOp.DELETE_POINT:
                    if (redoData instanceof GraphicPrimitive.DeletePoint) {
                        GraphicPrimitive contour = ((GraphicPrimitive.DeletePoint) redoData).getContour();
                        contour.redo(op);
                    }
                    res = true;
                    break;

                case AKUndoOp.MOVE_POINT: {
                    Object[] alRedo = (Object[]) redoData;
                    double[] delta = (double[]) alRedo[0];
                    GraphicPrimitive contour = (GraphicPrimitive) alRedo[2];
                    // The live point is found in the contour from the stored copy, set to the
                    // stored coordinates, and written back into undoData[1] so the next undo
                    // changes this same instance.
                    Coordinate centCoord = contour.getPointAsThis((Coordinate) alRedo[1]);
                    centCoord.setX(delta[0]);
                    centCoord.setY(delta[1]);

                    Object[] alU = (Object[]) op.undoData;
                    alU[1] = centCoord;
                    res = true;
                    break;
                }

                case AKUndoOp.PULL_OUT_POINT: {
                    Object[] al = (Object[]) redoData;
                    GraphicPrimitive contour = (GraphicPrimitive) al[0];
                    Coordinate contPoint = (Coordinate) al[1];
                    int index = (Integer) al[2];
                    try {
                        // Index 0 puts the point back at the start; any other index appends it. A
                        // failure is printed, and the step still counts as done.
                        if (index == 0) {
                            contour.addPointAsFirst(contPoint);
                        } else {
                            contour.addPoint(contPoint);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    goState.setSelectedContour(contour);
                    res = true;
                    break;
                }

                case AKUndoOp.INSERT_POINT: {
                    Object[] outPoint = (Object[]) redoData;
                    Coordinate contPoint = (Coordinate) outPoint[1];
                    GraphicPrimitive contour = (GraphicPrimitive) outPoint[2];
                    try {
                        // outPoint[3] is the insertion index; the selected point is cleared
                        // afterwards.
                        contour.insertPoint(((Integer) outPoint[3]).intValue(), contPoint);
                        goState.setSelectedContour(contour);
                        goState.setSelectedPoint(null);
                    } catch (GraphicException e) {
                        e.printStackTrace();
                    }
                    res = true;
                    break;
                }

                case AKUndoOp.ADD_CONTOUR:
                    addContour((GraphicPrimitive) ((Object[]) redoData)[2]);
                    res = true;
                    break;

                case AKUndoOp.MOVE_BACK_CONTOUR: {
                    Object[] alRedodel = (Object[]) redoData;
                    double[] delta = (double[]) alRedodel[0];
                    GraphicPrimitive contour = (GraphicPrimitive) alRedodel[1];
                    contour.move(-delta[0], -delta[1]);
                    GraphicMath.getInstance().correctGraphicObject(this);
                    res = true;
                    break;
                }

                case AKUndoOp.MOVE_CONTOUR: {
                    Object[] alRedodel = (Object[]) redoData;
                    double[] delta = (double[]) alRedodel[0];
                    GraphicPrimitive contour = (GraphicPrimitive) alRedodel[1];
                    contour.move(-delta[0], -delta[1]);
                    res = true;
                    break;
                }

                case AKUndoOp.MOVE_BACK_OBJECT: {
                    Object[] alRedo = (Object[]) redoData;
                    double[] delta = (double[]) alRedo[0];
                    GraphicObject primitive = (GraphicObject) alRedo[1];
                    primitive.move(-delta[0], -delta[1]);
                    res = true;
                    break;
                }

                case AKUndoOp.MOVE_OBJECT: {
                    Object[] alRedo2 = (Object[]) redoData;
                    GraphicObject primitive = (GraphicObject) alRedo2[0];
                    double[] delta = (double[]) alRedo2[1];
                    primitive.move(delta[0], delta[1]);
                    res = true;
                    break;
                }

                case AKUndoOp.TO_CONTOUR_POINTS:
                case AKUndoOp.TO_CONTOUR_LINESTRING:
                case AKUndoOp.TO_CONTOUR_POLYGON: {
                    // Reads op.undoData, not redoData: it removes the original al2[0] and appends
                    // the converted al2[1].
                    Object[] al2 = (Object[]) op.undoData;
                    GraphicPrimitive contour = (GraphicPrimitive) al2[0];
                    GraphicPrimitive pointsAsContour = (GraphicPrimitive) al2[1];
                    delContour(getContourIndex(contour));
                    addContour(pointsAsContour);
                    goState.clearAll(this);
                    goState.setSelectedContour(pointsAsContour);
                    res = true;
                    break;
                }

                case AKUndoOp.CHANGE_CONTOUR_TYPE: {
                    Object[] alRedo = (Object[]) redoData;
                    GraphicPrimitive contour = (GraphicPrimitive) alRedo[0];
                    GraphicPrimitive primitive = (GraphicPrimitive) alRedo[1];
                    int index = (Integer) alRedo[3];

                    // Removes the original and inserts the replacement at the recorded index, with
                    // the optional second replacement right after it: index 2 places the
                    // replacement at 2 and the second one at 3.
                    delContour(contour);
                    addContour(index, primitive);
                    if (alRedo[2] != null) {
                        addContour(index + 1, (GraphicPrimitive) alRedo[2]);
                    }
                    res = true;
                    goState.clearAll(this);
                    goState.setSelectedContour(primitive);
                    break;
                }

                case AKUndoOp.TO_AFFINE_TRANSFORM_OBJ:
                    moveAffine((AffineTransform) ((Object[]) redoData)[0]);
                    res = true;
                    break;

                case AKUndoOp.TRANSFORM_OBJ: {
                    GraphicObject object = (GraphicObject) ((Object[]) redoData)[0];
                    moveCoordinates(object);
                    object.resetBound();
                    res = true;
                    break;
                }

                case AKUndoOp.TO_AFFINE_TRANSFORM_CONTOUR: {
                    Object[] al2 = (Object[]) redoData;
                    GraphicPrimitive primitive = (GraphicPrimitive) al2[0];
                    AffineTransform at = (AffineTransform) al2[1];
                    primitive.moveAffine(at);
                    res = true;
                    break;
                }

                case AKUndoOp.TRANSFORM_CONTOUR: {
                    Object[] al2 = (Object[]) redoData;
                    GraphicPrimitive contura1 = (GraphicPrimitive) al2[0];
                    GraphicPrimitive kont1 = (GraphicPrimitive) al2[1];
                    GraphicPrimitive contura2 = (GraphicPrimitive) al2[2];
                    // Copies from al2[2], where undo copies from al2[1].
                    contura1.moveCoordinates(contura2);
                    GraphicMath.getInstance().correctGraphicObject((GraphicObject) contura2.getParent());
                    GraphicMath.getInstance().correctGraphicObject((GraphicObject) kont1.getParent());
                    GraphicMath.getInstance().correctGraphicObject(this);
                    res = true;
                    break;
                }

                case AKUndoOp.TO_AFFINE_TRANSFORM_POINT: {
                    Object[] alRedo = (Object[]) redoData;
                    Coordinate point = (Coordinate) alRedo[0];
                    AffineTransform at = (AffineTransform) alRedo[1];
                    double[] de = (double[]) alRedo[2];
                    point.move(de[0], de[1]);
                    point.moveAffine(at);
                    res = true;
                    break;
                }

                case AKUndoOp.CHANGE_PROPERTIES: {
                    Object[] objs = (Object[]) redoData;
                    GraphicFeature gf = (GraphicFeature) objs[0];
                    PaintSettings ps = (PaintSettings) objs[1];
                    if (gf instanceof AreaPrimitive) {
                        GraphicObject go = (GraphicObject) ((GraphicPrimitive) gf).getParent();
                        Iterator<GraphicPrimitive> cis = go.getContours();
                        while (cis.hasNext()) {
                            GraphicPrimitive contur = cis.next();
                            if (contur instanceof AreaPrimitive) {
                                contur.setSettings(ps);
                            }
                        }
                    } else {
                        gf.setSettings(ps);
                    }
                    res = true;
                    break;
                }

                default:
                    break;
            }
            if (res) {
                resetBound();
                goState.getPropertyChangeSupport().firePropertyChange("61ffc64d5e8f8d8e", getParent().getParent(), this);
            }
        }
        return res;
    }

    public void toXML(TransformerHandler output) throws SAXException {
        // Writes one GR_OBJECT element with id, calcCNum, crsId only when it is not the default,
        // timeStamp in epoch milliseconds when set, and the feature flags; then every contour
        // including hidden ones, the script inside SCRIPT, and the settings inside SETTINGS when
        // present.
        AttributesImpl attr = new AttributesImpl();
        attr.addAttribute("", "", "graphId", "CDATA", String.valueOf(graphId));
        attr.addAttribute("", "", "calcCNum", "CDATA", Boolean.toString(isCalculatedCoordsNum));
        // getCrsId turns null into the default, so crsId is non-null whenever this branch writes
        // it.
        if (!getCrsId().isDefault()) {
            attr.addAttribute("", "", "crsId", "CDATA", crsId.toString());
        }
        if (timeStamp != null) {
            attr.addAttribute("", "", "timeStamp", "CDATA", String.valueOf(timeStamp.getTime()));
        }
        flagsToXML(attr);
        output.startElement("", "", "GR_OBJECT", attr);
        for (int i = 0; i < contours.size(); i++) {
            GraphicPrimitive primitive = getAllContour(i);
            primitive.toXML(output);
        }
        if (script != null) {
            output.startElement("", "", "SCRIPT", new AttributesImpl());
            script.toXML(output);
            output.endElement("", "", "SCRIPT");
        }
        if (getSettings(false) != null) {
            output.startElement("", "", "SETTINGS", new AttributesImpl());
            getSettings(false).toXML(output);
            output.endElement("", "", "SETTINGS");
        }
        output.endElement("", "", "GR_OBJECT");
    }

    /**
     * Сбрасывает java-примитивы полигонов данного объекта
     */
    public void resetJavaPrimitive() {
        // Resets the cached shape of each GPPolygon contour and, if there was one, drops this
        // object's entry in the shared areas cache. The key is the current hashCode, built from
        // graphId, contours and bankId, so it matches an entry stored while those were the same.
        boolean resetArea = false;
        for (int i = 0; i < contours.size(); i++) {
            GraphicPrimitive primitive = contours.get(i);
            if (primitive instanceof GPPolygon) {
                primitive.resetJavaPrimitive();
                resetArea = true;
            }
        }
        if (resetArea) {
            GPAreasRenderer.areasCache.remove(Integer.valueOf(hashCode()));
        }
    }

    public boolean isCalculatedCoordsNum() {
        return isCalculatedCoordsNum;
    }

    public void setCalculatedCoordsNum(boolean calculatedCoordsNum) {
        isCalculatedCoordsNum = calculatedCoordsNum;
    }

    public boolean isCreateCoordsTexts() {
        return isCreateCoordsTexts;
    }

    public void setCreateCoordsTexts(boolean createCoordsTexts) {
        isCreateCoordsTexts = createCoordsTexts;
    }

    /**
     * Creates ObjectSettings when none exist, then lets them fill their own null values.
     */
    public void setNotNullSettings() {//приведение к общему виду
        if (getSettings(false) == null)
            setSettings(new ObjectSettings());
        getSettings(false).setNotNullSettings();
    }

    @Override
    public void roundCoords(int scale) {//округление точек
        // Visible contours only; each contour applies its own rounding for scale, and the bound is
        // reset afterwards.
        for (int i = 0; i < numContours(); i++) {
            GraphicPrimitive primitive = getContour(i);
            primitive.roundCoords(scale);
        }
        resetBound();
    }


    @Override
    public ObjectSettings getSettings(boolean updatePS) {
        // Casts to ObjectSettings, so settings of another type would throw ClassCastException
        // here.
        return (ObjectSettings) super.getSettings(updatePS);
    }

    public void setEditableWithChilds(boolean editable) {
        // Sets the flag on the object, on each visible contour and on each point of those
        // contours; hidden contours keep theirs.
        setEditable(editable);
        for (int j = 0; j < numContours(); j++) {
            GraphicPrimitive primitive = getContour(j);
            primitive.setEditable(editable);
            for (int i = 0; i < primitive.numPoints(); i++) {
                primitive.getPoint(i).setEditable(editable);
            }
        }
    }

    public void resetPointScripts() {
        // Clears the point script of every point in the visible contours.
        for (int j = 0; j < numContours(); j++) {//проходим все примитивы
            GraphicPrimitive primitive = getContour(j);
            for (int i = 0; i < primitive.numPoints(); i++) {
                primitive.getPoint(i).setPointScript(null);
            }
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List getScriptCoords() {
        return scriptCoords;
    }

    public void setScriptCoords(List scriptCoords) {
        this.scriptCoords = scriptCoords;
    }

    public GraphicObject toAdvanced() {
        // Converts each visible contour in place and returns this object, not a copy.
        for (int i = 0; i < numContours(); i++) {
            GraphicPrimitive primitive = getContour(i);
            primitive.toAdvanced();
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when bankId, graphId and the contour lists match, the lists being compared element
        // by element in order; script, settings and crsId are ignored.
        if (this == o) return true;
        if (!(o instanceof GraphicObject)) return false;

        GraphicObject that = (GraphicObject) o;

        if (bankId != that.bankId) return false;
        if (graphId != that.graphId) return false;
        if (contours != null ? !contours.equals(that.contours) : that.contours != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike; the value changes whenever
        // a contour is added or removed, or its own hash changes.
        int result = graphId;
        result = 31 * result + (contours != null ? contours.hashCode() : 0);
        result = 31 * result + (bankId);
        return result;
    }
}
