/*
 * Routes Swing mouse events from a report panel by the current `mode` and `panelMode`, and this
 * one manager is shared by whatever panels it is registered on. When the panel is not in edit
 * mode, every event is passed to a parent `RGraphicPane` and nothing else happens. In edit mode a
 * right click opens a popup menu. Other events go to the panning, bookmark or zoom helpers, to the
 * three creation actions, or to the panel's selection and moving centers. A few modes are handled
 * inline: text move/copy, style copy and zooming apply their change on mouse release and then
 * repaint the panel. Callers choose behaviour only through `setMode`, which must be set before the
 * events it should govern arrive.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphic2.report.panel.ReportPopupMenu;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.report.RGraphicPane;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * ActionManager. Обработчик событий для панелей, осуществляющий подключение обработчиков действий.
 * Включает возможности по вызову контекстного меню,
 * а так же обработчиков для создания точек, линий, зон; копирования стилей,
 * перемещения отчета и выбора параметров масштабирования.
 * 
 */

public class ActionManager implements MouseListener, MouseMotionListener, MouseWheelListener {

	/**
	 * Values for `mode`, with MOVE as the start value. SELECT_MODE and MOVE_MODE below are a
	 * separate numbering that is compared with `panelMode`, not with `mode`.
	 */
	public final static int MOVE         = 0;
	public final static int REFERENCE_CREATED = 1;
	public final static int LINE_CREATED = 2;
	public final static int SCRIPT_CREATED = 3;
	public final static int POINT_CREATED = 4;
	public final static int POLYGON_CREATED = 5;
	public final static int MOVE_BOOKMARK = 6;
	public final static int COPY_STYLE = 7;
	public final static int MOVE_TEXT = 8;
	public final static int SCALE_IN = 9;
	public final static int SCALE_OUT = 10;
	public final static int COPY_TEXT = 11;
	public HashMap selectedPoints;
    public com.galsavex.wc.graphicmodel.GraphicFeature currentFeature;
    public ArrayList selectedFeatures;

	/**
	 * One helper per delegated mode, created with the manager, so any state a helper keeps carries
	 * over from one event to the next.
	 */
	CreateReferenceAction  cra = new CreateReferenceAction();
	CreateLineAction       cla = new CreateLineAction();
	CreatePolygonAction    cpa = new CreatePolygonAction();
	EditReferenceAction    era = new EditReferenceAction();
	EditLineAction         ela = new EditLineAction();
	MovePanelAction        mpa = new MovePanelAction();
	MoveBookmarkAction     mba = new MoveBookmarkAction();
	/**
	 * In both zoom modes this helper gets the drags; mouseReleased reads its first point and then
	 * calls reset, so the next zoom starts over.
	 */
	ScaleInAction		   sia = new ScaleInAction();

    /**
     * Created by the first getMenu call and then reused for every panel; only its source is
     * switched.
     */
    private ReportPopupMenu menu;

	protected int mode;
    /**
     * Set to false each time a press goes through the selection handler.
     */
    public boolean isNextSelected = false;
    /**
     * Holds the press point when the popup opens, or the release point when script or point
     * creation is announced.
     */
    protected Point menuPoint;

    /** True, если выполнялось перетаскивание. */
    private boolean afterDrag = false;

    final public static int SELECT_MODE = 100;
    final public static int MOVE_MODE   = 101;
	/**
	 * Starts at MOVE (0), which is not MOVE_MODE, so the panning branches stay off until something
	 * sets this field; no method in this class assigns it.
	 */
	protected int panelMode = MOVE;

    public ActionManager() {
		this.mode = MOVE;
		this.selectedPoints = new HashMap();
		selectedFeatures = new ArrayList();
	}

	/**
	 * The panel passed on the first call is the one used for init; later calls return the same
	 * menu whatever panel they pass.
	 */
	public ReportPopupMenu getMenu(AbstractSpecificRGP panel) {
	    if (menu == null) {
	    	menu = new ReportPopupMenu();
	        menu.init(panel);
	    }
	    return menu;
	}

	/**
	 * Checks run in a fixed order and the first match wins: forwarding outside edit mode, the
	 * right-button menu, panning, the ignored modes, bookmark moves, then selection and creation.
	 * Zoom presses do nothing because the zoom start point is taken during the drag.
	 */
	public void mousePressed(MouseEvent e) {
	    AbstractSpecificRGP panel = (AbstractSpecificRGP)e.getSource();
	    if(!panel.isEditMode()) {
	        if(panel.getParent() instanceof RGraphicPane)
	            ((RGraphicPane)panel.getParent()).fireMouseEvent(e);
	        return;
        }
	    // The modifiers must equal BUTTON3_MASK exactly, so a right press with Shift or Ctrl held
	    // falls through to the checks below. During reference creation a right press also falls
	    // through.
	    if(e.getModifiers() == InputEvent.BUTTON3_MASK && mode != REFERENCE_CREATED) {
            menuPoint = e.getPoint();
            getMenu(panel).setSource(panel);
            menu.show(panel,e.getX(),e.getY());
	      	return;
	    }
		if(panelMode == MOVE_MODE) {
			 mpa.mousePressed(e);
			 return;
		}
	    if(mode == MOVE_TEXT || mode == COPY_TEXT){
	    	return;
	    }
	    if(mode == MOVE_BOOKMARK) {
            mba.mousePressed(e);
	        return;
	    }
	    if(mode == SCALE_IN || mode == SCALE_OUT) {
	    	return;
	    }
        // For modes other than creation, the selection handler gets press, release, press for one
        // event, so it sees a full click and then a new press. COPY_STYLE skips the moving
        // handler, so that click only selects the target.
        if(mode != REFERENCE_CREATED && mode != LINE_CREATED &&
           mode != SCRIPT_CREATED    && mode != POINT_CREATED &&
           mode != POLYGON_CREATED) {
		    panel.selectionCenter.eventManager.mousePressed(e);
	    	panel.selectionCenter.eventManager.mouseReleased(e);
	    	panel.selectionCenter.eventManager.mousePressed(e);
		    isNextSelected = false;
            if(mode != COPY_STYLE)
    	    	panel.movingCenter.eventManager.mousePressed(e);
        }
        // Only these three creation modes act on press; script and point creation act on release.
        switch(mode) {
	        case (REFERENCE_CREATED):
	            cra.mousePressed(e);
	            break;
	        case (LINE_CREATED):
	            cla.mousePressed(e);
	            break;
	        case (POLYGON_CREATED):
	            cpa.mousePressed(e);
	            break;
	    }
	}

	public void mouseReleased(MouseEvent e) {
	    AbstractSpecificRGP panel = (AbstractSpecificRGP)e.getSource();
	    if(!panel.isEditMode()) {
	        if(panel.getParent() instanceof RGraphicPane)
	            ((RGraphicPane)panel.getParent()).fireMouseEvent(e);
	        return;
        }
	    // The right-button press already opened the menu, so its release is dropped.
	    if(e.getModifiers() == InputEvent.BUTTON3_MASK)
	       return;
		if(panelMode == MOVE_MODE) {
			 mpa.mouseReleased(e);
			 return;
	    }
		if(mode == MOVE_TEXT){
			moveText(panel, e.getPoint());
			return;
		}
		if(mode == COPY_TEXT){
			copyText(panel, e.getPoint());
			return;
		}
	    if(mode == MOVE_BOOKMARK) {
	        mba.mouseReleased(e);
	        return;
	    }
	    // The zoom box runs from the first drag point to the release point. With no drag the first
	    // point is null and the box has zero size, so the doubling branch below is taken. Example:
	    // drag (100,100) to (300,200) at zoom 2 gives corners x0=50, y0=50, x1=150, y1=100. The
	    // width and height of 200 and 100 are measured in unzoomed pixels, so the box branch runs.
	    if(mode == SCALE_IN) {
	    	Point p = e.getPoint();
	    	Point p0 = sia.getFirstPoint();
	    	if(p0 == null)
	    		p0 = p;
	    	int x0 = (int)Math.rint(Math.min(p.x, p0.x) /panel.getZoom());
	    	int y0 = (int)Math.rint(Math.min(p.y, p0.y) /panel.getZoom());
	    	int x1 = (int)Math.rint(Math.max(p.x, p0.x) /panel.getZoom());
	    	int y1 = (int)Math.rint(Math.max(p.y, p0.y) /panel.getZoom());
	    	int width = Math.abs(p.x - p0.x);
	    	int height = Math.abs(p.y - p0.y);
	    	//если выбрана маленькая зона, то просто увеличиваем масштаб в 2 раза
	    	if(width > 10 && height > 10){
		    	// Screen y grows downward, so (x0,y1) is the lower-left corner and (x1,y0) is the
		    	// upper-right corner in map coordinates.
		    	Coordinate c0 = panel.convertPointToCoord(new Point(x0,y1));
		    	Coordinate c1 = panel.convertPointToCoord(new Point(x1,y0));
		    	BoundRect r = new BoundRect(c0, c1);
		    	panel.getMap().setCenter(r.getCenter());
		    	// The smaller of the two ratios becomes the new scale. Example: a map of 800 by
		    	// 600 with a box 200 wide and 100 high gives 600/200=3 against 800/100=8, so the
		    	// scale is 3.
		    	if(panel.getMap().getHeight()/r.getWidth() < panel.getMap().getWidth()/r.getHeight())
		    		panel.setScale(panel.getMap().getHeight()/r.getWidth());
		    	else
		    		panel.setScale(panel.getMap().getWidth()/r.getHeight());
	    	} else {
	    		// For a box of 10 pixels or less on a side, the view centres on the box midpoint
	    		// and the current scale is doubled.
	    		panel.setCenter(panel.convertPointToCoord(new Point(x0+width/2,y0+height/2)));
	    		panel.setScale(panel.getMap().getScale()*2.0);
	    	}
			// The same scale type USER_SCALE is written both to scaleValue and to the map settings. Keep
			// the two in step.
			panel.getRGPParams().scaleValue.scaleType = new Integer(ScaleValue.USER_SCALE);
			panel.getRGPParams().getSettings(false).setScaleType(new Integer(ScaleValue.USER_SCALE));
	    	// Clears the stored first point so the next drag starts a new box.
	    	sia.reset();
			panel.paint(3);
	    	return;
	    }
	    if(mode == SCALE_OUT) {
	    	Point p = e.getPoint();
	    	Point p0 = sia.getFirstPoint();
	    	if(p0 == null)
	    		p0 = p;
	    	int x0 = (int)Math.rint(Math.min(p.x, p0.x) /panel.getZoom());
	    	int y0 = (int)Math.rint(Math.min(p.y, p0.y) /panel.getZoom());
	    	int x1 = (int)Math.rint(Math.max(p.x, p0.x) /panel.getZoom());
	    	int y1 = (int)Math.rint(Math.max(p.y, p0.y) /panel.getZoom());
	    	int width = Math.abs(p.x - p0.x);
	    	int height = Math.abs(p.y - p0.y);
	    	//если выбрана маленькая зона, то просто уменьшаем масштаб в 2 раза
	    	if(width > 10 && height > 10){
	    		// The factor is the larger of map size over box size. Example: a map of 800 by 600
	    		// and a box of 200 by 100 give max(4, 6) = 6, and the scale is divided by 6.
	    		double scale = Math.max(panel.getMap().getWidth()/width, panel.getMap().getHeight()/height);
	    		panel.setCenter(panel.convertPointToCoord(new Point((x0+x1)/2,(y0+y1)/2)));
	    		panel.setScale(panel.getMap().getScale() / scale);
	    	} else {
	    		panel.setCenter(panel.convertPointToCoord(new Point(x0+width/2,y0+height/2)));
	    		panel.setScale(panel.getMap().getScale()/2.0);
	    	}
			panel.getRGPParams().scaleValue.scaleType = new Integer(ScaleValue.USER_SCALE);
			panel.getRGPParams().getSettings(false).setScaleType(new Integer(ScaleValue.USER_SCALE));
	    	sia.reset();
			panel.paint(3);
	    	return;
	    }
	    // Reference, line and polygon creation act on press and click, so their release does
	    // nothing. Script and point creation send a "create" property change with their mode
	    // constant as the new value.
	    if(mode == REFERENCE_CREATED || mode == LINE_CREATED || mode == SCRIPT_CREATED ||
	    		mode == POINT_CREATED    || mode == POLYGON_CREATED) {
            if(mode == SCRIPT_CREATED) {
                menuPoint = e.getPoint();
                panel.getChangeCenter().firePropertyChange("create", null, new Integer(SCRIPT_CREATED));
            }
            if(mode == POINT_CREATED) {
                menuPoint = e.getPoint();
                panel.getChangeCenter().firePropertyChange("create", null, new Integer(POINT_CREATED));
            }
	    	return;
	    }

	    // When the moving handler holds an editable object, the release belongs to the move, and
	    // the selection handler does not get it.
	    if(panel.movingCenter.eventManager.object == null || !panel.movingCenter.eventManager.isEditable())
	    	panel.selectionCenter.eventManager.mouseReleased(e);
        if(mode != COPY_STYLE)
	    	panel.movingCenter.eventManager.mouseReleased(e);
        else {
            // With more than one feature selected, the style is copied only after the user answers
            // YES. With one feature or none it is copied at once.
            if(panel.getSelectionCenter().stm.getSelectedFeatures().size() > 1){
            	int selectedVariant = JOptionPane.showConfirmDialog(JOptionPane.getFrameForComponent(panel),
                        LocaleResources.getString("report.message.more_one_objects"),
                        LocaleResources.getString("report.message.caution"),
                        JOptionPane.YES_NO_OPTION);
            	if(selectedVariant == JOptionPane.YES_OPTION)
            		copyStyle(panel);
				}
        	else
        		copyStyle(panel);
		}
        // The active root is made visible before the repaint so it is drawn after the release.
        if(panel.selectionCenter.stm.getActiveFeatureRoot() != null)
            panel.selectionCenter.stm.getActiveFeatureRoot().setVisible(true);
		panel.paint(2);
	}

    /**
     * Перемещает текст в точку отпускания мыши
     * @param panel исходная панель
     * @param p куда переносить
     */
	private void moveText(AbstractSpecificRGP panel, Point p) {
		// The active root must have a script with at least one primitive, or the method returns
		// without a change.
		GraphicObject fr = panel.getSelectionCenter().stm.getActiveFeatureRoot();
		if(fr == null || fr.getScript() == null)
			return;
		// The copy taken before the move is passed to changeObjectInCache as the old version,
		// together with the id of the active layer.
		GraphicObject prevObj = fr.clone();
		
		if(fr.getScript() != null) {
			List l = fr.getScript().getPrimitives();
			if(l.size() > 0) {
				GraphicPrimitive gp = (GraphicPrimitive)l.get(0);
				// Dividing by the zoom turns the event's pixel position into the unzoomed position
				// that convertPointToCoord takes.
				p.setLocation(p.getX()/panel.getZoom(), p.getY()/panel.getZoom());
				Coordinate c = panel.convertPointToCoord(p);
				// The primitive is moved by the target minus its first point. Example: first point
				// (10,20) and target (15,18) give move(5,-2).
				gp.move(c.getX() - gp.getPoint(0).getX(), c.getY() - gp.getPoint(0).getY());
				fr.recalculateBound();
				panel.changeObjectInCache(prevObj,
						fr, 
						panel.getMap().getActiveLayer().getId());
				
				panel.paint(2);
			} 
		} 
	}

    /**
     * Копирует отображаемый текст исходного объекта в новый текстовый объект в точке отпускания мыши
     * @param panel исходная панель
     * @param p куда переносить
     */
	private void copyText(AbstractSpecificRGP panel, Point p) {
		GraphicObject fr = panel.getSelectionCenter().stm.getActiveFeatureRoot();
		if(fr == null || fr.getScript() == null)
			return;
		
		if(fr.getScript() != null) {
			List l = fr.getScript().getPrimitives();
			if(l.size() > 0) {
				GraphicPrimitive gp = (GraphicPrimitive)l.get(0);
				// The first primitive's settings are cast to TextSettings, so it must carry text
				// settings. The painted text becomes the content of the new object.
				String text = ((com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings)gp.getSettings(true)).getPaintedText();
				
				GraphicObject newObj = new GraphicObject();
				newObj.setParent(panel.getMap());
				GPText newText = new GPText();
				newObj.addContour(newText, false);
				newText.setText(text);
				p.setLocation(p.getX()/panel.getZoom(), p.getY()/panel.getZoom());
				Coordinate c1 = panel.convertPointToCoord(p);
				// Only the first point comes from the mouse; the text renderer works out the
				// second point from the map's draw parameters.
				Coordinate c2 = ((GPTextRenderer)newText.getRenderer(1)).calculateSecondCoord(panel.getMap().getDrawParameters(), c1);
				c1.setEditable(true);
				c2.setEditable(true);
				newText.addPoint(c1);
				newText.addPoint(c2);
				((GPTextRenderer)newText.getRenderer(1)).calculateBound(panel.getMap().getDrawParameters());
				newText.setEditable(true);
				newObj.setEditable(true);
				newObj.recalculateBound();
				
				panel.addFeature(newObj);

				ArrayList list = new ArrayList(1);
				list.add(newObj);
				// The old selection is cleared and a selection tree holding only the new object is
				// built, so that object becomes the active one.
				panel.selectionCenter.listener.unSelectObjects(panel.selectionCenter.stm);
				panel.selectionCenter.listener.createSelectionTreeModel(panel.mmap, list, newObj.getBound(), panel.selectionCenter.stm, 1);
				panel.setEditMode(true);
				if(panel.selectionCenter.stm.getActiveFeatureRoot() != null)
		            panel.selectionCenter.stm.getActiveFeatureRoot().setVisible(true);
				
				// Listeners are told the mode is now SELECT_MODE.
				panel.getChangeCenter().firePropertyChange("mode", null, new Integer(SELECT_MODE));

				panel.paint(2);
			}
		}
	}

	/**
	 * The style comes from the map's copy-style manager and goes onto the active feature. A
	 * polygon is swapped for its parent, so the whole object gets the style. A null stored style
	 * clears the target's settings.
	 */
	private void copyStyle(AbstractSpecificRGP panel) {
		com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable set = 
			(com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable)panel.getSelectionCenter().stm.getActiveFeature();
		
		if(set instanceof GPPolygon)
			set = set.getParent();
		
		if(set != null){
			com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings s 
				= panel.getMap().getCopyStyleManager().getStyle(); 
			if(s == null){
				set.setSettings(null);
				panel.selectionCenter.listener.unSelectObjects(panel.selectionCenter.stm);
			} else {
				com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings c = 
					(set).getSettings(false);
				//если предыдущий стиль не задан, то создаем его сами
				if(c == null){
					// Only when the target has no settings is a new settings object made, picked
					// by the target's type in the order below.
					if(set instanceof com.galsavex.wc.graphicmodel.GraphicObject)
						c = new ObjectSettings();
					else if(set instanceof com.galsavex.wc.graphicmodel.GPPolygon)
						c = new AreaSettings();
					else if(set instanceof com.galsavex.wc.graphicmodel.GPLineString)
						c = new LineSettings();
					else if(set instanceof com.galsavex.wc.graphicmodel.GPPoints)
						c = new CoordinateSettings();
					else if(set instanceof com.galsavex.wc.graphicmodel.GPImage)
						c = new ImageSettings();
					else if(set instanceof com.galsavex.wc.graphicmodel.GPText)
						c = new TextSettings();
					else if(set instanceof com.galsavex.wc.graphicmodel.GFReference)
						c = new ReferenceSettings();
					else if(set instanceof com.galsavex.wc.graphicmodel.coordinate.Coordinate)
						c = new CoordinateSettings();
				}
				// When the stored style and the target's settings are of different classes, the
				// user must confirm. NO leaves the target and the selection unchanged.
				if(!s.getClass().equals(c.getClass())){
					int selectedVariant = JOptionPane.showConfirmDialog(JOptionPane.getFrameForComponent(panel),
	                        LocaleResources.getString("report.message.different_styles"),
	                        LocaleResources.getString("report.message.caution"),
	                        JOptionPane.YES_NO_OPTION);
		            if(selectedVariant == JOptionPane.YES_OPTION){
		            	// The target's own settings object goes to the manager's copyStyle and is
		            	// then set back on the target; after that the selection is cleared.
		            	panel.getMap().getCopyStyleManager().copyStyle(c);
						set.setSettings(c);
						panel.selectionCenter.listener.unSelectObjects(panel.selectionCenter.stm);
					}
				}	else {
	            	panel.getMap().getCopyStyleManager().copyStyle(c);
					set.setSettings(c);
					panel.selectionCenter.listener.unSelectObjects(panel.selectionCenter.stm);
				}
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
		AbstractSpecificRGP panel = (AbstractSpecificRGP)e.getSource();
        if(!panel.isEditMode()) {
            if(panel.getParent() instanceof RGraphicPane)
                ((RGraphicPane)panel.getParent()).fireMouseEvent(e);
            return;
        }
	    // Only double clicks count. In the creation modes they go to the matching action; the tool
	    // modes ignore them; any other mode opens the selection settings.
	    if(e.getClickCount() == 2) {
        	switch(mode) {
		        case (REFERENCE_CREATED):
		            cra.mouseClicked(e);
		            break;
		        case (LINE_CREATED):
		            cla.mouseClicked(e);
		            break;
		        case (POLYGON_CREATED):
		            cpa.mouseClicked(e);
		            break;
		        case (COPY_TEXT):
		        case (MOVE_TEXT):
		        case (SCALE_IN):
		        case (SCALE_OUT):
		        case (COPY_STYLE):
		            break;
	        	default:
	        		panel.showSelectionSettings(false);
		    }
        }
	}

	public void mouseEntered(MouseEvent e) {
		AbstractSpecificRGP panel = (AbstractSpecificRGP)e.getSource();
        if(!panel.isEditMode()) {
            if(panel.getParent() instanceof RGraphicPane)
                ((RGraphicPane)panel.getParent()).fireMouseEvent(e);
            return;
        }
        // In edit mode the panel takes keyboard focus as soon as the pointer enters it.
        panel.requestFocus();
	}

	public void mouseExited(MouseEvent e) {
		AbstractSpecificRGP panel = (AbstractSpecificRGP)e.getSource();
        if(!panel.isEditMode()) {
            if(panel.getParent() instanceof RGraphicPane)
                ((RGraphicPane)panel.getParent()).fireMouseEvent(e);
            return;
        }
	}

	public void mouseDragged(MouseEvent e) {
		AbstractSpecificRGP panel = (AbstractSpecificRGP)e.getSource();
        if(!panel.isEditMode()) {
            if(panel.getParent() instanceof RGraphicPane)
                ((RGraphicPane)panel.getParent()).fireMouseMotionEvent(e);
            return;
        }
		if(panelMode == MOVE_MODE) {
			 mpa.mouseDragged(e);
			 return;
		}
		// Zoom drags go only to the zoom helper, which keeps the first drag point that
		// mouseReleased reads.
		if(mode == SCALE_IN || mode == SCALE_OUT){
			sia.mouseDragged(e);
			return;
		}
	    if(mode == MOVE_TEXT || mode == COPY_TEXT){
	    	return;
	    }
	    if(mode == MOVE_BOOKMARK) {
	        mba.mouseDragged(e);
	        return;
	    }
		// Creation modes ignore drags; those actions use press, move and click.
		if(mode == REFERENCE_CREATED || mode == LINE_CREATED ||
		   mode == POLYGON_CREATED) {
			return;
		}

		// The selection handler gets the drag only when the moving handler has no editable object,
		// just as on release.
		if(panel.movingCenter.eventManager.object == null || !panel.movingCenter.eventManager.isEditable()) {
			panel.selectionCenter.eventManager.mouseDragged(e);
		}
		panel.movingCenter.eventManager.mouseDragged(e);
		if(panel.movingCenter.eventManager.object != null && panel.movingCenter.eventManager.isEditable()) {
			// When several objects are being moved, each one is made visible; otherwise only the
			// active root is.
			if(panel.movingCenter.eventManager.object != null && panel.movingCenter.eventManager.object.size() > 1) {
				for(int i = 0; i < panel.movingCenter.eventManager.object.size(); i++)
    	        	panel.movingCenter.eventManager.object.get(i).setVisible(true);
            } else if(panel.selectionCenter.stm.getActiveFeatureRoot() != null) {
	        	panel.selectionCenter.stm.getActiveFeatureRoot().setVisible(true);
	        }
			panel.paint(0);
	    }
	    afterDrag = true;
	}

	public void mouseMoved(MouseEvent e) {
		AbstractSpecificRGP panel = (AbstractSpecificRGP)e.getSource();
        if(!panel.isEditMode()) {
            if(panel.getParent() instanceof RGraphicPane)
                ((RGraphicPane)panel.getParent()).fireMouseMotionEvent(e);
            return;
        }
        // Only the three creation actions get plain pointer moves; every other mode ignores them.
        switch(mode) {
	        case (REFERENCE_CREATED):
	            cra.mouseMoved(e);
	            break;
	        case (LINE_CREATED):
	            cla.mouseMoved(e);
	            break;
	        case (POLYGON_CREATED):
	            cpa.mouseMoved(e);
	            break;
	    }
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		AbstractSpecificRGP panel = (AbstractSpecificRGP)e.getSource();
		// A wheel rotation below zero picks 1.5 and any other picks 0.75.
		double zoom = 1.5;
		if(e.getWheelRotation()<0)
			zoom = 1.5;
		else
			zoom = 0.75;

		switch(mode) {
		case (MOVE):
			break;
		case (REFERENCE_CREATED): // create reference
		case (LINE_CREATED): // create line
			break;
		case (POLYGON_CREATED): // create area
			break;
		case (MOVE_BOOKMARK):
			break;
		}
	}

	/**
	 * The value is not checked. A number that matches none of the constants takes the default path
	 * in each handler, which is selection and moving.
	 */
	public void setMode(int mode) {
	    this.mode = mode;
	}

    public int getMode() {
        return mode;
    }

	/**
	 * Only the three creation modes return an action that can be escaped; any other mode gives
	 * null, so callers must check for it.
	 */
	public Escapable getEscapableActon(int mode) {
	    switch(mode) {
	        case REFERENCE_CREATED:
	            return cra;
	        case LINE_CREATED:
	            return cla;
	        case POLYGON_CREATED:
	            return cpa;
	        default:
	            return null;
	    }
	}
}
