/*
 * Toggles an objects dialog. The first run creates the ObjectsPanel, registers it in panelsBases
 * by type, wraps it in a PHTabbedPane and hosts that in a PHDialog on the main frame. Every run
 * flips visibility and sets the pressed state to match.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.ObjectsPanel;
import com.galsavex.wc.graphic2.manager.visual.PHDialog;
import com.galsavex.wc.graphic2.manager.visual.PHTabbedPane;
import com.galsavex.wc.swing.action.PressedAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowObjectsPanelAction extends PressedAction
{
	/**
	 * Set only when objectsPanel is still null, and reused for every later toggle.
	 */
	PHDialog objectsDialog = null;
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (Graph.it().objectsPanel == null)
		{
            Graph.it().objectsPanel = new ObjectsPanel();
			Graph.it().panelsBases.put(Graph.it().objectsPanel.getType(), Graph.it().objectsPanel);
            PHTabbedPane mainPane = PHTabbedPane.getInstance(Graph.it().objectsPanel);
            Graph.it().objectsPanel.setPHTabbedPane(mainPane);
			objectsDialog = PHDialog.getInstance(Graph.it().frame, "ObjectsPanel", mainPane);
			
			// The close button runs the action returned by getShowObjectsPanelAction, so closing
			// also updates the pressed state.
			objectsDialog.getCloseButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Graph.it().getShowObjectsPanelAction().actionPerformed(e);
				}});
		}
        // Visibility is captured before the flip, so the pressed state matches the dialog after
        // it.
        boolean visible = objectsDialog.isVisible();
        objectsDialog.setVisible(!visible);
		setPressed(!visible);
	}
}
