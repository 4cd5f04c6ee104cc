/*
 * Leaves object editing: unlocks undo/redo, drops the kept active object, clears the current
 * object's state, fires a property change and redraws, then runs the default point-choice action.
 * Modes 377 and 378 differ in the signal and redraw argument, and 378 also clears the map's active
 * object. It also holds a lazily built save chooser and a byte copy helper.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

public class FinishEditingObjectAction extends GraphAbstractAction {
	
	@Override
	public void action(final ActionEvent e) {
		if (Graph.it().is(false)) {
			if (Graph.it().historyPanel != null) {
				Graph.it().historyPanel.lockUndoRedo(false);
			}
			
			GraphicPanel gp = Graph.it().getCPane();
			if (gp.getEditingMode() == 377) {
				NewObjKeeper.setActiveObject(null, gp.getMMap(), -1);
				if (gp.getCurGraphObj() != null) {
					gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
				}
				Graph.it().getPCS().firePropertyChange("5ee29288a0ac189e",
					gp.getMMap(), gp);
				gp.draw(2);
			} else if (gp.getEditingMode() == 378) {
				NewObjKeeper.setActiveObject(null, gp.getMMap(), -1);
				if (gp.getCurGraphObj() != null) {
					gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
				}
				if (gp.getMMap().getActiveObject() != null) {
					gp.getMMap().setActiveObject(null);
				}
				gp.draw(10);
				Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e",
					gp.getMMap(), gp.getCurGraphObj());
			} else { // неподходящий режим редактирования
				try {
					// Any other mode is reported to errorMe through a caught exception, and the
					// default action below still runs.
					throw new Exception("Incorrect mode for action");
				} catch (Exception ex) {
					Graph.it().errorMe(ex, "d0fc16bc7c42d1d" ,null);
				}
			}
			//установить "pointsChoiceAction" УМОЛЧАНИЕ
			Graph.it().getPointsChoiceAction().actionPerformed(null);
		}
	}
	
	/**
	 * Built on first use, starting in the generator's last opened directory; reusing it keeps the
	 * directory the user last visited.
	 */
	private JFileChooser fc = null;

	/**
	 * Returns the chosen file, or null when the save dialog is cancelled or closed.
	 */
	private File fileDialog() {
		if (fc == null){
			fc = new JFileChooser();
			fc.setCurrentDirectory(Graph.it().getGen().lastOpenedDir);
		}
		int returnVal = fc.showSaveDialog(Graph.it().frame);
		if (returnVal == JFileChooser.APPROVE_OPTION)
			return fc.getSelectedFile();
		else
			return(null);
	}
	
	/**
	 * Copies one byte per read and write call; an existing destination file is overwritten.
	 */
	private static void copy(final String source_name, final String dest_name)
			throws IOException {
		File source_file = new File(source_name);
		File destination_file = new File(dest_name);
		FileInputStream source = new FileInputStream(source_file);
		FileOutputStream destination = new FileOutputStream(destination_file);
		int b;
		while ((b = source.read()) != -1) {
			destination.write(b);
		}
		source.close();
		destination.close();
	}

	@Override
	public void change(final GraphEvent ev) {
		if (ev.getSig("669dbaf49133c139")) {
			// Enabled only while a current object exists and the panel is in mode 377 or 378, the
			// two modes action() handles.
			setIsOn(Graph.it().is(false)
					&&Graph.it().getCPane().getCurGraphObj()!=null
					&& (Graph.it().getCPane().getEditingMode() == 377
							|| Graph.it().getCPane().getEditingMode() == 378));
		}
	}
}
