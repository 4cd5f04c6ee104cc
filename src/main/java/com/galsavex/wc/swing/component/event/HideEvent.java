/*
 * Event holding the Component given as its source, passed to HideEventListener.
 */
package com.galsavex.wc.swing.component.event;

import java.awt.Component;

public class HideEvent {

    Component source;

    public HideEvent(Component source) {
        this.source = source;
    }
}
