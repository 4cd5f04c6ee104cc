/*
 * Mouse adapter whose press and release handlers only cast the event source to the report panel
 * type and do nothing with it; clicks are ignored.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PointsActionsAdapter extends MouseAdapter {

   public void mousePressed(MouseEvent me) {
      // The cast throws ClassCastException if the listener is attached to any other kind of
      // component.
      AbstractSpecificRGP org = (AbstractSpecificRGP) me.getSource();
   }

   public void mouseReleased(MouseEvent me) {
      AbstractSpecificRGP org = (AbstractSpecificRGP) me.getSource();
   }

   public void mouseClicked(MouseEvent me) {
   }

}
