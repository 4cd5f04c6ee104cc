/*
 * Decides whether a graphic object overlaps any object the graphic source returns for the object's
 * text-free bounds, optionally inverting the answer, and remembers each final answer per object in
 * two sets. A call first checks those sets, then queries the source, walks its results with a
 * DataIterator and stops at the first real intersection. clone always throws, so no copy of this
 * filter is ever made.
 */
package com.galsavex.wc.graphicmodel.filter;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.util.collections.DataIterator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterByLayer extends GraphicFilter {
   private GraphicSourceInterface gsi;
   private boolean inverse;

   /**
    * These sets hold answers after inversion, keyed by the object's equals and hashCode, so an
    * object is never re-tested once it has been stored.
    */
   private Set<Object> checkedTrue, checkedFalse;

   public FilterByLayer(GraphicSourceInterface gsi, boolean invers) {
      this.gsi = gsi;
      inverse = invers; 
      checkedTrue = new HashSet<Object>();
      checkedFalse = new HashSet<Object>();
   }

   public boolean filter(Object o) {
      if (checkedTrue.contains(o))
         return true;
      if (checkedFalse.contains(o))
         return false;
      GraphicObject gObj = (GraphicObject) o;
      boolean hasIntersection = false;
      try {
         gsi.getGraphicObjects(gObj.getBoundWithoutTexts(), 0, true);
         DataIterator it = new DataIterator(gsi);
         GraphicObject intersectedObj;
         
         objectiteraror: while (it.hasNext()) {
            intersectedObj = (GraphicObject) it.next();
            // The source query matches by bounds only, so each candidate gets an exact intersects
            // test, and the first hit ends the loop.
            if (intersectedObj.intersects(gObj)) {
               hasIntersection = true;
               break objectiteraror;
            }
         }

      } catch (Throwable e) {
         // On any failure the answer reached before it is still inverted if needed and cached like
         // a normal result.
         e.printStackTrace();
         try {
            gsi.closeRead();
         } catch (Throwable e2) {
            e2.printStackTrace();
         }
      }
      if (inverse) {
          hasIntersection = !hasIntersection;
      }
      
      if (hasIntersection) {
          checkedTrue.add(o); 
          return true;
      } else {
          checkedFalse.add(o); 
          return false;
      }
   }

   public List getFilterMask() {
      throw new UnsupportedOperationException(
         "Method filter() not yet implemented.");
   }

   public Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException("Can't share GraphicSourceInterface");
   }

}
