/*
 * Structure error thrown with a caller's message under the fixed message ID 8022.
 */
package com.galsavex.wc.sqlmodel.errors.struct;

public class NotAccordanceSystemAgreementException extends SQLStructException {

    private static final long serialVersionUID = 6799436484786515170L;

    public NotAccordanceSystemAgreementException(final String strMessage) {
        super(8022, strMessage);
    }
}
