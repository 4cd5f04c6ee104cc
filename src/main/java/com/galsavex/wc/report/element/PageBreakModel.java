/*
 * Models a page break marker pane: pinned at x 0, 3 units high, and as wide as its parent, so only
 * its y can change. The overridden setters for x, width and height ignore calls. cloneForPrint
 * returns one cached copy until unresolve clears it.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

import java.util.ArrayList;
import java.util.List;

public class PageBreakModel extends AbstractPaneModel {

  private static final long serialVersionUID = 5421354789968107L;
  private PageBreakModel clon;
  /**
   * The dialog offers only name, vertical position, fixed bound and layer.
   */
  private static final List<DialogStyle> pbds = new ArrayList<DialogStyle>(4);
  static {
    pbds.add(new DialogStyle(Style.Name, false,  true, true, false));
    pbds.add(new DialogStyle(Style.CoordinateY, false, true, true, false));

    pbds.add(new DialogStyle(Style.PaneFixedBound, false, false, true, true));
    pbds.add(new DialogStyle(Style.PaneLayer, false, true, true, false));
  }

  @Override
  public List<DialogStyle> getDialogStyles() {
    return pbds;
  }

  public PageBreakModel() {
    // This goes through super because this class's own setX and setHeight ignore all calls.
    super.setX(0d);
    super.setHeight(3d);
  }


  @Override
  public void setX(double x) {
    // нельзя двигать по координате X
  }

  @Override
  public double getWidth() {
    // The break spans the parent's full width. A detached break falls back to 50.
    if (getParent() != null) {
      return getParent().getWidth();
    } else {
      return 50;
    }
  }

  @Override
  public void setWidth(double width) {
    // нельзя менять ширину
  }

  @Override
  public void setHeight(double height) {
    // нельзя менять высоту
  }

  @Override
  public boolean isResizable() {
    return false;
  }

  public Element cloneForPrint(Interpreter engine) throws ReportException {
    // The copy is created on the first call and reused until unresolve or clone clears clon.
    if (clon == null) {
      try {
        clon = (PageBreakModel) clone();
      } catch (CloneNotSupportedException e) {
        throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
      }
    }
    return clon;
  }

  @Override
  public void unresolve(boolean recursive) {
    super.unresolve(recursive);
    clon = null;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    PageBreakModel pbm = (PageBreakModel) super.clone();
    // This keeps the copy from handing out the original's cached clone.
    pbm.clon = null;
    return pbm;
  }
}
