/*
 * Toggles a history dialog. The first run creates the HistoryPanel, registers it in panelsBases by
 * type, wraps it in a PHTabbedPane and places that in a PHDialog. Every run flips the dialog's
 * visibility and sets the switched state to match.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.HistoryPanel;
import com.galsavex.wc.graphic2.manager.visual.PHDialog;
import com.galsavex.wc.graphic2.manager.visual.PHTabbedPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowHistoryPanelAction extends GraphPressedAction
{
	/**
	 * Assigned only on the run that finds historyPanel null, and reused by every later toggle.
	 */
	PHDialog historyDialog = null;
	
	@Override
	public void action(ActionEvent e)
	{
		if (Graph.it().historyPanel == null)
		{
            Graph.it().historyPanel = new HistoryPanel();
			Graph.it().panelsBases.put(Graph.it().historyPanel.getType(), Graph.it().historyPanel);
            PHTabbedPane mainPane = PHTabbedPane.getInstance(Graph.it().historyPanel);
			Graph.it().historyPanel.setPHTabbedPane(mainPane);
			historyDialog = PHDialog.getInstance(Graph.it().frame, "HistoryPanel", mainPane);
			
			// Closing through the button goes back through getShowHistoryPanelAction, so the
			// switched state changes along with the visibility.
			historyDialog.getCloseButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Graph.it().getShowHistoryPanelAction().actionPerformed(e);
				}});
		}
        // Visibility is read before it is flipped, so setIsSwitched receives the new visibility.
        boolean visible = historyDialog.isVisible();
        historyDialog.setVisible(!visible);
		setIsSwitched(!visible);
	}

	@Override
	public void change(GraphEvent event) {
		if (event.getSig("3cfcb69f8b1ee838"))
			this.setIsOn(Graph.it().is(true));
	}
}
