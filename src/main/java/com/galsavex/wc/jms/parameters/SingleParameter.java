/*
 * Describes a parameter holding one value of a base type given by a FieldTypes code, with an
 * optional input mask, an optional line count for multiline text and an asterisk flag. Validation
 * maps a candidate value's class to a FieldTypes code and compares it with the stored code,
 * leaving null to the base class's nullable flag. Equality and hashing add all four own fields to
 * the base comparison.
 */
package com.galsavex.wc.jms.parameters;

import com.galsavex.wc.util.FieldTypes;

import org.jetbrains.annotations.Nullable;

/**
 * Представляет собой параметр одной базового типа переменной
 */

public final class SingleParameter extends ProcParameter implements SQLProcParameter {
    /**
     * признак asterisk
     */
    private boolean asterisk = false;

    /**
     * уточнение ведения для строки
     */
    private String mask;

    /**
     * количество строк
     */
    @Nullable
    private Integer multiline = null;
    /**
     * базовый тип переменных {@link FieldTypes}
     */
    private int typeValue;

    /**
     * многострочный или однострочный параметр
     *
     * @param name      имя пар
     * @param des       опис
     * @param dataType  тип
     * @param mask      уточнение ведения для строки
     * @param multiline кол-во строк
     */
    public SingleParameter(String name, String des, int dataType, @Nullable String mask, Integer multiline) {
        super(ProcParameter.ParameterType.SINGLE, name, des);
        this.typeValue = dataType;
        this.multiline = multiline;
        this.mask = mask;
    }
    /**
     * однострочный параметр
     *
     * @param name      имя пар
     * @param des       опис
     * @param dataType  тип
     */
    public SingleParameter(String name, String des, int dataType) {
        super(ProcParameter.ParameterType.SINGLE, name, des);
        // Mask and multiline stay null, so this parameter equals one built by the five-argument
        // constructor with a null mask and a null multiline.
        this.mask = null;
        this.typeValue = dataType;
    }

    @Override
    public boolean isCorrectValue(Object value) {
        return isCorrectSingleValue(value);
    }

    private boolean isCorrectSingleValue(Object value) {
        if (value == null) return isNullable();
        int typeClass = FieldTypes.getTypeByClass(value.getClass());
        // Without this guard, a parameter whose own code were UNDEFINED would accept every value
        // of an unmapped class.
        if (typeClass == FieldTypes.UNDEFINED) return false;
        // Besides an exact match, a value mapping to STRING is accepted for a CLOB parameter; a
        // CLOB-mapped value is not accepted for a STRING one.
        return typeClass == typeValue || (typeClass == FieldTypes.STRING && typeValue == FieldTypes.CLOB);
    }

    @Nullable
    public Integer getMultiline() {
        return multiline;
    }
    public String getMask() {
        return mask;
    }

    public int getTypeValue() {
        return typeValue;
    }

    /**
     * typeValue takes part in equals and hashCode, so changing it on a parameter kept in a
     * hash-based collection makes it unreachable there.
     */
    public void setTypeValue(int typeValue) {
        this.typeValue = typeValue;
    }

    public boolean isAsterisk() {
        return asterisk;
    }

    public void setAsterisk(boolean asterisk) {
        this.asterisk = asterisk;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SingleParameter)) return false;
        if (!super.equals(o)) return false;

        SingleParameter that = (SingleParameter) o;

        if (asterisk != that.asterisk) return false;
        if (typeValue != that.typeValue) return false;
        if (mask != null ? !mask.equals(that.mask) : that.mask != null) return false;
        if (multiline != null ? !multiline.equals(that.multiline) : that.multiline != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (asterisk ? 1 : 0);
        result = 31 * result + (mask != null ? mask.hashCode() : 0);
        result = 31 * result + (multiline != null ? multiline.hashCode() : 0);
        result = 31 * result + typeValue;
        return result;
    }
}
