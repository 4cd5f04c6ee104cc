/*
 * Tiles every internal frame of the desktop pane. Up to three frames are stacked at full width,
 * each one equal share of the height. More frames go into three equal-width columns: the first two
 * get xLine frames each from top to bottom, and the third column takes the rest. Each frame is
 * un-maximised before its bounds are set, and any exception goes to errorMe.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

import javax.swing.JInternalFrame;

public class TopToBottomWindowAction extends GraphAbstractAction {

   public void action(ActionEvent p) {
      try {
         JInternalFrame[] inFrame = Graph.it().getGen().desktopPane.getAllFrames();

         if(inFrame.length > 3) {
            int xPos = 0;
            int yPos = 0;
            int xSize = 0;
            int ySize = 0;
            int xCntr = 0;
            // Frames divided by three, rounded half up. Example: 7 frames give 2.83, so 2; 8
            // frames give 3.17, so 3.
            int xLine = (int)(((float)inFrame.length / 3.0) + 0.5);

            xSize = Graph.it().getGen().desktopPane.getWidth() / 3;
            ySize = Graph.it().getGen().desktopPane.getHeight() / xLine;

            for(int i = 0; i < 2; i++)
               for(int j = 0; j < xLine; j++){
                  // Filled column by column: indices 0 to xLine-1 go in the left column, and the
                  // next xLine go in the middle one.
                  xCntr = i * xLine + j;
                  inFrame[xCntr].setMaximum(false);
                  xPos = i * xSize;
                  yPos = j * ySize;
                  inFrame[xCntr].setBounds(xPos,    // xPos
                                           yPos,    // yPos
                                           xSize,   // xSize
                                           ySize    // ySize
                  );
               } // for j --- for i

            // The third column always holds at least one frame for any count above three. Example:
            // 7 frames give columns of 2, 2 and 3, so frames in the third column are shorter.
            ySize = Graph.it().getGen().desktopPane.getHeight() / (inFrame.length - (2 * xLine));

            for(int i = 0; i < inFrame.length - (2 * xLine); i++) {
                inFrame[2 * xLine + i].setMaximum(false);
                xPos = 2*xSize;
                yPos = i * ySize;
                inFrame[2 * xLine + i].setBounds(xPos,    // xPos
                                                 yPos,    // yPos
                                                 xSize,   // xSize
                                                 ySize    // ySize
                );
            } // for i
         } else {
            int x = 0;
            int y = 0;
            int mx = 0;
            int my = 0;

            mx = Graph.it().getGen().desktopPane.getWidth();
            // Integer division can leave a few pixels unused at the bottom.
            my = Graph.it().getGen().desktopPane.getHeight() / inFrame.length;

            for(int i = 0; i < inFrame.length; i++) {
               inFrame[i].setMaximum(false);
               x = 0;
               y = i * my;
               inFrame[i].setBounds(x, y, mx, my);
   	      }
         } // if --- else
      } catch(Exception e) {
        Graph.it().errorMe(e, "3661f40f977270f0", null);
      }
   }

   public void change(GraphEvent p) {
      if(p.getSig("22ce3e745000cf3")){
         if(Graph.it().getGen().desktopPane.getAllFrames().length > 0)
            setIsOn(true);
         else
            setIsOn(false);
      }
   }
}
