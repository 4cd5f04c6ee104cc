/*
 * Callback interface receiving a HideEvent through componentHided.
 */
package com.galsavex.wc.swing.component.listener;

import com.galsavex.wc.swing.component.event.HideEvent;

public interface HideEventListener {

    public void componentHided(HideEvent event);
}
