/*
 * Base Swing panel that shows an MMap inside a report: it keeps the logical size (component size
 * divided by zoom), the visible size inside the map border, and the map center and scale, and
 * converts between screen points and map coordinates. paint(Graphics) draws in up to three steps:
 * a passive image with the active layer switched off, a full image that lays the active layer over
 * it, and then a live overlay of the feature being created, the selection, bookmarks and the grid.
 * The isCreateBackground, onlyActiveLayer, bufferMode and print fields carry the state that picks
 * each step, and the setters clear isCreateBackground so the next paint rebuilds the images.
 * Turning edit mode on builds the graphic toolbar and its popup buttons once and puts it on the
 * enclosing frame, and turning it off removes it. writeObject and readObject save and restore the
 * size, zoom, border and object list in one fixed order.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.manager.visual.LegendBar;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.model.StandaloneClientLayerValue;
import com.galsavex.wc.graphic2.model.change.PropertyChangeCenter;
import com.galsavex.wc.graphic2.model.moving.MovingCenter;
import com.galsavex.wc.graphic2.model.selection.Selection;
import com.galsavex.wc.graphic2.model.selection.SelectionCenter;
import com.galsavex.wc.graphic2.report.actions.MenuActions;
import com.galsavex.wc.graphic2.report.actions.UndoRedoAction;
import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.graphicmodel.BorderObject;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.grid.Grid;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.settingspanel.PaintSettingsViewer;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.ReportGraphicPanel;
import com.galsavex.wc.report.element.UndoOp;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.action.PopupAction;
import com.galsavex.wc.swing.action.PressedCheckBoxMenuItem;
import com.galsavex.wc.swing.component.PopupButton;
import com.galsavex.wc.swing.component.PopupPressedButton;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;
import com.galsavex.wc.util.FontManager;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Abstract because subclasses supply the rest of ReportGraphicPanel; selectionCenter is built with
 * this panel as its Selection.
 */
public abstract class AbstractRGP extends JPanel implements ReportGraphicPanel, Selection {
	private static final long serialVersionUID = -4689729931328512004L;
	
	public MMap mmap; 
	
	protected int width, height;
	protected int visibleWidth, visibleHeight;
	//протоколирование центра 
	protected Coordinate initCenter;
	//протоколирование масштаба
	protected double initScale;
	
	/**
	 * Zoom factors. setZoom always sets both to the same value, and setBounds divides the
	 * component size by them to get the logical width and height.
	 */
	protected double sx, sy; 
	
	protected boolean editMode;
	
	protected BoundRect screenBound;
	/**
	 * Size passed to init, kept only so it can be written and read back with the other fields.
	 */
	private int etalonW, etalonH;
	
	protected CustomToolBar graphicToolBar;
	protected LegendBar legendToolBar;
	private Cursor currentCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	public GraphicObject creatingFeature;
	/**
	 * Graphic objects whose bounds calculateScale joins to fit the view; readObject replaces the
	 * whole list.
	 */
	public ArrayList go = new ArrayList();// Объект для хранения FeatureRoot
	public StandaloneClientLayerValue clv;

	// прозрачность
	protected float alpha = 0.5f;


	protected transient PropertyChangeCenter changeCenter;
	public MovingCenter movingCenter = new MovingCenter();
	public SelectionCenter selectionCenter = new SelectionCenter(this);
	protected MenuActions menuActions = new MenuActions();
	protected boolean initToolbar = false;
	protected UndoRedoAction undo_redo = new UndoRedoAction();
	private PopupButton createBButton, gotoBButton;
	private JPopupMenu createB, gotoB;
	private PopupButton scriptSourcePopup, painterPopup, textPopup;
	private PopupPressedButton moveCopyPopup;

	protected RGPParams rgpParams;

	private boolean print;

	private PaintSettingsViewer psv;

	protected BufferedImage backgroundImage;
	protected BufferedImage passiveBackground;
	private boolean isCreateBackground;


	/**
	 * Sets the logical size, marks the scale as not yet given with -1, and resets zoom to 1; mmap
	 * should already be set so setWidth and setHeight can subtract the border thickness.
	 */
	protected void init(int w, int h) {
		setWidth(w);
		setHeight(h);
		//метки, чтобы определить был ли задан масштаб или нет
		initScale =-1;
		sx = 1;
		sy = 1;


		etalonW = w;
		etalonH = h;
	}

	/**
	 * Joins the bounds of every object in go, enlarges the result with expand(0.2), then uses the
	 * smaller of height/boundWidth and width/boundHeight as the scale. For example, height 400 and
	 * width 600 with a bound 100 wide and 300 high give 4 and 2, so the scale is 2.
	 */
	protected void calculateScale() throws Exception {
		BoundRect bound = null;
		for (int i = 0; i < go.size(); i++) {
			BoundRect b = new BoundRect(((GraphicObject) go.get(i)).getBound());
			if (bound == null)
				bound = b;
			else
				bound.add(b);
		}
		if (bound != null) {
			bound.expand(0.2);
			// Определяем какая сторона длиннее экрана
			if (height / bound.getWidth() < width / bound.getHeight()) {
				this.mmap.setScale(height / bound.getWidth());
			} else {
				this.mmap.setScale(width / bound.getHeight());
			}
			mmap.setCenter(bound.getCenter());
			calculateScreenBound();
		} else {
			mmap.setCenter(CoordinateFactory.newAdvancedCoordinate(0, 0));
			mmap.setScale(1);
			calculateScreenBound();
		}
	}

	/**
	 * Same fit as the no-argument version but with expand(0.3), using the caller's bound in place
	 * of go.
	 */
	protected void calculateScale(BoundRect bound) throws Exception {
		bound.expand(0.3);
		if (bound != null) {
			// Определяем какая сторона длиннее экрана
			if (height / bound.getWidth() < width / bound.getHeight()) {
				this.mmap.setScale(height / bound.getWidth());
			} else {
				this.mmap.setScale(width / bound.getHeight());
			}
			mmap.setCenter(bound.getCenter());
			calculateScreenBound();
		}
	}

	/**
	 * Spans half the visible size on each side of the center, divided by the scale: the x range
	 * uses visibleHeight and the y range uses visibleWidth. For example, center (0,0), scale 2,
	 * visibleHeight 400 and visibleWidth 300 give x from -100 to 100 and y from -75 to 75.
	 */
	public void calculateScreenBound() {
		double xMin = mmap.getCenter().getX() - ((double) visibleHeight / 2)
				/ mmap.getScale();
		double yMin = mmap.getCenter().getY() - ((double) visibleWidth / 2)
				/ mmap.getScale();
		double xMax = mmap.getCenter().getX() + ((double) visibleHeight / 2)
				/ mmap.getScale();
		double yMax = mmap.getCenter().getY() + ((double) visibleWidth / 2)
				/ mmap.getScale();
		screenBound = new BoundRect(CoordinateFactory.newAdvancedCoordinate(
				xMin, yMin), CoordinateFactory.newAdvancedCoordinate(xMax, yMax));
	}

	/**
	 * Uses the logical width and height, not the visible size, so points are relative to the whole
	 * panel including the border.
	 */
	public Point convertCoordToPoint(Coordinate coord) {
		return ProjectionTransform.convertCoordToPoint(mmap.getCurrentCRS(),coord,width,height, mmap.getCenter(), mmap.getScale());
	}

	public Coordinate convertPointToCoord(Point point) {
		return ProjectionTransform.convertPointToCoord(mmap.getCurrentCRS(), point,width,height, mmap.getCenter(), mmap.getScale());
	}

	public int getWidht() {
		return super.getWidth();
	}

	public int getHeight() {
		return super.getHeight();
	}

	public int getVisibleWidth() {
		return visibleWidth;
	}

	public int getVisibleHeight() {
		return visibleHeight;
	}
	
	/**
	 * With a border drawn, the rectangle starts just inside the border at thickness+1 and is one
	 * pixel smaller than the visible size. For example, thickness 5 and visible size 390 give
	 * Rectangle(6, 6, 389, ...). Otherwise it covers the full logical size.
	 */
	public Rectangle getVisibleRect(){
		if (mmap.isDrawBorder()) {
			if (mmap.getBorder() != null) 
				return new Rectangle(mmap.getBorder().getThickness() + 1, mmap.getBorder().getThickness() + 1, visibleWidth - 1, visibleHeight - 1);
		}
		
		return new Rectangle(0, 0, width, height);
	}

	public Coordinate getCenter() {
		return mmap.getCenter();
	}

	/**
	 * Stores the logical size in the panel and in mmap. For example, an 800x600 component at zoom
	 * 2 gives 400x300.
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		setWidth((int) (w / sx));
		setHeight((int) (h / sy));
		mmap.setWidth((int) (w / sx));
		mmap.setHeight((int) (h / sy));
	}

	public double getScale() {
		return mmap.getScale();
	}

	public BorderObject getBorderObject() {
		return (mmap.getBorder());
	}

	/**
	 * The grid comes from the MapSettings grid manager; the cast needs mmap.getSettings(false) to
	 * be a MapSettings.
	 */
	public Grid getGrid() {
		return ((MapSettings) mmap.getSettings(false)).getGridManager().getCurrentGrid();
	}

	public void setGrid(Grid newGrid) {
		((MapSettings) mmap.getSettings(false)).getGridManager().setGridCurrentGrid(newGrid);
	}

	/**
	 * The visible width is the width less the border thickness on both sides. For example, 400
	 * with thickness 5 gives 390. The change also clears the cached-background flag.
	 */
	public void setWidth(int w) {
		this.width = w;
		if (mmap != null && mmap.getBorder() != null)
			visibleWidth = w - 2 * mmap.getBorder().getThickness();
		else
			visibleWidth = w;
		this.isCreateBackground = false;
	}

	public void setHeight(int h) {
		this.height = h;
		if (mmap != null && mmap.getBorder() != null)
			visibleHeight = h - 2 * mmap.getBorder().getThickness();
		else
			visibleHeight = h;
		this.isCreateBackground = false;
	}

	public void setVisibleWidth(int visibleWidth) {
		this.visibleWidth = visibleWidth;
	}

	public void setVisibleHeight(int visibleHeight) {
		this.visibleHeight = visibleHeight;
	}
	
	public MMap getMap() {
		return mmap;
	}

	/**
	 * The first call saves the current center as initCenter, which render then copies into
	 * rgpParams as the start position.
	 */
	public void setCenter(Coordinate newCenter) {
		//вскрываем центр, если среди параметров карты его небыло
		if (initCenter == null)
			this.initCenter = mmap.getCenter();
		mmap.setCenter(newCenter);
		calculateScreenBound();
		this.isCreateBackground = false;
	}


	
	public void setBorderObject(BorderObject borderObject) {
		mmap.setBorder(borderObject);
	}
	public boolean isEditMode() {
		return editMode;
	}

	public Coordinate getInitCenter() {
		return initCenter;
	}
	
	public double getInitScale() {
		return initScale;
	}
	
	/**
	 * Returns early when the mode does not change, so the toolbar is never added twice.
	 */
	public void setEditMode(boolean editMode) {
		if(this.editMode == editMode) 
			return;
		this.editMode = editMode;
		
			// The frame from getFrameForComponent is cast to JFrame, so the panel must sit in a
			// JFrame when edit mode is turned on.
			if(editMode){
				//Если графическая панель редакции прорисована и инициализована, 
				//то просто добавляем ее на фрейм
				if(graphicToolBar != null&&!initToolbar){
					graphicToolBar.addMeToContainer(((JFrame)JOptionPane.getFrameForComponent(this)).getContentPane(),BorderLayout.NORTH);
				}else { 
				//рисуем графическую панель  
				initToolbar = false;
				AbstractAction[] firstPackActions = {
						menuActions.getSelectAction(),
						menuActions.getNavAction(),
						menuActions.getScaleInAction(),
						menuActions.getScaleOutAction(),
						menuActions.getMoveBookmarkAction(),
						menuActions.getCopyStyleAction(),
						menuActions.getCreatePointAction(),
						menuActions.getCreateLineAction(),
						menuActions.getCreatePolygonAction(),
						menuActions.getCreateReferenceAction(),
						menuActions.getCreateScriptAction(),
						menuActions.getRefreshAction(),
						menuActions.getStartPosAction(),
						menuActions.getViewAllAction(),
						menuActions.getObjectSettingsAction(),
						menuActions.getLegendAction(),
						menuActions.getSelectionTreeAction(),
						menuActions.getViewSourceAction(),
						menuActions.getExportImportAction(),
						menuActions.getCreateBufferObjectAction()

				};
				
				// The enabled-action indexes are passed to ActionPack as they stand.
				int[] enabledActions = {6, 11, 14, 14, 20};
				
				ActionPack[] firstPack = { 
						new ActionPack(firstPackActions, false, "One", enabledActions, "AbstractRGP")
				};
				
				
				ActionPackCluster aPC = new ActionPackCluster("", (Object[][]) null, firstPack); 
				
				ImageIcon createBIcon = new ImageIcon(this.getClass().getResource("/pictures/create_bookmark.gif"));
				ImageIcon gotoBIcon = new ImageIcon(this.getClass().getResource("/pictures/to_bookmark.gif"));
				ImageIcon paintIcon = new ImageIcon(this.getClass().getResource("/pictures/painter.gif"));
				//popup button for TextSource
				JPopupMenu sourceScriptPopupMenu = new JPopupMenu();
				sourceScriptPopupMenu.add(menuActions.getForObjectAction());
				sourceScriptPopupMenu.add(menuActions.getForSelectedAction());
				sourceScriptPopupMenu.add(menuActions.getForLayerAction());
				sourceScriptPopupMenu.add(menuActions.getForMapAction());
				scriptSourcePopup = new PopupButton(menuActions.getForSelectedAction(),null);
				scriptSourcePopup.setPopupMenu(sourceScriptPopupMenu);
				((PopupAction)menuActions.getScriptSourceAction()).setView(scriptSourcePopup);
				
				//Popup button for moveTextAction
				JPopupMenu moveTextPopup = new JPopupMenu();
				moveTextPopup.add(menuActions.getMoveTextAction());
				moveTextPopup.add(menuActions.getCopyTextAction());
				moveCopyPopup = new PopupPressedButton(menuActions.getMoveTextAction());
				moveCopyPopup.setPopupMenu(moveTextPopup);
				((PopupAction)menuActions.getMoveCopyAction()).setView(moveCopyPopup);
				
				//Popup button for ObjectPainter
				JPopupMenu objectPainterPopup = new JPopupMenu();
				objectPainterPopup.add(menuActions.getLoadColorSchemeAction());
				objectPainterPopup.add(menuActions.getSaveColorSchemeAction());
				objectPainterPopup.add(menuActions.getPaintObjectsAction());
				objectPainterPopup.add(menuActions.getSelectBrightnessAction());
				painterPopup = new PopupButton(menuActions.getPaintObjectsAction(),paintIcon);
				painterPopup.setPopupMenu(objectPainterPopup);
				((PopupAction)menuActions.getObjectPainterAction()).setView(painterPopup);
	
				//Popup button for Text
				JPopupMenu textPopupMenu = new JPopupMenu();
				textPopupMenu.add(menuActions.getBindAction());
				textPopupMenu.add(menuActions.getScriptPositionAction());
				textPopupMenu.add(menuActions.getScriptOnAction());
				textPopupMenu.add(menuActions.getScriptOffAction());
				textPopupMenu.add(menuActions.getScriptInvertAction());
				textPopupMenu.add(new PressedCheckBoxMenuItem(menuActions.getForScriptAction()));
				textPopupMenu.add(new PressedCheckBoxMenuItem(menuActions.getForPointsAction()));
				textPopupMenu.addSeparator();
				textPopupMenu.add(menuActions.getScriptAutoPlaceAction());
				textPopupMenu.add(menuActions.getScriptDecimationAction());
				textPopupMenu.add(menuActions.getCutLineLen());
				textPopupMenu.add(menuActions.getCreatePointsCoordsAction());
				textPopupMenu.add(menuActions.getNumerationAction());
				
				textPopup = new PopupButton(menuActions.getBindAction(),null);
				textPopup.setPopupMenu(textPopupMenu);
				((PopupAction)menuActions.getTextAction()).setView(textPopup);
				
				// Составляем popup меню для создания закладок
				graphicToolBar = new CustomToolBar(aPC, "GraphicTools", SwingConstants.HORIZONTAL);
				createB = new JPopupMenu();
				// The create-bookmark button starts on the first empty bookmark slot, or on one
				// past the last slot if none is empty. For example, bookmarks [filled, empty,
				// empty] give index 1, and [filled] gives 1.
				int bookmarksInd = -1;
				boolean find = false;
				for(int i=0; i < mmap.getBookmarks().size(); i++) {
					createB.add(menuActions.getCreateBookmarkAction(i));
					if (!find && this.mmap.getBookmarks().get(i).isEmpty()) {
						bookmarksInd = i;
						find = true;
					}
				}
				if(!find)
					bookmarksInd = mmap.getBookmarks().size();
				// Составляем popup меню для перехода к закладке
				gotoB = new JPopupMenu();
				for(int i=0; i < mmap.getBookmarks().size(); i++)
					gotoB.add(	menuActions.getGotoBookmarkAction(i));
				
				createBButton = new PopupButton(menuActions.getCreateBookmarkAction(bookmarksInd),createBIcon);
				createBButton.setPopupMenu(createB);
				// The goto button always starts on bookmark 0, even when the list is empty.
				gotoBButton = new PopupButton(menuActions.getGotoBookmarkAction(0),gotoBIcon);
				gotoBButton.setPopupMenu(gotoB);
				 
				graphicToolBar.add(createBButton);
				graphicToolBar.add(gotoBButton);
				// The popup buttons are placed at fixed positions among the actions the
				// CustomToolBar has already laid out, so these indexes depend on the order of
				// firstPackActions.
				graphicToolBar.add(moveCopyPopup, 6);
				graphicToolBar.add(scriptSourcePopup, 20);
				graphicToolBar.add(textPopup, 21);
				graphicToolBar.add(painterPopup, 24);
		
				graphicToolBar.addMeToContainer(((JFrame)JOptionPane.getFrameForComponent(this)).getContentPane(),BorderLayout.NORTH);
						

				}
				
				//Если состояние кнопки "легенда" нажато,то рисуем панель легенды
				if(menuActions.getLegendAction().isPressed()){
					legendToolBar.addMeToContainer(((JFrame)JOptionPane.getFrameForComponent(this)).getContentPane(),BorderLayout.EAST);
				}
				
				requestFocus();
				// Restores the cursor saved by setCurrentCursor, because leaving edit mode
				// switched the panel to the default cursor.
				setCursor(currentCursor);
			
				
				
			}
			else{
				// Each toolbar is removed only if it reports being added, so repeated calls do
				// nothing harmful.
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				if(graphicToolBar != null&&!initToolbar){
					if(graphicToolBar.getIsAdded())
					graphicToolBar.removeMeFromContainer(graphicToolBar.getParent());
				}
				if (legendToolBar != null && legendToolBar.getIsAdded()){
					legendToolBar.removeMeFromContainer(legendToolBar.getParent());
				}
			}
	}
	
	public void setCurrentCursor(Cursor cur){
		currentCursor = cur;
		setCursor(currentCursor);
	}
	
	public Cursor getCurrentCursor(){
		return currentCursor;
	}
	
	public void setDrawBorder(boolean draw){
		mmap.setDrawBorder(draw);
	}
	public boolean getDrawBorder() {
		return (mmap.isDrawBorder());
	}

	public List<Bookmark> getBookmarks() {
		return mmap.getBookmarks();
	}

	public void prepareForPrint() {
		mmap.updateAllTextsInAllLayers();
	}

	/**
	 * Both bookmark-button setters need the buttons that setEditMode creates; before then the
	 * fields are null.
	 */
	public void setCreateBButtonAction(int i) {
		createBButton.setDefaultAction(menuActions.getCreateBookmarkAction(i));
	}

	public void setGotoBButtonAction(int i) {
		gotoBButton.setDefaultAction(menuActions.getGotoBookmarkAction(i));
	}

	public JPopupMenu getCreateBPopup() {
		return createB;
	}

	public JPopupMenu getGotoBPopup() {
		return gotoB;
	}
	
	public PopupButton getScriptSourcePopup(){
		return scriptSourcePopup;
	}

	/**
	 * Built on first use against the panel's frame and then reused.
	 */
	public PaintSettingsViewer getPaintSettingsViewer() {
		if (psv == null)
			psv = new PaintSettingsViewer(JOptionPane.getFrameForComponent(this));
		return psv;
	}

	/**
	 * A zoom change also drops both cached images and turns off active-layer-only drawing, so the
	 * next paint renders everything again at the new scale.
	 */
	public void setZoom(double zoom) {
		sx = zoom;
		sy = zoom;

		this.isCreateBackground = false;
		onlyActiveLayer = false;
		backgroundImage = null;
		passiveBackground = null;

	}

	public double getZoom() {
		return sx;
	}


	/**
	 * Only clears the cache flag; render passes the new alpha to clv on the next paint.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		this.isCreateBackground = false;
		//Необходимо самостоятельно перерисовать панель графики или применить СS 
	}
	
	public float getAlpha() {
		return alpha;
	}
	
	/**
	 * The write order must match readObject exactly: four ints, two doubles, border, draw-border
	 * flag, edit flag, screenBound, two ints, the go list, alpha and the cache flag.
	 */
	public void writeObject(java.io.ObjectOutputStream out) throws IOException {
		System.out.println("AbstractRGP WRITE!!!");
		out.writeInt(this.width);
		out.writeInt(this.height);
		out.writeInt(this.visibleWidth);
		out.writeInt(this.visibleHeight);
		out.writeDouble(this.sx);
		out.writeDouble(this.sy);
		out.writeObject(mmap.getBorder());
		out.writeBoolean(mmap.isDrawBorder());
		out.writeBoolean(this.editMode);
		out.writeObject(screenBound);
		out.writeInt(etalonW);
		out.writeInt(etalonH);
		out.writeObject(go);
		out.writeFloat(alpha);
		out.writeBoolean(isCreateBackground);
	}

	/**
	 * mmap must already exist, because the border and its draw flag go straight into it.
	 */
	public void readObject(java.io.ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		System.out.println("AbstractRGP READ!!!");
		this.width = in.readInt();
		this.height = in.readInt();
		this.visibleWidth = in.readInt();
		this.visibleHeight = in.readInt();
		this.sx = in.readDouble();
		this.sy = in.readDouble();
		mmap.setBorder((BorderObject) in.readObject());
		mmap.setDrawBorder(in.readBoolean());
		this.editMode = in.readBoolean();
		this.screenBound = (BoundRect)in.readObject();
		etalonW = in.readInt();
		etalonH = in.readInt();
		this.go = (ArrayList)in.readObject();// Объект для хранения FeatureRoot
		alpha = in.readFloat();
		isCreateBackground = in.readBoolean();
	}
	
	public void undo(UndoOp uop) {
		undo_redo.undo(uop);
	}

	public void redo(UndoOp uop) {
		undo_redo.redo(uop);
	}
	
	public void initGraphicSourceInterface() throws GraphicException {
		
	}
	
	/**
	 * Raises the print flag only while super.print runs, so the paint and render it calls take the
	 * print paths.
	 */
	public void print(Graphics g) {
		 
		this.print = true;
		super.print(g);
		this.print = false;
	}
	
	/**
	 * Clears the component to white before drawing anything.
	 */
	public void paint(Graphics g) {

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		Dimension size = getSize();
		Graphics2D g2d = (Graphics2D) g;

		g2d.setBackground(Color.white);
		g2d.clearRect(0, 0, size.width, size.height);

		try {
		// Printing skips both cached images: it clears the cache flag, forces ALL_BUFFER,
		// unselects objects and draws the whole map straight onto the printer graphics.
		if (print) {
			isCreateBackground = false;
			bufferMode = ALL_BUFFER;
			onlyActiveLayer = false;
			selectionCenter.listener.unSelectObjects(selectionCenter.stm);
			render(size.width, size.height, g2d);
		}
		else
		{
		// The cached image is reused only when the flag is set and its size still matches the
		// component; otherwise it is rebuilt.
		if (isCreateBackground
				&& backgroundImage != null && backgroundImage.getWidth() == size.width
				&& backgroundImage.getHeight() == size.height) {
			g2d.drawImage(backgroundImage, 0, 0, null);
		}
		else {
			// With onlyActiveLayer set, the passive image from the last full pass is kept and only
			// the active layer is drawn again over it.
			if (!onlyActiveLayer) {
				bufferMode = PASSIVE_BUFFER;
				render(size.width, size.height, (Graphics2D) getPassiveBackgroundGraphics());
			}
			bufferMode = ALL_BUFFER;
			render(size.width, size.height, (Graphics2D) getBackgroundGraphics());
			
			g2d.drawImage(backgroundImage, 0, 0, null);

			// The flag is set before the overlay render below, so that call takes render's overlay
			// branch instead of drawing the map again.
			isCreateBackground = true;
		}
		// The overlay is drawn at zoom and clipped to the visible rectangle, joined with any clip
		// the caller set, and the old clip is put back afterwards.
		g2d.scale(sx, sy);
		Rectangle oldClip = g2d.getClipBounds();
		g2d.setClip(oldClip==null ? getVisibleRect() : getVisibleRect().intersection(oldClip));
		render(size.width, size.height, g2d);
		g2d.setClip(oldClip);
		g2d.dispose();
		
		}
		} catch (GraphicException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 reuses the cached background, type 2 redraws only the active layer over the passive
	 * image, and type 3 redraws everything. Any other value does nothing.
	 */
	public void paint(int type) {
		switch(type) {
		case 0: 
			setCreateBackground(true);
			onlyActiveLayer = false;
			repaint();
			break;
		case 2: 
			setCreateBackground(false);
			onlyActiveLayer = true;
			repaint();
			break;
		case 3: 
			setCreateBackground(false);
			onlyActiveLayer = false;
			repaint();
			break;
		}
	}

	/**
	 * With isCreateBackground false, the bufferMode branch draws map layers; with it true, only
	 * the overlay is drawn. Either way, rgpParams gets the current center and scale at the end.
	 */
	public void render(int w, int h, Graphics2D g) throws GraphicException {
		if (print) {
			selectionCenter.listener.unSelectObjects(selectionCenter.stm);
		}
		mmap.getDrawParameters().print = this.print;
		g.setFont(FontManager.getFont("Serif", Font.PLAIN, 10));
		g.setStroke(new BasicStroke((float) 0.5));
		clv.setAlpha(alpha);

		// The inner switch lists only ALL_BUFFER and PASSIVE_BUFFER, so any other bufferMode draws
		// nothing here.
		if (!isCreateBackground()) {
			switch(bufferMode) {
			case ALL_BUFFER:
				if (this.print) {
					try {
					// When printing with a clip, the clip is widened by 5 pixels on each side and
					// its corners are converted to a map BoundRect, so mmap.draw limits itself to
					// the printed area.
					if (g.getClipBounds() != null) {
						Point left = new Point((int)Math.rint(g.getClipBounds().getMinX()) - 5,(int)Math.rint(g.getClipBounds().getMaxY() + 5));
						Point right = new Point((int)Math.rint(g.getClipBounds().getMaxX()) + 5,(int)Math.rint(g.getClipBounds().getMinY() - 5));

						Coordinate leftUpper = ProjectionTransform.convertPointToCoord(mmap.getCurrentCRS(), left,width,height, mmap.getCenter(), mmap.getScale());
						Coordinate rightBottom = ProjectionTransform.convertPointToCoord(mmap.getCurrentCRS(), right,width,height, mmap.getCenter(), mmap.getScale());
						BoundRect bound = new BoundRect(leftUpper, rightBottom);
						mmap.draw(g, bound, false, false);
					}
					else
						mmap.draw(g);
					} catch (Exception e) {e.printStackTrace();}
					if (Bookmark.visible && (Bookmark.print || !this.print)) {
						DrawParameters drawParams = mmap.getDrawParameters();
						drawParams.g = g;
						mmap.drawBookmarks(drawParams);
					}
					((MapSettings) mmap.getSettings(false)).getGridManager().getCurrentGrid().draw(g, width, height, mmap .getCenter(), mmap.getScale(), 0, 0);
				}
				else {
					// The passive image was drawn at zoom already, so the zoom is undone while it
					// is copied and then put back before the active layer is drawn.
					g.scale(1/sx, 1/sy);
					g.drawImage(passiveBackground, 0, 0, null);
					g.scale(sx, sy);
					try {
					mmap.draw(g, mmap.getActiveLayer().getId());
					} catch (Exception e) {e.printStackTrace();}
				}

				try {
					if (mmap.isDrawBorder()){
						if (mmap.getBorder() != null) {
							// The screen bound is recalculated first, so the border is drawn
							// against the current center and scale.
							calculateScreenBound();
							mmap.getBorder().draw(g, screenBound, this.width, this.height, mmap.getCenter(),mmap.getScale(), this.print);
						}
					}
				} catch (Exception e1) {
					throw new GraphicException(GraphicErrors.ERROR_DRAW_BORDER, e1);
				}
			break;
			case PASSIVE_BUFFER:
				// Without an active layer the print flag is reset and the method returns early, so
				// rgpParams is not updated on that pass.
				ClientLayerValue activeClv = mmap.getActiveLayer();
				if (activeClv == null) {
					mmap.getDrawParameters().print = false;
					return;
				}
				// The active layer is switched off only for this draw, so the passive image holds
				// every other layer. Draw errors are caught, so the layer is switched back on
				// after a failure too.
				activeClv.setActive(false);
				activeClv.setOn(false);
				try {
					mmap.draw(g);
				} catch (Exception e) {e.printStackTrace();}
				activeClv.setOn(true);
				activeClv.setActive(true);
		}
		} else {
			// The overlay is clipped to the area inside the border only when a border exists and
			// is being drawn.
			if (getBorderObject() != null) {
				int x1 = getBorderObject().getThickness() + 1;
				int y1 = getBorderObject().getThickness() + 1;
				int visibleWidth = getVisibleWidth()-1;
				int visibleHeight = getVisibleHeight()-1;
				
				if(getDrawBorder()){
				g.clipRect(x1, y1, visibleWidth, visibleHeight);
				}
			}

		try {
			if (this.creatingFeature != null) {
				List creatingList = new ArrayList();
				creatingList.add(creatingFeature);
				ClientLayerValue activeLayer = mmap.getActiveLayer();
					
				// The feature's id is added to the active layer's filter mask for this one draw so
				// the filter lets the feature through, and it is taken out again afterwards.
				if(activeLayer.getFilter()!=null) {
					activeLayer.getFilter().getFilterMask().add(new Integer(creatingFeature.getGraphId()));
				}
				
				mmap.draw(g, creatingList, mmap.getActiveLayer().getId());
				
				if(activeLayer.getFilter()!=null) {
					activeLayer.getFilter().getFilterMask().remove(new Integer(creatingFeature.getGraphId()));
				}
				
			}
		} catch (Exception e1) {
			throw new GraphicException(GraphicErrors.ERROR_DRAW_CREATING_FEATURE, e1);
		}

			if (selectionCenter.stm.getActiveFeatureRoot() != null&& selectionCenter.stm.getActiveFeatureRoot().isVisible()) {
				List selectedList = new ArrayList();

				// при перемещении нескольких объектов рисуем все выделенные
					if (movingCenter.eventManager.object != null
						&& movingCenter.eventManager.object.size() > 1) {
					selectedList = selectionCenter.stm.getSelectedFeatures();
				}
				else
					selectedList.add(selectionCenter.stm.getActiveFeatureRoot());

				{
					GraphicObject feature;
					for (int m = 0; m < selectedList.size(); m++) {
						feature = (GraphicObject) selectedList.get(m);
						DrawParameters drawParams = mmap.getDrawParameters();
						// Each feature is made visible for the draw, drawn with renderer 1 first
						// filled and then as outline, and then given back its old visibility.
						boolean b = feature.isVisible();
						feature.setVisible(true);
						drawParams.g = g;
						drawParams.drawMode = mmap.getActiveLayer().testDrawMode(feature, mmap.getDrawParameters());
						mmap.getActiveLayer().addPointsScriptContours(feature, drawParams);
						drawParams.fill = true;
						feature.getRenderer(1).draw(drawParams);
						drawParams.fill = false;
						feature.getRenderer(1).draw(drawParams);
						feature.setVisible(b);
					}
				}
			}

			if (Bookmark.visible && (Bookmark.print || !this.print)) {
				DrawParameters drawParams = mmap.getDrawParameters();
				drawParams.g = g;
				mmap.drawBookmarks(drawParams);
			}
			
			((MapSettings) mmap.getSettings(false)).getGridManager().getCurrentGrid().draw(g, width, height, mmap.getCenter(), mmap.getScale(), 0, 0);

		}
		// Copies the current and initial center and scale into rgpParams after every render; initX
		// and initY are set only once initCenter exists.
		rgpParams.x = mmap.getCenter().getX();
		rgpParams.y = mmap.getCenter().getY();
		rgpParams.initScale = initScale;
		if (initCenter != null) {
			rgpParams.initX = initCenter.getX();
			rgpParams.initY = initCenter.getY();
		}
		rgpParams.scaleValue.userScale = mmap.getScale();

		mmap.getDrawParameters().print = false;
	}
	
	/**
	 * bufferMode values: ALL_BUFFER fills the full image or draws to print, and PASSIVE_BUFFER
	 * fills the passive image.
	 */
	protected static final int ALL_BUFFER = 0;
	
	protected static final int PASSIVE_BUFFER = 1;
		
	public BufferedImage getBackgroundImage() {
		return backgroundImage;
	}
	
	/**
	 * Reuses backgroundImage while its size matches the component and otherwise makes a new
	 * indexed-color image. It applies the zoom and fills the logical size with white, which covers
	 * the whole component once scaled.
	 */
	protected Graphics getBackgroundGraphics() {
		Graphics g;
		Dimension size = getSize();
		if (backgroundImage == null || backgroundImage.getWidth() != size.width
				|| backgroundImage.getHeight() != size.height) {
			backgroundImage = new BufferedImage(size.width, size.height,
					BufferedImage.TYPE_BYTE_INDEXED);
			g = backgroundImage.createGraphics();
		}
		else {
			g = backgroundImage.getGraphics();
		}
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		((Graphics2D)g).scale(sx, sy);
		g.setColor(Color.white);
		
		g.fillRect(0, 0, width,height);
		return g;
	}
	
	/**
	 * Same as getBackgroundGraphics but for passiveBackground, the image that holds every layer
	 * except the active one.
	 */
	protected Graphics getPassiveBackgroundGraphics() {
		Graphics g;
		Dimension size = getSize();
		if (passiveBackground == null || passiveBackground.getWidth() != size.width
				|| passiveBackground.getHeight() != size.height) {
			passiveBackground = new BufferedImage(size.width, size.height,
					BufferedImage.TYPE_BYTE_INDEXED);
			g = passiveBackground.createGraphics();
		}
		else {
			g = passiveBackground.getGraphics();
		}
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		((Graphics2D)g).scale(sx, sy);
		
		g.setColor(Color.white);
		
		g.fillRect(0, 0, width,height);
		return g;
	}
	
	public boolean isCreateBackground() {
		return isCreateBackground;
	}
	
	public void setCreateBackground(boolean isCreateBackground) {
		this.isCreateBackground = isCreateBackground;
	}
	
	/**
	 * Set by paint(2) to skip rebuilding the passive image, and cleared by paint(0), paint(3),
	 * setZoom and printing.
	 */
	public boolean onlyActiveLayer = false;
	/**
	 * Picks which branch render takes when the cache flag is false; paint sets it before each
	 * call.
	 */
	public int bufferMode = ALL_BUFFER;
	
}
