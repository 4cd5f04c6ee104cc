/*
 * An immutable holder for three name parts that can be tested for emptiness and rendered as one
 * line. Any part may be null.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.util.StringUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Фамилия, имя и отчество заявителя.
 */
public class Fio implements Serializable {
    private String surname;
    private String name;
    private String patronymic;

    public Fio(String surname, String name, String patronymic) {
        this.surname = surname;
        this.name = name;
        this.patronymic = patronymic;
    }

    public String getSurname() {
        return surname;
    }

    public String getName() {
        return name;
    }

    public String getPatronymic() {
        return patronymic;
    }

    /**
     * Не заполнено ни одно из трех полей.
     */
    public boolean isEmpty() {
        // Blank means null, empty or whitespace only, so new Fio(" ", null, "") counts as empty,
        // while a surname alone makes it non-empty.
        return StringUtils.isBlank(surname) && StringUtils.isBlank(name) && StringUtils.isBlank(patronymic);
    }

    /**
     * Фамилия, имя и отчество через пробел; пустые части пропускаются.
     */
    @Override
    public String toString() {
        return StringUtil.join(" ", surname, name, patronymic);
    }
}
