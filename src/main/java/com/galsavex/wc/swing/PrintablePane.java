/*
 * Wraps an AWT component as a Printable that paints the whole component for every requested page
 * index and always answers PAGE_EXISTS.
 */
package com.galsavex.wc.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class PrintablePane implements Printable {
    private Component pane;

    public PrintablePane(Component pane) {
        this.pane = pane;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        pane.print(graphics);
        return Printable.PAGE_EXISTS;
    }
}
