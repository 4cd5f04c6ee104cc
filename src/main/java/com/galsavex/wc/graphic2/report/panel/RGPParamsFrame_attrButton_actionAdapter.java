/*
 * Forwards any action event it receives to attrButton_actionPerformed on the RGPParamsFrame given
 * at construction, without passing on the event object.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RGPParamsFrame_attrButton_actionAdapter implements ActionListener {
    RGPParamsFrame adaptee;

    RGPParamsFrame_attrButton_actionAdapter(RGPParamsFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.attrButton_actionPerformed();
    }
}
