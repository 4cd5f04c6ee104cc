/*
 * Coordinates the conversion wizard's progress display and stop and error handling. setMaster must
 * come first, since most methods use the master dialog. setStep stores the current step and
 * rescales both progress bars. Progress reports move the step bar and the overall bar by the same
 * amount. Stop requests are forwarded to whichever known step type is current, and an error dialog
 * asks whether to go on.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;

import javax.swing.JOptionPane;

public class ConvertController {

    private boolean convertProcess = false;

    private int currentProgress = 0;

    private int progressSize = 1;

    private ConvertMetaDataMasterDialog master;

    private MasterStep currentStep;

    /**
     * The overall bar's maximum, which starts at 100 and is replaced on every setStep.
     */
    private int bigProgressMax = 100;

    public void setConvertProcess(boolean b)
    {
	convertProcess = b;
    }

    public void setConvertProcess(boolean b, String s)
    {
	convertProcess = b;
    }

    public void setConvertProcessError(boolean b)
    {

    }

    public void setConvertProcessError(boolean b, String s)
    {

    }

    public int getProgressSize()
    {
	return progressSize;
    }

    public int getCurrentProgress()
    {
	return currentProgress;
    }

    /**
     * Moves both bars by the same delta: step bar at 10 and num 25 gives dif 15, so an overall
     * value of 60 becomes 75. Always returns true.
     */
    public boolean conditionConvertProcess(int num)
    {
	int cur = master.getStepProgress().getValue();

	int dif = num - cur;

	master.getStepProgress().setValue(cur + dif);

	int cur1 = master.getAllProgress().getValue();

	master.getAllProgress().setValue(cur1 + dif);

	return true;
    }

    /**
     * Enlarges only the step's maximum, for example 30 plus 5 gives 35; the overall bar's maximum
     * stays as it is.
     */
    public void correctStepProgress(int add)
    {
	currentStep.setProgressMax(currentStep.getProgressMax() + add);

	master.getStepProgress().setMaximum(currentStep.getProgressMax());
    }

    private void initStepProgress()
    {
	master.getStepProgress().setMinimum(0);

	master.getStepProgress().setMaximum(currentStep.getProgressMax());

	// rescale the overall progress so that this step takes its share of it
	int step = (int) (currentStep.getProgressMax() / currentStep
		.getProgressPart());

	// The scale keeps the overall bar's filled fraction: progressMax 30 at part 0.15 gives 200,
	// scale 200/100 is 2.0, and a value of 50 becomes 100, still half.
	double scale = ((double) step) / bigProgressMax;

	bigProgressMax = step;

	int v = master.getAllProgress().getValue();

	master.getAllProgress().setMaximum(bigProgressMax);

	master.getAllProgress().setValue((int) (v * scale));

	master.getStepProgress().setValue(0);
    }

    /**
     * Only the four known step types receive the call; for any other type nothing happens.
     */
    protected void stopProcess()
    {
	if (currentStep instanceof ConvertModelStep)
	    ((ConvertModelStep) currentStep).stopProcess();

	if (currentStep instanceof ConvertSpecDataStep)
	    ((ConvertSpecDataStep) currentStep).stopProcess();

	if (currentStep instanceof ConvertCartridgesStep)
	    ((ConvertCartridgesStep) currentStep).stopProcess();

	if (currentStep instanceof CreateBankStep)
	    ((CreateBankStep) currentStep).stopProcess();
    }

    /**
     * Option 0 stops and option 1 continues; option 2 shows the errors and asks again recursively.
     * Closing the dialog returns -1, so it falls through to false.
     */
    public boolean isContinueProcessByError(String message, String errors)
    {
	Object[] options = {
		LocaleResources.getString("button.completed"),
		LocaleResources.getString("button.next"),
		LocaleResources.getString("button.viewMessage") };
	int n;
	n = JOptionPane
		.showOptionDialog(
			master,
			message,
			LocaleResources
				.getString("dialogTitle.convertProcessorError"),
			JOptionPane.DEFAULT_OPTION,
			JOptionPane.ERROR_MESSAGE, null, options, options[0]);

	switch (n)
	{
	case 0:
	    return false;
	case 1:
	    return true;
	case 2:
	    new ErrorDialog(Kernel.getInstance().getMainFrame(), errors)
		    .setVisible(true);
	    return isContinueProcessByError(message, errors);
	}
	return false;
    }

    public void setMaster(ConvertMetaDataMasterDialog master)
    {
	this.master = master;
    }

    public void setStep(MasterStep step)
    {
	this.currentStep = step;

	initStepProgress();
    }

    /**
     * The current step must be a ConvertModelStep, or the cast throws ClassCastException.
     */
    public void setProcessStepNum(int num)
    {
	((ConvertModelStep) currentStep).selectCurrentStep(num);
    }

}
