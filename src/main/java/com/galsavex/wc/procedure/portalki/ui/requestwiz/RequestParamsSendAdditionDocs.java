/*
 * Request parameters for sending additional documents. The application region, the application
 * number and the mp flag all come from a SendAdditionDocsData section, which the base class does
 * not save, load or copy.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.SendAdditionDocsData;

/**
 * Параметры подачи запроса по предоставлению дполнительных документов
 * @see SendAdditionDocsData
 */
public class RequestParamsSendAdditionDocs extends RequestParams {
    private SendAdditionDocsData additionDocsData = new SendAdditionDocsData();

    @Override
    public String getAppDocsRegion() {
        return additionDocsData.getRegion();
    }

    @Override
    public String getAppDocsNumber() {
        return additionDocsData.getReqNumber();
    }

    public SendAdditionDocsData getAdditionDocsData() {
        return additionDocsData;
    }

    public boolean isMp() {
        return additionDocsData.isMp();
    }

    public void setMp(boolean mp) {
        additionDocsData.setMp(mp);
    }
}
