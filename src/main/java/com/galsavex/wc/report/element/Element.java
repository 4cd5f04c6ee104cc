/*
 * Defines the contract for report elements: named nodes in a tree that iterates over its children,
 * each with a style map, a rectangle and property change support. Cloning comes in two forms, one
 * for editing and one for printing, and there is also clipboard transfer and undo. PaintResult
 * tells the layout caller whether an element could be drawn. The PROP_ strings name the property
 * change events, and DialogStyle describes how one style appears in the property dialog in
 * constructor and report modes.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface Element extends Cloneable, Serializable, Iterable<Element>
{
  long serialVersionUID = -7346305392145009825L;

  /**
   * Control.paint returns OutOfSpace when its estimate found no room on the line, and PaintOk
   * after drawing.
   */
  public static enum PaintResult
  {
    PaintOk,
    OutOfSpace;
  }

  /**
   * These strings are the property names used by addPropertyChangeListener and firePropertyChange,
   * so both sides have to use the same literal.
   */
  public static final String PROP_RESIZE = "resize";
  public static final String PROP_MOVE = "move";
  public static final String PROP_BOUNDS_CHANGED = "bounds";
  public static final String PROP_ELEMENT_ADDED = "eadded";
  public static final String PROP_ELEMENT_REMOVED = "eremoved";
  public static final String PROP_REPAINT = "repaint";
  public static final String PROP_STYLES_CHANGED = "sch";

  /**
   * Pairs a style with its read-only and visibility flags for the two modes; BookmarkPaneModel and
   * Control keep static lists of these and return them from getDialogStyles.
   */
  public static class DialogStyle
  {
    private Style s;
    private boolean roInConstructor;
    private boolean roInReport;
    private boolean visInConstructor;
    private boolean visInReport;

    public Style getStyle()
    {
      return s;
    }

    public boolean isRoInConstructor()
    {
      return roInConstructor;
    }

    public boolean isRoInReport()
    {
      return roInReport;
    }

    public boolean isVisibleInConstructor()
    {
      return visInConstructor;
    }

    public boolean isVisibleInReport()
    {
      return visInReport;
    }

    public DialogStyle(Style s, boolean roInConstructor, boolean roInReport, boolean visInConstructor, boolean visInReport)
    {
      this.s = s;
      this.roInConstructor = roInConstructor;
      this.roInReport = roInReport;
      this.visInConstructor = visInConstructor;
      this.visInReport = visInReport;
    }

    public String toString()
    {
      return "Element.DialogStyle: {" + s + ", vc=" + visInConstructor + ", vr=" + visInReport + ", roc=" + roInConstructor + ", ror" + roInReport + '}';
    }

    public boolean equals(Object obj)
    {
      if (!(obj instanceof DialogStyle))
      {
        return false;
      }
      DialogStyle o = (DialogStyle) obj;
      // Two entries are equal only when the style and all four flags match.
      return s.equals(o.s) && (roInConstructor == o.roInConstructor) && (roInReport == o.roInReport) && (visInConstructor == o.visInConstructor) && (visInReport == o.visInReport);
    }
  }

  String getName();

  void setName(String name);

  int getElementCount();

  Element getElement(int index);

  void addElement(Element e);

  void insertElement(int index, Element e);

  Element removeElement(int index);

  int removeElement(Element e);

  Element removeElementTemp(int index);

  Element removeElementTemp(Element e);

  void setParent(Element parent);

  Element getParent();

  ElementManager getElementManager();

  PaneSelectionManager getPaneSelectionManager();

  UndoManager getUndoManager();

  Object setStyle(Style k, Object val);

  Object getStyle(Style k);

  void setStyles(StyleMap sc);

  StyleMap getStyles();

  void removeStyle(Style k);

  /**
   * Control.estimate compares its own map with this one by reference and sets it after changing
   * the font, so the parent tracks which style map was last applied to the Graphics.
   */
  StyleMap getCurrStyles();

  void setCurrStyles(StyleMap sc);

  List<DialogStyle> getDialogStyles();

  Map<String, Style> getXMLStyles();

  double getX();

  double getY();

  double getWidth();

  double getHeight();

  Rectangle2D.Double getRect();

  /**
   * Control sets Double.MIN_VALUE here as a marker that it found no room on the current line.
   */
  void setX(double x);

  void moveX(double deltaX);

  void setY(double y);

  void moveY(double deltaY);

  void setWidth(double width);

  void moveWidth(double deltaW);

  void setHeight(double height);

  void moveHeight(double deltaH);

  void setRect(double x, double y, double width, double height);

  void setRect(Rectangle2D.Double theBounds);

  Object clone() throws CloneNotSupportedException;

  void cloneChildren(Element source) throws CloneNotSupportedException;

  void cloneChildren(Element source, Interpreter interpreter) throws ReportException;

  /**
   * Control evaluates its expression here and returns a cached copy, while BookmarkPaneModel
   * throws UnsupportedOperationException.
   */
  Element cloneForPrint(Interpreter interpreter) throws ReportException;

  ReportSelection copyForClipboard(@Nullable Set<DataFlavor> exclude) throws CloneNotSupportedException;

  boolean pasteFromClipboard(Transferable tf) throws UnsupportedFlavorException, IOException;

  /**
   * Control uses this to drop its cached print copy and, depending on its accumulation mode and
   * the flag, its value.
   */
  void unresolve(boolean lastGroupPrinted);

  void pcsEnable();

  void pcsDisable();

  void addPropertyChangeListener(String property, PropertyChangeListener listener);

  void firePropertyChange(PropertyChangeEvent event);

  void fireDownPropertyChange(PropertyChangeEvent event);

  void firePropertyChange(String propertyName, boolean oldValue, boolean newValue);

  void firePropertyChange(String propertyName, int oldValue, int newValue);

  void firePropertyChange(String propertyName, double oldValue, double newValue);

  void firePropertyChange(String propertyName, Object oldValue, Object newValue);

  void removePropertyChangeListener(String property, PropertyChangeListener listener);

  String[] getDataExchangeProperties();

  boolean undo(UndoOp op);

  boolean redo(UndoOp op);
}
