package com.galsavex.wc.swing.component;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SpinnerBarTest {

    @Test
    void reEnabledBarAtItsMinimumDoesNotStepBelowIt() {
        SpinnerBar bar = new SpinnerBar("Page", Locale.ROOT);
        bar.setMax(5);
        bar.setEnabled(false);
        bar.setEnabled(true);
        // the row is: prefix label, first, previous, field, next, last, quantity label
        Component prev = bar.getComponent(2);
        ((JButton) prev).doClick();
        assertEquals(1, bar.getCurrent());
    }

    @Test
    void removingAtTheMinimumKeepsCurrentThere() {
        SpinnerBar bar = new SpinnerBar("Page", Locale.ROOT);
        bar.setMax(5);
        bar.setRemoveButton(true);
        // the row is: prefix label, first, previous, field, next, last, remove, quantity label
        ((JButton) bar.getComponent(6)).doClick();
        assertEquals(1, bar.getCurrent());
        assertEquals(4, bar.getMax());
    }
}
