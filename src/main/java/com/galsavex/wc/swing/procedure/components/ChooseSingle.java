/*
 * Combo box editor for a choice parameter. It reports the zero-based index of the chosen entry in
 * the parameter's choose list, with an optional blank first row meaning no value.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.ChooseParameter;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChooseSingle extends JComboBox implements ParameterComponent {

    private ChooseParameter param;
    private boolean nullable;

    ChooseSingle(ChooseParameter param) {
        this.param = param;

        List list = new ArrayList(this.param.getChooseList());
        nullable = this.param.isNullable();
        // Offset between choose-list indexes and combo rows: 1 when the blank row sits in front,
        // otherwise 0.
        int dx = 0;
        if (nullable) {
            list.add(0, "");
            dx = 1;
        }

        setModel(new ImmutableListModel(list));

        Object defaultv = this.param.getDefaultValue();
        // The default is an index into the choose list: default 2 with nullable set selects row 3.
        // With no default, a nullable combo starts on the blank row.
        if(defaultv != null){
            setSelectedIndex(((Number) defaultv).intValue() + dx);
        }else if(nullable){
            setSelectedIndex(0);
        }
    }

    @Override
    public Object getValue() {
        // With nullable set, blank row 0 becomes -1 and yields null, and row 3 yields 2. Without
        // nullable, no selection (-1) also yields null. Other results are boxed Integers.
        int ind = getSelectedIndex();
        if(nullable){
            --ind;
        }
        if (ind == -1) {
            return null;
        } else {
            return ind;
        }
    }

    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public boolean isStretchy() {
        return false;
    }

    @NotNull
    @Override
    public ChooseParameter getProcParameter() {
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
