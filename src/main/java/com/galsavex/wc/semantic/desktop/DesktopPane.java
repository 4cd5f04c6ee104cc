package com.galsavex.wc.semantic.desktop;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JDesktopPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Окно рабочего стола - наследник JDesktopPane.
 */
public class DesktopPane extends JDesktopPane implements Scrollable {
  /**
   * конструктор
   */  
  public DesktopPane() {
    setBackground(Color.darkGray);
  }
  
  /**
   * Возвращает размер JViewport.
   */
  public Dimension getPreferredScrollableViewportSize() {
    return new Dimension(500, 500);
  }

  /**
   * Возвращает размер приращения прокрутки.
   */
  public int getScrollableUnitIncrement(Rectangle visible, 
      int orientation, int direction) {
    // Fixed 500 pixels per unit step, whatever the orientation or direction.
    return 500;
  }

  /**
   * Возвращает размер приращения для <code>JScrollBar</code>.
   */
  public int getScrollableBlockIncrement(Rectangle visible, 
      int orientation, int direction) {
    if (orientation == SwingConstants.VERTICAL) {
        int v = 10;
      // v is always 10, so this rounds the height down to a multiple of 10, at least 10: height
      // 347 gives 340, height 5 gives 10.
      return v > 0 ? Math.max(v, visible.height / v * v) : visible.height;
    } else {
      // A horizontal block step scrolls one full visible width.
      return visible.width;
    }
  }

  /**
   * Возвращает false т.к. расширять вьюхи не нужно.
   */
  public boolean getScrollableTracksViewportWidth() {
    return false;
  }

  /**
   * Аналогично предыдущему методу - ничего не расширяем.
   */
  public boolean getScrollableTracksViewportHeight() {
    return false;
  }

}
