/*
 * Declares an empty package-private class that has no members or behavior.
 */
package com.galsavex.wc.swing.kernelgui;

class GuiSourceHandler$1 {
}
