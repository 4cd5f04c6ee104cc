/*
 * Turns a selected graphic object, or one of its primitives, about the center of its bounds as the
 * mouse moves. A Rotator is built on press and fed each drag point through justifyRotation. Its
 * preview comes from getDisplayableObject, and completeRotation hands the source and the rotated
 * copy to the undo functions. The action itself forwards to the points choice action, and a
 * listener drops the stored "rotator" value when the pressed state goes off.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.EditingObjectSettings;
import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.util.Math2;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RotationChoiceAction extends GraphPopupPressedAction
{       
    public RotationChoiceAction()
    {
        super();
        addPropertyChangeListener(
            new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent pce)
                {
                    // Only a change of pressedState to Boolean.FALSE clears the "rotator" value;
                    // other properties and values are ignored.
                    if (pce.getPropertyName() == "pressedState")
                        if (pce.getNewValue() == Boolean.FALSE)
                        {
                            putValue("rotator", null);
                        }
                }
            }
        );
    }
    
    public void action(ActionEvent e)
    {
        Graph.it().getPointsChoiceAction().actionPerformed(e);
    }

    /**
     * Holds one drag: the source feature, a working copy tObj that is rotated and displayed, and
     * the turning center. Every step edits only the copy until completeRotation.
     */
    public static class Rotator
    {
        private Coordinate startCoord = null;
        private Coordinate lastCoord = null;
        private GraphicPanel gp = null;
        private Coordinate centerTurningCoord = null;
        private GraphicObject srcObj = null;
        private GraphicPrimitive srcPrmtv = null;       
        private GraphicObject tObj = null;
        private GraphicPrimitive tPrmtv = null;
        private Coordinate curCoord = null;
        private boolean isDrawHappened = false;

        private GPImage gpImage = null;
        private RenderedImage renderedImage = null;
        
        public Rotator(GraphicPanel gp, GraphicFeature gf, Point p)
        {
            
            tObj = new GraphicObject();
            
            ObjectSettings manipulatingSettings = EditingObjectSettings.getManipulatingObjectSettings();

            // A whole object fills the copy through swapTheGuts with the manipulating settings. A
            // primitive is instead cloned and wrapped in a new object.
            if (gf instanceof GraphicObject)
            {
                srcObj = (GraphicObject)gf;
                tObj.swapTheGuts(srcObj, manipulatingSettings);
            }
            else // GraphicPrimitive
            {
                srcPrmtv = (GraphicPrimitive)gf;
                tPrmtv = (GraphicPrimitive)srcPrmtv.clone();
                // Non-text clones get null settings, while GPText clones keep the source's
                // settings; the wrapper object then gets the manipulating settings.
                if (!(tPrmtv instanceof GPText))
                {
                    tPrmtv.setSettings(null);
                }
                else
                    tPrmtv.setSettings(srcPrmtv.getSettings(true));             
                // The wrapper is parented to the primitive's grandparent, not to the primitive's
                // own parent object.
                tObj.setParent(srcPrmtv.getParent().getParent());
                tObj.setSettings(manipulatingSettings);
                tObj.addContour(tPrmtv, true);           
            }
            tObj.setGraphId(NewObjKeeper.getNewtObjIdx());
            
            startCoord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), p, gp);
            lastCoord = startCoord.clone();
            this.gp = gp;
            // The center is computed once from the bounds without texts, so every later step turns
            // about the same point even as the bounds change.
            centerTurningCoord = tObj.getBoundWithoutTexts().getCenter();
            
            // For an image clone the raster is looked up through the active layer's cache graphic
            // source. On a GraphicException the trace is printed and renderedImage stays null.
            if (tPrmtv != null && tPrmtv instanceof GPImage)
            {
                gpImage = (GPImage)tPrmtv;
                CacheGraphicSource cgs = gp.getMMap().getActiveLayer().getGraphicSource(
                        gp.getMMap().getModelId(), true, gp.getMMap().getCurrentCRS().getId());
                try {
                    ImageInterface ii = cgs.getImageInterface(
                            ((LayerSettings)this.gp.getMMap().getActiveLayer().getSettings(true)).
                            getImageSettings(true).getImageFilePath(true), gpImage.getURL());
                    if (ii != null) {
                        renderedImage = ii.getImage();
                    }
                } catch (GraphicException e) {
                    e.printStackTrace();
                }
            }
        }
        
        public void justifyRotation(Point p)
        {
            // The first call only marks that drawing has started and applies no rotation.
            if (!isDrawHappened)
            {
                isDrawHappened = true;
                return;
            }
            
            curCoord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), p, gp);
            // The step angle is the angle of the current point about the center minus that of the
            // last point. If getAngle gives 0.5 and 0.2, the copy turns by 0.3 in this step.
            double turnAngle = Math2.getAngle(centerTurningCoord.getX(), centerTurningCoord.getY(),
                    curCoord.getX(), curCoord.getY()) - Math2.getAngle(centerTurningCoord.getX(),
                            centerTurningCoord.getY(), lastCoord.getX(), lastCoord.getY());
            
            AffineTransform af = new AffineTransform();
            af.rotate(turnAngle, centerTurningCoord.getX(), centerTurningCoord.getY());
                        
            if (srcPrmtv == null)
                tObj.moveAffine(af);
            else
            {
                tPrmtv.moveAffine(af);
                
                if (renderedImage!=null)
                {
                }
            }
                
            // Bounds and holes are rebuilt after each step. lastCoord then moves to the current
            // point, so the next angle is measured from here and the turn stays incremental.
            tObj.recalculateBound();
            GraphicObject.setHoles(tObj, true);
            lastCoord = CoordinateFactory.newAdvancedCoordinate(curCoord.getX(), curCoord.getY());		
        }
        
        /**
         * Must be the last call on this Rotator: after the undo functions take the result,
         * makeEmNull clears the panel, shapes and coordinates the other methods use.
         */
        public void completeRotation()
        {            
            if (tPrmtv != null)
            {
                // For a primitive, the object passed to transformContour is the source primitive's
                // parent, along with the source and rotated primitives.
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
            // Returns null before the first justifyRotation call and again after completeRotation,
            // because makeEmNull resets isDrawHappened.
            return isDrawHappened ? tObj : null;
        }
              
        void makeEmNull()
        {
            startCoord = null;
            lastCoord = null;
            gp = null;
            centerTurningCoord = null;
            srcObj = null;
            srcPrmtv = null;
            tObj = null;
            tPrmtv = null;
            curCoord = null;
            
            isDrawHappened = false;
        }
    }

    public void change(GraphEvent ge)
    {        
        if (ge.getSig("101047046bbd27d0") || ge.getSig("67fd15e994f49883"))
        {
            // The action is on only if all of these hold: the event's old value is the current
            // panel's map, is(false) and is(true) are both true, and the editing mode is 377 or
            // 378. There must also be a current object with a state whose selected contour is
            // absent or not a GPText.
            setIsOn(Graph.it().is(false) && ge.getOld() == Graph.it().getCPane().getMMap() && Graph.it().is(true) && (Graph.it().getCPane().getEditingMode() == 377 || Graph.it().getCPane().getEditingMode() == 378) &&
                    Graph.it().getCPane().getCurGraphObj() != null && Graph.it().getCPane().getCurGraphObj().getGOState() != null &&
                    (Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour() == null ||
                            !(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour() instanceof GPText)));
        }
    }
}
