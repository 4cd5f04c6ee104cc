/*
 * Wizard step that shows which extra conversions, reports/procedures and XML files, are enabled
 * and lets the user run them with a Start button. init takes the shared ConvertSpecData from the
 * master's steps data, sizes the progress from it and registers this step with the convert
 * controller. Start runs that object on its own thread, and stopProcess hands navigation back to
 * the wizard.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This class creates convert specify data step view
 */
public class ConvertSpecDataStep implements MasterStep {

	private ConvertMetaDataMasterDialog master;

	private ConvertSpecData csd;

	private JPanel convertSpecView;
	private JLabel description;
	private JLabel convertReportXML;
	private JLabel convertXML;
	private JPanel labelsPanel;

	private JButton startButton;
	private JButton stopButton;

	private int progressMax;

	public ConvertSpecDataStep(ConvertMetaDataMasterDialog master) {

		this.master = master;
		initView();
	}

	private void initView() {

		convertSpecView = new JPanel();
		convertSpecView.setBorder(new TitledBorder("Конвертация дополнительных элементов"));

		description = new JLabel("");

		convertReportXML = new JLabel("Отчеты и процедуры");
		convertXML = new JLabel("XML файлы");

		labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridBagLayout());
		labelsPanel.add(convertReportXML, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		labelsPanel.add(convertXML, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));

		startButton = new JButton("Выполнить");
		// Start begins the run on csd's own thread.
		startButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				startProcess();
			}
		});
		stopButton = new JButton("Остановить");
		// Stop only resets the buttons: Start enabled again, Next off and Prev on.
		stopButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				stopButton.setEnabled(false);
				startButton.setEnabled(true);
				master.getNextButton().setEnabled(false);
				master.getPrevButton().setEnabled(true);
			}
		});

		convertSpecView.setLayout(new GridBagLayout());
		convertSpecView.add(description, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		convertSpecView.add(labelsPanel, new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 0, 0));
		convertSpecView.add(stopButton, new GridBagConstraints(0, 2, 1, 1, 50, 1, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		convertSpecView.add(startButton, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

	}

	public JPanel getView() {

		return convertSpecView;
	}

	public Object getViewData() {

		return null;
	}

	public Object getStepData() {

		return null;
	}

	public void undo() {

	}

	/**
	 * Nothing runs here; the work starts from the Start button.
	 */
	public Object exec() {

		return null;

	}

	/**
	 * Expects the steps data to hold a ConvertSpecData under "csd" with its flags already set,
	 * since both the progress total and the label states come from it. Next stays disabled until
	 * the run ends.
	 */
	public void init() {

		stopButton.setEnabled(false);

		master.getNextButton().setEnabled(false);

		csd = (ConvertSpecData) master.getStepsData().get("csd");

		description
				.setText("<html>На данном этапе происходит конвертация вспомогательных элементов модели:</html>");

		progressMax = csd.getMaxNum();

		Kernel.getInstance().getConvertController().setStep(this);

		csd = (ConvertSpecData) master.getStepsData().get("csd");

		convertReportXML.setEnabled(csd.isConvertReport());
		convertXML.setEnabled(csd.isConvertXML());

	}

	public void setProgressMax(int pMax) {

		progressMax = pMax;
	}

	public int getProgressMax() {

		return progressMax;
	}

	public double getProgressPart() {

		return 0.42;
	}

	/**
	 * A new thread runs csd's run method, which calls execute(0). A Thread can be started only
	 * once, so starting the same csd again throws IllegalThreadStateException.
	 */
	public void startProcess() {

		startButton.setEnabled(false);

		master.getNextButton().setEnabled(false);
		master.getPrevButton().setEnabled(false);

		csd.start();
	}

	/**
	 * Start stays disabled, and the wizard may move on in either direction.
	 */
	public void stopProcess() {

		startButton.setEnabled(false);

		master.getNextButton().setEnabled(true);
		master.getPrevButton().setEnabled(true);

	}

}
