/*
 * Builds the modal form-editor window: a 900x600 dialog centred on the screen. On the left, the
 * structure tree sits above the property panel; on the right is the scrollable editing surface,
 * with a ruler along its top and one along its side. The editing surface, structure panel and
 * property panel are created once in the constructor and returned by getters, which is how the
 * selector and the structure panel reach them. After each selection change the selector calls
 * updateRulers, which reads the selection back from FEKernel and marks its bounding box on both
 * rulers.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.formeditor.comp.FormPanel;
import com.galsavex.wc.swing.AKDockLayout;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.Rule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Description: Диалоговое окно редактора форм.
 *
 */
public class FormEditorDialog extends EscapeDialog {
  /** Главный контейнер редактора. */
  private FormPanel editorPanel;
  /** Панель структуры формы. */
  private FormStructurePanel structurePanel;
  /** Панель свойств элементов. */
  private ComponentPropertyPanel propertyPanel;
  /** Горизонтальная линейка. */
  private Rule hRule;
  /** Вертикальная линейка. */
  private Rule vRule;

  /**
   * Конструктор диалогового окна редактора форм.
   * 
   * @param frame Родительское окно.
   */
  public FormEditorDialog(Frame frame) {
    super(frame);
    createGui();
  }

  private void createGui() {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrSize = toolkit.getScreenSize();
    int feWidth = 900;
    int feHeight = 600;
    // The window is centred on the screen. For example, on a 1920x1080 screen, x = (1920 - 900) /
    // 2 = 510 and y = (1080 - 600) / 2 = 240.
    int x = (scrSize.width - feWidth) / 2;
    int y = (scrSize.height - feHeight) / 2;

    setSize(feWidth, feHeight);
    setLocation(x, y);

    Container cont = getContentPane();
    cont.setLayout(new AKDockLayout());

    // This root form panel is the component both rulers are linked to, and updateRulers measures
    // every selected element relative to it.
    editorPanel = new FormPanel(null);
    editorPanel.setMovable(false);
    
    JScrollPane scrollPane = new JScrollPane(editorPanel);
    // Each arrow click on either scrollbar moves the view by 15 pixels.
    scrollPane.getVerticalScrollBar().setUnitIncrement(15);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(15);

    hRule = new Rule(0, 25);
    hRule.setDPI(2.54);
    hRule.setTick(24);
    hRule.setRuleComponent(editorPanel);
    // As the column header, this ruler scrolls horizontally together with the view, and the
    // row-header ruler below scrolls vertically.
    scrollPane.setColumnHeaderView(hRule);

    vRule = new Rule(1, 25);
    vRule.setTick(24);
    vRule.setDPI(2.54);
    vRule.setRuleComponent(editorPanel);
    scrollPane.setRowHeaderView(vRule);

    structurePanel = new FormStructurePanel();
    propertyPanel = new ComponentPropertyPanel();

    // The getters return the panels just created. The structure panel gets the top 300 pixels of
    // the left column, and the left column is 200 pixels wide.
    JSplitPane splitPane1 =
      new JSplitPane(JSplitPane.VERTICAL_SPLIT, getStructurePanel(),
        getPropertyPanel());
    splitPane1.setDividerLocation(300);
    JSplitPane splitPane2 =
      new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, splitPane1, scrollPane);
    splitPane2.setDividerLocation(200);

    cont.add(splitPane2, "Center");
    setTitle("Конструктор форм");
    // Because the dialog is modal, setVisible(true) in work() blocks its caller until the dialog
    // is hidden again.
    setModal(true);

  }

  /**
   * Старт диалога.
   */
  public void work() {
    this.setVisible(true);
  }

  /**
   * Метод для отслеживания нажатия <i>Esc</i>.
   */
  protected void escapeAction() {
    // The dialog is only hidden, not disposed, so work() can show the same instance again with its
    // state kept.
    setVisible(false);
  }

  /**
   * @return Главный контейнер редактора.
   */
  public FormPanel getEditorPanel() {
    return editorPanel;
  }

  /**
   * @return структура формы.
   */
  public FormStructurePanel getStructurePanel() {
    return structurePanel;
  }

  /**
   * @return Панель свойств элементов.
   */
  public ComponentPropertyPanel getPropertyPanel() {
    return propertyPanel;
  }
  
  /**
   * Обновление позиции рамки выделенных элеменов на дайлоговой линейке.
   */
  public void updateRulers() {
    // The selection stays null if nothing is selected or no selected element is showing, and in
    // that case both rulers receive null.
    Rectangle selection = null;
    
    ArrayList selObjects =
      FEKernel.getInstance().getSelector().getSelection();
    if (selObjects.size() > 0) {
      // Minima start at the panel's size and maxima at 0, so any element inside the panel replaces
      // them. For example, elements at (10,20) of size 50x30 and at (100,5) of size 20x20 give
      // Rectangle(10, 5, 110, 45).
      int minX = editorPanel.getWidth();
      int minY = editorPanel.getHeight();
      int maxX = 0;
      int maxY = 0;
      for (int i = 0; i < selObjects.size(); i++) {
        Component comp = (Component) selObjects.get(i);
        // getLocationOnScreen fails for a component that is not showing, so hidden elements, such
        // as those on a tab in the background, are skipped.
        if (comp.isShowing()) {
          Point scrPt = comp.getLocationOnScreen();
          // Subtracting screen positions gives coordinates relative to the editing panel, however
          // deeply the element is nested.
          int x = scrPt.x - editorPanel.getLocationOnScreen().x;
          int y = scrPt.y - editorPanel.getLocationOnScreen().y;
          if (x < minX) {
            minX = x;
          }
          if (y < minY) {
            minY = y;
          }
          if ((x + comp.getWidth()) > maxX) {
            maxX = x + comp.getWidth();
          }
          if ((y + comp.getHeight()) > maxY) {
            maxY = y + comp.getHeight();
          }
          // The rectangle is rebuilt after each visible element, so after the loop it covers all
          // of them.
          selection = new Rectangle(minX, minY, maxX - minX, maxY - minY);
        }
      }
    }
    hRule.setSelection(selection);
    vRule.setSelection(selection);
    hRule.repaint();
    vRule.repaint();
  }

}
