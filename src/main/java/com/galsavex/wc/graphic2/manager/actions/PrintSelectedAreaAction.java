/*
 * Prints the chosen print area of the current graphic panel. If no area is set, it hands off to
 * the choose-print-area action and stops. Otherwise it fires a property change, shows the printer
 * dialog, prints the panel with its current page format and resets the area.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;

public class PrintSelectedAreaAction extends AbstractAction{

    public void actionPerformed(ActionEvent evt) {
        // Does nothing unless is(false) holds.
        if(!Graph.it().is(false)){
            return ;
        }
        GraphicPanel cpn = Graph.it().getCPane();
        if(cpn.printArea.getArea() == null){
            Graph.it().getChoosePrintAreaAction().actionPerformed(null);
            return;
        }
        Graph.it().getPCS().firePropertyChange("5ee29288a0ac189e",cpn.getMMap(), cpn);
        PrinterJob printJob = PrinterJob.getPrinterJob();
        // Cancelling the printer dialog returns before resetArea, so the chosen area is kept.
        if(printJob.printDialog() == false){
            return;
        }
        try{
           printJob.setPrintable(cpn,cpn.currentPageFormat);
           printJob.print();
        }catch(Exception e){
            // Print failures are reported through errorMe, and the area is still reset afterwards.
            Graph.it().errorMe(e, "7791177b5142de60", null);
        }
        cpn.printArea.resetArea();
    }

}
