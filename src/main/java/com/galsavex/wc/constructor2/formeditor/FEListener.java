package com.galsavex.wc.constructor2.formeditor;

/**
 * Слушатель на получения изменений формы.
 * 
 */
public interface FEListener {
    /**
     * Receives the form as XML text.
     */
    void save(String XMLText);
}
