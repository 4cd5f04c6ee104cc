/*
 * Combo box for a parameter that pairs display entries with keys. The user picks from the choose
 * list, and the editor reports the key at the same position in the keys list. An optional blank
 * first row stands for no value.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.ChoosePairParameter;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChoosePair extends JComboBox implements ParameterComponent {

    private ChoosePairParameter param;
    private List<Object> keys;
    private boolean nullable;

    ChoosePair(ChoosePairParameter param) {
        this.param = param;

        nullable = this.param.isNullable();
        keys = (List<Object>) this.param.getKeysList();

        List list = new ArrayList<Object>(this.param.getChooseList());
        // Offset between combo rows and key positions: 1 when a blank row is inserted at position
        // 0, otherwise 0.
        int add = 0;
        if (nullable) {
            list.add(0, "");
            add = 1;
        }
        setModel(new ImmutableListModel(list));

        // The default is a key, not an index. It is looked up in keys and shifted by the offset: a
        // key at position 2 with nullable set selects row 3. A default missing from keys leaves
        // the combo's initial selection.
        if (this.param.getDefaultValue() != null) {
            int pos = keys.indexOf(this.param.getDefaultValue());
            if (pos >= 0) {
                setSelectedIndex(pos + add);
            }
        }
    }

    @Override
    public Object getValue() {
        // Undoes the offset: with nullable set, row 0 (the blank) becomes -1 and yields null,
        // while row 3 yields keys.get(2).
        int ind = getSelectedIndex();
        if (nullable) {
            --ind;
            if (ind < 0) {
                return null;
            }
        }
        return keys.get(ind);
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
    public ChoosePairParameter getProcParameter() {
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
