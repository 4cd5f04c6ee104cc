/*
 * Turns mouse drags on a Selection component into moving events for the selected map features. A
 * press records the start point and stores clones of the features to be moved, keyed by graph id.
 * Each later drag converts the pixel step between the last two positions into a map offset and
 * hands a MovingEvent to the owning MovingCenter's MovingManager. A release rounds coordinates if
 * the map asks for it, recalculates bounds, and passes the stored clones with the moved objects to
 * the selection's cache. The drag fields are shared across these calls, so a press must come
 * before drags and the release clears them.
 */
package com.galsavex.wc.graphic2.model.moving;

import com.galsavex.wc.graphic2.model.moving.event.MovingEvent;
import com.galsavex.wc.graphic2.model.selection.Selection;
import com.galsavex.wc.graphic2.model.selection.SelectionTreeModel;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Класс-обработчик событий связанных с перемещением объектов на подложке
 * 
 */
public class EventManager implements MouseListener, MouseMotionListener,
        MouseWheelListener {

    /**
     * Position of the last press; the first drag after it uses this point as the starting
     * position.
     */
    private Point pressedPoint;
    /**
     * Consecutive drag positions in component pixels; each drag moves by the step between them,
     * not by the distance from the press.
     */
    private Point oldPoint;
    private Point newPoint;
    private MovingCenter movingCenter;
    /**
     * Set on the first drag that moves features and cleared on release.
     */
    private boolean startDrag = false;
    
    /**
     * Features being moved; non-null from a press that found something to move until the release,
     * and passed as the event's source list.
     */
    public List<GraphicFeature> object;
    /**
     * Clones taken at press time, keyed by getGraphId, used on release as the before-state of each
     * moved object.
     */
    public Map<Object, GraphicFeature> initObject;

    public EventManager(MovingCenter movingCenter) {
        this.movingCenter = movingCenter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        // Stored on every press, even when nothing will be moved.
        pressedPoint = e.getPoint();
        //определение объекта на перемещение
        SelectionTreeModel stm = ((Selection)e.getSource()).getSelectionCenter().stm;
        // A move set is built only when none is pending; release resets object to null.
        if (stm != null && object == null) {
            boolean shiftPressed = (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK;
            object = new ArrayList<GraphicFeature>();
            initObject = new HashMap<Object, GraphicFeature>();
            
            //выделено несколько элементов + удерживается кнопка <SHIFT>
            if (shiftPressed) {
                // With SHIFT, every selected feature is moved, and each one is cloned under its
                // own graph id.
                object.addAll(stm.getSelectedFeatures());
                for (int i = 0; i < object.size(); i++) {
                    GraphicObject go = ((GraphicObject)object.get(i)).clone();
                    initObject.put(go.getGraphId(), go);
                }
            } else {
                // No active feature: both fields go back to null, so drags only track points and
                // release returns early.
                if (stm.getActiveFeature() == null) {
                    object = null;
                    initObject = null;
                }
                else {
                    object.add(stm.getActiveFeature());
                    // The clone is of the active feature's root, so the snapshot is stored under
                    // the root's graph id.
                    GraphicObject go = stm.getActiveFeatureRoot().clone();
                    initObject.put(go.getGraphId(), go);
                }
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        // Nothing was being moved, so only the drag state is cleared.
        if (object == null) {
            newPoint = null;
            oldPoint = null;
            startDrag = false;
            return;
        }
        
        Selection selection = (Selection)e.getSource();
        SelectionTreeModel stm = selection.getSelectionCenter().stm;
        // The current selection is walked here, not the object list built at press time.
        List objects = stm.getSelectedFeatures();
        
        List oldObjects = new ArrayList();
        List newObjects = new ArrayList();
        
        // A press and release with fewer than two drag events leaves newPoint null, so no pairs
        // are added and empty lists reach the cache.
        for (int i = 0; i < objects.size(); i++) {
            GraphicObject go = (GraphicObject) objects.get(i);
            if (go != null && oldPoint != null && newPoint != null) {
                // Coordinates are rounded to the map's coordPrec before bounds are recalculated.
                if (selection.getMap().isRoundCoords()) {
                    go.roundCoords(selection.getMap().getDrawParameters().coordPrec);
                }
                go.recalculateBound();
                // An object is paired only when a snapshot with its graph id was taken at press
                // time.
                GraphicObject goold = (GraphicObject) initObject.get(go.getGraphId());
                if (goold != null) {
                    oldObjects.add(goold);
                    newObjects.add(go);
                }
            }
        }
        selection.changeObjectsInCache(oldObjects, newObjects, selection.getMap().getActiveLayer().getId());
        object = null;
        newPoint = null;
        oldPoint = null;
        startDrag = false;
    }

    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Событие перемещения курсора мыши с нажатой некоторой клавишей
     */
    public void mouseDragged(MouseEvent e) {
        // The first drag after a press only seeds oldPoint. For example, after a press at (10,10)
        // and drags to (12,10) and (15,10), the second drag moves by 5 pixels, so the first drag's
        // step is not lost.
        if (oldPoint == null) {
            oldPoint = pressedPoint;
            return;
        }
        newPoint = e.getPoint();

        //обрабатываем только Drag and Drop, а не просто перетаскивание над картой
        if (object != null) {
            if (!startDrag) {
                startDrag = true;
            }
            
            fireMovingEvent(e);
        }
        
        // The next drag measures its step from here.
        oldPoint = newPoint;
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    /**
     * Генерация событий перемещения
     * 
     * @param e
     *            событие перемещения
     */
    public void fireMovingEvent(MovingEvent e, Selection selection) {
        
        // Applies an already built event: the active root is cloned before the move, moved through
        // the listeners, has its bounds recalculated, and the before and after pair goes to the
        // cache.
        SelectionTreeModel stm = selection.getSelectionCenter().stm;
        
        if (stm.getActiveFeature() == null || !e.isEditable()) {
            return;
        }
        
        GraphicObject oldObject = stm.getActiveFeatureRoot().clone();
        
        movingCenter.movingManager.move(e);
        
        GraphicObject newObject = stm.getActiveFeatureRoot();
        newObject.recalculateBound();
        
        selection.changeObjectInCache(oldObject, newObject, selection.getMap().getActiveLayer().getId());
    }
    
    private void fireMovingEvent(MouseEvent e) {
        // Events from sources that are not a Selection are ignored.
        if (!(e.getSource() instanceof Selection)) return;

        Selection selection = (Selection)e.getSource();
        SelectionTreeModel stm = selection.getSelectionCenter().stm;

        // A step of zero pixels sends no event.
        if (stm.getActiveFeature() == null ||
                (oldPoint.x == newPoint.x && oldPoint.y == newPoint.y)) {
            return;
        }
        
        MovingEvent me = createMovingEvent(e);
        
        if (!me.isEditable()) {
            return;
        }

        //перебираем все одновременно выделенные объекты
        List objects = stm.getSelectedFeatures();
        //сбрасываем примитивы
        for (int i = 0; i < objects.size(); i++) {
            GraphicObject go = (GraphicObject) objects.get(i);
            go.resetJavaPrimitive();
            for (int j = 0; j < go.numContours(); j++) {
                GraphicPrimitive gp = go.getContour(j);
                if (gp instanceof GPPolygon) {
                    gp.resetJavaPrimitive();
                }
            }
        }
        movingCenter.movingManager.move(me);
    }

    /**
     * Создание события перемещения
     * 
     * @param e
     *            исходное событие
     */
    private MovingEvent createMovingEvent(MouseEvent e) {
        // Returns null when the selection has no tree model.
        MovingEvent movingEvent = null;
        Selection selection = (Selection)e.getSource();
        SelectionTreeModel stm = selection.getSelectionCenter().stm;
        if (stm == null) return movingEvent;
        
        // When no move set exists yet, one is built from the SHIFT state, but no snapshots are
        // taken.
        if (object == null) {
            boolean shiftPressed = (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK;
            object = new ArrayList<GraphicFeature>();
            //выделено несколько элементов + удерживается кнопка <SHIFT>
            if (shiftPressed) {
                object.addAll(stm.getSelectedFeatures());
            } else {
                object.add(stm.getActiveFeature());
            }
        }

        // Pixel points are divided by zoom and truncated to int before conversion. For example, at
        // zoom 2 the points (100,50) and (105,50) become (50,25) and (52,25).
        Point oldPoint2 = new Point((int) (oldPoint.x / selection.getZoom()),
                (int) (oldPoint.y / selection.getZoom()));
        Point newPoint2 = new Point((int) (newPoint.x / selection.getZoom()),
                (int) (newPoint.y / selection.getZoom()));

        Coordinate c1 = selection.convertPointToCoord(oldPoint2);
        Coordinate c2 = selection.convertPointToCoord(newPoint2);

        // The offset is in map coordinates: the difference between the two converted points.
        double dx = c2.getX() - c1.getX();
        double dy = c2.getY() - c1.getY();

        movingEvent = new MovingEvent(selection.getMap(), object, dx, dy, c2, selection.getZoom());
        return movingEvent;
    }
    
    /**
     * Проверка объекта на возможность редактирования
     * @return true - для редактируемых, иначе - false
     */
    public boolean isEditable() {
        // For each feature, climbs the parent chain to the first node whose settings are
        // MapSettings. It returns false if a feature is not editable and those settings do not
        // allow editing base objects.
        for (int i = 0; i < object.size(); i++) {
            Settingsable parent = object.get(i).getParent();
            while(!(parent.getSettings(true) instanceof MapSettings)) {
                parent = parent.getParent();
            }
            if (object.get(i) == null ||
                    (!object.get(i).isEditable() &&
                    !((MapSettings)parent.getSettings(true)).getCanEditBaseObjects())) {
                return false;
            }
        }
        return true;
    }
}
