/*
 * Dialog showing numProgs pairs of caption label and progress bar with painted text, which callers
 * update through getLabel and getProgress. The escape action becomes a stop button. After
 * confirmation it notifies the registered ProgressListener, but it does not hide the dialog
 * itself.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressDialog extends EscapeDialog {
	private ArrayList progresses;
	private ArrayList labels;
	private ProgressListener progressListener;
	private int numProgs = 1;

	public ProgressDialog(Frame f, int numProgs) {
		super(f);
		this.numProgs = numProgs;
		createGui();
	}

	public ProgressDialog(Dialog f, int numProgs) {
		super(f);
		this.numProgs = numProgs;
		createGui();
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	private void createGui() {
		// Each pair takes two grid rows, label above bar, and the height grows by 50 pixels per
		// pair: two pairs give 320 by 160.
		JPanel panel = new JPanel(new GridLayout(numProgs * 2, 1));
		panel.setBorder(BorderFactory.createTitledBorder("Состояние процесса"));
		progresses = new ArrayList(numProgs);
		labels = new ArrayList(numProgs);
		for (int i = 0; i < numProgs; i++) {
			JLabel l1 = new JLabel("");
			labels.add(l1);
			JProgressBar pb = new JProgressBar();
			pb.setStringPainted(true);
			progresses.add(pb);
			panel.add(l1);
			panel.add(pb);
		}

		getEscapeAction().putValue("Name", "Остановить");
		add(panel, BorderLayout.CENTER);
		setSize(320, 60 + numProgs * 50);
		setLocationRelativeTo(getParent());
	}

	public boolean work() {
		// Stop is enabled only when a listener is set, because escapeAction calls it directly.
		// work always returns true.
		getEscapeAction().setEnabled(progressListener != null);
		setVisible(true);
		return true;
	}

	@Override
	protected void escapeAction() {
		if (JOptionPane.showConfirmDialog(this, "Остановить процесс?",
				"Остановка процесса", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
			progressListener.progressCanceled();
	}

	/**
	 * index runs from 0 to numProgs - 1; ArrayList.get throws IndexOutOfBoundsException otherwise.
	 */
	public JProgressBar getProgress(int index) {
		return (JProgressBar) progresses.get(index);
	}

	public JLabel getLabel(int index) {
		return (JLabel) labels.get(index);
	}

}
