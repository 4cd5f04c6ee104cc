/*
 * Swing editor for an angle parameter, using three numeric fields for degrees, minutes and seconds
 * in one row with °, ' and '' labels. The angle is reported in radians under the parameter's name.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.AngleParameter;
import com.galsavex.wc.swing.component.NumberField;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AngleSingle extends JPanel implements ParameterComponent {

    private NumberField grad;
    private NumberField min;
    private NumberField sec;

    private AngleParameter pp;

    public AngleSingle(AngleParameter pp) {
        super(new GridBagLayout());

        this.pp = pp;

        // Fields use gbc with horizontal weight 1, so extra width goes to them. Labels use the
        // clone gbcc with weight 0, so they keep their natural width. Columns 0 to 5 alternate
        // field and label.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(0, 1, 0, 0);

        GridBagConstraints gbcc = (GridBagConstraints) gbc.clone();
        gbcc.weightx = 0.;

        // Every field starts at 0, so an untouched editor yields 0 radians.
        grad = new NumberField(0., "*.*");
        min = new NumberField(0., "*.*");
        sec = new NumberField(0., "*.*");

        gbc.gridx = 0;
        add(grad, gbc);
        gbcc.gridx = 1;
        add(new JLabel("°"), gbcc);
        gbc.gridx = 2;
        add(min, gbc);
        gbcc.gridx = 3;
        add(new JLabel("\'"), gbcc);
        gbc.gridx = 4;
        add(sec, gbc);
        gbcc.gridx = 5;
        add(new JLabel("''"), gbcc);
    }

    @Nullable
    @Override
    public Object getValue() {
        // The parts are summed to decimal degrees before conversion: 30° 30' 36'' gives 30 + 0.5 +
        // 0.01 = 30.51 degrees, about 0.5325 radians, returned as a boxed Double.
        return Math.toRadians(grad.getValue().doubleValue() + min.getValue().doubleValue()/60.+sec.getValue().doubleValue()/3600.);
    }

    @Override
    public boolean isCorrect() {
        // Valid only when all three fields report valid input.
        return grad.isCorrect() && min.isCorrect() && sec.isCorrect();
    }

    @Override
    public boolean isStretchy() {
        return false;
    }

    @NotNull
    @Override
    public AngleParameter getProcParameter() {
        return pp;
    }

    @Override
    public void putValues(@NotNull Map<String, Object> map) {
        map.put(pp.getName(), getValue());
    }

    @Nullable
    @Override
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }
}
