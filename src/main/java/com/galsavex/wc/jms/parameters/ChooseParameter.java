package com.galsavex.wc.jms.parameters;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 Параметр выбора. Этот класс реализует объект представляющий собой параметр,
 где значением является порядковый номер элемента входящего в какое-либо указанное множество.<p/>
 */
public class ChooseParameter extends ListProcParameter {
    private List chooseSet;

    /**
     Конструктор класса
     @param name имя параметра
     @param description описание параметра
     @param defaultIndex порядковый номер значения по умолчанию, -1 если нет (не используется)
     @param set множество из которого двен выбор значения
     @throws IllegalArgumentException
     */
    public ChooseParameter(String name, String description, int defaultIndex, List set) throws IllegalArgumentException {
        super(ParameterType.CHOOSE, name, description);
        // The set must hold at least one item, so every valid value is an index from 0 to size-1.
        if (set == null || set.isEmpty()) {
            throw new IllegalArgumentException("set is empty");
        }
        chooseSet = set;
    }

    /**
     Конструктор класса
     @param name имя параметра
     @param description описание параметра
     @param set множество из которого двен выбор значения
     @throws IllegalArgumentException
     */
    public ChooseParameter(String name, String description, List set) throws IllegalArgumentException {
        // Passes -1, the "no default" value described for the other constructor.
        this(name, description, -1, set);
    }

    @NotNull
    public List getChooseList(){
        return chooseSet;
    }

    /**
     Проверяет расчетное значение параметра на корректность
     @param obj расчетное значение параметра
     @return true, если расчетное значение корректно, иначе false
     */
    public boolean isCorrectValue(Object obj) {
        // The value is a single Integer index. Example: with 3 items, 0 and 2 pass, while 3 and -1
        // fail; a Long 1 fails the type check.
        if (obj == null) return isNullable();
        if (!(obj instanceof Integer)) return false;
        Integer integ = (Integer) obj;
        return integ >= 0 && integ < chooseSet.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ChooseParameter that = (ChooseParameter) o;

        if (!chooseSet.equals(that.chooseSet)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + chooseSet.hashCode();
        return result;
    }

    public ChooseParameter clone() {
        ChooseParameter par = (ChooseParameter) super.clone();

        // Copies the list itself; the items are shared with the original.
        if (chooseSet != null){
            par.chooseSet = new ArrayList(chooseSet);
        }

        return par;
    }
}
