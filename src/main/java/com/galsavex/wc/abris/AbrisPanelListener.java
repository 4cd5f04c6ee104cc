/*
 * Receives point picks and scale changes reported by the panel.
 */
package com.galsavex.wc.abris;

public interface AbrisPanelListener {

    public abstract void selectPoint(int contourIndex,
            int pointIndex);

	public abstract void changeScale(double scale);

}
