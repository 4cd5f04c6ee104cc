package com.galsavex.wc.jms.parameters;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 Параметр множественного выбора.<p/>
 
 Этот класс реализует объект представляющий собой параметр, где значением является список
 порядковых номеров элементов входящих в множество
 */
public class ChooseListParameter extends ListProcParameter {
    private List<?> chooseSet;

    /**
     Конструктор класса
     @param name имя параметра
     @param description описание параметра
     @param set множество из которого производится выбор значения
     */
    public ChooseListParameter(String name, String description, List<?> set) {
        super(ParameterType.CHOOSE_LIST, name, description);
        if (set == null || set.isEmpty()) {
            throw new IllegalArgumentException("set is empty");
        }
        chooseSet = set;
        // The parameter is not nullable by default, so an empty selection fails until
        // setNullable(true) is called.
        super.setNullable(false);
    }

    @Override
    @NotNull 
    public List<?> getChooseList(){
        return chooseSet;
    }
    /**
     Проверяет расчетное значение параметра на корректность
     @param obj расчетное значение параметра
     @return true, если расчетное значение корректно, иначе false
     */
    public boolean isCorrectValue(Object obj) {
        // Null fails even when the parameter is nullable; an empty list stands for "nothing
        // chosen".
        if (obj == null) return false;
        if (!(obj instanceof List)) return false;
        List val = (List) obj;
        if (val.isEmpty()) return isNullable();
        // Every element must be an Integer index in 0..size-1, and duplicates are not checked.
        // Example: with 3 items, [0, 2] passes, while [3] or [-1] fails.
        for (Object o : val) {
            if (!(o instanceof Integer))
                return false;
            int integ = (Integer) o;
            if (integ < 0 || integ >= chooseSet.size())
                return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ChooseListParameter that = (ChooseListParameter) o;

        if (!chooseSet.equals(that.chooseSet)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + chooseSet.hashCode();
        return result;
    }

    public ChooseListParameter clone() {
        ChooseListParameter par = (ChooseListParameter) super.clone();
        // The copy holds the same elements; only the list itself is separate.
        if (chooseSet != null){
            par.chooseSet = new ArrayList(chooseSet);
        }

        return par;
    }
}
