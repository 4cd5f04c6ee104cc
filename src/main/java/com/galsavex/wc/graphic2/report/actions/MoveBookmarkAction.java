/*
 * Lets the user drag a bookmark marker on a report panel while bookmarks are visible. A press
 * hit-tests the non-empty bookmarks against a small box around the cursor and remembers the first
 * one hit. Each drag moves that bookmark's center by the mouse delta converted from pixels to map
 * units. Release clears that state, writes all bookmarks back into the panel parameters as a
 * string, and repaints. pressedPoint and movedBookmark are shared by the handlers, and a null
 * pressedPoint means no drag is in progress.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

public class MoveBookmarkAction implements MouseListener, MouseMotionListener{
   private Point pressedPoint = null;
   private Bookmark movedBookmark = null;
   
   public void mousePressed(MouseEvent me) {
      if (!Bookmark.visible) {
         return;
      }
      AbstractSpecificRGP source = (AbstractSpecificRGP)me.getSource();
      // The two corners span a 4×4 pixel box centred on the click and are converted to map
      // coordinates for the hit test.
      Point p1 = new Point(me.getX() - 2, me.getY() + 2);
      Point p2 = new Point(me.getX() + 2, me.getY() - 2);
      Coordinate c1 = source.convertPointToCoord(p1);
      Coordinate c2 = source.convertPointToCoord(p2);
      BoundRect br = new BoundRect(c1, c2);
      List<Bookmark> bookmarks = source.getMap().getBookmarks();           
      for (int i = 0; i < bookmarks.size(); i++) {
         Bookmark b = bookmarks.get(i);
         if (b.isEmpty()) {
            continue;
         }
         try {
            // A bookmark whose editor throws during the test is skipped, and the search goes on.
            if (!b.getView().getEditor().intersects(br, source.getMap().getScale(), 0, 1.5, false)) {
               continue;
            }
         } catch (GraphicException ge) {
            ge.printStackTrace();
            continue;
         }
         // The first bookmark hit wins; later overlapping ones are ignored.
         pressedPoint = me.getPoint();
         movedBookmark = b;
         break;
      }
   }
          
   public void mouseDragged(MouseEvent me) {
      if ((!Bookmark.visible) || pressedPoint == null) {
         return; 
      }
      AbstractSpecificRGP source = (AbstractSpecificRGP)me.getSource();
      // Pixel deltas are divided by the map scale, and the y delta has its sign flipped since AWT
      // y grows downward. Dragging 10 pixels right at scale 2 therefore gives dx 5.
      double dx = ((double)(me.getX() - pressedPoint.x)) / source.getMap().getScale();
      double dy = -((double)(me.getY() - pressedPoint.y)) / source.getMap().getScale();
      movedBookmark.getCenter().move(dy, dx);
      source.paint(0);
      // Resetting the anchor on each event makes every move incremental instead of measured from
      // the original press.
      pressedPoint = me.getPoint();
   }

   public void mouseReleased(MouseEvent me) {
      if ((!Bookmark.visible) || pressedPoint == null) {
         return; 
      }
      pressedPoint = null;
      movedBookmark = null;
      AbstractSpecificRGP source = (AbstractSpecificRGP)me.getSource();
      // Bookmarks are written back only once, at release, not on every drag step.
      source.getRGPParams().setBookmarks(Bookmark.bookmarksToString(source.getMap().getBookmarks()));
      source.paint(3);
   }
   
   public void mouseClicked(MouseEvent me) {}

   public void mouseEntered(MouseEvent me) {}
   
   public void mouseExited(MouseEvent me) {}

   public void mouseMoved(MouseEvent me) {}
}
