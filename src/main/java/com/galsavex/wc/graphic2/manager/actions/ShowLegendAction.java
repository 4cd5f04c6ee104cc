/*
 * Shows or hides the legend dialog and keeps three things in step: the dialog's visibility, the
 * hide-legend flag in Graph.it().optionsValue and the action's pressed state. A property listener
 * reacts to pressedState changes, and the dialog's close button hides it and unpresses the action.
 * action(null) restores visibility from the saved flag. The dialog is built lazily around the
 * layer manager's legend panel.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.lnavigator.LegendPanel;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.PHDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ShowLegendAction extends GraphPressedAction
{
	PHDialog legendDialog  = null;
	
	public ShowLegendAction()
	{
		super();
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only pressedState changes fired by this action are handled: FALSE hides the
				// dialog and records it as hidden, TRUE shows it and clears the flag.
				if (evt.getSource()==ShowLegendAction.this && evt.getPropertyName()=="pressedState") {
					if (evt.getNewValue()==Boolean.FALSE) {
						if (evt.getSource()==ShowLegendAction.this) {
							ShowLegendAction.this.getLegendDialog().setVisible(false);
							Graph.it().optionsValue.setIsHideLegendPanel(true);
						}
					}
					else if (evt.getNewValue()==Boolean.TRUE) {
						ShowLegendAction.this.getLegendDialog().setVisible(true);
						Graph.it().optionsValue.setIsHideLegendPanel(false);
					}
				}
			}});
	}
	
	/**
	 * Creates the dialog on first use, registering the legend panel in panelsBases by its type and
	 * reusing the panel's own PHTabbedPane.
	 */
	private PHDialog getLegendDialog() {
		if (legendDialog==null) {
			LegendPanel tempPanel = Graph.it().getLayerManager().getLegendPanel();
			Graph.it().panelsBases.put(tempPanel.getType(), tempPanel);
			legendDialog = PHDialog.getInstance(Graph.it().frame, "LegendPanel", tempPanel.getPHTabbedPane());
			// Closing hides the dialog, saves it as hidden and clears the switched state.
			legendDialog.getCloseButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					legendDialog.setVisible(false);
					Graph.it().optionsValue.setIsHideLegendPanel(true);
					ShowLegendAction.this.setIsSwitched(false);
				}});
		}
		return legendDialog;
	}

	@Override
	public void action(ActionEvent e)
	{
		// A non-null event leaves the dialog alone in this method; a null event shows or hides it
		// according to the saved hide-legend flag.
		if (e==null)
			getLegendDialog().setVisible(!Graph.it().optionsValue.getIsHideLegendPanel());
	}

	@Override
	public void change(GraphEvent event) {
		if (event.getSig("67fd15e994f49883")) {
			this.setIsOn(Graph.it().is(false) && event.getOld() == Graph.it().getCPane().getMMap());
			// Reads the field directly so that an event arriving before first use does not create
			// the dialog; the switched state stays false until the dialog exists and is visible.
			this.setIsSwitched(legendDialog!=null && legendDialog.isVisible());
		}
	}
}
