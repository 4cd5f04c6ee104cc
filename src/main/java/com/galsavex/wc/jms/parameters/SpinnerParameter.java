/*
 * Describes a numeric or date parameter whose values must lie between a minimum and a maximum,
 * with a step stored for moving through them. The constructor limits the type code to INTEGER,
 * DOUBLE or DATETIME and requires min to sort strictly before max. Validation first checks that
 * the value's class maps to the stored FieldTypes code, then compares it against both bounds,
 * which are inclusive.
 */
package com.galsavex.wc.jms.parameters;

import com.galsavex.wc.util.FieldTypes;

/**
 * Целочисленные или действительные числа с фиксированным шагом и набором допустимых значений от min до max.
 *
 */

public final class SpinnerParameter extends ProcParameter{
    /**
     * тип переменной
     */
    private int typeValue;
    /**
     * шаг перемещения по спинеру / шаг параметра
     */
    private Number inc;
    /**
     * минимальное значение
     */
    private Comparable<Object> min;
    /**
     * макс значение
     */
    private Comparable<Object> max;

    /**
     * Параметр с ограниченным набором значений value
     * @param name - имя параметра
     * @param des - описание параметра
     * @param dataType - тип входных данных
     * @param inc - шаг параметра
     * @param min - минимальное значение
     * @param max - максимальное значение
     */
    public SpinnerParameter(String name, String des, int dataType, Number inc, Comparable min, Comparable max) throws IllegalArgumentException {
        super(ProcParameter.ParameterType.SPINNER, name, des);
        // Any other FieldTypes code is rejected here, after the base constructor has already run.
        if (!(dataType == FieldTypes.INTEGER || dataType == FieldTypes.DOUBLE|| dataType == FieldTypes.DATETIME))
            throw new IllegalArgumentException("wrong type "+dataType);
        // Equal bounds are rejected too, since compareTo returning zero fails the check; a null
        // min throws NullPointerException instead.
        if (min.compareTo(max) >=0)
            throw new IllegalArgumentException("SpinnerParameter: min>max");
        this.inc = inc;
        this.min = min;
        this.max = max;
        this.typeValue = dataType;
    }

    @Override
    public boolean isCorrectValue(Object value) {
        if (!isCorrectSingleValue(value)) return false;
        // null допустим для nullable-параметра, сравнивать с границами нечего
        if (value == null) return true;
        // Bounds are inclusive: with min 1 and max 10, the value 10 gives max.compareTo(10) equal
        // to 0, not below it, so it passes, while 11 fails.
        if (getMin().compareTo(value)>0) return false;
        if (getMax().compareTo(value)<0) return false;
        return true;
    }
    /**
     * Same rule as in SingleParameter: null defers to the nullable flag, otherwise the value's
     * class must map to the stored code.
     */
    private boolean isCorrectSingleValue(Object value){
        if (value == null) return isNullable();
        int typeClass = FieldTypes.getTypeByClass(value.getClass());
        if (typeClass == FieldTypes.UNDEFINED) return false;
        return typeClass == typeValue || (typeClass == FieldTypes.STRING && typeValue == FieldTypes.CLOB);
    }
    public int getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(int typeValue) {
        this.typeValue = typeValue;
    }

    public Number getInc() {
        return inc;
    }

    public void setInc(Number inc) {
        this.inc = inc;
    }

    public Comparable<Object> getMin() {
        return min;
    }

    /**
     * Unlike the constructor, the setters store bounds without checking that min stays below max.
     */
    public void setMin(Comparable<Object> min) {
        this.min = min;
    }

    public Comparable<Object> getMax() {
        return max;
    }

    public void setMax(Comparable<Object> max) {
        this.max = max;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SpinnerParameter)) return false;
        if (!super.equals(o)) return false;

        SpinnerParameter that = (SpinnerParameter) o;

        if (typeValue != that.typeValue) return false;
        // Number.equals also compares the boxed class, so an Integer step of 1 and a Double step
        // of 1.0 make two parameters unequal.
        if (inc != null ? !inc.equals(that.inc) : that.inc != null) return false;
        if (max != null ? !max.equals(that.max) : that.max != null) return false;
        if (min != null ? !min.equals(that.min) : that.min != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (inc != null ? inc.hashCode() : 0);
        result = 31 * result + (min != null ? min.hashCode() : 0);
        result = 31 * result + (max != null ? max.hashCode() : 0);
        result = 31 * result + typeValue;
        return result;
    }
}
