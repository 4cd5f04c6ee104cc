package com.galsavex.wc.semantic.finder;

/**
 * Откуда начинать поиск - с начала, с текущей записи или со следующей.
 */
public enum FindFrom {
    Begin,
    Current, 
    /**
     * Next starts at the current row but skips it; Current compares that row too.
     */
    Next
}
