/*
 * Edits a long text parameter in a scrollable text area of five rows, filled from the default
 * value. getValue returns the area's text, and any text passes isCorrect.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleClob extends JScrollPane implements ParameterComponent {

    private SingleParameter param;
    private JTextArea area;

    SingleClob(SingleParameter param) {
        super();
        this.param = param;
        // The default must be a String or null, or the cast throws. Zero columns lets the text
        // area's width come from the layout instead of a fixed column count.
        area = new JTextArea((String) this.param.getDefaultValue(), 5, 0);
        setViewportView(area);
    }

    @Override
    public Object getValue() {
        return area.getText();
    }

    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public boolean isStretchy() {
        return true;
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

    @Override
    public void setEnabled(boolean b) {
        // Only editability is passed to the area, so a disabled component still shows its text and
        // lets it be selected, but not changed.
        super.setEnabled(b);
        area.setEditable(b);
    }
}
