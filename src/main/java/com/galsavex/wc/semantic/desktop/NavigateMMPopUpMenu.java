package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.semantic.resources.LocaleResource;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Имплементация всплывающего меню для окна просмотра
 * диаграммы метамодели - только кнопка.
 */
public class NavigateMMPopUpMenu extends JPopupMenu {

    public NavigateMMPopUpMenu() {
    init();
  }

  /**
   * Field initializers run before the constructor body, so selectItem is already set when init()
   * runs.
   */
  private JMenuItem selectItem = new JMenuItem(
      LocaleResource.getString("popupmenu.navigateMetaModel.select"));

  /**
   * Инициализация - добавить кнопку.
   */
  private void init() {
    add(selectItem);
    // добавить слушателя
      selectItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        Kernel.getInstance().getNavigateMetaModelDialog().selectTypeObject();
      }
    });
    
  }

  /**
   * Устанавливает координаты меню, сдвигая его так,
   * чтобы оно не выходило за пределы экрана.
   */
  @Override
  public void setLocation(int x, int y) {
    Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
    // Shifts the menu left by its overflow: x 1900, width 100, screen 1920 gives x 1820. A menu
    // wider than the screen gets a negative x.
    if (x + getWidth() > scr.width)
      x -= (x + getWidth() - scr.width);
    if (y + getHeight() > scr.height)
      y -= (y + getHeight() - scr.height);
    super.setLocation(x, y);
  }

}
