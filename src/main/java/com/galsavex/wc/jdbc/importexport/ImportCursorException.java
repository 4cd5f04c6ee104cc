/*
 * Import error that ties a parse failure in string data to a cell position given by column and
 * row. Every constructor delegates to the five-argument one, which fixes the code
 * ERROR_PARSE_IN_STRING_DATA.
 */
package com.galsavex.wc.jdbc.importexport;

import org.jetbrains.annotations.Nullable;

public class ImportCursorException extends ImportException {
    /**
     * Keeps the caller's detail message, which getDetailMessage formats. Null when none was given.
     */
    @Nullable
    private String descr;
    private int col;
    private int row;

    public ImportCursorException(int col, int row) {
        this(null, null, null, col, row);
    }

    public ImportCursorException(String message, int col, int row) {
        this(message, null, null, col, row);
    }

    public ImportCursorException(String message, String detailMessage, int col, int row) {
        this(message, null, detailMessage, col, row);
    }

    /**
     * Goes through the four-argument (String, Throwable, int, int) constructor with a null
     * message.
     */
    public ImportCursorException(Throwable cause, int col, int row) {
        this(null, cause, col, row);
    }

    public ImportCursorException(Throwable cause, String detailMessage, int col, int row) {
        this(null, cause, detailMessage, col, row);
    }

    public ImportCursorException(String message, Throwable cause, int col, int row) {
        this(message, cause, null, col, row);
    }

    public ImportCursorException(String message, Throwable cause, String detailMessage, int col, int row) {
        // The detail message is not passed to the superclass but stored in descr.
        // setHasDetail(true) is set even when descr is null, because the position is always
        // reported.
        super(message, ImportExportErrors.ERROR_PARSE_IN_STRING_DATA, cause);
        this.setHasDetail(true);
        this.descr = detailMessage;
        this.col = col;
        this.row = row;
    }

    /**
     * Builds " descr (row,col)", with the row first although the constructors take the column
     * first. For example, descr "bad value", col 5 and row 3 give " bad value (3,5)". With a null
     * descr the result is just "(3,5)", so this method never returns null.
     */
    @Nullable
    @Override
    public String getDetailMessage() {
        StringBuilder sb = new StringBuilder(30);
        if (this.descr != null) {
            sb.append(' ');
            sb.append(this.descr);
            sb.append(' ');
        }
        sb.append('(');
        sb.append(this.row);
        sb.append(',');
        sb.append(this.col);
        sb.append(')');
        return sb.toString();
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }
}
