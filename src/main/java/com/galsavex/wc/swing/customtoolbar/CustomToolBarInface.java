/*
 * Contract for a collapsible, dockable toolbar: a description label, the resizer button that
 * collapses and expands it, fixed button sizing, and queries for floating state and which frame
 * edge holds it.
 */
package com.galsavex.wc.swing.customtoolbar;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;

public interface CustomToolBarInface {

  public JLabel getDescriptLabel();

  public void setDescriptLabel(String name);

  // Служебные методы
  public JButton getMagicResizer();

  public boolean isLavitating();

  public Component getBaseAncestor();

  public void setButtonSize(Dimension dim);

  public void resizeButtons();

  public boolean isNorth();

  public boolean isSouth();

  public boolean isWest();

  public boolean isEast();

  public boolean isCollapsed();

  public void collapse();

  public void unRoll();
}
