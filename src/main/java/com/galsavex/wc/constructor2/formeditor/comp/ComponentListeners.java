/*
 * Handles mouse input on the components of the form being edited. When the select tool is pressed,
 * a press only remembers where a drag starts. Otherwise the press creates the chosen component at
 * the click, registers it through CreateOp, adds a companion label for VALUE components and
 * switches back to the select tool. Mouse moves record which handle of a selected movable
 * component is under the cursor. Drags then move or resize that component, snapping through
 * getAttachPoint, or draw a rubber-band rectangle in a panel. The release either records the
 * finished move or resize through MoveResizeOp or changes the selection, and then clears the drag
 * state; the fields tie one press, its drags and its release together.
 */
package com.galsavex.wc.constructor2.formeditor.comp;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.constructor2.formeditor.op.CreateOp;
import com.galsavex.wc.constructor2.formeditor.op.MoveResizeOp;
import com.galsavex.wc.swing.action.PressedAction;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Слушатели изменения размеров и перетаскивания компонентов
 */

public class ComponentListeners
    implements MouseListener, MouseMotionListener
{

  /**
   * Press position in the source's coordinates. Resizes at the east and south edges rewrite it so
   * it keeps the same offset from the moving edge. It is null between gestures, and the
   * rubber-band branch of mouseDragged needs it to be non-null.
   */
  private Point dragPoint;
  /**
   * Handle code from the last mouseMoved over a selected movable component. A value of 0
   * (NOT_POINT) makes drags neither move nor resize. It is reset to 0 on release.
   */
  private int dragDirection;
  /**
   * Set by each drag over a selected movable component, which sends the next release into the
   * move/resize branch instead of the selection branch.
   */
  private boolean afterDrag = false; //чтобы после перетаскивания не менялось выделение

  /**
   * Location and size of the dragged component at its first drag event, passed to MoveResizeOp as
   * the starting state. Both are null between gestures.
   */
  private Point startPoint;
  private Dimension startSize;

  /**
   * One instance of each operation serves every gesture. create is called once per created
   * component and once per finished move or resize.
   */
  private MoveResizeOp mrOp = new MoveResizeOp();
  private CreateOp cOp = new CreateOp();

  /**
   * Set after a component is created so that the release of the same click is skipped. By then the
   * select tool is pressed, so that release would otherwise run the selection branch against the
   * container that received the click.
   */
  private boolean skipRelease;

  /**
   * True only when the latest drag step was an IN_POINT move, which also shifts linked components;
   * the release then adds those components to the recorded operation. Every drag step that has a
   * handle first resets it to false.
   */
  private boolean moveLinked = false;

  public ComponentListeners()
  {
  }

  /* MouseListener */
  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  /**
   * mouseMoved may have set a resize or move cursor, so leaving the component restores the default
   * one.
   */
  public void mouseExited(MouseEvent e)
  {
    ((JComponent)e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * With the select tool only the press point is kept. With a creation tool, a new component is
   * sized for its type, placed at the click and added to the source, which must be a JComponent
   * container. An unrecognised tool returns with nothing changed.
   */
  public void mousePressed(MouseEvent e)
  {
    PressedAction selectedAction = FEKernel.getInstance().getActionController().
        getGroup().getPressedAction();
    if (selectedAction == FEKernel.getInstance().getActionController().
        getSelectAction())
    { //выделение
      dragPoint = e.getPoint();
    }
    else
    { //создание нового элемента
      Component createdComp = null;
      Component createdLabelComp = null;
      if (selectedAction == FEKernel.getInstance().getActionController().
          getTextFieldAction())
      { //текстовое поле
        createdComp = new FormTextField("Текстовое поле");
        createdComp.setSize(100, 16);

      }
      else if (selectedAction == FEKernel.getInstance().getActionController().
               getTextAreaAction())
      { //текстовая область
        createdComp = new FormTextArea("Текстовое область");
        createdComp.setSize(150, 32);

      }
      else if (selectedAction == FEKernel.getInstance().getActionController().
               getLabelAction())
      { //метка
        createdComp = new FormLabel("Метка");

        ArrayList sel = FEKernel.getInstance().getSelector().getSelection();
        ArrayList linkedSel = FEKernel.getInstance().getSelector().getLinkedSelection();
        // A new label is bound to the selected component only when exactly one VALUE component is
        // selected and nothing is linked. Otherwise its field is empty.
        if (sel.size() == 1 &&
            ( (FormInterface) sel.get(0)).getFormComponent().getCompType() ==
            FormInterface.VALUE && linkedSel.size() == 0)
        {
           ( (FormInterface) createdComp).getFormComponent().setField(sel.get(0).toString());
        }else{
          ( (FormInterface) createdComp).getFormComponent().setField("");
        }

        createdComp.setSize(100, 16);

      }
      else if (selectedAction == FEKernel.getInstance().getActionController().
               getComboBoxAction())
      { //комбобокс
        createdComp = new FormComboBox();
        createdComp.setSize(100, 16);
      }
      else if (selectedAction == FEKernel.getInstance().getActionController().
               getCheckBoxAction())
      { //флажок
        createdComp = new FormCheckBox();
        createdComp.setSize(16, 16);
      }
      else if (selectedAction == FEKernel.getInstance().getActionController().
               getTabAction())
      { //закладка
        createdComp = new FormTabbedPane(JTabbedPane.TOP);
        createdComp.setSize(300, 300);

      }
      else if (selectedAction == FEKernel.getInstance().getActionController().
               getPanelAction())
      { //панель
        createdComp = new FormPanel(null);
        if (e.getSource() instanceof FormTabbedPane)
        { //при создании закладке не являются перемещаемыми
          ( (FormPanel) createdComp).setMovable(false);
        }
        ( (FormInterface) createdComp).setValue("Закладка");
        createdComp.setSize(300, 300);
      }
      else if (selectedAction == FEKernel.getInstance().getActionController().
               getButtonAction())
      { //кнопка
        createdComp = new FormButton();
        createdComp.setSize(16, 16);
      }
      else
      { //если нет выделено ничего
        return;
      }

      // e.getPoint() is in the source's coordinates, and the source is also the container the
      // component is added to, so the click point becomes the component's top-left.
      createdComp.setLocation(e.getPoint());
      ( (JComponent) e.getSource()).add(createdComp);
      cOp.create( (FormInterface) createdComp); //добавляем в ОМЭ

      //если это не метка и не контейнер - то добавляем сопутствующую метку
      if ( ( (FormInterface) createdComp).getFormComponent().getCompType() ==
          FormInterface.VALUE)
      {
        // Companion label for VALUE components, bound by the field's toString. For a click at
        // (150,40) it is placed at (50,40) with size 100x16, so its right edge touches the field.
        createdLabelComp = new FormLabel("Метка");
        ( (FormInterface) createdLabelComp).getFormComponent().setField(createdComp.toString());
        createdLabelComp.setLocation(new Point(e.getX() -
                                               100,
                                               e.getY() ));
        createdLabelComp.setSize(100, 16);
        ( (JComponent) e.getSource()).add(createdLabelComp);
        cOp.create( (FormInterface) createdLabelComp); //добавляем в ОМЭ
      }

      //выделим только что созданный компонент
      FEKernel.getInstance().getSelector().clearSelection();
      FEKernel.getInstance().getSelector().select( (FormInterface) createdComp, true);

      // Switching back to the select tool makes the next press start selection or dragging instead
      // of another creation.
      FEKernel.getInstance().getActionController().getSelectAction().setPressed(
          true);

      skipRelease = true;
      FEKernel.getInstance().getFEDialog().getEditorPanel().repaint();

    }

  }

  /**
   * A release after a drag, or while a tool other than select is pressed, records a move or
   * resize. Otherwise the release changes the selection. In both cases the drag fields are reset
   * at the end; only the skipped release returns before that.
   */
  public void mouseReleased(MouseEvent e)
  {
    if (skipRelease)
    { //пропускаем один mouseRelease после создания
      skipRelease = false;
      return;
    }

    PressedAction selectedAction = FEKernel.getInstance().getActionController().
        getGroup().getPressedAction();
    if (afterDrag ||
        selectedAction != FEKernel.getInstance().getActionController().
        getSelectAction())
    { //перемещение или изменение размеров (mouseReleased после перетаскивания)
      ArrayList origSelection = FEKernel.getInstance().getSelector().
          getSelection();
      if (origSelection.size() > 0)
      {
        Component cmp = ( (Component) e.getSource());
        // A copy, so that adding linked components leaves the selector's own list unchanged.
        ArrayList selection = new ArrayList(origSelection);
        if (moveLinked){
          ArrayList linked = FEKernel.getInstance().getSelector().getLinkedSelection();
          for (int i=0;i<linked.size();i++){
            if (!origSelection.contains(linked.get(i))){
              selection.add(linked.get(i));
            }
          }
        }
        // The start and end bounds passed are those of the source component alone. The list holds
        // the selection plus, after an IN_POINT move, the linked components that move shifted.
        mrOp.create(selection, startPoint, cmp.getLocation(), startSize,
                    cmp.getSize());

        // The property panel is refreshed only when exactly one component is selected.
        if (origSelection.size() == 1)
        { //если выделен один комп-т, обновим свойства
          FEKernel.getInstance().getFEDialog().getPropertyPanel().
              setProperties( ( (FormInterface) origSelection.get(0)).
                            getProperies());
        }
      }

    }
    else
    { //выделение (mouseReleased после mouseClick)
      if (e.getSource() instanceof FormPanel)
      { //рамочное выделение компонентов в панели
        JComponent panel = ( (JComponent) e.getSource());
        ArrayList selection = new ArrayList();
        Rectangle selectRect = ( (FormPanel) e.getSource()).getSelRect();
        if (selectRect != null)
        {
          //считаем все вхоедщие компоненты выделеными
          if (selectRect.width == 0)
          {
            selectRect.setSize(1, selectRect.height);
          }
          if (selectRect.height == 0)
          {
            selectRect.setSize(selectRect.width, 1);
          }
          // Only direct children are tested, and any overlap with the rectangle counts; full
          // containment is not required.
          for (int i = 0; i < panel.getComponentCount(); i++)
          {
            if (panel.getComponent(i).getBounds().intersects(selectRect))
            {
              selection.add(panel.getComponent(i));
            }
          }
          //если не одного компонента, то тогда выделится панель
          if (selection.size() == 0)
          {
            if ( ( (FormPanel) e.getSource()).getFormComponent().isMovable())
            {
              selection.add(panel);
            }
          }
        }
        else
        {
          if ( ( (FormPanel) e.getSource()).getFormComponent().isMovable())
          {
            selection.add(panel);
          }
        }
        // Without Ctrl the hit components replace the selection. With Ctrl each one toggles its
        // own selected state.
        if ( (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == 0)
        { //выделение растсановки
          FEKernel.getInstance().getSelector().clearSelection();
          FEKernel.getInstance().getSelector().selectAll(selection, true);
        }
        else
        { //добавление/отмена выделения в растановку
          for (int i = 0; i < selection.size(); i++)
          {
            FormInterface ee = (FormInterface) selection.get(i);
            FEKernel.getInstance().getSelector().select(ee,
                !ee.getFormComponent().isSelected());
          }
        }
        ( (FormPanel) e.getSource()).setSelRect(null);
      }
      else if (e.getSource() instanceof FormTabbedPane)
      { //выделение закладок
        FormTabbedPane tabs = (FormTabbedPane) e.getSource();
        // tabForCoordinate returns -1 away from the tab headers, and the pane itself is then
        // selected. On a header, the child at that tab's index is selected.
        int tb = tabs.getUI().tabForCoordinate(tabs, e.getX(), e.getY());
        Component cmp = (Component) tabs;
        if (tb > -1)
        {
          cmp = tabs.getComponent(tb);
        }

        FEKernel.getInstance().getSelector().clearSelection();
        FEKernel.getInstance().getSelector().select( (FormInterface) cmp, true);

      }
      else
      {
        //выделяем компонент
        if ( (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == 0)
        { //выделение растсановки
          // Without Ctrl the source alone becomes the selection; with Ctrl it toggles. Either way
          // the source must implement FormInterface.
          FEKernel.getInstance().getSelector().clearSelection();
          FEKernel.getInstance().getSelector().select( (FormInterface) e.
              getSource(), true);
        }
        else
        {

          //добавление/отмена выделения в растановку
          FormInterface ee = (FormInterface) e.getSource();
          FEKernel.getInstance().getSelector().select(ee,
              !ee.getFormComponent().isSelected());
        }
      }
      FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().
          requestFocus();
      FEKernel.getInstance().getFEDialog().getEditorPanel().repaint();
    }
    // Resetting here ends the gesture, so the next drag captures fresh start bounds and needs a
    // new press point.
    startPoint = null;
    startSize = null;
    afterDrag = false;
    dragPoint = null;
    dragDirection = 0;
  }

  /* MouseMotionListener */
  public void mouseDragged(MouseEvent e)
  {
    // Only components that implement FormInterface react. A selected movable one is moved or
    // resized according to dragDirection. Otherwise, a FormPanel gets a rubber-band rectangle if a
    // press was recorded.
    if (e.getSource() instanceof FormInterface)
    { //DragGesture
      JComponent fe = (JComponent) e.getSource();
      if ( ( (FormInterface) fe).getFormComponent().isSelected() &&
          ( (FormInterface) fe).getFormComponent().isMovable())
      { //двигаем
        // Start bounds are captured once per gesture, on the first drag event, because the release
        // clears them.
        if (startPoint == null)
        {
          startPoint = fe.getLocation();
        }
        if (startSize == null)
        {
          startSize = fe.getSize();
        }

        if (dragDirection != 0)
        {
          moveLinked = false;
          switch (dragDirection)
          {
            // The grabbed component's new top-left is the mouse position minus the grab offset,
            // after snapping. The resulting shift is applied to every selected component and to
            // linked components that are not already selected. dragPoint stays the same because
            // event coordinates are relative to the component, which moves with the mouse.
            // Example: a component at (40,20) grabbed at (10,5), with the mouse at (13,9) and no
            // grid, gets target (43,24) and shift (3,4).
            case ComponentBorder.IN_POINT: //перемещение всех компонентов вместе со связанными
              ArrayList sel = FEKernel.getInstance().getSelector().getSelection();
              Point ip = getAttachPoint(fe.getParent(),
                                        fe.getX() +
                                        e.getX() - dragPoint.x,
                                        fe.getY() +
                                        e.getY() - dragPoint.y);
              int dx = ip.x - fe.getX();
              int dy = ip.y - fe.getY();
              for (int i = 0; i < sel.size(); i++)
              {
                JComponent cc = (JComponent) sel.get(i);
                cc.setLocation(cc.getX() + dx, cc.getY() + dy);
              }
              ArrayList linked = FEKernel.getInstance().getSelector().getLinkedSelection();
              for (int i = 0; i < linked.size(); i++)
              {
                JComponent lc = (JComponent) linked.get(i);
                if (!sel.contains(lc))
                {
                  lc.setLocation(lc.getX() + dx, lc.getY() + dy);
                }
              }
              moveLinked = true;
              break;
            // Moves the left edge to the snapped mouse position and keeps the right edge fixed.
            // The change is skipped when the width would not stay positive. The grab offset needs
            // no update because the left edge follows the mouse.
            case ComponentBorder.W_POINT:
              Point p1 = getAttachPoint(fe.getParent(),
                                        fe.getX() +
                                        e.getX() - dragPoint.x,
                                        fe.getY() +
                                        e.getY() - dragPoint.y);
              int dw = (fe.getX() + fe.getWidth() - p1.x);
              if (dw > 0)
              {
                fe.setLocation(p1.x, fe.getY());
                fe.setSize(dw, fe.getHeight());
              }
              break;
            // dx2 is the distance from the grab point to the right edge, so the snapped right edge
            // lands at that distance from the mouse. Example: x 40, width 100, grab x 98 gives dx2
            // = 2. With the mouse at event x 110, the right edge is 152 and the width 112.
            // dragPoint.x then becomes 110, so the offset stays 2 on the next event.
            case ComponentBorder.E_POINT:
              int dx2 = fe.getWidth() - dragPoint.x;
              Point p2 = getAttachPoint(fe.getParent(),
                                        fe.getX() +
                                        e.getX() + dx2,
                                        fe.getY() +
                                        e.getY() - dragPoint.y);
              int ew = p2.x - fe.getX();
              if (ew > 0)
              {
                fe.setSize(ew, fe.getHeight());
              }
              dragPoint.x = fe.getWidth() - dx2;
              break;
            // Vertical counterpart of W_POINT: the top edge follows the snapped mouse, the bottom
            // edge stays, and a height that would not stay positive is ignored.
            case ComponentBorder.N_POINT:
              Point p3 = getAttachPoint(fe.getParent(),
                                        fe.getX() +
                                        e.getX() - dragPoint.x,
                                        fe.getY() +
                                        e.getY() - dragPoint.y);
              int dh = (fe.getY() + fe.getHeight() - p3.y);
              if (dh > 0)
              {
                fe.setLocation(fe.getX(), p3.y);
                fe.setSize(fe.getWidth(), dh);
              }
              break;
            // Vertical counterpart of E_POINT, with dy2 as the distance from the grab point to the
            // bottom edge.
            case ComponentBorder.S_POINT:
              int dy2 = fe.getHeight() - dragPoint.y;
              Point p4 = getAttachPoint(fe.getParent(),
                                        fe.getX() +
                                        e.getX() - dragPoint.x,
                                        fe.getY() +
                                        e.getY() + dy2);
              int sh = p4.y - fe.getY();
              if (sh > 0)
              {
                fe.setSize(fe.getWidth(), sh);
              }
              dragPoint.y = fe.getHeight() - dy2;
              break;
            // Same shift as IN_POINT, but applied to the selection only. moveLinked stays false,
            // so the release records just the selection.
            case ComponentBorder.NW_POINT: //перемещение выделенных компонентов
              ArrayList sel2 = FEKernel.getInstance().getSelector().getSelection();
              Point p5 = getAttachPoint(fe.getParent(),
                                        fe.getX() +
                                        e.getX() - dragPoint.x,
                                        fe.getY() +
                                        e.getY() - dragPoint.y);
              int dx3 = p5.x - fe.getX();
              int dy3 = p5.y - fe.getY();
              for (int i = 0; i < sel2.size(); i++)
              {
                JComponent cc = (JComponent) sel2.get(i);
                cc.setLocation(cc.getX() + dx3, cc.getY() + dy3);
              }
              break;
            // Combines W_POINT for the left edge with S_POINT for the bottom. The new width and
            // height must both be positive, or neither changes.
            case ComponentBorder.SW_POINT:
              int dy4 = fe.getHeight() - dragPoint.y;
              Point p6 = getAttachPoint(fe.getParent(),
                                        fe.getX() +
                                        e.getX() - dragPoint.x,
                                        fe.getY() +
                                        e.getY() + dy4);
              int dw2 = fe.getX() + fe.getWidth() - p6.x;
              int dh2 = p6.y - fe.getY();
              if (dw2 > 0 && dh2 > 0)
              {
                fe.setLocation(p6.x, fe.getY());
                fe.setSize(dw2, dh2);
              }
              dragPoint.y = fe.getHeight() - dy4;
              break;
            // Combines E_POINT for the right edge with N_POINT for the top, under the same
            // all-or-nothing rule.
            case ComponentBorder.NE_POINT:
              int dx4 = fe.getWidth() - dragPoint.x;
              Point p7 = getAttachPoint(fe.getParent(),
                                        fe.getX() +
                                        e.getX() + dx4,
                                        fe.getY() +
                                        e.getY() - dragPoint.y);
              int sw2 = p7.x - fe.getX();
              int dh3 = fe.getY() + fe.getHeight() - p7.y;
              if (sw2 > 0 && dh3 > 0)
              {
                fe.setLocation(fe.getX(), p7.y);
                fe.setSize(sw2, dh3);
              }
              dragPoint.x = fe.getWidth() - dx4;
              break;
            // Combines E_POINT and S_POINT; the top-left corner never moves.
            case ComponentBorder.SE_POINT:
              int dx5 = fe.getWidth() - dragPoint.x;
              int dy5 = fe.getHeight() - dragPoint.y;
              Point p8 = getAttachPoint(fe.getParent(),
                                        fe.getX() +
                                        e.getX() + dx5,
                                        fe.getY() +
                                        e.getY() + dy5);
              int sw3 = p8.x - fe.getX();
              int sh3 = p8.y - fe.getY();
              if (sw3 > 0 && sh3 > 0)
              {
                fe.setSize(sw3, sh3);
              }
              dragPoint.x = fe.getWidth() - dx5;
              dragPoint.y = fe.getHeight() - dy5;
              break;
          }

        }

        //update rulers
        FEKernel.getInstance().getFEDialog().updateRulers();

        // Set even when dragDirection is 0, so any drag on a selected movable component ends in
        // the move/resize branch.
        afterDrag = true;
      }else if (e.getSource() instanceof FormPanel && dragPoint!=null){
        //рамочное выделение
        int px = Math.min(e.getX(),dragPoint.x);
        int py = Math.min(e.getY(),dragPoint.y);
        int px2 = Math.max(e.getX(),dragPoint.x);
        int py2 = Math.max(e.getY(),dragPoint.y);
        // min and max order the corners so that dragging up or left still gives a non-negative
        // size. Example: pressing at (50,50) and dragging to (20,70) gives (20,50) with size
        // 30x20.
        Rectangle sr = new Rectangle(px,py,px2-px,py2-py);
        ((FormPanel)e.getSource()).setSelRect(sr);
      }

      //обновим JComboBox, если он вызывал событие
      if (e.getSource() instanceof FormComboBox)
      {
        ( (JComponent) e.getSource()).updateUI();
      }
      ((JComponent) e.getSource()).repaint();
    }
  }

  /**
   * Only a selected movable component updates dragDirection; over anything else the last value
   * stays. NW_POINT gets the hand cursor because that handle moves the selection instead of
   * resizing.
   */
  public void mouseMoved(MouseEvent evt)
  {
    Component cmp = ( (Component) evt.getSource());
    if (cmp instanceof FormInterface &&
        ( (FormInterface) cmp).getFormComponent().isSelected() &&
        ( (FormInterface) cmp).getFormComponent().isMovable())
    {
      dragDirection = ( (FormInterface) cmp).getFormComponent().
          getComponentBorder().
          testLocation(cmp, evt.getPoint());
      switch (dragDirection)
      {
        case ComponentBorder.NOT_POINT:
          cmp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          break;
        case ComponentBorder.NW_POINT:
          cmp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          break;
        case ComponentBorder.N_POINT:
          cmp.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
          break;
        case ComponentBorder.NE_POINT:
          cmp.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
          break;
        case ComponentBorder.W_POINT:
          cmp.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
          break;
        case ComponentBorder.E_POINT:
          cmp.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
          break;
        case ComponentBorder.SW_POINT:
          cmp.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
          break;
        case ComponentBorder.S_POINT:
          cmp.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
          break;
        case ComponentBorder.SE_POINT:
          cmp.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
          break;
        case ComponentBorder.IN_POINT:
          cmp.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
          break;
      }

    }
  }

  /**
   * Snaps (x, y), given in cmp's coordinates, to a grid aligned with the editor panel. When grid
   * attachment is off it returns the point unchanged. Both cmp and the editor panel must be
   * showing for getLocationOnScreen, and the step must be non-zero for the % to work.
   */
  public Point getAttachPoint(Component cmp, int x, int y)
  {
    if (FEKernel.getInstance().getParams().attachToGrid)
    {
      int step = FEKernel.getInstance().getParams().grid.getStep();
      // Math.rint rounds halves to even: with step 10, x 43 and x 45 both become 40, while 46
      // becomes 50.
      int sx = (int) Math.rint(x / (double) step) * step;
      int sy = (int) Math.rint(y / (double) step) * step;
      //получение отступа окна от сетки
      int gx = (cmp.getLocationOnScreen().x -
                FEKernel.getInstance().getFEDialog().getEditorPanel().
                getLocationOnScreen().x) % step;
      int gy = (cmp.getLocationOnScreen().y -
                FEKernel.getInstance().getFEDialog().getEditorPanel().
                getLocationOnScreen().y) % step;
      //получение корректировки
      if (gx > step / 2)
      {
        gx -= step;
      }
      if (gy > step / 2)
      {
        gy -= step;
      }
      // The offset of cmp from the editor panel, reduced modulo step and moved to at most step/2,
      // is subtracted, which places the grid in the editor's frame. Example: with step 10 and cmp
      // 27 px right of the editor, gx 7 becomes -3. Then x 43 snaps to 40 + 3 = 43, which is 70 in
      // the editor.
      return new Point(sx - gx, sy - gy);
    }
    else
    {
      return new Point(x, y);
    }
  }
}
