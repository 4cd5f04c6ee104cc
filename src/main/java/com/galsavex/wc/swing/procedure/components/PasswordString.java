/*
 * Edits one parameter as masked text. The constructor fills the field from the parameter's default
 * value, and putValues stores the typed characters under the parameter's name. Any input counts as
 * correct, and the error text is the parameter's description.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.util.Map;

import javax.swing.JPasswordField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PasswordString extends JPasswordField implements ParameterComponent {

    private SingleParameter param;

    PasswordString(SingleParameter param) {
        super();
        this.param = param;
        // The default must be a String or null, or the cast throws ClassCastException while the
        // component is built.
        setText((String) this.param.getDefaultValue());
    }

    @NotNull
    @Override
    public SingleParameter getProcParameter() {
        return param;
    }

    @Override
    public Object getValue() {
        // getPassword returns a char array, and wrapping it in a new String gives the map a plain
        // text value instead of the array.
        return new String(getPassword());
    }

    @Override
    public void putValues(@NotNull Map<String, Object> values) {
        values.put(param.getName(), getValue());
    }

    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public boolean isStretchy() {
        return false;
    }

    @Nullable
    @Override
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }
}
