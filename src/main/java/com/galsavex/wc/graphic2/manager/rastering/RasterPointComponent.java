/*
 * 17 by 17 Swing marker for one RasterPoint. RasterPanel centres it on the point's scaled
 * position. It paints a red cross when its point is the model's selected point, compared by
 * identity, and a green cross otherwise.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.swing.WCSwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class RasterPointComponent extends JComponent {

    private final RasterPoint rasterPoint;

    RasterPointComponent(final RasterPoint rasterPoint) {
        super();
        this.rasterPoint = rasterPoint;
        this.setSize(new Dimension(17, 17));

    }

    public RasterPoint getRasterPoint() {
        return this.rasterPoint;
    }

    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        // The comparison uses reference equality, so only the very object the model reports as
        // selected is drawn in red.
        if (rasterPoint == getRasterPoint().getRasterModel()
                .getSelectedRasterPoint()) {
            WCSwingUtils.drawCross(g, Color.RED, this.getWidth(), this
                    .getHeight());
        } else {
            WCSwingUtils.drawCross(g, Color.GREEN, this.getWidth(), this
                    .getHeight());
        }
    }

}
