/*
 * Carries the import root choice both ways. The request constructor fills the hierarchies, the id
 * of an element to preselect, the level limit, the forced active-only flag and the record list.
 * The reply constructor fills only the chosen hierarchy and the chosen record. Fields the chosen
 * constructor does not set stay null, or false for activeOnly, so readers must know which form
 * they hold.
 */
package com.galsavex.wc.procedure.cc.ui.imports.fiasgar;

import com.galsavex.wc.util.fiasgar.FiasGarLevel;
import com.galsavex.wc.util.fiasgar.FiasGarRecord;
import com.galsavex.wc.util.fiasgar.TypeHierarhy;

import java.io.Serializable;
import java.util.List;

/**
 * Хранилище обобщенных данных из запроса пользователя на импорт в формате клиент.
 */
public class FiasGarFilterData implements Serializable {
    private TypeHierarhy supportHierarhy;
    private TypeHierarhy selectedHierarhy;
    /**
     * Request side only: the id of the element to preselect, or null for none.
     */
    private String selectedRecordId;
    /**
     * Reply side only: the whole chosen record, which is null in a request.
     */
    private FiasGarRecord selectedRecord;
    private FiasGarLevel maxLevel;
    /**
     * When true, the dialog forces the active-only filter on; false leaves the user's saved choice
     * in place.
     */
    private boolean activeOnly;

    private List<FiasGarRecord> records;

    public FiasGarFilterData(TypeHierarhy selectedHierarhy, TypeHierarhy supportHierarhy, String selectedRecordId,
                             FiasGarLevel maxLevel, boolean activeOnly, List<FiasGarRecord> records) {
        this.selectedHierarhy = selectedHierarhy;
        this.supportHierarhy = supportHierarhy;
        this.selectedRecordId = selectedRecordId;
        this.maxLevel = maxLevel;
        this.activeOnly = activeOnly;
        this.records = records;
    }

    public FiasGarFilterData(TypeHierarhy selectedHierarhy, FiasGarRecord selectedRecord) {
        this.selectedHierarhy = selectedHierarhy;
        this.selectedRecord = selectedRecord;
    }

    public TypeHierarhy getSelectedHierarhy() {
        return selectedHierarhy;
    }

    public TypeHierarhy getSupportHierarhy() {
        return supportHierarhy;
    }

    public List<FiasGarRecord> getRecords() {
        return records;
    }

    public FiasGarLevel getMaxLevel() {
        return maxLevel;
    }

    public FiasGarRecord getSelectedRecord() {
        return selectedRecord;
    }

    public String getSelectedRecordId() {
        return selectedRecordId;
    }

    public boolean isActiveOnly() {
        return activeOnly;
    }
}
