/*
 * Empty package-private class with no members and no behavior of its own.
 */
package com.galsavex.wc.graphic2.report.panel;

class FontDialog$1
{
}
