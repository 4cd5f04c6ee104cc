/*
 * Produces raster map backgrounds for a graphic layer from a tiled static map service. initialize
 * stores the layer's map type and the bank's WGS84 CRS in fields. getMap and getMapImage then take
 * the view bound stored under CRS id 0, round the pixel size and pass both fields to
 * GoogleMapImageFactory, which builds the mosaic. getMap wraps the result in a RemoteImage, while
 * getMapImage returns the bare BufferedImage. The abilities mark the DAO read-only and
 * server-side, and it supplies no bounds or precision.
 */
package com.galsavex.wc.jdbc.googlemap;

import com.galsavex.wc.graphicdao.MapGraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.image.RemoteImage;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.util.Log;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GoogleMapGraphicDAO implements MapGraphicDAO {
	
	private Logger log = Log.getLogger();
	/**
	 * Starts as hybrid and is replaced by the layer's "mapType" cartridge parameter in initialize.
	 */
	private String mapType = GoogleMapParams.MapType_hybrid;
	/**
	 * Stays null until initialize succeeds; getMap hands it to the factory as it is.
	 */
	private SC_SingleCRS crs = null;

	private GoogleMapImageFactory factory = new GoogleMapImageFactory();
	
	@Override
	public ImageInterface getMap(Map<SC_CrsId, BoundRect> forView, double width, double height) throws GraphicException {
		// Only the bound keyed by CRS id 0 is used; a view without that key yields null rather
		// than an exception.
		BoundRect br = forView.get(new SC_CrsId(0));
		if (br==null) return null;

		try {
		    // Math.rint rounds half to even, so a width of 800.5 becomes 800 and 801.5 becomes
		    // 802.
		    BufferedImage img = factory.createGoogleMapImage(br, crs, (int)Math.rint(width), (int)Math.rint(height), mapType);
			RemoteImage registerImage = new RemoteImage();
			registerImage.setImage(img);
			return registerImage;
		}catch(Throwable th) {
			throw new GraphicException(GraphicErrors.IMAGE_NOT_FOUND, th);
		}
	}
	
	@Override
	public GraphicAbilities getAbilities() {
		GraphicAbilities ga = new GraphicAbilities();
		ga.canWrite = false;
		ga.canWorkAtClient = false;
        ga.allowObjectAttributes = false;
    	ga.supportedContours = Collections.emptyList();
    	ga.daoType = GraphicAbilities.DaoType.Map;
		return ga;
	}

	@Override
	public void setSpatialRestrictions(Map<SC_CrsId, GraphicObject> spatialRestrictions) {}

	@Override
	public Map<SC_CrsId, BoundRect> getLayerBound() throws GraphicException {
		return null;
	}

	@Override
	public BoundRect getCrsBound(SC_CrsId crsId) throws GraphicException {
		return null;
	}

	@Override
	public void initialize(SessionInstanceInterface sess, GraphicCartridgeValue gc, LayerValue targetLayer)
			throws GraphicException {
		log.log(Level.FINER,"ENTRY gc="+gc+", layer="+targetLayer);
		try {
            // The map type is stored before the CRS lookup, so if the lookup throws, the new map
            // type is already in place.
            mapType = targetLayer.getParameterForCartridge(gc, "mapType");
			this.crs = (SC_SingleCRS)(Object)sess.getBankParamsLocal(gc.getBankId()).getCrsByName("WGS84");
		} catch (Throwable th) {
			throw new GraphicException(GraphicErrors.DAO_INIT_ERROR, th);
		}
		log.log(Level.FINER,"RETURN");
	}

	@Override
	public void closeDAO() throws GraphicException {}

	@Override
	public List<Object> getUsedBeans() {
		return null;
	}

	@Override
	public double getPrecision() throws GraphicException {
		return 0;
	}

	public BufferedImage getMapImage(Map<SC_CrsId, BoundRect> forView, double width, double height) throws GraphicException {
		BoundRect br = forView.get(new SC_CrsId(0));
		if (br==null) return null;

		try {
			return factory.createGoogleMapImage(br, crs, (int)Math.rint(width), (int)Math.rint(height), mapType);
		}catch(Throwable th) {
			throw new GraphicException(GraphicErrors.IMAGE_NOT_FOUND, th);
		}
	}

}
