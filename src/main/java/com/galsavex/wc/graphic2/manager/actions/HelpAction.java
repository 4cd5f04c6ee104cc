/*
 * Swing action whose actionPerformed does nothing, so triggering it has no effect.
 */
package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpAction extends AbstractAction 
{
	public void actionPerformed(ActionEvent ae)
	{
	}
}
