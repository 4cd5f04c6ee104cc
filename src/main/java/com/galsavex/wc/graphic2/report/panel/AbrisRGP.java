/*
 * Builds a report panel that draws an abris for one vertex of a graphic object. The vertex is
 * joined by lines to three nearby binding points taken from objects of a marker layer, and the two
 * polygon edges that meet at the vertex are drawn beside them. init hands the parameters to the
 * base class and then runs createAbris, which reads the source object and the candidate objects
 * from the parameter sets. findBindObject then fills the shared fields c1, c2 and c3; it first has
 * sortObjectsByDist fill sortedObjects, which getNearestPoint reads together with the points
 * already chosen. Finally the panel scale is taken from the map and the panel is painted.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.report.model.GraphicDistance;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.Line;
import com.galsavex.wc.graphicmodel.math.MathOperations;
import com.galsavex.wc.graphicmodel.math.Segment;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.report.element.RGPParams;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Map;

public class AbrisRGP extends UGP
{
    static final long serialVersionUID = 3067077369373090547L;
  /**
   * Marker-layer objects ordered by the distance from the abris vertex to the centre of each
   * object's bounds; sortObjectsByDist fills it, and getNearestPoint and the fallback in
   * findBindObject read it.
   */
  private ArrayList<GraphicObject> sortedObjects = null;
  /**
   * Index of the abris vertex within its contour; together with abrisContourNum it is read from
   * the Marker parameter set.
   */
  private int abrisPointNum;
  private int abrisContourNum;
  private int bindingLayerId;
  /**
   * Up to three binding points, filled in order by findBindObject; getNearestPoint skips any point
   * equal to one already chosen, so each object adds a new point.
   */
  private Coordinate c1;
  private Coordinate c2;
  private Coordinate c3;
  public ArrayList decorObjects = new ArrayList();

  private GraphicObject initObject = null;
  private MathOperations math = new MathOperations();
  /**
   * All graphic objects of every Marker layer in the parameters, the candidates for binding
   * points.
   */
  private ArrayList bObjects;
  /**
   * Screen positions of the vertex, the binding points and the previous and next vertices, set in
   * createAbris through convertCoordToPoint.
   */
  Point p;
  Point p1;
  Point p2;
  Point p3;
  Point p_p;
  Point p_n;
  GraphicDistance d1;
  GraphicDistance d2;
  GraphicDistance d3;
  GraphicDistance d4;
  GraphicDistance d5;
  /**
   * Flat indices, counted across all contours of the source object, of the vertices after and
   * before the abris vertex.
   */
  int nextName;
  int prevName;

  public AbrisRGP()
  {
  }

  public void init(LayerSourceType lst, RGPParams par, int cNum, int pNum, Map map, SessionInstanceInterface sInst, ClientManagerFactory cFactory, CacheGraphicSourceFactory cacheG, boolean alreadyInLayer)
  {
    super.init(lst, par, cNum, pNum, map, sInst, cFactory, cacheG, alreadyInLayer);
    createAbris(par);
  }

  private void createAbris(RGPParams par)
  {
    this.bObjects = new ArrayList();

    // An Object set names the source object, which is hidden so that only the abris is drawn. A
    // Marker set adds its layer's objects to the candidates and supplies the contour and point
    // numbers. Candidates from several Marker sets accumulate, while a later set overwrites the
    // object or the numbers.
    for (int i = 0; i < par.sets.size(); i++) {
      RGPParams.GOSet gs = par.sets.get(i);
      if (gs.dataType == RGPParams.GOSet.LayerDataType.Object) {
        this.initObject = this.mmap.getGraphicObject(gs.layerId, 
          par.graphId);
        this.initObject.setVisible(false);
      }
      if (gs.dataType == RGPParams.GOSet.LayerDataType.Marker) {
        ClientLayerValue clv = this.mmap.getLayer(gs.layerId);
        this.bObjects.addAll(clv.getAllGraphicObjects());
        this.abrisContourNum = gs.contNum;
        this.abrisPointNum = gs.pointNum;
      }
    }
    // Nothing is drawn unless three binding points were found; otherwise the panel stays empty.
    if (findBindObject())
    {
      Coordinate origPoint = this.initObject
        .getContour(this.abrisContourNum).getPoint(this.abrisPointNum);

      this.nextName = getNextPointNum(this.initObject, this.abrisContourNum, this.abrisPointNum);
      this.prevName = getPrevPointNum(this.initObject, this.abrisContourNum, this.abrisPointNum);

      Coordinate c4 = null;
      // Next vertex with wrap-around: with 5 points and abrisPointNum 4, the test 5 > 5 fails and
      // c4 is point 0.
      if (this.initObject.getContour(this.abrisContourNum).numPoints() > this.abrisPointNum + 1)
        c4 = this.initObject.getContour(this.abrisContourNum).getPoint(this.abrisPointNum + 1);
      else {
        c4 = this.initObject.getContour(this.abrisContourNum).getPoint(0);
      }
      Coordinate c0 = null;
      // Previous vertex with wrap-around: at point 0 the last point of the same contour is used.
      if (this.abrisPointNum == 0)
        c0 = this.initObject.getContour(this.abrisContourNum).getPoint(this.initObject
          .getContour(this.abrisContourNum).numPoints() - 1);
      else {
        c0 = this.initObject.getContour(this.abrisContourNum).getPoint(this.abrisPointNum - 1);
      }
      this.p = convertCoordToPoint(origPoint);
      this.p1 = convertCoordToPoint(this.c1);
      this.p2 = convertCoordToPoint(this.c2);
      this.p3 = convertCoordToPoint(this.c3);

      this.p_p = convertCoordToPoint(c0);
      this.p_n = convertCoordToPoint(c4);
      // The first of three editable lines from the vertex to c1, c2 and c3. Each is drawn with its
      // length and without point numbers, and each gets clones of its end points.
      GPLineString gp1_ = new GPLineString();
      gp1_.setSettings(new LineSettings());
      gp1_.addPoint(origPoint.clone());
      gp1_.addPoint(this.c1.clone());
      gp1_.getPoint(0).setEditable(true);
      gp1_.getPoint(1).setEditable(true);
      ((LineSettings)gp1_.getSettings(false)).setDrawLenght(true);
      ((LineSettings)gp1_.getSettings(false)).setDrawNum(false);
      GraphicObject g1 = new GraphicObject();
      g1.addContour(gp1_, true);
      gp1_.setEditable(true);

      addFeature(g1);

      GPLineString gp2_ = new GPLineString();
      gp2_.setSettings(new LineSettings());
      gp2_.addPoint(origPoint.clone());
      gp2_.addPoint(this.c2.clone());
      gp2_.getPoint(0).setEditable(true);
      gp2_.getPoint(1).setEditable(true);
      ((LineSettings)gp2_.getSettings(false)).setDrawLenght(true);
      ((LineSettings)gp2_.getSettings(false)).setDrawNum(false);
      GraphicObject g2 = new GraphicObject();
      g2.addContour(gp2_, true);
      gp2_.setEditable(true);

      addFeature(g2);

      GPLineString gp3_ = new GPLineString();
      gp3_.setSettings(new LineSettings());
      gp3_.addPoint(origPoint.clone());
      gp3_.addPoint(this.c3.clone());
      gp3_.getPoint(0).setEditable(true);
      gp3_.getPoint(1).setEditable(true);
      ((LineSettings)gp3_.getSettings(false)).setDrawLenght(true);
      ((LineSettings)gp3_.getSettings(false)).setDrawNum(false);
      GraphicObject g3 = new GraphicObject();
      g3.addContour(gp3_, true);
      gp3_.setEditable(true);

      addFeature(g3);

      // The two polygon edges meeting at the vertex are drawn as fixed context, with editing
      // switched off for them and their children; only the vertex on the previous edge has point
      // numbering turned off.
      GPLineString prevLine = new GPLineString();
      Coordinate origP_Point = origPoint.clone();
      CoordinateSettings cs1 = new CoordinateSettings();

      cs1.setDrawNum(false);
      origP_Point.setSettings(cs1);
      prevLine.addPoint(origP_Point);
      prevLine.addPoint(c0.clone());

      GraphicObject g4 = new GraphicObject();
      g4.addContour(prevLine, true);
      g4.setEditableWithChilds(false);

      addFeature(g4);

      GPLineString nextLine = new GPLineString();
      nextLine.addPoint(origPoint.clone());
      nextLine.addPoint(c4.clone());

      GraphicObject g5 = new GraphicObject();
      g5.addContour(nextLine, true);
      g5.setEditableWithChilds(false);

      addFeature(g5);

      // The polygon through the vertex, the three binding points and both neighbours only supplies
      // a bounding box covering everything drawn, for calculateScale; a failure there is printed
      // and the build goes on.
      GPPolygon selArea = new GPPolygon();
      selArea.addPoint(origPoint.clone());
      selArea.addPoint(this.c1.clone());
      selArea.addPoint(this.c2.clone());
      selArea.addPoint(this.c3.clone());
      selArea.addPoint(c4.clone());
      selArea.addPoint(c0.clone());
      try
      {
        calculateScale(selArea.getBound());
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Both the default and the user scale are then taken from the map's current scale and marked
      // as a user scale, and a clone is stored back into the parameters.
      this.scaleValue.defaultScale = this.mmap.getScale();
      this.scaleValue.userScale = this.mmap.getScale();
      this.scaleValue.scaleType = ScaleValue.USER_SCALE;
      try {
        par.scaleValue = ((ScaleValue)this.scaleValue.clone());
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
      par.getSettings(false).setScaleType(new Integer(3));

      paint(3);
    }
  }

  public void setAbrisPointNum(int num)
  {
    this.abrisPointNum = num;
  }

  public int getAbrisPointNum() {
    return this.abrisPointNum;
  }

  public void setAbrisContourNum(int num) {
    this.abrisContourNum = num;
  }

  public int getAbrisContourNum() {
    return this.abrisContourNum;
  }

  public int getBindingLayerId() {
    return this.bindingLayerId;
  }

  public void setBindingLayerId(int id) {
    this.bindingLayerId = id;
  }

  public GraphicSourceInterface getGraphicSource() {
    throw new UnsupportedOperationException("Method getGraphicSource() not yet implemented.");
  }

  public void setGraphicSource(GraphicSourceInterface obj)
  {
    throw new UnsupportedOperationException("Method setGraphicSource() not yet implemented.");
  }

  /**
   * Returns true only when c3 ends up set. It centres the map on the vertex, sorts the candidates
   * and takes the nearest visible point of each object in turn, one point per object, until three
   * are found. If fewer are found, or an exception is printed, and c1 exists, the missing points
   * come from the nearest object itself.
   */
  private boolean findBindObject()
  {
    boolean onlyOneObject = false;
    // With no source object or no candidates there is no abris.
    if ((this.initObject == null) || (this.bObjects == null) || (this.bObjects.size() == 0)) {
      return false;
    }
    try
    {
      int count = 0;
      Coordinate point = null;
      this.mmap.setCenter(this.initObject.getContour(this.abrisContourNum).getPoint(this.abrisPointNum));
      sortObjectsByDist();

      for (int i = 0; (i < this.sortedObjects.size()) && (this.c3 == null); i++)
      {
        point = getNearestPoint(this.sortedObjects.get(i), i);

        // Objects without a usable point are skipped, so c1, c2 and c3 can come, for example, from
        // the 1st, 4th and 5th nearest objects.
        if (point != null)
          switch (count)
          {
          case 0:
            this.c1 = point;
            count++;
            break;
          case 1:
            this.c2 = point;
            count++;
            break;
          case 2:
            this.c3 = point;
            return true;
          }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Fallback: take the missing binding points from the nearest object itself
    if ((this.sortedObjects.size() > 0) && (this.c1 != null)) {
      GraphicObject object = this.sortedObjects.get(0);
      Coordinate c;
      if (this.c2 == null) {
        for (int i = 0; i < object.numContours(); i++) {
          GraphicPrimitive contour = object.getContour(i);
          for (int j = 0; j < contour.numPoints(); j++) {
            // c1 is set here, so any point other than c1 qualifies.
            if (!((Object)contour.getPoint(j)).equals(this.c1)) {
              c = CoordinateFactory.newAdvancedCoordinate(contour.getPoint(j).getX(), contour.getPoint(j).getY());
              this.c2 = c;
              break;
            }
          }
        }
      }
      // c3 becomes a point of the nearest object that equals neither c1 nor c2; if no such point
      // exists, onlyOneObject stays false.
      if ((this.c2 != null) && (this.c3 == null)) {
        for (int i = 0; i < object.numContours(); i++) {
          GraphicPrimitive contour = object.getContour(i);
          for (int j = 0; j < contour.numPoints(); j++) {
            if ((!((Object)contour.getPoint(j)).equals(this.c1)) && (!((Object)contour.getPoint(j)).equals(this.c2))) {
              c = CoordinateFactory.newAdvancedCoordinate(contour.getPoint(j).getX(), contour.getPoint(j).getY());
              this.c3 = c;
              onlyOneObject = true;
              break;
            }
          }
        }
      }
    }

    return onlyOneObject;
  }

  /**
   * Returns the point of obj nearest to the abris vertex whose straight line to the vertex does
   * not cross the bounds of any object sorted before obj. Points already chosen as c1, c2 or c3
   * and points lying on the vertex are ignored, and null means none qualified. objIndex must be
   * obj's position in sortedObjects.
   */
  private Coordinate getNearestPoint(GraphicObject obj, int objIndex)
  {
    Coordinate nearestC = null;
    try
    {
      double currentDistance = -1.0D;
      Coordinate origPoint = this.initObject.getContour(this.abrisContourNum).getPoint(this.abrisPointNum);

      // One segment is reused and rewritten for every candidate point.
      Vector v1 = CoordinateFactory.newVector(0.0D, 0.0D);
      Vector v2 = CoordinateFactory.newVector(0.0D, 0.0D);
      Segment bindingLine = Line.newInstanceSegment(v1, v2);
      for (int i = 0; i < obj.numContours(); i++) {
        GraphicPrimitive contour = obj.getContour(i);
        for (int j = 0; j < contour.numPoints(); j++) {
          Coordinate point = contour.getPoint(j);
          if ((!((Object)point).equals(this.c1)) && (!((Object)point).equals(this.c2)) && (!((Object)point).equals(this.c3)))
          {
            boolean intersected = false;

            v1.setX(point.getX());
            v1.setY(point.getY());
            v2.setX(origPoint.getX());
            v2.setY(origPoint.getY());
            bindingLine.setDot(v1);
            bindingLine.setMaxDot(v2);
            // Skip points whose binding line crosses a nearer object
            for (int k = objIndex - 1; k >= 0; k--) {
              if (this.math.intersectionSegmentBound(bindingLine, this.sortedObjects.get(k).getBoundWithoutTexts())) {
                intersected = true;
                break;
              }
            }
            if (!intersected) {
              double tmpDist = Point.distance(origPoint.getX(), origPoint.getY(), point.getX(), point.getY());
              // -1 means no distance is held yet; a zero distance never wins.
              if ((currentDistance == -1.0D) && (tmpDist != 0.0D)) {
                currentDistance = tmpDist;
                nearestC = point;
              } else if ((currentDistance > tmpDist) && (tmpDist != 0.0D)) {
                nearestC = point;
                currentDistance = tmpDist;
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // On an exception, the best point found so far is returned.
      e.printStackTrace();
    }return nearestC;
  }

  /**
   * Insertion sort by the distance from the vertex to the centre of each object's bounds without
   * texts. Ties keep input order because a new object goes in before the first strictly larger
   * distance: distances 5, 2, 5 give the order 2, 5 (first), 5 (third).
   */
  private void sortObjectsByDist()
  {
    this.sortedObjects = new ArrayList();
    ArrayList distance = new ArrayList();
    Coordinate origPoint = this.initObject.getContour(this.abrisContourNum).getPoint(this.abrisPointNum);

    for (int i = 0; i < this.bObjects.size(); i++) {
      GraphicObject obj = (GraphicObject)this.bObjects.get(i);
      BoundRect br = obj.getBoundWithoutTexts();
      double X_midl = (br.getMax()[0] + br.getMin()[0]) / 2.0D;
      double Y_midl = (br.getMax()[1] + br.getMin()[1]) / 2.0D;
      double currentDistance = Point.distance(origPoint.getX(), origPoint.getY(), X_midl, Y_midl);
      boolean inserted = false;

      for (int j = 0; j < distance.size(); j++) {
        if (((Double)distance.get(j)).doubleValue() > currentDistance) {
          inserted = true;
          distance.add(j, Double.valueOf(currentDistance));
          this.sortedObjects.add(j, obj);
          break;
        }
      }
      if (!inserted) {
        distance.add(Double.valueOf(currentDistance));
        this.sortedObjects.add(obj);
      }
    }
  }

  /**
   * Flat index of point p of contour n: the point counts of contours 0 to n-1 plus p. With
   * contours of 4 and 3 points, n = 1 and p = 2 give 4 + 2 = 6.
   */
  private int getPointNum(GraphicObject obj, int n, int p)
  {
    int num = 0;
    for (int i = 0; i < n; i++) {
      num += obj.getContour(i).numPoints();
    }
    num += p;
    return num;
  }

  /**
   * Wraps within the same contour: with contours of 4 and 3 points, the last point of contour 1 (p
   * = 2) gives getPointNum(obj, 1, 0) = 4, not 7.
   */
  private int getNextPointNum(GraphicObject obj, int n, int p) {
    int next = -1;
    if (p == obj.getContour(n).numPoints() - 1) {
      next = getPointNum(obj, n, 0);
    }
    else next = getPointNum(obj, n, p) + 1;

    return next;
  }

  /**
   * At p = 0 the result is the flat index of the contour's last point; with contours of 4 and 3
   * points, contour 1 gives 4 + 2 = 6.
   */
  private int getPrevPointNum(GraphicObject obj, int n, int p) {
    int prev = -1;
    if (p == 0) {
      prev = getPointNum(obj, n, obj.getContour(n).numPoints() - 1);
    }
    else prev = getPointNum(obj, n, p) - 1;

    return prev;
  }
}
