/*
 * Describes the delegate that FactSourceBean forwards its business calls to: a fact source that is
 * also a bean reference and serializable, with init and clear wrapping its use. Plugins supply
 * implementations for Generated tables; otherwise FactSourceDai is used.
 */
package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.factmodel.AddSqlValue;
import org.threeten.bp.LocalDate;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.factmodel.LinkedInfo;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ClssLayerSettings;
import com.galsavex.wc.util.id.ProcessId;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.io.Serializable;

/**
 * Расширение интерфейса фактсорса для работы плагинов; подготовка к работе выполняется в init.
 */
public interface FactSourceBeanInterface extends FactSourceInterface, BeanRefInterface, Serializable {
  /**
   * Called once by the bean's create, before any other method. Any exception becomes a
   * CreateException.
   */
  void init(SessionInstanceInterface si, Object bankId, Object factDscrId) throws Exception;
  /**
   * Called from the bean's remove.
   */
  void clear();

  void setParentProcessId(ProcessId processId);

  Map<String, Object> getUserSqlParams() throws FactException;

  @Nullable Map<Object, Integer> getUndefinedAttrTypes() throws FactException;

  int getLastZipVers(Object pk) throws FactException;

  Fact saveClsLayerSettings(Object linkedPK, ClssLayerSettings ls) throws FactException;

  /**
   * The bean passes its fkFieldName and fkTableObjectId in these two positions.
   */
  Map<String, Object> getFieldAliasesByFkTables(@NotNull String tableName, @Nullable Object nestedFieldAlias) throws FactException;

  @NotNull LinkedInfo getLinkedInfo(Object attr, Collection<Object> onlyForAttrs) throws FactException;

  List<Fact> getParentFacts(@NotNull Map<Object, Object> parentsMap) throws FactException;

  /**
   * The bean passes clssType, cls_sk_id, grf_sk_id and readGraphic here, in that order.
   */
  void readClss(@NotNull Object colName, @Nullable Object fkAttr, @Nullable Object fkId, boolean classifIfAvailHack) throws FactException;

  void readClss(@NotNull Object colName, @Nullable Object fkAttr, @Nullable Object fkId, boolean classifIfAvailHack, Object... additionalColNames) throws FactException;

  /**
   * The third argument receives the bean's firstOnly flag.
   */
  List<Fact> annulFacts(AddSqlValue filter, LocalDate dateEnd, boolean readAfterChange) throws FactException;

  /**
   * The bean passes factId, factDscrId, canDelFact and canAppendFact here, in that order.
   */
  Fact repairFact(Object p, Object q, boolean byFKAttr, boolean returnAttr) throws FactException;

  /**
   * The bean reaches this only when the id list contains its own description id; other lists are
   * answered by a separately opened source.
   */
  Object findRealFactDscrId(List<Object> fdIds, Object pk) throws FactException;

  List<Object> findMatchedFactDscrIds(List<Object> factDscrs, AddSqlValue searchFilter) throws FactException;
}
