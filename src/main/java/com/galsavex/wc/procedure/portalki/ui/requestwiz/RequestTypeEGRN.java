/*
 * Two request types, each with a display title and a fixed code returned through CodeType's
 * getCode.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.util.CodeType;
import com.galsavex.wc.util.annotations.Title;

/**
 * Тип запроса на получение ЕГРН
 */
public enum RequestTypeEGRN implements CodeType {
    @Title ("Выписка из ЕГРН об основных характеристиках и зарегистрированных правах на объект недвижимости")
    BASE("558403020000"),

    @Title ("Выписка из ЕГРН о переходе прав на объект недвижимости")
    MOVE("558403030000")
    ;

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private String code;

    RequestTypeEGRN(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
