/*
 * Opens the standard java.awt.print page setup dialog, starting from the shared Graph page format,
 * and stores the returned PageFormat back into it.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;

public class PrintParametersAction extends AbstractAction{

    public void actionPerformed(ActionEvent evt) {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        Graph.it().pageFormat = printJob.pageDialog(Graph.it().pageFormat);
    }

}
