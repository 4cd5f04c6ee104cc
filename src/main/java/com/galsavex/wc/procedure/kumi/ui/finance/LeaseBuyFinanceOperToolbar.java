package com.galsavex.wc.procedure.kumi.ui.finance;

/**
 * Панель инструментов вкладки финансирования для аренды с правом выкупа
 */
public class LeaseBuyFinanceOperToolbar extends FinanceOperToolbar {
    public LeaseBuyFinanceOperToolbar(FinanceOperController controller) {
        super(controller);
    }

    /**
     * Overridden with an empty body, so no checks are initialised for this toolbar.
     */
    @Override
    protected void initChecks(final FinanceOperController controller) {
    }
}
