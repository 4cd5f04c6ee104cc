/*
 * Serves a layer's images and 3D files from rows of a bank table instead of files. Each read looks
 * up three settings through the layer properties, opens a data access for the bank, fetches the
 * blob whose name field equals the requested name, and closes the access again. findImage decodes
 * the bytes with ImageIO and, when caching is on, keeps them in soft references by name. The size,
 * plain-image and cropped-and-scaled accessors all go through findImage, while get3DFile returns
 * the raw bytes without decoding or caching.
 */
package com.galsavex.wc.jdbc.georaster;

import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.ImageReader;
import com.galsavex.wc.graphicmodel.image.LocalImage;
import com.galsavex.wc.graphicmodel.image.RemoteImage;
import com.galsavex.wc.graphicrender.JaiUtil;
import com.galsavex.wc.graphicrender.objectrenderer.GPImageRenderer;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.util.Log;

import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a layer's images from a table of its bank instead of files: the row whose name field
 * holds the image name keeps the image (tif, png, jpeg, bmp, gif) in its blob field. The table and
 * its two fields are named by the settings "imageTable", "imageNameField" and "imageDataField",
 * looked up in the layer's parameters for its cartridge, then the cartridge's, then the bank's.
 * The path arguments of the file reader are not used.
 */
public class BlobImageReader extends ImageReader {
    /**
     * Only the ids of the bank and layer are kept, so every read looks up the settings and data
     * access afresh through the session.
     */
    private final SessionInstanceInterface sessionInstance;
    private final Object bankId;
    private final Object layerId;
    /** Images read so far by name, when caching; soft, so memory pressure drops them. */
    @Nullable
    private final Map<String, SoftReference<RenderedImage>> images;

    public BlobImageReader(SessionInstanceInterface sessionInstance, BankValue bank, LayerValue layer, boolean isCache,
                           @Nullable JaiUtil.InterpolationMode interpolation) {
        super(null, interpolation, false);
        this.sessionInstance = sessionInstance;
        this.bankId = bank.getObjectId();
        this.layerId = layer.getObjectId();
        this.images = isCache ? new HashMap<String, SoftReference<RenderedImage>>() : null;
    }

    /**
     * The stored bytes of the image, null when the table has no row of that name.
     */
    @Nullable
    protected byte[] readBlob(@NotNull String imageName) throws Exception {
        // The settings are read again on every call, so a change in the metamodel applies to the
        // next image that is not cached.
        String table = setting("imageTable");
        String nameField = setting("imageNameField");
        String dataField = setting("imageDataField");
        // All three settings are required; if any one is missing, no query is run.
        if (table == null || nameField == null || dataField == null) {
            throw new MetaException("imageTable, imageNameField, imageDataField of layer " + layerId, 2);
        }
        DataAccessInterface dai = sessionInstance.getDataAccessLocal(bankId);
        // The data access is closed in finally, so it is released even when lookUp throws.
        try {
            // Looks up the data field of the row whose name field equals imageName; the result is
            // cast to byte[].
            return (byte[]) dai.lookUp(dataField, table, GenerateNodes.genFieldEqualConst(nameField, imageName));
        } finally {
            sessionInstance.closeDataAccess(dai);
        }
    }

    @Nullable
    protected String setting(String key) throws Exception {
        return getLayerProperty(sessionInstance.getMetaModelManager(bankId), bankId, layerId, key);
    }

    @Override
    @Nullable
    protected RenderedImage findImage(@Nullable String path, @NotNull String imageName) {
        // A cleared soft reference counts as a miss, and the image is read again.
        SoftReference<RenderedImage> ref = images == null ? null : images.get(imageName);
        RenderedImage image = ref == null ? null : ref.get();
        if (image != null) {
            return image;
        }
        try {
            byte[] data = readBlob(imageName);
            // ImageIO.read returns null when no registered reader recognises the bytes, so an
            // unreadable blob ends like a missing row.
            image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        } catch (Exception e) {
            Log.getLogger(this).log(Level.WARNING, "Can't read image " + imageName, e);
            return null;
        }
        // Only decoded images are cached, so a name with no row or an unreadable blob queries the
        // table on every request.
        if (image != null && images != null) {
            images.put(imageName, new SoftReference<RenderedImage>(image));
        }
        return image;
    }

    @Override
    public int[] getImageSize(@Nullable GraphicSourceInterface gs, @Nullable String path, @NotNull String imageName) {
        RenderedImage image = findImage(path, imageName);
        // Decodes the whole image only to report its size. A later request for the same name
        // reuses it only while caching is on.
        return image == null ? null : new int[]{image.getWidth(), image.getHeight()};
    }

    @Override
    public ImageInterface getImageInterface(@Nullable GraphicSourceInterface gs, @Nullable String path, @NotNull String imageName, boolean isLocal) {
        return wrap(findImage(path, imageName), isLocal);
    }

    @Override
    public ImageInterface getImageInterface(@Nullable GraphicSourceInterface gs, @Nullable String path, @NotNull String imageName, boolean isLocal,
                                            double cutX, double cutY, double cutWidth, double cutHeight, double scaleX, double scaleY) {
        RenderedImage image = findImage(path, imageName);
        if (image == null) {
            return null;
        }
        // The stored image is cropped first and then scaled, so the scale factors apply to the
        // cut-out region.
        RenderedImage cropped = GPImageRenderer.cropImage(image, cutX, cutY, cutWidth, cutHeight);
        return wrap(GPImageRenderer.scaleImage(cropped, (float) scaleX, (float) scaleY, interpolation.ordinal()), isLocal);
    }

    @Override
    @Nullable
    public InputStream get3DFile(@Nullable GraphicSourceInterface gs, @Nullable String path, @NotNull String fileName) {
        try {
            byte[] data = readBlob(fileName);
            return data == null ? null : new ByteArrayInputStream(data);
        } catch (Exception e) {
            Log.getLogger(this).log(Level.WARNING, "Can't read " + fileName, e);
            return null;
        }
    }

    @Nullable
    private static ImageInterface wrap(@Nullable RenderedImage image, boolean isLocal) {
        if (image == null) {
            return null;
        }
        ImageInterface res = isLocal ? new LocalImage() : new RemoteImage();
        res.setImage(image);
        return res;
    }
}
