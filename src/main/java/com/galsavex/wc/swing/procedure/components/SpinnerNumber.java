/*
 * Edits a numeric parameter with a spinner whose number model takes its value, bounds and step
 * from the parameter. Any value counts as correct, and putValues stores the spinner's current
 * number under the parameter's name.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.SpinnerParameter;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SpinnerNumber extends JComponent implements ParameterComponent {

    private SpinnerParameter param;
    private JSpinner spinner;

    public SpinnerNumber(SpinnerParameter param) {
        super();
        this.param = param;
        setLayout(new BorderLayout());
        // SpinnerNumberModel throws IllegalArgumentException when the default or step is null, or
        // when the default lies outside min..max. For example, with default 5, min 0, max 10 and
        // inc 2, the up arrow gives 7 and then 9, and stops at 9 because 11 is past max.
        spinner = new JSpinner(new SpinnerNumberModel(
                (Number) this.param.getDefaultValue(), this.param.getMin(),
                this.param.getMax(), this.param.getInc()));
        add(BorderLayout.CENTER, spinner);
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
    public SpinnerParameter getProcParameter() {
        return param;
    }

    @Override
    @Nullable
    public Object getValue() {
        // Returns the number object held by the model.
        return spinner.getValue();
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

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // The spinner needs its own call, because enabling this container does not reach its
        // children.
        spinner.setEnabled(b);
    }
}
