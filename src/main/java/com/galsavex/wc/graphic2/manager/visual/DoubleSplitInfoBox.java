/*
 * Pairs two horizontal boxes: the left one holds a label, and the right one holds a single child
 * that toggles between a value label and a placeholder label. The toggle state lives in client
 * properties on the left box. "obj" is the label currently shown on the right, "obj1" is the value
 * label, "obj2" is the placeholder, and "folded" is a Boolean. When listeners are enabled, a mouse
 * release on either box calls swapDevices, which swaps the right-hand child and switches both
 * borders between the selected and plain styles. setCustomBorder lets callers reset the plain
 * border pair from outside.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.swing.WCBorderFactory;

import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DoubleSplitInfoBox
  {
  /**
   * Refers to this same instance so the inner listener can call swapDevices through it.
   */
  private DoubleSplitInfoBox me = null;
  private Box leftBox = null;
  private Box rightBox = null;
  private JLabel leftLabel = null;
  private JLabel rightLabel = null;
  private JLabel noInfoLabel = null;
  
  public DoubleSplitInfoBox(boolean toAddMouseListeners)
    {
    super();
    me = this;

    // Placeholder shown on the right while the pair is unfolded; it is stored under "obj2".
    noInfoLabel = new JLabel("<html>нет дополнительной<br>информации</html>");

    leftBox = new Box(BoxLayout.X_AXIS);
    leftBox.setBorder(WCBorderFactory.brdPlainLeft);
    
    rightBox = new Box(BoxLayout.X_AXIS);
    rightBox.setBorder(WCBorderFactory.brdPlainRight);

    rightLabel = new JLabel("0");
    rightLabel.setForeground(SystemColor.activeCaption);
    rightLabel.setVerticalAlignment(SwingConstants.TOP);
    rightLabel.setHorizontalAlignment(SwingConstants.LEFT);

    leftLabel = new JLabel("0");
    leftLabel.setVerticalAlignment(SwingConstants.TOP);
    leftLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    
    // These client properties are the shared state that swapDevices reads and rewrites. "obj"
    // starts as the value label, so a new pair starts folded.
    leftBox.putClientProperty("box1", leftBox);
    leftBox.putClientProperty("box2", rightBox);
    leftBox.putClientProperty("obj", rightLabel);
    leftBox.putClientProperty("obj1", rightLabel);
    leftBox.putClientProperty("obj2", noInfoLabel);
    leftBox.putClientProperty("folded", new Boolean("true"));
    leftBox.putClientProperty("label", leftLabel);

    // Without listeners, the pair toggles only through direct swapDevices calls, for example with
    // a null event.
    if (toAddMouseListeners)
      {
      leftBox.addMouseListener(new BoxMouseListener(leftBox));
      rightBox.addMouseListener(new BoxMouseListener(rightBox));
      }

    leftBox.add(leftLabel);
    rightBox.add(rightLabel);
    }

  /**
   * Sets the plain borders; isZeroBox picks the ForZero variants, the same pair swapDevices picks
   * when "index" equals 0.
   */
  public static void setCustomBorder(DoubleSplitInfoBox dsibContainer, boolean isZeroBox)
    {
    if (!isZeroBox)
      {
      dsibContainer.leftBox.setBorder(WCBorderFactory.brdPlainLeft);
      dsibContainer.rightBox.setBorder(WCBorderFactory.brdPlainRight);
      }
    else
      {
      dsibContainer.leftBox.setBorder(WCBorderFactory.brdPlainLeftForZero);
      dsibContainer.rightBox.setBorder(WCBorderFactory.brdPlainRightForZero);
      }
    }

  public static void foldOtherBoxes(ArrayList dibs, DoubleSplitInfoBox ignoreThis)
    {
    DoubleSplitInfoBox dsib = null;
    Boolean unfolded = new Boolean("false");

    for (int i = 0; i < dibs.size(); ++i)
      {
      dsib = (DoubleSplitInfoBox)dibs.get(i);
      if (!dsib.equals(ignoreThis))
        {
        if (dsib.getLeftBox().getClientProperty("folded").equals(unfolded))
          {
          }
        }
      }
    
    }

  public Box getLeftBox()
    {
    return leftBox;
    }

  /**
   * Returns the first child, which is leftLabel as built; getComponent throws if the box has no
   * children.
   */
  public Object getLeftObject()
    {
    return leftBox.getComponent(0);
    }

  public Box getRightBox()
    {
    return rightBox;
    }

  public Object getRightObject()
    {
    // The right box's child is either the value label or the placeholder, whichever is currently
    // shown.
    return rightBox.getComponent(0);
    }

  /**
   * A null event is treated as a release on the left box. Any event whose source is not a Box
   * leaves the state unchanged.
   */
  public Component swapDevices(MouseEvent e)
    {
    Component res = null;
    Object source = null;

    if (e != null)
      {
      source = e.getSource();
      }
    else
      {
      source = this.getLeftBox();
      }
    
    if (source instanceof Box)
      {
      Box leftBox = this.getLeftBox();
      Box rightBox = this.getRightBox();
      
      Object o = leftBox.getClientProperty("obj");
      Object clientProperty = leftBox.getClientProperty("obj1");
      // Both labels are JLabels, so in practice the equality test picks the branch. After
      // construction "obj" is rightLabel, so the first call unfolds and shows the placeholder. The
      // second call finds "obj" equal to "obj2" and folds back.
      if (clientProperty.getClass().isAssignableFrom(o.getClass()) && !o.equals(leftBox.getClientProperty("obj2")))
        {
        // Removing before adding keeps exactly one child in the right box, so getRightObject stays
        // valid.
        rightBox.remove((Component) leftBox.getClientProperty("obj1"));
        rightBox.add((Component) leftBox.getClientProperty("obj2"));
        leftBox.putClientProperty("obj", leftBox.getClientProperty("obj2"));
        leftBox.setBorder(WCBorderFactory.brdSelectedLeft);
        rightBox.setBorder(WCBorderFactory.brdSelectedRight);
        leftBox.putClientProperty("folded", new Boolean("false"));
        }
      else
        {
        rightBox.remove((Component) leftBox.getClientProperty("obj2"));
        rightBox.add((Component) leftBox.getClientProperty("obj1"));
        leftBox.putClientProperty("obj", leftBox.getClientProperty("obj1"));
        // Requires an Integer "index" client property on the left box; the value 0 selects the
        // ForZero borders.
        leftBox.setBorder(!leftBox.getClientProperty("index").equals(new Integer(0)) ? WCBorderFactory.brdPlainLeft : WCBorderFactory.brdPlainLeftForZero);
        rightBox.setBorder(!leftBox.getClientProperty("index").equals(new Integer(0)) ? WCBorderFactory.brdPlainRight : WCBorderFactory.brdPlainRightForZero);
        leftBox.putClientProperty("folded", new Boolean("true"));
        }
      }
    
    return res;
    }
  
  /**
   * The event position and theBox are not used; a release on either box toggles the whole pair.
   */
  private class BoxMouseListener extends MouseAdapter
    {
    final Box theBox;
    BoxMouseListener(Box b)
      {
      super();
      theBox = b;
      }

    public void mouseReleased(MouseEvent e)
      {
      DoubleSplitInfoBox.this.me.swapDevices(e);
      }
    }
  }
