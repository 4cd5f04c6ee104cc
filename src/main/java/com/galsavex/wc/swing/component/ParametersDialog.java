package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.table.ParametersTableModel;
import com.galsavex.wc.swing.component.table.ParamsTable;
import com.galsavex.wc.util.ParamsObject;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 * Общий класс диалога для отображения параметров условных дочерних фигур.
 */

public class ParametersDialog extends EscapeDialogExt {

    private ParametersTableModel paramsTableModel;
    private ParamsTable paramsTable;
    /**
     * The same list is refilled by setNames and passed to the model on every call to work.
     */
    private Vector columnNames = new Vector(2);


    public ParametersDialog(Frame owner) {
        super(owner);
        createGUI();
    }

    public ParametersDialog(Dialog owner) {
        super(owner);
        createGUI();
    }

    /**
     * Создает разметку диалога и наполнение
     */
    private void createGUI() {
        paramsTable = new ParamsTable();
        JScrollPane scroller = new JScrollPane(paramsTable);
        scroller.setPreferredSize(new Dimension(200, 150));
        add(scroller, BorderLayout.CENTER);
        // Because the dialog is modal, setVisible(true) in work blocks until okAction or escape
        // hides it.
        setModal(true);
        setNames();
        setLocationRelativeTo(getParent());
    }

    /**
     * Устанавливает заголовок и названия столбцов
     */
    private void setNames() {
        setTitle("Параметры");
        columnNames.clear();
        columnNames.add("Параметр");
        columnNames.add("Значение");
    }

    /**
     * Служит для делегирования полномочий и отображения новых свойств в другом окне.
     *
     * @param name  название фигуры или шва.
     * @param props данные о названии, свойствах связанных неизвестных параметров и значениях к ним
     */
    public void work(String name, ParamsObject props) {
        // The model is created once and reused for later calls.
        if (paramsTableModel == null) {
            paramsTableModel = new ParametersTableModel();
        }
        paramsTableModel.setParametersData(props, columnNames);
        paramsTableModel.setColumnEditable(0, false);
        paramsTable.setModel(paramsTableModel);
        setNames();
        pack();
        setVisible(true);
        requestFocus();
    }

    /**
     * Делагирует параметры ParametersTable о том, что пользователь нажал "OK"
     *
     * @param event событие, отображающее нажатие
     */
    @Override
    protected void okAction(ActionEvent event) {
        // Edited values are written back before hiding. This requires work to have run first.
        paramsTableModel.updateParametersData();
        setVisible(false);
    }

}
