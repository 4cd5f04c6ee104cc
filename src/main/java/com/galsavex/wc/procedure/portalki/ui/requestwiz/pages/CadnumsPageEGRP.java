/*
 * Builds the cadastral-number page with two more inputs: a combo box over every RequestTypeEGRN
 * value and a checkbox for ordering through FGIS EGRN access. All inputs are bound to CadnumsParam
 * keys. Validation and save/load are inherited. The checkbox adapter converts between the box's
 * state and a Boolean, and it re-applies the data's lock flag on every load.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestTypeEGRN;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.ParamDialogConstructor;
import com.galsavex.wc.swing.component.ValueComponentChange;
import com.galsavex.wc.swing.component.renderer.TitleCellRenderer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CadnumsPageEGRP extends CadnumsPage {

    /**
     * The implicit no-argument parent constructor sets nothing up, so the fields and the text area
     * are created here.
     */
    public CadnumsPageEGRP(CadnumsDataEGRP cadnumsData) {
        this.cadnumsData = cadnumsData;

        pdc = new ParamDialogConstructor<CadnumsParam>(CadnumsParam.class);

        JScrollPane jScrollPane = new JScrollPane(new JTextArea());
        jScrollPane.setBorder(BorderFactory.createTitledBorder("Кадастровые номера"));
        pdc.addParam(CadnumsParam.CADNUMS, jScrollPane);

        JComboBox<RequestTypeEGRN> comboBox = new JComboBox<>(new ImmutableListModel<>(RequestTypeEGRN.values()));
        comboBox.setRenderer(new TitleCellRenderer<>(RequestTypeEGRN.class));
        pdc.addParam(CadnumsParam.REQUEST_TYPE, "Тип заказываемой выписки", comboBox);

        JCheckBox checkBox = new JCheckBox();
        pdc.addParam(CadnumsParam.FIR_RUBRIC_CODE_DOC, "Запрос посредством доступа к ФГИС ЕГРН", checkBox, new ValueComponentChange() {

            @Override
            public Object getValue() {
                return checkBox.isSelected();
            }

            @Override
            public void setValue(Object value) {
                checkBox.setSelected((Boolean) value);

                // cadnumsData here is the constructor parameter, so the lock is read from the
                // CadnumsDataEGRP. A locked option keeps its loaded value but cannot be changed.
                checkBox.setEnabled(!cadnumsData.isFixRubricCodeDoc());
            }

        });

        pdc.installPanel(this);
    }

}
