/*
 * Adds a signature file name and a document number to the parent's file info. The document type is
 * stored in the parent's object type field, and getDocType reads it back from there.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp;

import org.threeten.bp.LocalDate;

/**
 * Документ с файлом открепленной подписи: тип документа хранится как тип объекта.
 */
public class DocFileInfoSig extends DocFileInfo {
    private String sigFileName; // Путь к файлу подписи, может быть null
    private String docNumber; // Номер документа

    public DocFileInfoSig(String fileName, String sigFileName, String docType, String docNumber, String docIssuer,
            LocalDate date) {
        // The parent takes its arguments in a different order: issuer and date second and third,
        // the type fourth, and null for the last one.
        super(fileName, docIssuer, date, docType, null);
        this.sigFileName = sigFileName;
        this.docNumber = docNumber;
    }

    public String getSigFileName() {
        return sigFileName;
    }

    public String getDocType() {
        return getObjType();
    }

    public String getDocNumber() {
        return docNumber;
    }
}
