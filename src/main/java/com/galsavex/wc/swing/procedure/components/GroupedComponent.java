/*
 * Checkbox-headed group that shows the group description and, indented below it, the components
 * for the group's nested parameters, built through the ComponentBuilder passed in. The checkbox
 * state is the group's own value and decides whether the children are enabled and whether they are
 * validated. putValues writes the checkbox state and then every child's values into the same map.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.GroupedParameter;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.swing.procedure.InputUserParametersDialog;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupedComponent extends JComponent implements ParameterComponent {
    private final GroupedParameter param;
    private List<ParameterComponent> components;
    private String errorDescr;
    private JCheckBox checkBox;

    public GroupedComponent(GroupedParameter param, ComponentBuilder builder) {
        this.param = param;
        List<ProcParameter> list = param.getParams();

        // The cast expects the group default to be a Boolean or null; null leaves the checkbox
        // unchecked.
        Boolean defaultValue = (Boolean)param.getDefaultValue();

        checkBox = new JCheckBox(param.getDescription());
        EnabledActionListener enableActionListener = new EnabledActionListener();
        checkBox.addActionListener(enableActionListener); 
        checkBox.setBorder(null);
        if (defaultValue != null) {
            checkBox.setSelected(defaultValue);
        }

        JPanel panel = new JPanel();
        components = InputUserParametersDialog.UserParameterPanel.setComponents(list, builder, panel);

        setLayout(new BorderLayout());
        add(checkBox, BorderLayout.PAGE_START);
        add(Box.createHorizontalStrut(20), BorderLayout.LINE_START);
        add(panel, BorderLayout.CENTER);
        // Runs after the children exist, so an unchecked default starts with every child disabled.
        setChildEnable(checkBox.isSelected());
    }

    @NotNull
    public ProcParameter getProcParameter() {
        return param;
    }

    @Nullable
    public Object getValue() {
        return checkBox.isSelected();
    }

    public void putValues(@NotNull Map<String, Object> values) {
        Boolean status = checkBox.isSelected();
        values.put(getProcParameter().getName(), getValue());

        // Children add their values even when the box is unchecked, so callers get them alongside
        // a false group value.
        for (ParameterComponent pc : components) {
            pc.putValues(values);
        }
    }

    public boolean isCorrect() {
        // An unchecked group passes without checking its children, and errorDescr keeps whatever
        // an earlier failed check stored.
        if (!checkBox.isSelected()) {
            return true;
        }

        // Stops at the first failing child, checking the component's own isCorrect first and then
        // the parameter's isCorrectValue on the component value; the failing child's description
        // becomes the error text.
        for(ParameterComponent pc: components) {
            if (!pc.isCorrect()) {
                errorDescr = pc.getProcParameter().getDescription();
                return false;
            }
            if (!pc.getProcParameter().isCorrectValue(pc.getValue())) {
                errorDescr = pc.getProcParameter().getDescription();                
                return false;
            }
        }

        errorDescr = null;
        return true;
    }

    public boolean isStretchy() {
        for(ParameterComponent pc: components) {
            if (pc.isStretchy()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public String getErrorDescription() {
        return errorDescr;
    }

    private class EnabledActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            setChildEnable(checkBox.isSelected());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
        // Children follow the outer enabled state only while the box is checked; while it is
        // unchecked they stay disabled even when the group itself is enabled.
        if (checkBox.isSelected()) {
            setChildEnable(enabled);
        }
    }

    private void setChildEnable(boolean enable) {
        // Each child must be a JComponent, or this cast throws ClassCastException.
        for (ParameterComponent pc : this.components) {
            ((JComponent)pc).setEnabled(enable);
        }
    }

}
