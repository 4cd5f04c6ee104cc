/*
 * Read-only label parameter that shows the parameter description as its text and reports, as its
 * value, the parameter's default captured once at construction. It always counts as correct and is
 * never stretchy, so it adds a fixed entry to the values map without any user input.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.MessageParameter;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.util.Map;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Message extends JLabel implements ParameterComponent {
    private MessageParameter param;
    private Object def;

    Message(MessageParameter param) {
        this.param = param;
        setText(this.param.getDescription());
        def = this.param.getDefaultValue();
    }

    public Object getValue() {
        return this.def;
    }

    public boolean isCorrect() {
        return true;
    }

    public boolean isStretchy() {
        return false;
    }

    @NotNull
    public MessageParameter getProcParameter() {
        return this.param;
    }

    public void putValues(@NotNull Map<String, Object> values) {
        values.put(this.param.getName(), getValue());
    }

    @Nullable
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }

}
