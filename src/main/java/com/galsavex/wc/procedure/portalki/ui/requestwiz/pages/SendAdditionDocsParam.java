/*
 * Keys for the additional-documents fields, shared by the page and its data.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

public enum SendAdditionDocsParam {
    REQ_NUMBER,
    REGION,
    MP_FILE,
    ADDITION_FILES
}
