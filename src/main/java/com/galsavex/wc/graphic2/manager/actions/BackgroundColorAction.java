/*
 * Lets the user pick the shared background color in a color dialog preset to the current color,
 * then redraws the current panel.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;

public class BackgroundColorAction extends AbstractAction {

	public BackgroundColorAction() {
	}

	public void actionPerformed(ActionEvent e) {
		// Nothing happens, not even the dialog, unless Graph.it().is(false) is true.
		if (Graph.it().is(false) == false)
			return;

		GraphicPanel cPane = Graph.it().getCPane();
		new JColorChooser(Color.cyan);
		// JColorChooser.showDialog returns null when the dialog is cancelled; the old color stays then.
		Color color = JColorChooser.showDialog(Graph.it().frame, "Color Dialog", Graph.it().getGen().backgroundColor);
		if (color != null)
			Graph.it().getGen().backgroundColor = color;

		// The panel is redrawn even after a cancel.
		cPane.draw(7);
	}

}
