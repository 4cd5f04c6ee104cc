/*
 * Modal dialog that edits the form editor's settings. work copies a settings object into the check
 * boxes and the grid-step field, then blocks in setVisible until the dialog closes. okAction
 * writes the widgets into the settings held by the editor kernel, not into the object passed to
 * work. Escape only hides the dialog and leaves the settings unchanged.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class FEParamsDialog extends EscapeDialogExt {
    private JCheckBox   viewGridCheck;
    private JCheckBox   attachCheck;
    private JTextField  gridStepField;
    private JCheckBox   viewInvisibleBorderCheck;

    public FEParamsDialog(Frame owner) {
        super(owner);
        createGui();
    }

    public FEParamsDialog(JDialog owner) {
        super(owner);
        createGui();
    }

    private void createGui() {
        JTabbedPane tabbedPane = new JTabbedPane();
        JPanel gridPane = new JPanel(new GridBagLayout());

        viewInvisibleBorderCheck = new JCheckBox("Показывать невидимую границу");
        viewGridCheck = new JCheckBox("Показывать сетку");
        attachCheck = new JCheckBox("Выравнивать по сетке");
        JLabel gridStepLabel = new JLabel("Шаг сетки");
        gridStepField = new JTextField(); 
        
        // On the grid tab, the two check boxes span both columns on their own rows, and the step
        // label and field share the third row.
        gridPane.add(viewGridCheck, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 0, 0));
        gridPane.add(attachCheck, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 0, 0));
        gridPane.add(gridStepLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 0, 0));
        // The field's x weight of 10 against the label's 1 gives the field most of the extra
        // width.
        gridPane.add(gridStepField, new GridBagConstraints(1, 2, 1, 1, 10.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 0, 0));

    	JPanel generalPane = new JPanel(new GridBagLayout());
    	generalPane.add(viewInvisibleBorderCheck, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
                ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 0, 0));
    	
        tabbedPane.addTab("Общие", generalPane);
        tabbedPane.addTab("Сетка", gridPane);
        this.add(tabbedPane, BorderLayout.CENTER);
        // Because the dialog is modal, setVisible(true) in work blocks until okAction or
        // escapeAction hides it.
        setModal(true);
        this.setSize(240, 180);
        setLocationRelativeTo(this.getParent());
        setTitle("Параметры");
    }

    public void work(FEParams params) {
        gridStepField.setText(Integer.toString(params.grid.getStep()));
        viewGridCheck.setSelected(params.viewGrid);
        attachCheck.setSelected(params.attachToGrid);
        viewInvisibleBorderCheck.setSelected(params.viewInvisibleBorder);
        setVisible(true);
        // This runs only after the modal dialog has closed, so the owner redraws with any new grid
        // or border settings.
        this.getParent().repaint();
    }

    @Override
    protected void okAction(ActionEvent e) {
        int step;
        try {
            // A step that does not parse keeps the dialog open and returns focus to the field. No
            // setting is changed until the step parses, so the update is never partly applied.
            step = Integer.valueOf(gridStepField.getText()).intValue();
        } catch (NumberFormatException ex) {
            gridStepField.requestFocusInWindow();
            return;
        }
        FEKernel.getInstance().getParams().viewGrid = viewGridCheck.isSelected();
        FEKernel.getInstance().getParams().attachToGrid = attachCheck.isSelected();
        FEKernel.getInstance().getParams().viewInvisibleBorder = viewInvisibleBorderCheck.isSelected();
        FEKernel.getInstance().getParams().grid.setStep(step);
        setVisible(false);
    }

    /**
     * Closing with escape discards the edits. The widgets are refilled from the settings on the
     * next call to work.
     */
    protected void escapeAction() {
        setVisible(false);
    }
}
