/*
 * Holds the region and the single plan file chosen on the plan-sending page between wizard steps.
 * save reads both from the form, runs initBytes on the file and stores it, and load writes both
 * back. The mp flag is kept separately and is not exchanged with the form.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp.DocFileInfo;
import com.galsavex.wc.util.ParamValues;
import com.galsavex.wc.util.swing.wizard.AbstractWizardDataPage;

public class SendMpData extends AbstractWizardDataPage<SendMpDocsParam> {
    private static final long serialVersionUID = -1183619191991151695L;

    private String region;
    private DocFileInfo docFileInfo;
    private boolean mp;

    public SendMpData() {
        super(SendMpDocsParam.class);
    }

    public void save(ParamValues<SendMpDocsParam> pdc) {
        setRegion((String) pdc.getValue(SendMpDocsParam.REGION));
        DocFileInfo docFileInfo = (DocFileInfo) pdc.getValue(SendMpDocsParam.MP_FILE);
        // A missing file is stored as null without calling initBytes.
        if (docFileInfo != null) {
            docFileInfo.initBytes();
        }
        setDocFileInfo(docFileInfo);
        fireSave();
    }

    @Override
    public void load(ParamValues<SendMpDocsParam> pdc) {
        pdc.setValue(SendMpDocsParam.REGION, region);
        pdc.setValue(SendMpDocsParam.MP_FILE, docFileInfo);
        fireLoad();
    }

    public boolean isMp() {
        return mp;
    }

    public void setMp(boolean mp) {
        this.mp = mp;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public DocFileInfo getDocFileInfo() {
        return docFileInfo;
    }

    /**
     * Unlike save, this setter calls no initBytes, so a file passed here directly is stored
     * unprepared.
     */
    public void setDocFileInfo(DocFileInfo docFileInfo) {
        this.docFileInfo = docFileInfo;
    }
}
