/*
 * Turns mouse events on a GraphicPanel into object selection or zooming of the map view. A press
 * records the start point. Dragging draws a dashed rubber-band box in XOR mode, erasing the
 * previous box before drawing the next. A click either selects objects under the pointer or
 * recenters the view and doubles or halves the scale. A release after moving either selects the
 * objects in the dragged box or zooms to fit it. The handlers share the panel's stored press
 * point, the last drawn corner in oldCoord, and a flag that links single and double clicks.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

class GraphMouseHandler {
    /**
     * Screen corner where the rubber band was last drawn. The press stores a copy of the event
     * point, and drawSelectionRect then updates it in place, so clearSelectionRect can redraw
     * exactly that box to erase it.
     */
    private Point oldCoord = null;
    private GraphicPanel gp;
    /**
     * Set by a single click and cleared by a double click, so edit-on-double-click only runs after
     * a single click has been seen. A triple click clears it only when the delete action is
     * enabled.
     */
    boolean isClickCountOneHappened = false;

    GraphMouseHandler(GraphicPanel tgp) {
        gp = tgp;
    }

    public void theMouseClicked(MouseEvent e) {
        int newScale;

        // Modifiers are compared with ==, so any extra flag breaks the match. Left alone or left
        // plus shift passes the second test, and any event with ctrl held passes through
        // isControlDown.
        if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
            // right button: nothing to do
        } else if (e.getModifiers() == InputEvent.BUTTON1_MASK || e.getModifiers() == (InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK) || (e.isControlDown())) { // left button (optionally with shift) or ctrl

            // Without a recorded press point a click does nothing.
            if (gp.gPt.getPressPoint() == null) {
                return;
            }

            if (e.getClickCount() == 2) // DOUBLE CLICK HAPPENED!
            {
                if ((!Graph.it().id(1) ^ Graph.it().id(2)) & Graph.it().id(3) & (!Graph.it().id(1))) {
                    // Editing needs ctrl released, the edit action enabled, and exactly one
                    // selected object that is the same reference as the active object.
                    if (!e.isControlDown() && Graph.it().getMainEditAction().isEnabled() && gp.getMMap().getSelectedObjects(false).size() == 1 && gp.getMMap().getSelectedObjects(false).get(0) == gp.getMMap().getActiveObject()) {
                        if (Graph.it().optionsValue.getIsEditByDoubleClick() && isClickCountOneHappened) {
                            Graph.it().getMainEditAction().actionPerformed(null);
                            Graph.it().getMainEditAction().setPressed(true);
                        }
                    }
                }
                // Reset after every double click, whether or not the edit ran, so another double
                // click needs a fresh single click first.
                isClickCountOneHappened = false;
            } else if (e.getClickCount() == 3) // TREBLE CLICK HAPPENED!
            {
                if (Graph.it().getDeletePlainAction().isEnabled()) {
                    isClickCountOneHappened = false;
                }
            } else {
                isClickCountOneHappened = true;

                double west = gp.getCenter().getX() - gp.getHeight() / 2.0 / gp.getScale();
                double north = gp.getCenter().getY() - gp.getWidth() / 2.0 / gp.getScale();
                double est = gp.getCenter().getX() + gp.getHeight() / 2.0 / gp.getScale();
                double south = gp.getCenter().getY() + gp.getWidth() / 2.0 / gp.getScale();

                BoundRect msc = new BoundRect(west, north, est, south);

                // With ctrl held the click skips selection and falls through to the recenter and
                // zoom branch.
                if ((!Graph.it().id(1) ^ Graph.it().id(2)) & Graph.it().id(3) & (!Graph.it().id(1)) && !e.isControlDown()) {
                    Coordinate origin = null;
                    Coordinate end = null;

                    try {
                        // Builds a small box around the pointer, 4 px wide and 2 px tall. Origin
                        // takes the lower-left screen corner and end the upper-right, the same
                        // corner order the release handler uses for a dragged box.
                        origin = ProjectionTransform.convertPointToCoord(gp.getMMap().getCurrentCRS(),
                                new Point(e.getX() - 2, e.getY() + 1),
                                gp.getWidth(),
                                gp.getHeight(),
                                gp.getMMap().getCenter(),
                                gp.getScale());
                        end = ProjectionTransform.convertPointToCoord(gp.getMMap().getCurrentCRS(),
                                new Point(e.getX() + 2, e.getY() - 1),
                                gp.getWidth(),
                                gp.getHeight(),
                                gp.getMMap().getCenter(),
                                gp.getScale());

                        BoundRect ms = new BoundRect(origin, end);

                        boolean withshift = e.isShiftDown();
                        gp.objectsSelection.makeNewSelection(ms, withshift);

                        gp.getMyWCInternalFrame().statusComponents.setSelection(gp.getMMap(), Graph.it().optionsValue.getGlobalSearch());

                        gp.getMyWCInternalFrame().statusPanel.repaint();
                        gp.repaint();
                    } catch (Exception ex) {
                        // A failed conversion or selection is reported through errorMe and does
                        // not propagate out of the event handler.
                        Graph.it().errorMe(ex, "6622363906c7a408", null);
                    }
                } else {
                    // The clicked point, converted using the map's centre, becomes the new view
                    // centre. The scale then doubles in zoom-in mode or halves otherwise, for
                    // example 4 becomes 8 or 2.
                    gp.setCenter(ProjectionTransform.convertPointToCoord(gp.getMMap().getCurrentCRS(),
                            e.getPoint(),
                            gp.getWidth(),
                            gp.getHeight(),
                            gp.getMMap().getCenter(),
                            gp.getScale()));

                    if (gp.zoomin) {
                        double Scale = 2.0 * gp.getScale();
                        gp.setScale(Scale);
                    } else {
                        double Scale = gp.getScale() / 2.0;
                        gp.setScale(Scale);
                    }
                    // The image scale is converted to a real-world ratio and rounded to the
                    // nearest integer, so 2500.4 becomes 2500 and the label shows "1:2500".
                    newScale = (int) Math.rint(ProjectionTransform.imageScaleToReal(gp.getMMap().getCurrentCRS(), gp.getScale(), gp.getCenter()));
                    // The label reads its value back from the zoom menu rather than using newScale
                    // directly.
                    gp.getMyWCInternalFrame().statusComponents.getZoomMenu().setValue(new String("" + newScale));
                    gp.getMyWCInternalFrame().statusComponents.getLblZoom().setText("1:" + gp.getMyWCInternalFrame().statusComponents.getZoomMenu().getValue());

                    if (Graph.it().is(true)) {
                        Graph.it().getCPane().draw(4);
                    } else {
                        Graph.it().getCPane().draw(0);
                    }
                }
            }
        }
    }

    /**
     * A copy, so later in-place updates of oldCoord never alter the event's own point.
     */
    public void theMousePressed(MouseEvent e) {
        oldCoord = new Point(e.getPoint());
    }

    public void theMouseReleased(MouseEvent e) {
        int newScale;

        // With no press point there is nothing to finish, but the repaint still clears any
        // leftover drawing.
        if (gp.gPt.getPressPoint() == null) {
            gp.repaint();
            return;
        }

        // only act when the pointer moved since the press
        if ((e.getModifiers() != InputEvent.BUTTON3_MASK || gp.gPt.getPressPoint().getX() != e.getPoint().getX() || gp.gPt.getPressPoint().getY() != e.getPoint().getY())
                && gp.gPt.getPressPoint() != null
                && (gp.gPt.getPressPoint().getX() != e.getPoint().getX() || gp.gPt.getPressPoint().getY() != e.getPoint().getY())) {
            // A box with zero width or height is widened by nudging the stored press point. The
            // panel's press point itself is changed: press (100,50) with release (100,80) becomes
            // press (99,50).
            if (gp.gPt.getPressPoint().getX() == e.getPoint().getX()) {
                gp.gPt.getPressPoint().setLocation(gp.gPt.getPressPoint().getX() - 1, gp.gPt.getPressPoint().getY());
            }

            if (gp.gPt.getPressPoint().getY() == e.getPoint().getY()) {
                gp.gPt.getPressPoint().setLocation(gp.gPt.getPressPoint().getX(), gp.gPt.getPressPoint().getY() + 1);
            }

            double i, i0;
            double ii, iii;
            i = 0;
            i0 = 0;
            ii = 0;
            iii = 0;

            int YOrigin;
            int XOrigin;
            int YEnd;
            int XEnd;

            // YOrigin and YEnd hold the screen x extent, and XOrigin and XEnd the screen y extent.
            // For example, press (200,40) and release (120,90) give YOrigin 120, YEnd 200, XOrigin
            // 40 and XEnd 90.
            YOrigin = (int) Math.min(e.getX(), gp.gPt.getPressPoint().getX());
            XOrigin = (int) Math.min(e.getY(), gp.gPt.getPressPoint().getY());
            YEnd = (int) Math.max(e.getX(), gp.gPt.getPressPoint().getX());
            XEnd = (int) Math.max(e.getY(), gp.gPt.getPressPoint().getY());

            // The lower-left screen corner (min x, max y) maps to origin and the upper-right
            // corner to end. The conversion uses the panel's centre, whereas the click path uses
            // the map's centre.
            Coordinate origin = ProjectionTransform.convertPointToCoord(gp.getMMap().getCurrentCRS(),
                    new Point(YOrigin, XEnd),
                    gp.getWidth(),
                    gp.getHeight(),
                    gp.getCenter(),
                    gp.getScale());
            Coordinate end = ProjectionTransform.convertPointToCoord(gp.getMMap().getCurrentCRS(),
                    new Point(YEnd, XOrigin),
                    gp.getWidth(),
                    gp.getHeight(),
                    gp.getCenter(),
                    gp.getScale());

            i = origin.getX();
            i0 = origin.getY();

            ii = end.getX();
            iii = end.getY();

            // The midpoint of the box in map units becomes the new centre in both zoom branches.
            // For example, x 10 and 30 give a centerX of 20.
            double centerX = (i + ii) / 2;
            double centerY = (i0 + iii) / 2;

            // RECT is the current screen extent in map units and is used only by the zoom-out
            // branch.
            BoundRect RECT = ProjectionTransform.calculateScreenBound(gp.getMMap().getCurrentCRS(), gp.getWidth(), gp.getHeight(), gp.getCenter(), gp.getScale());
            BoundRect ms = new BoundRect(i, i0, ii, iii);

            if ((!Graph.it().id(1) ^ Graph.it().id(2)) & Graph.it().id(3) & (!Graph.it().id(1)) && !e.isControlDown()) {
                if (gp.gPt.getPressPoint() == null) {
                    return;
                }
                try {
                    boolean withshift = e.isShiftDown();
                    // The dragged box replaces the selection, with the shift state passed along.
                    // The rubber band is erased before the repaint so no XOR residue remains.
                    gp.objectsSelection.makeNewSelection(ms, withshift);

                    clearSelectionRect(gp);
                    gp.repaint();

                    gp.getMyWCInternalFrame().statusComponents.setSelection(gp.getMMap(), Graph.it().optionsValue.getGlobalSearch());
                } catch (Exception ex) {
                    Graph.it().errorMe(ex, "4f0f2ac48889a446", null);
                }
            } else {
                if (gp.gPt.getPressPoint() == null) {
                    return;
                }
                // A box under 5 pixels on either side at the current scale is treated like a
                // click. With scale 10, a box 0.3 map units wide is 3 px, so the view just
                // recenters and doubles or halves.
                if ((ii - i) * gp.getScale() < 5 || (iii - i0) * gp.getScale() < 5) {
                    gp.setCenter(CoordinateFactory.newAdvancedCoordinate(centerX, centerY));

                    if (gp.zoomin) {
                        double Scale = 2.0 * gp.getScale();
                        gp.setScale(Scale);
                    } else {
                        double Scale = gp.getScale() / 2.0;
                        gp.setScale(Scale);
                    }

                    newScale = (int) Math.rint(ProjectionTransform.imageScaleToReal(gp.getMMap().getCurrentCRS(), gp.getScale(), gp.getCenter()));
                } else {
                    gp.setCenter(CoordinateFactory.newAdvancedCoordinate(centerX, centerY));

                    if (gp.zoomin) {
                        // Each axis gives the scale that would make the box fill the panel, and
                        // the smaller one is kept so the whole box fits. With height 600, box
                        // width 100 and K 1, Xscale is 6; with width 800 and box height 200,
                        // Yscale is 4, so 4 is used.
                        double Xscale = gp.getHeight() / ((ii - i) * ProjectionTransform.getK(gp.getMMap().getCurrentCRS(), centerX));
                        double Yscale = gp.getWidth() / (iii - i0);

                        if (Xscale < Yscale) {
                            gp.setScale(Xscale);

                            newScale = (int) Math.rint(ProjectionTransform.imageScaleToReal(gp.getMMap().getCurrentCRS(), gp.getScale(), gp.getCenter()));
                        } else {
                            gp.setScale(Yscale);

                            newScale = (int) Math.rint(ProjectionTransform.imageScaleToReal(gp.getMMap().getCurrentCRS(), gp.getScale(), gp.getCenter()));
                        }
                    } else {
                        // Zooming out shrinks the scale by how many times the box fits across the
                        // current screen. With scale 8, RECT width 1000 and box width 250, the
                        // ratio is 4 and Xscale is 2. The smaller axis result is applied.
                        double Xscale = gp.getScale() / (RECT.getWidth() / (ii - i));
                        double Yscale = gp.getScale() / (RECT.getHeight() / (iii - i0));

                        if (Xscale < Yscale) {
                            gp.setScale(Xscale);

                            newScale = (int) Math.rint(ProjectionTransform.imageScaleToReal(gp.getMMap().getCurrentCRS(), gp.getScale(), gp.getCenter()));
                        } else {
                            gp.setScale(Yscale);

                            newScale = (int) Math.rint(ProjectionTransform.imageScaleToReal(gp.getMMap().getCurrentCRS(), gp.getScale(), gp.getCenter()));
                        }
                    }
                }
                // Every release path that reaches here has assigned newScale, either in the
                // small-box branch or in one of the four fit branches.
                gp.getMyWCInternalFrame().statusComponents.getZoomMenu().setValue(new String("" + newScale));
                gp.getMyWCInternalFrame().statusComponents.getLblZoom().setText("1:" + gp.getMyWCInternalFrame().statusComponents.getZoomMenu().getValue());

                if (Graph.it().is(true)) {
                    Graph.it().getCPane().draw(4);
                } else {
                    Graph.it().getCPane().draw(0);
                }
            }
        }
    }

    /**
     * Requires a prior press; each move erases the last rubber band and draws a new one from the
     * press point to the pointer.
     */
    public void theMouseDragged(MouseEvent e) {
        if (gp.gPt.getPressPoint() == null) {
            return;
        }

        // No box is drawn while the pointer sits exactly on the press point.
        if (gp.gPt.getPressPoint().getX() != e.getX() || gp.gPt.getPressPoint().getY() != e.getY()) {
            clearSelectionRect(gp);
            drawSelectionRect(gp, e);
        }
    }

    /**
     * Draws straight onto the panel's Graphics rather than through painting, so any repaint wipes
     * it. XOR mode makes a second identical draw restore the pixels, which is how
     * clearSelectionRect erases. One branch matches each quadrant relative to the press point; if
     * x or y equals the press point none matches and nothing is drawn.
     */
    private void drawSelectionRect(GraphicPanel gp, MouseEvent e) {
        float w = 1;
        float[] pattern = {4f, 4f}; // pattern of dashes

        Graphics2D g = (Graphics2D) gp.getGraphics();
        // One-pixel stroke dashed 4 on and 4 off, starting at phase 0, so the erasing draw lines
        // up with this one exactly.
        BasicStroke basicStroke = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, pattern, 0f);
        g.setStroke(basicStroke);

        g.setXORMode(Color.black);
        g.setPaint(new Color(255, 255, 255));

        if (gp.gPt.getPressPoint().getX() < e.getX() && gp.gPt.getPressPoint().getY() < e.getY()) {
            g.drawRect((int) gp.gPt.getPressPoint().getX(), (int) gp.gPt.getPressPoint().getY(), e.getX() - (int) gp.gPt.getPressPoint().getX(), e.getY() - (int) gp.gPt.getPressPoint().getY());
        }

        if (gp.gPt.getPressPoint().getX() > e.getX() && gp.gPt.getPressPoint().getY() > e.getY()) {
            g.drawRect(e.getX(), e.getY(), (int) gp.gPt.getPressPoint().getX() - e.getX(), (int) gp.gPt.getPressPoint().getY() - e.getY());
        }

        if (gp.gPt.getPressPoint().getX() < e.getX() && gp.gPt.getPressPoint().getY() > e.getY()) {
            g.drawRect((int) gp.gPt.getPressPoint().getX(), e.getY(), e.getX() - (int) gp.gPt.getPressPoint().getX(), (int) gp.gPt.getPressPoint().getY() - e.getY());
        }

        if (gp.gPt.getPressPoint().getX() > e.getX() && gp.gPt.getPressPoint().getY() < e.getY()) {
            g.drawRect(e.getX(), (int) gp.gPt.getPressPoint().getY(), (int) gp.gPt.getPressPoint().getX() - e.getX(), e.getY() - (int) gp.gPt.getPressPoint().getY());
        }
        // Records the corner just used so the next clear repeats this exact rectangle. If nothing
        // was drawn, the later clear also draws nothing, because the same strict comparisons fail.
        oldCoord.x = e.getX();
        oldCoord.y = e.getY();
    }

    /**
     * Erases the band by redrawing, in the same XOR stroke and paint, the rectangle from the press
     * point to oldCoord. It is public because the release handler also calls it before repainting.
     */
    public void clearSelectionRect(GraphicPanel gp) {
        float w = 1;
        float[] pattern = {4f, 4f}; // pattern of dashes

        Graphics2D g = (Graphics2D) gp.getGraphics();
        BasicStroke basicStroke = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, pattern, 0f);
        g.setStroke(basicStroke);

        g.setXORMode(Color.black);
        g.setPaint(new Color(255, 255, 255));
        // The stroke and XOR mode are set up first, but nothing is drawn unless both the press
        // point and oldCoord exist.
        if (gp.gPt.getPressPoint() == null) {
            return;
        }
        if (oldCoord == null) {
            return;
        }

        // Right after a press, oldCoord equals the press point, so no strict comparison holds and
        // the first clear during a drag draws nothing.
        if (gp.gPt.getPressPoint().getX() < oldCoord.getX() && gp.gPt.getPressPoint().getY() < oldCoord.getY()) {
            g.drawRect((int) gp.gPt.getPressPoint().getX(),
                    (int) gp.gPt.getPressPoint().getY(),
                    (int) oldCoord.getX() - (int) gp.gPt.getPressPoint().getX(),
                    (int) oldCoord.getY() - (int) gp.gPt.getPressPoint().getY());
        }

        if (gp.gPt.getPressPoint().getX() > oldCoord.getX() && gp.gPt.getPressPoint().getY() > oldCoord.getY()) {
            g.drawRect((int) oldCoord.getX(),
                    (int) oldCoord.getY(),
                    (int) gp.gPt.getPressPoint().getX() - (int) oldCoord.getX(),
                    (int) gp.gPt.getPressPoint().getY() - (int) oldCoord.getY());
        }

        if (gp.gPt.getPressPoint().getX() < oldCoord.getX() && gp.gPt.getPressPoint().getY() > oldCoord.getY()) {
            g.drawRect((int) gp.gPt.getPressPoint().getX(),
                    (int) oldCoord.getY(),
                    (int) oldCoord.getX() - (int) gp.gPt.getPressPoint().getX(),
                    (int) gp.gPt.getPressPoint().getY() - (int) oldCoord.getY());
        }

        if (gp.gPt.getPressPoint().getX() > oldCoord.getX() && gp.gPt.getPressPoint().getY() < oldCoord.getY()) {
            g.drawRect((int) oldCoord.getX(),
                    (int) gp.gPt.getPressPoint().getY(),
                    (int) gp.gPt.getPressPoint().getX() - (int) oldCoord.getX(),
                    (int) oldCoord.getY() - (int) gp.gPt.getPressPoint().getY());
        }
    }

}
