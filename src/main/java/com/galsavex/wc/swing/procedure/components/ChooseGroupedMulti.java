/*
 * Grouped-list editor for a parameter. It fills a GGroupedList from the parameter's choose list
 * and reports the chosen position as one integer, negative for group inserts.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.ChooseGroupedListParameter;
import com.galsavex.wc.swing.procedure.GGroupedList;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChooseGroupedMulti extends GGroupedList implements ParameterComponent {

    private ChooseGroupedListParameter param;

    ChooseGroupedMulti(ChooseGroupedListParameter param) {
        super(null);
        setGroups(param.getChooseList());
        this.param = param;

        if (param.getDefaultValue() != null) {
        }
    }

    @Override
    public Object getValue() {
        // In group-insert mode the index is encoded as -index - 1, so 0 becomes -1 and 2 becomes
        // -3. A non-negative index therefore always ends up below zero, apart from plain indexes.
        if (isGroupInsert()) {
            return -getIndex() - 1;
        } else {
            return getIndex();
        }
    }

    @Override
    public boolean isCorrect() {
        // No validation: any state is accepted.
        return true;
    }

    @Override
    public boolean isStretchy() {
        return true;
    }

    @NotNull
    @Override
    public ChooseGroupedListParameter getProcParameter() {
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
