/*
 * Puts one FormTable in a borderless scroll pane that fills the panel, with scroll bars only as
 * needed, and returns that same table to callers.
 */
package com.galsavex.wc.constructor2.view;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Панель формы
 *
 */
public class FormPanel extends JPanel {
  private JScrollPane            scroll;
  private FormTable              formTable = new FormTable();

  public FormPanel() {
    setLayout(new BorderLayout());
    scroll = new JScrollPane(formTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scroll.setBorder(null);
    add(scroll, BorderLayout.CENTER);
  }

  public FormTable getFormTable() {
    return formTable;
  }
}
