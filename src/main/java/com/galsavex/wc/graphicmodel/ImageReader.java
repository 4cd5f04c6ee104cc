package com.galsavex.wc.graphicmodel;

import javax.media.jai.WarpPolynomial;
import java.util.Iterator;
import java.util.Collection;
import java.io.InputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.Raster;
import java.awt.geom.Rectangle2D;
import org.apache.commons.lang3.StringUtils;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.image.BmpRemoteImage;
import com.galsavex.wc.graphicmodel.image.JpegRemoteImage;
import com.galsavex.wc.graphicmodel.image.LocalImage;
import com.galsavex.wc.graphicmodel.image.PngRemoteImage;
import com.galsavex.wc.graphicmodel.image.RemoteImage;
import com.galsavex.wc.graphicmodel.image.TiffRemoteImage;
import com.galsavex.wc.graphicrender.JaiUtil;
import com.galsavex.wc.graphicrender.objectrenderer.GPImageRenderer;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.util.FileUtil;

import java.awt.Dimension;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageReader {

    /**
     * Format names compared case-sensitively with imageType to choose the remote wrapper for
     * cropped images.
     */
    public static final String TIFF = "TIFF";
    public static final String BMP = "BMP";
    public static final String JPEG = "JPEG";
    public static final String PNG = "PNG";

    /**
     * Present only when the reader is built with caching on; values are soft references, so the
     * garbage collector may clear them under memory pressure.
     */
    private Map<String, Reference<RenderedImage>> cache;

    /**
     * Candidate extensions, tried in array order for each directory; the first one that loads
     * wins.
     */
    private String[] extensions;

    /**
     * Empty by default, which matches none of the format names, so the cropped lookup then falls
     * back to a TIFF wrapper.
     */
    private String imageType = "";

    /** Resampling of scaled images; nearest neighbour unless the reader is made with a mode. */
    protected JaiUtil.InterpolationMode interpolation = JaiUtil.InterpolationMode.Nearest;

    /**
     * Every constructor chains down to the (boolean, String[]) one below, so each sets up the
     * extension list, the optional cache and JAI's default tile cache there.
     */
    public ImageReader(boolean isCache) {
        this(isCache, new String[]{"tif", "tiff", "bmp", "jpg", "jpeg", "gif", "png"});
    }

    public ImageReader(boolean isCache, String imageType) {
        // The chained call sets extensions and cache first; only then is the format name for
        // remote wrappers stored.
        this(isCache);
        this.imageType = imageType;
    }

    /**
     * A reader of the given extensions (null: the usual ones) that scales images with the given
     * resampling (null: nearest neighbour).
     */
    public ImageReader(@Nullable String[] extentions, @Nullable JaiUtil.InterpolationMode interpolation, boolean isCache) {
        this(isCache);
        // Null arguments keep the defaults already set by the chained constructor.
        if (extentions != null) {
            this.extensions = extentions;
        }
        if (interpolation != null) {
            this.interpolation = interpolation;
        }
    }

    public ImageReader(boolean isCache, String[] extentions) {
        JAI.enableDefaultTileCache();
        this.extensions = extentions;
        if (isCache) {
            // Without caching the map stays null and fixImage stores nothing.
            cache = new HashMap<>();
        }
    }

    public RenderedImage getImage(GraphicSourceInterface gs, String path, boolean isLocal) {
        // The path is split into parent directory and file name; the directory becomes a one-entry
        // list, and a bare name (no parent, so a null list) is asked of gs alone. The wrapper is
        // discarded and only its image returned, or null when nothing is found.
        File file = new File(path);
        ImageInterface rem = getImageInterface(gs, file.getParent(), file.getName(), isLocal);
        if (rem != null) {
            return rem.getImage();
        }
        return null;
    }

    public int[] getImageSize(@Nullable GraphicSourceInterface gs, @Nullable String path, @NotNull String imageName) {
        try {
            if (path == null) {
                if (gs != null) {
                    return gs.getImageSize(null, imageName);
                } else {
                    return null;
                }
            }
            StringTokenizer st = new StringTokenizer(path, ";");
            while (st.hasMoreTokens()) {
                String dir = st.nextToken();
                if (!dir.equalsIgnoreCase("server://")) {
                    File file = new File(dir, imageName);
                    String filename = FileUtil.removeExtension(file.toString());
                    // With the default list, plan.tif is tried before plan.png for the same base
                    // name, so the earlier extension wins when both exist.
                    for (String extension : extensions) {
                        try {
                            RenderedImage ri = JAI.create("fileload", filename + '.' + extension);

                            if (ri != null) {
                                return new int[]{ri.getWidth(), ri.getHeight()};
                            }
                        } catch (IllegalArgumentException e) {
                            // An IllegalArgumentException from JAI.create counts as not found
                            // here, and the next extension is tried.
                            continue;
                        }
                    }
                } else {
                    if (gs != null) {
                        return gs.getImageSize(null, imageName);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Size of the image found under the ';'-list of directories, or null.
     */
    @Nullable
    public Dimension getImageSize(@Nullable String path, @NotNull String imageName) {
        // No graphic source is passed, so server entries are skipped and only local directories
        // count.
        int[] size = getImageSize(null, path, imageName);
        return size != null ? new Dimension(size[0], size[1]) : null;
    }

    /**
     * The image found under the ';'-list of directories, whole, to be sent to a client.
     */
    @Nullable
    public ImageInterface getImageInterface(@Nullable String path, @NotNull String imageName) {
        // No gs and not local, so a hit comes back in a plain RemoteImage and server entries are
        // skipped.
        return getImageInterface(null, path, imageName, false);
    }

    /**
     * Like the four-argument variant, but the loaded image is cut to (cutX, cutY, cutWidth,
     * cutHeight) and then scaled by scaleX and scaleY with this reader's interpolation; gs
     * receives the same cut and scale for a null path or a server entry.
     */
    public ImageInterface getImageInterface(@Nullable GraphicSourceInterface gs, @Nullable String path, @NotNull String imageName, boolean isLocal, double cutX, double cutY, double cutWidth, double cutHeight, double scaleX, double scaleY) {
        try {
            if (path == null) {
                if (gs != null) {
                    return gs.getImageInterface(null, imageName, cutX, cutY, cutWidth, cutHeight, scaleX, scaleY);
                } else {
                    return null;
                }
            }
            StringTokenizer st = new StringTokenizer(path, ";");
            while (st.hasMoreTokens()) {
                String dir = st.nextToken();
                if (!dir.equalsIgnoreCase("server://")) {
                    File file = new File(dir, imageName);
                    String filename = FileUtil.removeExtension(file.toString());
                    for (String extension : extensions) {
                        try {
                            RenderedOp ri;
                            if ((ri = JAI.create("fileload", filename + '.' + extension)) != null) {
                                RenderedImage croppedImage = GPImageRenderer.cropImage(ri, cutX, cutY, cutWidth, cutHeight);
                                // The interpolation is passed as its enum ordinal, so reordering
                                // JaiUtil.InterpolationMode changes the resampling used here.
                                RenderedImage image = GPImageRenderer.scaleImage(croppedImage, (float) scaleX, (float) scaleY, interpolation.ordinal());
                                // fixImage gets the uncut loaded image, so a cache entry holds
                                // that one while the returned wrapper holds the cut and scaled
                                // result.
                                fixImage(path, imageName, ri);
                                ImageInterface imageInterface;
                                // Local requests get a LocalImage; otherwise imageType picks the
                                // remote wrapper, with TIFF for null, empty or unknown names.
                                if (isLocal) {
                                    imageInterface = new LocalImage();
                                } else if (imageType == null) {
                                    imageInterface = new TiffRemoteImage();
                                } else if (imageType.equals(TIFF)) {
                                    imageInterface = new TiffRemoteImage();
                                } else if (imageType.equals(BMP)) {
                                    imageInterface = new BmpRemoteImage();
                                } else if (imageType.equals(PNG)) {
                                    imageInterface = new PngRemoteImage();
                                } else if (imageType.equals(JPEG)) {
                                    imageInterface = new JpegRemoteImage();
                                } else {
                                    imageInterface = new TiffRemoteImage();
                                }
                                imageInterface.setImage(image);
                                return imageInterface;
                            }
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                    }
                } else {
                    if (gs != null) {
                        return gs.getImageInterface(null, imageName, cutX, cutY, cutWidth, cutHeight, scaleX, scaleY);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the whole loaded image without cropping or scaling, in a LocalImage or a plain
     * RemoteImage; null when no entry yields it or on any error.
     */
    public ImageInterface getImageInterface(@Nullable GraphicSourceInterface gs, @Nullable String path, @NotNull String imageName, boolean isLocal) {
        try {
            if (path == null) {
                if (gs != null) {
                    return gs.getImageInterface(null, imageName);
                } else {
                    return null;
                }
            }
            StringTokenizer st = new StringTokenizer(path, ";");
            while (st.hasMoreTokens()) {
                String dir = st.nextToken();
                if (!dir.equalsIgnoreCase("server://")) {
                    File file = new File(dir, imageName);
                    String filename = FileUtil.removeExtension(file.toString());
                    for (String extension : extensions) {
                        try {
                            RenderedOp ri = JAI.create("fileload", filename + '.' + extension);

                            if (ri != null) {
                                // Run before wrapping, so a caching reader records each hit.
                                fixImage(path, imageName, ri);
                                ImageInterface imageInterface;
                                if (isLocal) {
                                    imageInterface = new LocalImage();
                                } else {
                                    imageInterface = new RemoteImage();
                                }
                                imageInterface.setImage(ri);
                                return imageInterface;
                            }
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                    }
                } else {
                    if (gs != null) {
                        return gs.getImageInterface(null, imageName);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The image found under the ';'-list of directories, warped by its control points: points
     * (given in the frame imgDimension that covers the whole image) go to mapPoints, and the
     * result covers boundDimension with resolutionScale pixels a unit. Three points give an
     * affine fit, six or more a second degree one.
     */
    @Nullable
    public ImageInterface getImageInterface(@Nullable String path, @NotNull String imageName, Collection<Coordinate> points,
                                            Collection<Coordinate> mapPoints, Rectangle2D imgDimension,
                                            Rectangle2D boundDimension, double resolutionScale) {
        // Loaded through findImage, which skips server entries, so the warp works only on images
        // in local directories.
        RenderedImage ri = findImage(path, imageName);
        // The two point lists must pair up one to one, and at least three pairs are needed for the
        // first degree fit.
        if (ri == null || points.size() != mapPoints.size() || points.size() < 3) {
            return null;
        }
        int w = ri.getWidth();
        int h = ri.getHeight();
        float[] src = new float[points.size() * 2];
        float[] dst = new float[src.length];
        int i = 0;
        Iterator<Coordinate> mp = mapPoints.iterator();
        for (Coordinate c : points) {
            Coordinate m = mp.next();
            // Image points become pixel positions: x as a fraction of the frame's width, y
            // measured down from the frame's top because image rows grow downward. Example:
            // imgDimension x 100, width 200, y 0, height 100 over a 400 by 200 image; point (150,
            // 75) gives (50 / 200 * 400, (100 - 75) / 100 * 200) = (100, 50).
            src[i] = (float) ((c.getX() - imgDimension.getX()) / imgDimension.getWidth() * w);
            src[i + 1] = (float) ((imgDimension.getMaxY() - c.getY()) / imgDimension.getHeight() * h);
            // Map points follow the same rule against boundDimension but land in the same w by h
            // pixel grid, so both point sets share one frame.
            dst[i] = (float) ((m.getX() - boundDimension.getX()) / boundDimension.getWidth() * w);
            dst[i + 1] = (float) ((boundDimension.getMaxY() - m.getY()) / boundDimension.getHeight() * h);
            i += 2;
        }
        // Pre and post scales of 1 leave the coordinates as computed; three to five pairs give
        // degree 1, six or more degree 2, the count a full quadratic in two variables needs per
        // axis.
        WarpPolynomial warp = WarpPolynomial.createWarp(src, 0, dst, 0, src.length, 1f, 1f, 1f, 1f,
                points.size() >= 6 ? 2 : 1);
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(ri);
        pb.add(warp);
        RenderedImage warped = JAI.create("warp", pb);
        // The destination points lie in the w by h frame, so scaling by boundDimension times
        // resolutionScale over w and h sizes the result in map units. Example: bound width 50,
        // resolutionScale 4, w 400 gives factor 0.5, so 200 pixels wide.
        RenderedImage image = GPImageRenderer.scaleImage(warped,
                (float) (boundDimension.getWidth() * resolutionScale / w),
                (float) (boundDimension.getHeight() * resolutionScale / h), interpolation.ordinal());
        ImageInterface imageInterface = new RemoteImage();
        imageInterface.setImage(image);
        return imageInterface;
    }

    /**
     * The height raster found under the ';'-list of directories as a surface, or null.
     */
    @Nullable
    public SurfaceData3D getSurface(@Nullable String path, @NotNull String imageName) {
        RenderedImage ri = findImage(path, imageName);
        if (ri == null) {
            return null;
        }
        Raster raster = ri.getData();
        int w = raster.getWidth();
        int h = raster.getHeight();
        // Only band 0 is read, for every pixel in row order, so heights[y * w + x] is the sample
        // at column x, row y counted from the raster's minimum corner.
        double[] heights = raster.getSamples(raster.getMinX(), raster.getMinY(), w, h, 0, new double[w * h]);
        return new SurfaceData3D(w, h, heights);
    }

    /**
     * The file of the name (with its own extension) under the ';'-list of directories, opened; null
     * when none holds it. The server entry of the list is left to gs, which has no such file.
     */
    @Nullable
    public InputStream get3DFile(@Nullable GraphicSourceInterface gs, @Nullable String path, @NotNull String fileName)
            throws IOException {
        // A null path gives null even when gs is passed; this method never calls gs.
        if (path == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(path, ";");
        while (st.hasMoreTokens()) {
            String dir = st.nextToken();
            File file = new File(dir, fileName);
            // The file name is used as given, extension included; the first directory holding a
            // regular file wins, and the caller must close the stream.
            if (!dir.equalsIgnoreCase("server://") && file.isFile()) {
                return new FileInputStream(file);
            }
        }
        return null;
    }

    /** The first image of the name under the ';'-list of directories (server entries skipped). */
    @Nullable
    protected RenderedImage findImage(@Nullable String path, @NotNull String imageName) {
        if (path == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(path, ";");
        while (st.hasMoreTokens()) {
            String dir = st.nextToken();
            if (dir.equalsIgnoreCase("server://")) {
                continue;
            }
            String filename = FileUtil.removeExtension(new File(dir, imageName).toString());
            for (String extension : extensions) {
                // Each candidate is checked on disk before loading, so missing files are skipped
                // without calling JAI.
                if (new File(filename + '.' + extension).isFile()) {
                    try {
                        RenderedOp ri = JAI.create("fileload", filename + '.' + extension);
                        if (ri != null) {
                            fixImage(path, imageName, ri);
                            return ri;
                        }
                    } catch (IllegalArgumentException e) {
                        // not readable as an image: the next extension is tried
                    }
                }
            }
        }
        return null;
    }

    /**
     * The directories (a ';'-list) that hold the layer's images on the server: the layer's
     * "serverImagePath" parameter for its cartridge, else the cartridge's, else the bank's.
     */
    @Nullable
    public static String getServerImageFilePath(MetaModelManager mmm, Object bankId, Object layerId) throws MetaException {
        return getLayerProperty(mmm, bankId, layerId, "serverImagePath");
    }

    /**
     * The image path the layer's users get (a ';'-list, "server://" for the server's images), looked
     * up as "imagePath" the same way as the server's.
     */
    @Nullable
    public static String getUserImageFilePath(MetaModelManager mmm, Object bankId, Object layerId) throws MetaException {
        return getLayerProperty(mmm, bankId, layerId, "imagePath");
    }

    /**
     * Lookup order: the layer's parameter for its cartridge, then the cartridge's own property,
     * then the bank's. trimToNull turns blank or whitespace-only values into null, so an empty
     * setting falls through to the next level; with no cartridge for the layer only the bank is
     * read.
     */
    @Nullable
    protected static String getLayerProperty(MetaModelManager mmm, Object bankId, Object layerId, String key) throws MetaException {
        BankValue bank = MetaUtil.getBank(bankId, mmm);
        LayerValue layer = MetaUtil.getLayerById(layerId, mmm);
        GraphicCartridgeValue cartr = bank.getLayerCartridge(layerId);
        String value = null;
        if (cartr != null) {
            value = StringUtils.trimToNull(layer.getParameterForCartridge(cartr, key));
            if (value == null) {
                value = StringUtils.trimToNull(cartr.getProperty(key));
            }
        }
        if (value == null) {
            value = StringUtils.trimToNull(bank.getProperty(key, null));
        }
        return value;
    }

    /**
     * Runs on each image loaded from a local directory: marks images whose palette matches the
     * test below and, for a caching reader, records the image.
     */
    private void fixImage(@NotNull String path, @NotNull String imageName, @NotNull RenderedImage image) {
        ColorModel colorModel = image.getColorModel();
        if (colorModel == null) {
            return;
        }
        // A color model whose entry 1 is opaque black in ARGB form (0xff000000), on an indexed
        // palette of three color components, gets the image wrapped with invalidColorSpace true;
        // any other color model leaves it bare.
        if (image.getColorModel() instanceof IndexColorModel
                && image.getColorModel().getNumColorComponents() == 3
                && ((IndexColorModel) image.getColorModel()).getRGB(1) == 0xff000000) {
            // The wrapper is what gets cached; the caller still holds the image it passed in.
            image = new ImageContainer(image, true);
        }
        if (cache != null) {
            // The key is the whole ';'-list joined to the name with no separator, not the
            // directory that held the file; a later hit with the same key replaces the entry.
            cache.put(path + imageName, new SoftReference<>(image));
        }
    }

}
