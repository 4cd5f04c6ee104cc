/*
 * Toggles an info dialog. The first run creates the InfoPanel, registers it in panelsBases by
 * type, wraps it in a PHTabbedPane and hosts that in a PHDialog on the main frame. Each run flips
 * the dialog's visibility and sets the pressed state to the new value.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.InfoPanel;
import com.galsavex.wc.graphic2.manager.visual.PHDialog;
import com.galsavex.wc.graphic2.manager.visual.PHTabbedPane;
import com.galsavex.wc.swing.action.PressedAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowInfoPanelAction extends PressedAction
{
    /**
     * Assigned together with the panel on the first run only, and reused afterwards.
     */
    PHDialog infoDialog = null;

	@Override
    public void actionPerformed(ActionEvent e)
	{
		if (Graph.it().infoPanel == null)
		{
            Graph.it().infoPanel = new InfoPanel();
			Graph.it().panelsBases.put(Graph.it().infoPanel.getType(), Graph.it().infoPanel);
            PHTabbedPane mainPane = PHTabbedPane.getInstance(Graph.it().infoPanel);
			Graph.it().infoPanel.setPHTabbedPane(mainPane);
            infoDialog = PHDialog.getInstance(Graph.it().frame, "InfoPanel", mainPane);
			
			// The close button is routed through getShowInfoPanelAction, so closing runs the same
			// toggle and clears the pressed state.
			infoDialog.getCloseButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Graph.it().getShowInfoPanelAction().actionPerformed(e);
				}});
		}
        // Reading visibility first keeps the pressed state equal to the visibility after the flip.
        boolean visible = infoDialog.isVisible();
        infoDialog.setVisible(!visible);
		setPressed(!visible);
	}
}
