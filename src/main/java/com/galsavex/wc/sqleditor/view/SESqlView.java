/*
 * Shows the query as SQL text in the dialect of the model's current SqlSource and parses edited
 * text back into the model. Only standard sources can be edited; text shown for other sources is
 * read-only and ignored by submit.
 */
package com.galsavex.wc.sqleditor.view;

import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.swing.component.SearchableTextArea;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

public class SESqlView extends SEView {
	private SearchableTextArea textArea = null;
	
	public SESqlView(SqlEditor editor) {
		super(editor);
		this.setName("SQL");
		createGui();
	}
	
	private void createGui() {
		textArea = new SearchableTextArea();
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	/**
	 * Regenerates the text from r using the model's format type; returns false after errorAny if
	 * generation throws.
	 */
	public boolean updateView(SQLRoot r) {
		SqlSource sqlSource = getModel().getSqlSource();
		
		textArea.setEditable(sqlSource.isStandard());
		
		try {
			textArea.setText(getEditor().getDbmsClient().generateSql(
					sqlSource.getDbmsName(), r, getModel().getFormatType()));
		} catch (Exception e) {
			getEditor().errorAny(e);
			return false;
		}
		
		return true;
	}

	public void createSqlRoot() {}

	public boolean submit() {
		if (!textArea.isEditable())
			return true;
		
		String s = textArea.getText();
		
		SQLRoot r = null;
		// Empty text becomes an empty SQLRoot; a parse error leaves r null, so submit returns
		// false and the model is untouched.
		if (s.length() == 0)
			r = new SQLRoot();
		else {
			try {
				r = getEditor().getDbmsClient().parseSql(s);
			} catch (Exception e) {
				getEditor().errorAny(e);
			}
		}
		
		if (r == null)
			return false;
		
		if (!r.equals(getModel().getSQLRoot()))
			getModel().setSqlRoot(r);
		
		return true;		
	}
}
