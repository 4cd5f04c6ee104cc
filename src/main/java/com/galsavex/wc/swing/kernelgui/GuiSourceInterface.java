/*
 * A per-proxy switch for the wait cursor shown during proxied calls.
 */
package com.galsavex.wc.swing.kernelgui;

public interface GuiSourceInterface {

   void enableWaitCursor(boolean enable);

   boolean isWaitCursorEnabled();

}
