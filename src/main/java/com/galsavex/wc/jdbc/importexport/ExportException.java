/*
 * Exception for export failures, forwarding a code, a message, a detail message and a cause to
 * WCException. It extends WCException directly and not ImportException, so import handlers do not
 * catch it.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.wcexception.WCException;

public class ExportException extends WCException {
    public ExportException(String message, int code, String detailMessage, Throwable cause) {
        super(message, code, detailMessage, cause);
    }

    public ExportException(String message, int code, String detailMessage) {
        super(message, code, detailMessage);
    }

    public ExportException(String message, int code, Throwable cause) {
        super(message, code, cause);
    }

    public ExportException(String message, int code) {
        super(message, code);
    }

    public ExportException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public ExportException(int code, String message) {
        super(code, message);
    }

    public ExportException(int code, Throwable cause) {
        super(code, cause);
    }

    public ExportException(int code) {
        super(code);
    }
}
