/*
 * Adds the kind of extract to order and the flag for ordering through FGIS EGRN access to the
 * cadastral-number data, and carries both through the same save/load exchange. Both overrides
 * handle their own fields before calling the parent. As a result, the save and load events that
 * the parent fires already see these fields updated.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestTypeEGRN;
import com.galsavex.wc.util.ParamValues;

/**
 * Полезные содержательные данные для запроса ЕГРН.
 *
 */
public class CadnumsDataEGRP extends CadnumsData {
    /**
     * Тип заказываемой выписки
     */
    private RequestTypeEGRN requestTypeEGRN = RequestTypeEGRN.BASE;

    /**
     * Заказать посредством доступа к ФГИС ЕГРН
     */
    private Boolean firRubricCodeDoc = null;

    /**
     * Признак заблокированности опции firRubricCodeDoc
     */
    private boolean fixRubricCodeDoc = false;

    @Override
    public void save(ParamValues<CadnumsParam> pdc) {
    	// Both casts assume the map holds a RequestTypeEGRN and a Boolean, or null, under these
    	// keys.
    	setRequestTypeEGRN((RequestTypeEGRN) pdc.getValue(CadnumsParam.REQUEST_TYPE));

        setFirRubricCodeDoc((Boolean) pdc.getValue(CadnumsParam.FIR_RUBRIC_CODE_DOC));

        super.save(pdc);
    }

    @Override
    public void load(ParamValues<CadnumsParam> pdc) {
        pdc.setValue(CadnumsParam.REQUEST_TYPE, requestTypeEGRN);

        pdc.setValue(CadnumsParam.FIR_RUBRIC_CODE_DOC, firRubricCodeDoc);

        super.load(pdc);
    }

    public RequestTypeEGRN getRequestTypeEGRN() {
        return requestTypeEGRN;
    }

    public void setRequestTypeEGRN(RequestTypeEGRN requestTypeEGRN) {
        this.requestTypeEGRN = requestTypeEGRN;
    }

    /**
     * The lock flag is never exchanged through ParamValues and changes only through
     * setFixRubricCodeDoc. The EGRP page disables its checkbox while the flag is true, and the
     * EGRP finish page skips its parent check.
     */
    public boolean isFixRubricCodeDoc() {
        return fixRubricCodeDoc;
    }

    public void setFixRubricCodeDoc(boolean fixRubricCodeDoc) {
        this.fixRubricCodeDoc = fixRubricCodeDoc;
    }

    public Boolean getFirRubricCodeDoc() {
        return firRubricCodeDoc;
    }

    public void setFirRubricCodeDoc(Boolean firRubricCodeDoc) {
        this.firRubricCodeDoc = firRubricCodeDoc;
    }

}
