/*
 * Keys for the plan-sending fields used by SendMpData.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

public enum SendMpDocsParam {
    REGION,
    MP_FILE
}
