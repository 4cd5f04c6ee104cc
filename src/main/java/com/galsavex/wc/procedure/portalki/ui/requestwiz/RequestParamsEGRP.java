/*
 * Request parameters whose cadnums section is a CadnumsDataEGRP, held in both the inherited field
 * and a typed field. Because both fields point to the same object, the rubric-code setters and the
 * narrowed getCadnumsData act on the same data.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.CadnumsDataEGRP;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.UserData;

/**
 * Параметры подачи запроса в ЕГРП
 */
public class RequestParamsEGRP extends RequestParams {
    private CadnumsDataEGRP cadnumsDataEGRP;

    public RequestParamsEGRP() {
        // Replaces the base CadnumsData that the superclass constructor created; from here on,
        // both fields refer to this one object.
        cadnumsData = cadnumsDataEGRP = new CadnumsDataEGRP();
    }

    public RequestParamsEGRP(UserData userData) {
        super(userData);

        cadnumsData = cadnumsDataEGRP = new CadnumsDataEGRP();
    }

    public void setFixRubricCodeDoc(boolean fixRubricCodeDoc) {
        cadnumsDataEGRP.setFixRubricCodeDoc(fixRubricCodeDoc);
    }

    public void setFirRubricCodeDoc(Boolean rubricCodeDoc) {
        cadnumsDataEGRP.setFirRubricCodeDoc(rubricCodeDoc);
    }



    @Override
    public CadnumsDataEGRP getCadnumsData() {
        return (CadnumsDataEGRP)super.getCadnumsData();
    }
}
