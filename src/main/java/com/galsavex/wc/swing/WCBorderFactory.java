/*
 * Builds plain and selected left and right borders as nested compound borders of one-pixel matte
 * lines in system colors, some combined with a BasicStrokeBorder selection border. Each getBrd
 * method creates a new border on every call. The getBrdPH variants wrap the basic borders with 2
 * pixels of empty padding inside. The public static fields call these methods once when the class
 * loads, so every user of a field shares one instance. The ForZero variants match their
 * counterparts, except that the selection border is given SystemColor.control instead of
 * controlShadow.
 */
package com.galsavex.wc.swing;

import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Make some special Borders
 */
public class WCBorderFactory {

  public static Border getBrdPlainLeft() {
    // This selection border is the outer layer. The two inner matte borders each add one pixel at
    // top and left in the control color, so content sits 2 pixels further in on those sides than
    // under the selection border alone.
    Border borderS = BasicStrokeBorder
                     .getSelectionBorder(SystemColor.controlShadow,
                                         true, false, false, false);
    Border borderM1 = BorderFactory.createMatteBorder(1, 1, 0, 0,
      SystemColor.control);
    Border borderM2 = BorderFactory.createMatteBorder(1, 1, 0, 0,
      SystemColor.control);
    Border comp1 = BorderFactory.createCompoundBorder(borderM1, borderM2);
    return BorderFactory.createCompoundBorder(borderS, comp1);
  }
  
  public static Border getBrdPlainLeftForZero() {
    Border borderS = BasicStrokeBorder
                     .getSelectionBorder(SystemColor.control,
                                         true, false, false, false);
    Border borderM1 = BorderFactory.createMatteBorder(1, 1, 0, 0,
      SystemColor.control);
    Border borderM2 = BorderFactory.createMatteBorder(1, 1, 0, 0,
      SystemColor.control);
    Border comp1 = BorderFactory.createCompoundBorder(borderM1, borderM2);
    return BorderFactory.createCompoundBorder(borderS, comp1);
  }
  
  /**
   * The nesting is the reverse of the left variant. The two left-edge lines, shadow then white,
   * are outermost, and the selection border sits inside them.
   */
  public static Border getBrdPlainRight() {
    Border borderM1 = BorderFactory.createMatteBorder(0, 1, 0, 0,
      SystemColor.controlShadow);
    Border borderM2 = BorderFactory.createMatteBorder(0, 1, 0, 0, Color.white);
    Border comp1 = BorderFactory.createCompoundBorder(borderM1, borderM2);
    Border borderS = BasicStrokeBorder
                     .getSelectionBorder(SystemColor.controlShadow,
                                         true, false, false, false);
    return BorderFactory.createCompoundBorder(comp1, borderS);
  }
  
  public static Border getBrdPlainRightForZero() {
    Border borderM1 = BorderFactory.createMatteBorder(0, 1, 0, 0,
      SystemColor.controlShadow);
    Border borderM2 = BorderFactory.createMatteBorder(0, 1, 0, 0, Color.white);
    Border comp1 = BorderFactory.createCompoundBorder(borderM1, borderM2);
    Border borderS = BasicStrokeBorder
                     .getSelectionBorder(SystemColor.control,
                                         true, false, false, false);
    return BorderFactory.createCompoundBorder(comp1, borderS);
  }
  
  public static Border getBrdSelectedLeft() {
    // Stacks two top and left lines, dark shadow outside and shadow inside, giving a 2-pixel
    // top-left edge.
    Border borderM1 = BorderFactory.createMatteBorder(1, 1, 0, 0,
      SystemColor.controlDkShadow);
    Border borderM2 = BorderFactory.createMatteBorder(1, 1, 0, 0,
        SystemColor.controlShadow);
    return BorderFactory.createCompoundBorder(borderM1, borderM2);
  }
  
  public static Border getBrdSelectedRight() {
    // The top edge gets dark shadow over shadow, and the left edge inside it gets shadow then
    // white. The top compound is outermost, so the left lines start below the 2-pixel top edge.
    Border borderM1t = BorderFactory.createMatteBorder(1, 0, 0, 0,
      SystemColor.controlDkShadow);
    Border borderM2t = BorderFactory.createMatteBorder(1, 0, 0, 0,
        SystemColor.controlShadow);
    Border comp1t = BorderFactory.createCompoundBorder(borderM1t, borderM2t);
    Border borderM1 = BorderFactory.createMatteBorder(0, 1, 0, 0,
      SystemColor.controlShadow);
    Border borderM2 = BorderFactory.createMatteBorder(0, 1, 0, 0, Color.white);
    Border comp1 = BorderFactory.createCompoundBorder(borderM1, borderM2);
    return BorderFactory.createCompoundBorder(comp1t, comp1);
  }
  
  public static Border getBrdPHPlainLeft() {
    // Adds 2 pixels of padding on every side inside the border. For example, the top and left
    // insets total the selection border's own inset plus 1, plus 1, plus 2.
    return BorderFactory.createCompoundBorder(getBrdPlainLeft(),
       BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }
  
  public static Border getBrdPHPlainRight() {
    return BorderFactory.createCompoundBorder(getBrdPlainRight(),
       BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }
  
  public static Border getBrdPHSelectedLeft() {
    return BorderFactory.createCompoundBorder(getBrdSelectedLeft(),
       BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }
  
  public static Border getBrdPHSelectedRight() {
    return BorderFactory.createCompoundBorder(getBrdSelectedRight(),
       BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }
  
  public static Border getBrdPHPlainLeftForZero() {
    return BorderFactory.createCompoundBorder(getBrdPlainLeftForZero(),
       BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }
  
  public static Border getBrdPHPlainRightForZero() {
    return BorderFactory.createCompoundBorder(getBrdPlainRightForZero(),
       BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }
  
  /**
   * Static initializers run in order, but each one calls only static methods and no field reads
   * another, so reordering them changes nothing.
   */
  public static final Border brdPlainLeft = getBrdPHPlainLeft();
  public static final Border brdPlainRight = getBrdPHPlainRight();
  public static final Border brdSelectedLeft = getBrdPHSelectedLeft();
  public static final Border brdSelectedRight = getBrdPHSelectedRight();
  public static final Border brdPlainLeftForZero = getBrdPHPlainLeftForZero();
  public static final Border brdPlainRightForZero = getBrdPHPlainRightForZero();
  public static final Border brdInvisible = BorderFactory.createEmptyBorder(0, 0, 0, 0);

  public static final Border brdShadow = BorderFactory.createLineBorder(SystemColor.controlShadow);
  public static final Border brdWhite = BorderFactory.createLineBorder(Color.white);
  public static final Border brdRed1 = BorderFactory.createLineBorder(SystemColor.red, 1);
  /**
   * The outer matte draws 1-pixel shadow lines at top and bottom, and the inner matte adds 2 white
   * pixels below the top line. The result has insets of 3 at the top and 1 at the bottom.
   */
  public static final Border brdDeviderSouthNorth = BorderFactory.createCompoundBorder(
     BorderFactory.createMatteBorder( 1, 0, 1, 0, SystemColor.controlShadow ),
     BorderFactory.createMatteBorder( 2, 0, 0, 0, Color.white ));
}
