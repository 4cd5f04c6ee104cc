/*
 * Shows the query tree as XML and parses edited XML back into the model; unlike the SQL view, this
 * text is always editable.
 */
package com.galsavex.wc.sqleditor.view;

import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.swing.component.SearchableTextArea;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

public class SEXmlView extends SEView {
	private SearchableTextArea textArea = null;
	
	public SEXmlView(SqlEditor editor) {
		super(editor);
		this.setName("XML");
		createGui();
	}
	
	private void createGui() {
		textArea = new SearchableTextArea();
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	public boolean updateView(SQLRoot root) {
		try {
			textArea.setText(getEditor().getDbmsClient().generateXml(root));
		} catch (Exception e) {
			getEditor().errorAny(e);
			return false;
		}
		return true;
	}
	
	public void createSqlRoot() {}

	public boolean submit() {
		String s = textArea.getText();
		
		SQLRoot r = null;
		
		// Empty text yields an empty SQLRoot; a parse error goes to errorAny and leaves r null, so
		// submit returns false.
		if (s.length() == 0)
			r = new SQLRoot();
		else {
			try {
				r = getEditor().getDbmsClient().parseXml(s);
			} catch (Exception e) {
				getEditor().errorAny(e);
			}
		}
		
		if (r == null)
			return false;
		
		// Only a root that differs from the model's current one is stored.
		if (!r.equals(getModel().getSQLRoot()))
			getModel().setSqlRoot(r);
		
		return true;
	}
}
