/*
 * Toggles a debug dialog. The first run creates the DebugPanel, registers it in
 * Graph.it().panelsBases under its type, wraps it in a PHTabbedPane and places that in a PHDialog
 * owned by the main frame. Every run then flips the dialog's visibility and sets the pressed state
 * to match.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.DebugPanel;
import com.galsavex.wc.graphic2.manager.visual.PHDialog;
import com.galsavex.wc.graphic2.manager.visual.PHTabbedPane;
import com.galsavex.wc.swing.action.PressedAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowDebugPanelAction extends PressedAction
{
    /**
     * Assigned only on the run that finds Graph.it().debugPanel null, and reused by every later
     * toggle.
     */
    PHDialog debugDialog = null;

	@Override
    public void actionPerformed(ActionEvent e)
	{
		if (Graph.it().debugPanel == null)
		{
            Graph.it().debugPanel = new DebugPanel();
			Graph.it().panelsBases.put(Graph.it().debugPanel.getType(), Graph.it().debugPanel);
            PHTabbedPane mainPane = PHTabbedPane.getInstance(Graph.it().debugPanel);
			Graph.it().debugPanel.setPHTabbedPane(mainPane);
            debugDialog = PHDialog.getInstance(Graph.it().frame, "DebugPanel", mainPane);
			
			// The close button goes back through the action returned by getShowDebugPanelAction,
			// so closing uses the same toggle and pressed-state update rather than only hiding the
			// window.
			debugDialog.getCloseButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Graph.it().getShowDebugPanelAction().actionPerformed(e);
				}});
		}
        // Visibility is read before it is changed, so the pressed state set below always equals
        // the new visibility.
        boolean visible = debugDialog.isVisible();
        debugDialog.setVisible(!visible);
		setPressed(!visible);
	}

}
