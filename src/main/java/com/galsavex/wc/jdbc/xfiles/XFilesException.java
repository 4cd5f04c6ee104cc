/*
 * Subclass of WCException with no fields or logic of its own: its eight constructors cover every
 * mix of optional origin string, message and cause around a required error code, and each forwards
 * its arguments unchanged to the matching WCException constructor.
 */
package com.galsavex.wc.jdbc.xfiles;

import com.galsavex.wc.wcexception.WCException;

/**
 * Excecao de todo o fluxo de processamento do X-file.
 * Existem codigos de erros, pre-estabelecidos, para serem utilizados pelas implementacoes deste mecanismo. 
 *
 */
public class XFilesException extends WCException {

    /**
     * The error code is not checked here, so any int is accepted, including values outside the
     * XFilesErrors constants.
     */
    public XFilesException(String origin, int errorCode, String message, Throwable cause) {
        super(origin, errorCode, message, cause);
    }

    public XFilesException(String origin, int errorCode, String message) {
        super(origin, errorCode, message);
    }

    public XFilesException(String origin, int errorCode, Throwable cause) {
        super(origin, errorCode, cause);
    }

    public XFilesException(String origin, int errorCode) {
        super(origin, errorCode);
    }

    public XFilesException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public XFilesException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public XFilesException(int errorCode, String message) {
        super(errorCode, message);
    }

    public XFilesException(int errorCode) {
        super(errorCode);
    }

}
