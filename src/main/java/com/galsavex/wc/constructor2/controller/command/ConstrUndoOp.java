/*
 * Holds the numeric command codes that tag constructor undo operations. EditFieldCommand uses
 * EDIT_METAOBJECT_FIELD to mark field edits on a metaobject. The constructor only passes the
 * target and the code on to UndoOp.
 */
package com.galsavex.wc.constructor2.controller.command;

import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

public class ConstrUndoOp extends UndoOp {

	/**
	 * Codes from 1000 up cover operations on whole metaobjects and their field values.
	 */
	public final static int EDIT_METAOBJECT_FIELD = 1000;
		
	public final static int CREATE_METAOBJECT = 1001;
	
	public final static int DELETE_METAOBJECT = 1002;
	
	/**
	 * Codes from 2000 up form a second group, the FE operations.
	 */
	public final static int FE_MOVE_RESIZE = 2000;
	
	public final static int FE_DELETE = 2001;
	
	public final static int FE_CREATE = 2002;
	
	public final static int FE_CHANGE_VALUE = 2003;
	
	public final static int FE_CHANGE_FIELD = 2004;
	
	public final static int FE_MOVE_TAB = 2005;
	
	public final static int FE_ATTACH_TO_GRID = 2006;
	
	public final static int FE_RESIZE_TO_GRID = 2007;
	
	public final static int FE_CHANGE_STYLE = 2008;
	
	public final static int FE_CHANGE_MULTILINE = 2009;
	
	public ConstrUndoOp(Undoable target, int command) {
		super(target	, command);
	}
	
	
}
