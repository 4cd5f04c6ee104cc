package com.galsavex.wc.util;

/**
 * Имена общих пользовательских параметров.
 */
public interface CommonUserParameters {
    /**
     * Параметр "UseSystemParams".
     */
    String UseSystemParams = "useSystemParams";
    /**
     * Параметр "Language".
     */
    String Language = "language";
    /**
     * Параметр "XYDecimal".
     */
    String XYDecimal = "xyDecimal";
    /**
     * Параметр "BorderDecimal".
     */
    String BorderDecimal = "brDecimal";
    /**
     * Параметр "RumbFormat".
     */
    String RumbFormat = "rumbFormat";
    /**
     * Параметр "RumbSymbols".
     */
    String RumbSymbols = "rumbSymbols";
    /**
     * Параметр "ProcForAll".
     */
    String ProcForAll = "procForAll";
}
