/*
 * Closes every internal frame on the desktop except the one holding the current graphic panel,
 * using each frame's default close action.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
 * Закрыть все окна, кроме активного.
 * 
 */
public class CloseAllButActiveWindowAction extends AbstractAction
{
	public void actionPerformed(ActionEvent e)
	{
		// The array is taken once before any frame closes, so closing frames does not change the
		// loop.
		JInternalFrame[] frames = Graph.it().getGen().desktopPane.getAllFrames();

		for (int i = 0; i < frames.length; i++)
		{
			// When there is no current panel, no frame is spared and all of them close.
			if (!(Graph.it().getCPane() != null && Graph.it().getCPane().getMyWCInternalFrame() == frames[i]))
				frames[i].doDefaultCloseAction();
		}
	}
}
