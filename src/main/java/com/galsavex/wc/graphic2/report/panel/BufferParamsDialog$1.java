/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galsavex.wc.graphic2.report.panel;

class BufferParamsDialog$1 {

}
