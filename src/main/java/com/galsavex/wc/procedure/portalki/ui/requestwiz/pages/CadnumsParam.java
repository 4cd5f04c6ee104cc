package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

/**
 * Keys of the values exchanged between page components and their data objects. The last two are
 * used by the EGRN variant.
 */
public enum CadnumsParam {
    CADNUMS,

    REQUEST_TYPE,

    /**
     * Заказать посредством доступа к ФГИС ЕГРН
     */
    FIR_RUBRIC_CODE_DOC
}
