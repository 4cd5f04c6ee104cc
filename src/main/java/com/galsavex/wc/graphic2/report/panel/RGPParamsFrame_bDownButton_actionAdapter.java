/*
 * Forwards any action event it receives to bDownButton_actionPerformed on the RGPParamsFrame given
 * at construction; the event object is dropped.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RGPParamsFrame_bDownButton_actionAdapter implements ActionListener {
    RGPParamsFrame adaptee;

    RGPParamsFrame_bDownButton_actionAdapter(RGPParamsFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.bDownButton_actionPerformed();
    }
}
