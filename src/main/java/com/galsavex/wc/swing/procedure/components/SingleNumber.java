/*
 * Edits a numeric parameter through a NumberField built from the default number and the
 * parameter's mask. Both the value and its validity come from that field, so text the field
 * rejects makes isCorrect false. getValue may return null.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.swing.component.NumberField;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleNumber extends JComponent implements ParameterComponent {

    private SingleParameter param;
    private NumberField field;

    SingleNumber(SingleParameter param) {
        super();
        this.param = param;
        setLayout(new BorderLayout());
        // The default must be a Number or null, or the cast throws while the component is built.
        Number def = (Number) this.param.getDefaultValue();
        field = new NumberField(def, this.param.getMask());
        add(BorderLayout.CENTER, field);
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
    @Nullable
    public Number getValue() {
        return field.getValue();
    }

    @Override
    public void putValues(@NotNull Map<String, Object> values) {
        values.put(param.getName(), getValue());
    }

    @Override
    public boolean isCorrect() {
        // The check is left entirely to the NumberField, unlike most sibling components, which
        // always return true.
        return field.isCorrect();
    }

    @Nullable
    @Override
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Disabling only makes the field read-only; it is not greyed out through setEnabled.
        field.setEditable(b);
    }
}
