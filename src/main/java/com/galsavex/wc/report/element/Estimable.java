/*
 * Contract for inline elements laid out in two passes: estimate places the element from a start
 * point against the wrap width and returns one of the ESTIMATE codes, then paint draws it shifted
 * by a vertical offset.
 */
package com.galsavex.wc.report.element;

import java.awt.Graphics2D;

public interface Estimable extends Element {
  public static final int ESTIMATE_OK = 0;
  public static final int ESTIMATE_CAN_WRAP = 1;
  public static final int ESTIMATE_END_OF_LINE = 16;
  public static final int ESTIMATE_LINE_BREAK = 17;

  public int estimate(
    Graphics2D graph,
    double startX,
    double startY,
    double wrW,
    double brW,
    double scale,
    boolean ownershipSpace
    );

  public double getBaseline();

  public PaintResult paint(
    Graphics2D graph,
    double startY,
    boolean mark,
    boolean selManually
    );

  public boolean canWrap();
}
