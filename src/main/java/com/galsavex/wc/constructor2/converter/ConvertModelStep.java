/*
 * Wizard step that creates a new model, wires up the three converters that fill it and launches
 * the conversion, with ten stage labels where the bold one marks the current stage. init must run
 * before exec. It persists the model and opens a log writer shared by all converters. It then
 * configures ConvertMetaData, ConvertSpecData and ConvertCartridges from the master's steps data
 * map and hands the latter two to ConvertMetaData, the only one started here. startProcess locks
 * the wizard buttons, and stopProcess closes the log, unlocks them and moves on.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaObjectCreator;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This class creates convert model step view
 */
public class ConvertModelStep implements MasterStep{

	private ConvertMetaDataMasterDialog master;

	private ConvertMetaData cmd;
	private ConvertSpecData csd;
	private ConvertCartridges cc;

	/**
	 * The persisted model object, created once in init and reused when the step is re-entered,
	 * then stored in the steps data under "model".
	 */
	private MetaObject createObj;

	private JPanel convertModelView;
	private JLabel description;
	/**
	 * One label per conversion stage, where the index is the stage number given to
	 * selectCurrentStep; 6 and 7 are the report and XML stages, enabled in init from the user's
	 * choices.
	 */
	private JLabel[] stages = new JLabel[10];
	private JPanel labelsPanel;

	private int progressMax;
	/**
	 * Value of the overall progress bar when this step first initialised; -1 means it has not been
	 * recorded yet.
	 */
	private int allProgressStart = -1;

	private String modelName;
	private Integer id;

	/**
	 * Index of the label currently shown in bold; starting at 0 gives the first selection a label
	 * to reset.
	 */
	private int lastSelectedStep = 0;

	/**
	 * Log writer opened in init and shared by all three converters; stopProcess closes it.
	 */
	private BufferedWriter w;

	public ConvertModelStep(ConvertMetaDataMasterDialog master) {

		this.master = master;
		initView();
	}

	private void initView() {

		convertModelView = new JPanel();
		convertModelView.setBorder(new TitledBorder(LocaleResources.getString("convert_model_step")));

		description = new JLabel("");

		stages[0] = new JLabel(LocaleResources.getString("converter.tables"));
		stages[1] = new JLabel(LocaleResources.getString("converter.tableFields"));
		stages[2] = new JLabel(LocaleResources.getString("converter.tableIndexes"));
		stages[3] = new JLabel(LocaleResources.getString("converter.layers"));
		stages[4] = new JLabel(LocaleResources.getString("converter.aspects"));
		stages[5] = new JLabel(LocaleResources.getString("converter.facts"));
		stages[6] = new JLabel(LocaleResources.getString("converter.reports"));
		stages[7] = new JLabel(LocaleResources.getString("converter.xmls"));
		stages[8] = new JLabel(LocaleResources.getString("converter.fcs"));
		stages[9] = new JLabel(LocaleResources.getString("converter.gcs"));

		labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridBagLayout());
		// Stages 0-5 fill the first column in rows 0-5, and stages 6-9 go in a second column in
		// rows 0-3.
		labelsPanel.add(stages[0], new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		labelsPanel.add(stages[1], new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		labelsPanel.add(stages[2], new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		labelsPanel.add(stages[3], new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		labelsPanel.add(stages[4], new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		labelsPanel.add(stages[5], new GridBagConstraints(0, 5, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		labelsPanel.add(stages[6], new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		labelsPanel.add(stages[7], new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		labelsPanel.add(stages[8], new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		labelsPanel.add(stages[9], new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));

		convertModelView.setLayout(new GridBagLayout());
		convertModelView.add(description, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		convertModelView.add(labelsPanel, new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 0, 0));

	}

	public JPanel getView() {

		return convertModelView;
	}

	public Object getViewData() {

		return null;
	}

	public Object getStepData() {

		return null;
	}

	/**
	 * Starts the conversion and returns no result. When init failed, FALSE keeps the wizard on
	 * this step.
	 */
	public Object exec() {

		if (cmd == null || csd == null)
			return Boolean.FALSE;
		startProcess();
		return null;

	}

	public void undo() {

	}

	public void init() {

		// Connection placed in the steps data by an earlier step and passed to all three
		// converters.
		Connection con = (Connection) master.getStepsData().get("conn");
		
		// Only the first call creates and persists a model; re-entering the step keeps the same id
		// and ConvertMetaData, so no second model is made. If create fails, cmd stays null and
		// exec returns FALSE.
		if (cmd == null) {
			// create model
			MetaObject m = MetaObjectCreator.getMetaObjectByType(MetaObjectTypes.MODEL);
			try {
				id = (Integer) Kernel.getInstance().getSuperMetaModelManager().create(m);
			} catch (MetaException mde) {
				mde.printStackTrace();
				Kernel.getInstance().showError(mde);
				return;
			}
			// Reloads the model by its new id so createObj is the stored object that update writes
			// back below.
			createObj = MetaObject.getMetaObject(m.getMetaObjectType(), id, Kernel.getInstance()
					.getSuperMetaModelManager());
			cmd = new ConvertMetaData();
		}
		
		String modelFPath = (String) master.getStepsData().get("modelField");
		String formXMLPath = (String) master.getStepsData().get("form2xmlField");
		
		String name = (String) master.getStepsData().get("logFileName");
		
		Object p = null;
		try {
			// Log file named by the user, written in the Cp1251 charset.
			OutputStreamWriter pw = new OutputStreamWriter(new FileOutputStream(name), "Cp1251");
			w = new BufferedWriter(pw);
		} catch (Exception e) {
		}
		
		
		cmd.setDebugWriter(w);
		cmd.setModelFilePath(modelFPath);
		cmd.setForm2xmlFilePath(formXMLPath);
		// cmd has to be initialised before its model name is read on the next line.
		cmd.init(con, Kernel.getInstance().getSuperMetaModelManager(), id);

		modelName = cmd.getModelName();
		((ModelValue) createObj).setName(modelName);
		((ModelValue) createObj).setValid(true);

		// Saves the model's name and valid flag; if this fails, csd is cleared so exec refuses to
		// start.
		try {
			Kernel.getInstance().getSuperMetaModelManager().update(createObj);
		} catch (MetaException mde) {
			mde.printStackTrace();
			Kernel.getInstance().showError(mde);
			csd = null;
			return;
		}

		// Later steps read the created model from this key.
		master.getStepsData().put("model", createObj);

		String reportPlugin = (String) master.getStepsData().get("reportPath");
		String guiPlugin = (String) master.getStepsData().get("guiPath");
		String processPlugin = (String) master.getStepsData().get("procPath");

		csd = new ConvertSpecData();
		csd.setModelPaths(modelFPath, formXMLPath);
		csd.setDebugWriter(w);
		csd.init(con, reportPlugin, processPlugin, guiPlugin, (ModelValue) createObj);
		// The user's report and XML choices enable the matching stage label and tell csd which
		// part to run; they are set before csd.getMaxNum is read for the progress total.
		Boolean b = (Boolean) master.getStepsData().get("convertReport");
		stages[6].setEnabled(b);
		csd.setConvertReport(b);
		b = (Boolean) master.getStepsData().get("convertXML");
		stages[7].setEnabled(b);
		csd.setConvertXML(b);

		// Only cmd is started in startProcess, so csd and cc are handed to it here.
		cmd.setConvertSpecData(csd);
		
		Boolean isOld = (Boolean) master.getStepsData().get("oldCart");
		Boolean isGeeCrs = (Boolean) master.getStepsData().get("geeCrs");
		Object fc1 = master.getStepsData().get("fc1");
		Object fc2 = master.getStepsData().get("fc2");
		Object fc3 = master.getStepsData().get("fc3");

		Object fc4 = master.getStepsData().get("fc4");
		
		String gfType = (String) master.getStepsData().get("gfType");

		cc = new ConvertCartridges();
		cc.setModelPaths(modelFPath, formXMLPath);
		cc.setDebugWriter(w);
		cc.init(con, fc1, fc2, fc3, fc4, isOld, gfType, isGeeCrs);
		// Stages 8 and 9 and both cartridge conversions are always enabled, whatever the user
		// chose.
		b = true;
		stages[8].setEnabled(b);
		cc.setConvertFC(b);
		b = true;
		stages[9].setEnabled(b);
		cc.setConvertGC(b);
		cmd.setConvertCartridges(cc);

		description.setText(LocaleResources.getString("message.convertModelDscr_1") + modelName + LocaleResources.getString("message.convertModelDscr_2"));

		// Total work units for the step, for example 40 + 12 + 8 = 60 when cmd counts 40, csd 12
		// and cc 8.
		progressMax = cmd.getNumOfTotal() + csd.getMaxNum() + cc.getMaxNum();

		Kernel.getInstance().getConvertController().setStep(this);

		// The first visit records where the overall bar stood, and a later visit rewinds it there
		// so progress from an earlier run is not counted twice.
		if (allProgressStart == -1)
			allProgressStart = master.getAllProgress().getValue();
		else
			master.getAllProgress().setValue(allProgressStart);

	}

	public void setProgressMax(int pMax) {

		progressMax = pMax;
	}

	public int getProgressMax() {

		return progressMax;
	}
	
	public double getProgressPart() {
		
		return 0.83;
	}

	public void startProcess() {

		// Navigation stays locked while the conversion runs, until stopProcess releases it.
		master.timeProcess = true;
		master.getNextButton().setEnabled(false);
		master.getPrevButton().setEnabled(false);
		master.getCancelButton().setEnabled(false);

		cmd.start();
	}

	public void stopProcess() {

		// Closing the shared writer ends the log for all three converters.
		try {
			if (w != null)
				w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		master.timeProcess = false;
		
		master.getNextButton().setEnabled(true);
		master.getPrevButton().setEnabled(true);
		master.getCancelButton().setEnabled(true);

		master.nextStep();

	}

	/**
	 * Unbolds the previously selected stage label and bolds label r, using that label's font name
	 * and size; r must be 0-9.
	 */
	public void selectCurrentStep(int r) {

		Font f = stages[lastSelectedStep].getFont();
		stages[lastSelectedStep].setFont(new Font(f.getName(), Font.PLAIN, f
				.getSize()));
		stages[r].setFont(new Font(f.getName(), Font.BOLD, f
				.getSize()));
		
		lastSelectedStep = r;
	}

}
