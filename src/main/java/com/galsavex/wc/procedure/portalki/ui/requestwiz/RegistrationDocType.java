/*
 * Lists the kinds of document that identify a legal person, each with an @Title display name and a
 * code, and resolves a constant from a string through StringUtil.enumValueOf.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.util.CodeType;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.annotations.Title;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("NullableProblems")
public enum RegistrationDocType implements CodeType {
    /**
     * Unlike PassportDocType, each code keeps the leading D, so getCode, toString and name() all
     * return the same text, e.g. D008002001000.
     */
    @Title("Документы, идентифицирующие юридическое лицо")
    D008002000000("D008002000000"),

    @Title("Свидетельство о государственной регистрации юридического лица")
    D008002001000("D008002001000"),

    @Title("Свидетельство о внесении записей в ЕГРЮЛ")
    D008002002000("D008002002000"),

    @Title("Устав")
    D008002004000("D008002004000"),

    @Title("Учредительный договор")
    D008002005000("D008002005000"),

    @Title("Положение (общее положение об организации)")
    D008002006000("D008002006000"),

    @Title("Свидетельство (или уведомление) о постановке на учет в налоговом органе с указанием ИНН")
    D008002007000("D008002007000"),

    @Title("Выписка из ЕГРЮЛ")
    D008002008000("D008002008000"),

    @Title("Иной документ")
    D008002099000("D008002099000");


    private String code;

    RegistrationDocType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String toString() {
        return code;
    }

    /**
     * The result may be null, so callers must check it before use.
     */
    @Nullable
    public static RegistrationDocType getValueOf(String name) {
        return StringUtil.enumValueOf(RegistrationDocType.class, name, true);
    }
}
