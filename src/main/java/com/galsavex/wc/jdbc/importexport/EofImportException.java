/*
 * Exception for an import that reaches the end of its input. It extends ImportException, so a
 * handler for ImportException also catches it. It fixes no code, so every constructor needs one
 * from the caller.
 */
package com.galsavex.wc.jdbc.importexport;

public class EofImportException extends ImportException {
    public EofImportException(String message, int code, String detailMessage, Throwable cause) {
        super(message, code, detailMessage, cause);
    }

    public EofImportException(String message, int code, String detailMessage) {
        super(message, code, detailMessage);
    }

    public EofImportException(String message, int code, Throwable cause) {
        super(message, code, cause);
    }

    public EofImportException(String message, int code) {
        super(message, code);
    }

    public EofImportException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public EofImportException(int code, String message) {
        super(code, message);
    }

    public EofImportException(int code, Throwable cause) {
        super(code, cause);
    }

    public EofImportException(int code) {
        super(code);
    }
}
