/*
 * De-iconifies every internal frame on the desktop pane, and keeps itself enabled only while that
 * pane holds at least one frame.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

import javax.swing.JInternalFrame;

public class RestoreWindowAction extends GraphAbstractAction
{
    public void action(ActionEvent e)
    {
        try
        {
            JInternalFrame allFrames[] = Graph.it().getGen().desktopPane.getAllFrames();
            for (int f = 0; f < allFrames.length; f++) 
            {
                // setIcon may throw PropertyVetoException, which the catch reports; frames after
                // the failing one are left as they are.
                allFrames[f].setIcon(false);
            }
        }
        catch (Exception e1)
        {Graph.it().errorMe(e1, "32727eab856cbbf1", null);}        
    }

    public void change(GraphEvent ge)
    {
        if (ge.getSig("2968fe4e8ac731c3"))
        {
            if (Graph.it().getGen().desktopPane.getAllFrames().length > 0) 
            {
                setIsOn(true);
            }
            else setIsOn(false);
        }
    }
}
