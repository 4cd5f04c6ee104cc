/*
 * Edits a date parameter with a spinner whose date model takes its start value, bounds and step
 * field from the parameter. The value put in the map is the spinner's current Date, and any value
 * counts as correct.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.SpinnerParameter;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SpinnerDatetime extends JComponent implements ParameterComponent {

    private SpinnerParameter param;

    private final JSpinner dateSpinner;

    SpinnerDatetime(SpinnerParameter param) {
        super();
        this.param = param;
        setLayout(new BorderLayout());
        // SpinnerDateModel throws IllegalArgumentException if the default is null or lies outside
        // min..max; a null bound means no limit. The int value of inc must be a Calendar field
        // constant, such as Calendar.DAY_OF_MONTH, which makes each arrow click step by one day.
        add(BorderLayout.CENTER,
                                dateSpinner = new JSpinner(new SpinnerDateModel(
                                        (Date) this.param.getDefaultValue(), (Comparable) this.param.getMin(),
                                        (Comparable) this.param.getMax(), this.param.getInc().intValue())));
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
        // The model keeps the value inside its bounds, so this returns the current Date and never
        // null.
        return dateSpinner.getValue();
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
