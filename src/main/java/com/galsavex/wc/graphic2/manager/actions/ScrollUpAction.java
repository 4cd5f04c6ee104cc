/*
 * Swing action whose handler only checks Graph.it().is(false) and returns, changing no state
 * either way.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ScrollUpAction extends AbstractAction
{                
    public void actionPerformed(ActionEvent e)
    {      
        if (!Graph.it().is(false))
            return;
    }
}
