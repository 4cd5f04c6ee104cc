/*
 * Applies one affine transform to a list of graphic objects as an undoable move, and uses the
 * precomputed inverse to undo it. Each object is transformed, its cached copy refreshed, and then
 * saved through the map that owns its layer. Afterwards the first object's map has its selection
 * and active object cleared, listeners are notified with that object, and the panel redraws.
 * actionPerformed only records a clone with the undo manager and does not move anything itself.
 */
package com.galsavex.wc.graphic2.manager.commands;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.UndoManager;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.wcexception.WCException;

import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JOptionPane;

public class MoveObjsCommand extends Command{
	
	private final ArrayList grObjs;
	private final UndoManager undoManager;
	private final AffineTransform affineTransform;
	/**
	 * This stays null when the transform has no inverse; the constructor reports that error
	 * instead of throwing it.
	 */
	private AffineTransform inverseTransform = null;
	
	public MoveObjsCommand(UndoManager undoManager, 
			ArrayList grObjs, AffineTransform at){		
		this.grObjs = grObjs;
		this.undoManager = undoManager;
		this.affineTransform = at;
		try {
			// The inverse is computed once here, so undo applies it exactly; for example, a
			// translation by (10, -5) is undone by (-10, 5).
			inverseTransform = at.createInverse();
		} catch (NoninvertibleTransformException e) {
			Graph.it().errorMe(e, "aa4476de494299a", null);
		}
	}
	
	public void actionPerformed(ActionEvent e){		
		try{
			// With no undo manager, nothing is recorded and the call has no effect.
			if (undoManager != null)
				undoManager.addToCommandList((MoveObjsCommand) this.clone());
		}catch(Exception ex){
			Graph.it().errorMe(ex, "2259c82ae3dc49ae", null);
		}		
	}
	
	public void execute(){	
		moveObjects(true);
	}
	
	// Applies the transform (or its inverse) to every object and saves it
	private void moveObjects(boolean isForward){
		GraphicObject ret = null;
		for(int i = 0; i < grObjs.size(); i++){
			GraphicObject obj = (GraphicObject) grObjs.get(i);
			// The list must hold at least one object, because the first one is dereferenced after
			// the loop to reach its map and is sent as the event value.
			if(i == 0){
				ret = obj;
			}
			obj.moveAffine(isForward ? affineTransform : inverseTransform);
			// The bound is reset after the transform so the old extent is not reused.
			obj.resetBound();
			((MMap)obj.getParent().getParent()).changeObjectInCache(obj,
					((ClientLayerValue)obj.getParent()).getId(), true);
			// A failed save is reported for that object and the loop continues, so the other
			// objects are still moved and saved. A WCException is shown in a dialog built with the
			// ru locale; any other exception goes through errorMe.
			try {
				((MMap)obj.getParent().getParent()).saveObject(
						((ClientLayerValue)obj.getParent()).getId(), obj, null);
			} catch (Exception e) {
				if(e instanceof WCException)
					JOptionPane.showMessageDialog(Graph.it(), 
							((WCException)e).getMessageStack(new Locale("ru")), 
							"Сохранение объектов.", 
							JOptionPane.ERROR_MESSAGE);
				else
					Graph.it().errorMe(e, "43ab8df4a865d684", null);
			}
		}
		((MMap)ret.getParent().getParent()).clearSelection(true);
		((MMap)ret.getParent().getParent()).setActiveObject(null);
		// The map is reached as the parent of the first object's layer, and only that map is
		// cleared and named in the event.
		Graph.it().getPCS().firePropertyChange("6bb3ca2422bd1bf4", ret.getParent().getParent(), ret);
		Graph.it().getCPane().draw(0);
	}

	public void unexecute(){
		moveObjects(false);
	}
	
	public void viewProcedureResult(){
		
	}
}
