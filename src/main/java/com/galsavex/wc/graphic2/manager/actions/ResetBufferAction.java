/*
 * Undoes every step recorded by the undo manager of Graph.it().getGen(), redrawing the current
 * panel after each one. It then empties the command list and redraws each internal frame whose map
 * has the current panel's model id, then the current panel. Any exception goes to
 * Graph.it().errorMe.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.WCInternalFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

public class ResetBufferAction extends AbstractAction
{  
    public void actionPerformed(ActionEvent e)
    {      
        try
        {             
            // The count is read once, before the loop, so an index of 3 gives three undo calls and
            // three redraws, and an index of 0 skips the loop.
            int undosize= Graph.it().getGen().undoManager.getCurrentIndex();
            for (int i = 0; i < undosize; i++) {
                Graph.it().getGen().undoManager.undo(); 
                Graph.it().getCPane().draw(4);
            }
            
            Graph.it().getGen().undoManager.clearCommandList();

            // Redraw every open window that shows the current model
            JInternalFrame allFrames[] = Graph.it().getGen().desktopPane.getAllFrames();
            for (int f = 0; f < allFrames.length; f++) {
                if (((WCInternalFrame)allFrames[f]).getGraphicPanel().getMMap().getModelId() == Graph.it().getCPane().getMMap().getModelId()) {
                    ((WCInternalFrame)allFrames[f]).getGraphicPanel()
                    .draw(4);
                }
            }
            
            Graph.it().getCPane().draw(4);

        }
        catch (Exception ex)
        {Graph.it().errorMe(ex, "7a219fdd043f30d8", null);}
    }
}
