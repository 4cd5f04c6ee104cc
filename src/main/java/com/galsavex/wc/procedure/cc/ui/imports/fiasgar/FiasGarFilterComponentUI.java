/*
 * Runs the dialog where the user picks the root address element for an import, starting from a
 * FiasGarFilterData request, and returns the choice with its hierarchy. initComponents creates the
 * picker and initLayout puts it in the centre. initData configures it from the request and the
 * saved active-only flag, and getAdditionData reads the selection. close refuses a confirmation
 * made without a selection.
 */
package com.galsavex.wc.procedure.cc.ui.imports.fiasgar;

import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.fiasgar.FiasGarRecord;
import com.galsavex.wc.util.fiasgar.TypeHierarhy;

import java.awt.BorderLayout;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Диалог выбора корневого элемента для импорта.
 */
public class FiasGarFilterComponentUI extends ComponentUIDialog<FiasGarFilterData> {
    /**
     * Created in initComponents. The later calls use it and would throw NullPointerException
     * without it.
     */
    private FiasGarAddressComponent fiasAddressComponent;

    @Override
    public void initComponents() throws Exception {
        setLayout(new BorderLayout());
        fiasAddressComponent = new FiasGarAddressComponent();
    }

    public void initLayout() throws Exception {
        setLayout(new BorderLayout());
        add(fiasAddressComponent, BorderLayout.CENTER);
    }

    @Override
    public boolean initData(ClientDialogContext ctx, FiasGarFilterData additionData, boolean first) throws Exception {
        fiasAddressComponent.init(additionData.getRecords(), additionData.getMaxLevel(), ctx.getSessionInstance());
        // When the request names no hierarchy, the administrative one is used.
        fiasAddressComponent.setTypeHierarhy(ObjectUtils.defaultIfNull(additionData.getSelectedHierarhy(), TypeHierarhy.ADM));
        fiasAddressComponent.setSupportHierarhy(additionData.getSupportHierarhy());
        // Loads the user's saved active-only flag. This must come before the forced setting below,
        // or a saved "false" would override a request that demands active records.
        fiasAddressComponent.loadActiveStatus();

        boolean activeOnly = additionData.isActiveOnly();
        // When the request demands active records only, the flag is forced on and
        // setSupportActiveOnly(false) is called. When it is false nothing changes here and the
        // saved flag stands.
        if (activeOnly) {
            fiasAddressComponent.setActiveOnly(true);
            fiasAddressComponent.setSupportActiveOnly(false);
        }

        String recordId = additionData.getSelectedRecordId();
        // Preselects the element by its id when the request names one.
        if (recordId != null) {
            fiasAddressComponent.setSelectedRecord(recordId);
        }
        return true;
    }

    @Override
    public FiasGarFilterData getAdditionData() throws Exception {
        FiasGarRecord record = fiasAddressComponent.getSelectedRecord();
        // Null when nothing is selected. Otherwise the result carries only the hierarchy and the
        // record.
        if (record == null) return null;
        return new FiasGarFilterData(fiasAddressComponent.getTypeHierarhy(), record);
    }

    @Override
    public boolean close(boolean ok) throws Exception {
        if (ok) {
            FiasGarRecord record = fiasAddressComponent.getSelectedRecord();
            // Confirming without a selection returns false and skips super.close, while a cancel
            // always goes on to the base.
            if (record == null) {
                return false;
            }
        }
        return super.close(ok);
    }

    public String getTitle() {
        return "Выбор корневого элемента импорта";
    }

    public Integer getMinWidth() {
        return 540;
    }

    public Integer getMinHeight() {
        return 320;
    }
}
