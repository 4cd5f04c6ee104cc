/*
 * Wizard step that shows a static message and runs CreateBank on its own thread. init reads the
 * bank settings, cartridge rows, flags and model id gathered by earlier steps from the master's
 * step data and configures a new CreateBank. It also registers this step with the
 * ConvertController and sizes the progress scale from the bank's work total. exec then disables
 * the wizard buttons and starts the thread, and stopProcess re-enables them and moves the wizard
 * to the next step.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/*
 * Шаг создания банка
 */
public class CreateBankStep implements MasterStep {

    ConvertMetaDataMasterDialog master;
    private JPanel createBankView;

    private JLabel description;
    
    private CreateBank cb;
    
    // максимально разрешенное значение шкалы
    private int progressMax = 100;
    
    // начальное значение шкалы всего процесса при старте шага
    private int allProgressStart = -1;
    

    public CreateBankStep(ConvertMetaDataMasterDialog MASTER) {
        master = MASTER;
        initView();
    }

    
    private void initView() {
        createBankView = new JPanel();
        createBankView.setBorder(new TitledBorder(LocaleResources.getString("convert_bank_step")));

        description = new JLabel(LocaleResources.getString("message.createBank"));
        description.setHorizontalAlignment(SwingConstants.CENTER);

        createBankView.setLayout(new GridBagLayout());

        createBankView.add(description,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new
                Insets(25, 5, 2, 5), 0, 0));
    }

    public JPanel getView() {
        return createBankView;
    }

    public Object getViewData() {
        return null;
    }
    
    public Object getStepData() {
        return null;
    }
    
    public Object exec() {
        startProcess();
        return null;
    }

    public void init() {
        // A new CreateBank is built on every init because a Thread can be started only once, so
        // init must come before each exec; the step data must hold Vector rows and non-null
        // Boolean and Integer values under these keys, or the casts and unboxing throw.
        cb = new CreateBank();
        cb.setBankName((String)master.getStepsData().get("bankNameField"));
        cb.setDbms((String)master.getStepsData().get("dbmsType"));
        cb.setDatasource((String)master.getStepsData().get("dataSourceField"));
        cb.setFactVector((Vector)master.getStepsData().get("factData"));
        cb.setGraphicVector((Vector)master.getStepsData().get("graphicData"));
        cb.setCreateFC(((Boolean)master.getStepsData().get("createFC")).booleanValue());
        cb.setCreateGC(((Boolean)master.getStepsData().get("createGC")).booleanValue());
        cb.init(Kernel.getInstance().getSuperMetaModelManager(), ((Integer)master.getStepsData().get("modelId")).intValue());
        progressMax = cb.getNumOfTotal();
        Kernel.getInstance().getConvertController().setStep(this);
        // Re-entering the step puts the overall bar back to where it stood on first entry, so a
        // repeated pass is not counted twice.
        if (allProgressStart == -1) {
            allProgressStart = master.getAllProgress().getValue();
        } else {
            master.getAllProgress().setValue(allProgressStart);
        }
    }

    public void setProgressMax(int maximum) {
        progressMax = maximum;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public double getProgressPart() {
        return 0.91;
    }

    public void undo() {}


    public void startProcess() {
        // timeProcess is set and all three buttons are disabled before the thread starts, so the
        // user cannot leave the step while the bank is being created.
        master.timeProcess = true;
        master.getNextButton().setEnabled(false);
        master.getPrevButton().setEnabled(false);
        master.getCancelButton().setEnabled(false);
        cb.start();
    }

    public void stopProcess() {
        master.timeProcess = false;
        master.getNextButton().setEnabled(true);
        master.getPrevButton().setEnabled(true);
        master.getCancelButton().setEnabled(true);

        master.nextStep();
    }
    
}
