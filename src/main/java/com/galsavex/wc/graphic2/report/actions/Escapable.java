/*
 * Cancel hook for drawing modes; implementations receive the panel as Object.
 */
package com.galsavex.wc.graphic2.report.actions;

public interface Escapable {
    public void escape(Object rgp);
}
