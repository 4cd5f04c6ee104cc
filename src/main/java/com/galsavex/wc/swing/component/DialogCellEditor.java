/*
 * Table cell editor that shows the cell value as a label next to a "..." button. When editing
 * starts, getTableCellEditorComponent asks the subclass for a state object and the label text and
 * keeps the incoming value. The button then calls work with that state and value and afterwards
 * ends the editing, at which point the table reads getCellEditorValue, which asks the subclass for
 * the model value. The state and value are shared by the four abstract steps and are replaced at
 * each new edit.
 */
package com.galsavex.wc.swing.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor that shows the value as text with a button; the button runs work, which may edit
 * the value elsewhere (e.g. in a dialog), and then ends the editing with toModelValue.
 */
public abstract class DialogCellEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * The cell being edited.
     */
    public interface StateInterface {
        JTable getTable();

        int getRow();

        int getColumn();

        DialogCellEditor getEditor();
    }

    /**
     * Plain holder a subclass can return from saveEditState; it only remembers the editor, table,
     * row and column.
     */
    public static class DefaultState implements StateInterface {
        private final DialogCellEditor editor;
        private final JTable table;
        private final int row;
        private final int column;

        public DefaultState(DialogCellEditor editor, JTable table, int row, int column) {
            this.editor = editor;
            this.table = table;
            this.row = row;
            this.column = column;
        }

        public JTable getTable() {
            return table;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public DialogCellEditor getEditor() {
            return editor;
        }
    }

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel label = new JLabel();
    private final JButton button = new JButton("...");
    private StateInterface state;
    private Object value;

    protected DialogCellEditor() {
        button.setMargin(new Insets(0, 2, 0, 2));
        // Not focusable, so clicking it leaves the focus where it was.
        button.setFocusable(false);
        panel.add(label, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Runs with the state and value saved by the latest getTableCellEditorComponent
                // call.
                work(state, value);
                // the table asks for the value after the editing ends
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // stopCellEditing notifies the editor's listeners, after which the table
                        // calls getCellEditorValue.
                        stopCellEditing();
                    }
                });
            }
        });
    }

    /**
     * Called at the start of each edit; the result is passed to the other three abstract methods.
     */
    protected abstract StateInterface saveEditState(JTable table, int row, int column);

    protected abstract String getStringValue(StateInterface state, Object value);

    protected abstract void work(StateInterface state, Object value);

    /**
     * Gives the value the table stores when editing stops; it receives the value from the start of
     * the edit, so a change made by work must reach it through the state or through that value
     * object.
     */
    protected abstract Object toModelValue(StateInterface state, Object value);

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.state = saveEditState(table, row, column);
        this.value = value;
        label.setText(getStringValue(state, value));
        panel.setBackground(table.getSelectionBackground());
        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        return toModelValue(state, value);
    }
}
