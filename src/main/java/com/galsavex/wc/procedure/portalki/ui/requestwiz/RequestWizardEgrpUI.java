/*
 * Request wizard variant with its own title that works on RequestParamsEGRP. It installs the EGRP
 * cadnums and finish pages. When the cadnums data reports isFixRubricCodeDoc, the wizard moves
 * from the login page straight to the cadnums page; every other step defers to the parent.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.CadnumsDataEGRP;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.CadnumsPageEGRP;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.FinishEgrpPage;

import org.jetbrains.annotations.Nullable;

public class RequestWizardEgrpUI extends RequestWizardUI {
    protected String getBaseTitle() {
        return "Запрос из ЕГРН";
    }

    /**
     * Перейти на следующую страницу мастера
     *
     * @param currId         текущая страница
     * @param requestParams1 параметры
     * @return следующая страница
     */
    @Nullable
    @Override
    protected RequestPage gotoNextPage(RequestPage currId, RequestParams requestParams1) {
        // The cast requires that this wizard be given RequestParamsEGRP; any other RequestParams
        // fails here with ClassCastException.
        RequestParamsEGRP requestParams = (RequestParamsEGRP) requestParams1;
        if (requestParams.getCadnumsData().isFixRubricCodeDoc() && currId == RequestPage.LOGIN_PAGE){
            return RequestPage.CADNUMS_PAGE;
        }
        return super.gotoNextPage(currId, requestParams);
    }

    @Override
    protected void addCadnumPage(RequestParams requestParams) {
        addWizardPanel(new CadnumsPageEGRP((CadnumsDataEGRP) requestParams.getCadnumsData()), RequestPage.CADNUMS_PAGE);
    }

    @Override
    protected void addFinishPage(RequestParams requestParams) {
        addWizardPanel(new FinishEgrpPage(this, (RequestParamsEGRP) requestParams, errors), RequestPage.FINISH_PAGE);
    }
}
