/*
 * Reads layer images through BlobImageReader and changes only where its settings come from.
 * setting looks up the cartridge's property first and falls back to the inherited lookup. The
 * cartridge is kept for that lookup, and its bank is handed to the base reader.
 */
package com.galsavex.wc.jdbc.oraclespatial;

import com.galsavex.wc.graphicrender.JaiUtil;
import com.galsavex.wc.jdbc.georaster.BlobImageReader;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the images of a layer kept by an Oracle Spatial graphic cartridge: the rasters are held as
 * whole images in a blob column of a table of the cartridge's bank, named by the cartridge's
 * "imageTable", "imageNameField" and "imageDataField" properties (else as for
 * {@link BlobImageReader}). Rasters cut into SDO_GEORASTER blocks need Oracle's own GeoRaster
 * functions, which this reader does not call.
 */
public class OracleGeorasterImageReader extends BlobImageReader {
    private final GraphicCartridgeValue cartridge;

    public OracleGeorasterImageReader(SessionInstanceInterface sessionInstance, GraphicCartridgeValue cartridge,
                                      LayerValue layer, @Nullable JaiUtil.InterpolationMode interpolation) {
        // getBank is called on the cartridge before the field is set, so a null cartridge fails
        // here with NullPointerException.
        super(sessionInstance, cartridge.getBank(), layer, true, interpolation);
        this.cartridge = cartridge;
    }

    @Override
    @Nullable
    protected String setting(String key) throws Exception {
        // trimToNull turns a missing, empty or blank property into null. An imageTable property of
        // only spaces therefore defers to BlobImageReader's own setting, and a real value comes
        // back trimmed.
        String value = StringUtils.trimToNull(cartridge.getProperty(key));
        return value != null ? value : super.setting(key);
    }
}
