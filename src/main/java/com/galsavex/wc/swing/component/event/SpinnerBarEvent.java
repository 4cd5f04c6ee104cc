/*
 * Event passed to SpinnerBarListener.stateChanged. It holds the SpinnerBar that raised it, an
 * action code and a position, and has no setters. Nothing checks that method is one of the codes
 * below.
 */
package com.galsavex.wc.swing.component.event;

import com.galsavex.wc.swing.component.SpinnerBar;

/**
 * Class of event for listening SpinnerBar.
 */
public class SpinnerBarEvent {

    /**
     * Distinct codes 0 to 6 for the method field.
     */
    public static final int FIRST  = 0;
    public static final int PREV   = 1;
    public static final int NEXT   = 2;
    public static final int LAST   = 3;
    public static final int GOTO_N = 4;
    public static final int ADD    = 5;
    public static final int REMOVE = 6;

    private           SpinnerBar source;
    private           int        method;
    private           int        position;

    public SpinnerBarEvent(SpinnerBar source, int method, int position) {
        this.source   = source;
        this.method   = method;
        this.position = position;
    }

    public SpinnerBar getSource() {
        return source;
    }

    public int getMethod() {
        return method;
    }

    public int getPosition() {
        return position;
    }
}
