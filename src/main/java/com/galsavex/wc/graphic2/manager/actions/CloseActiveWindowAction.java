package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.main.WCInternalFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JInternalFrame;

/**
 * Закрыть активное окно. Делает тоже, что и обычное закрытие окна
 * (например, с помощью кнопки X).
 * 
 */
public class CloseActiveWindowAction extends GraphAbstractAction
{

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#action(java.awt.event.ActionEvent)
	 */
	@Override
	public void action(ActionEvent e)
	{
		if (Graph.it().is(false))
		{
			WCInternalFrame window = Graph.it().getGen().activeWindow;

			// Runs the frame's normal close handling, as the X button does.
			window.doDefaultCloseAction();

			// If the close handling left activeWindow set, nothing more is done.
			if (Graph.it().getGen().activeWindow != null)
			{
				return;
			}

			// Take the frame list after closing, so the closed frame is not made active again.
			JInternalFrame[] frames = Graph.it().getGen().desktopPane.getAllFrames();

			window.dispose();
			Graph.it().getGen().activeWindow = null;

			// The loop does not break, so the last WCInternalFrame in the array becomes active.
			for (int i = 0; i < frames.length; i++)
			{
				if (frames[i] instanceof WCInternalFrame)
				{
					WCInternalFrame frame = ((WCInternalFrame)frames[i]);
					Graph.it().getGen().activeWindow = frame;

					Component[] comps = frame.getContentPane().getComponents();

					for (int j = 0; j < comps.length; j++)
					{
						if (comps[j] instanceof GraphicPanel)
						{
						}
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	@Override
	public void change(GraphEvent evt)
	{
		// Enabled only while is(false) holds and the event's old value is the current pane's map.
		if (evt.getSig("67fd15e994f49883"))
			setIsOn(Graph.it().is(false) && evt.getOld() == Graph.it().getCPane().getMMap());
	}

}
