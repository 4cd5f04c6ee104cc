/*
 * Asks each internal frame on the desktop to close in turn, through doDefaultCloseAction, so each
 * frame's own close handling applies.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
 * Закрыть все окна по очереди.
 * 
 */
public class CloseAllWindowsOneByOneAction extends AbstractAction
{
	public void actionPerformed(ActionEvent e)
	{
		// The array is taken before the loop, so frames that go away while it runs are still
		// visited.
		JInternalFrame[] frames = Graph.it().getGen().desktopPane.getAllFrames();

		for (int i = 0; i < frames.length; i++)
		{
			frames[i].doDefaultCloseAction();
		}
	}
}
