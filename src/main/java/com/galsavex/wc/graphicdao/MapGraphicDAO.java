package com.galsavex.wc.graphicdao;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.util.Map;

/**
 * Binding (raster image) DAO.
 * 
 */
public interface MapGraphicDAO extends GraphicDAO {

  /**
   * Obtain raster map of certain boundaries.
   * 
   * @param bounds     Map boundaries.
   * @param scale      Map scale.
   * @param resolution Resolution (DPI).
   * @return           Bitmap.
   * @throws GraphicException On error.
   */
  ImageInterface getMap(Map<SC_CrsId, BoundRect> bounds, double scale, double resolution) throws GraphicException;

}
