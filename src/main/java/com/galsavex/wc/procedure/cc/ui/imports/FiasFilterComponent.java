/*
 * Builds the dialog where the user picks the address element to import from and the delete mode,
 * then returns both as FiasFilterData. initComponents creates the address picker and the delete
 * combo box, and initLayout arranges them. initData loads the element list and the level limit
 * from the request, and getAdditionData reads the choice. The combo box goes back to
 * SELECTED_SUBTREE each time data is loaded.
 */
package com.galsavex.wc.procedure.cc.ui.imports;

import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.MutableComboBoxModelImpl;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.swing.TwoColumnLayout;
import com.galsavex.wc.swing.component.fias.FiasRecord;
import com.galsavex.wc.swing.component.renderer.EnumTitledCellRenderer;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Компонент с выбором адреса.
 */
public class FiasFilterComponent extends ComponentUIDialog<FiasFilterData> {
    /**
     * Created in initComponents. initLayout and initData use it, so calling them first would throw
     * NullPointerException.
     */
    private FiasAddressComponent fiasAddressComponent;
    private JComboBox<FiasDelete> deleteCb;
    private MutableComboBoxModelImpl<FiasDelete> deleteModel;

    @Override
    public void initComponents() throws Exception {
        // initLayout later replaces this with TwoColumnLayout, which is the layout the added
        // components are placed with.
        setLayout(new BorderLayout());
        fiasAddressComponent = new FiasAddressComponent();

        deleteModel = new MutableComboBoxModelImpl<>(FiasDelete.values());
        deleteCb = new JComboBox<>(deleteModel);
        deleteCb.setRenderer(new EnumTitledCellRenderer(FiasDelete.class));
        deleteModel.setSelectedItem(FiasDelete.SELECTED_SUBTREE);

    }

    public void initLayout() throws Exception {
        setLayout(new TwoColumnLayout());
        add(new JLabel("Импортировать начиная с указанного элемента"), TwoColumnConstraint.LINE);
        add(fiasAddressComponent, TwoColumnConstraint.LINE);

        // LEFT and RIGHT put the label and the combo box side by side on one row, while LINE rows
        // span the full width.
        add(new JLabel("Удалять начиная с"), TwoColumnConstraint.LEFT);
        add(deleteCb, TwoColumnConstraint.RIGHT);
    }

    @Override
    public boolean initData(ClientDialogContext ctx, FiasFilterData additionData, boolean first) throws Exception {
        // Reset on every load so that a mode chosen in an earlier opening does not carry over.
        deleteModel.setSelectedItem(FiasDelete.SELECTED_SUBTREE);
        // The level limit is applied first. Then the request's UI records are converted to
        // FiasRecord for the picker.
        fiasAddressComponent.init(additionData.getMaxLevel());
        fiasAddressComponent.setRecords(FiasFilterData.clss2records(additionData.getClssList()));
        return true;
    }

    @Override
    public FiasFilterData getAdditionData() throws Exception {
        FiasRecord record = fiasAddressComponent.getSelectedRecord();
        // With no element chosen the result is null, so the caller gets neither a filter nor a
        // delete mode.
        if (record == null) return null;
        // The model was built from FiasDelete.values(), so the selected item is one of those
        // constants.
        return new FiasFilterData(record.getPlainCode(), record.getGuid(), record.getParentGuid(), (FiasDelete) deleteModel.getSelectedItem());
    }
}
