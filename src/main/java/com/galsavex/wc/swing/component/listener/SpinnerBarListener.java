/*
 * Callback taking a SpinnerBarEvent; YearField registers one through addSpinnerBarListener.
 */
package com.galsavex.wc.swing.component.listener;

import com.galsavex.wc.swing.component.event.SpinnerBarEvent;

public interface SpinnerBarListener {

    public void stateChanged(SpinnerBarEvent event);
}
