/*
 * Base panel for wizard pages whose hooks do nothing by default: canNext always allows moving on,
 * getActions returns an empty list and getTitle returns null. A subclass overrides only the hooks
 * it needs.
 */
package com.galsavex.wc.swing.dialog.wizard;

import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

/**
 * A page of a wizard (see WizardUIDialog). nextShow is called when the page is entered going
 * forward, onShow whenever it is shown, canNext when Next is pressed on it (false keeps the wizard
 * here) and close when the wizard closes.
 */
public abstract class AbstractWizardPage extends JPanel {

    public void nextShow() {
    }

    public void onShow() {
    }

    public boolean canNext() {
        return true;
    }

    /**
     * Extra actions shown as buttons while the page is shown.
     */
    public List<Object> getActions() {
        // Collections.emptyList is immutable, so callers must not add to the list returned here.
        return Collections.emptyList();
    }

    /**
     * The page title shown after the wizard title, or null.
     */
    public String getTitle() {
        return null;
    }

    public void close() {
    }
}
