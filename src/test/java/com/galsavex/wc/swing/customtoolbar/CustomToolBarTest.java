/*
 * Checks the visibility of a CustomToolBar's buttons: after unRoll a button stays visible, and
 * after collapse it is hidden.
 */
package com.galsavex.wc.swing.customtoolbar;

import com.galsavex.wc.swing.action.ActionPackCluster;

import javax.swing.JButton;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CustomToolBarTest {

    @Test
    void unRollKeepsAnExpandedBarExpandedAndCollapseHidesItsButtons() {
        CustomToolBar bar = new CustomToolBar(new ActionPackCluster("tools", null), "tools", JToolBar.HORIZONTAL);
        JButton button = new JButton("b");
        bar.add(button);
        bar.unRoll();
        assertTrue(button.isVisible());
        bar.collapse();
        assertFalse(button.isVisible());
    }
}
