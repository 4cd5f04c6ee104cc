/*
 * Checks each contour of a graphic object against a minimum point count for its kind and answers
 * false at the first one that falls short; contours of any other kind pass unchecked.
 */
package com.galsavex.wc.graphicdao;

import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;

/**
 * Checks graphic objects for correctness.
 *
 */
public class Corrector {

  /**
   * Is the object correct.
   * 
   * @param obj An object to check.
   * @return Whether the object is error-free.
   */
  public static synchronized boolean isObjectCorrect(GraphicObject obj) {
    GraphicPrimitive cont;
    // An object with no contours skips the loop and counts as correct.
    for (int i = 0; i < obj.numContours(); i++) {
      cont = obj.getContour(i);
      if (cont instanceof GPPolygon) {
        // A two-point polygon, for example, fails here, since 2 < 3.
        if (cont.numPoints() < 3) {
          return false;
        }
      } else if (cont instanceof GPLineString) {
        if (cont.numPoints() < 2) {
          return false;
        }
      } else if (cont instanceof GPPoints) {
        if (cont.numPoints() < 1) {
          return false;
        }
      } else if (cont instanceof GPImage) {
        // An image contour needs at least four points.
        if (cont.numPoints() < 4) {
          return false;
        }
      } else if (cont instanceof GPText) {
        if (cont.numPoints() < 2) {
          return false;
        }
      }
    }
    // Reached only when every checked contour meets its minimum.
    return true;
  }

}
