/*
 * Declares per-owner user SQL and light form reads and writes, a common procedure lookup, boolean
 * access checks, int rights for one id or an array of ids, and per-layer restriction strings.
 * Every method may throw MetaException.
 */
package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.util.collections.NamedTree;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Adds these methods to the inherited MetaModelManager ones, so an implementation must provide
 * both sets.
 */
public interface MetaModelClientManager extends MetaModelManager {

  List<String> getUserSqlNames(final Object owner) throws MetaException;

  String getUserSql(final Object owner, final String name) throws MetaException;

  void setUserSql(final Object owner, final String name, final String sql) throws MetaException;

  String getLightForm(final Object owner, final int factDscrId) throws MetaException;

  void setLightForm(final Object owner, final int factDscrId, final String xml) throws MetaException;

  List<Object> getLightFactDscrIds(final Object owner) throws MetaException;

  void setLightFormEnable(final Object owner, final boolean enabled) throws MetaException;

  /**
   * Marked nullable, so callers must handle a null tree.
   */
  @Nullable
  NamedTree<List<ReportValue>> getCommonProcedures(ReportLogicalType logicalType, final Boolean ignoreCase)
      throws MetaException;

  /**
   * In the caching implementation, the boolean checks return the first answer seen for a key until
   * it is reclaimed.
   */
  boolean hasAccessOnRoleRight(final String code) throws MetaException;

  boolean hasAccessOnFactDscr(final int right, final Object id) throws MetaException;

  boolean hasAccessOnFactDscrAttr(final int right, final Object id) throws MetaException;
  
  boolean hasAccessOnTable(final int right, final Object id) throws MetaException;
  
  boolean hasAccessOnTableField(final int right, final Object id) throws MetaException;
  
  boolean hasAccessOnLayer(final int right, final Object id) throws MetaException;

  /**
   * The caching implementation returns one array instance to every caller for a layer, so a change
   * to its elements is seen by later callers.
   */
  String[] getLayerRestrictions(final Object layerId) throws MetaException;

  int getRightsOnFactDscr(final int right, final Object id) throws MetaException;
  
  int getRightsOnLayer(final int right, final Object id) throws MetaException;

  /**
   * Unlike the other rights lookups, the caching implementation passes this call straight to its
   * source each time.
   */
  int getRightsOnTable(final int maskAccess, final Object tableId) throws MetaException;
  
  /**
   * The caching implementation keys results by the content hash of ids, so the order of ids
   * affects reuse. Returned arrays may be shared between callers.
   */
  int[] getRightsOnFactDscrAttrs(final int right, final Object[] ids) throws MetaException;
  
  int[] getRightsOnFactDscrs(final int right, final Object[] ids) throws MetaException;
  
  int[] getRightsOnLayers(final int right, final Object[] ids) throws MetaException;
  
}
