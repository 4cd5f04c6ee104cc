/*
 * Collects clipboard payloads keyed by data flavor and serves them back as a Transferable. Callers
 * add each representation with addData before handing the object over, and the flavors reported
 * are exactly the keys added. Flavor constants are built once at class load, and any that fail to
 * build stay null.
 */
package com.galsavex.wc.report.element;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReportSelection implements Transferable, ClipboardOwner {
    public static final DataFlavor multipaneSelectionFlavor =
        createFlavor("java.util.ArrayList", "Multi-panes selection in internal GSCE format");
    public static final DataFlavor paneSelectionFlavor =
        createFlavor("com.galsavex.wc.report.element.AbstractPaneModel", "Pane selection in internal GSCE format");
    public static final DataFlavor graphicFeatureFlavor =
        createFlavor("java.util.ArrayList", "Graphic feature selection in internal format");
    public static final DataFlavor htmlFlavor =
        createFlavor("text/html;class=java.lang.String");
    public static final DataFlavor pngFlavor =
        createFlavor("image/png;class=java.io.InputStream");

    /**
     * Loads the class by name; if it is missing, prints the error and returns null, leaving that
     * constant null rather than failing class initialisation.
     */
    private static DataFlavor createFlavor(String name, String dtype) {
        try {
            return new DataFlavor(Class.forName(name), dtype);
        } catch (ClassNotFoundException e) {
            System.out.println("Internal sofware error: " + e);
            return null;
        }
    }

    /**
     * Parses a MIME type whose class parameter names the representation class, with the same
     * print-and-return-null handling.
     */
    private static DataFlavor createFlavor(String name) {
        try {
            return new DataFlavor(name);
        } catch (ClassNotFoundException e) {
            System.out.println("Internal sofware error: " + e);
            return null;
        }
    }

    /**
     * One object per flavor; adding a flavor again replaces its earlier object.
     */
    private Map<DataFlavor, Object> data = new HashMap<DataFlavor, Object>(1);

    public void addData(DataFlavor df, Object o) {
        data.put(df, o);
    }

    public DataFlavor[] getTransferDataFlavors() {
        // Array order follows the hash map, not the order of addData calls.
        return data.keySet().toArray(new DataFlavor[0]);
    }

    public boolean isDataFlavorSupported(DataFlavor df) {
        return data.containsKey(df);
    }

    public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
        if (isDataFlavorSupported(df)) {
            return data.get(df);
        } else {
            throw new UnsupportedFlavorException(df);
        }
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// noop
    }
}
