/*
 * Describes a parameter whose value is a list of elements of one type, where typeValue is the type
 * code that each element's class must map to.
 */
package com.galsavex.wc.jms.parameters;

import com.galsavex.wc.util.FieldTypes;

import java.util.List;

/**
 Является параметром, значение которого представлет собой список.<p/>

 Все элементы параметра должны быть одного и того же типа.
 */
public class ListParameter extends ProcParameter {
    private int typeValue;

    public ListParameter(String name, String description, int typeValue) throws ClassCastException {
        super(ParameterType.LIST, name, description);
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(int typeValue) {
        this.typeValue = typeValue;
    }

    private boolean isCorrectSingleValue(Object obj){
        // A null element fails the whole list, unlike a null list, which isCorrectValue accepts.
        if (obj == null){
            return false;
        }
        // Elements whose class gives UNDEFINED are rejected before the type comparison.
        int type = FieldTypes.getTypeByClass(obj.getClass());
        if (type == FieldTypes.UNDEFINED) return false;

        // тип 1 допускается и для параметра типа 5
        return type == this.typeValue || (type == FieldTypes.STRING && this.typeValue == FieldTypes.CLOB);
    }

    public boolean isCorrectValue(Object obj) {
        // Null and empty lists are accepted whatever nullable says. Otherwise every element must
        // pass isCorrectSingleValue, so one bad element rejects the list. For example, with
        // typeValue CLOB, a list whose elements all map to STRING passes.
        if (obj == null) return true;
        if (!(obj instanceof List)) return false;
        List val = (List) obj;
        if (val.isEmpty()) return true;
        for (Object o : val) {
            if (!isCorrectSingleValue(o)) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ListParameter)) return false;
        if (!super.equals(o)) return false;

        final ListParameter that = (ListParameter) o;

        if (typeValue != that.typeValue) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + typeValue;
        return result;
    }
}
