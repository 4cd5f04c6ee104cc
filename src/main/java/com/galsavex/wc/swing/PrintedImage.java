/*
 * Renders one page of a Printable lazily as a JAI image in horizontal strips. The layout makes
 * each tile as wide as the scaled page and blockSizePixels rows high. Each computeTile call runs
 * computeRect, which repaints the whole page into one strip-sized buffer shifted to that strip's
 * rows, then copies the buffer into the tile. All tiles reuse that single buffer image, and the
 * tile cache is sized to hold one ABGR strip.
 */
package com.galsavex.wc.swing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OpImage;
import javax.media.jai.PlanarImage;
import javax.media.jai.TileCache;

public class PrintedImage extends OpImage {

    private Printable printable;
    private PageFormat pf;
    private double scale;
    private int pageIndex;
    private BufferedImage image;

    public PrintedImage(Printable printable, PageFormat pf, double scale,
                        int blockSizePixels, int index) {
        super(null, createImageLayout(pf, scale, blockSizePixels), null,
                false);

        this.printable = printable;
        this.pf = pf;
        this.scale = scale;
        pageIndex = index;

        // Calculate the cache size needed to eliminate tile recomputation.
        int ew = (int) Math.ceil(pf.getWidth() * scale);
        // Example: a page 612 points wide at scale 2 gives ew 1224, and with 64-row blocks the
        // cache gets 1224 × 64 × 4 = 313,344 bytes, which is one strip.
        int tilesize = ew * blockSizePixels * 4; // assume ABGR
        TileCache cache = JAI.createTileCache(tilesize);
        setTileCache(cache);


        // width is the image width that the OpImage constructor took from the layout, that is ew.
        // The RGB buffer type keeps every pixel opaque.
        image = new BufferedImage(width, blockSizePixels, BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Sizes are rounded up; for example, a 612 by 792 point page at scale 1.5 gives 918 by 1188
     * pixels. The tile grid starts at 0, 0, and each tile spans the full width.
     */
    private static ImageLayout createImageLayout(PageFormat pf, double scale,
                                                 int blockSize) {
        int ew = (int) Math.ceil(pf.getWidth() * scale);
        int eh = (int) Math.ceil(pf.getHeight() * scale);
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        ColorModel colorModel = new ComponentColorModel(cs, false, false,
                ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
        SampleModel sampleModel = colorModel.createCompatibleSampleModel(1, 1);
        return new ImageLayout(0, 0, ew, eh, 0, 0, ew,
                blockSize, sampleModel, colorModel);
    }

    @Override
    public boolean computesUniqueTiles() {
        // Declares that computeTile is not guaranteed to hand back a distinct Raster on each call.
        return false;
    }

    @Override
    public Raster computeTile(int tileX, int tileY) {
        // Converts tile indices to the pixel origin of that strip within the image.
        Point origin = new Point(tileXToX(tileX), tileYToY(tileY));
        WritableRaster dest = createWritableRaster(sampleModel, origin);
        Rectangle tile = new Rectangle(origin.x, origin.y,
                sampleModel.getWidth(), sampleModel.getHeight());
        // The last strip is trimmed to the image bounds; for example, 1188 rows in 64-row strips
        // leave a final tile of 1188 − 18 × 64 = 36 rows.
        Rectangle bounds = tile.intersection(getBounds());

        computeRect((PlanarImage[]) null, dest, bounds);

        return dest;
    }

    @Override
    protected void computeRect(PlanarImage[] sources, WritableRaster dest,
                               Rectangle destRect) {

        // The buffer is shared by all tiles, so each call draws over whatever the previous strip
        // left there.
        Graphics2D g2d = image.createGraphics();

        /** Make the entire image white. */
        g2d.setPaint(Color.WHITE);
        // The fill covers the whole buffer before any transform is set, so no pixels from the
        // previous strip remain.
        g2d.fillRect(0, 0, image.getWidth(), image.getHeight());

        // Scale
        g2d.scale(scale, scale);

        // Translate
        g2d.translate(0.0, -destRect.getY() / scale);

        // Clip
        g2d.clipRect((int) Math.floor(destRect.getX() / scale),
                (int) Math.floor(destRect.getY() / scale),
                (int) Math.ceil(destRect.getWidth() / scale) + 1,
                (int) Math.ceil(destRect.getHeight() / scale) + 1);

        // Scale and translate map page y = destRect.y / scale to buffer row 0; for example, scale
        // 2 and strip y 128 shift the page up 64 points. The clip is rounded outward and padded by
        // one unit, so drawing is limited to about this strip.
        try {
            printable.print(g2d, pf, pageIndex);
        } catch (PrinterException e) {
            e.printStackTrace();
            // When printing fails, dest is returned by computeTile without the page content copied
            // in.
            return;
        }
        // Copies the buffer into dest at x 0 and the strip's y. setRect clips to dest's bounds, so
        // a short last strip takes only its own rows.
        dest.setRect(0, (int) destRect.getY(), image.getData());
    }

    @Override
    public Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex) {
        // This image is built with no sources, so both source-mapping methods throw.
        throw new IllegalArgumentException("Not implemented");
    }

    @Override
    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
        throw new IllegalArgumentException("Not implemented");
    }
}
