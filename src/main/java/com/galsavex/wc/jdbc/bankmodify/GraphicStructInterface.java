package com.galsavex.wc.jdbc.bankmodify;

/**
 * Changes the structure of a graphic cartridge's store (WcDbmsSupports.GraphicStruct).
 */
public interface GraphicStructInterface {
}
