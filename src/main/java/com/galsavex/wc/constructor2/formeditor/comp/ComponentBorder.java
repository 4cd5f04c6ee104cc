/*
 * Draws eight square handles of side rectSize at the corners and edge midpoints of a component,
 * blended with an alpha the caller supplies. It also maps a point to the handle or area that
 * contains it. paintBorder and testLocation build the same squares from the component's width and
 * height, so a hit test matches what was painted. All coordinates are the component's own, with
 * (0,0) at its top-left, and the int constants are the codes testLocation returns.
 */
package com.galsavex.wc.constructor2.formeditor.comp;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Класс-прорисовщик рамки выделения и точек изменения размеров.<BR>
 * Зная координаты клика мыши можно определить, на какой точке находится курсор
 * (см. testLocation).
 */

public class ComponentBorder
{

  /**
   * NOT_POINT (0) means outside the component, IN_POINT (9) means inside but on no handle, and 1
   * to 8 name the handles by compass direction.
   */
  public static final int NOT_POINT = 0;
  public static final int NW_POINT = 1;
  public static final int N_POINT = 2;
  public static final int NE_POINT = 3;
  public static final int W_POINT = 4;
  public static final int E_POINT = 5;
  public static final int SW_POINT = 6;
  public static final int S_POINT = 7;
  public static final int SE_POINT = 8;
  public static final int IN_POINT = 9;

  /**
   * Handle side in pixels, used by both painting and hit testing.
   */
  private int rectSize = 5;
  private Color color = Color.RED;

  public ComponentBorder()
  {
  }

  /**
   * Fills the handles in color through an alpha composite of al, then puts back the previous color
   * and composite so the caller's drawing state is left as it was. g must be a Graphics2D, and al
   * must lie in 0..1 or AlphaComposite.getInstance throws.
   */
  public void paintBorder(Component c, Graphics g, float al)
  {
    Color prev = g.getColor();
    g.setColor(color);
    Composite prevComposite = ( (Graphics2D) g).getComposite();
    ( (Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.
        SRC_OVER, al));

    g.fillRect(0, 0, rectSize, rectSize);
    // Midpoint handles are centered with integer division: for width 100 and rectSize 5 the square
    // starts at 50 - 2 = 48 and covers x 48..52.
    g.fillRect(c.getWidth() / 2 - rectSize / 2, 0, rectSize, rectSize);
    g.fillRect(c.getWidth() - rectSize, 0, rectSize, rectSize);

    g.fillRect(0, c.getHeight() / 2 - rectSize / 2, rectSize, rectSize);
    g.fillRect(c.getWidth() - rectSize, c.getHeight() / 2 - rectSize / 2,
               rectSize, rectSize);
    g.fillRect(0, c.getHeight() - rectSize, rectSize, rectSize);
    g.fillRect(c.getWidth() / 2 - rectSize / 2, c.getHeight() - rectSize,
               rectSize, rectSize);
    g.fillRect(c.getWidth() - rectSize, c.getHeight() - rectSize, rectSize,
               rectSize);

    ( (Graphics2D) g).setComposite(prevComposite);
    g.setColor(prev);
  }

  /**
   * Tests the handles in the order NW, N, NE, W, E, SW, S, SE and returns the first one that
   * contains the point. On a component small enough for squares to overlap, the earlier handle
   * wins. Rectangle.contains excludes the right and bottom edges, so (5,0) is not on the NW handle
   * when rectSize is 5.
   */
  public int testLocation(Component c, Point point)
  {
    if (new Rectangle(0, 0, rectSize, rectSize).contains(point))
    {
      return NW_POINT;
    }
    if (new Rectangle(c.getWidth() / 2 - rectSize / 2, 0, rectSize, rectSize).
        contains(point))
    {
      return N_POINT;
    }
    if (new Rectangle(c.getWidth() - rectSize, 0, rectSize, rectSize).contains(
        point))
    {
      return NE_POINT;
    }
    if (new Rectangle(0, c.getHeight() / 2 - rectSize / 2, rectSize, rectSize).
        contains(point))
    {
      return W_POINT;
    }
    if (new Rectangle(c.getWidth() - rectSize, c.getHeight() / 2 - rectSize / 2,
                      rectSize, rectSize).contains(point))
    {
      return E_POINT;
    }
    if (new Rectangle(0, c.getHeight() - rectSize, rectSize, rectSize).contains(
        point))
    {
      return SW_POINT;
    }
    if (new Rectangle(c.getWidth() / 2 - rectSize / 2, c.getHeight() - rectSize,
                      rectSize, rectSize).contains(point))
    {
      return S_POINT;
    }
    if (new Rectangle(c.getWidth() - rectSize, c.getHeight() - rectSize,
                      rectSize, rectSize).contains(point))
    {
      return SE_POINT;
    }
    // Reached only when no handle matched. For a 100x16 component, (50,8) misses the N square (y
    // 0..4) and the S square (y 11..15), so it yields IN_POINT.
    if (new Rectangle(0, 0, c.getWidth(), c.getHeight()).contains(point))
    {
      return IN_POINT;
    }
    return NOT_POINT;
  }

}
