/*
 * Request wizard for sending additional documents; it uses the base navigation but puts a
 * document-sending page under the CADNUMS_PAGE id and uses its own finish page.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.FinishAdditionDocsPage;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.SendAdditionDocsPage;

import java.awt.Dimension;

/**
 * Оболочка для мастера отправки дополнительных документов
 * 
 */
public class SendWizardAdditionDocsUI extends RequestWizardUI {
    
    protected String getBaseTitle() {
        return "Отправка дополнительных документов";
    }
    
    @Override
    public void initLayout() throws Exception {
        super.initLayout();
        // Set after super.initLayout so this size replaces whatever the base layout chose.
        setPreferredSize(new Dimension(800, 600));
    }
    
    @Override
    protected void addCadnumPage(RequestParams requestParams) {
        // The parameters must be a RequestParamsSendAdditionDocs instance; any other RequestParams
        // subtype fails here with ClassCastException while the pages are built.
        RequestParamsSendAdditionDocs requestParamsSendMp = (RequestParamsSendAdditionDocs) requestParams;
        addWizardPanel(new SendAdditionDocsPage(requestParamsSendMp.getAdditionDocsData()),
                RequestPage.CADNUMS_PAGE);
    }
    
    @Override
    protected void addFinishPage(RequestParams requestParams) {
        // Needs the same parameter type as addCadnumPage, and for the same reason.
        addWizardPanel(
                new FinishAdditionDocsPage(this, (RequestParamsSendAdditionDocs) requestParams, errors),
                RequestPage.FINISH_PAGE);
    }
}
