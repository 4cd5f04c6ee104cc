/*
 * Wraps any RenderedImage and forwards every RenderedImage query to it unchanged, adding only a
 * mutable flag that marks the image's color space as unusable. ImageReader.fixImage builds one
 * with the flag set when a loaded image has an indexed palette of three color components whose
 * entry 1 is opaque black. Holders of the wrapper can then read that flag while still treating it
 * as an ordinary RenderedImage.
 */
package com.galsavex.wc.graphicmodel;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.Serializable;
import java.util.Vector;

public class ImageContainer implements RenderedImage, Serializable {

    private RenderedImage image;
    /**
     * Set from the constructor and changeable later; it has no effect on any forwarded call, all
     * of which go straight to the wrapped image.
     */
    private boolean invalidColorSpace;

    public ImageContainer(RenderedImage imageIn, boolean invalidColorSpaceIn) {
        // The wrapped image is stored as given, not copied, so later changes to it show through
        // every getter.
        image = imageIn;
        invalidColorSpace = invalidColorSpaceIn;
    }

    public boolean getInvalidColorSpace() {
        return invalidColorSpace;
    }

    public void setInvalidColorSpace(boolean invalidColorSpace) {
        this.invalidColorSpace = invalidColorSpace;
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getMinTileX() {
        return image.getMinTileX();
    }

    public int getMinTileY() {
        return image.getMinTileY();
    }

    public int getMinX() {
        return image.getMinX();
    }

    public int getMinY() {
        return image.getMinY();
    }

    public int getNumXTiles() {
        return image.getNumXTiles();
    }

    public int getNumYTiles() {
        return image.getNumYTiles();
    }

    public int getTileGridXOffset() {
        return image.getTileGridXOffset();
    }

    public int getTileGridYOffset() {
        return image.getTileGridYOffset();
    }

    public int getTileHeight() {
        return image.getTileHeight();
    }

    public int getTileWidth() {
        return image.getTileWidth();
    }

    public int getWidth() {
        return image.getWidth();
    }

    public ColorModel getColorModel() {
        return image.getColorModel();
    }

    public Raster getData() {
        return image.getData();
    }

    public Raster getTile(int tx, int ty) {
        return image.getTile(tx, ty);
    }

    public SampleModel getSampleModel() {
        return image.getSampleModel();
    }

    public String[] getPropertyNames() {
        return image.getPropertyNames();
    }

    public Vector getSources() {
        return image.getSources();
    }

    public Raster getData(Rectangle rectangle) {
        return image.getData(rectangle);
    }

    public WritableRaster copyData(WritableRaster writableRaster) {
        return image.copyData(writableRaster);
    }

    public Object getProperty(String string) {
        return image.getProperty(string);
    }

}
