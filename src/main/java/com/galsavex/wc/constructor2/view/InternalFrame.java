/*
 * An internal desktop window that shows one root object as a tree and a form side by side, with a
 * table below them. The title depends on the object: an Integer minus 64 gives the type key, a
 * MetaObject gives its type key plus its text, and any other object gives its text. Kernel's WMB
 * listens for internal-frame events, and the index from the caller is kept and returned unchanged.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.valueobject.MetaObject;

import java.awt.BorderLayout;

import javax.swing.JInternalFrame;
import javax.swing.JSplitPane;

/**
 * Внутреннее окно
 *
 */
public class InternalFrame extends JInternalFrame {
  private int            index;
  private JSplitPane     top;
  private JSplitPane     split;
  private TreePanel      treePanel;
  private FormPanel      formPanel;
  private TablePanel     tablePanel;
  private Object rootObject;

  public InternalFrame(int index, Object object) {
    super("", true, true, true, true);
    if (object instanceof Integer) {
      // For example, Integer 65 gives the key "metamodel.1".
      setTitle(LocaleResources.getString("metamodel." + (((Integer) object).intValue() - 63 - 1)));
    } else if (object instanceof MetaObject) {
      setTitle(LocaleResources.getString("metamodel." + (((MetaObject) object).getMetaObjectType())) + " : " + object.toString());
    } else {
      setTitle(object.toString());
    }
      addInternalFrameListener(Kernel.getInstance().getWMB());
    rootObject = object;
    this.index = index;
    init();
  }

  private void init() {
    this.setBounds(0, 0, 640, 480);
    // The frame is shown and made the desktop's selected frame before its panels are added.
    this.setVisible(true);
    Kernel.getInstance().getDesktopPane().setSelectedFrame(this);
    getContentPane().setLayout(new BorderLayout());
    formPanel = new FormPanel();
    tablePanel = new TablePanel();
    treePanel = new TreePanel(rootObject);

    top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, formPanel);
    // Dividers start at 600 across and 400 down, inside the 640 by 480 bounds set above.
    top.setDividerLocation(600);
    top.setOneTouchExpandable(true);
    top.setDividerSize(5);

    split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, tablePanel);
    split.setDividerLocation(400);
    split.setOneTouchExpandable(true);
    split.setDividerSize(5);

    getContentPane().add(split, BorderLayout.CENTER);
  }

  public MetaTree getTree() {
    // Returns null while the tree panel has not been built; getMetaTable and getFormTable have no
    // such check.
    if (treePanel == null) return null;
    return treePanel.getTree();
  }

  public MetaObjectTable getMetaTable() {
    return tablePanel.getTable();
  }

  public FormTable getFormTable() {
    return formPanel.getFormTable();
  }

  public int getIndex() {
    return index;
  }
}
