/*
 * Connects a wizard page to a WizardDataPage through a ParamDialogConstructor for the enum P.
 * nextShow clears earlier highlighting and loads the data into the constructor. canNext saves back
 * only when the constructor reports its values as correct, so the data never takes values that
 * failed the check.
 */
package com.galsavex.wc.swing.dialog.wizard;

import com.galsavex.wc.swing.ParamDialogConstructor;
import com.galsavex.wc.util.swing.wizard.WizardDataPage;

/**
 * A wizard page of parameters P built with a ParamDialogConstructor: entering it loads the data
 * into the editors; Next checks their tests and saves them into the data.
 */
public abstract class AbstractPdcWizardPage<P extends Enum<P>> extends AbstractWizardPage {

    protected ParamDialogConstructor<P> pdc;
    protected WizardDataPage<P> data;

    protected AbstractPdcWizardPage(WizardDataPage<P> data, Class<P> paramClass) {
        this.data = data;
        this.pdc = new ParamDialogConstructor<P>(paramClass);
    }

    @Override
    public void nextShow() {
        pdc.clearHighlight();
        data.load(pdc);
    }

    @Override
    public boolean canNext() {
        // Returning false without saving keeps the wizard on this page and leaves the data
        // unchanged.
        if (!pdc.isCorrect())
            return false;
        data.save(pdc);
        return true;
    }
}
