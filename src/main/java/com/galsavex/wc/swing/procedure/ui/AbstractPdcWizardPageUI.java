/*
 * Binds a wizard page to a WizardDataPage of enum parameters through one ParamDialogConstructor
 * made for the enum class. nextShow copies the data into it, and canNext copies it back after the
 * check passes.
 */
package com.galsavex.wc.swing.procedure.ui;

import com.galsavex.wc.swing.ParamDialogConstructor;
import com.galsavex.wc.util.swing.wizard.WizardDataPage;

/**
 * A procedure's wizard page of parameters P built with a ParamDialogConstructor: entering it
 * loads the data into the editors; Next checks their tests and saves them into the data.
 */
public abstract class AbstractPdcWizardPageUI<P extends Enum<P>> extends AbstractWizardUIPage {

    protected ParamDialogConstructor<P> pdc;
    protected WizardDataPage<P> data;

    protected AbstractPdcWizardPageUI(WizardDataPage<P> data, Class<P> paramClass) {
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
        // When the check fails, the page stays and the data is left as it was, because save is
        // skipped.
        if (!pdc.isCorrect())
            return false;
        data.save(pdc);
        return true;
    }
}
