/*
 * Request parameters backed by a SendMpData section, which supplies the region and the mp flag.
 * Unlike RequestParamsSendAdditionDocs, the application number stays null.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.SendMpData;

/**
 * Параметры подачи запроса по предоставлению документов
 * @see SendMpData
 */
public class RequestParamsSendMp extends RequestParams {
    /**
     * This section is not saved, loaded or copied by the base class.
     */
    private SendMpData additionDocsData = new SendMpData();

    @Override
    public String getAppDocsRegion() {
        return additionDocsData.getRegion();
    }

    @Override
    public String getAppDocsNumber() {
        return null;
    }

    public SendMpData getAdditionDocsData() {
        return additionDocsData;
    }

    public boolean isMp() {
        return additionDocsData.isMp();
    }

    public void setMp(boolean mp) {
        additionDocsData.setMp(mp);
    }
}
