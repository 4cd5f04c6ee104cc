/*
 * Holds the per-object editing state that the map editor reads and writes through plain accessors:
 * the chosen contour and vertex index, helper coordinates, flags, a raster binding and a BitSet of
 * state bits. setEditingNow switches between editing and not editing; it swaps the object's
 * settings with the session's and, on leaving, calls clearAll to drop every choice. The undo and
 * snapshot managers are created lazily and are not carried into clones. A property-change support
 * set at any time reaches the undo manager, whether that manager exists yet or not.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;

import java.beans.PropertyChangeSupport;
import java.util.BitSet;
import java.util.List;

/**
 * Editing state of one graphic object: the contour, vertex and helper points chosen in the map
 * editor, its undo history and snapshots, the map and layer it is edited in, and its state bits.
 * Attached with GraphicObject.setGOState while the object is edited or cached as created.
 */
public class GraphObjState implements Cloneable
{
	/** State bit: the object is being edited now. */
	public static final int EDITING_NOW = 549;

	private GraphicObject graphicObject;
	/**
	 * Flags indexed by bit number; a BitSet grows as needed, so any non-negative index such as
	 * EDITING_NOW can be used, and an unset bit reads false.
	 */
	private BitSet bits = new BitSet();

	/**
	 * Null until getAKUndoManager first runs; setGraphicObject and setPropertyChangeSupport update
	 * it only once it exists.
	 */
	private AKUndoManager akUndoManager;
	private SnapshotManager snapshotManager;
	private PropertyChangeSupport propertyChangeSupport;
	/** The map the object is edited in. */
	private MMap mMap;
	private int layerId;
	private String defaultName;
	/** The object's own settings, given back when its editing ends. */
	private PaintSettings ownSettings;

	private GraphicPrimitive selectedContour;
	private Coordinate selectedPoint;
	/**
	 * Index of the chosen vertex in selectedContour; -1 means none and is what clearAll restores.
	 */
	private int coordIx = -1;
	private Coordinate twinCoord;
	private Coordinate jumpCoord;
	private Coordinate olderCoord;
	private Coordinate beforeCoordinate;
	private Coordinate captCoord1;
	private Coordinate captCoord2;
	private Coordinate mousePressedCoord;
	private Coordinate mouseReleasedCoord;
	/**
	 * clearAll does not reset this field, so it survives the end of editing.
	 */
	private Coordinate minPointInBoundForUndo;
	private boolean isToDrawOldCoord;
	private boolean isExtending;
	private boolean isReadyForTwinCoord;
	private boolean isAddPntAsLast;
	/** Set when a vertex was just inserted, so that the next release does not move it. */
	public boolean isJustInsertedPoint;

	/**
	 * Raster binding set through setRasterCalculator; clearAll leaves these fields untouched too.
	 */
	private List<?> setOne;
	private List<?> setTwo;
	private String setImagePath;

	/**
	 * Private, so that getInstance is the only way to make a state.
	 */
	private GraphObjState(GraphicObject graphicObject)
	{
		this.graphicObject = graphicObject;
	}

	public static GraphObjState getInstance(GraphicObject graphicObject)
	{
		return new GraphObjState(graphicObject);
	}

	public GraphicObject getGraphicObject()
	{
		return graphicObject;
	}

	/** Binds the state to another object, such as the clone it was copied with. */
	public void setGraphicObject(GraphicObject graphicObject)
	{
		this.graphicObject = graphicObject;
		// Keeps the undo history bound to the same object as this state, for example after a
		// cloned state is re-targeted.
		if (akUndoManager != null) akUndoManager.setOwner(graphicObject);
	}

	public boolean get(int bit)
	{
		return bits.get(bit);
	}

	public void set(int bit, boolean value)
	{
		bits.set(bit, value);
	}

	/**
	 * Starts or ends the editing of the object. While edited the object is shown with the editing
	 * settings; ending it gives back its own settings and drops the choice of contour and points.
	 *
	 * @param editingSettings the settings of the editing session (Graph.editingSettingsObj)
	 */
	public void setEditingNow(boolean editingNow, PaintSettings editingSettings)
	{
		// Settings are swapped only on a real change; a second call with true would otherwise
		// store the editing settings as ownSettings and lose the object's own.
		if (editingNow != bits.get(EDITING_NOW))
		{
			// Saved before the editing settings replace them, so that ending the edit can put them
			// back.
			if (editingNow) ownSettings = graphicObject.getSettings(false);
			graphicObject.setSettings(editingNow ? editingSettings : ownSettings);
		}
		bits.set(EDITING_NOW, editingNow);
		// Runs on every call with false, even when the object was not being edited, so such a call
		// also resets the choices.
		if (!editingNow) clearAll(graphicObject);
	}

	/** Drops the chosen contour, vertex and helper points of the object. */
	public void clearAll(GraphicObject obj)
	{
		// Passing another object re-targets this state and its undo history before clearing; null
		// keeps the current object.
		if (obj != null && obj != graphicObject) setGraphicObject(obj);
		selectedContour = null;
		selectedPoint = null;
		coordIx = -1;
		twinCoord = null;
		jumpCoord = null;
		olderCoord = null;
		beforeCoordinate = null;
		captCoord1 = null;
		captCoord2 = null;
		mousePressedCoord = null;
		mouseReleasedCoord = null;
		isToDrawOldCoord = false;
		isExtending = false;
		isReadyForTwinCoord = false;
		isAddPntAsLast = false;
		isJustInsertedPoint = false;
	}

	/** Undo history of the object, made on first use. */
	public AKUndoManager getAKUndoManager()
	{
		if (akUndoManager == null)
		{
			akUndoManager = new AKUndoManager(graphicObject);
			// A support set before this first call is attached now, so a manager created late uses
			// the same support as one created early.
			if (propertyChangeSupport != null) akUndoManager.setPropertyChangeSupport(propertyChangeSupport);
		}
		return akUndoManager;
	}

	/** Snapshots of the object, made on first use. */
	public SnapshotManager getSnapshotManager()
	{
		if (snapshotManager == null) snapshotManager = new SnapshotManager();
		return snapshotManager;
	}

	public PropertyChangeSupport getPropertyChangeSupport()
	{
		return propertyChangeSupport;
	}

	public void setPropertyChangeSupport(PropertyChangeSupport propertyChangeSupport)
	{
		this.propertyChangeSupport = propertyChangeSupport;
		// Later calls with a new support also reach an existing undo manager; null is passed on as
		// well.
		if (akUndoManager != null) akUndoManager.setPropertyChangeSupport(propertyChangeSupport);
	}

	public MMap getMMap() { return mMap; }
	public void setMMap(MMap mMap) { this.mMap = mMap; }
	public int getLayerId() { return layerId; }
	public void setLayerId(int layerId) { this.layerId = layerId; }
	public String getDefaultName() { return defaultName; }
	public void setDefaultName(String defaultName) { this.defaultName = defaultName; }

	public GraphicPrimitive getSelectedContour() { return selectedContour; }
	public void setSelectedContour(GraphicPrimitive selectedContour) { this.selectedContour = selectedContour; }
	public Coordinate getSelectedPoint() { return selectedPoint; }
	public void setSelectedPoint(Coordinate selectedPoint) { this.selectedPoint = selectedPoint; }
	public int getCoordIx() { return coordIx; }
	public void setCoordIx(int coordIx) { this.coordIx = coordIx; }
	public Coordinate getTwinCoord() { return twinCoord; }
	public void setTwinCoord(Coordinate twinCoord) { this.twinCoord = twinCoord; }
	public Coordinate getJumpCoord() { return jumpCoord; }
	public void setJumpCoord(Coordinate jumpCoord) { this.jumpCoord = jumpCoord; }
	public Coordinate getOlderCoord() { return olderCoord; }
	public void setOlderCoord(Coordinate olderCoord) { this.olderCoord = olderCoord; }
	public Coordinate getBeforeCoordinate() { return beforeCoordinate; }
	public void setBeforeCoordinate(Coordinate beforeCoordinate) { this.beforeCoordinate = beforeCoordinate; }
	public Coordinate getCaptCoord1() { return captCoord1; }
	public void setCaptCoord1(Coordinate captCoord1) { this.captCoord1 = captCoord1; }
	public Coordinate getCaptCoord2() { return captCoord2; }
	public void setCaptCoord2(Coordinate captCoord2) { this.captCoord2 = captCoord2; }
	public Coordinate getMousePressedCoord() { return mousePressedCoord; }
	public void setMousePressedCoord(Coordinate mousePressedCoord) { this.mousePressedCoord = mousePressedCoord; }
	public Coordinate getMouseReleasedCoord() { return mouseReleasedCoord; }
	public void setMouseReleasedCoord(Coordinate mouseReleasedCoord) { this.mouseReleasedCoord = mouseReleasedCoord; }
	public Coordinate getMinPointInBoundForUndo() { return minPointInBoundForUndo; }
	public void setMinPointInBoundForUndo(Coordinate c) { this.minPointInBoundForUndo = c; }
	public boolean getIsToDrawOldCoord() { return isToDrawOldCoord; }
	public void setIsToDrawOldCoord(boolean isToDrawOldCoord) { this.isToDrawOldCoord = isToDrawOldCoord; }
	public boolean getIsExtending() { return isExtending; }
	public void setIsExtending(boolean isExtending) { this.isExtending = isExtending; }
	public boolean getIsReadyForTwinCoord() { return isReadyForTwinCoord; }
	public void setIsReadyForTwinCoord(boolean isReadyForTwinCoord) { this.isReadyForTwinCoord = isReadyForTwinCoord; }
	public boolean getIsAddPntAsLast() { return isAddPntAsLast; }
	public void setIsAddPntAsLast(boolean isAddPntAsLast) { this.isAddPntAsLast = isAddPntAsLast; }

	/**
	 * Signature of the chosen contour: bits 0..28 hold the chosen vertex index + 1, bits 29..58
	 * the number of points of the contour; 0 when no contour is chosen.
	 */
	public long getSelectedContourSignature()
	{
		if (selectedContour == null) return 0L;
		// The point count is kept to its low 30 bits and placed at bit 29; example: a 5-point
		// contour with coordIx 2 gives (5 << 29) | 3 = 2684354563.
		long points = selectedContour.numPoints() & ((1L << 30) - 1);
		// coordIx -1 (no vertex) becomes 0, so a chosen contour without a chosen vertex still
		// yields a nonzero value when it has points.
		long vertex = (coordIx + 1) & ((1L << 29) - 1);
		return (points << 29) | vertex;
	}

	/**
	 * Remembers the binding of a raster image: its control points on the raster and on the map,
	 * and its file.
	 */
	public void setRasterCalculator(List<?> setOne, List<?> setTwo, String setImagePath)
	{
		this.setOne = setOne;
		this.setTwo = setTwo;
		this.setImagePath = setImagePath;
	}

	/** The raster binding {control points, map points, image path}, or null when none is set. */
	public Object[] getRasterCalculator()
	{
		// Null only when all three are null; once any of them is set, the array holds all three,
		// some possibly null.
		return setOne == null && setTwo == null && setImagePath == null ? null : new Object[] {setOne, setTwo, setImagePath};
	}

	public List<?> getSetOne() { return setOne; }
	public List<?> getSetTwo() { return setTwo; }
	public String getSetImagePath() { return setImagePath; }

	/**
	 * A copy with its own bits; undo history and snapshots stay with the original, the copy makes
	 * its own when asked.
	 */
	public Object clone()
	{
		try
		{
			// super.clone copies every field by reference, so the copy shares the graphic object,
			// chosen contour, coordinates and raster lists with the original until setters replace
			// them.
			GraphObjState c = (GraphObjState) super.clone();
			// Bits are copied so that setting a bit on one state does not change the other.
			c.bits = (BitSet) bits.clone();
			c.akUndoManager = null;
			c.snapshotManager = null;
			return c;
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen while the class implements Cloneable; wrapping it spares callers a
			// checked exception.
			throw new IllegalStateException(e);
		}
	}
}
