/*
 * Contract for painters that draw onto a Graphics2D, possibly throwing.
 */
package com.galsavex.wc.graphic2.manager.painters;

import java.awt.Graphics2D;

public interface GraphicFeaturePainter {
    public void draw(Graphics2D g) throws Exception;
}
