/*
 * Behaves exactly like the Windows button UI it extends, adding nothing.
 */
package com.galsavex.wc.swing.wclookfeel;

import com.sun.java.swing.plaf.windows.WindowsButtonUI;

public class WCButtonUI extends WindowsButtonUI {

}
