/*
 * Shows a dialog of checkboxes that edits the print options held in a PrintSettingsValue passed in
 * by the caller. jbInit copies each flag from that object into its checkbox. Only the OK button
 * writes the checkbox states back into the same object and then disposes the dialog. The other
 * button disposes without writing anything. The caller sees any change only by reading its own
 * PrintSettingsValue afterwards.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.PrintSettingsValue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class PrintSettingsDialog extends JDialog {

	JPanel panel1 = new JPanel();
	JCheckBox jCheckBox1 = new JCheckBox();
	JCheckBox jCheckBox2 = new JCheckBox();
	JCheckBox jCheckBox3 = new JCheckBox();
	JCheckBox jCheckBox4 = new JCheckBox();
	JCheckBox jCheckBox5 = new JCheckBox();
	JCheckBox jCheckBox6 = new JCheckBox();
	JCheckBox jCheckBox7 = new JCheckBox();
	JCheckBox jCheckBox8 = new JCheckBox();
	JCheckBox jCheckBox9 = new JCheckBox();
	JCheckBox jCheckBox10 = new JCheckBox();
	GridLayout gridLayout1 = new GridLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton jButton2 = new JButton();
	JButton jButton3 = new JButton();
	GridLayout gridLayout2 = new GridLayout();
	
	/**
	 * Held for the dialog's lifetime; OK writes into this same object.
	 */
	PrintSettingsValue psv;
	
	public PrintSettingsDialog(Frame wnd, String title, boolean modal, PrintSettingsValue pv) {
		super(wnd, title, modal);
		this.psv = pv;
		// If jbInit throws, the error goes to errorMe and pack is skipped, so the dialog keeps
		// whatever was set up before the failure.
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			Graph.it().errorMe(ex , "79548c1d95d8960b", null);
		}
	}


	void jbInit() throws Exception {
    // pack in the constructor replaces this size once jbInit completes.
    this.setSize(new Dimension(422, 220));
		panel1.setLayout(gridLayout1);
		setNames();
		jCheckBox1.setSelected(psv.isDrawFrame());
		
		jCheckBox2.setSelected(psv.isDrawMeasure());

		jCheckBox3.setSelected(psv.isDrawBoundCoord());

		jCheckBox4.setSelected(psv.isDrawScale());

		jCheckBox5.setSelected(psv.isDrawTitle());

		// The page-number box is disabled but still shows the stored flag, so OK writes that flag
		// back unchanged.
		jCheckBox6.setEnabled(false);
		jCheckBox6.setSelected(psv.isDrawPageNumber());

		jCheckBox7.setSelected(psv.isDrawLegend());

  jCheckBox8.setSelected(psv.isDrawPoints());

  jCheckBox9.setSelected(psv.isDrawScript());

  jCheckBox10.setSelected(psv.isDrawLineLen());
		// With six rows, GridLayout derives two columns for the eleven components added below.
		// They fill row by row, so the button panel ends up in the left cell of the sixth row.
		gridLayout1.setRows(6);
		gridLayout1.setColumns(2);
		jButton2.setText("ОК");//ok
		jButton2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton2_actionPerformed(e);
			}
		});
		jButton3.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton3_actionPerformed(e);
			}
		});
		jPanel2.setLayout(gridLayout2);
		gridLayout2.setHgap(10);
		gridLayout2.setVgap(10);
		getContentPane().add(panel1);
		// The order of these adds fixes each box's place in the grid. jCheckBoxN pairs with the
		// same flag here and in jButton2_actionPerformed.
		panel1.add(jCheckBox1, null);
		panel1.add(jCheckBox2, null);
		panel1.add(jCheckBox3, null);
		panel1.add(jCheckBox4, null);
		panel1.add(jCheckBox5, null);
		panel1.add(jCheckBox6, null);
		panel1.add(jCheckBox7, null);
		panel1.add(jCheckBox8, null);
		panel1.add(jCheckBox9, null);
		panel1.add(jCheckBox10, null);
		panel1.add(jPanel2, null);
		jPanel2.add(jButton2, null);
		jPanel2.add(jButton3, null);
	}

	/**
	 * Copies every checkbox back into psv, using the same pairing that jbInit used to read them.
	 */
	void jButton2_actionPerformed(ActionEvent e) {
		psv.setDrawFrame(jCheckBox1.isSelected());
		psv.setDrawMeasure(jCheckBox2.isSelected());
		psv.setDrawBoundCoord(jCheckBox3.isSelected());
		psv.setDrawScale(jCheckBox4.isSelected());
		psv.setDrawTitle(jCheckBox5.isSelected());
		psv.setDrawPageNumber(jCheckBox6.isSelected());
    psv.setDrawLegend(jCheckBox7.isSelected());
    psv.setDrawPoints(jCheckBox8.isSelected());
    psv.setDrawScript(jCheckBox9.isSelected());
    psv.setDrawLineLen(jCheckBox10.isSelected());
		this.dispose();
	}

	void jButton3_actionPerformed(ActionEvent e) {
		this.dispose();
	}

  public void setNames() {

  }
	
	
}
