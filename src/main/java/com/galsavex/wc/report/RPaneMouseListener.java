/*
 * Handles mouse input on a report pane: single clicks select, double clicks open edit mode or run
 * the properties action, and left-button drags move or resize every free selected element, snapped
 * to a grid in points. mousePressed records the press point, which edge zone was hit (xpos/ypos)
 * and a snapshot of every selected rect. mouseDragged turns the pixel offset into points, snaps
 * it, and applies the smallest move or resize that all free selected elements allow. mouseReleased
 * records one undo block if any rect changed, and cancel restores the snapshots. While panes wait
 * to be added, every event is forwarded to the grandparent container instead.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.PaneSelectionManager;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.UndoManager;
import com.galsavex.wc.report.element.UndoOp;
import com.galsavex.wc.util.Math2;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.MouseInputListener;

/**
 * Обработка событий мышки для редактирования пана мышкой
 * @see RPane
 *
 * Смещение картинки мышкой :)
 */
class RPaneMouseListener implements MouseInputListener {
  private RPane rPane;
  private AbstractPaneModel model;
  /**
   * Press point in pane pixels; null means no drag is in progress, for example for a fixed pane or
   * after release or cancel.
   */
  private Point startPoint;
  /**
   * xpos and ypos hold -1 for the left or top edge zone, 1 for the right or bottom one and 0 for
   * the middle; both 0 means a whole-pane move.
   */
  private int xpos;
  private int ypos;
  /**
   * Clones of the selected rects taken at press, indexed like the selection; cancel,
   * rectsUnchanged and the undo ops rely on the selection keeping the same order and count until
   * release.
   */
  private List<Rectangle2D> oldRects = new ArrayList<Rectangle2D>();
  /**
   * True when the current press selected the pane; the press is then a plain move and Shift on
   * release does not toggle the selection.
   */
  private boolean justSelected = false;

  RPaneMouseListener(RPane _rPane) {
    rPane = _rPane;
    model = _rPane.getBaseModel();
  }

  protected RPane getPane() {
    return rPane;
  }

  protected AbstractPaneModel getModel() {
    return model;
  }
  
  protected void dispatchEventToParent(MouseEvent mae) {
    // Shifts the point by the pane's location in its parent before dispatching it to the
    // grandparent.
    mae.translatePoint(getPane().getX(), getPane().getY());
    getPane().getParent().getParent().dispatchEvent(mae);
  }

  public void mouseClicked(MouseEvent mae) {
    if (model.getPaneSelectionManager().getPanesForAdditionCount() > 0) {
      dispatchEventToParent(mae);
      return;
    }
    // Only left-button double clicks go past here.
    if (mae.getClickCount() < 2) {
      return;
    }
    if (mae.getButton() != MouseEvent.BUTTON1) {
      return;
    }
    // The same test as F2 in the key listener, without the single-selection check; otherwise the
    // pane is added to the selection and the element properties action runs with a null event.
    if (model.canEnterEditMode() &&
            (model.getStyle(Style.PaneReadOnly).equals(Boolean.FALSE) ||
             model.getStyle(Style.DrawMode).equals(Style.DrawModeList.Constructor))) {
      rPane.needBufferRepaint = true;
      rPane.requestFocus();
      model.setEditMode(true);
      ReportApplet.getInstance().getEditActions().setElement(model);
    } else {
      model.addSelected();
      ReportApplet.getInstance().getEditActions()
          .getElementPropertiesAction().actionPerformed(null);
    }
  }

  public void mousePressed(MouseEvent mae) {
    if (model.getPaneSelectionManager().getPanesForAdditionCount() > 0) {
      dispatchEventToParent(mae);
      return;
    }
    // Pressing another button during a drag cancels it and restores the original rects.
    if (mae.getButton() != MouseEvent.BUTTON1 && startPoint != null) {
      cancel();
      return;
    }

    if (rPane.hasFocus() && model.isEditMode()) {
      return;
    }
    // Shift adds an unselected pane to the selection; a plain press replaces the selection with
    // it.
    if (!model.isSelected()) {
      if (mae.isShiftDown()) {
        model.addSelected();
      } else {
        model.setSelected();
      }
      justSelected = true;
      rPane.setCursorByPoint(mae.getPoint());
    }
    // Fixed panes never get a start point, so mouseDragged returns early for them.
    if (model.getStyle(Style.PaneFixedBound).equals(Boolean.FALSE)) {
      startPoint = mae.getPoint();
    }

    // Width of the edge grab zone in pixels, scaled by view scale and screen DPI, then capped at
    // (size-3)/2 with a minimum of 1. For example, with width 20 and mineofs 8: x<8 hits the left
    // edge, x>=12 the right edge, 8..11 the middle; with width 4 the zone is 1, so x=0 is left,
    // x=3 is right.
    int mineofs = (int) (RPane.MOUSE_SENSE * ((Double) model.getStyle(Style.ReportViewScale)).doubleValue() * Math2.screenDpiScale());
    if (justSelected || !model.isResizable()) {
      xpos = 0;
      ypos = 0;
    } else {
      int xofs = Math.min(mineofs, (rPane.getWidth() - 3) / 2);
      if (xofs <= 0) {
        xofs = 1;
      }
      if (mae.getX() < xofs) {
        xpos = -1;
      } else if (mae.getX() >= rPane.getWidth() - xofs) {
        xpos = 1;
      } else {
        xpos = 0;
      }
      int yofs = Math.min(mineofs, (rPane.getHeight() - 3) / 2);
      if (yofs <= 0) {
        yofs = 1;
      }
      if (mae.getY() < yofs) {
        ypos = -1;
      } else if (mae.getY() >= rPane.getHeight() - yofs) {
        ypos = 1;
      } else {
        ypos = 0;
      }
    }
    //Получим список старых позиций объектов
    oldRects.clear();
    for (int i = 0; i < model.getPaneSelectionManager().getSelectedCount(); i++) {
      oldRects.add((Rectangle2D) model.getPaneSelectionManager().getSelected(i).getRect().clone());
    }
  }

  /**
   * Restores every selected rect from the press snapshot and fires "resize" on each. It does
   * nothing when no drag is active, and clearing startPoint stops later drag events.
   */
  public void cancel() {
    //Выставим все старые значения
    if (startPoint != null) {
      int cnt = model.getPaneSelectionManager().getSelectedCount();
      for (int i = 0; i < cnt; i++) {
        AbstractPaneModel ie = model.getPaneSelectionManager().getSelected(i);
        ie.setRect((Rectangle2D.Double) oldRects.get(i));
        ie.firePropertyChange("resize", null, null);
      }
      startPoint = null;
    }
  }

  public void mouseReleased(MouseEvent mae) {
    if (model.getPaneSelectionManager().getPanesForAdditionCount() > 0) {
      dispatchEventToParent(mae);
      return;
    }
    // Cleared first so the drag ends even when a check below returns early.
    startPoint = null;
    if (rPane.hasFocus() && model.isEditMode()) {
      return;
    }
    if (!model.isSelected()) {
      return;
    }

    // Every selected rect is compared, since fixed panes stay put while free ones move.
    if (rectsUnchanged()) {
      //Не перемещали
      if (mae.isShiftDown() && !justSelected) {
        // A Shift-click on an already selected pane that did not move toggles its selection.
        model.switchSelected();
      }
      justSelected = false;
      return;
    }
    justSelected = false;
    // One ElementRectChanged op per selected element, fixed ones included, with the press snapshot
    // as the old value.
    UndoManager um = model.getUndoManager();

    um.blockStart();
    for (int i = 0; i < model.getPaneSelectionManager().getSelectedCount(); i++) {
      Element ie = model.getPaneSelectionManager().getSelected(i);
      um.addOp(new UndoOp(ie, UndoOp.Code.ElementRectChanged,
                          oldRects.get(i),
                          ie.getRect().clone()));
    }
    um.blockStop();
  }

  public void mouseMoved(MouseEvent mae) {
    if (model.getPaneSelectionManager().getPanesForAdditionCount() > 0) {
      dispatchEventToParent(mae);
      return;
    }
    rPane.setCursorByPoint(mae.getPoint());
  }

  public void mouseDragged(MouseEvent mae) {
    if (model.getPaneSelectionManager().getPanesForAdditionCount() > 0) {
      dispatchEventToParent(mae);
      return;
    }
    // Only drags with the left button held go on; the extended modifier mask is checked because
    // getButton is unreliable during drags.
    if ((mae.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) {
      return;
    }
    if (rPane.hasFocus() && model.isEditMode()) {
      return;
    }
    if (!model.isSelected()) {
      return;
    }
    if (startPoint == null) {
      return;
    }

    // dpipt is screen pixels per point, so dx and dy below are in points. Without snapping the
    // grid is 0.001 pt, which only rounds positions to thousandths.
    double dpipt = ((Double) model.getStyle(Style.ReportViewScale)).doubleValue() * Math2.screenDpiScale();
    double gridw = 0.001, gridh = 0.001;
    if (ReportApplet.getInstance().options.gridSnap) {
      // мм -> точки
      gridw = 2.834645669291339 * ReportApplet.getInstance().options.gridW;
      gridh = 2.834645669291339 * ReportApplet.getInstance().options.gridH;
    }

    // The offset is measured from startPoint, not from the previous drag event.
    double dx = (mae.getX() - startPoint.getX()) / dpipt;
    double dy = (mae.getY() - startPoint.getY()) / dpipt;
    double dmx = 0;
    double dmy = 0;
    double dw = 0;
    double dh = 0;

    // px and py mark that the right or bottom edge moved; startPoint is then advanced by the
    // applied change so the next event measures from the new edge.
    boolean px = false;
    boolean py = false;
    if (xpos == -1) {
      //Перемещаем левую границу
      if (ypos == -1) {
        // Each edge snaps to the nearest grid line: tmp = (int)((edge + offset)/grid + 0.5), and a
        // change is made only if the edge is not already there. For example, gridw 14.17, x 30, dx
        // 8: 38/14.17 = 2.68, +0.5 truncates to 3, target 42.52, dmx 12.52. A left or top edge
        // move is paired with dw = -dmx so the opposite edge stays put, and dmx is capped at the
        // width so the width never goes negative.
        int tmp = (int) ((model.getX() + dx) / gridw + 0.5);
        if (model.getX() != gridw * tmp) {
          dmx = gridw * tmp - model.getX();
          if (model.getWidth() - dmx < 0) {
            dmx = model.getWidth();
          }
          dw = -dmx;
        }
        tmp = (int) ((model.getY() + dy) / gridh + 0.5);
        if (model.getY() != gridh * tmp) {
          dmy = gridh * tmp - model.getY();
          if (model.getHeight() - dmy < 0) {
            dmy = model.getHeight();
          }
          dh = -dmy;
        }
      } else if (ypos == 0) {
        int tmp = (int) ((model.getX() + dx) / gridw + 0.5);
        if (model.getX() != gridw * tmp) {
          dmx = gridw * tmp - model.getX();
          if (model.getWidth() - dmx < 0) {
            dmx = model.getWidth();
          }
          dw = -dmx;
        }
      } else if (ypos == 1) {
        int tmp = (int) ((model.getX() + dx) / gridw + 0.5);
        if (model.getX() != gridw * tmp) {
          dmx = gridw * tmp - model.getX();
          if (model.getWidth() - dmx < 0) {
            dmx = model.getWidth();
          }
          dw = -dmx;
        }
        // A bottom edge changes only the height, clamped so it never falls below zero.
        tmp = (int) ((model.getY() + model.getHeight() + dy) / gridh + 0.5);
        if (model.getY() + model.getHeight() != gridh * tmp) {
          dh = gridh * tmp - (model.getY() + model.getHeight());
          if (model.getHeight() + dh < 0) {
            dh = -model.getHeight();
          }
          py = true;
        }
      }
    } else if (xpos == 0) {
      if (ypos == -1) {
        int tmp = (int) ((model.getY() + dy) / gridh + 0.5);
        if (model.getY() != gridh * tmp) {
          dmy = gridh * tmp - model.getY();
          if (model.getHeight() - dmy < 0) {
            dmy = model.getHeight();
          }
          dh = -dmy;
        }
      } else if (ypos == 0) {
        // A middle drag moves the pane on both axes, each snapped on its own, and leaves the size
        // unchanged.
        int tmp = (int) ((model.getX() + dx) / gridw + 0.5);
        if (model.getX() != gridw * tmp) {
          dmx = gridw * tmp - model.getX();
        }
        tmp = (int) ((model.getY() + dy) / gridh + 0.5);
        if (model.getY() != gridh * tmp) {
          dmy = gridh * tmp - model.getY();
        }
      } else if (ypos == 1) {
        int tmp = (int) ((model.getY() + model.getHeight() + dy) / gridh + 0.5);
        if (model.getY() + model.getHeight() != gridh * tmp) {
          dh = gridh * tmp - (model.getY() + model.getHeight());
          if (model.getHeight() + dh < 0) {
            dh = -model.getHeight();
          }
          py = true;
       }
      }
    } else if (xpos == 1) {
      //Перемещаем правую границу
      if (ypos == -1) {
        int tmp = (int) ((model.getX() + model.getWidth() + dx) / gridw + 0.5);
        if (model.getX() + model.getWidth() != gridw * tmp) {
          dw = gridw * tmp - (model.getX() + model.getWidth());
          if (model.getWidth() + dw < 0) {
            dw = -model.getWidth();
          }
          px = true;
        }
        tmp = (int) ((model.getY() + dy) / gridh + 0.5);
        if (model.getY() != gridh * tmp) {
          dmy = gridh * tmp - model.getY();
          if (model.getHeight() - dmy < 0) {
            dmy = model.getHeight();
          }
          dh = -dmy;
        }
      } else if (ypos == 0) {
        int tmp = (int) ((model.getX() + model.getWidth() + dx) / gridw + 0.5);
        if (model.getX() + model.getWidth() != gridw * tmp) {
          dw = gridw * tmp - (model.getX() + model.getWidth());
          if (model.getWidth() + dw < 0) {
            dw = -model.getWidth();
          }
          px = true;
        }
      } else if (ypos == 1) {
        int tmp = (int) ((model.getX() + model.getWidth() + dx) / gridw + 0.5);
        if (model.getX() + model.getWidth() != gridw * tmp) {
          dw = gridw * tmp - (model.getX() + model.getWidth());
          if (model.getWidth() + dw < 0) {
            dw = -model.getWidth();
          }
          px = true;
        }
        tmp = (int) ((model.getY() + model.getHeight() + dy) / gridh + 0.5);
        if (model.getY() + model.getHeight() != gridh * tmp) {
          dh = gridh * tmp - (model.getY() + model.getHeight());
          if (model.getHeight() + dh < 0) {
            dh = -model.getHeight();
          }
          py = true;
        }
      }
    }

    // When the left edge moves right, the pane first shrinks as far as allowed and the move is cut
    // by any shortfall. For example, dmx 10, dw -10, resize allows -6: dmx = 10 - 4 = 6. When it
    // moves left, the pane moves first and then widens only by the distance it actually moved.
    // Either order keeps the right edge fixed.
    if (dmx > 0) {
      if (dw != 0) {
        double tdw = resizeHorz(dw, true);
        dmx = dmx - (tdw - dw);
        dw = tdw;
        dmx = moveHorz(dmx, true);
      } else {
        dmx = moveHorz(dmx, false);
      }
    } else if (dmx < 0) {
      if (dw != 0) {
        double tdmx = moveHorz(dmx, true);
        dw = resizeHorz(dw - (tdmx - dmx), true);
        dmx = tdmx;
      } else {
        dmx = moveHorz(dmx, false);
      }
    } else {
      // No horizontal move: only a right-edge resize, or none.
      dw = resizeHorz(dw, false);
    }
    if (dmy > 0) {
      if (dh != 0) {
        double tdh = resizeVert(dh, true);
        dmy = dmy - (tdh - dh);
        dh = tdh;
        dmy = moveVert(dmy, true);
      } else {
        dmy = moveVert(dmy, false);
      }
    } else if (dmy < 0) {
      if (dh != 0) {
        double tdmy = moveVert(dmy, true);
        dh = resizeVert(dh - (tdmy - dmy), true);
        dmy = tdmy;
      } else {
        dmy = moveVert(dmy, false);
      }
    } else {
      dh = resizeVert(dh, false);
    }
    if (px) {
      startPoint.setLocation(startPoint.getX() + dw * dpipt, startPoint.getY());
    }
    if (py) {
      startPoint.setLocation(startPoint.getX(), startPoint.getY() + dh * dpipt);
    }
    sendEvent(dmx, dmy, dw, dh);
  }

  /**
   * Fires "move", "resize", or "bounds" when both changed, on every selected element, fixed ones
   * included; nothing fires if all four deltas are zero.
   */
  protected void sendEvent(double dMoveX, double dMoveY,
                           double dResizeW, double dResizeH) {
    String ev = null;
    if (dMoveX != 0 || dMoveY != 0) {
      ev = "move";
    }
    if (dResizeW != 0 || dResizeH != 0) {
      ev = ev == null ? "resize" : "bounds";
    }
    if (ev != null) {
      //Рассобачиваем события
      int cnt = model.getPaneSelectionManager().getSelectedCount();
      for (int i = 0; i < cnt; i++) {
        model.getPaneSelectionManager().getSelected(i).firePropertyChange(ev, null, null);
      }
    }
  }

  protected boolean isFree(Element e) {
    return Boolean.FALSE.equals(e.getStyle(Style.PaneFixedBound));
  }

  /**
   * Compares each selected rect with its press snapshot at the same index; true only if none
   * differ.
   */
  private boolean rectsUnchanged() {
    PaneSelectionManager psm = model.getPaneSelectionManager();
    for (int i = 0; i < psm.getSelectedCount(); i++) {
      if (!psm.getSelected(i).getRect().equals(oldRects.get(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Takes the smallest-magnitude step that canMoveX allows across the free selected elements, then
   * applies it to each of them so the selection moves together; it returns the applied step,
   * possibly 0.
   */
  protected double moveHorz(double dmx, boolean opp) {
    double newdmx = dmx;
    PaneSelectionManager psm = model.getPaneSelectionManager();
    int cnt = psm.getSelectedCount();
    for (int i = 0; i < cnt; i++) {
      //Может ли данный пан двигаться
      if (isFree(psm.getSelected(i))) {
        double tmp = psm.getSelected(i).canMoveX(dmx);
        if (Math.abs(tmp) < Math.abs(newdmx)) {
          newdmx = tmp;
        }
      }
    }
    dmx = newdmx;
    if (dmx != 0) {
      for (int i = 0; i < cnt; i++) {
        if (isFree(psm.getSelected(i))) {
          psm.getSelected(i).moveX(dmx);
        }
      }
    }
    return dmx;
  }

  /**
   * Vertical counterpart of moveHorz, using canMoveY and moveY.
   */
  protected double moveVert(double dmy, boolean opp) {
    double newdmy = dmy;
    PaneSelectionManager psm = model.getPaneSelectionManager();
    int cnt = psm.getSelectedCount();
    for (int i = 0; i < cnt; i++) {
      //Может ли данный пан двигаться
      if (isFree(psm.getSelected(i))) {
        double tmp = psm.getSelected(i).canMoveY(dmy);
        if (Math.abs(tmp) < Math.abs(newdmy)) {
          newdmy = tmp;
        }
      }
    }
    dmy = newdmy;
    if (dmy != 0) {
      for (int i = 0; i < cnt; i++) {
        if (isFree(psm.getSelected(i))) {
          psm.getSelected(i).moveY(dmy);
        }
      }
    }
    return dmy;
  }

  /**
   * Like moveHorz, but limits and applies a width change through canMoveWidth and moveWidth.
   */
  protected double resizeHorz(double dw, boolean opp) {
    double newdmx = dw;
    PaneSelectionManager psm = model.getPaneSelectionManager();
    int cnt = psm.getSelectedCount();
    for (int i = 0; i < cnt; i++) {
      //Может ли данный пан двигаться
      if (isFree(psm.getSelected(i))) {
        double tmp = psm.getSelected(i).canMoveWidth(dw);
        if (Math.abs(tmp) < Math.abs(newdmx)) {
          newdmx = tmp;
        }
      }
    }
    dw = newdmx;
    if (dw != 0) {
      for (int i = 0; i < cnt; i++) {
        if (isFree(psm.getSelected(i))) {
          psm.getSelected(i).moveWidth(dw);
        }
      }
    }
    return dw;
  }

  /**
   * Like resizeHorz, but for height through canMoveHeight and moveHeight.
   */
  protected double resizeVert(double dh, boolean opp) {
    double newdmy = dh;
    PaneSelectionManager psm = model.getPaneSelectionManager();
    int cnt = psm.getSelectedCount();
    for (int i = 0; i < cnt; i++) {
      //Может ли данный пан двигаться
      if (isFree(psm.getSelected(i))) {
        double tmp = psm.getSelected(i).canMoveHeight(dh);
        if (Math.abs(tmp) < Math.abs(newdmy)) {
          newdmy = tmp;
        }
      }
    }
    dh = newdmy;
    if (dh != 0) {
      for (int i = 0; i < cnt; i++) {
        if (isFree(psm.getSelected(i))) {
          psm.getSelected(i).moveHeight(dh);
        }
      }
    }
    return dh;
  }

  /**
   * Only forwards the event while panes wait to be added; otherwise entering the pane has no
   * effect here.
   */
  public void mouseEntered(MouseEvent mae) {
    if (model.getPaneSelectionManager().getPanesForAdditionCount() > 0) {
      dispatchEventToParent(mae);
      return;
    }
  }

  public void mouseExited(MouseEvent mae) {
    if (model.getPaneSelectionManager().getPanesForAdditionCount() > 0) {
      dispatchEventToParent(mae);
      return;
    }
  }

}
