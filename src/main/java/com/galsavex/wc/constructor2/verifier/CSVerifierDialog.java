/*
 * Modal dialog for checking coordinate systems in the banks chosen in its list. The bound
 * calculation button runs a CSBoundCalculator over the selected banks. The OK action asks for an
 * XML file of reference systems, parses it, runs a CSVerifier over the same selection and opens
 * the result dialog when the verifier reports process type 1. Progress dialogs, workers and
 * listeners are built on first use and reused for later runs, and each progress dialog's cancel
 * calls stop on its own worker.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.constructor2.controller.CSBoundCalculator;
import com.galsavex.wc.constructor2.controller.CSBoundCalculatorListener;
import com.galsavex.wc.constructor2.view.CSFileParser;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.swing.ProcessListener;
import com.galsavex.wc.swing.dialog.ProgressDialog;
import com.galsavex.wc.swing.dialog.ProgressListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CSVerifierDialog extends VerifierDialog {
	private JFileChooser fc;

	public CSVerifierDialog(Frame owner) {
		super(owner);
		createGui();
	}

	@SuppressWarnings("serial")
	private void createGui() {
		setTitle("Проверка систем координат");
		forAllBox.setFocusPainted(false);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createTitledBorder("Банки"));
		mainPanel.add(new JScrollPane(banksList),
				BorderLayout.CENTER);
		mainPanel.add(forAllBox,
				BorderLayout.SOUTH);
		
		getOkAction().putValue(Action.NAME, "Проверка");
		getEscapeAction().putValue(Action.NAME, "Выход");
		
		JButton calcBound = new JButton("Расчет охватов");
		calcBound.addActionListener(new ActionListener() {
			// These fields live in the listener instance, so the progress dialog, calculator and
			// listeners are created on the first click with a selection and reused by every later
			// click.
			private ProgressDialog progressDialog;
			private CSBoundCalculator calc;
			private CSBoundCalculatorListener calcListener;
			private ProgressListener progressListener;

			@Override
			public void actionPerformed(ActionEvent e) {
				List<Integer> selectedBanks = getSelectedBankIds();
				// With no bank selected the click does nothing.
				if (selectedBanks.size() > 0) {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(
								CSVerifierDialog.this, 1);
						progressDialog.setTitle("Расчет охватов СК");
						progressListener = new ProgressListener() {
							@Override
							public void progressCanceled() {
								calc.stop();
							}
						};
						progressDialog.setProgressListener(progressListener);
						calc = new CSBoundCalculator();
						calcListener = new CSBoundCalculatorListener() {

							@Override
							public void setProgressMaximum(int process,
									int maximum) {
								progressDialog.getProgress(process).setMaximum(
										maximum);
							}

							@Override
							public void setCurrentProgress(int process,
									int current) {
								progressDialog.getProgress(process).setValue(
										current);

							}

							@Override
							public void setMessage(int process, String message) {
								progressDialog.getLabel(process).setText(
										message);
							}

							@Override
							public void emptyBound(int bankID, boolean result) {

							}

							@Override
							public void visibleProgress(boolean v1) {
								// true switches the progress dialog into working mode through
								// work(); false only hides it.
								if (v1) {
									progressDialog.work();
								} else {
									progressDialog.setVisible(v1);
								}
							}

							@Override
							public void endProcess(int type) {
								 
							}
						};
					}
					// init is repeated on every click so each run uses the current selection.
					calc
							.init(CSVerifierDialog.this, selectedBanks,
									calcListener, null);
					calc.run();
				}
			}
		});
		
		addButton(calcBound, 1);

		add(mainPanel, BorderLayout.CENTER);

		setModal(true);
		setSize(480, 280);
		setLocationRelativeTo(getParent());
	}

	@Override
	protected void okAction(ActionEvent e) {
		// The prompt appears before the file chooser on every OK press.
		JOptionPane
				.showMessageDialog(
						this,
						"Выберите файл с системами координат.",
						"Эталонная система координат",
						JOptionPane.INFORMATION_MESSAGE);

		// The chooser is created once and kept, so it reopens in the directory last used.
		if (fc == null) {
			fc = new JFileChooser();
			FileFilters.ExtensionFileFilter xmlFilter = new FileFilters.ExtensionFileFilter(
					"Координатные системы в XML", new String[] { "xml" });
			fc.addChoosableFileFilter(xmlFilter);
		}
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			if (file != null) {
				// The reference list is parsed before the bank selection is checked, so with no
				// bank selected the file is read but nothing is verified.
				List etalon = new CSFileParser().parse(this, file,
						false, false);
				// checkPD, verifier, verifierListener and verifierResultDialog are inherited
				// fields, built once here and reused across OK presses.
				if (checkPD == null) {
					checkPD = new ProgressDialog(CSVerifierDialog.this, 1);
					checkPD.setTitle("Проверка систем координат");
					ProgressListener cancelListener = new ProgressListener() {
						@Override
						public void progressCanceled() {
							verifier.stop();
						}
					};
					checkPD.setProgressListener(cancelListener);
					verifier = new CSVerifier();
					verifierListener = new ProcessListener() {
						@Override
						public void setProgressMaximum(int process, int maximum) {
							checkPD.getProgress(process).setMaximum(maximum);
						}

						@Override
						public void setCurrentProgress(int process, int current) {
							checkPD.getProgress(process).setValue(current);
						}

						@Override
						public void setMessage(int process, String message) {
							checkPD.getLabel(process).setText(message);
						}

						@Override
						public void visibleProgress(boolean v1) {
							if (v1) {
								checkPD.work();
							} else {
								checkPD.setVisible(v1);
							}
						}

						@Override
						@SuppressWarnings("unchecked")
						public void endProcess(int type) {
							// Only process type 1 leads to the result dialog; other types are
							// ignored.
							if (type == 1) {
								Map verifyResult = verifier.getResult();
								// The result dialog is created once and refilled by work on each
								// completed run.
								if (verifierResultDialog == null) {
									verifierResultDialog = new CSVerifierResultDialog(
											CSVerifierDialog.this);
								}
								verifierResultDialog.work(verifyResult);
							}
						}
					};
				}
				List<Integer> selectedBanks = getSelectedBankIds();
				if (selectedBanks.size() > 0) {
					((CSVerifier) verifier).init(etalon, selectedBanks,
							verifierListener);
					verifier.run();
				}
			}
		}
	}
}
