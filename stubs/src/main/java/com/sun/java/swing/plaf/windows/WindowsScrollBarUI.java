/*
 * Stand-in for the Windows scroll bar delegate; here the basic one.
 * The JDK for Linux lacks com.sun.java.swing.plaf.windows; this keeps the project's look and feel
 * classes that extend it working on any platform.
 */
package com.sun.java.swing.plaf.windows;

public class WindowsScrollBarUI extends javax.swing.plaf.basic.BasicScrollBarUI
{
}
