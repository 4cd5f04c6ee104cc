/*
 * Provides the wizard step that shows which cartridge kinds will be converted and starts the
 * ConvertCartridges thread. init fetches that thread from the master's step data under key "cc",
 * takes its total as the progress maximum and then registers itself with the convert controller,
 * which sizes the progress bars from that maximum. Pressing start disables navigation and starts
 * the thread; the controller's stopProcess call re-enables Next and Prev. exec, undo and the data
 * getters do nothing.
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

public class ConvertCartridgesStep implements MasterStep {

    private ConvertMetaDataMasterDialog master;

    /**
     * Null until init reads it from the master's step data.
     */
    private ConvertCartridges cc;

    private JPanel convertCartridgesView;

    private JLabel description;

    private JLabel convertFC;

    private JLabel convertGC;

    private JPanel labelsPanel;

    private JButton startButton;

    private JButton stopButton;

    /**
     * Set from cc.getMaxNum in init; the controller can raise it later through
     * correctStepProgress.
     */
    private int progressMax;

    public ConvertCartridgesStep(ConvertMetaDataMasterDialog master)
    {
	this.master = master;
	initView();
    }

    private void initView()
    {
	convertCartridgesView = new JPanel();
	convertCartridgesView.setBorder(new TitledBorder(
		"Конвертация графических картриджей"));

	description = new JLabel("");

	convertFC = new JLabel("Семантические картриджи");
	convertGC = new JLabel("Графические картриджи");

	labelsPanel = new JPanel();
	labelsPanel.setLayout(new GridBagLayout());

	labelsPanel.add(convertFC, new GridBagConstraints(0, 0, 1, 1, 1.0,
		1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		new Insets(2, 5, 2, 5), 0, 0));

	labelsPanel.add(convertGC, new GridBagConstraints(0, 1, 1, 1, 1.0,
		1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		new Insets(2, 5, 2, 5), 0, 0));

	startButton = new JButton("Выполнить");
	startButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e)
	    {
		startProcess();
	    }
	});

	stopButton = new JButton("Остановить");
	stopButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e)
	    {
		// Resets only the buttons; nothing here touches the conversion thread.
		stopButton.setEnabled(false);
		startButton.setEnabled(true);
		master.getNextButton().setEnabled(false);
		master.getPrevButton().setEnabled(true);
	    }
	});

	convertCartridgesView.setLayout(new GridBagLayout());

	convertCartridgesView.add(description, new GridBagConstraints(0, 0, 2,
		1, 1.0, 1.0, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

	convertCartridgesView.add(labelsPanel, new GridBagConstraints(0, 1, 2,
		1, 1.0, 1.0, GridBagConstraints.CENTER,
		GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 0, 0));

	// The stop button's x-weight of 100 takes up nearly all spare width, pushing both buttons to
	// the right edge.
	convertCartridgesView.add(stopButton, new GridBagConstraints(0, 2, 1,
		1, 100.0, 1.0, GridBagConstraints.EAST,
		GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

	convertCartridgesView.add(startButton, new GridBagConstraints(1, 2, 1,
		1, 1.0, 1.0, GridBagConstraints.EAST,
		GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    }

    public JPanel getView()
    {
	return convertCartridgesView;
    }

    public Object getViewData()
    {
	return null;
    }

    public Object getStepData()
    {
	return null;
    }

    /**
     * Returns null without working; the conversion starts from the start button instead.
     */
    public Object exec()
    {
	return null;
    }

    public void undo()
    {

    }

    public void init()
    {
	stopButton.setEnabled(false);
	startButton.setEnabled(true);
	master.getNextButton().setEnabled(false);

	// A missing "cc" entry leaves cc null and the next use fails; an entry of another type throws
	// ClassCastException.
	cc = (ConvertCartridges) master.getStepsData().get("cc");

	description
		.setText("<html>На данном этапе происходит конвертация следующих элементов:</html>");

	// Must come before setStep, because the controller reads getProgressMax while sizing the
	// progress bars.
	progressMax = cc.getMaxNum();

	Kernel.getInstance().getConvertController().setStep(this);

	// A disabled, greyed label marks a cartridge kind that will be skipped.
	convertFC.setEnabled(cc.isConvertFC());

	convertGC.setEnabled(cc.isConvertGC());
    }

    public void setProgressMax(int progressMax)
    {
	this.progressMax = progressMax;
    }

    public int getProgressMax()
    {
	return progressMax;
    }

    public double getProgressPart()
    {
	// The share of overall progress this step takes: the controller divides progressMax by it, so
	// a maximum of 30 makes the overall bar 200.
	return 0.15;
    }

    public void startProcess()
    {
	startButton.setEnabled(false);
	master.getNextButton().setEnabled(false);
	master.getPrevButton().setEnabled(false);
	// A Thread can be started only once; starting cc a second time throws
	// IllegalThreadStateException.
	cc.start();
    }

    /**
     * Leaves start disabled and frees navigation so the wizard can move on.
     */
    public void stopProcess()
    {
	startButton.setEnabled(false);
	master.getNextButton().setEnabled(true);
	master.getPrevButton().setEnabled(true);
    }
}
