package com.galsavex.wc.jdbc.importexport.shapefile;

import com.galsavex.wc.wcexception.WCException;

/**
 * Excecao de todo o fluxo de processamento de arquivos shapefile.
 * Existem codigos de erros pre-estabelecidos (descritos por ShapefileErrors) para serem utilizados pelas implementacoes destes mecanismos.  
 * 
 */
public class ShapefileException extends WCException {

    /**
     * Arguments reach WCException unchanged. errorCode is not checked here, so take it from
     * ShapefileErrors, e.g. IMPORT_SHAPEFILE (12000).
     */
    public ShapefileException(String origin, int errorCode, String message, Throwable cause) {
        super(origin, errorCode, message, cause);
        
    }

    public ShapefileException(String origin, int errorCode, String message) {
        super(origin, errorCode, message);
        
    }

    public ShapefileException(String origin, int errorCode, Throwable cause) {
        super(origin, errorCode, cause);
        
    }

    public ShapefileException(String origin, int errorCode) {
        super(origin, errorCode);
        
    }

    public ShapefileException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
        
    }

    public ShapefileException(int errorCode, String message) {
        super(errorCode, message);
        
    }

    /**
     * A literal null second argument fits both this and the (int, String) overload, so it needs a
     * cast to compile.
     */
    public ShapefileException(int errorCode, Throwable cause) {
        super(errorCode, cause);
        
    }

    public ShapefileException(int errorCode) {
        super(errorCode);
        
    }
    
}
