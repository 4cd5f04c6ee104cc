/*
 * Resizes a selected graphic object, or one of its primitives, about the center of its bounds as
 * the mouse is dragged. A Scaler is created on press and fed each drag point through
 * justifyScaling. Its preview comes from getDisplayableObject, and completeScaling hands the
 * source and the scaled copy to the undo functions. The action forwards to the points choice
 * action, and change recomputes whether it is enabled.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.EditingObjectSettings;
import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;

public class ScalingChoiceAction extends GraphPopupPressedAction
{
    public void action(ActionEvent e)
    {
        Graph.it().getPointsChoiceAction().actionPerformed(e);
    }

    /**
     * Holds one drag: the source feature, a working copy tObj that receives every scaling step,
     * and the center, which is fixed at construction.
     */
    public static class Scaler
    {
        private GraphicObject srcObj = null;
        private GraphicPrimitive srcPrmtv = null;
        private GraphicObject tObj = null;
        private GraphicPrimitive tPrmtv = null;
        private GraphicPanel gp = null;
        private Coordinate centerTurningCoord = null;
        private Coordinate startCoord = null;
        private Coordinate lastCoord = null;
        private Coordinate curCoord = null;
        private AffineTransform affTrans = null;
        private boolean isDrawHappened = false;

        public Scaler(GraphicPanel gp, GraphicFeature gf, Point p)
        {
            tObj = new GraphicObject();

            ObjectSettings manipulatingSettings = EditingObjectSettings.getManipulatingObjectSettings();

            // Same copy setup as a Rotator. A whole object is filled through swapTheGuts. A
            // primitive is cloned, given null settings unless it is a GPText, and wrapped in a new
            // object parented to the primitive's grandparent.
            if (gf instanceof GraphicObject)
            {
                srcObj = (GraphicObject)gf;
                tObj.swapTheGuts(srcObj, manipulatingSettings);
            }
            else // GraphicPrimitive
            {
                srcPrmtv = (GraphicPrimitive)gf;
                tPrmtv = (GraphicPrimitive)srcPrmtv.clone();
                if (!(tPrmtv instanceof GPText))
                {
                    tPrmtv.setSettings(null);
                }
                else
                    tPrmtv.setSettings(srcPrmtv.getSettings(true));             
                tObj.setParent(srcPrmtv.getParent().getParent());
                tObj.setSettings(manipulatingSettings);
                tObj.addContour(tPrmtv, true);           
            }
            tObj.setGraphId(NewObjKeeper.getNewtObjIdx());
            
            startCoord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), p, gp);
            lastCoord = startCoord.clone();
            this.gp = gp;
            // The center is taken once from the bounds without texts, so every step scales about
            // the same point.
            centerTurningCoord = tObj.getBoundWithoutTexts().getCenter();
        }

        public void justifyScaling(Point p)
        {
            // The first call only marks that drawing started and applies no scaling.
            if (!isDrawHappened)
            {
                isDrawHappened = true;
                return;
            }

            curCoord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), p, gp);
            // turnAngle holds a ratio of lengths in the current CRS: center to current point over
            // center to last point. A distance of 15 now against 10 before gives 1.5. A zero
            // divisor makes the double division infinite or NaN.
            double turnAngle = ProjectionTransform.getLenght(gp.getMMap().getCurrentCRS(),
                centerTurningCoord, curCoord) / ProjectionTransform.getLenght(gp.getMMap().getCurrentCRS(),
                    centerTurningCoord, lastCoord);
            // The three transforms run in order: move the center to the origin, scale, move back.
            // Together they scale about the center; scaling first would scale about the origin
            // instead.
            if (srcPrmtv == null)
            {
                affTrans = new AffineTransform();
                affTrans.translate(-centerTurningCoord.getX(), -centerTurningCoord.getY());
                tObj.moveAffine(affTrans);

                affTrans = new AffineTransform();
                affTrans.scale(turnAngle, turnAngle);
                tObj.moveAffine(affTrans);

                affTrans = new AffineTransform();
                affTrans.translate(centerTurningCoord.getX(), centerTurningCoord.getY());
                tObj.moveAffine(affTrans);
            }
            else
            {
                affTrans = new AffineTransform();
                affTrans.translate(-centerTurningCoord.getX(), -centerTurningCoord.getY());
                tPrmtv.moveAffine(affTrans);

                affTrans = new AffineTransform();
                affTrans.scale(turnAngle, turnAngle);
                tPrmtv.moveAffine(affTrans);

                affTrans = new AffineTransform();
                affTrans.translate(centerTurningCoord.getX(), centerTurningCoord.getY());
                tPrmtv.moveAffine(affTrans);
            }

            tObj.recalculateBound();
            GraphicObject.setHoles(tObj, true);
            // lastCoord becomes the current point, so each step scales by the change since the
            // previous drag point. Steps multiply: 1.5 and then 2 give 3 overall.
            lastCoord = CoordinateFactory.newAdvancedCoordinate(curCoord.getX(), curCoord.getY());          
        }

        /**
         * Must be the last call on this Scaler, since makeEmNull clears the panel, shapes and
         * transform the other methods use.
         */
        public void completeScaling()
        {           
            if (tPrmtv != null)
            {
                // For a primitive, the source object is the source primitive's parent, which is
                // passed with both primitives to transformContour.
                srcObj = (GraphicObject)srcPrmtv.getParent();
                Graph.it().getGen().undoFuncs.transformContour(srcObj, tObj, srcPrmtv, tPrmtv);
            }
            else
            {
                Graph.it().getGen().undoFuncs.transformObject(srcObj, tObj);
            }

            makeEmNull();
        }

        public GraphicObject getDisplayableObject()
        {
            // Returns null before the first justifyScaling call and after completeScaling.
            return isDrawHappened ? tObj : null;
        }

        void makeEmNull()
        {
            centerTurningCoord = null;
            startCoord = null;
            lastCoord = null;
            gp = null;
            srcObj = null;
            srcPrmtv = null;
            tObj = null;
            tPrmtv = null;
            curCoord = null;
            affTrans = null;
            isDrawHappened = false;
        }
    }

    public void change(GraphEvent ge)
    {
        if (ge.getSig("101047046bbd27d0") || ge.getSig("67fd15e994f49883"))
        {
            // On only when the event's old value is the current panel's map, is(false) and
            // is(true) both hold, and the editing mode is 377 or 378. The current object must also
            // have a state whose selected contour is absent or not a GPText.
            setIsOn(Graph.it().is(false) && ge.getOld() == Graph.it().getCPane().getMMap() && Graph.it().is(true) && (Graph.it().getCPane().getEditingMode() == 377 || Graph.it().getCPane().getEditingMode() == 378) &&
                    Graph.it().getCPane().getCurGraphObj() != null && Graph.it().getCPane().getCurGraphObj().getGOState() != null &&
                    (Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour() == null ||
                            !(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour() instanceof GPText)));
        }
    }    
}
