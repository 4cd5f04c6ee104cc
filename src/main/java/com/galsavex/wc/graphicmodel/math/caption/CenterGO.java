/*
 * Finds label anchor points inside a graphic object. Polygon groups use a climb from many start
 * points toward the spot farthest from every edge, point sets use their densest neighbourhood, and
 * images use the middle of their box. getCenter stores the tolerance e, clears lines, then gathers
 * polygon, point and image results in that order. For polygons, initManager loads one outer
 * contour plus its holes into a SegmentManager, which turns them into edge segments and supplies
 * the clearance function, its gradient and the ray bound that localCenter uses; the best candidate
 * per group is kept. Traced paths stay in lines until the next getCenter, while call counters keep
 * adding up until clearStatistic.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CenterGO {
    /**
     * Public default tolerance; the search itself uses the e passed to getCenter.
     */
    public static double E = 0.01;
    /** максимальное число итераций */
    public static long MAX_ITERATION = 100;
    /** максимальное число итераций во внутреннем цикле */
    public static long MAX_LONG_ITERATION = 10000;
    /**
     * (3 - √5) / 2 ≈ 0.382, so the two probes sit at 38.2% and 61.8% of an interval and after each
     * shrink one old probe falls exactly on a new probe position, needing only one new function
     * value per step.
     */
    private static double GOLDEN_SECTION = (3 - Math.sqrt(5)) / 2;
    /**
     * Accumulated across polygon groups: clearance function calls, per-segment distance
     * evaluations and gradient steps respectively.
     */
    private int countCalculationFunc = 0;
    private int countCalculationMinFunc = 0;
    private int countLineIteration = 0;
    /**
     * Tolerance from the last getCenter call; it sets the start-dot offset, the line-search
     * interval width and the stop test of localCenter.
     */
    private double e;



    /**
     * For a = 0, b = 10 this gives 3.82 and goldenRight gives 6.18; keeping [0, 6.18] puts the new
     * right probe at 6.18 - 0.382 * 6.18 ≈ 3.82, the old left probe.
     */
    private double goldenLeft(double a, double b) {
	return a + GOLDEN_SECTION * (b - a);
    }

    private double goldenRight(double a, double b) {
	return b - GOLDEN_SECTION * (b - a);
    }

    /**
     * One polyline per localCenter run, holding the start point and each position reached.
     */
    public List<List<Coordinate>> lines = new ArrayList<List<Coordinate>>();
    /**
     * Index of the chosen candidate within the last polygon group processed; getCenter does not
     * reset it.
     */
    public int lineNumber = -1;



    /**
     * Result point paired with a score: clearance to the nearest edge for polygons, cluster spread
     * for point sets, 0 for images.
     */
    public class Dot {
	private Coordinate dot;
	private double value;

	public Dot(Coordinate dot, double value) {
	    this.dot = dot;
	    this.value = value;
	}

	public Coordinate getDot() {
	    return dot;
	}

	public double getValue() {
	    return value;
	}

    }

    /**
     * Fills manager with the outer polygon at start and the hole polygons after it, skipping
     * primitives that are not polygons. Returns the index of the next outer polygon or
     * numContours(). Non-polygon contours at start are skipped. Returns -1 when no polygon
     * remains.
     */
    private int initManager(GraphicObject go, SegmentManager manager, int start) {
	while (start < go.numContours() && !(go.getContour(start) instanceof GPPolygon)) {
	    start++;
	}
	if (start >= go.numContours()) {
	    return -1;
	}
	manager.clear();
	GraphicPrimitive gp = go.getContour(start++);
	if (!(gp instanceof GPPolygon)) {
	    return -1;
	}
	manager.setContour(gp);
	while (start < go.numContours()) {
	    gp = go.getContour(start);
	    if (gp instanceof GPPolygon) {
		if (((GPPolygon) gp).isHole()) {
		    manager.addHole(gp);
		} else {
		    return start;
		}
	    }
	    start++;
	}
	return start;
    }

    public List<Dot> getCenter(GraphicObject go, double e) {
	// Must be set before the helpers run, since getCenterPolygon builds its SegmentManager from it
	// and getCenterPoints compares against it.
	this.e = e;
	List<Dot> dots = new ArrayList<Dot>();
	lines.clear();
	dots.addAll(getCenterPolygon(go));
	dots.addAll(getCenterPoints(go));
	dots.addAll(getCenterImage(go));
	return dots;
    }

    private List<Dot> getCenterImage(GraphicObject go) {
	List<Dot> ret = new ArrayList<Dot>();
	for (int i = 0; i < go.numContours(); i++) {
	    GraphicPrimitive p = go.getContour(i);
	    if (p instanceof GPImage) {
		GPImage gpImage = (GPImage) p;
		Coordinate c1 = gpImage.getPoint(0);
		Coordinate c2 = gpImage.getPoint(1);

		// Midpoint of the image's first two points; corners (0,0) and (4,2) give (2,1).
		double xc = c1.getX() + (c2.getX() - c1.getX()) / 2.0;
		double yc = c1.getY() + (c2.getY() - c1.getY()) / 2.0;
		Coordinate c = CoordinateFactory.newAdvancedCoordinate(xc, yc);
		ret.add(new Dot(c, 0));
	    }
	}
	return ret;
    }

    private List<Dot> getCenterPoints(GraphicObject go) {
	List<Dot> dots = new ArrayList<Dot>();
	// Points of every GPPoints contour are merged so they are clustered as one set.
	GPPoints gpPoints = new GPPoints();
	for (int i = 0; i < go.numContours(); i++) {
	    GraphicPrimitive p = go.getContour(i);
	    if (p instanceof GPPoints) {
		gpPoints.addPoints((GPPoints) p);
	    }
	}
	if (gpPoints.numPoints() <= 0) {
	    return dots;
	}
	double maxD = 0;
	double minD = Double.MAX_VALUE;
	for (int i = 0; i < gpPoints.numPoints(); i++) {
	    Coordinate c = gpPoints.getPoint(i);
	    // j starts at i, so each point is also measured against itself and minD always ends at 0.
	    for (int j = i; j < gpPoints.numPoints(); j++) {
		double d = len(c, gpPoints.getPoint(j));
		if (d > maxD) {
		    maxD = d;
		}
		if (d < minD) {
		    minD = d;
		}
	    }
	}
	// With minD at 0 this is maxD / 5, e.g. a spread of 10 gives a cluster radius of 2.
	double d = minD + (maxD - minD) / 5.0;
	// проверка, что все точки собраны в центр
	if (maxD <= e) {
	    // All points lie within e of each other, so the first one stands for them all.
	    dots.add(new Dot(gpPoints.getPoint(0), d));
	    return dots;
	}

	int maxPc = -1;
	List<PointsCluster> defRet = new ArrayList<PointsCluster>();
	for (int i = 0; i < gpPoints.numPoints(); i++) {
	    Coordinate c = gpPoints.getPoint(i);
	    // Each point seeds a cluster of itself plus every point closer than d; the seed is met
	    // again at distance 0, which raises every size by one and leaves the ranking unchanged.
	    PointsCluster pc = new PointsCluster(c);
	    pc.add(c);
	    for (int j = 0; j < gpPoints.numPoints(); j++) {
		Coordinate c1 = gpPoints.getPoint(j);
		if (len(c, c1) < d) {
		    pc.add(c1);
		}
	    }
	    // Only the largest clusters survive and ties are all kept, so several dots can come back,
	    // each scored by its farthest member's distance from the seed.
	    if (pc.size() > maxPc) {
		defRet.clear();
		maxPc = pc.size();
		defRet.add(pc);
	    } else if (pc.size() == maxPc) {
		defRet.add(pc);
	    }

	}
	for (PointsCluster pc : defRet) {
	    dots.add(new Dot(pc.getMainPoint(), pc.getCompact()));
	}
	return dots;
    }

    private List<Dot> getCenterPolygon(GraphicObject go) {
	SegmentManager manager = new SegmentManager(e);
	List<List<Dot>> pols = new ArrayList<List<Dot>>();
	int start = 0;
	// initManager returns the index after the group it loaded, at least 1, or -1 once no outer
	// polygon is left.
	while ((start = initManager(go, manager, start)) > 0) {
	    ArrayList<Coordinate> startDots = manager.getStartDots();
	    optiomazeStartDots(startDots, e);
	    List<Dot> dots = new ArrayList<Dot>();
	    for (Coordinate startDot : startDots) {
		// localCenter moves startDot in place and returns that same object, so the candidate ends
		// where the climb stopped.
		Coordinate c = localCenter(manager, startDot);
		double r = manager.func(c);
		dots.add(new Dot(c, r));
	    }
	    pols.add(dots);
	    // initManager clears the manager's counters per group, so they are added here after each
	    // group.
	    countCalculationFunc += manager.getCountCalculationFunc();
	    countCalculationMinFunc += manager.getCountCalculationMinFunc();

	}
	List<Dot> ret = new ArrayList<Dot>(pols.size());
	for (List<Dot> dots : pols) {
	    // max starts at -1 and clearances are not negative, so the first candidate always sets it.
	    double max = -1;
	    Dot maxDot = null;
	    for (int i = 0; i < dots.size(); i++) {
		Dot dot = dots.get(i);
		if (max < dot.getValue()) {
		    lineNumber = i;
		    max = dot.getValue();
		    maxDot = dot;
		}
	    }
	    ret.add(maxDot);
	}
	return ret;
    }

    private double len(Coordinate a, Coordinate b) {
	return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }

    /**
     * Drops each later dot within e of an earlier one, then from 15 dots up keeps every
     * (size/10)-th: 25 dots give step 2 and keep indices 0, 2, ..., 24, i.e. 13; 15 to 19 give
     * step 1 and keep all.
     */
    private void optiomazeStartDots(List<Coordinate> startDots, double e) {
	for (int i = 0; i < startDots.size(); i++) {
	    Coordinate c = startDots.get(i);
	    for (int j = startDots.size() - 1; j > i; j--) {
		Coordinate c1 = startDots.get(j);
		if (len(c, c1) < e) {
		    startDots.remove(j);
		}
	    }
	}
	int size = startDots.size();
	if (size < 15) {
	    return;
	}
	int step = size / 10;
	List<Coordinate> list = new ArrayList<Coordinate>(11);
	for (int i = 0; i < startDots.size(); i += step) {
	    list.add(startDots.get(i));
	}
	startDots.clear();
	startDots.addAll(list);
    }

    public int getCountCalculationFunc() {
	return countCalculationFunc;
    }

    public int getCountCalculationMinFunc() {
	return countCalculationMinFunc;
    }

    public int getCountLineIteration() {
	return countLineIteration;
    }

    /**
     * Resets only the counters; lines and lineNumber keep their values.
     */
    public void clearStatistic() {
	countCalculationFunc = 0;
	countCalculationMinFunc = 0;
	countLineIteration = 0;
    }

    /**
     * Gradient ascent on clearance: each step takes the direction from manager.grad, bounds the
     * ray by the first edge crossing from minLen, and golden-section searches that interval for
     * the largest clearance. It stops after two consecutive steps of at most e/2, or at
     * MAX_ITERATION steps, or when an inner search hits MAX_LONG_ITERATION.
     */
    private Coordinate localCenter(SegmentManager manager, Coordinate start) {
	boolean last = false;
	List<Coordinate> line = new ArrayList<Coordinate>();
	// current is the caller's start coordinate itself and is moved in place; clones go into line
	// so each position is kept.
	Coordinate current = start;
	line.add(start.clone());
	long count = 0;
	// Starting at 10e makes the first last test false.
	double step = 10 * e;
	long countLong;
	do {
	    last = step <= e / 2 || last;
	    Coordinate grad = manager.grad(current);

	    count++;
	    double a = 0;
	    // Probes stay short of the nearest edge crossing along grad; the bound is Double.MAX_VALUE
	    // if the ray meets no segment.
	    double b = manager.minLen(current, grad);
	    countLineIteration++;
	    // linFunc reads the point and direction stored here, so this must precede every linFunc
	    // call of the step.
	    manager.setLinFunc(current, grad);
	    double l = goldenLeft(a, b);
	    double fl = manager.linFunc(l);
	    double r = goldenRight(a, b);
	    double fr = manager.linFunc(r);
	    countLong = 0;
	    do {
		countLong++;
		// Maximising: a larger left value means the peak lies left of r, so [a, r] is kept and the
		// old left probe becomes the right one; otherwise [l, b] is kept.
		if (fl > fr) {
		    b = r;
		    r = l;
		    fr = fl;
		    l = goldenLeft(a, b);
		    fl = manager.linFunc(l);
		} else {
		    a = l;
		    l = r;
		    fl = fr;
		    r = goldenRight(a, b);
		    fr = manager.linFunc(r);
		}

	    } while (b - a > e && countLong < MAX_LONG_ITERATION);
	    // The ends and middle of the narrowed interval are compared; equal ends pick b, and the
	    // middle wins only if strictly higher.
	    double fa = manager.linFunc(a);
	    double fb = manager.linFunc(b);
	    double fc = manager.linFunc(a + (b - a) / 2);
	    double max = 0;
	    if (fa > fb) {
		max = fa;
		step = a;
	    } else {
		max = fb;
		step = b;
	    }
	    if (max < fc) {
		step = a + (b - a) / 2;
	    }
	    current.setX(current.getX() + step * grad.getX());
	    current.setY(current.getY() + step * grad.getY());
	    line.add(current.clone());
	    // A step above e/2 clears last, so stopping needs this step and the next both at most e/2.
	    last = step > e / 2 ? false : last;

	} while ((!last || step > e) && count < MAX_ITERATION
	    && countLong < MAX_LONG_ITERATION);
	lines.add(line);
	return current;
    }

    /**
     * One edge from start to end; setArgument computes the distance from a query point to the edge
     * and the unit vector from the edge's nearest point toward it, which func and grad read back.
     */
    private class Segment {
	private Coordinate start;
	private Coordinate end;
	private Coordinate argument;
	private double dx;
	private double dy;
	private Coordinate direction;
	private double length;

	public Segment(Coordinate start, Coordinate end) {
	    super();
	    this.start = start;
	    this.end = end;
	    direction = CoordinateFactory.newAdvancedCoordinate(2);
	    dx = end.getX() - start.getX();
	    dy = end.getY() - start.getY();
	}

	/**
	 * Cramer's rule for a11*alpha + a12*betta = b1, a21*alpha + a22*betta = b2, returning betta.
	 */
	private double slauBetta(double a11, double a12, double b1, double a21, double a22,
	    double b2) {
	    return (b1 * a21 - b2 * a11) / (a12 * a21 - a11 * a22);
	}

	/**
	 * Back-substitutes betta into the row whose alpha coefficient is larger in magnitude, avoiding
	 * division by the smaller one.
	 */
	private double slauAlpha(double a11, double a12, double b1, double a21, double a22,
	    double b2, double betta) {
	    if (Math.abs(a11) > Math.abs(a21)) {
		return (b1 - betta * a12) / a11;
	    } else {
		return (b2 - betta * a22) / a21;
	    }
	}

	/**
	 * Writes the argument as start + alpha*(dx, dy) + betta*(dy, -dx); alpha below 0 makes start
	 * the nearest point, above 1 end, otherwise the perpendicular foot. Edge (0,0)-(2,0) with
	 * argument (1,3) gives alpha 0.5, betta -1.5, direction (0, 1) and length 3.
	 */
	public void setArgument(Coordinate argument) {
	    this.argument = argument;
	    double ca = start.getX() - argument.getX();
	    double cb = start.getY() - argument.getY();
	    double alpha;
	    double betta = slauBetta(-dx, -dy, ca, -dy, dx, cb);
	    alpha = slauAlpha(-dx, -dy, ca, -dy, dx, cb, betta);
	    if (alpha < 0) {
		direction.setXY(-ca, -cb);
	    } else if (alpha > 1) {
		direction.setXY(argument.getX() - end.getX(), argument.getY() - end.getY());
	    } else {
		direction.setXY(betta * dy, -betta * dx);
	    }
	    length = Math.sqrt(direction.getX() * direction.getX() + direction.getY()
		* direction.getY());
	    direction.setX(direction.getX() / length);
	    direction.setY(direction.getY() / length);
	}

	public Coordinate getArgument() {
	    return argument;
	}

	/**
	 * Returns the shared direction object; grad writes into it and the next setArgument overwrites
	 * it.
	 */
	public Coordinate gradient() {
	    return direction;
	}

	public double getLen() {
	    return length;
	}

	/**
	 * Solves start + alpha*(end - start) = a + betta*b and returns betta when alpha lies from 0 to
	 * 1, else null; with b a unit vector, betta is the distance along the ray, negative behind a.
	 */
	@Nullable
	public Double intersect(Coordinate a, Coordinate b) {
	    // start+alpha*(end-start)=a+betta*b
	    // alpha*(end-start)-betta*b=a-start
	    double a11 = end.getX() - start.getX();
	    double a12 = -b.getX();
	    double b1 = a.getX() - start.getX();

	    double a21 = end.getY() - start.getY();
	    double a22 = -b.getY();
	    double b2 = a.getY() - start.getY();
	    // a11*alpha + a12*betta = b1, a21*alpha + a22*betta = b2
	    double betta = slauBetta(a11, a12, b1, a21, a22, b2);
	    double alpha = slauAlpha(a11, a12, b1, a21, a22, b2, betta);
	    if (alpha < 0 || alpha > 1) {
		return null;
	    } else {
		return new Double(betta);
	    }

	}

	@Override
	public String toString() {
	    return "(" + start.toString() + "," + end.toString() + ")";
	}

    }

    /**
     * Holds one outer contour and its holes as a flat list of edge segments; func gives clearance,
     * grad an ascent direction, minLen the ray bound, and linFunc clearance along the ray set by
     * setLinFunc.
     */
    private class SegmentManager {
	private double e;
	private GraphicPrimitive contour;
	private ArrayList<GraphicPrimitive> holes = new ArrayList<GraphicPrimitive>();
	private ArrayList<Segment> segments = new ArrayList<Segment>();
	private Coordinate linCoord;
	private Coordinate linGrad;
	/**
	 * Scratch point reused by every linFunc call.
	 */
	private Coordinate linTemp = CoordinateFactory.newSimpleCoordinate(2);
	private int countCalculationFunc;
	private int countCalculationMinFunc;

	public boolean isRegular() {
	    return false;
	}

	/**
	 * When true only the outer contour yields start dots; otherwise holes do too.
	 */
	public boolean SIMPLE = false;

	public void clearStatistic() {
	    countCalculationFunc = 0;
	    countCalculationMinFunc = 0;
	}

	public int getCountCalculationFunc() {
	    return countCalculationFunc;
	}

	public int getCountCalculationMinFunc() {
	    return countCalculationMinFunc;
	}

	public SegmentManager(double e) {
	    super();
	    this.e = e;
	    clearStatistic();
	}

	/**
	 * A point counts only if it is inside the outer shape and inside no hole.
	 */
	private boolean inPoligon(Coordinate c) {
	    Point2D dc = new Point2D.Double(c.getX(), c.getY());
	    if (!contour.getJavaPrimitive(-1).contains(dc)) {
		return false;
	    }
	    for (GraphicPrimitive hole : holes) {
		if (hole.getJavaPrimitive(-1).contains(dc)) {
		    return false;
		}
	    }
	    return true;
	}

	/**
	 * Offsets the edge midpoint by e along the edge normal, flipping to the other side if outside;
	 * a = (0,0), b = (2,0) gives (1, -e), or (1, e) when that is outside.
	 */
	private Coordinate getDotAround(double e, Coordinate a, Coordinate b) {
	    Vector dir = CoordinateFactory.newVector(b.getY() - a.getY(),
		a.getX() - b.getX());
	    dir.assignDiv(dir.norm());
	    dir.assignMult(e);
	    Coordinate midd = CoordinateFactory.newSimpleCoordinate(2);
	    midd.sum(a, b);
	    midd.assignDiv(2);
	    Coordinate result1 = midd.clone();
	    result1.assignSum(dir);
	    if (!inPoligon(result1)) {
		result1.sub(midd, dir);
	    }
	    return result1;
	}

	/**
	 * One dot per edge, including the closing edge from the last point back to the first; needs at
	 * least one point.
	 */
	public void addAllDots(Iterator<Coordinate> iterator, ArrayList<Coordinate> dots) {
	    Coordinate c = iterator.next();
	    Coordinate start = c;
	    while (iterator.hasNext()) {
		Coordinate a = c;
		c = iterator.next();
		Coordinate dotAround = getDotAround(e, a, c);
		dots.add(dotAround);
	    }
	    Coordinate dotAround = getDotAround(e, c, start);
	    dots.add(dotAround);
	}

	@NotNull
	public ArrayList<Coordinate> getStartDots() {
	    if (contour == null) {
		throw new NullPointerException("contour==null");
	    }
	    if (holes.size() == 0 && isRegular()) {
		ArrayList<Coordinate> result = new ArrayList<Coordinate>();
		Coordinate r = CoordinateFactory.newAdvancedCoordinate(0, 0);
		for (Iterator<Coordinate> iterator = contour.getPoints(); iterator.hasNext();) {
		    Coordinate c = iterator.next();
		    r.setXY(r.getX() + c.getX(), r.getY() + c.getY());
		}
		int n = contour.getPointsList().size();
		// Vertex average, divided by the size of getPointsList.
		r.setXY(r.getX() / n, r.getY() / n);
		result.add(r);
		return result;
	    }
	    ArrayList<Coordinate> dots;
	    if (SIMPLE) {
		dots = new ArrayList<Coordinate>(contour.numPoints());
		Iterator<Coordinate> iterator = contour.getPoints();
		addAllDots(iterator, dots);
	    } else {
		dots = new ArrayList<Coordinate>(segments.size());
		Iterator<Coordinate> iterator = contour.getPoints();
		addAllDots(iterator, dots);
		for (GraphicPrimitive hole : holes) {
		    iterator = hole.getPoints();
		    addAllDots(iterator, dots);

		}
	    }
	    return dots;
	}

	/**
	 * Minimum distance over all segments; iterator.next() is called first, so at least one segment
	 * is required. Each segment stays set for c.
	 */
	public double func(Coordinate c) {
	    countCalculationFunc++;
	    Iterator<Segment> iterator = segments.iterator();
	    Segment s = iterator.next();
	    s.setArgument(c);
	    countCalculationMinFunc++;
	    double min = Math.abs(s.getLen());
	    while (iterator.hasNext()) {
		s = iterator.next();
		s.setArgument(c);
		countCalculationMinFunc++;
		double m = Math.abs(s.getLen());
		if (m < min) {

		    min = m;
		}
	    }
	    return min;
	}

	public void setLinFunc(Coordinate c, Coordinate d) {
	    linCoord = c;
	    linGrad = d;
	}

	/**
	 * Clearance at linCoord + t * linGrad, built in linTemp.
	 */
	public double linFunc(double t) {
	    linTemp.setX(linCoord.getX() + t * linGrad.getX());
	    linTemp.setY(linCoord.getY() + t * linGrad.getY());
	    return func(linTemp);
	}

	public Coordinate grad(Coordinate c) {
	    // Weights each edge's unit direction by 1 - distance / sqrt(sum of squared distances), so
	    // nearer edges push harder: distances 1 and 3 give weights ≈ 0.684 and 0.051.
	    double nNorm = 0;
	    for (Segment s : segments) {
		s.setArgument(c);
		double l = s.getLen();
		nNorm += l * l;
	    }
	    nNorm = Math.sqrt(nNorm);

	    Iterator<Segment> iterator = segments.iterator();
	    Segment segment = iterator.next();
	    double betta = 1 - segment.getLen() / nNorm;
	    // The first segment's direction object doubles as the accumulator.
	    Coordinate sum = segment.gradient();
	    sum.setXY(sum.getX() * betta, sum.getY() * betta);
	    while (iterator.hasNext()) {
		segment = iterator.next();
		betta = 1 - segment.getLen() / nNorm;
		Coordinate g = segment.gradient();
		sum.setXY(sum.getX() + g.getX() * betta, sum.getY() + g.getY()
		    * betta);
	    }
	    double dxy = Math.sqrt(sum.getX() * sum.getX() + sum.getY() * sum.getY());
	    return CoordinateFactory.newAdvancedCoordinate(sum.getX() / dxy,
		sum.getY() / dxy);
	}

	/**
	 * Smallest positive crossing distance along dirLine, or Double.MAX_VALUE when no edge is hit.
	 */
	public double minLen(Coordinate center, Coordinate dirLine) {
	    double min = Double.MAX_VALUE;
	    for (Segment s : segments) {
		Double r = s.intersect(center, dirLine);
		if (r != null && r > 0 && min > r) {
		    min = r;
		}
	    }
	    return min;
	}

	/**
	 * An empty primitive adds no segments and is not stored, so getStartDots then throws.
	 */
	public void setContour(GraphicPrimitive contour) {
	    if (addSegments(contour)) {
		this.contour = contour;
	    }
	}

	public void addHole(GraphicPrimitive hole) {
	    if (addSegments(hole)) {
		holes.add(hole);
	    }
	}

	public void clear() {
	    holes.clear();
	    segments.clear();
	    contour = null;
	    clearStatistic();
	}

	/**
	 * Closes the ring: n points give n segments, the last from the final point back to the first.
	 */
	private boolean addSegments(GraphicPrimitive p) {
	    Iterator<Coordinate> iterator = p.getPoints();
	    if (iterator.hasNext()) {
		Coordinate c = iterator.next();
		Coordinate start = c;
		while (iterator.hasNext()) {
		    Coordinate a = c;
		    c = iterator.next();
		    segments.add(new Segment(a, c));
		}
		segments.add(new Segment(c, start));
		return true;
	    }
	    return false;
	}
    }

    /**
     * Points within the cluster radius of a seed point; getCompact is the farthest member's
     * distance from the seed.
     */
    private class PointsCluster {
	private List<Coordinate> coords;
	private Coordinate mainPoint;

	public PointsCluster(Coordinate mainPoint) {
	    super();
	    this.mainPoint = mainPoint;
	    coords = new ArrayList<Coordinate>();
	}

	public void add(Coordinate c) {
	    coords.add(c);
	}

	public double getCompact() {
	    double max = 0;
	    for (Coordinate c : coords) {
		double l = len(mainPoint, c);
		if (l > max) {
		    max = l;
		}
	    }
	    return max;
	}

	public int size() {
	    return coords.size();
	}

	public Coordinate getMainPoint() {
	    return mainPoint;
	}

    }

}
