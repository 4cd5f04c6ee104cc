/*
 * Swing action that holds a GraphicPanel in grPanel and tests that field for null when performed.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CompleteContourAction extends AbstractAction
{
	GraphicPanel grPanel;

	public void actionPerformed(ActionEvent e)
	{
		if (grPanel != null)
		{
		}
	}
}
