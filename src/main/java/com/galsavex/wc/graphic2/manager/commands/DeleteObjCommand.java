/*
 * Wraps the deletion of one graphic object as an undoable command. actionPerformed records a clone
 * with the undo manager, then deletes through the shared undo functions. unexecute restores the
 * object through the same helper. The semantics flag and panel given at construction are passed on
 * each deletion.
 */
package com.galsavex.wc.graphic2.manager.commands;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.main.UndoManager;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.event.ActionEvent;

public class DeleteObjCommand extends Command{

	private final GraphicObject grObj;
	private final UndoManager undoManager;
	private final GraphicPanel grPanel;
	private final boolean isDelSemantics;
	
	public DeleteObjCommand(UndoManager undoManager, 
			GraphicObject grObj, boolean _isDelSemantics, GraphicPanel _grPanel){		
		System.out.print("DeleteObjCommand.DeleteObjCommand(constructor): ");
		this.grObj = grObj;
		this.undoManager = undoManager;
		this.isDelSemantics = _isDelSemantics;
		this.grPanel = _grPanel;
	}
	
	public void actionPerformed(ActionEvent e){		
		System.out.print("DeleteObjCommand.actionPerformed: ");		
		try{
			// A clone is recorded only for a null object or one with a graph id of zero or more. A
			// negative id skips recording, but the object is still deleted.
			if (grObj == null || grObj.getGraphId() >= 0) 
				undoManager.addToCommandList((DeleteObjCommand) this.clone());
			this.execute();
		}catch(Exception ex){
			// Any failure in cloning or deleting is reported through errorMe and not rethrown.
			Graph.it().errorMe(ex, "18c2eba5cbe40ca7", null);
		}		
	}
	
	public void execute(){
		Graph.it().getGen().undoFuncs.deleteObject(this.grObj, isDelSemantics, grPanel);
	}
	
	public void unexecute(){
		System.out.print("DeleteObjCommand.unexecute: ");		
		Graph.it().getGen().undoFuncs.undeleteObject(this.grObj);
	}
	
	public void viewProcedureResult(){}
}
