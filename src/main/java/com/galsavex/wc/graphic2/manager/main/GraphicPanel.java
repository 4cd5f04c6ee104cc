/*
 * The map canvas of one internal window. The constructor builds one helper per interaction mode
 * and gives each of them this panel. ModeRedirector reads Graph's editing state and three mode
 * bits on every mouse event and forwards the event to one helper. Painting goes to
 * GraphicPanelPainter2, and the print area is drawn on top. Centre and scale live in the map, and
 * key state is kept in a BitSet shared by every panel. The contour flags are worked out again
 * whenever the edited object or the map changes, on each draw and on each event for this map.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.manager.actions.Decipel;
import com.galsavex.wc.graphic2.manager.actions.GraphEvent;
import com.galsavex.wc.graphic2.manager.editing.MeasureObjectSplit;
import com.galsavex.wc.graphic2.manager.editing.ObjectEditor;
import com.galsavex.wc.graphic2.manager.editing.OverlayObjects;
import com.galsavex.wc.graphic2.manager.painters.GraphicPanelPainter2;
import com.galsavex.wc.graphic2.manager.selection.ChooseCenterPoint;
import com.galsavex.wc.graphic2.manager.selection.MeasurementByArea;
import com.galsavex.wc.graphic2.manager.selection.MeasurementByCircle;
import com.galsavex.wc.graphic2.manager.selection.MeasurementPlain;
import com.galsavex.wc.graphic2.manager.selection.ObjectsSelection;
import com.galsavex.wc.graphic2.manager.selection.SelectBySircleDialog;
import com.galsavex.wc.graphic2.manager.visual.CRSListChoiceDialog;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.model.PrintArea;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.NumberFormat;
import java.util.BitSet;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * The map canvas of one internal window. It holds the map, the view offset, the mouse points of
 * the current gesture and the helpers of every mode, hands mouse events to the helper of the
 * current mode and hands drawing to its GraphicPanelPainter2.
 */
public class GraphicPanel extends JPanel implements KeyListener, Printable
{
	/** Keys held down at the moment, by key code; cleared when a window is iconified. */
	private static final BitSet keyBitSet = new BitSet();

	/**
	 * May stay null, in which case showCurPos shows nothing.
	 */
	public WCInternalFrame myWCInternalFrame;

	private MMap mMap;

	/** Press, current and release points of the mouse gesture under way. */
	public final MousePoints gPt = new MousePoints();

	public final ObjectsSelection objectsSelection;
	public final MeasurementPlain measurementPlain;
	public final MeasurementByArea measurementByArea;
	public final MeasurementByCircle measurementByCircle;
	public final MeasureObjectSplit measureObjectSplit;
	public final PrintArea printArea;
	public PageFormat currentPageFormat = new PageFormat();
	public CRSListChoiceDialog crsListChoiceDia;

	final GraphMouseHandler mouseHandler;
	private final ChooseCenterPoint chooseCenterPoint;
	private final SelectBySircleDialog selectBySircleDialog;
	private final OverlayObjects overlayObjects = new OverlayObjects();
	private final ObjectEditor objectEditor;
	private final GraphicPanelPainter2 painter;

	final MouseInputAdapter msModeRedir;
	final FocusAdapter focusAdapter;
	final Decipel decipel;

	/** Hint label of the status bar: the icon of the mode chosen last. */
	JLabel statusHintLbl = new JLabel();
	public Icon statusHintIcon;

	/** Set when the next paint must clear the panel first. */
	public boolean needSuper = false;
	/** Zoom mode: true zooms in, false zooms out. */
	public boolean zoomin = true;
	public boolean IS_LIFE_ON_MARS = false;

	/* Type and size of the contour selected in the edited object. */
	public boolean IS_SELECTED_COUNTUR_GPIMAGE = false;
	public boolean IS_SELECTED_COUNTUR_GPLINESTRING = false;
	public boolean IS_SELECTED_COUNTUR_GPPOINTS = false;
	public boolean IS_SELECTED_COUNTUR_GPPOLYGON = false;
	public boolean IS_SELECTED_COUNTUR_GPTEXT = false;
	public boolean HAS_ONE_POINT = false;
	public boolean HAS_TWO_POINTS = false;
	public boolean HAS_THREE_POINTS = false;

	private GraphicObject curGraphObj;
	/**
	 * editingMode and selectingMode only choose helpers inside ModeRedirector; 0 sends events to
	 * objectEditor and mouseHandler.
	 */
	private int editingMode = 0;
	private int selectingMode = 0;
	private int left = 0;
	private int top = 0;
	private NumberFormat theFormat = NumberFormat.getInstance();
	private NumberFormat lengthFormat = NumberFormat.getInstance();

	/**
	 * Every helper receives this panel before the painter is made, and the painter is then given
	 * the four measurement helpers it draws. setTheFormat runs after mMap is set, so it sees the
	 * map's CRS.
	 */
	public GraphicPanel(MMap map)
	{
		super(new BorderLayout());
		this.mMap = map;
		objectsSelection = new ObjectsSelection(this);
		measurementPlain = new MeasurementPlain(this);
		measurementByArea = new MeasurementByArea(this);
		measurementByCircle = new MeasurementByCircle(this);
		measureObjectSplit = new MeasureObjectSplit(this);
		printArea = new PrintArea(this);
		mouseHandler = new GraphMouseHandler(this);
		chooseCenterPoint = new ChooseCenterPoint(this);
		selectBySircleDialog = new SelectBySircleDialog(this);
		objectEditor = new ObjectEditor(this);
		painter = new GraphicPanelPainter2(this);
		painter.setMeassureAdapter(measurementPlain);
		painter.setCircleSelector(measurementByCircle);
		painter.setFreeAreaSelector(measurementByArea);
		painter.setSplitAreaSelector(measureObjectSplit);
		setTheFormat(1);

		// One redirector serves as both the mouse and the motion listener, so every mouse event
		// goes through the same dispatch.
		msModeRedir = new ModeRedirector();
		addMouseListener(msModeRedir);
		addMouseMotionListener(msModeRedir);
		focusAdapter = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// A key released after focus is lost never reaches this panel, so held keys are
				// forgotten for every panel.
				keyBitSet.clear();
			}
		};
		addFocusListener(focusAdapter);
		addKeyListener(this);
		// Needed for the KeyListener to receive any events.
		setFocusable(true);
		decipel = new Decipel() {
			public void change(GraphEvent ev) {
				// Only events whose old value is this panel's map, compared by identity, are
				// handled.
				if (ev.getOld() != getMMap()) return;
				// the object NewObjKeeper makes active on this map (null when it leaves none)
				if (ev.getId() == "698f3d8d2af933f9") curGraphObj = (GraphicObject) ev.getNew();
				// The flags are recomputed on every event for this map, not only on the one that
				// replaces the current object.
				updateContourFlags();
			}
		};
		Graph.it().getPCS().addDecipel(decipel);
	}

	public MMap getMMap()
	{
		return mMap;
	}

	public void setMMap(MMap map)
	{
		this.mMap = map;
		// The current object belongs to the old map, so it is dropped before redrawing in view
		// mode.
		curGraphObj = null;
		updateContourFlags();
		draw(GraphicPanelPainter2.MODE_VIEW);
	}

	public WCInternalFrame getMyWCInternalFrame()
	{
		return myWCInternalFrame;
	}

	public GraphicPanelPainter2 getPainter()
	{
		return painter;
	}

	public ObjectEditor getObjectEditor()
	{
		return objectEditor;
	}

	public OverlayObjects getOverlayObjects()
	{
		return overlayObjects;
	}

	public GraphicObject getCurGraphObj()
	{
		return curGraphObj;
	}

	public void setCurGraphObj(GraphicObject curGraphObj)
	{
		this.curGraphObj = curGraphObj;
		updateContourFlags();
	}

	public int getEditingMode()
	{
		return editingMode;
	}

	public void setEditingMode(int editingMode)
	{
		this.editingMode = editingMode;
	}

	public int getSelectingMode()
	{
		return selectingMode;
	}

	public void setSelectingMode(int selectingMode)
	{
		this.selectingMode = selectingMode;
	}

	/** The view centre is the map's centre. */
	public Coordinate getCenter()
	{
		// The panel keeps no centre or scale of its own; these read and write the map's values.
		return mMap.getCenter();
	}

	public void setCenter(Coordinate center)
	{
		mMap.setCenter(center);
	}

	public double getScale()
	{
		return mMap.getScale();
	}

	public void setScale(double scale)
	{
		mMap.setScale(scale);
	}

	/** Offset in pixels at which the cached picture is shown while it is dragged. */
	public void setTopLeftCorner(int left, int top)
	{
		this.left = left;
		this.top = top;
	}

	public int getLeft()
	{
		return left;
	}

	public int getTop()
	{
		return top;
	}

	/**
	 * Format of the numbers shown. index is the unit chosen in the status bar, 1 to 3: metres,
	 * centimetres, millimetres, or degrees, minutes, seconds in a geographic system; a finer unit
	 * shows more digits.
	 */
	public void setTheFormat(int index)
	{
		// index is clamped to 1..3. Example: index 2 gives 2 fraction digits in a projected system
		// and 6 in a geographic one, and index 9 acts as 3.
		int i = Math.max(1, Math.min(3, index));
		int[] metric = {0, 2, 3};
		int[] degrees = {4, 6, 8};
		// The CRS is checked now, so after a CRS change the old digits stay until this is called
		// again.
		boolean geographic = mMap != null && mMap.getCurrentCRS() instanceof SC_GeographicCRS;
		// New instances are made each time, so a format handed out earlier keeps its digits.
		// Lengths always use the metric digits.
		theFormat = NumberFormat.getInstance();
		theFormat.setMinimumFractionDigits(geographic ? degrees[i - 1] : metric[i - 1]);
		theFormat.setMaximumFractionDigits(geographic ? degrees[i - 1] : metric[i - 1]);
		lengthFormat = NumberFormat.getInstance();
		lengthFormat.setMinimumFractionDigits(metric[i - 1]);
		lengthFormat.setMaximumFractionDigits(metric[i - 1]);
	}

	/**
	 * @param coordinates true for the format of coordinates (degrees in a geographic system),
	 * false for that of lengths in metres
	 */
	public NumberFormat getTheFormat(boolean coordinates)
	{
		return coordinates ? theFormat : lengthFormat;
	}

	public JLabel getStatusHintLbl()
	{
		return statusHintLbl;
	}

	/** Shows the icon of the mode chosen last in the status bar. */
	public void setHint()
	{
		if (statusHintLbl != null)
		{
			statusHintLbl.setIcon(statusHintIcon);
			statusHintLbl.repaint();
		}
	}

	/**
	 * Redraws by one of the GraphicPanelPainter2.MODE_* strategies.
	 */
	public void draw(int mode)
	{
		// The flags are refreshed first so that drawing sees the current object's state.
		updateContourFlags();
		// Painting failures go to Graph's error handler and are not thrown to the caller.
		try
		{
			painter.customPaint(mode);
		}
		catch (Exception e)
		{
			Graph.it().errorMe(e, "GraphicPanel.draw", null);
		}
	}

	/** Stops showing the draw under way. */
	public void escapeDraw()
	{
		painter.escapeDraw();
		repaint();
	}

	/** Draws one object straight with the graphics and settings of pars. */
	public void drawGraphicObject(GraphicObject obj, DrawParameters pars)
	{
		obj.getRenderer(pars.drawMode).draw(pars);
	}

	protected void paintComponent(Graphics g)
	{
		// needSuper works once: the background is cleared only when it is set, and otherwise the
		// painter draws over the old contents.
		if (needSuper)
		{
			super.paintComponent(g);
			needSuper = false;
		}
		try
		{
			// The print area is drawn after the map so that its outline lies on top.
			painter.systemPaint(g);
			printArea.draw((Graphics2D) g);
		}
		catch (Exception e)
		{
			Graph.it().errorMe(e, "GraphicPanel.paintComponent", null);
		}
	}

	/**
	 * Prints the chosen print area, or the whole view when none is chosen, fitted into the page.
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		// Everything fits on one page, so any index above 0 ends the job.
		if (pageIndex > 0) return NO_SUCH_PAGE;
		Graphics2D g = (Graphics2D) graphics;
		g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		// k fits the panel into the imageable area and keeps its shape by taking the smaller
		// ratio; max(1, …) avoids division by zero for a panel of no size. Example: an 800×600
		// panel on a 468×648 area gives min(0.585, 1.08) = 0.585.
		double k = Math.min(pageFormat.getImageableWidth() / Math.max(1, getWidth()),
				pageFormat.getImageableHeight() / Math.max(1, getHeight()));
		g.scale(k, k);
		// The clip is in panel pixels because it is set after the scaling.
		g.clipRect(0, 0, getWidth(), getHeight());
		// A null bound is passed when no print area is chosen.
		BoundRect bound = printArea.getArea() != null ? printArea.getArea().getBound() : null;
		try
		{
			mMap.draw(g, bound, false, false);
		}
		catch (Exception e)
		{
			// A failure while drawing becomes a PrinterException that carries the exception's
			// text.
			throw new PrinterException(e.toString());
		}
		return PAGE_EXISTS;
	}

	/**
	 * Sets the IS_SELECTED_COUNTUR_* and HAS_* flags from the contour selected in the edited
	 * object.
	 */
	private void updateContourFlags()
	{
		// A missing object or state gives null, which makes every flag false. Example: a selected
		// polygon contour with two points sets IS_SELECTED_COUNTUR_GPPOLYGON, HAS_ONE_POINT and
		// HAS_TWO_POINTS but not HAS_THREE_POINTS.
		GraphicPrimitive c = curGraphObj != null && curGraphObj.getGOState() != null
				? curGraphObj.getGOState().getSelectedContour() : null;
		IS_SELECTED_COUNTUR_GPIMAGE = c instanceof GPImage;
		IS_SELECTED_COUNTUR_GPLINESTRING = c instanceof GPLineString;
		IS_SELECTED_COUNTUR_GPPOINTS = c instanceof GPPoints;
		IS_SELECTED_COUNTUR_GPPOLYGON = c instanceof GPPolygon;
		IS_SELECTED_COUNTUR_GPTEXT = c instanceof GPText;
		int n = c != null ? c.numPoints() : 0;
		HAS_ONE_POINT = n >= 1;
		HAS_TWO_POINTS = n >= 2;
		HAS_THREE_POINTS = n >= 3;
	}

	/** Shows the edit toolbar on the side its saved dock bits name. */
	public static void addEditToolBar(GraphicPanel gp)
	{
		Graph.Gen gen = Graph.it().getGen();
		// Does nothing without a toolbar or when the toolbar is already added.
		if (gen.edCrToolBar == null || gen.edCrToolBar.getIsAdded()) return;
		String side;
		// The side comes from PCS bits 350 to 352. When 350 is set, 351 chooses NORTH over SOUTH;
		// otherwise 352 chooses EAST over WEST, so 350 clear and 352 set give EAST.
		if (Graph.it().getPCS().get(350))
			side = Graph.it().getPCS().get(351) ? BorderLayout.NORTH : BorderLayout.SOUTH;
		else
			side = Graph.it().getPCS().get(352) ? BorderLayout.EAST : BorderLayout.WEST;
		gen.edCrToolBar.addMeToContainer(Graph.it().getContentPane(), side);
		// validate lays the content pane out again with the toolbar in it. Focus then goes back to
		// the panel so key handling continues.
		Graph.it().getContentPane().validate();
		if (gp != null) gp.requestFocusInWindow();
	}

	public static void removeEditToolBar()
	{
		Graph.Gen gen = Graph.it().getGen();
		if (gen.edCrToolBar == null || !gen.edCrToolBar.getIsAdded()) return;
		gen.edCrToolBar.removeMeFromContainer(Graph.it().getContentPane());
		Graph.it().getContentPane().validate();
	}

	/** Forgets the keys held, since their release goes to another window. */
	public static void clearKeyBitSet(GraphicPanel gp)
	{
		// keyBitSet is static, so this forgets the held keys for every panel at once.
		keyBitSet.clear();
	}

	/** Whether the key of this code is held down on a map panel. */
	public static boolean isKeyDown(int keyCode)
	{
		return keyBitSet.get(keyCode);
	}

	public void keyPressed(KeyEvent e)
	{
		// Indexed by key code; the set grows as needed.
		keyBitSet.set(e.getKeyCode());
	}

	public void keyReleased(KeyEvent e)
	{
		keyBitSet.clear(e.getKeyCode());
	}

	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Press, current and release points of a gesture, in pixels, with the map coordinate each
	 * stands for.
	 */
	public static class MousePoints
	{
		/**
		 * Each setter stores a point and its map coordinate together, so the two always come from
		 * the same event.
		 */
		private Point pressPoint;
		private Point currPoint;
		private Point releasePoint;
		private Coordinate pressCoord;
		private Coordinate currCoord;
		private Coordinate releaseCoord;

		public Point getPressPoint() { return pressPoint; }
		public Point getCurrPoint() { return currPoint; }
		public Point getReleasePoint() { return releasePoint; }
		public Coordinate getPressCoord() { return pressCoord; }
		public Coordinate getCurrCoord() { return currCoord; }
		public Coordinate getReleaseCoord() { return releaseCoord; }

		public void setPressPoint(Point p, Coordinate c)
		{
			pressPoint = p;
			pressCoord = c;
		}

		public void setCurrPoint(Point p, Coordinate c)
		{
			currPoint = p;
			currCoord = c;
		}

		public void setReleasePoint(Point p, Coordinate c)
		{
			releasePoint = p;
			releaseCoord = c;
		}
	}

	private Coordinate toCoord(Point p)
	{
		// Computed from the CRS, panel size, centre and scale at the moment of the event.
		return ProjectionTransform.convertPointToCoord(mMap.getCurrentCRS(), p, getWidth(), getHeight(), getCenter(), getScale());
	}

	/** Shows the mouse's map coordinates in the status bar's x:/y: field to a user who may view them. */
	private void showCurPos(Coordinate c)
	{
		// Shown only when there is a frame and the map allows coordinates to be viewed; both axes
		// use the coordinate format.
		if (myWCInternalFrame != null && mMap.canViewCoords())
			myWCInternalFrame.statusComponents.getLblCurPos().setText("x: " + theFormat.format(c.getX()) + " y: " + theFormat.format(c.getY()));
	}

	/**
	 * Hands each mouse event to the helper of the current mode: the object editor while editing,
	 * otherwise by the three mode bits (select, zoom, centre, pan, measure, print area).
	 */
	private class ModeRedirector extends MouseInputAdapter
	{
		private static final int SELECT = 1, ZOOM = 4, CENTER = 5, PAN = 3, MEASURE = 6, PRINT = 7;

		private int mode()
		{
			Graph g = Graph.it();
			// Packs the three bits into 0..7 with id(1) as the high bit. Example: id(1) and id(3)
			// set give 4|1 = 5, which is CENTER, and id(3) alone gives 1, which is SELECT. 0 and 2
			// match no case and are ignored.
			return (g.id(1) ? 4 : 0) | (g.id(2) ? 2 : 0) | (g.id(3) ? 1 : 0);
		}

		private boolean editing()
		{
			return Graph.it().is(true);
		}

		public void mousePressed(MouseEvent e)
		{
			// Focus is taken so that key presses during the gesture reach this panel's
			// KeyListener.
			requestFocusInWindow();
			gPt.setPressPoint(new Point(e.getPoint()), toCoord(e.getPoint()));
			// A null release point marks a gesture in progress until mouseReleased sets it.
			gPt.setReleasePoint(null, null);
			if (editing())
			{
				// While editing, presses go to the object editor unless editingMode is 375, when
				// the press goes to no helper; release, click and move in that mode go to
				// measureObjectSplit.
				if (editingMode != 375) objectEditor.theMousePressed(e);
				return;
			}
			switch (mode())
			{
				case SELECT:
					// In select mode, selectingMode picks the helper: 370 measurementByCircle, 371
					// selectBySircleDialog, 0 mouseHandler. Any other value drops the press.
					if (selectingMode == 370) measurementByCircle.theMousePressed(e);
					else if (selectingMode == 371) selectBySircleDialog.theMousePressed(e);
					else if (selectingMode == 0) mouseHandler.theMousePressed(e);
					break;
				case ZOOM: mouseHandler.theMousePressed(e); break;
				case CENTER: case PAN: chooseCenterPoint.theMousePressed(e); break;
				case PRINT: printArea.theMousePressed(e); break;
				default: break;
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			// The release point is stored before dispatch, so the helper can read it from gPt
			// together with the press point.
			gPt.setReleasePoint(new Point(e.getPoint()), toCoord(e.getPoint()));
			if (editing())
			{
				if (editingMode == 375) measureObjectSplit.theMouseReleased(e);
				else objectEditor.theMouseReleased(e);
				return;
			}
			switch (mode())
			{
				case SELECT:
					if (selectingMode == 370) measurementByCircle.theMouseReleased(e);
					else if (selectingMode == 372) measurementByArea.theMouseReleased(e);
					else if (selectingMode == 0) mouseHandler.theMouseReleased(e);
					break;
				case ZOOM: mouseHandler.theMouseReleased(e); break;
				case CENTER: case PAN: chooseCenterPoint.theMouseReleased(e); break;
				case MEASURE: measurementPlain.theMouseReleased(e); break;
				case PRINT: printArea.theMouseReleased(e); break;
				default: break;
			}
		}

		public void mouseClicked(MouseEvent e)
		{
			if (editing())
			{
				if (editingMode == 375) measureObjectSplit.theMouseClicked(e);
				else objectEditor.theMouseClicked(e);
				return;
			}
			switch (mode())
			{
				case SELECT:
					// Unlike presses, any selectingMode without its own helper falls back to
					// mouseHandler, and PAN gets no click.
					if (selectingMode == 370) measurementByCircle.theMouseClicked(e);
					else if (selectingMode == 371) selectBySircleDialog.theMouseClicked(e);
					else if (selectingMode == 372) measurementByArea.theMouseClicked(e);
					else mouseHandler.theMouseClicked(e);
					break;
				case ZOOM: mouseHandler.theMouseClicked(e); break;
				case CENTER: chooseCenterPoint.theMouseClicked(e); break;
				case MEASURE: measurementPlain.theMouseClicked(e); break;
				default: break;
			}
		}

		public void mouseDragged(MouseEvent e)
		{
			// The current point and status-bar position update on every drag, before and whatever
			// the dispatch.
			gPt.setCurrPoint(new Point(e.getPoint()), toCoord(e.getPoint()));
			showCurPos(gPt.getCurrCoord());
			if (editing())
			{
				if (editingMode != 375) objectEditor.theMouseDragged(e);
				return;
			}
			switch (mode())
			{
				case SELECT:
					if (selectingMode == 370) measurementByCircle.theMouseDragged(e);
					else if (selectingMode == 0) mouseHandler.theMouseDragged(e);
					break;
				case ZOOM: mouseHandler.theMouseDragged(e); break;
				case CENTER: case PAN: chooseCenterPoint.theMouseDragged(e); break;
				case PRINT: printArea.theMouseDragged(e); break;
				default: break;
			}
		}

		public void mouseMoved(MouseEvent e)
		{
			// Same bookkeeping as dragging, so the status field follows plain movement too.
			gPt.setCurrPoint(new Point(e.getPoint()), toCoord(e.getPoint()));
			showCurPos(gPt.getCurrCoord());
			if (editing())
			{
				if (editingMode == 375) measureObjectSplit.theMouseMoved(e);
				else objectEditor.theMouseMoved(e);
				return;
			}
			switch (mode())
			{
				case SELECT:
					if (selectingMode == 372) measurementByArea.theMouseMoved(e);
					break;
				case CENTER: case PAN: chooseCenterPoint.mouseMoved(e); break;
				case MEASURE: measurementPlain.theMouseMoved(e); break;
				case PRINT: printArea.theMouseMoved(e); break;
				default: break;
			}
		}

		public void mouseEntered(MouseEvent e)
		{
			// Entering and leaving matter only to the object editor, and only while editing.
			if (editing()) objectEditor.theMouseEntered(e);
		}

		public void mouseExited(MouseEvent e)
		{
			if (editing()) objectEditor.theMouseExited(e);
		}
	}
}
