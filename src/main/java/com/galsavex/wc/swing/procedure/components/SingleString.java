/*
 * Edits a one-line string parameter and checks it against the parameter's mask, read as a regular
 * expression. With no mask, any text, including empty text, is correct.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleString extends JTextField implements ParameterComponent {

    private SingleParameter param;
    @Nullable
    private Pattern pattern;

    SingleString(SingleParameter param) {
        super();
        this.param = param;
        Object defaultValue = this.param.getDefaultValue();
        // A null default leaves the field empty, and any other default is shown through its
        // toString.
        if (defaultValue != null) {
            setText(defaultValue.toString());
        }
        String mask = this.param.getMask();
        if (mask == null) {
            pattern = null;
        } else {
            // The mask is compiled once. A mask that is not a valid expression throws
            // PatternSyntaxException here, when the component is built.
            pattern = Pattern.compile(mask);
        }
    }

    @Override
    public boolean isCorrect() {
        // matches needs the whole text to fit. For example, the mask "[0-9]+" accepts "42" but
        // rejects "42a" and the empty string.
        return pattern == null || pattern.matcher(getValue()).matches();
    }

    @Override
    public String getValue() {
        return getText();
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
