/*
 * Base panel for the editor's tabs, giving each access to the SqlEditor and its shared model;
 * subclasses load a root in updateView, write edits back in submit, and may build a new root in
 * createSqlRoot.
 */
package com.galsavex.wc.sqleditor.view;

import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqleditor.model.SEModel;
import com.galsavex.wc.sqlmodel.SQLRoot;

import javax.swing.JPanel;

public abstract class SEView extends JPanel {
	private SqlEditor editor = null;
	
	protected SEView(SqlEditor editor) {
		this.editor = editor;
	}
	
	protected SqlEditor getEditor() {
		return editor;
	}
	
	protected SEModel getModel() {
		return editor.getModel();
	}
	
	public abstract void createSqlRoot();
	public abstract boolean updateView(SQLRoot root);
	public abstract boolean submit();
}
