/*
 * Decides whether two graphic objects or primitives stand in any of a requested set of spatial
 * relations on a flat plane, such as AnyInteract, Disjoint, Inside, Contains, Covers or Equal.
 * Each object is loaded into a polygon, a line and a point adapter, and the public intersection
 * methods send each non-empty pair of kinds to a private check. Point and line checks answer only
 * AnyInteract, while the polygon pair also decides the specific relations. The polygon check
 * narrows the requested set: boundary crossings, boundary overlaps and even-odd inside tests on
 * each object's interior samples remove types that cannot hold, and a non-empty remainder means
 * true. Five type sets built in the constructor drive that narrowing, and a MathOperations helper
 * is created on first use.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Класс расчитан на расчет пересечений геометричесикх объектов на ровной эклеидовой плоскости
 */
@SuppressWarnings("Duplicates")
class IntersectionObjects {

    /**
     * Mutable boolean holder that lets cotainAnyPointGO hand two flags back to its caller through
     * parameters.
     */
    public class BooleanWrapper {
        private boolean value;

        public boolean isValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }

        @Override
        public String toString() {
            if (value) {
                return "true";
            } else {
                return "false";
            }
        }
    }

    /**
     * Types that need the interiors of the two objects to meet: excludeNot with this set keeps
     * only these (and AnyInteract), and exclude drops them when no interior sample lies inside the
     * other object.
     */
    private Set<GeometryObjects.TypeIntersections> hasInside = new HashSet<>(8);
    /**
     * Types kept or dropped in the last narrowing step of the polygon check, depending on whether
     * either object has samples outside the other.
     */
    private Set<GeometryObjects.TypeIntersections> hasNotInside;
    /**
     * Types ruled out once the two boundaries share an overlapping segment, and the only ones kept
     * when no overlap is found.
     */
    private Set<GeometryObjects.TypeIntersections> hasNotBoundary;
    /**
     * Types that hold when no interior sample of the first object lies outside the second.
     */
    private Set<GeometryObjects.TypeIntersections> secondContainFirst;
    /**
     * Types that hold when no interior sample of the second object lies outside the first.
     */
    private Set<GeometryObjects.TypeIntersections> firstContainSecond;
    /**
     * Stays null until getOperations creates it on first use.
     */
    @Nullable
    private MathOperations operations = null;

    private MathOperations getOperations() {
        if (operations == null) {
            operations = new MathOperations();
        }
        return operations;
    }

    /**
     * Fills the five type sets. After this nothing changes them: every helper here removes only
     * from the set being narrowed, and these sets are only read.
     */
    public IntersectionObjects() {
        hasInside.add(GeometryObjects.TypeIntersections.AnyInteract);
        hasInside.add(GeometryObjects.TypeIntersections.Inside);
        hasInside.add(GeometryObjects.TypeIntersections.Contains);
        hasInside.add(GeometryObjects.TypeIntersections.OverlapByDisjoint);
        hasInside.add(GeometryObjects.TypeIntersections.CoveredBy);
        hasInside.add(GeometryObjects.TypeIntersections.Covers);
        hasInside.add(GeometryObjects.TypeIntersections.Equal);
        hasInside.add(GeometryObjects.TypeIntersections.OverlapByIntersect);

        hasNotInside = new HashSet<>(3);
        hasNotInside.add(GeometryObjects.TypeIntersections.OverlapByIntersect);
        hasNotInside.add(GeometryObjects.TypeIntersections.Disjoint);
        hasNotInside.add(GeometryObjects.TypeIntersections.Touch);

        hasNotBoundary = new HashSet<>(4);
        hasNotBoundary.add(GeometryObjects.TypeIntersections.Inside);
        hasNotBoundary.add(GeometryObjects.TypeIntersections.Contains);
        hasNotBoundary.add(GeometryObjects.TypeIntersections.OverlapByDisjoint);
        hasNotBoundary.add(GeometryObjects.TypeIntersections.Disjoint);

        secondContainFirst = new HashSet<>(3);
        secondContainFirst.add(GeometryObjects.TypeIntersections.Inside);
        secondContainFirst.add(GeometryObjects.TypeIntersections.CoveredBy);
        secondContainFirst.add(GeometryObjects.TypeIntersections.Equal);

        firstContainSecond = new HashSet<>(3);
        firstContainSecond.add(GeometryObjects.TypeIntersections.Contains);
        firstContainSecond.add(GeometryObjects.TypeIntersections.Covers);
        firstContainSecond.add(GeometryObjects.TypeIntersections.Equal);
    }

    /**
     * Returns true only if AnyInteract or OverlapByIntersect is in types. Trace:
     * OverlapByIntersect returns at once. Otherwise excludeNot leaves only hasInside types. The
     * three excludes then remove Inside, Contains, OverlapByDisjoint, CoveredBy, Equal and Covers,
     * so only AnyInteract can remain. The passed set is changed in place.
     */
    private boolean resultInIntersect(Set<GeometryObjects.TypeIntersections> types) {
        if (types.contains(GeometryObjects.TypeIntersections.OverlapByIntersect)) {
            return true;
        }
        excludeNot(types, hasInside);
        exclude(types, hasNotBoundary);
        exclude(types, secondContainFirst);
        exclude(types, firstContainSecond);
        if (types.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Расчет пересечений сегментов объекта на примыкающем контуре.
     *
     * @throws MathException
     */
    private double adjoiningSegmentDots(GOPolygonsAdapter adapterResult, Segment thisSegment, Segment otherSegment, Segment tmpSegment, double eps, double result) throws MathException {
        // A second test is made only when the plain test found nothing (NaN) and thisSegment
        // contains otherSegment's getDot point. It uses tmpSegment, rebuilt from the adjoining
        // segment's dot to otherSegment's max dot. Otherwise result passes through unchanged, so a
        // value already found is never overwritten. tmpSegment is overwritten on every such call.
        if (Double.isNaN(result) && getOperations().segmentContainPoint(thisSegment, otherSegment.getDot(), eps, true)) {
            tmpSegment.setDot(adapterResult.getAdjoiningSegment().getDot());
            tmpSegment.setMaxDot(otherSegment.getMaxDot());
            result = getOperations().intersectionSegments(thisSegment, tmpSegment, eps, true, false);
        }
        return result;
    }

    /**
     * Tests each interior segment of adapterOther with containDot against adapterThis. inOfThis
     * becomes true if any segment lies inside and outOfThis if any lies outside. Both flags are
     * reset first, and the loop stops once both are set, since no later segment can change them.
     * With no interior segments both stay false.
     */
    private void cotainAnyPointGO(GOPolygonsAdapter adapterThis, GOPolygonsAdapter adapterOther, double eps, double err, BooleanWrapper inOfThis, BooleanWrapper outOfThis) throws MathException {
        List<Segment> otherSegments = adapterOther.getInteriorSegments();
        inOfThis.setValue(false);
        outOfThis.setValue(false);
        for (Segment line : otherSegments) {
            if (containDot(adapterThis, line, eps, err)) {
                inOfThis.setValue(true);
            } else {
                outOfThis.setValue(true);
            }
            if (inOfThis.isValue() && outOfThis.isValue()) {
                break;
            }
        }
    }

    /**
     * Even-odd test: restarts the adapter's segment iteration and counts the boundary segments
     * that the line meets with a result above zero. NaN (no meeting), zero and negative results
     * are not counted. An odd count means inside, so 1 or 3 hits give true and 0 or 2 give false.
     */
    private boolean containDot(GOPolygonsAdapter adapter, Line line, double eps, double err) throws MathException {
        int intersectCount = 0;
        adapter.startIterations(null);
        Segment segment = adapter.getNextSegment(err);
        while (segment != null) {
            double resutl = getOperations().intersectionLineSegment(line, segment, eps, true, false);
            if (!Double.isNaN(resutl) && resutl > 0) {
                intersectCount++;
            }
            segment = adapter.getNextSegment(err);
        }
        if ((intersectCount % 2) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each factory returns a fresh adapter with the fixed tolerance 0.01, the same value the short
     * intersection overload passes for eps and err.
     */
    public GOPolygonsAdapter getGOPolygonsAdapter() {
        return new GOPolygonsAdapter(0.01);
    }

    public GOPointsAdapter getGOPointsAdapter() {
        return new GOPointsAdapter(0.01);
    }

    public GOLinesAdapter getGOLinesAdapter() {
        return new GOLinesAdapter(0.01);
    }

    /**
     * Works on a copy, so the caller's set is left as it was. It is used where the two objects
     * reach a check in swapped order.
     */
    private Set<GeometryObjects.TypeIntersections> notType(Set<GeometryObjects.TypeIntersections> types) {
        Set<GeometryObjects.TypeIntersections> notTypes = new HashSet<>(types);
        if (notTypes.remove(GeometryObjects.TypeIntersections.Inside)) {
            notTypes.add(GeometryObjects.TypeIntersections.Contains);
        }
        if (notTypes.remove(GeometryObjects.TypeIntersections.Contains)) {
            notTypes.add(GeometryObjects.TypeIntersections.Inside);
        }
        if (notTypes.remove(GeometryObjects.TypeIntersections.CoveredBy)) {
            notTypes.add(GeometryObjects.TypeIntersections.Covers);
        }
        if (notTypes.remove(GeometryObjects.TypeIntersections.Covers)) {
            notTypes.add(GeometryObjects.TypeIntersections.CoveredBy);
        }
        return notTypes;
    }

    /**
     * Определяет пересечение объектов примитивов.
     *
     * @param primitive1          первый
     * @param primitive2          второй
     * @param eps         точность сравнения координат геометричесикх объектов
     * @param err         точность пересечения-касания-соседствования геометричесикх объектов
     * @param typesInters проверяемые типы пересечений объектов
     * @throws MathException
     */
    public boolean intersection(GraphicPrimitive primitive1, GraphicPrimitive primitive2, double eps, double err, GeometryObjects.TypeIntersections... typesInters) throws MathException {
        // Unlike the GraphicObject overload, only the first matching pair of kinds is checked, in
        // the fixed order below. For example, if the first primitive yields points and the second
        // lines, point-on-line is the only check made. There is no AnyInteract preprocessing here,
        // so point and line checks return false unless the request is exactly {AnyInteract}.
        Set<GeometryObjects.TypeIntersections> setTypes = getTypes(typesInters);
        GOPolygonsAdapter polygonAdapter = new GOPolygonsAdapter(eps);
        GOPolygonsAdapter polygonOtherAdapter = new GOPolygonsAdapter(eps);
        GOLinesAdapter lineAdapter = new GOLinesAdapter(eps);
        GOLinesAdapter lineOtherAdapter = new GOLinesAdapter(eps);
        GOPointsAdapter pointAdapter = new GOPointsAdapter(eps);
        GOPointsAdapter pointOtherAdapter = new GOPointsAdapter(eps);
        boolean res;
        // Both primitives go into all three adapter kinds, and the isEmpty tests below show which
        // kinds each one yielded.
        polygonAdapter.addPrimitive(primitive1);
        polygonOtherAdapter.addPrimitive(primitive2);
        lineAdapter.addPrimitive(primitive1);
        lineOtherAdapter.addPrimitive(primitive2);
        pointAdapter.addPrimitive(primitive1);
        pointOtherAdapter.addPrimitive(primitive2);
        // A primitive that yields nothing in any adapter gives false for every requested type,
        // Disjoint included.
        if (polygonAdapter.isEmpty() && lineAdapter.isEmpty() && pointAdapter.isEmpty()) {
            return false;
        }
        if (polygonOtherAdapter.isEmpty() && lineOtherAdapter.isEmpty() && pointOtherAdapter.isEmpty()) {
            return false;
        }

        if (!pointAdapter.isEmpty() && !pointOtherAdapter.isEmpty()) {//Точка на точке
            res = intersection(pointAdapter, pointOtherAdapter, eps, err, setTypes);
        } else if (!pointAdapter.isEmpty() && !lineOtherAdapter.isEmpty()) {//Точка на линии
            res = intersection(pointAdapter, lineOtherAdapter, eps, err, setTypes);
        } else if (!pointAdapter.isEmpty() && !polygonOtherAdapter.isEmpty()) {//и др
            res = intersection(pointAdapter, polygonOtherAdapter, eps, err, setTypes);
        } else if (!lineAdapter.isEmpty() && !pointOtherAdapter.isEmpty()) {
            // Line against point: the point adapter must come first, so the arguments are swapped
            // and the type set passes through notType.
            res = intersection(pointOtherAdapter, lineAdapter, eps, err, notType(setTypes));
        } else if (!lineAdapter.isEmpty() && !lineOtherAdapter.isEmpty()) {
            res = intersection(lineAdapter, lineOtherAdapter, eps, err, setTypes);
        } else if (!lineAdapter.isEmpty() && !polygonOtherAdapter.isEmpty()) {
            res = intersection(lineAdapter, polygonOtherAdapter, eps, err, setTypes);
        } else if (!polygonAdapter.isEmpty() && !pointOtherAdapter.isEmpty()) {
            // Polygon against point, again with the point adapter first and the types passed
            // through notType.
            res = intersection(pointOtherAdapter, polygonAdapter, eps, err, notType(setTypes));
        } else if (!polygonAdapter.isEmpty() && !lineOtherAdapter.isEmpty()) {
            // Polygon against line: the line adapter goes first, with the types passed through
            // notType.
            res = intersection(lineOtherAdapter, polygonAdapter, eps, err, notType(setTypes));
        } else if (!polygonAdapter.isEmpty() && !polygonOtherAdapter.isEmpty()) {
            res = intersection(polygonAdapter, polygonOtherAdapter, eps, err, setTypes);
        } else {
            return false;
        }
        return res;
    }

    /**
     * Short form that uses 0.01 for both eps and err.
     */
    public boolean intersection(GraphicObject go1, GraphicObject go2, GeometryObjects.TypeIntersections... typesInters) throws MathException {
        return intersection(go1, go2, 0.01, 0.01, typesInters);
    }

    /**
     * Метод определения пересечения двух любых геометричесикх объектов
     *
     * @param eps         точность сравнения координат геометричесикх объектов
     * @param err         точность пересечения-касания-соседствования геометричесикх объектов
     * @param typesInters проверяемые типы пересечений объектов
     * @throws RuntimeException
     * @throws MathException
     */
    public boolean intersection(GraphicObject go1, GraphicObject go2, double eps, double err, GeometryObjects.TypeIntersections... typesInters) throws MathException {
        // getTypes builds a fresh set, so narrowing it in place in the polygon check never touches
        // the caller's array.
        Set<GeometryObjects.TypeIntersections> setTypes = getTypes(typesInters);
        // An object without contours gives false for every requested type, Disjoint included.
        if (go1.numContours() == 0) {
            return false;
        }
        if (go2.numContours() == 0) {
            return false;
        }
        boolean res = false;
        // Bounding boxes that do not meet settle the answer without further geometry: true only
        // when Disjoint was requested. For example, {Disjoint, Touch} gives true and {Inside}
        // gives false.
        if (!go1.getBound().intersects(go2.getBound())) {
            return setTypes.contains(GeometryObjects.TypeIntersections.Disjoint);
        }
        GOPolygonsAdapter polygonAdapter = new GOPolygonsAdapter(eps);
        GOPolygonsAdapter polygonOtherAdapter = new GOPolygonsAdapter(eps);
        GOLinesAdapter lineAdapter = new GOLinesAdapter(eps);
        GOLinesAdapter lineOtherAdapter = new GOLinesAdapter(eps);
        GOPointsAdapter pointAdapter = new GOPointsAdapter(eps);
        GOPointsAdapter pointOtherAdapter = new GOPointsAdapter(eps);
        polygonAdapter.setGo(go1);
        polygonOtherAdapter.setGo(go2);
        lineAdapter.setGo(go1);
        lineOtherAdapter.setGo(go2);
        pointAdapter.setGo(go1);
        pointOtherAdapter.setGo(go2);
        if (polygonAdapter.isEmpty() && lineAdapter.isEmpty() && pointAdapter.isEmpty()) {
            return false;
        }
        if (polygonOtherAdapter.isEmpty() && lineOtherAdapter.isEmpty() && pointOtherAdapter.isEmpty()) {
            return false;
        }

        // AnyInteract mixed with other types: if Disjoint is also requested the answer is true
        // without any geometry. Otherwise the others are dropped, so {AnyInteract, Inside} becomes
        // {AnyInteract}.
        if (setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract) && setTypes.size() > 1) {
            if (setTypes.contains(GeometryObjects.TypeIntersections.Disjoint)) {//Необходимо возвращать предсказуемый результат.
                return true;
            } else {
                setTypes.clear();
                setTypes.add(GeometryObjects.TypeIntersections.AnyInteract);
            }
        }

        // Without AnyInteract, only the polygon check can answer, so both objects must consist of
        // polygons alone. Any point or line part, or a missing polygon part, gives false.
        if (!setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract)) {
            if (polygonAdapter.isEmpty() || !lineAdapter.isEmpty() || !pointAdapter.isEmpty()
                    || polygonOtherAdapter.isEmpty() || !lineOtherAdapter.isEmpty() || !pointOtherAdapter.isEmpty()) {
                return false;
            }
        }

        // Given the filter above, the point and line branches run only in AnyInteract mode, where
        // the first pair of kinds that meets returns true.
        if (!pointAdapter.isEmpty() && !pointOtherAdapter.isEmpty()) {//Точка на точке
            res = intersection(pointAdapter, pointOtherAdapter, eps, err, setTypes);
            if (setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract) && res) {
                return true;
            }
        }
        if (!pointAdapter.isEmpty() && !lineOtherAdapter.isEmpty()) {//Точка на линии
            res = intersection(pointAdapter, lineOtherAdapter, eps, err, setTypes);
            if (setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract) && res) {
                return true;
            }
        }
        if (!pointAdapter.isEmpty() && !polygonOtherAdapter.isEmpty()) {//и др
            res = intersection(pointAdapter, polygonOtherAdapter, eps, err, setTypes);
            if (setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract) && res) {
                return true;
            }
        }
        if (!lineAdapter.isEmpty() && !pointOtherAdapter.isEmpty()) {
            res = intersection(pointOtherAdapter, lineAdapter, eps, err, notType(setTypes));
            if (setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract) && res) {
                return true;
            }
        }
        if (!lineAdapter.isEmpty() && !lineOtherAdapter.isEmpty()) {
            res = intersection(lineAdapter, lineOtherAdapter, eps, err, setTypes);
            if (setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract) && res) {
                return true;
            }
        }
        if (!lineAdapter.isEmpty() && !polygonOtherAdapter.isEmpty()) {
            res = intersection(lineAdapter, polygonOtherAdapter, eps, err, setTypes);
            if (setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract) && res) {
                return true;
            }
        }
        if (!polygonAdapter.isEmpty() && !pointOtherAdapter.isEmpty()) {
            res = intersection(pointOtherAdapter, polygonAdapter, eps, err, notType(setTypes));
            if (setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract) && res) {
                return true;
            }
        }
        if (!polygonAdapter.isEmpty() && !lineOtherAdapter.isEmpty()) {
            res = intersection(lineOtherAdapter, polygonAdapter, eps, err, notType(setTypes));
            if (setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract) && res) {
                return true;
            }
        }
        // The only branch reachable without AnyInteract. setTypes is narrowed in place by this
        // call.
        if (!polygonAdapter.isEmpty() && !polygonOtherAdapter.isEmpty()) {
            res = intersection(polygonAdapter, polygonOtherAdapter, eps, err, setTypes);
            if ((setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract) && res) || res) {
                return true;
            }
        }

        // In AnyInteract mode, reaching here means no pair of kinds met.
        if (setTypes.contains(GeometryObjects.TypeIntersections.AnyInteract)) {
            return false;
        }

        // Only reached without AnyInteract, after the polygon branch returned false, so res is
        // false here.
        return res;
    }

    /**
     * True when every type of checkTypes is in setTypes; an empty checkTypes gives true.
     */
    private boolean containAll(Set<GeometryObjects.TypeIntersections> setTypes, Set<GeometryObjects.TypeIntersections> checkTypes) {
        return setTypes.containsAll(checkTypes);
    }

    /**
     * True when the two sets share at least one type, so the order of the arguments does not
     * change the answer.
     */
    private boolean containAny(Set<GeometryObjects.TypeIntersections> setTypes, Set<GeometryObjects.TypeIntersections> checkTypes) {
        for (GeometryObjects.TypeIntersections type : checkTypes) {
            if (setTypes.contains(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every type of excludeTypes from setTypes in place; types absent from setTypes are
     * ignored.
     */
    private void exclude(Set<GeometryObjects.TypeIntersections> setTypes, Set<GeometryObjects.TypeIntersections> excludeTypes) {
        for (GeometryObjects.TypeIntersections type : excludeTypes) {
            setTypes.remove(type);
        }
    }

    /**
     * Keeps in setTypes, in place, only the types found in excludeTypes, plus AnyInteract, which
     * is never removed here. For example, {AnyInteract, Touch, Inside} with hasInside becomes
     * {AnyInteract, Inside}. Removals are collected first and applied after the loop, because
     * removing from a HashSet while iterating it throws ConcurrentModificationException.
     */
    private void excludeNot(Set<GeometryObjects.TypeIntersections> setTypes, Set<GeometryObjects.TypeIntersections> excludeTypes) {
        Set<GeometryObjects.TypeIntersections> notTypes = new HashSet<>();
        for (GeometryObjects.TypeIntersections type : setTypes) {
            if (!excludeTypes.contains(type) && type != GeometryObjects.TypeIntersections.AnyInteract) {
                notTypes.add(type);
            }
        }
        if (notTypes.size() > 0) {
            exclude(setTypes, notTypes);
        }
    }

    /**
     * Определяет пересечение двух полигональных объектов
     *
     * @throws MathException
     */
    private boolean intersection(GOPolygonsAdapter adapter1, GOPolygonsAdapter adapter2, double eps, double err, Set<GeometryObjects.TypeIntersections> result) throws MathException {
        Segment thisSegment;
        Segment otherSegment;
        // Records whether any pair of boundary segments overlapped; once it is true the overlap
        // test is not repeated.
        boolean hasIntersect = false;
        // insideFirst and outFirst tell whether interior samples of adapter2 fall inside or
        // outside adapter1; insideSecond and outSecond do the same with the roles swapped.
        BooleanWrapper insideFirst = new BooleanWrapper();
        BooleanWrapper outFirst = new BooleanWrapper();
        BooleanWrapper insideSecond = new BooleanWrapper();
        BooleanWrapper outSecond = new BooleanWrapper();
        // Scratch segment that adjoiningSegmentDots overwrites for every pair, so no segment is
        // allocated inside the loops.
        Segment tmpSegment = Line.newInstanceSegment(CoordinateFactory.newVector(2), CoordinateFactory.newVector(2));

        adapter1.startIterations(null);
        thisSegment = adapter1.getNextSegment(err);
        while (thisSegment != null) {
            // adapter2's iteration restarts for each segment of adapter1 and is given adapter1's
            // current bound rectangle, so the inner loop runs once per segment of adapter1.
            adapter2.startIterations(adapter1.getCurrentBoundRect());
            otherSegment = adapter2.getNextSegment(err);
            while (otherSegment != null) {
                double result1, result2;
                // A crossing is searched for three ways: directly, then through adapter2's
                // adjoining segment, then through adapter1's with the two segments swapped. Each
                // later test runs only while the earlier ones gave NaN.
                result1 = getOperations().intersectionSegments(thisSegment, otherSegment, eps, false);
                result1 = adjoiningSegmentDots(adapter2, thisSegment, otherSegment, tmpSegment, eps, result1);
                result2 = adjoiningSegmentDots(adapter1, otherSegment, thisSegment, tmpSegment, eps, result1);  //Проверяем если сегменты находятся на примыкающих контурах.

                // Any crossing settles the answer through resultInIntersect: true only if
                // AnyInteract or OverlapByIntersect was requested.
                if (!Double.isNaN(result2)) {
                    return resultInIntersect(result);
                }
                if (!hasIntersect) {
                    hasIntersect = getOperations().overlapSegments(thisSegment, otherSegment, eps, true);
                    if (hasIntersect) {//Если сегменты перекрываются, то в зависимости от их порядка, либо относительно видов пересечений, либо один объект содержит другой
                        if (result.contains(GeometryObjects.TypeIntersections.AnyInteract)) {//Если пересечение неважно выхоим
                            return true;
                        }
                        // A shared boundary rules out Inside, Contains, OverlapByDisjoint and
                        // Disjoint. For example, {Touch, Inside} becomes {Touch}, while {Inside}
                        // becomes empty and gives false.
                        exclude(result, hasNotBoundary);
                        if (result.size() == 0) {
                            return false;
                        }
                    }
                }
                otherSegment = adapter2.getNextSegment(err);
            }
            thisSegment = adapter1.getNextSegment(err);
        }

        if (!hasIntersect) {//Если пересечения сегментов не обнаружено, то либо первый объект находится полностью в объекте2, либо объект2 полностью находится в первом, либо охват.
            // Only the hasNotBoundary types and AnyInteract survive, so {Touch, Contains} becomes
            // {Contains}.
            excludeNot(result, hasNotBoundary);
            if (result.size() == 0) {
                return false;
            }
        }

        // Both directions are sampled: interior segments of the second object against the first,
        // then of the first against the second.
        cotainAnyPointGO(adapter1, adapter2, eps, err, insideFirst, outFirst);
        cotainAnyPointGO(adapter2, adapter1, eps, err, insideSecond, outSecond);

        boolean middleIntersect = insideFirst.isValue() || insideSecond.isValue();
        // With AnyInteract, the boundaries have neither crossed nor overlapped by now. Only
        // interiors meeting, or a Disjoint request alongside, gives true.
        if (result.contains(GeometryObjects.TypeIntersections.AnyInteract)) {
            if (middleIntersect || result.contains(GeometryObjects.TypeIntersections.Disjoint)) {
                return true;
            }
            return false;
        }
        if (result.size() == 0) {
            return false;
        }

        //Сужаем результат в зависимости от положения объектов.
        if (!outFirst.isValue() && !outSecond.isValue()) {//Внутренние точки каждого объекта лежат внутри другого.
            if (result.contains(GeometryObjects.TypeIntersections.Equal)) {  //Проверяем равенство двух объектов
                return true;
            }
        } else {
            // Some sample lies outside the other object, so Equal cannot hold.
            result.remove(GeometryObjects.TypeIntersections.Equal);
        }
        if (result.size() == 0) {
            return false;
        }
        // No sample of the second object lies outside the first, so the first contains it: a
        // request for Contains, Covers or Equal gives true. Otherwise those types are dropped.
        if (!outFirst.isValue()) {
            if (containAny(firstContainSecond, result)) {
                return true;
            }
        } else {
            exclude(result, firstContainSecond);
        }
        if (result.size() == 0) {
            return false;
        }
        // Mirror case: no sample of the first object lies outside the second, so Inside, CoveredBy
        // or Equal gives true. Otherwise those types are dropped.
        if (!outSecond.isValue()) {
            if (containAny(secondContainFirst, result)) {
                return true;
            }
        } else {
            exclude(result, secondContainFirst);
        }
        if (result.size() == 0) {
            return false;
        }

        // If interiors meet, only hasInside types (and AnyInteract) are kept; if they do not, all
        // hasInside types are removed. For example, {Touch, Inside} with some sample inside
        // becomes {Inside}.
        if (insideFirst.isValue() || insideSecond.isValue()) {
            excludeNot(result, hasInside);
        } else {
            exclude(result, hasInside);
        }

        if (result.size() == 0) {
            return false;
        }

        //Если двигаться по сегментам и пересечений нет, то валидны только те пересечения, при которых не пересекаются их не инцидентные сегменты.
        if (!containAll(hasInside, result) || !containAll(hasNotBoundary, result)) {
            // Runs when result is not wholly within hasInside or not wholly within hasNotBoundary.
            // If each object lies within the other, the hasNotInside types are dropped; otherwise
            // only they are kept.
            if (!outFirst.isValue() && !outSecond.isValue()) {
                exclude(result, hasNotInside);
            } else {
                excludeNot(result, hasNotInside);
            }
        }

        // At most one type may remain here; a larger set ends in a RuntimeException whose message
        // carries the set.
        if (result.size() > 1) {
            throw new RuntimeException("\u0412 \u043c\u043d\u043e\u0436\u0435\u0441\u0442\u0432\u0435 \u0442\u0438\u043f\u043e\u0432 \u043f\u0435\u0440\u0435\u0441\u0435\u0447\u0435\u043d\u0438\u0439 \u0432 \u0434\u0430\u043d\u043d\u043e\u043c \u043c\u0435\u0441\u0442\u0435 \u043c\u043e\u0436\u0435\u0442 \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u044c\u0441\u044f \u043d\u0435 \u0431\u043e\u043b\u0435\u0435 \u043e\u0434\u043d\u043e\u0433\u043e \u0442\u0438\u043f\u0430 \u043f\u0435\u0440\u0435\u0441\u0435\u0447\u0435\u043d\u0438\u044f! types = "
                    + result);
        }

        // A single remaining type means that relation holds; an empty set gives false.
        return !(result.size() == 0);
    }

    /**
     * Copies the varargs into a new HashSet, dropping duplicates. No arguments give an empty set,
     * which every check in this class answers with false.
     */
    private Set<GeometryObjects.TypeIntersections> getTypes(GeometryObjects.TypeIntersections... typesInters) {
        Set<GeometryObjects.TypeIntersections> setTypes = new HashSet<>(typesInters.length);
        for (GeometryObjects.TypeIntersections type : typesInters) {
            setTypes.add(type);
        }
        return setTypes;
    }

    /**
     * Определяет пересечение между линией и другим объектом
     */
    private boolean intersection(GOLinesAdapter adapter1, InterfaceGOAdapter adapter2, double eps, double err, Set<GeometryObjects.TypeIntersections> result) throws MathException {
        Segment thisSegment;
        Segment otherSegment;

        // Only a request of exactly {AnyInteract} is handled; any other set, the empty one
        // included, gives false.
        if (result.size() > 1) {
            return false;
        }
        if (!result.contains(GeometryObjects.TypeIntersections.AnyInteract)) {
            return false;
        }

        // Any crossing between a segment of the line and a segment of the other object means the
        // two interact.
        adapter1.startIterations(null);
        thisSegment = adapter1.getNextSegment(err);
        while (thisSegment != null) {
            adapter2.startIterations(adapter1.getCurrentBoundRect());
            otherSegment = adapter2.getNextSegment(err);
            while (otherSegment != null) {
                double result1;
                result1 = getOperations().intersectionSegments(thisSegment, otherSegment, eps, true);
                if (!Double.isNaN(result1)) {
                    return true;
                }
                otherSegment = adapter2.getNextSegment(err);
            }
            thisSegment = adapter1.getNextSegment(err);
        }

        // With no crossing, the line can still lie inside a polygon, so its interior points are
        // tested and one inside is enough. Against points or lines the answer is then false.
        if (adapter2 instanceof GOPolygonsAdapter) {
            List<Vector> vecList = adapter1.getInteriorPoints();
            for (Vector vector : vecList) {
                if (((GOPolygonsAdapter) adapter2).containPoint(vector)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same precondition as the line check: only exactly {AnyInteract} is handled. Returns true as
     * soon as adapter2 contains one point of adapter1, and false if it contains none.
     */
    private boolean intersection(GOPointsAdapter adapter1, InterfaceGOAdapter adapter2, double eps, double err, Set<GeometryObjects.TypeIntersections> result) throws MathException {
        Vector thisVector;

        if (result.size() > 1) {
            return false;
        }
        if (!result.contains(GeometryObjects.TypeIntersections.AnyInteract)) {
            return false;
        }

        adapter1.startIterations(null);
        thisVector = adapter1.getNextPoint(err);
        while (thisVector != null) {
            boolean isContain = adapter2.containPoint(thisVector);
            if (isContain) {
                if (result.contains(GeometryObjects.TypeIntersections.AnyInteract)) {//Если пересечение неважно выхоим
                    return true;
                }
            }
            thisVector = adapter1.getNextPoint(err);
        }

        return false;
    }

    /**
     * Определяет, находиться ли точка внутри полигона
     */
    public static boolean containPoligonPoint(GPPolygon polygon, Vector point) {
        // Delegates with a fixed tolerance, used both for each signed angle and for the final
        // comparison.
        return containPoligonPoint(polygon, point, 0.017453292519943295);
    }

    /**
     * Определяет, находиться ли точка внутри полигона
     */
    public static boolean containPoligonPoint(GPPolygon polygon, Vector point, double eps) {
        // Winding-angle test. Vectors from point to each vertex (x and y only) are taken in turn
        // and the signed angles between neighbours are summed, closing with the last-to-first
        // pair. A total near ±2π means the point is enclosed. For example, the centre of a square
        // gives four angles of π/2, summing to 2π.
        Vector v1 = CoordinateFactory.newVector(2);
        Vector v2 = CoordinateFactory.newVector(2);

        Vector tmpVec = CoordinateFactory.newVector(2);
        Vector lastVec;

        Coordinate coordinate = polygon.getPoint(0);
        tmpVec.set(0, coordinate.get(0));
        tmpVec.set(1, coordinate.get(1));
        v2.sub(tmpVec, point);
        // The first vertex vector is cloned because the object held in v2 is reused and
        // overwritten inside the loop.
        lastVec = v2.clone();
        double angleFull = 0;
        for (int i = 1; i < polygon.numPoints(); i++) {
            // v1 and v2 swap objects instead of allocating, so v1 holds the previous vertex vector
            // and the old v1 object is overwritten with the current one.
            Vector tmp = v1;
            v1 = v2;
            v2 = tmp;
            coordinate = polygon.getPoint(i);
            tmpVec.set(0, coordinate.get(0));
            tmpVec.set(1, coordinate.get(1));
            v2.sub(tmpVec, point);
            angleFull += MathOperations.getInstance().signedAngle(v1, v2, eps);
        }
        double lastAngle = MathOperations.getInstance().signedAngle(v2, lastVec, eps);
        angleFull += lastAngle;
        // abs accepts either winding direction, so a total of −2π counts as inside; eps is the
        // tolerance here as well as in signedAngle.
        if (Math.abs(Math.abs(angleFull) - 2 * Math.PI) < eps) {
            return true;
        } else {
            return false;
        }
    }

}
