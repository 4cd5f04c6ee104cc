/*
 * Empty interface that declares no constants or methods.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

public interface DxfConsts {
}
