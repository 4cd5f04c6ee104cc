package com.galsavex.wc.graphicdao;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.id.ProcessId;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entity binding DAO.
 * 
 */
public interface FeatureGraphicDAO extends GraphicDAO {

  /**
   * Get graphic object identifiers within layer bounds.
   * @param bounds    Boundaries by CRS.
   * @param scales    Scales by CRS.
   * @param limitDone Whether to limit number of objects.
   * @return          Identifiers.
   * @throws GraphicException On error.
   */
  @NotNull
  List<Object> getGraphIdsByBound(Map<SC_CrsId, BoundRect> bounds, Map<SC_CrsId, Double> scales,
                                  boolean limitDone) throws GraphicException;

  /**
   * Get objects within layer boundaries (and returns only objects referenced to the CRS).
   * @param bounds  Boundaries by CRS.
   * @param scales  Scales by CRS.
   * @throws GraphicException On error.
   */
  void getGraphicObjects(Map<SC_CrsId, BoundRect> bounds, Map<SC_CrsId, Double> scales) throws GraphicException;

  /**
   * Get graphic objects.
   * @param ids Object identifiers.
   * @throws GraphicException On error.
   */
  void getGraphicObjects(List<Object> ids) throws GraphicException;

  /**
   * Get next graphic objects from request results.
   * @param num number of objects.
   * @return objects list
   * @throws GraphicException On error.
   */
  @Nullable
  List<GraphicObject> next(int num) throws GraphicException;

  /**
   * Finish reading data.
   */
  void closeRead() throws GraphicException;

  /**
   * Get graphic object with specified 'id'.
   * @param id Object identifier.
   * @return Graphic object.
   * @throws GraphicException On error.
   */
  @Nullable
  GraphicObject getGraphicObject(int id) throws GraphicException;

  /**
   * Create new graphic object.
   * @param obj     Graphic object.
   * @param copyRef Copy flag.
   * @param user    Current user.
   * @return        Created object.
   * @throws GraphicException On error.
   */
  GraphicObject createGraphicObject(GraphicObject obj, boolean copyRef, String user) throws GraphicException;

  /**
   * Change graphic object.
   * @param obj Graphic object.
   * @return    Changed graphic object.
   * @throws GraphicException On error.
   */
  GraphicObject changeGraphicObject(GraphicObject obj) throws GraphicException;

  /**
   * Delete graphic object.
   * @param id Graphic object 'id'.
   * @throws GraphicException On error.
   */
  void deleteGraphicObject(int id) throws GraphicException;

  /**
   * Get CRS identifier of object coordinates.
   * @param id Object identifier.
   * @return CRS identifier.
   * @throws GraphicException On error.
   */
  SC_CrsId getObjectCrsId(int id) throws GraphicException;

  /**
   * Update CRS identifier of object coordinates.
   * @param id Object identifier.
   * @param crsId New CRS identifier.
   * @throws GraphicException On error.
   */
  void setObjectCrsId(int id, SC_CrsId crsId) throws GraphicException;

  /**
   * Get size of largest graphic object of CRS.
   * @return       Size by CRS.
   * @throws GraphicException On error.
   */
  Map<SC_CrsId, double[]> getMaximumObjectsSize() throws GraphicException;

  /**
   * Whether archiving enabled for layer.
   * @return Whether archiving enabled for layer.
   * @throws GraphicException On error.
   */
  boolean hasArchive() throws GraphicException;

  /**
   * Get archive object.
   * @param id  Object identifier.
   * @param ver Version of object.
   * @return    Archive object.
   * @throws GraphicException On error.
   */
  GraphicObject getArchGraphicObject(int id, int ver) throws GraphicException;

  /**
   * Get archive information for object.
   * @param id Object identifier.
   * @return   Archive information for all object versions.
   * @throws GraphicException On error.
   */
  List<ArchInfo> getArchInfos(int id) throws GraphicException;

  /**
   * Repair last archive version.
   * @param id  Object identifier.
   * @param ver Version to use.
   * @return    Archive object after repair.
   * @throws GraphicException On error.
   */
  GraphicObject repairArchGraphicObject(int id, int ver) throws GraphicException;

  /** Starts transaction. */
  void beginTransaction() throws GraphicException;

  /** Commit transaction. */
  void commit() throws GraphicException;

  /** Rollback transaction. */
  void rollback() throws GraphicException;


  /**
   * Whether an object of this identifier is stored.
   */
  default boolean hasGraphicObject(Integer id) throws GraphicException {
    return id != null && getGraphicObject(id.intValue()) != null;
  }

  /**
   * The process the DAO works for. A DAO that starts no work of its own under it has nothing to
   * hand it to; one that does overrides this.
   */
  default void setParentProcessId(ProcessId processId) {
  }

  /**
   * Restricts the objects read to those of the semantic filter. Called only when getAbilities()
   * reports supportSemanticFilter, which a DAO doing it overrides this for.
   */
  default void setSemanticFilter(AddSqlValue filter) throws GraphicException {
    throw new GraphicException("Semantic filter is not supported by " + getClass().getName());
  }
}
