/*
 * Maps each identity-document kind in the request wizard to its twelve-digit code and an @Title
 * display name, and finds a constant again either by name or by code. Each constant's name is its
 * code with a leading D, while getCode and toString both give the bare code.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.util.CodeType;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.annotations.Title;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Declaration order fixes the order values() returns, which getValueByCode scans.
 */
public enum PassportDocType implements CodeType {
    @Title("Паспорт гражданина Российской Федерации") D008001001000("008001001000"),
    @Title("Паспорт гражданина СССР") D008001002000("008001002000"),
    @Title("Паспорт гражданина иностранного государства") D008001003000("008001003000"),
    @Title("Общегражданский заграничный паспорт") D008001004000("008001004000"),
    @Title("Заграничный паспорт Министерства морского флота") D008001005000("008001005000"),
    @Title("Дипломатический паспорт") D008001006000("008001006000"),
    @Title("Паспорт моряка (удостоверение личности моряка)") D008001007000("008001007000"),
    @Title("Военный билет военнослужащего") D008001008000("008001008000"),
    @Title("Временное удостоверение, выданное взамен военного билета") D008001009000("008001009000"),
    @Title("Удостоверение личности офицера Министерства обороны Российской Федерации, Министерства внутренних дел Российской Федерации и других воинских формирований с приложением справки о прописке (регистрации) Ф-33") D008001010000("008001010000"),
    @Title("Свидетельство о рождении") D008001011000("008001011000"),
    @Title("Свидетельство о рассмотрении ходатайства о признании беженцем на территории Российской Федерации по существу") D008001012000("008001012000"),
    @Title("Вид на жительство иностранного гражданина или лица без гражданства") D008001013000("008001013000"),
    @Title("Справка об освобождении из мест лишения свободы") D008001014000("008001014000"),
    @Title("Временное удостоверение личности гражданина Российской Федерации") D008001015000("008001015000"),
    @Title("Удостоверение вынужденного переселенца") D008001016000("008001016000"),
    @Title("Разрешение на временное проживание в Российской Федерации") D008001017000("008001017000"),
    @Title("Удостоверение беженца в Российской Федерации") D008001018000("008001018000"),
    @Title("Свидетельство о рассмотрении ходатайства о признании лица вынужденным переселенцем") D008001019000("008001019000"),
    @Title("Свидетельство о предоставлении временного убежища на территории Российской Федерации") D008001020000("008001020000"),
    @Title("Иные документы, предусмотренные законодательством Российской Федерации или признаваемые в соответствии с международным договором Российской Федерации в качестве документов, удостоверяющих личность") D008001099000("008001099000");


    /**
     * Set once by the constructor, so D008001001000 holds 008001001000.
     */
    private String code;

    PassportDocType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the code rather than the constant name, so concatenation or display shows
     * 008001001000 for D008001001000; use name() when the constant name itself is needed.
     */
    public String toString() {
        return code;
    }

    /**
     * Delegates to StringUtil.enumValueOf with the given name; the result may be null, so callers
     * must check it.
     */
    @Nullable
    public static PassportDocType getValueOf(String name) {
        return StringUtil.enumValueOf(PassportDocType.class, name, true);
    }

    /**
     * Returns the first constant whose code matches ignoring case. A null or unknown code matches
     * none, because no constant's code is null, and so falls through to null.
     */
    @Nullable
    public static PassportDocType getValueByCode(String code) {
        for (PassportDocType docType : values()) {
            if (StringUtils.equalsIgnoreCase(docType.getCode(), code))
                return docType;
        }
        return null;
    }
}
