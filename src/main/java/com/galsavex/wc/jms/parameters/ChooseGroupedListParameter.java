/*
 * Describes a procedure parameter whose choices are a list of groups, each group itself a list.
 * Its value is an Integer that picks either one item or a whole group, and isCorrectValue checks
 * it against the group sizes. The multiSelect and checkName settings take part in equals and
 * hashCode along with the groups.
 */
package com.galsavex.wc.jms.parameters;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 Параметр группировки.<p>
 
 Этот класс реализует параметр представляющий собой группированый список
 */
public class ChooseGroupedListParameter extends ListProcParameter {
    /**
     * Outer list of groups; every element must be a List, because isCorrectValue casts each one
     * when it adds up the sizes.
     */
    private List chooseSet;
    private boolean multiSelect = false;
    private String checkName = "Групповой выбор";

    public String getCheckName() {
        return checkName;
    }
    
    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public boolean isMultiSelect() {
        return this.multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @NotNull
    public List getChooseList(){
        return this.chooseSet;
    }

    /**
     Конструктор класса
     @param name имя параметра
     @param set множество из которого будет проходить выбор значения
     @param description описание параметра
     @throws IllegalArgumentException
     */
    public ChooseGroupedListParameter(String name, List set, String description) {
        super(ParameterType.CHOOSE_GROUPED_LIST, name, description);
        // A null or empty group list is refused, so getChooseList never returns null.
        if (set == null || set.isEmpty()) {
            throw new IllegalArgumentException("set is empty");
        }
        chooseSet = set;
    }

    /**
     Проверяет расчетное значение параметра на корректность
     @param obj расчетное значение параметра
     @return true, если расчетное значение корректно, иначе false
     */
    public boolean isCorrectValue(Object obj) {
        if (obj == null) return true;
        if (!(obj instanceof Integer)) return false;
        int integ = (Integer) obj;
        // Positive values are item numbers checked against the item total over all groups; zero
        // and negatives go to the group branch, where -(g+1) names group g. Example with groups of
        // sizes 2 and 3: 4 passes and 5 fails against the total of 5, -2 is group 1 and passes, -3
        // is group 2 and fails, and 0 gives -1, which always passes.
        if (integ > 0) {
            int count = 0;
            for (int i = 0; i < chooseSet.size(); i++) {
                count += ((List) chooseSet.get(i)).size();
            }
            return integ < count;
        } else {
            return -(integ+1) < chooseSet.size();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ChooseGroupedListParameter that = (ChooseGroupedListParameter) o;

        if (multiSelect != that.multiSelect) return false;
        if (!checkName.equals(that.checkName)) return false;
        if (!chooseSet.equals(that.chooseSet)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + chooseSet.hashCode();
        result = 31 * result + (multiSelect ? 1 : 0);
        result = 31 * result + checkName.hashCode();
        return result;
    }

    public ChooseGroupedListParameter clone() {
        ChooseGroupedListParameter par = (ChooseGroupedListParameter) super.clone();

        if (chooseSet != null){
            // Only the outer list is copied; the group lists inside it are shared with the
            // original.
            par.chooseSet = new ArrayList(chooseSet);
        }

        return par;
    }
}
