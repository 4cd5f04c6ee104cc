package com.galsavex.wc.graphicdao;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.kernel.graphic.GraphicDataType;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.util.List;
import java.util.Map;

/**
 * Graphic DAO common class.
 * 
 */
public interface GraphicDAO {

  /**
   * Get boundaries by CRS.
   * @return Boundaries by CRS.
   * @throws GraphicException On error.
   */
  Map<SC_CrsId, BoundRect> getLayerBound() throws GraphicException;

  /**
   * Get CRS boundaries.
   * @param id CRS identifier.
   * @return Boundaries for CRS.
   * @throws GraphicException On error.
   */
  BoundRect getCrsBound(SC_CrsId id) throws GraphicException;

  /**
   * Initialize class.
   * @param session    Current session.
   * @param cartridge  Connected cartridge.
   * @param mmbLayer   Connected layer.
   * @throws GraphicException On error.
   */
  void initialize(SessionInstanceInterface session,
                  GraphicCartridgeValue cartridge,
                  LayerValue mmbLayer) throws GraphicException;

  /**
   * Initialization for a reader of the given graphic data, whose reads go to statistic. This form
   * hands on to the three argument one; a DAO that reads the kinds of data apart overrides it.
   */
  default void initialize(SessionInstanceInterface session, StatisticInterface statistic,
                          GraphicCartridgeValue cartridge, LayerValue mmbLayer,
                          GraphicDataType graphicDataType) throws GraphicException {
    initialize(session, cartridge, mmbLayer);
  }

  /**
   * Get class abilities.
   * @return Implemented class abilities.
   */
  GraphicAbilities getAbilities();

  /**
   * Set template objects for objects loading.
   * @param objs Template objects by CRS.
   */
  void setSpatialRestrictions(Map<SC_CrsId, GraphicObject> objs);

  /**
   * Close class.
   * @throws GraphicException On error.
   */
  void closeDAO() throws GraphicException;

  /**
   * Get beans used with this DAO.
   * @return Beans used with this DAO.
   */
  List<Object> getUsedBeans();

  /**
   * Get class precision by coordinates.
   * @return Precision.
   * @throws GraphicException On error.
   */
  double getPrecision() throws GraphicException;

}
