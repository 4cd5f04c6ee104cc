/*
 * Arranges StatusComponents left to right, giving each the border chosen at construction. paintMe
 * fills a given component's area with a vertical gradient based on this panel's background.
 */
package com.galsavex.wc.graphic2.manager.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Панель для отображения компонентов состояния
 */

public class CustomPropsStatusPanel
    extends JPanel
{
  private Border componentBorder = null;

  public CustomPropsStatusPanel(Border b)
  {
    super();

    // A null border is replaced by a zero-inset EmptyBorder, so every added component still gets a
    // border.
    componentBorder = (b == null) ? new EmptyBorder(0, 0, 0, 0) : b;

    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
  }

  public void addStatusComponent(StatusComponent sc)
  {
    sc.setBorder(componentBorder);

    this.add(sc);
  }

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
  }

  public void paintMe(Graphics g, JComponent c)
  {

    Graphics2D g2 = (Graphics2D) g;
    Color saved = g.getColor();

    Dimension size = c.getSize();
    Rectangle rc = new Rectangle(size);

    Color bgClr = this.getBackground();

    int middle = rc.width / 2;
    // Runs top to bottom: the top edge is the background brightened twice, and y equal to the
    // height is the background darkened twice.
    GradientPaint gp = new GradientPaint(middle, 0, bgClr.brighter().brighter(),
                                         middle, rc.height, bgClr.darker().darker());
    g2.setPaint(gp);

    g2.fillRect(0, 0, rc.width, rc.height);
    // For Graphics2D, setColor also replaces the gradient paint, so later drawing uses the
    // caller's colour.
    g.setColor(saved);
  }
}
