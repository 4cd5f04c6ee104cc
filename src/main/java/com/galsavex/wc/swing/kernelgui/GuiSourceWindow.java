/*
 * Lets a window name extra components, or null, that also get the wait cursor.
 */
package com.galsavex.wc.swing.kernelgui;

import java.awt.Component;

import org.jetbrains.annotations.Nullable;

public interface GuiSourceWindow {
   @SuppressWarnings("ReturnOfNull")
   @Nullable
   Component[] getOverridedComponents();
}
