/*
 * Adds a "for all" checkbox to the MetaObject picker, placed above the buttons through the
 * getAdditionalControls hook. The superclass constructor calls that hook, so the checkbox exists
 * once construction finishes and getForAll and setForAll can be used.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.metamodel.valueobject.MetaObject;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SelectForAllForm extends SelectValuesForm<MetaObject> {
    /**
     * Assigned during the superclass constructor; having no initializer, it is not reset
     * afterwards.
     */
    private JCheckBox forAllCheckBox;

    public SelectForAllForm(Frame aParent) {
        super(aParent);
    }

    public boolean getForAll() {
        return forAllCheckBox.isSelected();
    }

    public void setForAll(boolean value) {
        forAllCheckBox.setSelected(value);
    }

    @Override
    protected Component getAdditionalControls() {
        ResourceBundle bundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());

        forAllCheckBox = new JCheckBox(bundle.getString("check.forAll"), false);

        JPanel panelAllControls = new JPanel(new FlowLayout());
        panelAllControls.add(forAllCheckBox);

        return panelAllControls;
    }
}
