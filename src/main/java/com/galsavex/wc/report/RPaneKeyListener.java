/*
 * Handles key presses on a report pane. Arrow keys nudge every selected element whose
 * PaneFixedBound style is FALSE by one millimetre, or by one grid cell when grid snap is on.
 * Escape cancels a mouse move, Delete removes the whole selection, and F2 puts the pane's model
 * into edit mode. Each nudge or delete is recorded as ElementRectChanged or ElementChildRemoved
 * undo operations, wrapped in one blockStart/blockStop pair so a single undo reverts the whole
 * step.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.UndoManager;
import com.galsavex.wc.report.element.UndoOp;

import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Обработка нажатий на клавиатуру для редактирования пана
 * @see RPane
 * @see RPaneMouseListener
 *
 * Смещение картинки стрелочками :)
 */
class RPaneKeyListener extends KeyAdapter {
  /**
   * Pane whose base model supplies the selection manager, undo manager and edit-mode state; it is
   * set once in the constructor.
   */
  private RPane rPane;

  RPaneKeyListener(RPane _rPane) {
    rPane = _rPane;
  }

  public RPane getPane() {
    return rPane;
  }

  /**
   * An element counts as movable only when its PaneFixedBound style equals Boolean.FALSE; a null
   * or any other value keeps it in place.
   */
  protected boolean isFree(Element e) {
    return Boolean.FALSE.equals(e.getStyle(Style.PaneFixedBound));
  }

  public void keyPressed(KeyEvent e) {
    // While panes wait to be added, the key press belongs to the grandparent container, so it is
    // forwarded there and handled no further here.
    if (rPane.getBaseModel().getPaneSelectionManager().getPanesForAdditionCount() > 0) {
      rPane.getParent().getParent().dispatchEvent(e);
      return;
    }
    // Without focus, or while the model is in edit mode, keys are left alone so the editor gets
    // arrows and Delete.
    if (!rPane.hasFocus() || rPane.getBaseModel().isEditMode()) {
      return;
    }
    UndoManager um = rPane.getBaseModel().getUndoManager();
    // мм -> точки
    double dmx = 2.834645669291339;
    double dmy = 2.834645669291339;
    // With snapping, one press moves one grid cell; for example a gridW of 5 mm gives 5 × 2.8346 ≈
    // 14.17 points per step.
    if (ReportApplet.getInstance().options.gridSnap) {
      dmx = 2.834645669291339 * ReportApplet.getInstance().options.gridW;
      dmy = 2.834645669291339 * ReportApplet.getInstance().options.gridH;
    }
    switch (e.getKeyCode()) {
      case KeyEvent.VK_ESCAPE: {
        rPane.cancelMove();
        break;
      }
      case KeyEvent.VK_RIGHT: {
        // Old and new rects are cloned so the undo op holds its own snapshots. Fixed elements are
        // skipped, so in a mixed selection only the free ones move. Consuming the event stops
        // further handling of the arrow.
        um.blockStart();
        for (int i = 0; i < rPane.getBaseModel().getPaneSelectionManager().getSelectedCount(); i++) {
          Element ie = rPane.getBaseModel().getPaneSelectionManager().getSelected(i);
          if (isFree(ie)) {
            Object oldRect = ie.getRect().clone();
            ie.moveX(dmx);
            um.addOp(new UndoOp(ie, UndoOp.Code.ElementRectChanged, oldRect, ie.getRect().clone()));
            ie.firePropertyChange("move", null, null);
          }
        }
        um.blockStop();
        e.consume();
        break;
      }
      case KeyEvent.VK_LEFT: {
        // Same as the right arrow with the horizontal step negated.
        um.blockStart();
        for (int i = 0; i < rPane.getBaseModel().getPaneSelectionManager().getSelectedCount(); i++) {
          Element ie = rPane.getBaseModel().getPaneSelectionManager().getSelected(i);
          if (isFree(ie)) {
            Object oldRect = ie.getRect().clone();
            ie.moveX(-dmx);
            um.addOp(new UndoOp(ie, UndoOp.Code.ElementRectChanged, oldRect, ie.getRect().clone()));
            ie.firePropertyChange("move", null, null);
          }
        }
        um.blockStop();
        e.consume();
        break;
      }
      case KeyEvent.VK_DOWN: {
        // Same as the right arrow but along Y; positive Y moves down.
        um.blockStart();
        for (int i = 0; i < rPane.getBaseModel().getPaneSelectionManager().getSelectedCount(); i++) {
          Element ie = rPane.getBaseModel().getPaneSelectionManager().getSelected(i);
          if (isFree(ie)) {
            Object oldRect = ie.getRect().clone();
            ie.moveY(dmy);
            um.addOp(new UndoOp(ie, UndoOp.Code.ElementRectChanged, oldRect, ie.getRect().clone()));
            ie.firePropertyChange("move", null, null);
          }
        }
        um.blockStop();
        e.consume();
        break;
      }
      case KeyEvent.VK_UP: {
        // Same as the down arrow with the vertical step negated.
        um.blockStart();
        for (int i = 0; i < rPane.getBaseModel().getPaneSelectionManager().getSelectedCount(); i++) {
          Element ie = rPane.getBaseModel().getPaneSelectionManager().getSelected(i);
          if (isFree(ie)) {
            Object oldRect = ie.getRect().clone();
            ie.moveY(-dmy);
            um.addOp(new UndoOp(ie, UndoOp.Code.ElementRectChanged, oldRect, ie.getRect().clone()));
            ie.firePropertyChange("move", null, null);
          }
        }
        um.blockStop();
        e.consume();
        break;
      }
      case KeyEvent.VK_DELETE:
        processDelete(e);
        break;
      case KeyEvent.VK_F2: {
        AbstractPaneModel apm = rPane.getBaseModel();
        // Needs exactly one selected pane, the model's permission, and either a writable pane or
        // Constructor draw mode; the same style test guards double-click editing in the mouse
        // listener.
        if (apm.getPaneSelectionManager().getSelectedCount() == 1 && apm.canEnterEditMode() &&
                (apm.getStyle(Style.PaneReadOnly).equals(Boolean.FALSE) ||
                 apm.getStyle(Style.DrawMode).equals(Style.DrawModeList.Constructor))) {
          rPane.needBufferRepaint = true;
          rPane.requestFocus();
          apm.setEditMode(true);
          ReportApplet.getInstance().getEditActions().setElement(apm);
        }
        break;
      }
    }
  }
  
  /**
   * Deletes the whole selection as one undo block, then hands focus to the grandparent container
   * and consumes the key.
   */
  protected void processDelete(KeyEvent ke) {
    UndoManager um = rPane.getBaseModel().getUndoManager();
    um.blockStart();
    // Read before any element is removed, while the pane's parent chain is still as it was at the
    // key press.
    Container grandParent = rPane.getParent().getParent();
    // The selection is copied first because clearSelected empties the list that getSelected reads.
    List<Element> toDelete = new ArrayList<Element>(
        rPane.getBaseModel().getPaneSelectionManager().getSelectedCount()
    );
    for (int i = 0; i < rPane.getBaseModel().getPaneSelectionManager().getSelectedCount(); i++) {
      toDelete.add(rPane.getBaseModel().getPaneSelectionManager().getSelected(i));
    }
    rPane.getBaseModel().getPaneSelectionManager().clearSelected();
    for (int i = 0; i < toDelete.size(); i++) {
      Element iDA = toDelete.get(i);
      Element clone = null;
      try {
        // GraphicPaneModel elements are stored in the undo op as clones; any other element is
        // stored by reference.
        if (iDA instanceof GraphicPaneModel) {
          clone = (Element) iDA.clone();
        } else {
          clone = iDA;
        }
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
      Element parent = iDA.getParent();
      // The index returned by removeElement goes into the undo op together with the parent.
      int index = parent.removeElement(iDA);
      um.addOp(new UndoOp(parent, UndoOp.Code.ElementChildRemoved,
          new Integer(index), clone));
    }
    grandParent.requestFocus();
    um.blockStop();
    ke.consume();
  }
}
