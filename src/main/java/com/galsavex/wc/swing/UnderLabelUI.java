/*
 * Label UI that, when its underline flag is set, draws enabled text itself with a one-pixel low
 * underline, using the label's font and foreground. Otherwise it paints as BasicLabelUI does. The
 * flag is stored on the UI instance, so labels that need different settings need separate
 * instances.
 */
package com.galsavex.wc.swing;

import java.awt.Graphics;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * UI for underline label
 */
public class UnderLabelUI extends BasicLabelUI {

  private boolean underline;

  public boolean isUnderline() {
    return underline;
  }

  public void setUnderline(boolean underline) {
    this.underline = underline;
  }

  @Override
  protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
    // Empty text goes to the superclass, because AttributedString rejects attributes on
    // zero-length text.
    if (isUnderline() && !s.isEmpty()) {
      g.setColor(l.getForeground());
      AttributedString as = new AttributedString(s);
      as.addAttribute(TextAttribute.FONT, l.getFont());
      as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
      g.drawString(as.getIterator(), textX, textY);
    } else {
      super.paintEnabledText(l, g, s, textX, textY);
    }
  }
}
