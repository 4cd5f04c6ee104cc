/*
 * Holds the switches that configure semantic analysis passes, together with the matcher and rights
 * callback they use; every flag starts false and callers set fields directly.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParamsSet;

class Params {
    boolean structIgnore = false;
    public boolean normalizeField = false;
    public boolean replaceFieldToFunc = false;
    public boolean replaceAsterisk = false;
    public boolean replaceOrderElements = false;
    public boolean replaceWhereAndOrderAliases = false;
    public boolean template = false;
    public boolean rights = false;
    public boolean modificationSelectList = false;
    public boolean executeForm = false;
    public MatcherSTW mSTW;
    public CallbackSemanticParamsSet receiver;
}
