/*
 * Collects the inputs for a new fact description in a two-column GridBag form. The form holds a
 * cartridge chosen from the list given to init, the table name, the table description, the key
 * field (which starts as ID), the fact name, the SQL text and a classifier tick. okAction refuses
 * OK until the required values are present. The caller then reads the values through the getters,
 * which trim every text field except the SQL. The inherited dialog supplies the modal wait and the
 * OK and cancel handling.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog asking for what a new fact description needs: the semantic cartridge, the new
 * table (name, description, key field), the fact name, its SQL and whether it is a classifier.
 */
public class CreateFactDscrDialog extends EscapeDialogExt {
    private JComboBox semCartBox = new JComboBox();
    private JTextField tableNameField = new JTextField(20);
    private JTextField tableDescrField = new JTextField(20);
    /**
     * Because the key field starts as ID, OK passes the key check unless the user clears it.
     */
    private JTextField pkField = new JTextField("ID", 20);
    private JTextField factNameField = new JTextField(20);
    private JTextArea sqlArea = new JTextArea(5, 20);
    private JCheckBox clssBox = new JCheckBox("Классификатор");

    public CreateFactDscrDialog(Frame parent) {
        super(parent);
        createGui();
    }

    private void createGui() {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every row. addRow resets gridy, gridx, weightx and
        // fill each time, and anchor stays WEST for all cells.
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        addRow(p, c, 0, "Семантический картридж", semCartBox);
        addRow(p, c, 1, "Имя таблицы", tableNameField);
        addRow(p, c, 2, "Описание таблицы", tableDescrField);
        addRow(p, c, 3, "Ключевое поле", pkField);
        addRow(p, c, 4, "Имя факта", factNameField);
        // The SQL area sits in a scroll pane, so long SQL scrolls instead of growing the dialog.
        addRow(p, c, 5, "SQL", new JScrollPane(sqlArea));
        // The checkbox goes under the input column in row 6. It keeps the HORIZONTAL fill and
        // weight 1 left by the last addRow call.
        c.gridx = 1;
        c.gridy = 6;
        p.add(clssBox, c);
        this.add(p, "Center");
        this.setModal(true);
        this.setTitle("Создание описания факта");
        // pack sizes the dialog to the finished form, so it has to come after the last add. The
        // location is set after packing so that centring uses the final size.
        this.pack();
        this.setLocationRelativeTo(this.getParent());
    }

    /**
     * Puts the label in column 0 with no stretch, and the component in column 1, where it takes
     * the spare width.
     */
    private static void addRow(JPanel p, GridBagConstraints c, int row, String label, java.awt.Component comp) {
        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        p.add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        p.add(comp, c);
    }

    /**
     * Fills the cartridge choice; getSemCartIndex gives the index into this same list.
     */
    public void init(List dbList) {
        // Items from an earlier init are removed first. An empty list leaves nothing to choose, so
        // okAction then refuses OK.
        semCartBox.removeAllItems();
        for (int i = 0; i < dbList.size(); i++) {
            semCartBox.addItem(dbList.get(i));
        }
    }

    /**
     * OK is taken only with a cartridge chosen and the names filled in.
     */
    @Override
    protected void okAction(ActionEvent e) {
        // Trimmed values are checked, so text made only of spaces counts as empty. The table
        // description and the SQL are optional.
        if (getSemCartIndex() < 0 || getTableName().length() == 0 || getPk().length() == 0
                || getFactName().length() == 0) {
            JOptionPane.showMessageDialog(this, "Заполните картридж, имя таблицы, ключевое поле и имя факта.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Only input that passed the checks reaches the inherited OK handling.
        super.okAction(e);
    }

    public int getSemCartIndex() {
        return semCartBox.getSelectedIndex();
    }

    public String getTableName() {
        return tableNameField.getText().trim();
    }

    public String getTableDescr() {
        return tableDescrField.getText().trim();
    }

    public String getPk() {
        return pkField.getText().trim();
    }

    public String getFactName() {
        return factNameField.getText().trim();
    }

    public String getSql() {
        return sqlArea.getText();
    }

    public boolean isClss() {
        return clssBox.isSelected();
    }
}
