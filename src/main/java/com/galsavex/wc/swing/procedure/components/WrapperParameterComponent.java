/*
 * Puts a text label above another parameter component and forwards every ParameterComponent call
 * to it, so the pair acts as one parameter. The wrapped object must also be a Swing component,
 * because the constructor adds it to the panel and setEnabled casts it to JComponent.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WrapperParameterComponent extends JPanel implements ParameterComponent {

    private ParameterComponent component;
    private JLabel label;

    WrapperParameterComponent(ParameterComponent component, String descr) {
        super();
        this.component = component;
        // descr must not be null. Text with a line break after its first character is wrapped in
        // HTML so JLabel shows every line; for example, "Name\nfull" becomes
        // "<html>Name<br>full</html>". A break at index 0 gives p == 0, and the text stays plain.
        int p = descr.indexOf('\n');
        if (p > 0) {
            descr = "<html>" + descr.replaceAll("\n", "<br>") + "</html>";
        }
        label = new JLabel(descr);
        label.setBorder(null);
        label.setBackground(getBackground());
        setLayout(new BorderLayout(3, 3));
        add(label, BorderLayout.NORTH);
        add((Component) this.component, BorderLayout.CENTER);
    }

    @Override
    public Object getValue() {
        return component.getValue();
    }

    @Override
    public boolean isCorrect() {
        return component.isCorrect();
    }

    @Override
    public boolean isStretchy() {
        return component.isStretchy();
    }

    @NotNull
    @Override
    public ProcParameter getProcParameter() {
        return component.getProcParameter();
    }

    @Override
    public void putValues(@NotNull Map<String, Object> values) {
        // The key and value are the same as the inner component's own putValues would use: the
        // inner parameter's name and the inner value.
        values.put(getProcParameter().getName(), getValue());
    }

    @Nullable
    @Override
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        ((JComponent) component).setEnabled(b);
        label.setEnabled(b);
    }
}
