/*
 * Stand-in for the Windows look and feel, ships only with JDKs for Windows; here it is the cross-platform Metal look and feel under the Windows name.
 * The JDK for Linux lacks com.sun.java.swing.plaf.windows; this keeps the project's look and feel
 * classes that extend it working on any platform.
 */
package com.sun.java.swing.plaf.windows;

/**
 * Metal gives the look and feel the ID "Metal" and reports it supported on any platform, while
 * Swing's Windows look and feel has the ID "Windows" and is supported only on Windows.
 */
public class WindowsLookAndFeel extends javax.swing.plaf.metal.MetalLookAndFeel
{
}
