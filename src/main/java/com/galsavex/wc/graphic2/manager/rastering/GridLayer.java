/*
 * Paints a rotatable raster grid over the panel. The Graphics is rotated by the grid angle about
 * the origin, and the grid draws itself at the panel's real scale from a centre built from the
 * panel size. The rotation is then undone.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.grid.RasterGrid;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

public class GridLayer extends JPanel {
    public RasterGrid grid;
    public RasterPanel panel;

    public GridLayer(RasterPanel panel) {
        this.panel = panel;
        grid = new RasterGrid();
    }

    @Override
    public void paintComponent(Graphics g) {
        ((Graphics2D) g).transform(AffineTransform.getRotateInstance(grid.getAngle(), 0, 0));//т.к. тут инвертированы X и Y в GP,то так
        grid.draw((Graphics2D) g,
                this.getWidth(),this.getHeight(),
                CoordinateFactory.newSimpleCoordinate(new double[]{-this.getHeight()/2,this.getWidth()/2}),
                panel.getRealCoef(),0,0);
        ((Graphics2D) g).transform(AffineTransform.getRotateInstance(-grid.getAngle(), 0, 0));
    }
}
