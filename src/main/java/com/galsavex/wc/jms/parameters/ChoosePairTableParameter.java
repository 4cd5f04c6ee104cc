package com.galsavex.wc.jms.parameters;

/**
 Представляет собой соответствие строки - значению.<p>

 В SQL коде выглядит следующим образом: @fieldId,fieldValue@
 */
public class ChoosePairTableParameter extends ProcParameter implements SQLProcParameter {
    /**
     * Both field names may be null: equals and hashCode handle that, and getMask prints them as
     * "null".
     */
    private String fieldId;
    private String fieldValue;  //value

    /**
     Конструктор класс ChoosePairTableParameter
     @param name имя параметра
     @param description описание параметра
     @param fieldValue значение поля
     @exception IllegalArgumentException пaрaмeтpы являются некорретными
     */
    public ChoosePairTableParameter(String name, String description, String fieldId, String fieldValue) throws IllegalArgumentException {
        super(ParameterType.CHOOSE_PAIR_CONNECTED_FIELD, name, description);
        this.fieldValue = fieldValue;
        this.fieldId = fieldId;
    }

    /**
     * Возвращает имя поля Id
     * @return fieldId
     */
    public String getFieldId() {
        return fieldId;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    /** Возвращает true если объект полностью корретное значение параметра */
    @Override
    public boolean isCorrectValue(Object obj) {
        // Any non-null value passes; null passes only when the parameter is nullable.
        if (obj == null) return isNullable();
        return true;
    }

    public String getMask() {
        final StringBuilder sb = new StringBuilder(25);
        sb.append('@');

        ChoosePairTableParameter proc = this;
        String key = proc.getFieldId();
        String value = proc.getFieldValue();

        sb.append(key).append(',').append(value);
        sb.append('@');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass can compare equal to a plain instance.
        if (!(o instanceof ChoosePairTableParameter)) return false;
        if (!super.equals(o)) return false;

        final ChoosePairTableParameter that = (ChoosePairTableParameter) o;

        if (fieldId != null ? !fieldId.equals(that.fieldId) : that.fieldId != null) return false;
        if (fieldValue != null ? !fieldValue.equals(that.fieldValue) : that.fieldValue != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (fieldId != null ? fieldId.hashCode() : 0);
        result = 31 * result + (fieldValue != null ? fieldValue.hashCode() : 0);
        return result;
    }
}
