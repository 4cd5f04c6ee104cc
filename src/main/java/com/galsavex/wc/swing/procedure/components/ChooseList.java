/*
 * Two-list selection editor for a parameter. The parameter's choose list and default value seed an
 * ArrayObjectSelectionModel, which is wrapped in an auto-sorting model ordered by
 * ComparableComparator. The reported value is the base model's right-side indexes.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.ChooseListParameter;
import com.galsavex.wc.swing.component.objectselection.ArrayObjectSelectionModel;
import com.galsavex.wc.swing.component.objectselection.AutoSortObjectSelectionModel;
import com.galsavex.wc.swing.component.objectselection.ObjectSelection;
import com.galsavex.wc.swing.procedure.ParameterComponent;
import com.galsavex.wc.util.ComparableComparator;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChooseList extends ObjectSelection<Comparable<Object>> implements ParameterComponent {

    /**
     * The base model is kept apart from the sorting wrapper so getValue reads indexes from it
     * rather than from the sorted view.
     */
    private ArrayObjectSelectionModel<Comparable<Object>> model2;

    private ChooseListParameter param;

    ChooseList(ChooseListParameter param) {
        // Raw List casts let the parameter's lists pass as lists of Comparable. The elements are
        // ordered by ComparableComparator.
        model2 = new ArrayObjectSelectionModel<>(
                (List) param.getDefaultValue(), (List) param.getChooseList());

        model = new AutoSortObjectSelectionModel<Comparable<Object>>(model2, ComparableComparator.getInstance(), true, false);

        init(null, null);
        this.param = param;
    }

    @Nullable
    @Override
    public Object getValue() {
        // Read from the unsorted base model, which was built from the parameter's choose list, not
        // from the sorted wrapper.
        return model2.getRightIndexes();
    }

    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public boolean isStretchy() {
        return true;
    }

    @NotNull
    @Override
    public ChooseListParameter getProcParameter() {
        return param;
    }

    @Override
    public void putValues(@NotNull Map<String, Object> map) {
        map.put(param.getName(), getValue());
    }

    @Nullable
    @Override
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }
}
