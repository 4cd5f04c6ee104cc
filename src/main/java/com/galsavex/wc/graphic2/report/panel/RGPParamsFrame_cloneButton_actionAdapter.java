/*
 * Forwards any action event it receives to cloneButton_actionPerformed on the RGPParamsFrame given
 * at construction, discarding the event object itself.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RGPParamsFrame_cloneButton_actionAdapter implements ActionListener {
    RGPParamsFrame adaptee;

    RGPParamsFrame_cloneButton_actionAdapter(RGPParamsFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.cloneButton_actionPerformed();
    }
}
