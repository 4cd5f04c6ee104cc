/*
 * Turns mouse events on one GraphicPanel into edits of the panel's current graphic object. The
 * edits are selecting contours and points, dragging vertices with an XOR ghost preview, extending
 * line ends, inserting a point on the normal to a segment, and moving, rotating or scaling whole
 * contours or objects. It also creates new contours and captions, and in editing mode 379 picks a
 * cutter object and splits a polygon of its clone into a two-part branch. A gesture is expected as
 * press, then zero or more drags, then release, with clicks arriving separately. State set on
 * press (strChosenPressedAction, oldXY, the pressed coordinate in the object's GOState) is read by
 * later drags and the release, which records undo steps through Graph.it().getGen().undoFuncs,
 * clears the per-gesture state and fires a property change.
 */
package com.galsavex.wc.graphic2.manager.editing;

import com.galsavex.wc.graphic2.manager.actions.ActionGetter;
import com.galsavex.wc.graphic2.manager.actions.RotationChoiceAction;
import com.galsavex.wc.graphic2.manager.actions.ScalingChoiceAction;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.main.PCS;
import com.galsavex.wc.graphic2.manager.rastering.RasterContainer;
import com.galsavex.wc.graphic2.manager.rastering.RasterContour;
import com.galsavex.wc.graphic2.manager.util.EdCrStat;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.interaction.InteractionException;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.util.MSConsts;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.NormalToLine1;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Holds the state that must survive between the press, drag and release handlers of one panel; the
 * handlers are called from outside with the panel's press, current and release points already
 * stored in gp.gPt.
 */
public class ObjectEditor {
    /**
     * Panel being edited; its current object, overlay objects, map, scale and cursor are read and
     * changed by every handler.
     */
    private final GraphicPanel gp;

    /**
     * Cursor that was in effect when setCrossCursor last replaced it.
     */
    private Cursor curCursor = null;
    /**
     * Built once in the constructor and reused each time setCrossCursor runs.
     */
    private Cursor crossCursor = null;

    /**
     * Last press or drag event seen; theMouseReleased sets it back to null once a release passes
     * the mode checks.
     */
    public MouseEvent mev = null;

    /**
     * Value stored under "me" on the pressed action of the creation toggle group, read on a left
     * press; drag and release compare it with "createGPTextAction" and "createGPImageAction", and
     * the empty start value makes those checks fail before the first press.
     */
    private String strChosenPressedAction = "";

    /**
     * Created by createNewContour for the image action; openRasterFromFile calls initRaster on it
     * right after that call, so the two must stay in this order.
     */
    private RasterContainer rasterContainer = null;

    /**
     * Ghost line drawn in XOR mode on the previous drag step; drawing it again erases it, and
     * theMouseReleased sets it to null so a new gesture starts with nothing to erase.
     */
    private GraphicObject ghostGrObj = null;

    /**
     * True while a drag step has actually changed or previewed something; press, click, release,
     * mouse entry and mouse move set it back to false.
     */
    private boolean isInAction = false;

    /**
     * The cursor is fetched before gp is assigned because it comes from the global Graph object,
     * not from the panel.
     */
    public ObjectEditor(final GraphicPanel gp) {
        crossCursor = Graph.it().getGraphCursor().getCursor("cross_cursor", 8, 8);

        this.gp = gp;
        // Runs on every construction, so the editing object settings are reinitialised whenever a
        // new editor is built.
        EditingObjectSettings.setInitialEditingObjectSettings();
    }

    /**
     * Model coordinate of the previous step, used for incremental moves: a step's delta is the
     * current coordinate minus oldXY. For example, press at (10, 5) and drag to (12, 4) moves the
     * selection by (2, -1), and oldXY becomes (12, 4). It is set by getActualCoord on press, by
     * every drag step in move mode, and on release.
     */
    double[] oldXY = new double[2];

    /**
     * Lets callers tell whether the current drag is changing something, so they can react to an
     * edit in progress.
     */
    public boolean isInAction() {
        return isInAction;
    }

    /**
     * Dispatches a press by editing mode and modifiers: it either selects a point, starts a point
     * drag, prepares a move, rotation or scaling, starts a new contour, or hands the press to the
     * cutter clone selection. Except in the early-return cases, it ends by switching to the cross
     * cursor.
     */
    public void theMousePressed(MouseEvent mev) {
        isInAction = false;

        // Without a recorded press point there is no position to select at, so the press is
        // ignored.
        if (gp.gPt.getPressPoint() == null) return;

        this.mev = mev;
        // getModifiers returns the old InputEvent masks: 16 is BUTTON1, 4 is BUTTON3, 1 SHIFT, 2
        // CTRL and 8 ALT, so 17 means left button with Shift.
        int modInt = this.mev.getModifiers();
        // Every right-button combination (4 plus any of 1, 2 and 8) stops here; theMouseClicked
        // shows the popup menu for those instead.
        if (modInt==4 || modInt==12 || modInt==6 || modInt==5 ||
            modInt==14 || modInt==7 || modInt==15 || modInt==13
            ) return;
        // only left-button presses are handled, with or without modifier keys
        if (modInt!=16 && modInt!=24 && modInt!=18 && modInt!=17 &&
            modInt!=26 && modInt!=19 && modInt!=27 && modInt!=25
            ) return;
        // In modes 376 and 374, in mode 373, and in mode 379 while there is no cutter clone yet,
        // the press is consumed here; only mode 373 does anything with it.
        if (gp.getEditingMode() == 376 ||
            gp.getEditingMode() == 374 ||
            gp.getEditingMode() == 373 ||
            (gp.getEditingMode() == 379 && gp.getOverlayObjects().getCutterObjClone() == null)
            ) {
            if (gp.getEditingMode() == 373) {
                // In mode 373, Shift with a point already selected drags that point straight to
                // the press position; any other allowed press reselects.
                if (gp.getCurGraphObj().getGOState().getSelectedPoint() != null && modInt==17) {
                    dragOperation(MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getPressPoint(), gp), mev);
                    gp.draw(3);
                }
                else {
                    choosePoints(gp.gPt.getPressPoint(), null);
                    gp.draw(3);
                }
            }
            return;
        }
        // Plain left press with no modifier keys.
        if (modInt==16) {
            // Move mode is prepared only when no point is selected; with a selected point the
            // press belongs to point editing instead.
            if ((Graph.it().getObjectsChoiceAction().isPressed() || Graph.it().getContoursChoiceAction().isPressed()) &&
                    (gp.getCurGraphObj() == null || gp.getCurGraphObj().getGOState().getSelectedPoint() == null)) {
                if (Graph.it().getObjectsChoiceAction().isPressed())
                    prepairObjectForMove();
                else if (Graph.it().getContoursChoiceAction().isPressed()) {
                    if (gp.getCurGraphObj() != null && gp.getCurGraphObj().getGOState().getSelectedContour() != null) {
                        // A copy of the contour's bound minimum is kept so theMouseReleased can
                        // compute how far the contour moved and record the move-back undo step.
                        gp.getCurGraphObj().getGOState().setMinPointInBoundForUndo(CoordinateFactory.newAdvancedCoordinate(gp.getCurGraphObj().getGOState().getSelectedContour().getBound().getMin()));
                    }
                }
            }

            // The rotator is anchored at the press point on the selected contour, or on the whole
            // object when no contour is selected; it is stored under "rotator" on the action,
            // where drag steps adjust it and the release completes and clears it.
            if (Graph.it().getRotationChoiceAction().isPressed()) {
                // With no current object or no contours, nothing is prepared and the code
                // continues to the creation checks below.
                if (gp.getCurGraphObj() != null && gp.getCurGraphObj().numContours() > 0) {
                    GraphicFeature feature = gp.getCurGraphObj().getGOState().getSelectedContour() != null
                            ? gp.getCurGraphObj().getGOState().getSelectedContour() : gp.getCurGraphObj();
                    Graph.it().getRotationChoiceAction().putValue("rotator", new RotationChoiceAction.Rotator(gp, feature, mev.getPoint()));
                    setCrossCursor();
                    return;
                }
            }
            else if (Graph.it().getScalingChoiceAction().isPressed()) {
                // Same scheme as rotation, stored under "scaler" for theMouseDragged and
                // theMouseReleased.
                if (gp.getCurGraphObj() != null && gp.getCurGraphObj().numContours() > 0) {
                    GraphicFeature feature = gp.getCurGraphObj().getGOState().getSelectedContour() != null
                            ? gp.getCurGraphObj().getGOState().getSelectedContour() : gp.getCurGraphObj();
                    Graph.it().getScalingChoiceAction().putValue("scaler", new ScalingChoiceAction.Scaler(gp, feature, mev.getPoint()));
                    setCrossCursor();
                    return;
                }
            }
            else {
                strChosenPressedAction = (String)ActionGetter.getSpecificActions(Graph.it(), "graph.res.none22", 0).getActionGroup().getPressedAction().getValue("me");
            }

            // Reads the name of the pressed creation action again, whichever branch above ran, so
            // the checks below see the current choice.
            strChosenPressedAction = (String)ActionGetter.getSpecificActions(Graph.it(), "graph.res.none22", 0).getActionGroup().getPressedAction().getValue("me");

            // Only the creation actions lead further; any other pressed action leaves the press
            // with just the cursor change.
            if (strChosenPressedAction.equals("createGPPointsAction")||
                strChosenPressedAction.equals("createGPLineStringAction")||
                strChosenPressedAction.equals("createGPPolygonAction")||
                strChosenPressedAction.equals("createGPTextAction")||
                strChosenPressedAction.equals("createGPImageAction")) {
                // In mode 379 with a cutter clone present, the press selects a vertex of the clone
                // rather than of the current object.
                if (gp.getEditingMode() == 379) {
                    if (gp.getOverlayObjects().getCutterObjClone() != null) {
                        cutterObjCloneChoosePoint(gp.gPt.getPressPoint(), modInt);
                        return;
                    }
                }
                // Rotation or scaling can still be pressed here only when the current object was
                // missing or had no contours, and then nothing is selected.
                if (Graph.it().getRotationChoiceAction().isPressed()) {
                }
                else if (Graph.it().getScalingChoiceAction().isPressed()) {
                }
                else {
                    // When PCS flag 653001 is set, selection on press is skipped and
                    // theMouseReleased handles the gesture.
                    if ((Graph.it().getPCS().get(653001) == false)) {
                        choosePoints(gp.gPt.getPressPoint(), null);
                    }
                }
            }
        }
        else if (modInt==17 && !Graph.it().getRotationChoiceAction().isPressed() && !Graph.it().getScalingChoiceAction().isPressed()) {
            // Shift-left press starts a new contour for the chosen creation action; the image
            // action is not in this list, so Shift-press never starts a raster.
            strChosenPressedAction = (String)ActionGetter.getSpecificActions(Graph.it(), "graph.res.none22", 0).getActionGroup().getPressedAction().getValue("me");
            if (strChosenPressedAction.equals("createGPPointsAction")||
                strChosenPressedAction.equals("createGPLineStringAction")||
                strChosenPressedAction.equals("createGPPolygonAction")||
                strChosenPressedAction.equals("createGPTextAction")) {
                if (gp.getEditingMode() == 379) {
                    if (gp.getOverlayObjects().getCutterObjClone() != null) {
                        cutterObjCloneChoosePoint(gp.gPt.getPressPoint(), modInt);
                        return;
                    }
                }
                // The same PCS flag that blocks selection on a plain press also blocks contour
                // creation here.
                if ((Graph.it().getPCS().get(653001) == false))
                    createNewContour(strChosenPressedAction, gp.gPt.getPressPoint());
            }
        }

        // Every path that reaches the end, including presses that changed nothing, switches to the
        // cross cursor.
        setCrossCursor();
    }

    /**
     * Selects vertices on a polygon of the cutter clone: plain left marks one vertex active, and
     * Shift-left on a second vertex selects it and builds the branch between the two. Any other
     * modifier is ignored, and each accepted press first drops the old branch and disables the
     * branch actions.
     */
    public void cutterObjCloneChoosePoint(final Point pressPoint, int modInt) {
        if (modInt!=16 && modInt!=17) return;
        gp.getOverlayObjects().setCutterObjCloneBranch(null);
        Graph.it().getInvertBranchDirectionAction().setEnabled(false);
        Graph.it().getFinishBranchCopyAction().setEnabled(false);
        // The tolerance rectangle around the press point is used for both the primitive and the
        // coordinate lookup.
        BoundRect bRect = EdCrStat.getExpansion(pressPoint, gp);
        GraphicPrimitive prmtv = EdCrStat.getSelPrmtvByBoundRect(gp.getOverlayObjects().getCutterObjClone(), gp.getScale(), bRect, null);
        Coordinate closeness = EdCrStat.getSelCoordByBoundRect(gp.getOverlayObjects().getCutterObjClone(), gp.getScale(), bRect);
        if (prmtv != null) {
            // Only a press on an actual vertex of a polygon proceeds; a press on anything else
            // just redraws.
            if (prmtv instanceof GPPolygon && closeness != null && (prmtv.getPointIndex(closeness) != -1)) {
            }
            else {
                gp.draw(3);
                return;
            }
        }
        else {
            gp.draw(3);
            return;
        }
        // Counts vertices already marked as active or selected; the cases 0, 1 and 2 are handled
        // and anything larger is reported as an error.
        int activePointsTotal = 0;
        Iterator iter = prmtv.getPoints();
        Coordinate aPnt;
        while (iter.hasNext()) {
            aPnt = (Coordinate)iter.next();
            if (aPnt.isSelected(false) || aPnt.isActive(false)) activePointsTotal++;
        }
        if (activePointsTotal == 0) {
            // First vertex: plain left marks it active, while Shift with nothing marked changes
            // nothing.
            if (modInt==16) closeness.setActive(true, false);
            gp.draw(3);
            return;
        }
        else if (activePointsTotal == 1) {
        }
        else if (activePointsTotal == 2) {
            // With two marked, every vertex is cleared and only the active one is marked again.
            // For example, A active and B selected leaves just A active, so the steps below start
            // from a single anchor.
            Coordinate aPntClos = null;
            iter = prmtv.getPoints();
            while (iter.hasNext()) {
                aPnt = (Coordinate)iter.next();
                if (aPnt.isActive(false)) aPntClos = aPnt;
                aPnt.setSelected(false, true);
                aPnt.setActive(false, true);
            }
            aPntClos.setActive(true, true);
        }
        else {
            try {
                throw new GraphicException(GraphicErrors.G_THIS_SHOULD_NEVER_HAPPEN, "This should never happen");
            }
            catch (Exception exc) {
                Graph.it().errorMe(exc, "34f0ffbb7964fee9", null);
                gp.draw(3);
                return;
            }
        }
        // Plain left restarts the choice with only the pressed vertex active.
        if (modInt == 16) {
            iter = prmtv.getPoints();
            while (iter.hasNext()) {
                aPnt = (Coordinate)iter.next();
                aPnt.setSelected(false, true);
                aPnt.setActive(false, true);
            }
            closeness.setActive(true, true);
        }
        else if (modInt == 17) {
            // Pressing the already selected vertex again with Shift changes nothing.
            if (closeness.isSelected(false) == false) {
                closeness.setSelected(true, true);
                Coordinate aPnt2 = null;
                iter = prmtv.getPoints();
                while (iter.hasNext()) {
                    aPnt = (Coordinate)iter.next();
                    // The other end is the first active vertex that is not the pressed one; one
                    // exists because the count was at least 1 at this point.
                    if (aPnt.isActive(false) && aPnt != closeness) {aPnt2 = aPnt; break;}
                }
                // the branch ends are swapped unless the contour has positive signed area
                if (GraphicMath.getStaticInstance().signedAreaOfPathIterator(prmtv.getJavaPrimitive(-1d).getPathIterator(null)) > 0) {
                }
                else {
                    Coordinate tmp = closeness;
                    closeness = aPnt2;
                    aPnt2 = tmp;
                }
                // Builds the branch from the possibly swapped ends, so pnt1 and pnt2 follow the
                // contour's orientation.
                makeBranch(prmtv, closeness, aPnt2);
            }
        }
        gp.draw(3);
    }

    /**
     * Builds the cutter clone's branch as two line strings that split the polygon ring at pnt1 and
     * pnt2. lnStr1 runs forward from pnt1 to pnt2, and lnStr2 runs forward from pnt2 round to
     * pnt1. For example, with points P0..P4, pnt1 = P1 and pnt2 = P3, lnStr1 is P1, P2, P3 and
     * lnStr2 is P3, P4, P0, P1. Both strings hold new coordinates copied from the clone.
     */
    private void makeBranch(GraphicPrimitive prmtv, final Coordinate pnt1, final Coordinate pnt2) {
        gp.getOverlayObjects().setCutterObjCloneBranch(new GraphicObject());
        gp.getOverlayObjects().getCutterObjCloneBranch().setParent(gp.getOverlayObjects().getCutterObjClone().getParent());
        ObjectSettings objSettings = new ObjectSettings();
        gp.getOverlayObjects().getCutterObjCloneBranch().setSettings(objSettings);
        // The clone is drawn thin (0.1) and the branch thicker (0.8) so the branch stands out over
        // it.
        gp.getOverlayObjects().getCutterObjClone().getSettings(false).setLineSize(new Float(0.1f));
        objSettings.setLineSize(new Float(0.8f));
        GPLineString lnStr1 = new GPLineString();
        GPLineString lnStr2 = new GPLineString();
        ArrayList pnts1Sorted = (ArrayList)prmtv.getPointsList().clone();
        ArrayList pnts2Sorted = (ArrayList)prmtv.getPointsList().clone();
        // Rotating by numPoints minus pnt1's index puts pnt1 first: with five points and index 1
        // the distance is 4, giving P1, P2, P3, P4, P0.
        Collections.rotate(pnts1Sorted, prmtv.numPoints()-prmtv.getPointIndex(pnt1));
        Coordinate aPnt = null;
        for (int a=0; a<pnts1Sorted.size(); a++) {
            aPnt = (Coordinate)pnts1Sorted.get(a);
            lnStr1.addPoint(CoordinateFactory.newAdvancedCoordinate(aPnt.getX(), aPnt.getY()));
            // Identity comparison ends the first string at pnt2 itself, including it.
            if (aPnt == pnt2) {break;}
        }
        int a = 0;
        // Rotates right one place at a time until pnt2 leads; equals is used here, not identity.
        while (pnts2Sorted.get(0).equals(pnt2) == false) {
            Collections.rotate(pnts2Sorted, 1);
            if (a > Long.MAX_VALUE) {
                try {
                    throw new GraphicException(GraphicErrors.G_THIS_SHOULD_NEVER_HAPPEN, "This should never happen");
                }
                catch (Exception exc) {
                    Graph.it().errorMe(exc, "364884b6e9b3da49", null);
                    return;
                }
            }
            a++;
        }
        int b = 0;
        AdvancedCoordinate newPnt;
        // The do-while copies from pnt2 up to and including the first copy equal to pnt1, so both
        // strings share their end points.
        do {
            aPnt = (Coordinate)pnts2Sorted.get(b);
            newPnt = CoordinateFactory.newAdvancedCoordinate(aPnt.getX(), aPnt.getY());
            lnStr2.addPoint(newPnt);
            b++;
            if (b > Long.MAX_VALUE) {
                try {
                    throw new GraphicException(GraphicErrors.G_THIS_SHOULD_NEVER_HAPPEN, "This should never happen");
                }
                catch (Exception exc) {
                    Graph.it().errorMe(exc, "367fa91bab5df8cd", null);
                    return;
                }
            }
        }
        while (newPnt.equals(pnt1) == false);

        // The order matters: lnStr1 becomes contour 0 and is the only one given red line settings;
        // lnStr2 keeps the object settings.
        gp.getOverlayObjects().getCutterObjCloneBranch().addContour(lnStr1, true);
        gp.getOverlayObjects().getCutterObjCloneBranch().addContour(lnStr2, true);
        LineSettings lineSetts = new LineSettings();
        lnStr1.setSettings(lineSetts);
        lineSetts.setLineColor(new Integer(Color.red.getRGB()));
        // The branch actions are enabled only while a branch exists; killCutterObj and the next
        // accepted clone press disable them again.
        Graph.it().getInvertBranchDirectionAction().setEnabled(true);
        Graph.it().getFinishBranchCopyAction().setEnabled(true);
    }

    /**
     * Handles one drag step. Depending on the pressed choice action it moves the selected contour
     * or the whole object, advances a rotation or scaling, drags a vertex, or stretches a
     * caption's second point. The current object must exist and be in editing.
     */
    public void theMouseDragged(MouseEvent mev) {
        // Drag steps before a current point is recorded are ignored.
        if (gp.gPt.getCurrPoint() == null) return;
        this.mev = mev;
        if (gp.getCurGraphObj() == null) return;
        if (!gp.getCurGraphObj().isEditingNow()) {
            System.out.print("Error: ObjectEditor.theMouseDragged : ! gp.getCurGraphObj().isEditingNow() : this should never happen");
            return;
        }
        // A panel of zero size cannot map screen points to coordinates, so the step is dropped
        // with a console message.
        if (gp.getWidth() <= 0 || gp.getHeight() <= 0) {
            System.out.print("Error: ObjectEditor.theMouseDragged : gp.getWidth() <= 0 || gp.getHeight() <= 0 : this should never happen");
            return;
        }

        int modInt = mev.getModifiers();
        // The drag position in model coordinates of the map's current CRS, used by every branch
        // below.
        Coordinate thisCoord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getCurrPoint(), gp);

        // Move mode works only while no point is selected; in both cases oldXY is still updated
        // and the method returns, so point dragging never runs in move mode.
        if (Graph.it().getObjectsChoiceAction().isPressed() || Graph.it().getContoursChoiceAction().isPressed()) {
            if (gp.getCurGraphObj() == null || gp.getCurGraphObj().getGOState().getSelectedPoint() == null) {
                if (Graph.it().getContoursChoiceAction().isPressed()) {
                    GraphicPrimitive prmtv = gp.getCurGraphObj().getGOState().getSelectedContour();
                    if (prmtv != null) {
                        // Moves by the delta since the previous step, not since the press, so each
                        // step adds only the latest movement.
                        prmtv.move(thisCoord.getX()-oldXY[0], thisCoord.getY()-oldXY[1]);
                    }
                    isInAction = true;
                }
                else if (Graph.it().getObjectsChoiceAction().isPressed()) {
                    // The whole object moves only while one of its contours is selected.
                    if (gp.getCurGraphObj().getGOState().getSelectedContour() != null) {
                        gp.getCurGraphObj().move(thisCoord.getX()-oldXY[0], thisCoord.getY()-oldXY[1]);
                    }
                    isInAction = true;
                }
            }
            // Hole handling is switched off during the move and switched back on in
            // theMouseReleased.
            GraphicObject.setHoles(gp.getCurGraphObj(), false);
            gp.draw(3);
            // Updated even when nothing moved, so the next delta is measured from this step.
            oldXY[0] = thisCoord.getX();
            oldXY[1] = thisCoord.getY();
            return;
        }
        if (Graph.it().getRotationChoiceAction().isPressed()) {
            // Without a rotator stored by the press there is nothing to adjust.
            if (Graph.it().getRotationChoiceAction().getValue("rotator") == null) return;
            ((RotationChoiceAction.Rotator)Graph.it().getRotationChoiceAction().getValue("rotator")).justifyRotation(mev.getPoint());
            // Only image borders are drawn while rotating; theMouseReleased resets this flag.
            gp.getMMap().getDrawParameters().onlyImageBorder = true;
            isInAction = true;
            gp.draw(3);
            return;
        }
        else if (Graph.it().getScalingChoiceAction().isPressed()) {
            if (Graph.it().getScalingChoiceAction().getValue("scaler") == null) return;
            ((ScalingChoiceAction.Scaler)Graph.it().getScalingChoiceAction().getValue("scaler")).justifyScaling(mev.getPoint());
            gp.getMMap().getDrawParameters().onlyImageBorder = true;
            isInAction = true;
            gp.draw(3);
            return;
        }
        else if (modInt==16) {
            dragOperation(thisCoord, mev);
        }
        // While a caption is being placed, its second coordinate follows the cursor; the first was
        // stored by createNewContour on a Shift press.
        if (strChosenPressedAction.equals("createGPTextAction") && gp.getCurGraphObj().getGOState().getCaptCoord1() != null) {
            gp.getCurGraphObj().getGOState().setCaptCoord2(MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getCurrPoint(), gp));
            isInAction = true;
            gp.draw(3);
            return;
        }
    }

    /**
     * Applies one drag step to the selected point of the selected contour; it needs a selected
     * contour, a selected point and a coordIx other than -1. Polygons and inner line vertices get
     * an XOR ghost of the point's neighbours; end points of lines extend the line when PCS flag
     * 652950 is set; otherwise the point simply follows the cursor.
     */
    private void dragOperation(final Coordinate curr2dPoint, MouseEvent mev) {
        if (gp.getCurGraphObj() == null || gp.getCurGraphObj().getGOState() == null) return;
        GraphicPrimitive prmtv = gp.getCurGraphObj().getGOState().getSelectedContour();
        Coordinate selPoint = gp.getCurGraphObj().getGOState().getSelectedPoint();
        if (prmtv == null || selPoint == null) return;
        if (gp.getCurGraphObj().getGOState().getCoordIx() == -1) return;

        // An older coordinate is stored when a point is selected, so the renderer also shows where
        // the point started.
        if (gp.getCurGraphObj().getGOState().getOlderCoord() != null) {
            gp.getCurGraphObj().getGOState().setIsToDrawOldCoord(true);
        }
        // The neighbour triplet is cloned before the point moves, so the ghost line shows the
        // position before this step, and swapTheGuts keeps it as the ghost to erase on the next
        // step.
        if (prmtv instanceof GPPolygon) {
            isInAction = true;
            GraphicObject gObj = new GraphicObject();
            Coordinate[] neigh = prmtv.getNeighborCoordinates(null, gp.getCurGraphObj().getGOState().getCoordIx());
            DrawParameters pars = gp.getMMap().getDrawParameters();
            pars = drawGhostGraphicObject(gObj, prmtv, neigh[0].clone(), neigh[1].clone(), neigh[2].clone(), pars);
            selPoint.setX(curr2dPoint.getX());
            selPoint.setY(curr2dPoint.getY());
            gp.drawGraphicObject(gObj, pars);
            ghostGrObj.swapTheGuts(gObj, null);
            return;
        }
        // This path is taken when PCS flag 652950 is set and the contour is neither text nor
        // image.
        if (Graph.it().getPCS().get(652950) == true && !(prmtv instanceof GPText) && !(prmtv instanceof GPImage)) {
            if (prmtv instanceof GPText) {
            }
            else if (prmtv.numPoints() > 2 && selPoint != prmtv.getPoint(0) && selPoint != prmtv.getPoint(prmtv.numPoints()-1)) {
                isInAction = true;
                GraphicObject gObj = new GraphicObject();
                Coordinate[] neigh = prmtv.getNeighborCoordinates(null, gp.getCurGraphObj().getGOState().getCoordIx());
                DrawParameters pars = gp.getMMap().getDrawParameters();
                pars = drawGhostGraphicObject(gObj, prmtv, neigh[0].clone(), neigh[1].clone(), neigh[2].clone(), pars);
                selPoint.setX(curr2dPoint.getX());
                selPoint.setY(curr2dPoint.getY());
                gp.drawGraphicObject(gObj, pars);
                ghostGrObj.swapTheGuts(gObj, null);
                return;
            }
            else {
                // dragging an end point extends the line with a new point
                gp.getCurGraphObj().getGOState().setIsExtending(true);
                // On the first step of an extension, a copy of the end point is inserted after it
                // and becomes the selected point; JumpCoord marks that the insert is done, so
                // later steps only move points. On a double-click drag nothing is inserted. For
                // example, dragging the last point of a three-point line sets coordIx from 2 to 3
                // and inserts at index 3, so the line has four points.
                if (gp.getCurGraphObj().getGOState().getJumpCoord() == null) {
                    gp.getCurGraphObj().getGOState().setCoordIx(gp.getCurGraphObj().getGOState().getCoordIx()+1);
                    gp.getCurGraphObj().getGOState().setJumpCoord(CoordinateFactory.newAdvancedCoordinate(selPoint.getX(), selPoint.getY()));
                    try {
                        // Insert failures are reported and the gesture continues with the copy
                        // still selected.
                        if (mev.getClickCount()<2) prmtv.insertPoint(gp.getCurGraphObj().getGOState().getCoordIx(), gp.getCurGraphObj().getGOState().getJumpCoord());
                    }
                    catch (GraphicException ge) {
                        Graph.it().errorMe(ge, "56c2986de6e31a3e", null);
                    }
                    gp.getCurGraphObj().getGOState().setSelectedPoint(gp.getCurGraphObj().getGOState().getJumpCoord()); selPoint = gp.getCurGraphObj().getGOState().getJumpCoord();
                }
                // Dragging the first point gives coordIx 1 after the insert, so the original point
                // at index 0 follows the cursor while the copy at index 1 stays at the old start.
                if (gp.getCurGraphObj().getGOState().getCoordIx() == 1) {
                    isInAction = true;
                    GraphicObject gObj = new GraphicObject();
                    // The ghost runs from the stationary copy at index 1 to the cursor.
                    Coordinate neigh1 = gp.getCurGraphObj().getGOState().getSelectedContour().getPoint(1).clone();
                    Coordinate neigh2 = curr2dPoint.clone();
                    DrawParameters pars = gp.getMMap().getDrawParameters();
                    pars = drawGhostGraphicObject(gObj, prmtv, neigh1, neigh2, null, pars);
                    EdCrStat.replacePoint(prmtv, gp.getCurGraphObj().getGOState().getCoordIx()-1, curr2dPoint);
                    gp.drawGraphicObject(gObj, pars);
                    ghostGrObj.swapTheGuts(gObj, null);
                    gp.getCurGraphObj().getGOState().setSelectedPoint(selPoint = curr2dPoint);
                }
                else if (gp.getCurGraphObj().getGOState().getCoordIx() == prmtv.numPoints()-1) {
                    isInAction = true;
                    GraphicObject gObj = new GraphicObject();
                    Coordinate neigh1 = gp.getCurGraphObj().getGOState().getSelectedContour().getPoint(gp.getCurGraphObj().getGOState().getCoordIx()-1).clone();
                    Coordinate neigh2 = curr2dPoint.clone();
                    DrawParameters pars = gp.getMMap().getDrawParameters();
                    pars = drawGhostGraphicObject(gObj, prmtv, neigh1, neigh2, null, pars);
                    EdCrStat.replacePoint(prmtv, gp.getCurGraphObj().getGOState().getCoordIx(), curr2dPoint);
                    gp.drawGraphicObject(gObj, pars);
                    ghostGrObj.swapTheGuts(gObj, null);
                    // The selected point becomes the cursor coordinate itself and is numbered with
                    // the new point count.
                    gp.getCurGraphObj().getGOState().setSelectedPoint(selPoint = curr2dPoint); selPoint.setCoordNum(prmtv.numPoints());
                }
            }
        }
        else {
            // The point takes the cursor position directly, without a ghost.
            selPoint.setX(curr2dPoint.getX());
            selPoint.setY(curr2dPoint.getY());
            isInAction = true;
            if (prmtv instanceof GPText) {
                GPText txt = (GPText)prmtv;
                ((TextSettings)txt.getSettings(false)).setAngle(Math.toDegrees(Math2.getAngle(txt.getPoint(0), txt.getPoint(1))));
                isInAction = true;
                gp.getCurGraphObj().recalculateBound();
                gp.draw(3);
            }
            else if (prmtv instanceof GPImage) {
                // Images are drawn as borders only until theMouseReleased resets the flag.
                gp.getMMap().getDrawParameters().onlyImageBorder = true;
                gp.getCurGraphObj().recalculateBound();
                gp.draw(3);
            }
        }
    }

    /**
     * Builds gObj as a two- or three-point ghost line and prepares the map's shared DrawParameters
     * for immediate XOR drawing on the panel. If a ghost exists from the previous step, it is
     * drawn again to erase it; otherwise an empty ghost is created, to be filled by the caller's
     * swapTheGuts. The same DrawParameters object is returned, changed in place: full draw
     * strategy, text points on, no transform, and the panel's Graphics.
     */
    private DrawParameters drawGhostGraphicObject(GraphicObject gObj, GraphicPrimitive prmtv, Coordinate neigh1, Coordinate neigh2, Coordinate neigh3, DrawParameters pars) {
        ObjectSettings objSettings = null;
        LineSettings lineSetts = null;
        try {
            // The object settings are cloned for the ghost; the contour's line settings are used
            // as they are.
            objSettings = (ObjectSettings)gp.getCurGraphObj().getSettings(false).clone();
            lineSetts = (LineSettings)prmtv.getSettings(false);
        }
        catch (CloneNotSupportedException exc) {
            // If cloning fails the error is reported and gObj receives null settings.
            Graph.it().errorMe(exc, "3cdfae55a7cb8b9b", null);
        }
        gObj.setSettings(objSettings);
        GPLineString lnStr = new GPLineString();
        lnStr.addPoint(neigh1);
        lnStr.addPoint(neigh2);
        if (neigh3 != null) lnStr.addPoint(neigh3);
        // Points are added before the line becomes a contour, and the Java primitive is reset
        // below so the new shape is used.
        gObj.addContour(lnStr, true);
        lnStr.setSettings(lineSetts);
        gObj.setParent(gp.getCurGraphObj().getParent());
        gObj.resetJavaPrimitive();
        pars.drawStrategy = GraphicFeatureRenderer.FULL_DRAW_STRATEGY;
        pars.isDrawTextPoints = true;
        pars.transform = null;
        // Draws directly with the panel's Graphics rather than through a repaint, so the ghost
        // appears immediately.
        pars.g = (Graphics2D)gp.getGraphics();
        gObj.setCreateCoordsTexts(false);
        // in XOR mode drawing the previous ghost again erases it
        pars.g.setXORMode(Color.GREEN.brighter().brighter().brighter().brighter());
        // The stored ghost gets the current settings before it is redrawn, so the XOR pass uses
        // the same colours that drew it.
        if (ghostGrObj != null) {
            ghostGrObj.setSettings(objSettings);
            ghostGrObj.getContour(0).setSettings(lineSetts);
            gp.drawGraphicObject(ghostGrObj, pars);
        }
        else {
            // On the first step there is nothing to erase; the new empty ghost takes the current
            // object's parent.
            ghostGrObj = new GraphicObject();
            ghostGrObj.setParent(gp.getCurGraphObj().getParent());
        }
        return pars;
    }

    /**
     * Handles a completed click. Right-button clicks open a popup menu. Otherwise the click may
     * create an empty object in mode 379, open caption settings on a double click, pick a new
     * cutter in the cutter modes, or snap the selected point on a double click. Unless an early
     * return is taken, it ends by clearing the extension state.
     */
    public void theMouseClicked(MouseEvent mev) {
        isInAction = false;

        int modInt = mev.getModifiers();
        // The same right-button combinations that theMousePressed ignores open the popup here.
        if (modInt==4 || modInt==12 || modInt==6 || modInt==5 ||
            modInt==14 || modInt==7 || modInt==15 || modInt==13
            ) {
            showEditCreatePopupMenu(mev);
            return;
        }

        if (gp.gPt.getReleasePoint() == null) return;

        // In mode 379 without a current object, a click creates an empty object through undo,
        // makes it active in the active layer and caches it there.
        if (gp.getEditingMode() == 379 && gp.getCurGraphObj() == null) {
            GraphicObject gObj = new GraphicObject();
            Graph.it().getGen().undoFuncs.createObject(gObj, gp);
            NewObjKeeper.setActiveObject(gObj, gp.getMMap(), gp.getMMap().getActiveLayer().getId());
            gp.getMMap().addObjectToCache(gObj, ((ClientLayerValue)gObj.getParent()).getId(), true);
            gp.getMMap().setActiveObject(gp.getCurGraphObj());
        }
        else {
            // A double click on a selected caption opens its settings dialog, and the panel is
            // redrawn with draw(4) if the dialog returns a nonzero result.
            if (mev.getClickCount() == 2) {
                if (gp.getCurGraphObj() != null && gp.getCurGraphObj().getGOState() != null) {
                    if (gp.getCurGraphObj().getGOState().getSelectedContour() != null) {
                        if (gp.getCurGraphObj().getGOState().getSelectedContour() instanceof GPText) {
                            if (Graph.it().getPaintSettingsViewer().work("Настройки подписи", gp.getCurGraphObj().getGOState().getSelectedContour()) != 0) {
                                gp.draw(4);
                            }
                        }
                    }
                }
            }

            // Skipped while a popup menu is open or no object is being edited; this check runs
            // only outside the mode 379 creation branch above.
            if (disregardMouseEvent()) return;
        }

        if (mev.getButton() == MouseEvent.BUTTON3) return;
        // In the cutter modes, mode 379 stops when a cutter exists and no new one is found; in 376
        // and 374 the result is ignored. doTheCutterObj then restyles whichever cutter is current.
        if (gp.getEditingMode() == 376 ||
            gp.getEditingMode() == 374 ||
            gp.getEditingMode() == 379) {
            if (gp.getOverlayObjects().getCutterObj() != null) {
                if (gp.getEditingMode() == 379) {
                    if (!attemptToFindNewCutterObj()) return;
                }
                else {
                    if (attemptToFindNewCutterObj()) {
                    }
                }
            }
            else {
                attemptToFindNewCutterObj();
            }
            doTheCutterObj();
        }

        // Mode 373 needs no further click handling, since its selection happened on press.
        if (gp.getEditingMode() == 373) {
            return;
        }

        Coordinate newCoord;
        // Double-click snapping applies only while automatic stick points are off; the search box
        // half-width is the sensitivity divided by the scale, so a sensitivity of 10 at scale 2
        // gives a box 10 units wide around the press coordinate.
        if (mev.getClickCount()==2 && Graph.it().optionsValue.getStickPoints() == false && Graph.it().is(true)) {
            if (gp.gPt.getPressPoint() != null && gp.getCurGraphObj().getGOState().getSelectedPoint() != null) {
                newCoord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getPressPoint(), gp);
                if (newCoord != null) {
                    Coordinate mouseFixedcrd = gp.getCurGraphObj().getGOState().getSelectedPoint();
                    double d = Graph.it().getGen().stickPointsSensitivity;
                    d = d/gp.getScale();
                    BoundRect bnRect = new BoundRect(
                            newCoord.getX()-d,
                            newCoord.getY()-d,
                            newCoord.getX()+d,
                            newCoord.getY()+d
                    );
                    Coordinate closestC = null;
                    try {
                        // getAttach searches within the box, globally if that option is on,
                        // passing the current object to the search.
                        closestC = gp.getMMap().getAttach(bnRect, Graph.it().optionsValue.getGlobalSearch(), gp.getCurGraphObj());
                    }
                    catch (Exception e) {
                        // Search errors are shown, and closestC stays null so no snap happens.
                        Graph.it().showError(e);
                    }
                    // getActualCoord also resets the pressed coordinate and oldXY; the snap
                    // happens only if the press landed on the selected point itself.
                    if (closestC != null && getActualCoord(gp.gPt.getPressPoint()).equals(gp.getCurGraphObj().getGOState().getSelectedPoint())) {
                        mouseFixedcrd.setX(closestC.getX());
                        mouseFixedcrd.setY(closestC.getY());
                        gp.getCurGraphObj().recalculateBound();
                        gp.draw(4);
                    }
                }
            }
        }

        // Reached on every path that did not return earlier; it needs a current object, which the
        // checks above do not all guarantee.
        resetExtendingState();
    }

    /**
     * Loads a raster file into a new image contour that covers the visible screen area; any
     * failure shows a message box and is reported.
     */
    public void openRasterFromFile(File rasterFile) {
        try {
            String rasterName = rasterFile.getName();
            String rasterPath = rasterFile.getParent();
            // The visible bound at the current scale and centre becomes the raster's initial
            // placement.
            BoundRect bRect = ProjectionTransform.calculateScreenBound(gp.getMMap().getCurrentCRS(), gp.getWidth(), gp.getHeight(), gp.getCenter(), gp.getScale());
            // The null screen point is allowed because the image branch of createNewContour uses
            // no coordinate; this call also sets rasterContainer for the next line.
            createNewContour("createGPImageAction", null);
            rasterContainer.initRaster(rasterName, rasterPath, bRect, NewObjKeeper.getNewObjIdx(), gp.getMMap().getActiveLayer());
        }
        catch (Exception exc) {
            JOptionPane.showMessageDialog(Graph.it().frame, "Не удалось открыть файл", "Внимание!", JOptionPane.ERROR_MESSAGE);
            Graph.it().errorMe(exc, "11da09e41e3c9839", null);
        }
    }

    /**
     * Looks for objects under the release point and makes the first hit the new cutter, preferring
     * the second result list over the first. The current object is removed from the candidates. It
     * returns true only when the cutter was replaced; several hits are kept in cutterObjArr and
     * enable the next object action.
     */
    private boolean attemptToFindNewCutterObj() {
        List[] co1 =
            gp.getMMap().findObjects(new Area(EdCrStat.getExpansion(gp.gPt.getReleasePoint(), gp).getRect()),
            Graph.it().optionsValue.getGlobalSearch());
            // The current object is removed from both lists, but from the second only when the
            // first is non-empty.
            if (co1[0] != null && co1[0].size()>0) {
                if (co1[0].contains(gp.getCurGraphObj())) {
                    co1[0].remove(gp.getCurGraphObj());
                }
                if (co1[1] != null && co1[1].size()>0) {
                    if (co1[1].contains(gp.getCurGraphObj())) co1[1].remove(gp.getCurGraphObj());
                }
            }
            if (co1[1] != null && co1[1].size()>0) {
                GraphicObject gObj = (GraphicObject)co1[1].get(0);
                // Here the candidate's graph id is compared with the clone's id, while the branch
                // for the first list compares with the cutter's id; a candidate list that already
                // contains the current cutter never replaces it when cutterObjArr is set.
                if (gp.getOverlayObjects().getCutterObj() == null || (gObj.getGraphId() != gp.getOverlayObjects().getCutterObjClone().getGraphId() &&
                    (gp.getOverlayObjects().getCutterObjArr() == null || co1[1].contains(gp.getOverlayObjects().getCutterObj()) == false))) {
                    // The old cutter, clone and branch are all cleared before the new cutter is
                    // set.
                    killCutterObj();
                    gp.getOverlayObjects().setCutterObj(gObj);
                    if (co1[1].size()>1) {
                        gp.getOverlayObjects().setCutterObjArr(co1[1]);
                        Graph.it().getShowNextObjectAction().setEnabled(true);
                    }
                    else {
                        Graph.it().getShowNextObjectAction().setEnabled(false);
                        // A single hit is still stored as a one-element list, so cutterObjArr is
                        // non-null whenever this method picks a cutter.
                        gp.getOverlayObjects().setCutterObjArr(new ArrayList(1));
                        gp.getOverlayObjects().getCutterObjArr().add(gObj);
                    }
                    return true;
                }
            }
            else if (co1[0] != null && co1[0].size()>0) {
                GraphicObject gObj = (GraphicObject)co1[0].get(0);
                if (gp.getOverlayObjects().getCutterObj() == null || (gObj.getGraphId() != gp.getOverlayObjects().getCutterObj().getGraphId() &&
                    (gp.getOverlayObjects().getCutterObjArr() == null || co1[0].contains(gp.getOverlayObjects().getCutterObj()) == false))) {
                    killCutterObj();
                    gp.getOverlayObjects().setCutterObj(gObj);
                    if (co1[0].size()>1) {
                        gp.getOverlayObjects().setCutterObjArr(co1[0]);
                        Graph.it().getShowNextObjectAction().setEnabled(true);
                    }
                    else {
                        Graph.it().getShowNextObjectAction().setEnabled(false);
                        gp.getOverlayObjects().setCutterObjArr(new ArrayList(1));
                        gp.getOverlayObjects().getCutterObjArr().add(gObj);
                    }
                    return true;
                }
            }
            return false;
    }

    /**
     * Clears the state of a line extension and tells listeners about the current object, which
     * must not be null.
     */
    public void resetExtendingState() {
        gp.getCurGraphObj().getGOState().setOlderCoord(null);
        gp.getCurGraphObj().getGOState().setIsToDrawOldCoord(false);
        gp.getCurGraphObj().getGOState().setIsExtending(false);
        gp.getCurGraphObj().getGOState().setJumpCoord(null);
        Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", gp.getMMap(), gp.getCurGraphObj());
    }

    /**
     * Clears the cutter, its list, its clone and the branch, and disables the branch actions;
     * attemptToFindNewCutterObj calls it before setting a new cutter.
     */
    public void killCutterObj() {
        gp.getOverlayObjects().setCutterObjArr(null);
        gp.getOverlayObjects().setCutterObj(null);
        gp.getOverlayObjects().setCutterObjClone(null);
        gp.getOverlayObjects().setCutterObjCloneBranch(null);
        Graph.it().getInvertBranchDirectionAction().setEnabled(false);
        Graph.it().getFinishBranchCopyAction().setEnabled(false);
    }

    /**
     * Gives the cutter new settings with an inverted fill colour. In modes 379, 376, 374 and 375
     * it then removes the cutter's settings, clones it and styles the clone with its own settings:
     * inverted fill, coordinate type 3, a cyan line of size 0.6. It redraws only when a cutter
     * exists.
     */
    public void doTheCutterObj() {
        if (gp.getOverlayObjects().getCutterObj() != null) {
            ObjectSettings objSettings = new ObjectSettings();
            gp.getOverlayObjects().getCutterObj().setSettings(objSettings);
            objSettings.setFillColor1(new Integer(ClientLayerValue.inverseColor(objSettings.getFillColor1(true).intValue())));

            if (gp.getEditingMode() == 379 || gp.getEditingMode() == 376 || gp.getEditingMode() == 374 || gp.getEditingMode() == 375) {
                gp.getOverlayObjects().getCutterObj().setSettings(null);
                // The settings are dropped before cloning, so the clone starts without the
                // cutter's settings and gets objSettings2 of its own.
                gp.getOverlayObjects().setCutterObjClone(gp.getOverlayObjects().getCutterObj().clone());
                ObjectSettings objSettings2 = new ObjectSettings();
                gp.getOverlayObjects().getCutterObjClone().setSettings(objSettings2);
                objSettings2.setFillColor1(new Integer(ClientLayerValue.inverseColor(objSettings2.getFillColor1(true).intValue())));
                objSettings2.setCoordType(new Integer(3));
                objSettings2.setLineColor(new Integer(Color.cyan.getRGB()));
                objSettings2.setLineSize(new Float(0.6d));
            }
            gp.draw(3);
        }
    }

    /**
     * Ends a gesture. It resets the drag state, optionally snaps the release point, records the
     * undo step for a point move, a point extension or a contour or object move, completes a
     * rotation or scaling, and clears the per-gesture coordinates. It then rederives the selected
     * point's index, restores holes and redraws.
     */
    public void theMouseReleased(java.awt.event.MouseEvent mev) {
        isInAction = false;
        // Dropping the ghost here means the next drag's first XOR pass has nothing stale to erase.
        ghostGrObj = null;
        gp.getMMap().getDrawParameters().onlyImageBorder = false;
        if (gp.gPt.getReleasePoint() == null) return;
        Point pntReleased = new Point(mev.getPoint());
        Coordinate releasedCoord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), pntReleased, gp);
        // With stick points on, the release is moved to the nearest attach point within
        // sensitivity divided by scale, and the panel's stored release point is updated to match.
        if (Graph.it().optionsValue.getStickPoints() && Graph.it().is(true))  {
            if (gp.gPt.getPressPoint() != null && releasedCoord != null) {
                double d = Graph.it().getGen().stickPointsSensitivity;
                d = d/gp.getScale();
                BoundRect bnRect = new BoundRect(
                        releasedCoord.getX()-d,
                        releasedCoord.getY()-d,
                        releasedCoord.getX()+d,
                        releasedCoord.getY()+d
                );
                Coordinate closestC = null;
                try {
                    closestC = gp.getMMap().getAttach(bnRect, Graph.it().optionsValue.getGlobalSearch(), gp.getCurGraphObj());
                }
                catch (Exception e) {
                    Graph.it().showError(e);
                }
                if (closestC != null) {
                    gp.gPt.setReleasePoint(MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), closestC, gp), closestC);
                    releasedCoord = closestC;
                }
            }
        }
        // The cutter modes and mode 373 need no release handling beyond the snap.
        if (gp.getEditingMode() == 376 || gp.getEditingMode() == 374 || gp.getEditingMode() == 379 ||
                gp.getEditingMode() == 373) {
            return;
        }
        // With PCS flag 653001 set, which blocked selection on press, a Shift-left release creates
        // a points contour at the press point and any other release applies a final drag step at
        // the release coordinate.
        if (Graph.it().getPCS().get(653001) == true) {
            if (mev.getModifiers()==MSConsts.LEFTMS_SHIFT_MASK_MOD) createNewContour("createGPPointsAction", gp.gPt.getPressPoint());
            else dragOperation(releasedCoord, mev);
        }
        this.mev = null;

        // Below this point the current object is assumed to exist.
        if (disregardMouseEvent()) return;

        gp.getCurGraphObj().getGOState().setMouseReleasedCoord(releasedCoord);
        gp.getCurGraphObj().getGOState().setOlderCoord(null);
        gp.getCurGraphObj().getGOState().setIsToDrawOldCoord(false);
        gp.getCurGraphObj().getGOState().setIsExtending(false);
        gp.getCurGraphObj().getGOState().setJumpCoord(null);
        // The second caption coordinate is always the release coordinate, and for the text action
        // it is taken from the stored release point, which may have been snapped.
        gp.getCurGraphObj().getGOState().setCaptCoord2(releasedCoord);
        if (strChosenPressedAction.equals("createGPTextAction") && gp.getCurGraphObj().getGOState().getCaptCoord1() != null) {
            gp.getCurGraphObj().getGOState().setCaptCoord2(MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getReleasePoint(), gp));
        }
        else if (strChosenPressedAction.equals("createGPImageAction") && gp.getCurGraphObj().getGOState().getSelectedContour() instanceof GPImage) {
        }
        // Because the second coordinate was just set, the caption dialog opens whenever a first
        // caption coordinate is stored.
        if (gp.getCurGraphObj().getGOState().getCaptCoord1() != null && gp.getCurGraphObj().getGOState().getCaptCoord2() != null) {
            showCapsInputDialog();
        }
        // && binds tighter than ||, so this is (plain left and a selected point) or PCS flag
        // 653001.
        if (mev.getModifiers()==MSConsts.LEFTMS_NOMASK_MOD && gp.getCurGraphObj().getGOState().getSelectedPoint() != null || Graph.it().getPCS().get(653001) == true) {
            // When the selected point is still the one captured on press, a move is recorded only
            // if it left its press position or the contour is a polygon, no choice action is
            // pressed, and the screen press and release points differ.
            if (gp.getCurGraphObj().getGOState().getSelectedPoint() == gp.getCurGraphObj().getGOState().getMousePressedCoord()) {
                if ((gp.getCurGraphObj().getGOState().getMousePressedCoord() != null && (((AdvancedCoordinate)gp.getCurGraphObj().getGOState().getMousePressedCoord()).getOldXY()[0] != gp.getCurGraphObj().getGOState().getMouseReleasedCoord().getX()||((AdvancedCoordinate)gp.getCurGraphObj().getGOState().getMousePressedCoord()).getOldXY()[1] != gp.getCurGraphObj().getGOState().getMouseReleasedCoord().getY()))||gp.getCurGraphObj().getGOState().getSelectedContour() instanceof GPPolygon) {
                    if (Graph.it().getObjectsChoiceAction().isPressed() || Graph.it().getContoursChoiceAction().isPressed() || Graph.it().getRotationChoiceAction().isPressed() || Graph.it().getScalingChoiceAction().isPressed()) {
                    }
                    else if (gp.gPt.getPressPoint().getX() != gp.gPt.getReleasePoint().getX() || gp.gPt.getPressPoint().getY() != gp.gPt.getReleasePoint().getY()) {
                        // The undo step gets a copy of the old position saved by getActualCoord
                        // and the point's current position.
                        Graph.it().getGen().undoFuncs.movePoint(gp.getCurGraphObj(), gp.getCurGraphObj().getGOState().getSelectedContour(), gp.getCurGraphObj().getGOState().getSelectedPoint(), ((AdvancedCoordinate)gp.getCurGraphObj().getGOState().getMousePressedCoord()).getOldXY().clone(), new double[] {gp.getCurGraphObj().getGOState().getSelectedPoint().getX(), gp.getCurGraphObj().getGOState().getSelectedPoint().getY()});
                    }
                }
            }
            else {
                // When the selected point changed during the gesture, for example to the copy
                // inserted by an extension, it is set to the release coordinate and recorded as
                // pulled out; this is skipped right after choosePoints inserted a twin point.
                if (gp.getCurGraphObj().getGOState().isJustInsertedPoint == false && gp.getCurGraphObj().getGOState().getCoordIx() != -1) {
                    GraphicObject grObj = gp.getCurGraphObj(); GraphicPrimitive prmtv = gp.getCurGraphObj().getGOState().getSelectedContour();
                    Coordinate pnt = gp.getCurGraphObj().getGOState().getSelectedPoint();
                    pnt.setXY(releasedCoord.getX(), releasedCoord.getY());
                    gp.getCurGraphObj().recalculateBound();
                    Graph.it().getGen().undoFuncs.pullOutPoint(grObj, prmtv, prmtv.getPointIndex(pnt), pnt);
                }
            }
        }
        else if (Graph.it().getObjectsChoiceAction().isPressed() || Graph.it().getContoursChoiceAction().isPressed()) {
            // The undo delta is the old bound minimum minus the new one, the amount needed to move
            // back. For example, a minimum at (10, 20) before and (13, 18) after gives (-3, 2).
            if (Graph.it().getContoursChoiceAction().isPressed() && gp.getCurGraphObj().getGOState().getSelectedContour() != null) {
                double[] moved = new double[2];
                moved[0] = gp.getCurGraphObj().getGOState().getMinPointInBoundForUndo().getX() - gp.getCurGraphObj().getGOState().getSelectedContour().getBound().getMin()[0];
                moved[1] = gp.getCurGraphObj().getGOState().getMinPointInBoundForUndo().getY() - gp.getCurGraphObj().getGOState().getSelectedContour().getBound().getMin()[1];
                Graph.it().getGen().undoFuncs.toMoveBackContour(gp.getCurGraphObj(), gp.getCurGraphObj().getGOState().getSelectedContour(), moved);
                gp.getCurGraphObj().recalculateBound();
            }
            else if (Graph.it().getObjectsChoiceAction().isPressed()) {
                // Same delta for the whole object, based on the bound minimum stored by
                // prepairObjectForMove.
                double[] moved = new double[2];
                moved[0] = gp.getCurGraphObj().getGOState().getMinPointInBoundForUndo().getX() - gp.getCurGraphObj().getBound().getMin()[0];
                moved[1] = gp.getCurGraphObj().getGOState().getMinPointInBoundForUndo().getY() - gp.getCurGraphObj().getBound().getMin()[1];
                Graph.it().getGen().undoFuncs.toMoveBackObject(gp.getCurGraphObj(), moved);
            }
        }
        else if (Graph.it().getRotationChoiceAction().isPressed()) {
            if (Graph.it().getRotationChoiceAction().getValue("rotator") != null) {
                ((RotationChoiceAction.Rotator)Graph.it().getRotationChoiceAction().getValue("rotator")).completeRotation();
                Graph.it().getRotationChoiceAction().putValue("rotator", null);
            }
        }
        else if (Graph.it().getScalingChoiceAction().isPressed()) {
            if (Graph.it().getScalingChoiceAction().getValue("scaler") != null) {
                ((ScalingChoiceAction.Scaler)Graph.it().getScalingChoiceAction().getValue("scaler")).completeScaling();
                Graph.it().getScalingChoiceAction().putValue("scaler", null);
            }
        }
        // Caption and press or release coordinates live for one gesture only.
        gp.getCurGraphObj().getGOState().setCaptCoord1(null);
        gp.getCurGraphObj().getGOState().setCaptCoord2(null);
        gp.getCurGraphObj().getGOState().setMousePressedCoord(null);
        gp.getCurGraphObj().getGOState().setMouseReleasedCoord(null);

        // The release coordinate becomes the base for the next move delta.
        oldXY[0] = releasedCoord.getX();
        oldXY[1] = releasedCoord.getY();

        if (gp.getCurGraphObj()!=null && gp.getCurGraphObj().getGOState()!=null) {
            // The index is rederived from the selected point, because extensions and insertions
            // may have shifted it; with no point it is -1, which blocks dragOperation.
            if (gp.getCurGraphObj().getGOState().getSelectedContour()!=null && gp.getCurGraphObj().getGOState().getSelectedPoint()!=null) gp.getCurGraphObj().getGOState().setCoordIx(gp.getCurGraphObj().getGOState().getSelectedContour().getPointIndex(gp.getCurGraphObj().getGOState().getSelectedPoint()));
            else gp.getCurGraphObj().getGOState().setCoordIx(-1);
        }
        // Holes are restored after theMouseDragged turned them off for the move.
        GraphicObject.setHoles(gp.getCurGraphObj(), true);
        gp.getCurGraphObj().recalculateBound();
        gp.draw(3);
        Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", gp.getMMap(), gp.getCurGraphObj());
    }

    /**
     * Entry, exit and plain moves clear the extension state without firing the property change
     * that resetExtendingState sends; entry and move also reset isInAction, exit does not.
     */
    public void theMouseEntered(MouseEvent mev) {
        isInAction = false;
        if (gp.getCurGraphObj() == null || !gp.getCurGraphObj().isEditingNow()) return;
        gp.getCurGraphObj().getGOState().setOlderCoord(null);
        gp.getCurGraphObj().getGOState().setIsToDrawOldCoord(false);
        gp.getCurGraphObj().getGOState().setIsExtending(false);
        gp.getCurGraphObj().getGOState().setJumpCoord(null);
    }

    public void theMouseExited(MouseEvent mev) {
        if (gp.getCurGraphObj() == null || !gp.getCurGraphObj().isEditingNow()) return;
        gp.getCurGraphObj().getGOState().setOlderCoord(null);
        gp.getCurGraphObj().getGOState().setIsToDrawOldCoord(false);
        gp.getCurGraphObj().getGOState().setIsExtending(false);
        gp.getCurGraphObj().getGOState().setJumpCoord(null);
    }

    public void theMouseMoved(MouseEvent mev) {
        isInAction = false;
        if (gp.getCurGraphObj() == null || !gp.getCurGraphObj().isEditingNow()) return;
        gp.getCurGraphObj().getGOState().setOlderCoord(null);
        gp.getCurGraphObj().getGOState().setIsToDrawOldCoord(false);
        gp.getCurGraphObj().getGOState().setIsExtending(false);
        gp.getCurGraphObj().getGOState().setJumpCoord(null);
    }

    /**
     * Saves the object's bound minimum at the press, so theMouseReleased can compute the move-back
     * delta for undo.
     */
    private void prepairObjectForMove() {
        if (gp.getCurGraphObj() == null) return;
        gp.getCurGraphObj().getGOState().setMinPointInBoundForUndo(CoordinateFactory.newAdvancedCoordinate(gp.getCurGraphObj().getBound().getMin()));
    }

    /**
     * Remembers the cursor being replaced before switching to the cross cursor.
     */
    private void setCrossCursor() {
        curCursor = gp.getCursor();
        gp.setCursor(crossCursor);
    }

    /**
     * Converts a screen point to a model coordinate, preferring an existing vertex of the current
     * object inside the tolerance box. The result is recorded as the pressed coordinate, copied
     * into oldXY and stamped with its own position as old XY, so the release can tell whether it
     * moved.
     */
    private Coordinate getActualCoord(Point actualPoint) {
        Coordinate coord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), actualPoint, gp);
        if (gp.getCurGraphObj() == null) {
            return coord;
        }
        Coordinate obCoord = EdCrStat.getSelCoordByBoundRect(gp.getCurGraphObj(), gp.getScale(), EdCrStat.getExpansion(actualPoint, gp));
        if (obCoord != null) coord = obCoord;
        gp.getCurGraphObj().getGOState().setMousePressedCoord(coord);
        oldXY[0] = coord.getX();
        oldXY[1] = coord.getY();
        ((AdvancedCoordinate)coord).setOldXY(new double[] {coord.getX(), coord.getY()});
       return coord;
    }

    /**
     * Puts the given points contour into the current object, creating and activating a new object
     * if there is none. The previously selected contour is deleted and the raster is added through
     * undo and selected.
     */
    public void createNewGPPointsForRaster(GPPoints raster) {
        if (gp.getCurGraphObj() == null) {
            NewObjKeeper.setActiveObject(gp.getObjectEditor().createNewObject(), gp.getMMap(), gp.getMMap().getActiveLayer().getId());
        }
        gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
        gp.getCurGraphObj().delContour(gp.getCurGraphObj().getGOState().getSelectedContour());
        Graph.it().getGen().undoFuncs.addContour(gp.getCurGraphObj(), raster);
        // The fresh points contour chosen here is replaced by the raster on the next line.
        selectNewContour(1);
        gp.getCurGraphObj().getGOState().setSelectedContour(raster);
        gp.getMMap().setActiveObject(gp.getCurGraphObj());
        Graph.it().getPCS().firePropertyChange("140f1ec4630eff9c", "4f9d32eaf9f886ba", "54866b2de13fe89f");
    }

    /**
     * Creates an empty object through undo so its creation can be undone.
     */
    private GraphicObject createNewObject() {
        GraphicObject gObj = new GraphicObject();
        Graph.it().getGen().undoFuncs.createObject(gObj, gp);
        return gObj;
    }

    /**
     * Starts a new contour or caption for the chosen creation action on the current object,
     * creating one if needed. The object is made active in the active layer first, and later steps
     * reach it through gp.getCurGraphObj().
     */
    private void createNewContour(String strChosenPressedAction, Point screenPoint) {
        GraphicObject gObjOld = gp.getCurGraphObj();
        if (gp.getCurGraphObj() == null) {
            gObjOld = createNewObject();
        }
        NewObjKeeper.setActiveObject(gObjOld, gp.getMMap(), gp.getMMap().getActiveLayer().getId());
        Coordinate actualCoord = null;
        // A null screen point leaves actualCoord null, which only the image branch tolerates.
        if (screenPoint != null) actualCoord = getActualCoord(screenPoint);
        // Points, line and polygon actions all start as a points contour, because selectNewContour
        // supports only type 1; it holds one point at the press coordinate.
        if (strChosenPressedAction.equals("createGPPointsAction")||
            strChosenPressedAction.equals("createGPLineStringAction")||
            strChosenPressedAction.equals("createGPPolygonAction")) {
            selectNewContour(1);
            gp.getCurGraphObj().getGOState().getSelectedContour().addPoint(CoordinateFactory.newAdvancedCoordinate(actualCoord.getX(), actualCoord.getY()));
            Graph.it().getGen().undoFuncs.addContour(gp.getCurGraphObj(), gp.getCurGraphObj().getGOState().getSelectedContour());
            gp.getCurGraphObj().recalculateBound();
            BoundRect bRect = EdCrStat.getExpansion(screenPoint, gp);
            // The new contour, point and index are found again by the tolerance box, so the
            // selection state matches what a later press would find.
            gp.getCurGraphObj().getGOState().setSelectedContour(EdCrStat.getSelPrmtvByBoundRect(gp.getCurGraphObj(), gp.getScale(), bRect, null));
            gp.getCurGraphObj().getGOState().setSelectedPoint(EdCrStat.getSelCoordByBoundRect(gp.getCurGraphObj(), gp.getScale(), bRect));
            if (gp.getCurGraphObj().getGOState().getSelectedPoint() != null) {
                // An older coordinate copy is kept so the start position can be drawn while the
                // point is dragged.
                gp.getCurGraphObj().getGOState().setOlderCoord(CoordinateFactory.newAdvancedCoordinate(gp.getCurGraphObj().getGOState().getSelectedPoint().getX(), gp.getCurGraphObj().getGOState().getSelectedPoint().getY()));
            }
            gp.getCurGraphObj().getGOState().setCoordIx(EdCrStat.getSelIndexByBoundRect(gp.getCurGraphObj().getGOState().getSelectedContour(), bRect));
        }
        else if (strChosenPressedAction.equals("createGPTextAction")) {
            if (gp.getCurGraphObj() == null) {
                JOptionPane.showMessageDialog(gp, "Не существует объекта, к которому можно добавить данную подпись!");
            }
            else {
                // Only the first caption point is stored here; the drag and release handlers set
                // the second.
                gp.getCurGraphObj().getGOState().setCaptCoord1(actualCoord);
            }
        }
        else if (strChosenPressedAction.equals("createGPImageAction")) {
            // The container is bound to the object; openRasterFromFile initialises it right after
            // this call.
            rasterContainer = new RasterContainer(gObjOld);
        }
        gp.draw(3);
        gp.getMMap().setActiveObject(gp.getCurGraphObj());
    }

    /**
     * Selects the contour and point under a screen point, or, when a suitable contour is hit away
     * from its points, steps through twin-point insertion. getActualCoord runs first and also
     * resets the pressed coordinate and oldXY. The choice actions select contours only, and mode
     * 373 keeps only raster contour points or an explicit curPoint. All exceptions are reported
     * rather than thrown.
     */
    public void choosePoints(java.awt.Point scrPoint, Coordinate curPoint) {
        Coordinate pPntReleased = getActualCoord(scrPoint);
        try {
            if (gp.getCurGraphObj() == null) {
                System.out.println("Possible Error: gp.curGraphObj==null");
                Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", gp.getMMap(), gp.getCurGraphObj());
                return;
            }
            gp.getCurGraphObj().getGOState().isJustInsertedPoint = false;
            BoundRect bRect = EdCrStat.getExpansion(scrPoint, gp);
            gp.getCurGraphObj().recalculateBound();
            // The currently selected contour is passed in, so the lookup can favour it when
            // several contours are hit.
            GraphicPrimitive prmtv = EdCrStat.getSelPrmtvByBoundRect(gp.getCurGraphObj(), gp.getScale(), bRect, gp.getCurGraphObj().getGOState().getSelectedContour());
            Coordinate closeness = null;
            if (!Graph.it().getObjectsChoiceAction().isPressed() && !Graph.it().getContoursChoiceAction().isPressed()) {
                closeness = EdCrStat.getSelCoordByBoundRect(gp.getCurGraphObj(), gp.getScale(), bRect);
                if (gp.getEditingMode() == 373) {
                    // Precedence makes this (a point on a raster contour) or a given curPoint;
                    // anything else clears both the point and the contour.
                    if (closeness != null && closeness.getParent() instanceof RasterContour || curPoint != null) {
                    }
                    else {closeness = null; prmtv = null;}
                    if (curPoint != null) closeness = curPoint;
                }
            }
            else {
                gp.getCurGraphObj().getGOState().setIsReadyForTwinCoord(false);
            }
            // On the same contour only the point and its index change; otherwise contour, point
            // and index are all replaced.
            if (prmtv != null && prmtv.equals(gp.getCurGraphObj().getGOState().getSelectedContour())) {
                if (closeness != null && closeness.equals(gp.getCurGraphObj().getGOState().getSelectedPoint())) {
                    gp.getCurGraphObj().getGOState().setCoordIx(EdCrStat.getSelIndexByBoundRect(gp.getCurGraphObj().getGOState().getSelectedContour(), bRect));
                }
                else {
                    gp.getCurGraphObj().getGOState().setSelectedPoint(closeness);
                    gp.getCurGraphObj().getGOState().setCoordIx(EdCrStat.getSelIndexByBoundRect(gp.getCurGraphObj().getGOState().getSelectedContour(), bRect));
                }
            }
            else {
                gp.getCurGraphObj().getGOState().setSelectedContour(prmtv);
                gp.getCurGraphObj().getGOState().setSelectedPoint(closeness);
                gp.getCurGraphObj().getGOState().setCoordIx(EdCrStat.getSelIndexByBoundRect(gp.getCurGraphObj().getGOState().getSelectedContour(), bRect));
            }
            // Hitting a point cancels any pending twin insertion.
            if (gp.getCurGraphObj().getGOState().getSelectedPoint() != null) {
                gp.getCurGraphObj().getGOState().setOlderCoord(CoordinateFactory.newAdvancedCoordinate(gp.getCurGraphObj().getGOState().getSelectedPoint().getX(), gp.getCurGraphObj().getGOState().getSelectedPoint().getY()));
                gp.getCurGraphObj().getGOState().setTwinCoord(null);
                gp.getCurGraphObj().getGOState().setIsReadyForTwinCoord(false);
            }
            else if (gp.getCurGraphObj().getGOState().getSelectedContour() != null && PCS.getId(gp.getCurGraphObj().getGOState().getSelectedContourSignature(), 29, 58) > 0L && PCS.getId(gp.getCurGraphObj().getGOState().getSelectedContourSignature(), 29, 58) < 32L) {
                if (gp.getCurGraphObj().getGOState().getTwinCoord() == null) {
                    if (gp.getCurGraphObj().getGOState().getIsReadyForTwinCoord() == false) {
                        gp.getCurGraphObj().getGOState().setIsReadyForTwinCoord(true);
                    }
                    else {
                        // look for the segment under the cursor and put the twin point on its normal
                        int numCoordsMax;
                        gp.getCurGraphObj().getGOState().setIsAddPntAsLast(false);
                        GraphicObject gObj = new GraphicObject(); gObj.setParent(gp.getMMap().getActiveLayer()); GPLineString lnStr = new GPLineString();
                        // A contour with fewer than two points has no segment, so the press ends
                        // here.
                        if ((numCoordsMax = gp.getCurGraphObj().getGOState().getSelectedContour().numPoints()) > 1) {
                            // Segments are tested in order and the first one inside the tolerance
                            // box wins; its end point becomes the selected point and its start the
                            // before coordinate.
                            for (int a=0; a<numCoordsMax-1; a++) {
                                lnStr.clearPoints(); gObj.delAllContours(); gObj.addContour(lnStr, false);
                                gp.getCurGraphObj().getGOState().setBeforeCoordinate(gp.getCurGraphObj().getGOState().getSelectedContour().getPoint(a));
                                Coordinate aft = gp.getCurGraphObj().getGOState().getSelectedContour().getPoint(a+1);
                                lnStr.addPoint(gp.getCurGraphObj().getGOState().getBeforeCoordinate().clone());
                                lnStr.addPoint(aft.clone());
                                gObj.recalculateBound();
                                if (gObj.intersects(bRect) != null) {
                                    gp.getCurGraphObj().getGOState().setTwinCoord(CoordinateFactory.newAdvancedCoordinate(NormalToLine1.getNormalPoint(gp.getCurGraphObj().getGOState().getBeforeCoordinate().getX(), gp.getCurGraphObj().getGOState().getBeforeCoordinate().getY(), aft.getX(), aft.getY(), pPntReleased.getX(), pPntReleased.getY())));
                                    gp.getCurGraphObj().getGOState().setIsAddPntAsLast(false);
                                    gp.getCurGraphObj().getGOState().setSelectedPoint(aft);
                                    break;
                                }
                            }
                            // For polygons the closing edge from the first to the last point is
                            // tested only if no ordinary segment matched, and a twin found there
                            // is inserted at the end.
                            if (gp.getCurGraphObj().getGOState().getTwinCoord() == null && gp.getCurGraphObj().getGOState().getSelectedContour() instanceof GPPolygon) {
                                lnStr.clearPoints(); gObj.delAllContours(); gObj.addContour(lnStr, false);
                                gp.getCurGraphObj().getGOState().setBeforeCoordinate(gp.getCurGraphObj().getGOState().getSelectedContour().getPoint(0));
                                Coordinate aft = gp.getCurGraphObj().getGOState().getSelectedContour().getPoint(gp.getCurGraphObj().getGOState().getSelectedContour().numPoints()-1);
                                lnStr.addPoint(gp.getCurGraphObj().getGOState().getBeforeCoordinate().clone());
                                lnStr.addPoint(aft.clone());
                                gObj.recalculateBound();
                                if (gObj.intersects(bRect) != null) {
                                    gp.getCurGraphObj().getGOState().setTwinCoord(CoordinateFactory.newAdvancedCoordinate(NormalToLine1.getNormalPoint(gp.getCurGraphObj().getGOState().getBeforeCoordinate().getX(), gp.getCurGraphObj().getGOState().getBeforeCoordinate().getY(), aft.getX(), aft.getY(), pPntReleased.getX(), pPntReleased.getY())));
                                    gp.getCurGraphObj().getGOState().setIsAddPntAsLast(true);
                                    gp.getCurGraphObj().getGOState().setSelectedPoint(aft);
                                    return;
                                }
                            }
                        }
                        else return;
                    }
                }
                else {
                    // The twin counts as hit only if a one-point object at its position meets the
                    // tolerance box.
                    GraphicObject gObj = new GraphicObject(); gObj.setParent(gp.getMMap().getActiveLayer()); GPPoints lnStr = new GPPoints();
                    gObj.addContour(lnStr, false);
                    lnStr.addPoint(gp.getCurGraphObj().getGOState().getTwinCoord().clone());
                    gObj.recalculateBound();
                    if (gObj.intersects(bRect) != null && gp.getCurGraphObj().getGOState().getBeforeCoordinate() != null) {
                        // A twin on the closing edge is appended at index numPoints; otherwise
                        // index -1 is passed with the before coordinate so the insert lands next
                        // to it.
                        if (gp.getCurGraphObj().getGOState().getIsAddPntAsLast()) {
                            insertPointByDoubleClick(gp.getCurGraphObj(), gp.getCurGraphObj().getGOState().getSelectedContour(), gp.getCurGraphObj().getGOState().getTwinCoord(), gp.getCurGraphObj().getGOState().getSelectedContour().numPoints(), null); gp.getCurGraphObj().recalculateBound();
                        }
                        else {
                            insertPointByDoubleClick(gp.getCurGraphObj(), gp.getCurGraphObj().getGOState().getSelectedContour(), gp.getCurGraphObj().getGOState().getTwinCoord(), -1, gp.getCurGraphObj().getGOState().getBeforeCoordinate()); gp.getCurGraphObj().recalculateBound();
                        }
                        // Stops theMouseReleased from pulling the just-inserted point to the
                        // release position.
                        gp.getCurGraphObj().getGOState().isJustInsertedPoint = true;
                    }
                    // Whether or not it was inserted, the twin is dropped and the state stays
                    // armed, so the next press off a point computes a new twin.
                    gp.getCurGraphObj().getGOState().setTwinCoord(null);
                    gp.getCurGraphObj().getGOState().setIsReadyForTwinCoord(true);
                    gp.getCurGraphObj().getGOState().setIsAddPntAsLast(false);
                }
            }
        }
        catch (Exception e) {
            Graph.it().errorMe(e, "147c6dac0cc10a4a", null);
        }
    }

    /**
     * Inserts through undo, then selects the new point and takes its index from the contour, so
     * the index reflects where the insert placed it.
     */
    private void insertPointByDoubleClick(GraphicObject grObj, GraphicPrimitive prmtv, Coordinate newCoord, int dest, Coordinate twinCoord) {
        Graph.it().getGen().undoFuncs.insertPointIntoContour(grObj, prmtv, newCoord, dest, twinCoord, null);
        gp.getCurGraphObj().getGOState().setSelectedPoint(newCoord);
        gp.getCurGraphObj().getGOState().setCoordIx(prmtv.getPointIndex(newCoord));
    }

    /**
     * Chooses the popup by the editing mode of Graph.it().getCPane(), not of gp, and shows it 5
     * pixels right of the click. Finishing is disabled in mode 375 while a split measurement is
     * active and has at most two points.
     */
    private void showEditCreatePopupMenu(java.awt.event.MouseEvent event) {
        Graph.it().getFinishUpCompleteAction().setEnabled(true);

        if (Graph.it().getCPane().getEditingMode() == 376 || Graph.it().getCPane().getEditingMode() == 374 || Graph.it().getCPane().getEditingMode() == 375) {
            if (Graph.it().getCPane().getEditingMode() == 375 && gp.measureObjectSplit != null && gp.measureObjectSplit.isInAction() && gp.measureObjectSplit.points.numPoints() <= 2) Graph.it().getFinishUpCompleteAction().setEnabled(false);
            Graph.it().finishUpPopupMenu.show(Graph.it().getCPane(), event.getX()+5, event.getY());
        }
        else if (Graph.it().getCPane().getEditingMode() == 379) {
            Graph.it().copyBranchPopupMenu.show(Graph.it().getCPane(), event.getX()+5, event.getY());
        }
        else {
            // For this combination of Graph.it().id flags no popup is shown; the operators do not
            // short-circuit, so every id call runs.
            if (Graph.it().id(2) & !Graph.it().id(3) & !(Graph.it().id(1) ^ Graph.it().id(2))) {}
            else Graph.it().editPopupMenu.show(Graph.it().getCPane(), event.getX()+5, event.getY());
        }
    }

    /**
     * A click or release is ignored while any of the three popup menus is visible or no object is
     * being edited.
     */
    private boolean disregardMouseEvent() {
        if (Graph.it().editPopupMenu.isVisible() || Graph.it().finishUpPopupMenu.isVisible() || Graph.it().copyBranchPopupMenu.isVisible()) return true;
        if (gp.getCurGraphObj() != null && gp.getCurGraphObj().isEditingNow()) {}
        else return true;
        return false;
    }

    /**
     * Builds a caption from the two captured coordinates, adds it through undo, then opens its
     * settings dialog. If accepted, the second coordinate may be recalculated and the points
     * creation action is pressed; if cancelled, the caption is deleted and the object state
     * cleared. Either way no contour stays selected.
     */
    private void showCapsInputDialog() {
        GPText gptxt = new GPText();
        gptxt.addPoint(gp.getCurGraphObj().getGOState().getCaptCoord1());
        gptxt.addPoint(gp.getCurGraphObj().getGOState().getCaptCoord2());
        // A single space gives the caption non-empty text before the dialog asks for the real
        // text.
        gptxt.setText(" ");
        Coordinate c1 = gp.getCurGraphObj().getGOState().getCaptCoord1(); Coordinate c2 = gp.getCurGraphObj().getGOState().getCaptCoord2();
        gp.getCurGraphObj().getGOState().getCaptCoord2().setX(c2.getX());
        gp.getCurGraphObj().getGOState().getCaptCoord2().setY(c2.getY());
        gptxt.setParent(gp.getCurGraphObj());
        ((TextSettings)gptxt.getSettings(false)).setNotNullSettings();
        ((TextSettings)gptxt.getSettings(false)).setResizableFont(true);
        ((TextSettings)gptxt.getSettings(false)).setLinear(true);
        ((TextSettings)gptxt.getSettings(false)).setTextAligment(1);
        ((TextSettings)gptxt.getSettings(false)).setAngle(Math.toDegrees(Math2.getAngle(c1, c2)));
        Graph.it().getGen().undoFuncs.addContour(gp.getCurGraphObj(), gptxt);
        if (Graph.it().getPaintSettingsViewer().work("Настройки подписи", gptxt) != 0) {
            // When both points coincide or the font is not resizable, the renderer derives the
            // second coordinate from the first.
            if ((c1.getX()==c2.getX() && c1.getY()==c2.getY()) || ((TextSettings)gptxt.getSettings(false)).getResizableFont(true) == false) ((GPTextRenderer)gptxt.getRenderer(1)).calculateSecondCoord(gp.getMMap().getDrawParameters(), c1);
            Graph.it().getCreateGPPointsAction().setPressed(true);
        }
        else {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(Graph.it().frame), "Не были введены необходимые параметры для создания подписи", "Внимание!", JOptionPane.ERROR_MESSAGE);
            gp.getCurGraphObj().delContour(gptxt);
            gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
        }
        gp.getCurGraphObj().getGOState().setSelectedContour(null);
    }

    /**
     * Only contour type 1, a points contour, is supported; any other type shows an error dialog,
     * clears the object state, redraws with draw(3) and draw(4) and closes the graph, printing any
     * failure to close.
     */
    private void selectNewContour(long ctType) {
        if (ctType == 1) gp.getCurGraphObj().getGOState().setSelectedContour(new GPPoints());
        else {
            (new ExceptionDialog(Graph.it().frame)).work(new GraphicException(GraphicErrors.ERROR_CODE_NOT_DEFINED, "Invalid contour type submitted"));
            if (gp.getCurGraphObj() != null) {
                gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
            }
            gp.draw(3);
            gp.draw(4);
            try {
                Graph.it().close(true);
            }
            catch (InteractionException e) {
                e.printStackTrace();
            }
        }
    }
}
