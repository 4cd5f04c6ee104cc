/*
 * Modal dialog that shows a table name read-only and lets the user edit its alias. work fills both
 * fields and blocks on setVisible until OK or Escape hides the dialog. It then returns the entered
 * alias, or null if the dialog was cancelled.
 */
package com.galsavex.wc.sqleditor;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SQLEFromPropertiesDialog extends EscapeDialogExt {

	private JTextField pseudo;
	private JTextField name;
	private String res;
	
	public SQLEFromPropertiesDialog(Frame parent) {
		super(parent);
		
		createGui();
	}

	private void createGui(){
		setTitle("Свойства");
		setModal(true);
		setLocationRelativeTo(getParent());
		
		JPanel info = new JPanel(new GridLayout(2,2));
		info.add(new JLabel("Имя таблицы:  "));
		name = new JTextField(); name.setEditable(false);
		info.add(name);
		info.add(new JLabel("Псевдоним таблицы:  "));
		pseudo = new JTextField();
		info.add(pseudo);
		info.setBorder(BorderFactory.createTitledBorder(""));

		add(info, BorderLayout.CENTER);
		
		pack();
	}
	
	public String work(String tableName, String pseudoName){
        name.setText(tableName);
        pseudo.setText(pseudoName);
        // Because the dialog is modal, this call returns only after okAction or escapeAction has
        // set res and hidden the dialog.
        setVisible(true);
        return res;
	}
	
	@Override
	protected void okAction(ActionEvent aev) {
		// The text is returned exactly as entered, so an empty alias comes back as an empty
		// string, not null.
		res = pseudo.getText();
		setVisible(false);
	}

	@Override
	protected void escapeAction() {
		res = null;
		setVisible(false);
		
	}
	
}
