/*
 * Represents one character of formatted text, whose name holds the character. estimate sets a font
 * from the letter's styles when they differ from the parent's current styles, measures the glyph,
 * positions it and reports whether it fits or allows a wrap. paint then draws it, with optional
 * selection and caret marks. Every property change is passed up to the parent as a repaint.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

import com.galsavex.wc.util.FontManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class Letter extends AbstractElement implements Estimable {

  private static final long serialVersionUID = -5926145963870624522L;
  /**
   * Punctuation treated like letters and digits: no wrap point after these.
   */
  private static final char[] nonWrap = { '"', '\'', '`', '.', ',' };
  /**
   * Set only when this letter switched the font during estimate, so paint can re-apply it. When
   * null, the graphics keeps whatever font it already has.
   */
  private transient Font font;
  private transient double baseline;
  private static final List<DialogStyle> lpds = new ArrayList<DialogStyle>(
    5);
  static {
    lpds.add(new DialogStyle(Style.FontName, false, false, true, true));
    lpds.add(new DialogStyle(Style.FontSize, false, false, true, true));
    lpds.add(new DialogStyle(Style.FontBold, false, false, true, true));
    lpds.add(new DialogStyle(Style.FontItalic, false, false, true, true));
    lpds.add(new DialogStyle(Style.FontUnderline, false, false, true, true));
  }

  @Override
  public List<DialogStyle> getDialogStyles() {
    return lpds;
  }

  public Letter(char ch) {
    super();
    char[] a = new char[1];
    a[0] = ch;
    setName(new String(a));
  }

  public char getChar() {
    return getName().charAt(0);
  }

  /**
   * Вычисляет размеры буквы и её положение в строке
   */
  public int estimate(Graphics2D graph, double startX, double startY, double wrW, double brW, double scale, boolean ownershipSpace) {
    font = null;
    // The styles are compared by identity with the parent's current styles. In a run of letters
    // sharing one styles object, only the first sets the font. This needs a parent.
    if (getStyles() != getParent().getCurrStyles()) {
      font = graph.getFont();
      String name = font.getName();
      getParent().setCurrStyles(getStyles());

      int fontMode = Font.PLAIN;
      if (getStyle(Style.FontBold).equals(Boolean.TRUE)) {
        fontMode |= Font.BOLD;
      }
      if (getStyle(Style.FontItalic).equals(Boolean.TRUE)) {
        fontMode |= Font.ITALIC;
      }
      // The size is scaled, then truncated: size 11 at scale 1.5 gives 16.5, which becomes 16.
      int fontSize = (int) (((Integer) getStyle(Style.FontSize)) * scale);
      // Without a FontName style, the name of the graphics' current font is kept.
      name = getStyle(Style.FontName) == null ? name : (String) getStyle(Style.FontName);
      font = FontManager.getFont(name, fontMode, fontSize);
      graph.setFont(font);
    }

    FontMetrics metrics = graph.getFontMetrics();
    Rectangle2D r2d;
    // A line break is measured as a space with zero width, so it still gives the line its height
    // and baseline.
    if (isLineBreak()) {
      r2d = metrics.getStringBounds(" ", 0, 1, graph);
      r2d.setRect(r2d.getX(), r2d.getY(), 0, r2d.getHeight()); // Ширина = 0, но y и height берутся от пробела
    } else {
      r2d = metrics.getStringBounds(getName(), 0, 1, graph);
    }
    double width = r2d.getWidth();

    setRect(startX, startY, width, r2d.getHeight());
    // The bounds' y is minus the ascent, e.g. -12, so the baseline ends up 12 below the top.
    baseline = -r2d.getY();

    if (isLineBreak()) {
      return ESTIMATE_LINE_BREAK;
    } else if (ownershipSpace || startX + width <= wrW) {
      return canWrap() ? ESTIMATE_CAN_WRAP : ESTIMATE_OK;
    } else {
      // Double.MIN_VALUE marks the letter as unplaced. paint checks for it and returns OutOfSpace.
      setX(Double.MIN_VALUE);
      return ESTIMATE_END_OF_LINE;
    }
  }

  public double getBaseline() {
    return baseline;
  }

  /**
   * Wrap points are anything except letters, digits and nonWrap: '-' or a space returns true, '.'
   * returns false.
   */
  public boolean canWrap() {
    char ch = getChar();
    if (Character.isLetter(ch) || Character.isDigit(ch)) {
      return false;
    }
    for (int i = 0; i < nonWrap.length; ++i) {
      if (ch == nonWrap[i]) {
        return false;
      }
    }
    return true;
  }

  public boolean isLineBreak() {
    return getChar() == '\r' || getChar() == '\n';
  }

  public PaintResult paint(Graphics2D graph, double dy, boolean mark, boolean selMe) {
    if (getX() == Double.MIN_VALUE) {
      return PaintResult.OutOfSpace;
    }
    if (font != null) {
      graph.setFont(font);
    }
    // A selected letter is inverted: its box is filled in the foreground colour and the glyph is
    // drawn in the background colour, which defaults to opaque white.
    if (selMe) {
      graph.setColor((Color) getStyle(Style.ForegroundColor));
      graph.fill(getRect());
      Color color = (Color) getStyle(Style.BackgroundColor);
      if (color == null) {
        color = new Color(255, 255, 255, 255);
      }
      graph.setColor(color);
    } else {
      graph.setColor((Color) getStyle(Style.ForegroundColor));
    }
    if (!isLineBreak()) {
      graph.drawString(getName(), (float) getX(), (float) (getY() + dy));
      if (getStyle(Style.FontUnderline).equals(Boolean.TRUE)) {
        graph.drawLine((int) getX(), (int) (getY() + getHeight()),
          (int) (getX() + getWidth()), (int) (getY() + getHeight()));
      }
      // The mark is a vertical line at the letter's right edge, rising by the letter's height from
      // the offset y.
      if (mark) {
        double ex = getX() + getWidth();
        double ey = getY() + dy;
        graph.drawLine((int) ex, (int) (ey), (int) (ex), (int) (ey - getHeight()));
      }
    }
    return PaintResult.PaintOk;
  }

  @Override
  public String toString() {
    return "Letter " + (int) getChar() + ", " + super.toString();
  }

  public Element cloneForPrint(Interpreter engine) throws ReportException {
    Letter l;
    try {
      l = (Letter) clone();
    } catch (CloneNotSupportedException e) {
      throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
    }
    l.setName(getName());
    return l;
  }

  /**
   * A letter has nothing to reset on unresolve.
   */
  @Override
  public void unresolve(boolean recursive) {}

  @Override
  public Object clone() throws CloneNotSupportedException {
    Letter l = (Letter) super.clone();
    l.setName(getName());
    return l;
  }

  @Override
  public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    if (getParent() != null) {
      if (propertyName.equals("repaint")) {
        getParent().firePropertyChange(propertyName, oldValue, newValue);
      } else {
        getParent().firePropertyChange("repaint", null, null);
      }
    }
  }

  @Override
  public void firePropertyChange(PropertyChangeEvent e) {
    if (getParent() != null) {
      if (e.getPropertyName().equals("repaint")) {
        getParent().firePropertyChange(e);
      } else {
        getParent().firePropertyChange(new PropertyChangeEvent(this, "repaint", null, null));
      }
    }
  }
}
