/*
 * Adapts a ClientDialogContext to FinanceUtilContext by forwarding each call to it, so finance
 * code can run inside a client dialog.
 */
package com.galsavex.wc.util.finance;

import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;

/**
 * Контекст финансовых расчетов клиентской процедуры: данные берутся через контекст диалога.
 */
public class ClientDialogFinanceUtilContext implements FinanceUtilContext {

    private final ClientDialogContext ctx;

    public ClientDialogFinanceUtilContext(ClientDialogContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public DataAccessInterface getDataAccess() throws Exception {
        // Each access obtained here should be returned through closeDataAccess, which hands it
        // back to the same context.
        return ctx.getDataAccess();
    }

    @Override
    public void closeDataAccess(DataAccessInterface dai) {
        ctx.closeDataAccess(dai);
    }

    @Override
    public FactSourceInterface getFactSource(Object factDscrId) throws Exception {
        return ctx.getFactSource(factDscrId);
    }

    @Override
    public void closeFactSource(FactSourceInterface fsi) {
        // Unlike closeDataAccess, a null fact source is ignored, so a caller may close one after a
        // failed open.
        if (fsi != null) {
            ctx.closeFactSource(fsi);
        }
    }

    @Override
    public Object getModelId() {
        return ctx.getModelId();
    }

    @Override
    public MetaModelClientManager getMmm() {
        return ctx.getMmm();
    }
}
