/*
 * Records reversible edits to graphic objects on a map. Most methods either perform a change or
 * take one already done, then push an AKUndoOp onto the object's own AKUndoManager through addOp;
 * each op carries undoData and redoData, usually Object[] arrays whose slot layout depends on the
 * op type. Composite edits such as rectangle, parallelogram, line division and point joins wrap
 * several recorded steps between blockStart and blockStop on the same manager. Before anything is
 * recorded, unlockUndoRedoIfNeeded looks at the manager's first op and may reset the panel's
 * current object. Deletion only marks an object and keeps it in NewObjKeeper's cache, and the
 * current panel, current object and event support are read through Graph.it().
 */
package com.galsavex.wc.graphic2.manager.editing;

import com.galsavex.wc.graphic2.manager.commands.DeleteObjCommand;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.visual.DeleteDialog;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.AKUndoManager;
import com.galsavex.wc.graphicmodel.AKUndoOp;
import com.galsavex.wc.graphicmodel.AreaPrimitive;
import com.galsavex.wc.graphicmodel.ContourTransformer;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.GraphicUtils;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.util.Math2;

import java.awt.geom.AffineTransform;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Has no fields, so every method works only on its arguments and on the state reached through
 * Graph.it(); composite methods reach the other recorders through Graph.it().getGen().undoFuncs
 * rather than this.
 */
public class UndoFuncs {

    /**
     * Never removes g from its layer: it hides g, marks it deleted, stores the semantics flag and
     * fires a change event. How NewObjKeeper's cache is treated depends on g: a negative id on an
     * object not yet deleted drops it from the cache, while any other object not yet cached is
     * initialised and added, so that undeleteObject can find it later.
     */
    public void deleteObject(GraphicObject g, boolean semantics, GraphicPanel panel) {
        if (g.getGraphId() < 0 && !g.isDeleted()) {
            // объект еще не сохранен в базе - просто убираем его из кэша новых
            NewObjKeeper.removeNewObjectFromCache(g);
        } else if (!NewObjKeeper.getObjectsInCache().contains(g)) {
            // Casts assume g's parent is a ClientLayerValue and its grandparent an MMap; the same
            // parent chain is used again below for the active-object check and the event source.
            NewObjKeeper.initializeObject(g, (MMap) g.getParent().getParent(), ((ClientLayerValue) g.getParent()).getId());
            GraphicObject.setHoles(g, true);
            NewObjKeeper.addNewObjectToCache(g, g.getGOState().getMMap(), g.getGOState().getLayerId());
        }
        // Hiding happens before the delete flag is set, and undeleteObject reverses both steps.
        g.setVisible(false);
        // This clears the editing state of whatever object the panel is currently editing, whether
        // or not that object is g.
        if (panel.getCurGraphObj() != null && panel.getCurGraphObj().isEditingNow()) {
            panel.getCurGraphObj().getGOState().clearAll(panel.getCurGraphObj());
        }
        // The semantics flag goes onto g here and is not used further in this class; it is the
        // same choice the delete dialog returns in slot 1.
        g.setDeleted(true);
        g.setWithSemantics(semantics);
        // If g was the map's active object, the map is left with no active object rather than a
        // hidden, deleted one.
        if (g.equals(((MMap) g.getParent().getParent()).getActiveObject())) {
            ((MMap) g.getParent().getParent()).setActiveObject(null);
        }
        // The map is the old value and g the new value; undeleteObject, swapContours and the
        // snapshot reset fire the same event name.
        Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", g.getParent().getParent(), g);
    }

    /**
     * Reverses deleteObject, but only for an object still held in NewObjKeeper's cache. Any other
     * object is reported as an error and left unchanged.
     */
    public void undeleteObject(GraphicObject g) {
        if (!NewObjKeeper.getObjectsInCache().contains(g)) {
            // The exception is created, thrown and caught at once only to hand a GraphicException
            // to errorMe; the early return leaves g untouched.
            try {
                throw new GraphicException(GraphicErrors.G_ATTEMPT_DEL_OBJ_WHICH_IS_NOT_IN_CACHE, "Попытка удалить объект, которого нет в кэше");
            } catch (GraphicException ex) {
                Graph.it().errorMe(ex, "700391ca0eee5051", null);
            }
            return;
        }
        // The deleted flag is cleared first, then visibility is restored only if the object is
        // hidden.
        g.setDeleted(false);
        if (!g.isVisible()) {
            g.setVisible(true);
        }
        // Leaving the cache means a second undelete of the same object takes the error branch
        // above.
        NewObjKeeper.removeNewObjectFromCache(g);
        Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", g.getParent().getParent(), g);
    }

    /**
     * Builds a DeleteDialog from two resource strings and returns two flags read once
     * setVisible(true) returns: slot 0 is the dialog's ok flag and slot 1 whether its semantics
     * box is checked. deleteContour passes graphId >= 0 as fromDatabase.
     */
    public boolean[] areYouSureToDeleteObj(boolean fromDatabase) {
        //запрос удаления/достаточно ли отметки к удалению
        String s1 = " " + Graph.it().getResourceBundle().getString("21b1563b756435f6") + "     ";
        String s2 = "     " + Graph.it().getResourceBundle().getString("4d5f7650f67dcea3") + "     ";
        // The dialog is sized with pack and centred on the main frame before it is shown.
        DeleteDialog dd = new DeleteDialog(Graph.it().frame, s1, s2, fromDatabase);
        dd.pack();
        dd.setLocationRelativeTo(Graph.it().frame);
        dd.setVisible(true);
        return new boolean[]{dd.ok, dd.delSemantics.isSelected()};
    }

    /**
     * Deletion runs through DeleteObjCommand bound to the general undo manager from
     * Graph.it().getGen(), not through the per-object manager used by addOp; actionPerformed(null)
     * runs it directly with no event.
     */
    public void deleteSpecificObject(GraphicObject object, boolean sem, GraphicPanel cp) {
        DeleteObjCommand dc = new DeleteObjCommand(Graph.it().getGen().undoManager, object, sem, cp);
        dc.actionPerformed(null);
    }

    /**
     * Attaches g to the active layer of the panel's map and stamps the map's bank id and a new id
     * from NewObjKeeper. No undo op is recorded, so this must run before any recording that relies
     * on g's parent.
     */
    public void createObject(GraphicObject g, GraphicPanel cp) {
        g.setParent(cp.getMMap().getActiveLayer());
        g.bankId = (Integer) cp.getMMap().getBankId();
        g.setGraphId(NewObjKeeper.getNewObjIdx());
    }

    /**
     * Every op recorded in this class goes through here, so the snapshot check in
     * unlockUndoRedoIfNeeded always runs before the manager is changed.
     */
    public void addOp(GraphicObject g, AKUndoOp akUndoOp) {
        unlockUndoRedoIfNeeded(g);
        g.getGOState().getAKUndoManager().addOp(akUndoOp);
    }

    /**
     * Opens a block on g's manager; each caller here closes it with blockStop and a label on the
     * same object's manager, and ops added in between belong to that block.
     */
    public void blockStart(GraphicObject g) {
        unlockUndoRedoIfNeeded(g);
        g.getGOState().getAKUndoManager().blockStart();
    }

    /**
     * Acts only when the manager's first op is of the snapshot-choice type. In that case it works
     * on the panel's current object, not on g: it restores the snapshot index, clears selection
     * and the undo history, rebuilds the history panel, fires status and change events, redraws
     * and unlocks undo/redo on the history panel.
     */
    private void unlockUndoRedoIfNeeded(GraphicObject g) {
        AKUndoOp undoOp = null;
        if (g.getGOState().getAKUndoManager().getFirst() != null) {
            undoOp = g.getGOState().getAKUndoManager().getFirst();
            String type = undoOp.getType();
            if (type == "выбор снимка") {
                // undoData is expected to be an Object[] with an Integer snapshot index in slot 1,
                // the layout lockUndoRedo builds from its oldSnapshotIdx.
                Object[] os = (Object[]) undoOp.undoData;
                GraphicObject cur = Graph.it().getCPane().getCurGraphObj();
                cur.getGOState().getSnapshotManager().setIndex((Integer) os[1]);
                cur.getGOState().setSelectedPoint(null);
                cur.getGOState().setSelectedContour(null);
                cur.getGOState().setCoordIx(-1);
                AKUndoManager akum = cur.getGOState().getAKUndoManager();
                // The manager cleared here belongs to the current object; it is then flagged as
                // having swapped snapshots before the history panel is rebuilt from it.
                akum.clear(true);
                akum.setIsSnapshotSwappedTrue();
                Graph.it().historyPanel.rebuildSnapshots(cur);
                // The first three flags come from the manager after clearing, followed by the
                // constants true, false, false; the meaning of each position is set by the
                // listeners of this event.
                boolean[] status = new boolean[]{akum.hasUndo(), akum.hasRedo(), akum.isModified(), true, false, false};
                Graph.it().getPCS().firePropertyChange("68d96505fdc09916", cur, status);
                Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", cur.getParent().getParent(), cur);
                Graph.it().getCPane().draw(3);
                Graph.it().historyPanel.lockUndoRedo(false);
            }
        }
    }

    /**
     * Undo holds a copy of the panel's current object with oldSnapshotIdx, and redo holds g itself
     * with indexSnapshot. Both indices are Integer, so either may be null.
     */
    public void lockUndoRedo(GraphicObject g, Integer oldSnapshotIdx, Integer indexSnapshot) {
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.LOCK_UNDOREDO, AKUndoOp.STR_LOCK_UNDOREDO);

        Object[] undoData = new Object[2];
        // копия текущего редактируемого объекта для отката
        GraphicObject copy = new GraphicObject();
        // The copy is filled from the panel's current object, not from g, so it reflects whatever
        // object the panel is editing at this moment.
        copy.swapTheGuts(Graph.it().getCPane().getCurGraphObj(), null);
        undoData[0] = copy;
        undoData[1] = oldSnapshotIdx;
        akUndoOp.undoData = undoData;

        Object[] redoData = new Object[2];
        redoData[0] = g;
        redoData[1] = indexSnapshot;
        akUndoOp.redoData = redoData;

        addOp(g, akUndoOp);
    }

    /**
     * Adds gp to g, recomputes holes, then records. Both arrays hold gp in slot 2 and leave slots
     * 0 and 1 null, the same slot that holds the contour in point-insert ops.
     */
    public void addContour(GraphicObject g, GraphicPrimitive gp) {
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.ADD_CONTOUR, AKUndoOp.STR_ADD_CONTOUR);

        Object[] undoData = new Object[3];
        undoData[2] = gp;
        akUndoOp.undoData = undoData;

        g.addContour(gp, true);
        GraphicObject.setHoles(g, true);

        Object[] redoData = new Object[3];
        redoData[2] = gp;
        akUndoOp.redoData = redoData;
        addOp(g, akUndoOp);
    }

    /**
     * Inserts c into gp in one of three ways: with before null it inserts at index; with before
     * set and after null it calls insertPoint(before, c, true); with both set it inserts between
     * them. c is first rounded to the layer's getPat precision, so the stored point and the redo
     * copy hold the same rounded values.
     */
    public void insertPointIntoContour(GraphicObject g, GraphicPrimitive gp, Coordinate c, int index, Coordinate before,
            Coordinate after) {
        //округление
        ClientLayerValue clv = (ClientLayerValue) g.getParent();
        if (clv != null) {
            if (c != null) {
                c.setXY(
                        Math2.round(c.getX(), clv.getPat()),
                        Math2.round(c.getY(), clv.getPat()));
            }
        }
        try {
            if (before != null) {
                if (after == null) {
                    gp.insertPoint(before, c, true);
                } else {
                    gp.insertPoint(before, after, c);
                }
            } else {
                gp.insertPoint(index, c);
            }
            // The op is built only after the insertion has succeeded; if insertPoint throws,
            // nothing is recorded and the exception goes to errorMe.
            AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.INSERT_POINT, AKUndoOp.STR_INSERT_POINT);

            Object[] undoData = new Object[3];
            undoData[1] = c;
            undoData[2] = gp;
            akUndoOp.undoData = undoData;

            Object[] redoData = new Object[4];
            // Redo keeps the rounded X,Y as a double[], a fresh coordinate built from them, the
            // contour, and c's index looked up after insertion.
            redoData[0] = new double[]{c.getX(), c.getY()};
            redoData[1] = CoordinateFactory.newAdvancedCoordinate((double[]) redoData[0]);
            redoData[2] = gp;
            // The index is read after insertion, so it is the position c actually took; in
            // makeRectangle, for example, the first new corner reports 2.
            redoData[3] = new Integer(gp.getPointIndex(c));
            akUndoOp.redoData = redoData;
            addOp(g, akUndoOp);

            // Coordinate numbers are recomputed for all of g after every insertion, including each
            // point added by divideLine's loop.
            GraphicUtils.calculateCoordNums(null, g, 1, true);
        } catch (Exception e) {
            Graph.it().errorMe(e, "c2cbfadf2b43965", null);
        }
    }

    /**
     * Clones g before and after substract, so undo and redo each hold a whole-object state, with
     * the panel in slot 1. If substract throws, nothing is recorded.
     */
    public void cutObjectFromObject(GraphicObject g, GraphicObject cutter, GraphicPanel cp) {
        try {
            AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.CUT_OBJ, AKUndoOp.STR_CUT_OBJ);

            Object[] undoData = new Object[2];
            undoData[0] = g.clone();
            undoData[1] = cp;
            akUndoOp.undoData = undoData;

            g.substract(cutter);

            Object[] redoData = new Object[2];
            redoData[0] = g.clone();
            redoData[1] = cp;
            akUndoOp.redoData = redoData;
            addOp(g, akUndoOp);
        } catch (Exception e) {
            Graph.it().errorMe(e, "3adb983ca9eeaa1", null);
        }
    }

    /**
     * Uses the same before/after clone pattern with a single slot. The redo clone is taken before
     * holes and bounds are recomputed below.
     */
    public void joinObjects(GraphicObject g, GraphicObject joined, GraphicPanel cp) {
        try {
            AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.JOIN_OBJ, AKUndoOp.STR_JOIN_OBJ);

            Object[] undoData = new Object[1];
            undoData[0] = g.clone();
            akUndoOp.undoData = undoData;

            g.join(joined);

            Object[] redoData = new Object[1];
            redoData[0] = g.clone();
            akUndoOp.redoData = redoData;
            addOp(g, akUndoOp);
            GraphicObject.setHoles(g, true);
            g.recalculateBound();
        } catch (Exception e) {
            Graph.it().errorMe(e, "48bf035e89a5722e", null);
        }
    }

    /**
     * Only records; the caller supplies both the undo state ugo and the redo state rgo, and g
     * itself is not changed here.
     */
    public void copyBranch(GraphicObject g, GraphicObject ugo, GraphicObject rgo) {
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.DUP_LIMB, AKUndoOp.STR_DUP_LIMB);

        Object[] undoData = new Object[1];
        undoData[0] = ugo;
        akUndoOp.undoData = undoData;

        Object[] redoData = new Object[1];
        redoData[0] = rgo;
        akUndoOp.redoData = redoData;
        addOp(g, akUndoOp);
    }

    /**
     * Does not move the point: it rounds c to the layer precision and records the same coordinate
     * object and contour on both sides with the two arrays. The join methods in this class pass
     * absolute positions here (coord1's and coord2's X,Y) rather than differences.
     */
    public void movePoint(GraphicObject g, GraphicPrimitive gp, Coordinate c, double[] undoDelta, double[] redoDelta) {
        //округление
        ClientLayerValue clv = (ClientLayerValue) g.getParent();
        if (clv != null) {
            if (c != null) {
                c.setXY(
                        Math2.round(c.getX(), clv.getPat()),
                        Math2.round(c.getY(), clv.getPat()));
            }
        }

        // Both sides share the one coordinate instance c, so any later change to c is seen by
        // both.
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.MOVE_POINT, AKUndoOp.STR_MOVE_POINT);

        Object[] undoData = new Object[3];
        undoData[0] = undoDelta;
        undoData[1] = c;
        undoData[2] = gp;
        akUndoOp.undoData = undoData;

        Object[] redoData = new Object[3];
        redoData[0] = redoDelta;
        redoData[1] = c;
        redoData[2] = gp;
        akUndoOp.redoData = redoData;
        addOp(g, akUndoOp);
    }

    /**
     * Records an insert for a point already placed in the selected contour, with the same slot
     * layout as insertPointIntoContour but without rounding or renumbering. The selected contour
     * must be non-null and contain selected, or the index lookup fails.
     */
    public void placePoint(GraphicObject g, Coordinate selected) {
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.INSERT_POINT, AKUndoOp.STR_INSERT_POINT);

        Object[] undoData = new Object[3];
        undoData[1] = selected;
        undoData[2] = g.getGOState().getSelectedContour();
        akUndoOp.undoData = undoData;

        Object[] redoData = new Object[4];
        redoData[0] = new double[]{selected.getX(), selected.getY()};
        redoData[1] = CoordinateFactory.newAdvancedCoordinate((double[]) redoData[0]);
        redoData[2] = g.getGOState().getSelectedContour();
        redoData[3] = new Integer(g.getGOState().getSelectedContour().getPointIndex(selected));
        akUndoOp.redoData = redoData;
        addOp(g, akUndoOp);
    }

    /**
     * Records a point pulled out of gp at index after rounding selected. Undo and redo hold
     * identical [contour, point, index] arrays, and coordinate numbers are recomputed afterwards.
     */
    public void pullOutPoint(GraphicObject g, GraphicPrimitive gp, int index, Coordinate selected) {
        //округление
        ClientLayerValue clv = (ClientLayerValue) g.getParent();
        if (clv != null) {
            if (selected != null) {
                selected.setXY(
                        Math2.round(selected.getX(), clv.getPat()),
                        Math2.round(selected.getY(), clv.getPat()));
            }
        }

        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.PULL_OUT_POINT, AKUndoOp.STR_PULL_OUT_POINT);

        Object[] undoData = new Object[3];
        undoData[0] = gp;
        undoData[1] = selected;
        undoData[2] = new Integer(index);
        akUndoOp.undoData = undoData;

        Object[] redoData = new Object[3];
        redoData[0] = gp;
        redoData[1] = selected;
        redoData[2] = new Integer(index);
        akUndoOp.redoData = redoData;
        addOp(g, akUndoOp);
        GraphicUtils.calculateCoordNums(null, g, 1, true);
    }

    /**
     * Moves g by undoDelta[0] on X and undoDelta[1] on Y, then records [object, delta] with the
     * same array on both sides. Note this order is the reverse of toMoveBackObject's [delta,
     * object].
     */
    public void moveObject(GraphicObject g, double[] undoDelta) {
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.MOVE_OBJECT, AKUndoOp.STR_MOVE_OBJECT);

        Object[] undoData = new Object[2];
        undoData[0] = g;
        undoData[1] = undoDelta;
        akUndoOp.undoData = undoData;

        g.move(undoDelta[0], undoDelta[1]);

        Object[] redoData = new Object[2];
        redoData[0] = g;
        redoData[1] = undoDelta;
        akUndoOp.redoData = redoData;
        addOp(g, akUndoOp);
    }

    /**
     * Moves gp by the delta and recomputes g's holes, then records [delta, contour] under
     * MOVE_BACK_CONTOUR, the same type and layout toMoveBackContour records without moving
     * anything.
     */
    public void moveContour(GraphicObject g, GraphicPrimitive gp, double[] undoDelta) {
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.MOVE_BACK_CONTOUR, AKUndoOp.STR_MOVE_BACK_CONTOUR);

        Object[] undoData = new Object[2];
        undoData[0] = undoDelta;
        undoData[1] = gp;
        akUndoOp.undoData = undoData;

        gp.move(undoDelta[0], undoDelta[1]);
        GraphicObject.setHoles(g, true);

        Object[] redoData = new Object[2];
        redoData[0] = undoDelta;
        redoData[1] = gp;
        akUndoOp.redoData = redoData;
        addOp(g, akUndoOp);
    }

    /**
     * Only records; the object is not moved, and slot 0 holds the delta and slot 1 the object on
     * both sides.
     */
    public void toMoveBackObject(GraphicObject g, double[] d) {
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.MOVE_BACK_OBJECT, AKUndoOp.STR_MOVE_BACK_OBJECT);

        Object[] undoData = new Object[2];
        undoData[0] = d;
        undoData[1] = g;
        akUndoOp.undoData = undoData;

        Object[] redoData = new Object[2];
        redoData[0] = d;
        redoData[1] = g;
        akUndoOp.redoData = redoData;
        addOp(g, akUndoOp);
    }

    /**
     * Only records; slot 0 holds the delta and slot 1 the contour on both sides, and the contour
     * is not moved.
     */
    public void toMoveBackContour(GraphicObject g, GraphicPrimitive gp, double[] d) {
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.MOVE_BACK_CONTOUR, AKUndoOp.STR_MOVE_BACK_CONTOUR);

        Object[] undoData = new Object[2];
        undoData[0] = d;
        undoData[1] = gp;
        akUndoOp.undoData = undoData;

        Object[] redoData = new Object[2];
        redoData[0] = d;
        redoData[1] = gp;
        akUndoOp.redoData = redoData;
        addOp(g, akUndoOp);
    }

    /**
     * Applies affine to the whole object first, then records inverse for undo and affine for redo.
     * The caller must pass a true inverse for undo to return the object to where it was.
     */
    public void affineTransformObject(GraphicObject g, AffineTransform affine, AffineTransform inverse) {
        g.moveAffine(affine);

        Object[] undoData;
        Object[] redoData;
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.TO_AFFINE_TRANSFORM_OBJ, AKUndoOp.STR_TO_AFFINE_TRANSFORM_OBJ);
        undoData = new Object[1];
        akUndoOp.undoData = undoData;
        redoData = new Object[1];
        akUndoOp.redoData = redoData;
        undoData[0] = inverse;
        redoData[0] = affine;
        addOp(g, akUndoOp);
    }

    /**
     * The transform is applied to the selected contour in g's state while the op records gp, so gp
     * should be that selected contour.
     */
    public void affineTransformContour(GraphicObject g, GraphicPrimitive gp, AffineTransform affine, AffineTransform inverse) {
        g.getGOState().getSelectedContour().moveAffine(affine);

        Object[] undoData;
        Object[] redoData;
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.TO_AFFINE_TRANSFORM_CONTOUR, AKUndoOp.STR_TO_AFFINE_TRANSFORM_CONTOUR);
        undoData = new Object[2];
        akUndoOp.undoData = undoData;
        redoData = new Object[2];
        akUndoOp.redoData = redoData;
        redoData[0] = gp;
        undoData[0] = gp;
        undoData[1] = inverse;
        redoData[1] = affine;
        addOp(g, akUndoOp);
    }

    /**
     * Transforms the state's selected point, then rounds c, which should be that point. Undo
     * stores delta and redo its negation; for example delta {2, -1} gives redo {-2, 1}.
     */
    public void affineTransformPoint(GraphicObject g, Coordinate c, AffineTransform affine, AffineTransform inverse, double[] delta) {
        g.getGOState().getSelectedPoint().moveAffine(affine);

        //округление
        ClientLayerValue clv = (ClientLayerValue) g.getParent();
        if (clv != null) {
            if (c != null) {
                c.setXY(
                        Math2.round(c.getX(), clv.getPat()),
                        Math2.round(c.getY(), clv.getPat()));
            }
        }
        Object[] undoData;
        Object[] redoData;
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.TO_AFFINE_TRANSFORM_POINT, AKUndoOp.STR_TO_AFFINE_TRANSFORM_POINT);
        undoData = new Object[3];
        akUndoOp.undoData = undoData;
        redoData = new Object[3];
        akUndoOp.redoData = redoData;
        redoData[0] = c;
        undoData[0] = c;
        undoData[1] = inverse;
        redoData[1] = affine;
        undoData[2] = delta;
        redoData[2] = new double[]{-delta[0], -delta[1]};
        addOp(g, akUndoOp);
    }

    /**
     * Copies foeignObj's coordinates into g. Undo holds a clone of g taken before the copy and
     * redo a clone of foeignObj; each clone has its parent set explicitly. Holes and bounds are
     * recomputed before recording.
     */
    public void transformObject(GraphicObject g, GraphicObject foeignObj) {
        Object[] undoData;
        Object[] redoData;
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.TRANSFORM_OBJ, AKUndoOp.STR_TO_TRANSFORM_OBJ);
        undoData = new Object[1];
        akUndoOp.undoData = undoData;
        redoData = new Object[1];
        akUndoOp.redoData = redoData;
        undoData[0] = g.clone();
        ((GraphicObject) undoData[0]).setParent(g.getParent());

        redoData[0] = foeignObj.clone();
        ((GraphicObject) redoData[0]).setParent(foeignObj.getParent());
        g.moveCoordinates(foeignObj);
        GraphicObject.setHoles(g, true);
        g.recalculateBound();
        addOp(g, akUndoOp);
    }

    /**
     * Slot 0 holds the live contour gp, slot 1 a clone of gp taken before the move with parent g,
     * and slot 2 a clone of the source contour with parent foeignObj.
     */
    public void transformContour(GraphicObject g, GraphicObject foeignObj, GraphicPrimitive gp, GraphicPrimitive foeignContour) {
        Object[] undoData;
        Object[] redoData;
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.TRANSFORM_CONTOUR, AKUndoOp.STR_TRANSFORM_CONTOUR);
        undoData = new Object[3];
        akUndoOp.undoData = undoData;
        redoData = new Object[3];
        // undo и redo используют один и тот же массив данных
        akUndoOp.redoData = undoData;
        // The clones are taken before gp is moved, so slot 1 keeps the old geometry and slot 2 the
        // new one.
        undoData[0] = gp;
        undoData[1] = gp.clone();
        ((GraphicPrimitive) undoData[1]).setParent(g);
        undoData[2] = foeignContour.clone();
        ((GraphicPrimitive) undoData[2]).setParent(foeignObj);

        gp.moveCoordinates(foeignContour);
        GraphicObject.setHoles(g, true);
        g.recalculateBound();
        addOp(g, akUndoOp);
    }

    /**
     * Moves coord1 onto coord2's position on record, deletes coord1 (the -1 index makes
     * deletePoint look it up), then turns the line into a polygon, all inside one block labelled
     * for joining points.
     */
    public void joinPointsInSameGPLinestring(GraphicPanel cPane, GraphicObject g, GPLineString gpls, Coordinate coord1, Coordinate coord2) {
        blockStart(g);

        Graph.it().getGen().undoFuncs.movePoint(g, gpls, coord1, new double[]{coord1.getX(), coord1.getY()}, new double[]{coord2.getX(), coord2.getY()});
        Graph.it().getGen().undoFuncs.deletePoint(g, gpls, coord1, -1);
        // transferToGPPolygon converts the selected contour of the panel's current object and
        // removes gpls, so gpls is expected to be that selected contour.
        Graph.it().getGen().undoFuncs.transferToGPPolygon(cPane, gpls);

        g.getGOState().getAKUndoManager().blockStop("объедин. точки");
    }

    /**
     * Takes the first two points of the selected contour as one side, adds two corners offset by
     * width at a right angle to that side, then converts the contour to a polygon, all in one
     * block.
     */
    public void makeRectangle(GraphicObject g, double width) {
        blockStart(g);

        //получим выбранный контур
        GraphicPrimitive contour = g.getGOState().getSelectedContour();

        //расчитаем точки нового прямоугольника
        Coordinate oldPoint = contour.getPoint(0);
        Coordinate lastPoint = contour.getPoint(1);

        //расчитываем угол
        double la = oldPoint.getX() - lastPoint.getX();
        double lo = oldPoint.getY() - lastPoint.getY();
        // atan2 gets the X difference as its first argument, so cos(angle) is the Y share of the
        // side and sin(angle) the X share; the offset (-dla, +dlo) is therefore perpendicular to
        // the side.
        double angle = Math.atan2(la, lo);

        //сдвигаем точку
        double dla = width * Math.cos(angle);
        double dlo = width * Math.sin(angle);

        // Example with point 0 at (0,0), point 1 at (10,0) and width 5: la = -10, lo = 0, angle =
        // -π/2, dla = 0, dlo = -5, so this corner is (10,-5).
        Coordinate newPoint1 = CoordinateFactory.newAdvancedCoordinate(lastPoint.getX() - dla, lastPoint.getY() + dlo);

        //округление
        ClientLayerValue clv = (ClientLayerValue) g.getParent();
        if (clv != null) {
            if (newPoint1 != null) {
                newPoint1.setXY(
                        Math2.round(newPoint1.getX(), clv.getPat()),
                        Math2.round(newPoint1.getY(), clv.getPat()));
            }
        }

        //добавляем первую точку
        Graph.it().getGen().undoFuncs.insertPointIntoContour(g, contour, newPoint1, 2, null, null);

        // Continuing the example, this corner is (0,-5); it goes in at index 3, giving the order
        // (0,0), (10,0), (10,-5), (0,-5).
        Coordinate newPoint2 = CoordinateFactory.newAdvancedCoordinate(oldPoint.getX() - dla, oldPoint.getY() + dlo);

        //округление
        if (clv != null) {
            if (newPoint2 != null) {
                newPoint2.setXY(
                        Math2.round(newPoint2.getX(), clv.getPat()),
                        Math2.round(newPoint2.getY(), clv.getPat()));
            }
        }
        //добавляем вторую точку
        Graph.it().getGen().undoFuncs.insertPointIntoContour(g, contour, newPoint2, 3, null, null);
        //преобразуем в полигон
        Graph.it().getGen().undoFuncs.transferToGPPolygon(Graph.it().getCPane(), contour);

        // Closes the block opened at the start; the inserts and the conversion inside it each go
        // through addOp.
        g.getGOState().getAKUndoManager().blockStop("созд. прямоуг.");
    }

    /**
     * Completes a parallelogram from the contour's first three points: the fourth point is point 2
     * shifted by (point 0 − point 1). The contour needs at least three points.
     */
    public void makeParallelogramm(GraphicObject g, GraphicPrimitive contour) {
        blockStart(g);

        //берем три первые точки контура
        Coordinate oldPoint1 = contour.getPoint(0);
        Coordinate lastPoint1 = contour.getPoint(1);
        Coordinate lastPoint2 = contour.getPoint(2);

        //сдвиг от второй точки к первой
        double dla = oldPoint1.getX() - lastPoint1.getX();
        double dlo = oldPoint1.getY() - lastPoint1.getY();

        // Example: points (0,0), (4,0), (6,3) give shift (-4,0), so the new point is (2,3),
        // inserted at index 3 before the contour becomes a polygon.
        Coordinate newPoint1 = CoordinateFactory.newAdvancedCoordinate(lastPoint2.getX() + dla, lastPoint2.getY() + dlo);

        //округление
        ClientLayerValue clv = (ClientLayerValue) g.getParent();
        if (clv != null) {
            if (newPoint1 != null) {
                newPoint1.setXY(
                        Math2.round(newPoint1.getX(), clv.getPat()),
                        Math2.round(newPoint1.getY(), clv.getPat()));
            }
        }

        //добавляем сдвинутую точку
        Graph.it().getGen().undoFuncs.insertPointIntoContour(g, contour, newPoint1, 3, null, null);
        //преобразуем в полигон
        Graph.it().getGen().undoFuncs.transferToGPPolygon(Graph.it().getCPane(), contour);

        g.getGOState().getAKUndoManager().blockStop("созд. паралл-мм.");
    }

    /**
     * Inserts evenly spaced points along a segment inside one block. With isCount true, divVal is
     * the number of parts; otherwise divVal is the step length, or a single step when isOneSegment
     * is set. Points go backwards from (startX, startY), or forwards from the selected point when
     * isFromSelectedPoint is set.
     */
    public void divideLine(GraphicObject g, GraphicPrimitive gp, double startX, double startY, double angle, double length, double divVal, boolean isCount, boolean isOneSegment, boolean isFromSelectedPoint) {
        blockStart(g);
        try {

            double width;
            double height;
            int count;

            Coordinate selectedCoordinate;
            Coordinate beforeCoordinate;

            // These two coordinates are the insertion anchors; the loop below advances one of them
            // after each new point.
            selectedCoordinate = g.getGOState().getSelectedPoint();
            beforeCoordinate = g.getGOState().getBeforeCoordinate();

            // Example: length 10 with divVal 4 in count mode gives part 2.5 and three points, at
            // 2.5, 5 and 7.5.
            double part = length / divVal;
            if (isCount) {
                count = (int) (divVal);
                //получаем проекции отрезка на оси
                width = part * Math.sin(angle);
                height = part * Math.cos(angle);

                // For divVal below 2 the user is warned and count becomes 0, then -1 on the next
                // step, so the loop adds nothing.
                if (divVal < 2) {
                    JOptionPane.showMessageDialog(Graph.it().frame, "Введено неверное значение", "Внимание!", JOptionPane.WARNING_MESSAGE);
                    count = 0;
                }
                count = count - 1;
            } else {
                // In length mode, length 10 with divVal 3 gives count 3 and points at 3, 6 and 9;
                // isOneSegment adds only the first of these.
                count = (isOneSegment) ? 1 : (int) (length / divVal);
                //получаем проекции отрезка на оси
                width = divVal * Math.sin(angle);
                height = divVal * Math.cos(angle);
                // A step longer than the segment shows a warning and sets count to 0, so no points
                // are added.
                if (divVal > length) {
                    JOptionPane.showMessageDialog(Graph.it().frame, "Введенное значение превышает длину отрезка", "Внимание!", JOptionPane.WARNING_MESSAGE);
                    count = 0;
                }
            }

            //округление
            Coordinate newPoint;
            ClientLayerValue clv = (ClientLayerValue) g.getParent();

            // Steps are counted from 1, so the start point itself is never inserted again.
            for (int i = 1; i <= count; i++) {

                if (!isFromSelectedPoint) {
                    newPoint = CoordinateFactory.newAdvancedCoordinate(startX - width * i, startY - height * i);
                    if (clv != null) {
                        if (newPoint != null) {
                            newPoint.setXY(
                                    Math2.round(newPoint.getX(), clv.getPat()),
                                    Math2.round(newPoint.getY(), clv.getPat()));
                        }
                    }

                } else {
                    // c1 is looked up each time from the state's selected point, which the loop
                    // does not change, so each new point is i whole steps from the same origin.
                    Coordinate c1 = gp.getPoint(gp.getPointIndex(g.getGOState().getSelectedPoint()));
                    newPoint = CoordinateFactory.newAdvancedCoordinate(c1.getX() + width * i, c1.getY() + height * i);

                    //округление
                    if (clv != null) {
                        if (newPoint != null) {
                            newPoint.setXY(
                                    Math2.round(newPoint.getX(), clv.getPat()),
                                    Math2.round(newPoint.getY(), clv.getPat()));
                        }
                    }
                }
                //добавляем точку
                Graph.it().getGen().undoFuncs.insertPointIntoContour(g, gp, newPoint, -1, beforeCoordinate, selectedCoordinate);
                // In start mode the new point becomes the before anchor, so the next one goes
                // after it; in selected-point mode it becomes the after anchor instead.
                if (!isFromSelectedPoint) {
                    beforeCoordinate = newPoint;
                } else {
                    selectedCoordinate = newPoint;
                }
            }

            g.recalculateBound();

        } catch (Exception e) {
            Graph.it().errorMe(e, "309b02a8a7eac1ed", null);
        }
        // Sits outside the try, so the block is closed even when an exception was caught and
        // reported.
        g.getGOState().getAKUndoManager().blockStop("раздел. отрезок");
    }

    /**
     * Joins two lines at a shared point, all in one block: coord1 is recorded as moved onto
     * coord2, coord2 is deleted, the rest of gpls2 is copied into gpls1 at the matching end, and
     * gpls2 is then deleted without a prompt.
     */
    public void joinPointsInOtherGPLinestring(GraphicObject g, GPLineString gpls1, Coordinate coord1, GPLineString gpls2, Coordinate coord2) {
        blockStart(g);

        Graph.it().getGen().undoFuncs.movePoint(g, gpls1, coord1, new double[]{coord1.getX(), coord1.getY()}, new double[]{coord2.getX(), coord2.getY()});
        // The move is recorded first and then applied here, so coord1 takes exactly coord2's X and
        // Y.
        coord1.setX(coord2.getX());
        coord1.setY(coord2.getY());

        // Each flag is 1 when the point is not at index 0 of its line, taken to be the far end;
        // index1 decides appending (1) or prepending (0) to gpls1.
        int index1 = (gpls1.getPointIndex(coord1) != 0) ? 1 : 0;
        int index2 = (gpls2.getPointIndex(coord2) != 0) ? 1 : 0;

        // coord2 is removed before copying so the shared position is not added twice.
        Graph.it().getGen().undoFuncs.deletePoint(g, gpls2, coord2, -1);

        // Example: gpls1 A-B-C joined at C (index1 = 1) and gpls2 C'-D-E joined at C' (index2 =
        // 0): after deleting C' the forward loop appends D then E, giving A-B-C-D-E. When
        // prepending, each point goes in at index 0, which reverses the order as needed.
        if (index2 == 0) {
            for (int i = 0; i < gpls2.numPoints(); i++) {
                Graph.it().getGen().undoFuncs.insertPointIntoContour(g, gpls1, gpls2.getPoint(i), (index1 != 0) ? gpls1.numPoints() : 0, null, null);
            }
        } else {
            for (int i = gpls2.numPoints() - 1; i >= 0; i--) {
                Graph.it().getGen().undoFuncs.insertPointIntoContour(g, gpls1, gpls2.getPoint(i), (index1 != 0) ? gpls1.numPoints() : 0, null, null);
            }
        }

        // Passing false skips every prompt: n stays 0, which equals JOptionPane.YES_OPTION, so the
        // contour is removed.
        Graph.it().getGen().undoFuncs.deleteContour(g, gpls2, false);

        g.getGOState().getAKUndoManager().blockStop("объедин. точки");
    }

    /**
     * index -1 means find the point by coord; any other index with coord null means take the point
     * at that index. Records a DeletePoint op, removes the point, moves selection to the previous
     * point and reshapes or removes a contour that became too small.
     */
    public void deletePoint(GraphicObject g, GraphicPrimitive contour, Coordinate coord, int index) {
        try {
            blockStart(g);
            if (index == -1) {
                index = contour.getPointIndex(coord);
            } else if (coord == null) {
                coord = contour.getPoint(index);
            }

            GraphicPrimitive.DeletePoint dp = null;

            // The same DeletePoint is built for all three contour types; for any other type no op
            // is recorded, but the point is still deleted below.
            if (contour instanceof GPLineString) {
                dp = new GraphicPrimitive.DeletePoint(g, contour, coord, index);
            } else if (contour instanceof GPPoints) {
                dp = new GraphicPrimitive.DeletePoint(g, contour, coord, index);
            } else if (contour instanceof GPPolygon) {
                dp = new GraphicPrimitive.DeletePoint(g, contour, coord, index);
            }
            if (dp != null) {
                AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.DELETE_POINT, AKUndoOp.STR_DELETE_POINT);

                akUndoOp.undoData = dp;
                akUndoOp.redoData = dp;

                addOp(g, akUndoOp);
            }

            // Selection is reset first and then set again only if points remain.
            contour.delPoint(index);
            g.getGOState().setCoordIx(-1);
            g.getGOState().setSelectedPoint(null);
            if (contour.numPoints() > 0) {
                // Example: deleting index 3 selects index 2, while deleting index 0 or 1 selects
                // index 0.
                g.getGOState().setCoordIx((index - 1 > 0) ? index - 1 : 0);
                g.getGOState().setSelectedPoint(contour.getPoint(g.getGOState().getCoordIx()));
                if (contour instanceof GPPolygon) {
                    // A polygon left with two points becomes a line string, which also becomes the
                    // selected contour; a line string left with one point becomes a point contour.
                    if (contour.numPoints() == 2) {
                        g.getGOState().setSelectedContour(transferToGPLineString(Graph.it().getCPane(), contour, 0));
                    }
                } else if (contour instanceof GPLineString) {
                    if (contour.numPoints() == 1) {
                        transferToGPPoints(Graph.it().getCPane(), contour);
                    }
                }
            } else {
                // An emptied contour is removed from g; if g has no contours left, NewObjKeeper
                // clears the map's active object, otherwise the first contour is selected.
                g.delContour(contour);
                g.getGOState().clearAll(g);
                if (g.numContours() <= 0) {
                    NewObjKeeper.setActiveObject(null, (MMap) g.getMap(), -1);
                } else {
                    g.getGOState().setSelectedContour(g.getContour(0));
                }
            }

            g.getGOState().getAKUndoManager().blockStop("удал. точку");
        } catch (Exception e) {
            Graph.it().errorMe(e, "1dad8f8ea409a475", null);
        }
    }

    /**
     * With flag false the contour is removed without asking. With flag true, a last contour leads
     * to the delete-object dialog and, on confirmation, to deleting the whole object; otherwise
     * the user is asked a yes/no question.
     */
    public void deleteContour(GraphicObject g, GraphicPrimitive contour, boolean flag) {
        int n = 0;

        if (flag) {
            if (g.numContours() == 1) {
                // Slot 0 of the answer confirms deletion and slot 1 carries the semantics choice
                // into deleteSpecificObject.
                boolean stay[] = Graph.it().getGen().undoFuncs.areYouSureToDeleteObj(g.getGraphId() >= 0);
                if (stay[0]) {
                    // Editing is cancelled before the object is deleted, and the method returns
                    // without recording a contour op.
                    Graph.it().getCancelEditingObjectAction().actionPerformed(null);
                    Graph.it().getGen().undoFuncs.deleteSpecificObject(g, stay[1], Graph.it().getCPane());
                    Graph.it().getPCS().firePropertyChange("6bb3ca2422bd1bf4", Graph.it().getCPane().getMMap(), g);
                    return;
                } else {
                    // NO_OPTION makes the check below return, so declining the dialog leaves the
                    // contour in place.
                    n = JOptionPane.NO_OPTION;
                }
            } else {
                n = JOptionPane.showConfirmDialog(Graph.it().frame,
                        "Удалить активный контур?",
                        "Cartix Studio",
                        JOptionPane.YES_NO_OPTION);
            }
        }
        if (n != JOptionPane.YES_OPTION) {
            return;
        }
        // The contour is removed before the op is built, and the same contour instance is stored
        // as both undo and redo data.
        g.delContour(contour);

        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.DELETE_CONTOUR, AKUndoOp.STR_DELETE_CONTOUR);

        akUndoOp.undoData = contour;
        akUndoOp.redoData = contour;

        addOp(g, akUndoOp);
        // After recording, editing state is cleared and selection moves to the first remaining
        // contour, or the active object is cleared when none remain.
        g.getGOState().clearAll(g);

        if (g.numContours() <= 0) {
            NewObjKeeper.setActiveObject(null, (MMap) g.getMap(), -1);
        } else {
            g.getGOState().setSelectedContour(g.getContour(0));
        }
        GraphicObject.setHoles(g, true);
    }

    //тип контура
    public void swapContours(GraphicObject g, GraphicPrimitive c1, GraphicPrimitive c2, GraphicPrimitive c3, boolean settings) {
        //конвертируем
        if (settings) {
            // With settings true, c2 and c3 (when present) first take c1's settings instance. c1
            // is then replaced by c2 at the same index, and c3 goes right after it.
            c2.setSettings(c1.getSettings(false));
            if (c3 != null) {
                c3.setSettings(c1.getSettings(false));
            }
        }
        AKUndoOp akUndoOp = new AKUndoOp(g, AKUndoOp.CHANGE_CONTOUR_TYPE, AKUndoOp.STR_CHANGE_CONTOUR_TYPE);
        // The index is read before c1 is removed, so c1 at index 2 gives c2 at 2 and c3 at 3; it
        // is stored in slot 3 of both arrays.
        int index = g.getContourIndex(c1);
        g.delContour(c1);
        g.addContour(c2, index, false);
        if (c3 != null) {
            g.addContour(c3, index + 1, false);
        }
        Object[] undoData = new Object[4];
        undoData[0] = c1;
        undoData[1] = c2;
        undoData[2] = c3;
        undoData[3] = new Integer(index);
        akUndoOp.undoData = undoData;

        Object[] redoData = new Object[4];
        redoData[0] = c1;
        redoData[1] = c2;
        redoData[2] = c3;
        redoData[3] = new Integer(index);
        akUndoOp.redoData = redoData;
        addOp(g, akUndoOp);

        // c3 is marked selected on the contour itself, while the editing state's selected contour
        // becomes c2.
        if (c3 != null) {
            c3.setSelected(true, true);
        }
        g.getGOState().setSelectedContour(c2);
        g.recalculateBound();
        Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", g.getParent().getParent(), g);
    }

    /**
     * Works on the panel's current object. It removes contour, converts that object's
     * state-selected contour, appends the result and selects the last contour, which is the new
     * one. contour is expected to be that selected contour.
     */
    public void transferToGPPoints(GraphicPanel cPane, GraphicPrimitive contour) {
        //создаем Undo-операцию
        AKUndoOp undoOp = new AKUndoOp(cPane.getCurGraphObj(), AKUndoOp.TO_CONTOUR_POINTS, AKUndoOp.STR_TO_CONTOUR_POINTS);
        //удаляем старый контур и добавляем полученный
        cPane.getCurGraphObj().delContour(contour);
        // The conversion reads the state's selected contour after the old one has been removed
        // from the object.
        GraphicPrimitive newContour = ContourTransformer.toGPPoints(cPane.getCurGraphObj().getGOState().getSelectedContour(), cPane, 0);
        cPane.getCurGraphObj().addContour(newContour, false);
        //undoData
        Object[] undoData = new Object[2];
        undoData[0] = contour;
        undoData[1] = newContour;
        undoOp.undoData = undoData;
        //redoData
        Object[] redoData = new Object[2];
        redoData[0] = contour;
        redoData[1] = newContour;
        undoOp.redoData = redoData;

        addOp(cPane.getCurGraphObj(), undoOp);
        cPane.getCurGraphObj().recalculateBound();

        cPane.getCurGraphObj().getGOState().setSelectedContour(cPane.getCurGraphObj().getContour(cPane.getCurGraphObj().numContours() - 1));
    }

    /**
     *
     * @param cPane панель
     * @param contour существующий контур
     * @param index индекс для вставки
     * @return новый контур-линия
     */
    public GraphicPrimitive transferToGPLineString(GraphicPanel cPane, GraphicPrimitive contour, int index) {
        //создаем новый контур
        GraphicPrimitive newContour = ContourTransformer.toGPLineString(cPane.getCurGraphObj().getGOState().getSelectedContour(), cPane, index);
        //создаем Undo-операцию
        AKUndoOp undoOp = new AKUndoOp(cPane.getCurGraphObj(), AKUndoOp.TO_CONTOUR_LINESTRING, AKUndoOp.STR_TO_CONTOUR_LINESTRING);
        //удаляем старый контур и добавляем полученный
        cPane.getCurGraphObj().delContour(contour);
        // Unlike transferToGPPoints, the new contour is built before the old one is removed. index
        // is passed to ContourTransformer and stored in slot 2 of both arrays, and deletePoint
        // uses the returned contour as its new selection.
        cPane.getCurGraphObj().addContour(newContour, false);
        //undoData
        Object[] undoData = new Object[3];
        undoData[0] = contour;
        undoData[1] = newContour;
        undoData[2] = new Integer(index);
        undoOp.undoData = undoData;
        //redoData
        Object[] redoData = new Object[3];
        redoData[0] = contour;
        redoData[1] = newContour;
        redoData[2] = new Integer(index);
        undoOp.redoData = redoData;

        addOp(cPane.getCurGraphObj(), undoOp);
        cPane.getCurGraphObj().recalculateBound();
        return newContour;
    }

    /**
     * Edits paint settings for the most specific selection of the current object: the selected
     * point, else the selected contour, else the object itself. Nothing happens unless that object
     * exists and is being edited.
     */
    public void changeElementProps(GraphicPanel cPane) {
        if (Graph.it().getCPane().getCurGraphObj() != null) {
            if (Graph.it().getCPane().getCurGraphObj().isEditingNow()) {
                GraphicObject o = Graph.it().getCPane().getCurGraphObj();
                if (o.getGOState().getSelectedPoint() != null) {
                    MMap clv = cPane.getMMap();
                    PaintSettings stS = null, enS = null;
                    try {
                        // Settings are cloned before and after the viewer's work call, so the undo
                        // and redo data are separate snapshots; a null setting stays null, and a
                        // failed clone is reported and leaves null.
                        stS = (o.getGOState().getSelectedPoint().getSettings(false) != null) ? (PaintSettings) o.getGOState().getSelectedPoint().getSettings(false).clone() : null;
                    } catch (CloneNotSupportedException cnse) {
                        Graph.it().errorMe(cnse, "2b208910a8a82cb3", null);
                    }
                    int ret = Graph.it().getPaintSettingsViewer().work(clv.toString(), o.getGOState().getSelectedPoint());
                    try {
                        enS = (o.getGOState().getSelectedPoint().getSettings(false) != null) ? (PaintSettings) o.getGOState().getSelectedPoint().getSettings(false).clone() : null;
                    } catch (CloneNotSupportedException cnse) {
                        Graph.it().errorMe(cnse, "1a6186e9f2078e78", null);
                    }
                    // A zero result from work records no op, but the change event below still
                    // fires.
                    if (ret != 0) {
                        AKUndoOp akUndoOp = new AKUndoOp(cPane.getCurGraphObj(), AKUndoOp.CHANGE_PROPERTIES, AKUndoOp.STR_CHANGE_PROPERTIES);
                        Object[] undoData = new Object[2];
                        undoData[0] = o.getGOState().getSelectedPoint();
                        if (stS == null) {
                            undoData[1] = null;
                        } else {
                            undoData[1] = stS;
                        }
                        akUndoOp.undoData = undoData;

                        Object[] redoData = new Object[2];
                        redoData[0] = o.getGOState().getSelectedPoint();
                        if (enS == null) {
                            redoData[1] = null;
                        } else {
                            redoData[1] = enS;
                        }
                        akUndoOp.redoData = redoData;
                        addOp(cPane.getCurGraphObj(), akUndoOp);
                    }
                } else if (o.getGOState().getSelectedContour() != null) {
                    MMap clv = cPane.getMMap();
                    GraphicPrimitive node = o.getGOState().getSelectedContour();
                    // For an area contour, the edited settings instance is then assigned to every
                    // area contour of the object, while the op stores only the edited node's
                    // before and after settings.
                    if (node instanceof AreaPrimitive) {
                        //при изм свойств аврид изменить у всех контуров
                        PaintSettings stS = null, enS = null;
                        try {
                            stS = (node.getSettings(false) != null) ? (PaintSettings) node.getSettings(false).clone() : null;
                        } catch (CloneNotSupportedException cnse) {
                            Graph.it().errorMe(cnse, "27ea499263d21aae", null);
                        }
                        int ret = Graph.it().getPaintSettingsViewer().work(clv.toString(), node);
                        try {
                            enS = (node.getSettings(false) != null) ? (PaintSettings) node.getSettings(false).clone() : null;
                        } catch (CloneNotSupportedException cnse) {
                            Graph.it().errorMe(cnse, "7838778e8769d80e", null);
                        }
                        if (ret != 0) {
                            // The same settings object from node is set on each area contour; it
                            // is not copied per contour.
                            Iterator iter = o.getContours();
                            while (iter.hasNext()) {
                                GraphicPrimitive gp = (GraphicPrimitive) iter.next();
                                if (gp instanceof AreaPrimitive) {
                                    gp.setSettings(node.getSettings(false));
                                }
                            }
                            AKUndoOp akUndoOp = new AKUndoOp(cPane.getCurGraphObj(), AKUndoOp.CHANGE_PROPERTIES, AKUndoOp.STR_CHANGE_PROPERTIES);
                            Object[] undoData = new Object[2];
                            undoData[0] = node;
                            if (stS == null) {
                                undoData[1] = null;
                            } else {
                                undoData[1] = stS;
                            }
                            akUndoOp.undoData = undoData;

                            Object[] redoData = new Object[2];
                            redoData[0] = node;
                            if (enS == null) {
                                redoData[1] = null;
                            } else {
                                redoData[1] = enS;
                            }
                            akUndoOp.redoData = redoData;
                            addOp(cPane.getCurGraphObj(), akUndoOp);
                        }
                    } else {
                        // A contour that is not an area contour gets the same before/after
                        // handling, but no other contour is changed.
                        PaintSettings stS = null, enS = null;
                        try {
                            stS = (node.getSettings(false) != null) ? (PaintSettings) node.getSettings(false).clone() : null;
                        } catch (CloneNotSupportedException cnse) {
                            Graph.it().errorMe(cnse, "564252313bfd7273", null);
                        }
                        int ret = Graph.it().getPaintSettingsViewer().work(clv.toString(), node);
                        try {
                            enS = (node.getSettings(false) != null) ? (PaintSettings) node.getSettings(false).clone() : null;
                        } catch (CloneNotSupportedException cnse) {
                            Graph.it().errorMe(cnse, "3192d8efcc3edecb", null);
                        }
                        if (ret != 0) {
                            AKUndoOp akUndoOp = new AKUndoOp(cPane.getCurGraphObj(), AKUndoOp.CHANGE_PROPERTIES, AKUndoOp.STR_CHANGE_PROPERTIES);
                            Object[] undoData = new Object[2];
                            undoData[0] = node;
                            if (stS == null) {
                                undoData[1] = null;
                            } else {
                                undoData[1] = stS;
                            }
                            akUndoOp.undoData = undoData;

                            Object[] redoData = new Object[2];
                            redoData[0] = node;
                            if (enS == null) {
                                redoData[1] = null;
                            } else {
                                redoData[1] = enS;
                            }
                            akUndoOp.redoData = redoData;
                            addOp(cPane.getCurGraphObj(), akUndoOp);
                        }
                    }
                } else {
                    // With neither a point nor a contour selected, the object's own settings are
                    // edited and recorded in the same way.
                    MMap clv = cPane.getMMap();
                    PaintSettings stS = null, enS = null;
                    try {
                        stS = (o.getSettings(false) != null) ? (PaintSettings) o.getSettings(false).clone() : null;
                    } catch (CloneNotSupportedException cnse) {
                        Graph.it().errorMe(cnse, "558b639800f37efc", null);
                    }
                    int ret = Graph.it().getPaintSettingsViewer().work(clv.toString(), o);
                    try {
                        enS = (o.getSettings(false) != null) ? (PaintSettings) o.getSettings(false).clone() : null;
                    } catch (CloneNotSupportedException cnse) {
                        Graph.it().errorMe(cnse, "3e54b57609b068df", null);
                    }
                    if (ret != 0) {
                        AKUndoOp akUndoOp = new AKUndoOp(cPane.getCurGraphObj(), AKUndoOp.CHANGE_PROPERTIES, AKUndoOp.STR_CHANGE_PROPERTIES);
                        Object[] undoData = new Object[2];
                        undoData[0] = o;
                        if (stS == null) {
                            undoData[1] = null;
                        } else {
                            undoData[1] = stS;
                        }
                        akUndoOp.undoData = undoData;

                        Object[] redoData = new Object[2];
                        redoData[0] = o;
                        if (enS == null) {
                            redoData[1] = null;
                        } else {
                            redoData[1] = enS;
                        }
                        akUndoOp.redoData = redoData;
                        addOp(cPane.getCurGraphObj(), akUndoOp);
                    }
                }
                // update info
                Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
            }
        }
    }

    /**
     * Clears the selected point, converts the selected contour of the panel's current object to a
     * polygon, swaps it in for oldContour and records [old, new] on both sides, then selects the
     * new polygon as the last contour.
     */
    public void transferToGPPolygon(GraphicPanel cPane, GraphicPrimitive oldContour) {
        cPane.getCurGraphObj().getGOState().setSelectedPoint(null);
        GraphicPrimitive newContour = ContourTransformer.toGPPolygon(cPane.getCurGraphObj().getGOState().getSelectedContour(), cPane, 0);
        AKUndoOp akUndoOp = new AKUndoOp(cPane.getCurGraphObj(), AKUndoOp.TO_CONTOUR_POLYGON, AKUndoOp.STR_TO_CONTOUR_POLYGON);
        cPane.getCurGraphObj().delContour(oldContour);
        cPane.getCurGraphObj().addContour(newContour, false);
        // Holes are recomputed right after the swap and again after the bounds are recalculated.
        GraphicObject.setHoles(cPane.getCurGraphObj(), true);
        Object[] undoData = new Object[2];
        undoData[0] = oldContour;
        undoData[1] = newContour;
        akUndoOp.undoData = undoData;
        Object[] redoData = new Object[2];
        redoData[0] = oldContour;
        redoData[1] = newContour;
        akUndoOp.redoData = redoData;
        addOp(cPane.getCurGraphObj(), akUndoOp);
        cPane.getCurGraphObj().recalculateBound();
        GraphicObject.setHoles(cPane.getCurGraphObj(), true);

        // Clears again any selected point that the steps above may have set, before the new
        // polygon becomes the selected contour.
        if (cPane.getCurGraphObj().getGOState().getSelectedPoint() != null) {
            cPane.getCurGraphObj().getGOState().setSelectedPoint(null);
        }
        cPane.getCurGraphObj().getGOState().setSelectedContour(cPane.getCurGraphObj().getContour(cPane.getCurGraphObj().numContours() - 1));
    }
}
