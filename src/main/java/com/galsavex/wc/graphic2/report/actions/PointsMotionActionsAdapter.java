/*
 * Mouse-motion adapter whose drag handler is empty, so drag events have no effect.
 */
package com.galsavex.wc.graphic2.report.actions;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class PointsMotionActionsAdapter extends MouseMotionAdapter {

   public void mouseDragged(MouseEvent me)   {
   }

}
