/*
 * Carries the full list of import records into the GUID selection dialog and the user's chosen
 * subset back out; the dialog reads both when first shown and replaces selectedRecords on OK.
 */
package com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2;

import java.io.Serializable;
import java.util.List;

public class SedAdmNskImportGuidData implements Serializable {
    
    protected List<SaniRecord> allRecords;
    
    protected List<SaniRecord> selectedRecords;
    
    public SedAdmNskImportGuidData(List<SaniRecord> allRecords, List<SaniRecord> selectedRecords) {
        this.allRecords = allRecords;
        this.selectedRecords = selectedRecords;
    }
    
    public void setSelectedRecords(List<SaniRecord> records) {
        this.selectedRecords = records;
    }

    public List<SaniRecord> getSelectedRecords() {
        return selectedRecords;
    }

    public List<SaniRecord> getAllRecords() {
        return allRecords;
    }
}
