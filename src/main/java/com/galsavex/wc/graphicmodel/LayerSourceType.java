package com.galsavex.wc.graphicmodel;

/**
 * Outcome of deciding whether a layer belongs to a layout, stands alone, or neither.
 */
public enum LayerSourceType {
    /**
     * определилось что слой не принадлежит ни макете, ни одельностоящей карте, не пустой
     */
    NotDefined,
    /**
     * определилось что слой принадлежит макете
     */
    MetaModel,
    /**
     * определилось что слой является отдельностоящим
     */
    Standalone
}
