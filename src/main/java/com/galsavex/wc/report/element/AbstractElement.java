/*
 * Models one node in a tree of report elements, holding an ordered child list, a bounds rectangle,
 * its own style map and lazily created property-change support. Adding or removing a child sets
 * the child's parent, registers or unregisters the child with the element manager, and fires
 * "eadded" or "eremoved". The element manager, undo manager, pane selection manager and any style
 * missing from the element's own map are all looked up through the parent chain. Style changes are
 * recorded as undo operations, and undo and redo replay them by calling setStyles, setRect,
 * insertElement and removeElement. Text search walks the children in order and wraps each child's
 * result in a SuperSearchInfo, so a later call can resume from the child that gave the last hit.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

import com.galsavex.wc.report.element.snr.SearchInfo;
import com.galsavex.wc.report.element.snr.SnrElement;
import com.galsavex.wc.report.element.snr.SuperSearchInfo;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Класс реализует основные функции класса Element
 * 
 * 
 */
public abstract class AbstractElement implements Element, SnrElement {
	private static final long serialVersionUID = -1862528039148262271L;

	/**
	 * Created on the first add, so null means no children; getElementCount and iterator treat null
	 * as empty, but getElement, both removeElement overloads and removeElementTemp need at least
	 * one child to have been added.
	 */
	private List<Element> elements;
	/** Границы */
	private transient Rectangle2D.Double rect;
	
	/**
	 * Set by addElement and insertElement and cleared by removeElement; a detached element
	 * therefore has no managers and falls back to the style defaults.
	 */
	private Element parent;
	private StyleMap styleMap;
	/**
	 * Kept only for callers of the getter and setter; it is transient and clone resets it to null.
	 */
	private transient StyleMap currStyles;
	private String name;
	/**
	 * Transient and created by checkPCS, so after deserialization or clone it starts null and no
	 * listeners are carried over unless transferPCS moves them.
	 */
	private transient PropertyChangeSupport pcs;

	/**
	 * While false, both firePropertyChange overloads that reach pcs return without notifying
	 * anyone.
	 */
	private boolean pcsEnabled = true;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	/**
	 * The bounds are transient, so they are written by hand after the default fields as a presence
	 * flag and then x, y, width and height; readObject must read them back in this same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (rect == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeDouble(rect.getX());
			out.writeDouble(rect.getY());
			out.writeDouble(rect.getWidth());
			out.writeDouble(rect.getHeight());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// A false flag leaves rect null, so all four size getters return 0.
		if (in.readBoolean()) {
			rect = new Rectangle2D.Double(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
		}
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.report.element.Element#addElement(com.galsavex.wc.report.element.Element)
	 */
	public void addElement(Element addElement) {
		if (addElement == null) {
			return;
		}
		if (elements == null) {
			elements = new ArrayList<Element>(1);
		}
		// The child is appended before the event is fired, so the new value is its index; adding a
		// third child fires "eadded" with -1 and 2.
		elements.add(addElement);
		addElement.setParent(this);
		addToElementManager(addElement);
		firePropertyChange("eadded", -1, elements.size() - 1);
	}

	void addToElementManager(Element addElement) {
		if (getElementManager() != null) {
			getElementManager().put(addElement);
		}
	}

	/**
	 * n must lie between 0 and the current size, or ArrayList throws IndexOutOfBoundsException
	 * before any parent or manager change is made.
	 */
	public void insertElement(int n, Element addElement) {
		if (addElement == null) {
			return;
		}
		if (elements == null) {
			elements = new ArrayList<Element>(1);
		}
		elements.add(n, addElement);
		addElement.setParent(this);
		addToElementManager(addElement);
		firePropertyChange("eadded", -1, n);
	}

	public Element removeElement(int n) {
		// The child is unregistered while its parent link is still set, then detached, and the
		// event carries the old index n and -1.
		Element removeElement = elements.remove(n);
		removeFromElementManager(removeElement);
		removeElement.setParent(null);
		firePropertyChange("eremoved", n, -1);
		return removeElement;
	}

	public int removeElement(Element removeElement) {
		// indexOf gives -1 for an element that is not a child, and remove(-1) then throws
		// IndexOutOfBoundsException.
		int n = elements.indexOf(removeElement);
		elements.remove(n);
		removeFromElementManager(removeElement);
		removeElement.setParent(null);
		firePropertyChange("eremoved", n, -1);
		return n;
	}

	void removeFromElementManager(Element removeElement) {
		if (getElementManager() != null) {
			getElementManager().remove(removeElement);
		}
	}
	
	/**
	 * Takes the child out of the list only, leaving its parent, its manager entry and all
	 * listeners untouched and firing no event.
	 */
	public Element removeElementTemp(int n) {
		return elements.remove(n);
	}
	

	/**
	 * If the element is not a child the list is unchanged, but the argument is still returned.
	 */
	public Element removeElementTemp(Element removeElement) {
		elements.remove(removeElement);
		return removeElement;
	}



	/**
	 * Количество дочерних элементов.
	 * 
	 * @return Количество дочерних элементов.
	 */
	public int getElementCount() {
		if (elements == null) {
			return 0;
		}
		return elements.size();
	}

	/**
	 * Возвращает дочерний элемент.
	 * 
	 * @param n
	 *            Номер элемента начиная с нуля.
	 * @return Найденный элемент.
	 */
	public Element getElement(int n) {
		return elements.get(n);
	}

	/**
	 * Возвращает iterator дочерних элементов.
	 * 
	 * @return Iterator дочерних элементов.
	 */
	public Iterator<Element> iterator() {
		if (elements == null) {
			return Collections.<Element> emptyList().iterator();
		}
		return Collections.unmodifiableList(elements).iterator();
	}
	
	/**
	 * Сортируем дочерние элементы 
	 */
	protected void sortElements() {
		// Orders children top to bottom, then left to right; signum keeps fractional gaps from
		// truncating to zero, e.g. y values 10 and 10.4 give signum(-0.4) = -1.
		if (elements != null) {
			Collections.sort(elements, new Comparator<Element>() {
				public int compare(Element o1, Element o2) {
					int res = (int) Math.signum(o1.getY() - o2.getY());
					if (res == 0) {
						res = (int) Math.signum(o1.getX() - o2.getX());
					}
					return res;
				}
			});				
		}
	}

	public Object setStyle(Style style, Object value) {
		// The value is converted to the style's type first, so the stored value and the equality
		// check below both use the converted form.
		value = style.conformType(value);
		if (styleMap == null) {
			styleMap = new StyleMap();
		}
		// oldMap is kept so the undo op and the event can hold the before and after maps; both are
		// skipped when the result of put equals oldMap.
		StyleMap oldMap = styleMap;
		Object oldval = styleMap.get(style);
		styleMap = StyleMap.put(styleMap, style, value);
		if (!oldMap.equals(styleMap)) {
			UndoManager undoMng = getUndoManager();
			if (undoMng != null) {
				undoMng.addOp(new UndoOp(this, UndoOp.Code.ElementStylesChanged, oldMap, styleMap));
			}
			firePropertyChange(style.getName(), oldMap.get(style), styleMap.get(style));
		}
		// Returns only this element's own previous value, or null, never a value inherited from
		// the parent.
		return oldval;
	}

	/**
	 * Resolves a style from the element's own map, then the parent's resolved value, then the
	 * default; a child without BackgroundColor whose parent has red resolves to red.
	 */
	public Object getStyle(Style style) {
		if (styleMap != null && styleMap.containsStyle(style)) {
			return styleMap.get(style);
		}
		if (parent != null) {
			return parent.getStyle(style);
		} else {
			return style.getDefaultValue();
		}
	}

	/**
	 * Replaces the whole map without recording an undo op, which is why undo and redo use it; the
	 * "sch" event has both values null, and PropertyChangeSupport fires such events.
	 */
	public void setStyles(StyleMap styleMap) {
		this.styleMap = styleMap;
		firePropertyChange("sch", null, null);
	}

	public StyleMap getStyles() {
		return styleMap;
	}
	
	public void removeStyle(Style style) {
		StyleMap oldMap = styleMap;
		styleMap = StyleMap.remove(styleMap, style);
		// Undo op and event are produced only when the removal changed the map.
		if (!oldMap.equals(styleMap)) {
			UndoManager undoMng = getUndoManager();
			if (undoMng != null) {
				undoMng.addOp(new UndoOp(this, UndoOp.Code.ElementStylesChanged, oldMap, styleMap));
			}
			firePropertyChange(style.getName(), oldMap.get(style), styleMap.get(style));
		}
	}
	
	public StyleMap getCurrStyles() {
		return currStyles;
	}

	public void setCurrStyles(StyleMap currStyles) {
		this.currStyles = currStyles;
	}
	
	public List<DialogStyle> getDialogStyles() {
		return null;
	}
	
	public Map<String, Style> getXMLStyles() {
		return null;
	}

	public double getX() {
		return rect == null ? 0 : rect.getX();
	}

	public double getY() {
		return rect == null ? 0 : rect.getY();
	}

	public double getWidth() {
		return rect == null ? 0 : rect.getWidth();
	}

	public double getHeight() {
		return rect == null ? 0 : rect.getHeight();
	}

	/**
	 * Refreshes the rectangle from the overridable getters and returns the internal object itself,
	 * so changing it alters the bounds without firing events.
	 */
	public Rectangle2D.Double getRect() {
		if (rect == null) {
			rect = new Rectangle2D.Double();
			rect.setRect(getX(), getY(), getWidth(), getHeight());
		} else {
			rect.setRect(getX(), getY(), getWidth(), getHeight());
		}
		return rect;
	}

	/**
	 * Creates the rectangle with its other fields at zero on first use; none of the setters fire
	 * events or record undo ops.
	 */
	public void setX(double X) {
		if (rect == null) {
			rect = new Rectangle2D.Double(X, 0, 0, 0);
		} else {
			rect.setRect(X, rect.getY(), rect.getWidth(), rect.getHeight());
		}
	}

	public void moveX(double dX) {
		// Needs bounds to exist already, and goes through setX so a subclass override of setX also
		// applies to moves.
		setX(rect.getX() + dX);
	}

	public void setY(double Y) {
		if (rect == null) {
			rect = new Rectangle2D.Double(0, Y, 0, 0);
		} else {
			rect.setRect(rect.getX(), Y, rect.getWidth(), rect.getHeight());
		}
	}

	public void moveY(double dY) {
		setY(rect.getY() + dY);
	}

	/**
	 * A negative width becomes 0, e.g. setWidth(-5) stores 0.
	 */
	public void setWidth(double width) {
		if (width < 0) {
			width = 0;
		}
		if (rect == null) {
			rect = new Rectangle2D.Double(0, 0, width, 0);
		} else {
			rect.setRect(rect.getX(), rect.getY(), width, rect.getHeight());
		}
	}

	public void moveWidth(double dW) {
		setWidth(rect.getWidth() + dW);
	}

	public void setHeight(double height) {
		if (height < 0) {
			height = 0;
		}
		if (rect == null) {
			rect = new Rectangle2D.Double(0, 0, 0, height);
		} else {
			rect.setRect(rect.getX(), rect.getY(), rect.getWidth(), height);
		}
	}

	public void moveHeight(double dH) {
		setHeight(rect.getHeight() + dH);
	}

	/**
	 * Applies X, Y, width and height in that order through the overridable setters, so a subclass
	 * that adjusts X against the current width sees the old width.
	 */
	public void setRect(Rectangle2D.Double rect) {
		setX(rect.getX());
		setY(rect.getY());
		setWidth(rect.getWidth());
		setHeight(rect.getHeight());
	}

	public void setRect(double X, double Y, double W, double H) {
		setX(X);
		setY(Y);
		setWidth(W);
		setHeight(H);
	}

	public void setParent(Element parent) {
		this.parent = parent;
	}

	public Element getParent() {
		return parent;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone is shallow, so the rectangle is copied to avoid sharing bounds, while
		// children, parent, name and listeners are dropped; styleMap stays the same reference as
		// in the original.
		AbstractElement clone = (AbstractElement) super.clone();
		// создаем копию подчиненных элементов руками
		if (rect != null) {
			clone.rect = (Rectangle2D.Double) rect.clone();
		}
		clone.elements = null;
		clone.parent = null;
		clone.currStyles = null;
		clone.name = null;
		clone.pcs = null;
		clone.pcsEnabled = true;
		return clone;
	}

	public void cloneChildren(Element cloneElement) throws CloneNotSupportedException {
		// Deep-copies the subtree by cloning each child, recursing into it, then adding the copy,
		// which sets its parent, registers it with the copy's element manager and fires "eadded".
		for (Element element : this) {
			Element cloneChild = (Element) element.clone();
			element.cloneChildren(cloneChild);
			cloneElement.addElement(cloneChild);
		}
	}

	public void cloneChildren(Element cloneElement, Interpreter interpreter) throws ReportException {
		for (Element element : this) {
			// cloneForPrint may return null, and that child is then left out of the printed copy.
			Element clForPrint = element.cloneForPrint(interpreter);
			if(clForPrint != null)
				cloneElement.addElement(clForPrint);
		}
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.report.element.Element#copyForClipboard(java.util.Set)
	 */
	public ReportSelection copyForClipboard(Set<DataFlavor> flavors) throws CloneNotSupportedException {
		//base class can't copy itself to clipboard
		return null;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.report.element.Element#pasteFromClipboard(java.awt.datatransfer.Transferable)
	 */
	public boolean pasteFromClipboard(Transferable contents) throws UnsupportedFlavorException, IOException {
		//base class can't paste itself from clipboard
		return false;
	}

	public void unresolve(boolean reset) {
		// Passes the call down to every child, which recurse in turn; this class does nothing else
		// for itself.
		for (int i = 0; i < getElementCount(); i++) {
			getElement(i).unresolve(reset);
		}
	}

	public ElementManager getElementManager() {
		// Recurses up to the root, which returns null here unless it overrides this method.
		return parent != null ? parent.getElementManager() : null;
	}
	
	public PaneSelectionManager getPaneSelectionManager() {
		return parent != null ? parent.getPaneSelectionManager() : null;
	}

	public UndoManager getUndoManager() {
		return parent != null ? parent.getUndoManager() : null;
	}

	private void checkPCS() {
		if (pcs == null) {
			pcs = new PropertyChangeSupport(this);
		}
	}

	/**
	 * Hands the listener support to the copy and leaves this element without one; the support was
	 * built with this element as its source, so events the copy fires still name this element as
	 * source.
	 */
	public void transferPCS(AbstractElement copy) {
		copy.pcs = pcs;
		pcs = null;
	}
	
	public void pcsEnable() {
		pcsEnabled = true;
	}
	
	public void pcsDisable() {
		pcsEnabled = false;
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		checkPCS();
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	public void firePropertyChange(PropertyChangeEvent e) {
		if (!pcsEnabled) {
			return;
		}
		checkPCS();
		pcs.firePropertyChange(e);
	}

	/**
	 * Reaches only direct children; each child notifies its own listeners but does not pass the
	 * event further down, and this element's own listeners are not notified.
	 */
	public void fireDownPropertyChange(PropertyChangeEvent e) {
		for (int i = 0; i < getElementCount(); i++) {
			getElement(i).firePropertyChange(e);
		}
	}

	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		firePropertyChange(propertyName, (Boolean) oldValue, (Boolean) newValue);
	}

	public void firePropertyChange(String propertyName, int oldValue, int newValue) {
		firePropertyChange(propertyName, new Integer(oldValue), new Integer(newValue));
	}

	public void firePropertyChange(String propertyName, double oldValue, double newValue) {
		firePropertyChange(propertyName, new Double(oldValue), new Double(newValue));
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (!pcsEnabled) {
			return;
		}
		checkPCS();
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		checkPCS();
		pcs.removePropertyChangeListener(propertyName, listener);
	}
	
	public String[] getDataExchangeProperties() {
		return null;
	}	
	
	public SearchInfo search(SearchInfo si, String text, boolean returnDelim, boolean ignoreCase) {
		return searchImpl(elements, si, text, returnDelim, ignoreCase);
	}
	
	protected SearchInfo searchImpl(List<Element> elements, SearchInfo si, String text, boolean returnDelim, boolean ignoreCase) {
		// A null or plain SearchInfo starts at child 0; a SuperSearchInfo first continues inside
		// the child that owned the last hit and, if nothing more is found there, resumes at the
		// next sibling, e.g. last hit in child 1 gives elementN = 2.
		int elementN = -1;
		if (si instanceof SuperSearchInfo) {
			//если текст был найден в дочернем элементе
			//ищем дальше в этом элементе
			SuperSearchInfo currentSsi = (SuperSearchInfo) si;
			SearchInfo currentSi = currentSsi.getChildInfo();
			SearchInfo foundSi = currentSi.getOwner().search(currentSi, text, returnDelim, ignoreCase);
			if (foundSi != null) {
				return new SuperSearchInfo(this, foundSi);
			}
			//определяем номер элемента с полученным si
			if (elements != null) {
				for (int i = 0; i < elements.size(); i++) {
					if (currentSi.getOwner() == elements.get(i)) {
						elementN = i + 1;
						break;
					}
				}
				if (elementN == -1) {
					// The resumed search info must come from one of this element's own children.
					throw new IllegalArgumentException("SearchInfo from another element");
				}
			}
		} else {
			//текст не был найден в дочернем элементе
			//начинаем искать с нулевого элемента
			elementN = 0;
		}
		if (elements == null) {
			return null;
		}		

		for (int i = elementN; i < elements.size(); i++) {
			// Each child must implement SnrElement or the cast throws ClassCastException.
			SnrElement element = (SnrElement) elements.get(i);
			// Later siblings are searched from their start by passing a null search info.
			SearchInfo foundSi = element.search(null, text, returnDelim, ignoreCase);
			if (foundSi != null) {
				return new SuperSearchInfo(this, foundSi);
			}
		}
		return null;
	}
	
	public SearchInfo replace(SearchInfo si, String text) {
		if (!(si instanceof SuperSearchInfo)) {
			throw new IllegalArgumentException("si is not instance of SuperSearchInfo");
		}

		SuperSearchInfo ssi = (SuperSearchInfo) si;
		SearchInfo currentSi = ssi.getChildInfo();
		SearchInfo foundSi = currentSi.getOwner().replace(currentSi, text);
		// If the child kept its search info object, the same wrapper is returned; otherwise the
		// new child info is wrapped for this element.
		if (foundSi == currentSi) {
			return si;
		} else {
			return new SuperSearchInfo(this, foundSi);
		}
	}

	public Rectangle2D getSelectionRect(SearchInfo si, Graphics2D g2d) {
		if (!(si instanceof SuperSearchInfo)) {
			throw new IllegalArgumentException("si is not instance of SuperSearchInfo");
		}

		SuperSearchInfo ssi = (SuperSearchInfo) si;
		SearchInfo currentSi = ssi.getChildInfo();
		Rectangle2D result = currentSi.getOwner().getSelectionRect(currentSi, g2d);
		// Moves the child's selection rectangle into this element's coordinates in place; a child
		// rectangle at (5, 3) inside this element at (100, 40) becomes (105, 43).
		result.setRect(result.getX() + getX(), result.getY() + getY(), result.getWidth(), result.getHeight());
		return result;
	}

	public boolean undo(UndoOp undoOp) {
		// None of the replayed calls record new undo ops; ElementChildAdded undoes by removing the
		// stored index and redoes by reinserting the redo element there, and other codes return
		// false.
		switch (undoOp.getCode()) {
		case ElementStylesChanged:
			setStyles((StyleMap) undoOp.getUndoData());
			break;
		case ElementRectChanged:
			setRect((Rectangle2D.Double) undoOp.getUndoData());
			// setRect fires no event of its own, so a "bounds" event is fired here.
			firePropertyChange("bounds", null, null);
			break;
		case ElementChildAdded:
			removeElement((Integer) undoOp.getUndoData());
			break;
		case ElementChildRemoved:
			insertElement((Integer) undoOp.getUndoData(), (Element) undoOp.getRedoData());
			break;
		default:
			return false;
		}
		return true;
	}

	public boolean redo(UndoOp undoOp) {
		switch (undoOp.getCode()) {
		case ElementStylesChanged:
			setStyles((StyleMap) undoOp.getRedoData());
			break;
		case ElementRectChanged:
			setRect((Rectangle2D.Double) undoOp.getRedoData());
			firePropertyChange("bounds", null, null);
			break;
		case ElementChildAdded:
			insertElement((Integer) undoOp.getUndoData(), (Element) undoOp.getRedoData());
			break;
		case ElementChildRemoved:
			removeElement((Integer) undoOp.getUndoData());
			break;
		default:
			return false;
		}
		return true;
	}
}
