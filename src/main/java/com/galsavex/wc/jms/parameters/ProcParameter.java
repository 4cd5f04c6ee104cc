/*
 * Holds the common description of one input parameter that a procedure sends to the client for the
 * user to fill in. It carries the type, the name used as the answer key, a description, a default
 * value, two flags, and the bank and model context. Subclasses supply isCorrectValue to check
 * values for their type. Instances are serialized into messages, compared and hashed by their
 * user-visible fields, and copied with clone.
 */
package com.galsavex.wc.jms.parameters;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Базовый класс параметра пользовательской процедуры: имя, описание, тип, значение по умолчанию
 * и признак допустимости пустого значения. Пересылается клиенту в сообщении, поэтому Serializable.
 */
public abstract class ProcParameter implements Serializable, Cloneable {
    /**
     * Kept fixed, so a client and a server sharing the same class layout can exchange instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Типы параметров; по типу клиент выбирает компонент ввода.
     */
    public enum ParameterType {
        SINGLE,
        SPINNER,
        LIST,
        CHOOSE,
        CHOOSE_LIST,
        CHOOSE_GROUPED_LIST,
        CHOOSE_PAIR,
        CHOOSE_PAIR_CONNECTED_FIELD,
        CHOOSE_SQL_CODE_PAIR,
        ANGLE,
        MESSAGE,
        PATH,
        LOAD_FILE,
        LINK_SETS,
        GROUP
    }

    /** тип параметра */
    private ParameterType type;
    /** имя параметра, ключ значения в ответе */
    private String name;
    /** описание параметра, показывается пользователю */
    private String description;
    /** значение по умолчанию */
    @Nullable
    private Object defaultValue;
    /** допустимо ли пустое значение */
    private boolean nullable = false;
    /** сохранять ли последнее введенное значение */
    private boolean saveLastValue = false;
    /** банк, в котором выполняется запрос параметра */
    private Object bankId;
    /** модель банка */
    private Object modelId;

    /**
     * @param type        тип параметра
     * @param name        имя параметра
     * @param description описание параметра
     * @throws IllegalArgumentException тип или имя не заданы
     */
    protected ProcParameter(ParameterType type, String name, String description) throws IllegalArgumentException {
        // Type and name are required because equals and hashCode dereference them; the description
        // may be null.
        if (type == null || name == null) {
            throw new IllegalArgumentException("type and name must be set");
        }
        this.type = type;
        this.name = name;
        this.description = description;
    }

    public ParameterType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Nullable
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object value) {
        this.defaultValue = value;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isSaveLastValue() {
        return saveLastValue;
    }

    public void setSaveLastValue(boolean value) {
        this.saveLastValue = value;
    }

    /**
     * Установить оба признака сразу.
     *
     * @param nullable      допустимо ли пустое значение
     * @param saveLastValue сохранять ли последнее введенное значение
     */
    public void set(boolean nullable, boolean saveLastValue) {
        setNullable(nullable);
        setSaveLastValue(saveLastValue);
    }

    public Object getBankId() {
        return bankId;
    }

    public void setBankId(Object bankId) {
        this.bankId = bankId;
    }

    public Object getModelId() {
        return modelId;
    }

    public void setModelId(Object modelId) {
        this.modelId = modelId;
    }

    /**
     * Значение параметра удовлетворяет типу параметра.
     *
     * @param value значение параметра
     * @return допустимо ли значение
     */
    public abstract boolean isCorrectValue(Object value);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProcParameter)) return false;

        ProcParameter that = (ProcParameter) o;

        // bankId and modelId take no part in equality, so the same parameter asked in another bank
        // compares equal.
        if (nullable != that.nullable) return false;
        if (saveLastValue != that.saveLastValue) return false;
        if (type != that.type) return false;
        if (!name.equals(that.name)) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (defaultValue != null ? !defaultValue.equals(that.defaultValue) : that.defaultValue != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the factor 31, so equal parameters get
        // equal hashes.
        int result = type.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        result = 31 * result + (nullable ? 1 : 0);
        result = 31 * result + (saveLastValue ? 1 : 0);
        return result;
    }

    @Override
    public ProcParameter clone() {
        try {
            // Object.clone makes a shallow copy: the clone shares the default value, bank id and
            // model id objects with the original.
            return (ProcParameter) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; the checked exception is wrapped
            // so that clone need not declare it.
            throw new RuntimeException(e);
        }
    }
}
