/*
 * Holds the values of the additional-documents form between wizard steps. save copies the request
 * number, region, main file and attached file list out of the form, and load writes them back.
 * Every stored file has initBytes called on it as it is saved. The mp flag is never taken from the
 * form. It is set separately and is read by SendAdditionDocsPage when that page is built.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp.DocFileInfo;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp.DocFileInfoSig;
import com.galsavex.wc.util.ParamValues;
import com.galsavex.wc.util.swing.wizard.AbstractWizardDataPage;

import java.util.List;

public class SendAdditionDocsData extends AbstractWizardDataPage<SendAdditionDocsParam> {
    private static final long serialVersionUID = -1183619191991151695L;

    private String reqNumber;
    private String region;
    private DocFileInfo mpFile;
    private List<DocFileInfoSig> docFileInfos;
    /**
     * Not filled by save or load; it must be set before the page is constructed, because that is
     * the only point where the page reads it.
     */
    private boolean mp;

    public SendAdditionDocsData() {
        super(SendAdditionDocsParam.class);
    }

    /**
     * Each value is read by its parameter key and cast to the expected type, so a component
     * returning another type would throw ClassCastException here.
     */
    public void save(ParamValues<SendAdditionDocsParam> pdc) {
        setReqNumber((String) pdc.getValue(SendAdditionDocsParam.REQ_NUMBER));
        setRegion((String) pdc.getValue(SendAdditionDocsParam.REGION));
        DocFileInfo mpFile = (DocFileInfo) pdc.getValue(SendAdditionDocsParam.MP_FILE);
        // No main file is allowed; null is stored as is without calling initBytes.
        if (mpFile != null) {
            mpFile.initBytes();
        }
        setMpFile(mpFile);
        setDocFileInfos((List<DocFileInfoSig>) pdc.getValue(SendAdditionDocsParam.ADDITION_FILES));
        // Notified only after every field is stored, so listeners see the complete new state.
        fireSave();
    }

    @Override
    public void load(ParamValues<SendAdditionDocsParam> pdc) {
        pdc.setValue(SendAdditionDocsParam.REQ_NUMBER, reqNumber);
        pdc.setValue(SendAdditionDocsParam.REGION, region);
        pdc.setValue(SendAdditionDocsParam.MP_FILE, mpFile);
        // The mp flag is not pushed back, since the form has no field for it.
        pdc.setValue(SendAdditionDocsParam.ADDITION_FILES, docFileInfos);
        fireLoad();
    }

    public String getReqNumber() {
        return reqNumber;
    }

    public void setReqNumber(String reqNumber) {
        this.reqNumber = reqNumber;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public DocFileInfo getMpFile() {
        return mpFile;
    }

    public void setMpFile(DocFileInfo mpFile) {
        this.mpFile = mpFile;
    }

    public List<DocFileInfoSig> getDocFileInfos() {
        return docFileInfos;
    }

    /**
     * initBytes runs on each element before the list is kept, so the file lists stored by save and
     * by direct calls are prepared in the same way. A null list is stored without iterating.
     */
    public void setDocFileInfos(List<DocFileInfoSig> docFileInfos) {
        if (docFileInfos != null) {
            for (DocFileInfoSig docFileInfo : docFileInfos) {
                docFileInfo.initBytes();
            }
        }
        this.docFileInfos = docFileInfos;
    }

    public boolean isMp() {
        return mp;
    }

    public void setMp(boolean mp) {
        this.mp = mp;
    }
}
