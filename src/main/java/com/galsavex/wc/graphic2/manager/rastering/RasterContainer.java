/*
 * Builds, for one layer, a GraphicObject holding a GPImage contour placed inside a bounding
 * rectangle. initRaster must run once after construction. It links the object to the layer, points
 * the image at its source and sizes its four corners from the image size. It then centres the
 * image vertically within the original rectangle.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.swing.WCSwingUtils;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

/**
 *
 * Класс используемый для конструирования растра этого layer. Для каждого слоя новый.
 */
public class RasterContainer {
    final GraphicObject go;
    final GPImage gpImage;

    public RasterContainer(GraphicObject go) {
        this.go = go;
        gpImage = new GPImage();
    }

    public void initRaster(String imgGISUrl, String imgPath, BoundRect r, int selGraphId, ClientLayerValue layer) {
        go.setGraphId(selGraphId);
        go.setParent(layer);

        // The unchanged copy is kept for centring, since expand is applied to r before its
        // rectangle is used for placement.
        BoundRect r2 = r.clone();
        r.expand(-0.1);

        go.addContour(gpImage, true);
        //renderer
        gpImage.setURL(imgGISUrl);
        LayerSettings s = (LayerSettings) layer.getSettings(true);
        s.getImageSettings(true).setImageFilePath(imgPath);

        Dimension d = gpImage.getRenderer(1).getImageSize();
        Rectangle2D rect = r.getRect();
        double k = WCSwingUtils.getProportionCoeff(rect, d);

        //set coords
        AdvancedCoordinate coord = CoordinateFactory.newAdvancedCoordinate(rect.getMinX(), rect.getMinY());
        // Image width runs along Y and height along X, both scaled by k, so the corners go min,
        // +Y, +X+Y, +X.
        AdvancedCoordinate coord2 = CoordinateFactory.newAdvancedCoordinate(coord.getX(), coord.getY() + d.getWidth() * k);
        AdvancedCoordinate coord3 = CoordinateFactory.newAdvancedCoordinate(coord.getX() + d.getHeight() * k, coord.getY() + d.getWidth() * k);
        AdvancedCoordinate coord4 = CoordinateFactory.newAdvancedCoordinate(coord.getX() + d.getHeight() * k, coord.getY());
        gpImage.addPoint(coord);
        gpImage.addPoint(coord2);
        gpImage.addPoint(coord3);
        gpImage.addPoint(coord4);
        //move to center
        double dy = r2.getMin()[1] - r.getMin()[1];
        double halfHeight = r2.getHeight() / 2;
        double halfImageHeight = gpImage.getBound().getHeight() / 2;
        // Example: a dy of -5, an original height of 100 and an image height of 40 give a shift of
        // -5 + 50 - 20 = 25.
        double shiftY = (dy + halfHeight) - halfImageHeight;
        gpImage.move(0, shiftY);

        go.recalculateBound();
    }

    public GraphicObject getGO() {
        return go;
    }

    public GPImage getGPImage() {
        return gpImage;
    }

    
}
