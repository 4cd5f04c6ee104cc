/*
 * Holds one document record (code, series, number, issuing organ and date) as a Serializable
 * value. The constructors set every field, and only the code can change afterwards through its
 * setter. toString gives a space-separated line of all five fields.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.util.StringUtil;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

public class Document implements Serializable {
    private String docCode;
    private String docSeries;
    private String docNumber;
    private String docIssueOrgan;
    private LocalDate docDate;

    /**
     * The issuing organ stays null with this constructor, so getDocIssueOrgan returns null. The
     * series may also be null.
     */
    public Document(String docCode, @Nullable String docSeries, String docNumber, LocalDate docDate) {
        this.docCode = docCode;
        this.docNumber = docNumber;
        this.docSeries = docSeries;
        this.docDate = docDate;
    }

    /**
     * Unlike the shorter constructor, this one sets the issuing organ and allows a null code.
     */
    public Document(@Nullable String docCode,  String docSeries, String docNumber,String docIssueOrgan, LocalDate docDate) {
        this.docCode = docCode;
        this.docSeries = docSeries;
        this.docNumber = docNumber;
        this.docIssueOrgan = docIssueOrgan;
        this.docDate = docDate;
    }

    public String getDocCode() {
        return docCode;
    }

    public void setDocCode(String docCode) {
        this.docCode = docCode;
    }

    public String getDocNumber() {
        return docNumber;
    }

    @Nullable
    public String getDocSeries() {
        return docSeries;
    }

    public String getDocIssueOrgan() {
        return docIssueOrgan;
    }

    public LocalDate getDocDate() {
        return docDate;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null date into the text "null" before the join.
        return StringUtil.join(" ", docCode, docSeries, docNumber, docIssueOrgan, String.valueOf(docDate));
    }

}
