/*
 * Cascades the desktop's internal frames, sizing each one and stepping them 20 pixels apart.
 * change enables the action only while at least one frame exists.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

import javax.swing.JInternalFrame;

public class CascadeWindowsAction extends GraphAbstractAction {
	


	@Override
	public void action(ActionEvent e) {

		try {
			JInternalFrame frames[] = Graph.it().getGen().desktopPane.getAllFrames();
			for (int i = frames.length - 1; i >= 0; i--) {
				// For 3 frames on an 800 by 600 desktop, each frame becomes 760 by 560, and frames
				// 2, 1 and 0 are placed at offsets 0, 20 and 40.
				int winHeight = Graph.it().getGen().desktopPane.getHeight() - (20 * (frames.length - 1));
				int winWidth = Graph.it().getGen().desktopPane.getWidth() - (20 * (frames.length - 1));
				frames[i].setSize(winWidth, winHeight);
				frames[(frames.length - 1) - i].setLocation(20 * i, 20 * i);
				frames[i].setIcon(false);
			}
		} catch (Exception err) {Graph.it().errorMe(err, "f34430006bea033", null);}
		
	}

		@Override
	public void change(GraphEvent e) {
		if (e.getSig("47a3509e9226c064")) {
			if (  Graph.it().getGen().desktopPane.getAllFrames().length > 0   ) this.setIsOn(true);
			else this.setIsOn(false);
		}
	}
	

}
