/*
 * Request wizard for sending a survey or technical plan; it reuses the base navigation and
 * registers the plan-sending page under the CADNUMS_PAGE id, plus its own finish page.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.FinishMpPage;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.SendMpPage;

/**
 * Оболочка для мастера отправки межевого/технического плана.
 * 
 */
public class SendWizardMpUI extends RequestWizardUI {
    
    protected String getBaseTitle() {
        return "Отправка межевого/технического плана";
    }
    
    @Override
    protected void addCadnumPage(RequestParams requestParams) {
        // Requires a RequestParamsSendMp instance, otherwise it throws ClassCastException during
        // initComponents.
        RequestParamsSendMp requestParamsSendMp = (RequestParamsSendMp) requestParams;
        addWizardPanel(new SendMpPage(requestParamsSendMp.getAdditionDocsData()),
                RequestPage.CADNUMS_PAGE);
    }
    
    @Override
    protected void addFinishPage(RequestParams requestParams) {
        addWizardPanel(new FinishMpPage(this, (RequestParamsSendMp) requestParams, errors),
                RequestPage.FINISH_PAGE);
    }
}
