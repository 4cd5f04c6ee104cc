/*
 * Base exception for import failures, forwarding a code, a message, a detail message and a cause
 * to WCException. EofImportException and ImportCursorException extend it, so one handler can catch
 * all three.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.wcexception.WCException;

public class ImportException extends WCException {
    public ImportException(String message, int code, String detailMessage, Throwable cause) {
        super(message, code, detailMessage, cause);
    }

    public ImportException(String message, int code, String detailMessage) {
        super(message, code, detailMessage);
    }

    public ImportException(String message, int code, Throwable cause) {
        super(message, code, cause);
    }

    public ImportException(String message, int code) {
        super(message, code);
    }

    public ImportException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public ImportException(int code, String message) {
        super(code, message);
    }

    public ImportException(int code, Throwable cause) {
        super(code, cause);
    }

    public ImportException(int code) {
        super(code);
    }
}
