/*
 * Shows a resizable dialog that lists procedure items, with an execute button and a close button.
 * Execute casts the selected entry to Command and runs execute, then viewProcedureResult, on it.
 * Closing only hides the dialog, so it can be shown again with its list intact. initProcedureList
 * swaps the list contents for a new vector without rebuilding the dialog.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.commands.Command;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ProcedureFrame extends EscapeDialog {

  private Vector procedureItems;

	private JScrollPane jScrollPane1 = new JScrollPane();
  private JList procedureList;
	JList jList1 = new JList<>();
	JButton exeButton = new JButton();
	JButton escapeButton = new JButton();

	public ProcedureFrame(Vector procedureItems, JFrame jfr) {
		super(jfr);
		this.procedureItems = procedureItems;
		try {
			jbInit();
		} catch(Exception e) {
			Graph.it().errorMe(e , "56c0d6ad683755b7", null);
		}
	}
	
	/**
	 * Hides rather than disposes, so the instance and its list stay reusable.
	 */
	public void escapeAction() {
		setVisible(false);
	}

	private void jbInit() throws Exception {
		this.setTitle("Процедуры");
		this.setSize(400,200);
		this.setResizable(true);
    // Each element of the vector must be a Command, because exeButton_actionPerformed casts the
    // selection.
    procedureList = new JList(procedureItems);
		exeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				exeButton_actionPerformed(e);
			}
		});
		// The close button shares the action returned by getEscapeAction.
		escapeButton.addActionListener(getEscapeAction());
		getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(procedureList, null);
		exeButton.setText(Graph.it().getResourceBundle().getString("graph.res.execute"));
		escapeButton.setText("\u0417\u0430\u043a\u0440\u044b\u0442\u044c");
		JPanel jpnl1 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 7));
		jpnl1.add(exeButton, null);
		jpnl1.add(escapeButton, null);
		getContentPane().add(jpnl1, BorderLayout.SOUTH);
	}

	void exeButton_actionPerformed(ActionEvent e) {
    // With no selection the button does nothing.
    if (procedureList.getSelectedValue() != null) {
      ((Command)procedureList.getSelectedValue()).execute();
      ((Command)procedureList.getSelectedValue()).viewProcedureResult();
    }
	}

  /**
   * Replaces the whole model; its elements must also be Commands.
   */
  void initProcedureList(Vector procedureItems) {
    procedureList.setModel(new DefaultComboBoxModel(procedureItems));
  }
}
