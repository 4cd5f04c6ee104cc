/*
 * Shows a boolean parameter as a check box labelled with the parameter's description. putValues
 * puts a Boolean under the parameter's name, and every state counts as correct.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.util.Map;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleBoolean extends JCheckBox implements ParameterComponent {

    private SingleParameter param;

    SingleBoolean(SingleParameter param) {
        super();
        this.param = param;
        setText(this.param.getDescription());
        // Only a default equal to Boolean.TRUE ticks the box. A null, false or any other default
        // object leaves it clear.
        setSelected(Boolean.TRUE.equals(this.param.getDefaultValue()));
        setBorder(null);
    }

    @Override
    public Object getValue() {
        // The result is autoboxed to a Boolean, so the map gets TRUE or FALSE and never null.
        return isSelected();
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
    public SingleParameter getProcParameter() {
        return param;
    }

    @Override
    public void putValues(@NotNull Map<String, Object> values) {
        values.put(param.getName(), getValue());
    }

    @Nullable
    @Override
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }
}
