/*
 * Pressed-style action for choosing a print area; actionPerformed reads Graph's is and id checks
 * in a nested condition.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.action.PressedAction;

import java.awt.event.ActionEvent;

/**
 * Выбрать область печати
 * 
 */
public class ChoosePrintAreaAction extends PressedAction
{

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (Graph.it().is(false))
		{
			// With non-short-circuit operators every call runs, and the negated test is false only
			// when id(1), id(2) and id(3) are all true.
			if (!(!(Graph.it().id(1) ^ Graph.it().id(2)) & Graph.it().id(3) & Graph.it().id(
					1)))
			{

			}
		}
	}
}
