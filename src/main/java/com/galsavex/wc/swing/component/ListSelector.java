/*
 * Undecorated modal dialog that shows a column of check boxes. work takes a list of two-element
 * lists, a String label and a Boolean state, builds one check box per entry, and shows the dialog
 * through super.work(). When that returns true, it builds a list of label and new state pairs in
 * the same order and returns it only if it differs from the input. Null means either not confirmed
 * or nothing changed.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Панель выбора листа.
 */
public class ListSelector extends EscapeDialogExt {

    private JPanel dataPanel;

    private ArrayList checkBoxes = new ArrayList();

    public ListSelector(Component parent) {
        // The owner is the frame that holds the given component.
        super(JOptionPane.getFrameForComponent(parent));
        createGui(parent);
    }

    private void createGui(Component parent) {
        this.setUndecorated(true);

        this.setModal(true);

        dataPanel = new JPanel();
        dataPanel.setLayout(new GridBagLayout());

        JScrollPane scroll = new JScrollPane(dataPanel);
        scroll.setBorder(BorderFactory.createEmptyBorder());

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(scroll, BorderLayout.CENTER);

        this.add(mainPanel, BorderLayout.CENTER);

        mainPanel.setBorder(BorderFactory.createEtchedBorder());
    }

    @Override
    protected JComponent initButtonsPanel() {
        return initButtonsPanel(true, true, false);
    }

    public ArrayList work(ArrayList data) {
        // Both are cleared so a repeated call shows only the new entries.
        checkBoxes.clear();
        dataPanel.removeAll();

        int i = 0;

        for (i = 0; i < data.size(); i++) {

            // Element 0 must be a String and element 1 a Boolean, or the casts throw
            // ClassCastException.
            JCheckBox chbox = new JCheckBox((String) ((ArrayList) data.get(i)).get(0), ((Boolean) ((ArrayList) data.get(i)).get(1)).booleanValue());
            chbox.setMargin(new Insets(1, 1, 1, 1));
            checkBoxes.add(chbox);

            dataPanel.add(chbox, new GridBagConstraints(0, i, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        }

        // After the loop i equals data.size(), so the filler goes one row below the last box; its
        // weight of 200 takes up spare height and keeps the boxes at the top.
        dataPanel.add(new JLabel(), new GridBagConstraints(0, i + 1, 1, 1, 1, 200, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        if (super.work()) {
            ArrayList newData = new ArrayList(data.size());

            for (int j = 0; j < data.size(); j++) {
                ArrayList propertys = new ArrayList(2);

                // The label object from the input is reused, and checkBoxes.get(j) matches
                // data.get(j) because both were built in the same order.
                propertys.add(((ArrayList) data.get(j)).get(0));
                propertys.add(Boolean.valueOf(((JCheckBox) checkBoxes.get(j)).isSelected()));

                newData.add(propertys);
            }

            // Lists compare element by element: input [["A", true]] with the box still ticked
            // gives null, and unticking it returns [["A", false]].
            if (!data.equals(newData)) {
                return newData;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
