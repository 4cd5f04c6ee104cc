/*
 * Modal search-and-replace dialog that works on whatever SnrTarget was last passed to setTarget.
 * The search field and the case and regular-expression check boxes feed target.search, and the
 * replace field feeds target.replace. setTarget must be called before any button is pressed or
 * escapeAction runs, because every action uses target without a null check. Replace searches first
 * when the target reports no search yet; otherwise it replaces and moves to the next match.
 * Replace All resets the target's search state, then alternates search and replace until search
 * returns false.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.snr.SnrTarget;
import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SnrDialog extends EscapeDialog {

	private JTextField searchText = new JTextField(40);
	private JTextField replaceText = new JTextField(40);
	private JCheckBox caseCheck = new JCheckBox(); 
	private JCheckBox regexpCheck = new JCheckBox(); 
	private SnrTarget target;
	/**
	 * The bundle comes from the ReportApplet singleton while the fields are set up, so that
	 * instance must exist before this dialog is built.
	 */
	private ResourceBundle res = ReportApplet.getInstance().options.resources;

	public SnrDialog(Frame parent){
		super(parent, true);
		setTitle(res.getString("snr.title"));

		JPanel col = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Labels use RELATIVE so each one is next-to-last in its row, and fields use REMAINDER so
		// each one ends the row; every label/field pair therefore forms one row, with extra width
		// shared 0.2 to 0.8.
		c.gridwidth=GridBagConstraints.RELATIVE;
		c.weightx = 0.2;
		GridBagConstraints cl = new GridBagConstraints();
		cl.gridwidth = GridBagConstraints.REMAINDER;
		cl.fill = GridBagConstraints.HORIZONTAL;
		cl.insets = new Insets(0, 5, 0, 5);
		cl.weightx = 0.8;
		col.add(new JLabel(res.getString("snr.label.search")), c);
		col.add(searchText, cl);
		caseCheck.setText(res.getString("snr.casesensitive"));
		// An empty label fills the label column so the check box lines up under the search field.
		col.add(new JLabel(), c);
		col.add(caseCheck, cl);
		regexpCheck.setText(res.getString("snr.regexp"));
		col.add(new JLabel(), c);
		col.add(regexpCheck, cl);
		col.add(new JLabel(res.getString("snr.label.replace")), c);
		col.add(replaceText, cl);

		JButton search_btn = new JButton(res.getString("snr.btn.search"));
		search_btn.addActionListener(searchAction);
		JButton replace_btn = new JButton(res.getString("snr.btn.replace"));
		replace_btn.addActionListener(replaceAction);
		JButton replaceall_btn = new JButton(res.getString("snr.btn.replaceall"));
		replaceall_btn.addActionListener(replaceAllAction);
		JButton close_btn = new JButton(res.getString("button.close"));
		close_btn.addActionListener(getEscapeAction());
		JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 3));
		buttons.add(search_btn);
		buttons.add(replace_btn);
		buttons.add(replaceall_btn);
		buttons.add(close_btn);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(col, BorderLayout.CENTER);
		contentPane.add(buttons, BorderLayout.AFTER_LINE_ENDS);

		// Pressing Enter runs a search.
		getRootPane().setDefaultButton(search_btn);

		pack();
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Clears the target's search state before hiding, so the next Replace starts with a fresh
	 * search instead of replacing an old match.
	 */
	protected void escapeAction(){
		target.clearSearch();
		setVisible(false);
	}
	public void setTarget(SnrTarget target){
		this.target = target;
	}

	private Action searchAction = new AbstractAction(){
		public void actionPerformed(ActionEvent evt) {
			String search = searchText.getText();
			// An empty search string does nothing, so no call reaches the target.
			if ( search == null || search.length() <= 0 )
				return;
			// A false result means no further match was found, and the user gets the end-of-search
			// message.
			if ( !target.search(search, caseCheck.isSelected(), regexpCheck.isSelected()) ) {
				JOptionPane.showMessageDialog(SnrDialog.this, res.getString("snr.searchend"));
			}
		}
	};
	
	private Action replaceAction = new AbstractAction(){
		public void actionPerformed(ActionEvent evt) {
			// Until the target has searched, a Replace click only finds a match, so text is
			// replaced only after a match has been found.
			if ( !target.hasSearched() ) {//search first
				searchAction.actionPerformed(evt);
				return;
			}
			//replace
			target.replace(replaceText.getText());
			//and go to next
			searchAction.actionPerformed(evt);
		}
	};

	private Action replaceAllAction = new AbstractAction(){
		public void actionPerformed(ActionEvent evt) {
			String search = searchText.getText();
			if ( search == null || search.length() == 0 )
				return;
			// The search state is reset so the loop starts fresh instead of continuing from an
			// earlier match; the loop ends only when search returns false.
			target.clearSearch();
			while ( target.search(search, caseCheck.isSelected(), regexpCheck.isSelected()) ) {
				target.replace(replaceText.getText());
			}
		}
	};

}
