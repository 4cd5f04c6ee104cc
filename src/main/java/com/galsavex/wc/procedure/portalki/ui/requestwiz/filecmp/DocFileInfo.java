/*
 * Serializable value object for one attached document: path, issuer, issue date, object-type code
 * and note. The file content is not read by the constructor; it is loaded only when initBytes is
 * called, and bytes stays null until then.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp;

import com.galsavex.wc.util.FileUtil;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.threeten.bp.LocalDate;

/**
 * Просто информация о файле/документе.
 * 
 */
public class DocFileInfo implements Serializable {
    private String fileName; // Путь к файлу
    private byte[] bytes; // Содержимое файла
    private String docIssuer; // Название организации, выдавшей документ
    private LocalDate date; // Дата выдачи документа
    private String objType; // Тип объекта
    private String comment; // Примечание
    
    public DocFileInfo(String fileName, String docIssuer, LocalDate date, String objType,
            String comment) {
        this.fileName = fileName;
        this.docIssuer = docIssuer;
        this.date = date;
        this.objType = objType;
        this.comment = comment;
    }
    
    /**
     * Reads the whole file at fileName into memory; an IOException is rethrown unchecked, so
     * callers get a RuntimeException instead of a checked exception.
     */
    public void initBytes() {
        try {
            bytes = FileUtil.readBytesFromFile(fileName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    public String getFileName() {
        return fileName;
    }
    /**
     * Returns the stored array itself, so changes made by the caller are visible in this object.
     */
    public byte[] getBytes() {
        return bytes;
    }
    public String getDocIssuer() {
        return docIssuer;
    }
    public LocalDate getDate() {
        return date;
    }
    public String getObjType() {
        return objType;
    }
    public String getComment() {
        return comment;
    }
    
    @Override
    public String toString() {
        // Logs only the byte count, with 0 when the content has not been loaded, and leaves out
        // fileName.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("bytes", bytes == null ? 0 : bytes.length)
                .append("sourceOrganization", docIssuer).append("date", date)
                .append("objType", objType).append("comment", comment).toString();
    }
}
