/*
 * Base for undoable editor commands: a Swing action whose actionPerformed, execute, unexecute and
 * viewProcedureResult do nothing unless a subclass overrides them.
 */
package com.galsavex.wc.graphic2.manager.commands;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class Command extends AbstractAction{

	private boolean isReversible;

	public boolean getReversible(){
		return this.isReversible;
	}

	public void actionPerformed(ActionEvent e){}
	
	public void execute(){}
	
	public void unexecute(){}
	
	public void viewProcedureResult(){}
}
