/*
 * Stateful session bean that forwards fact reading, editing, deleting and classifier calls to a
 * single FactSourceBeanInterface delegate held in fsbi. The delegate is settled in create: if the
 * fact description's table has logical type Generated, the first plugin that returns a non-null
 * source for it is used; otherwise the delegate from the constructor stays. create must run before
 * any other business method, because it stores the session, bank and description and calls init on
 * the chosen delegate. Only findRealFactDscrId and findMatchedFactDscrIds may bypass the delegate,
 * asking a separately opened local fact source instead.
 */
package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactErrors;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.factmodel.LinkedInfo;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ClssLayerSettings;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.plugin.PluginFactory;
import com.galsavex.wc.plugin.PluginInterface;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.constants.CalcRecordsCount;
import com.galsavex.wc.util.id.ProcessId;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;

import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

/**
 * Делегирует вызовы источнику фактов: для генерируемых таблиц - источнику из плагина, иначе FactSourceDai.
 */
@Stateful
@SerializedConcurrentAccess
@Remote({FactSourceEjbRemoteInterface.class})
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/FactSource/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local({FactSourceEjbLocalInterface.class})
@LocalBinding(jndiBinding = "GEE_EJB3Beans/FactSource/local")
@SecurityDomain("galsavex")
@RolesAllowed({"geeuser"})
@AspectDomain("LongPassivation Stateful Bean")
public class FactSourceBean implements FactSourceEjbInterface, FactSourceEjbLocalInterface {
  private static final long serialVersionUID = 3282910436512664718L;
  // Injected by the container; getRemoteObject and getLocalObject use it to obtain container views
  // of this same bean.
  @Resource
  private SessionContext sessionContext;
  // Receives nearly every call; create may swap it for a plugin-supplied source and always calls
  // init on whichever one remains.
  private FactSourceBeanInterface fsbi;
  // Resolved in create; its object id decides in the two find methods whether the delegate or
  // another fact source answers.
  private FactDscrValue fd;
  // Kept from create so the find methods can open and close other fact sources on the same session
  // and bank.
  private SessionInstanceInterface si;
  private Object bankId;

  public FactSourceBean() {
    // Default delegate; create replaces it only when a plugin offers a source for a Generated
    // table.
    fsbi = new FactSourceDai();
  }

  public FactSourceBean(FactSourceBeanInterface fsbi) {
    // Even an injected delegate is replaced in create if a plugin claims the description's table.
    this.fsbi = fsbi;
  }

  @Override
  public void create(SessionInstanceInterface si, Object bankId, Object factDscrId) throws CreateException {
    // Stored before the lookup so they are already set if the lookup below throws.
    this.si = si;
    this.bankId = bankId;
    Log.getLogger(this).log(Level.FINER, "ENTRY-RETURN");
    try {
      MetaModelClientManager meta = si.getMetaModelManager(bankId);
      fd = FactDscrValue.getFactDscr(factDscrId, meta);
      // Plugins are consulted only for Generated tables and only when the description was found;
      // the loop stops at the first non-null source, so plugin order from PluginFactory decides
      // which one wins.
      if (fd != null && MetaUtil.getTableByFd(fd).getLogicalType() == TableLogicalType.Generated) {
        for (PluginInterface plugin : PluginFactory.getPlugins(si)) {
          FactSourceBeanInterface fs = plugin.getFsiByFdId(meta, fd);
          if (fs != null) {
            fsbi = fs;
            break;
          }
        }
      }
    } catch (Exception e) {
      // Any failure in metadata or plugin lookup is reported as CreateException with the original
      // exception as its cause.
      CreateException ce = new CreateException();
      ce.initCause(e);
      throw ce;
    }
    try {
      // Reached only when the one-argument constructor was given null and no plugin supplied a
      // source.
      if (fsbi == null) {
        fsbi = new FactSourceDai();
      }
      // init receives the raw factDscrId, not the resolved fd; an init failure is wrapped the same
      // way as a lookup failure.
      fsbi.init(si, bankId, factDscrId);
    } catch (Exception e) {
      CreateException ce = new CreateException();
      ce.initCause(e);
      throw ce;
    }
  }

  @Override
  @Remove
  @RolesAllowed({"geeuser", "geeanonymous"})
  public void remove() {
    Log.getLogger(this).log(Level.FINER, "ENTRY");
    fsbi.clear();
    Log.getLogger(this).log(Level.FINER, "RETURN");
  }

  @Override
  public FactSourceEjbInterface getRemoteObject() {
    // Returns the container's business-object reference rather than this, so calls made through it
    // pass through the container.
    return (FactSourceEjbInterface) sessionContext.getBusinessObject(FactSourceEjbRemoteInterface.class);
  }

  @Override
  public FactSourceEjbInterface getLocalObject() {
    return (FactSourceEjbInterface) sessionContext.getBusinessObject(FactSourceEjbLocalInterface.class);
  }

  @Override
  public void readFacts(AddSqlValue sql) throws FactException {
    fsbi.readFacts(sql);
  }

  @Override
  public void readFacts(AddSqlValue sql, CalcRecordsCount count) throws FactException {
    fsbi.readFacts(sql, count);
  }

  @Override
  public void readFacts(AddSqlValue sql, CalcRecordsCount count, boolean active) throws FactException {
    fsbi.readFacts(sql, count, active);
  }

  @Override
  public void readClss(
          @NotNull Object clssType,
          @Nullable Object cls_sk_id,
          @Nullable Object grf_sk_id,
          boolean readGraphic) throws FactException {
    fsbi.readClss(clssType, cls_sk_id, grf_sk_id, readGraphic);
  }

  @Override
  public void readClss(
          @NotNull Object clssType,
          @Nullable Object cls_sk_id,
          @Nullable Object grf_sk_id,
          boolean readGraphic,
          Object... factDscrIds) throws FactException {
    fsbi.readClss(clssType, cls_sk_id, grf_sk_id, readGraphic, factDscrIds);
  }

  @Override
  public Object[] getReadedFactDscrAttrIds() throws FactException {
    return fsbi.getReadedFactDscrAttrIds();
  }

  @Override
  public int getFactsCount() throws FactException {
    return fsbi.getFactsCount();
  }

  @Override
  public Map<String, Object> getUserSqlParams() throws FactException {
    return fsbi.getUserSqlParams();
  }

  @Override
  public Map<Object, Integer> getUndefinedAttrTypes() throws FactException {
    return fsbi.getUndefinedAttrTypes();
  }

  @NotNull
  @Override
  public List<Fact> next(int max) throws FactException {
    return fsbi.next(max);
  }

  @Override
  public void closeRead() throws FactException {
    fsbi.closeRead();
  }

  @Nullable
  @Override
  public Fact changeFact(Fact f, Object checkVers, boolean selectIfProtected) throws FactException {
    return fsbi.changeFact(f, checkVers, selectIfProtected);
  }

  @Override
  public void changeFact(Fact f) throws FactException {
    fsbi.changeFact(f);
  }

  @Nullable
  @Override
  public Fact createFact(Fact f, List<Object> uploadedFiles) throws FactException {
    return fsbi.createFact(f, uploadedFiles);
  }

  @Override
  public void deleteFacts(AddSqlValue sql) throws FactException {
    fsbi.deleteFacts(sql);
  }

  @Override
  public void deleteFacts(Object[] factIds) throws FactException {
    fsbi.deleteFacts(factIds);
  }

  @Nullable
  @Override
  public Fact deleteGraphic(Object graphId, boolean toArchive) throws FactException {
    return fsbi.deleteGraphic(graphId, toArchive);
  }

  @Override
  public List<Fact> annulFacts(AddSqlValue ws, LocalDate annulDate, boolean firstOnly) throws FactException {
    return fsbi.annulFacts(ws, annulDate, firstOnly);
  }

  @Override
  public Fact setZipMark(Object id, boolean set) throws FactException {
    return fsbi.setZipMark(id, set);
  }

  @Override
  public Fact repairFact(Object factId, Object factDscrId, boolean canDelFact, boolean canAppendFact)
          throws FactException {
    return fsbi.repairFact(factId, factDscrId, canDelFact, canAppendFact);
  }

  @Nullable
  @Override
  public Object findRealFactDscrId(List<Object> dscrIds, Object factDscrId) throws FactException {
    // Example: with fd's id 7, dscrIds [12, 7] goes to the delegate, while [12, 15] opens a fact
    // source for 12 and returns its answer. An empty list fails the contains test and then throws
    // IndexOutOfBoundsException at dscrIds.get(0).
    if (!dscrIds.contains(fd.getObjectId())) { // fsbi это обертка. Надо обратиться к настоящей вообще фактсорс
      try {
        FactSourceInterface fs = si.getFactSourceLocal(bankId, dscrIds.get(0));
        try {
          return fs.findRealFactDscrId(dscrIds, factDscrId);
        } finally {
          // Errors from closing are swallowed so they cannot replace the returned value or the
          // exception already propagating from the call.
          try {
            si.closeFactSource(fs);
          } catch (Throwable thr) {
            // ignore
          }
        }
      } catch (CreateException e) {
        // A failure to open the other fact source is reported as FactException UNHANDLED_EXCEPTION.
        throw new FactException(FactErrors.UNHANDLED_EXCEPTION, e);
      }
    }
    return fsbi.findRealFactDscrId(dscrIds, factDscrId);
  }

  @Override
  public List<Object> findMatchedFactDscrIds(List<Object> dscrIds, AddSqlValue ws) throws FactException {
    // Same routing rule as in findRealFactDscrId: only a list containing this bean's own
    // description id is answered by the delegate.
    if (!dscrIds.contains(fd.getObjectId())) { // fsbi это обертка. Надо обратиться к настоящей вообще фактсорс
      try {
        FactSourceInterface fs = si.getFactSourceLocal(bankId, dscrIds.get(0));
        try {
          return fs.findMatchedFactDscrIds(dscrIds, ws);
        } finally {
          try {
            // The temporary fact source is closed on every exit path, and a failure to close it is
            // ignored.
            si.closeFactSource(fs);
          } catch (Throwable thr) {
            // ignore
          }
        }
      } catch (CreateException e) {
        throw new FactException(FactErrors.UNHANDLED_EXCEPTION, e);
      }
    }
    return fsbi.findMatchedFactDscrIds(dscrIds, ws);
  }

  @Override
  public int getLastZipVers(Object zipId) throws FactException {
    return fsbi.getLastZipVers(zipId);
  }

  @Override
  public Map<Object, ClssLayerSettings> getClsLayerSettings() throws FactException {
    return fsbi.getClsLayerSettings();
  }

  @Override
  public Fact saveClsLayerSettings(Object clssKrtId, ClssLayerSettings cls) throws FactException {
    return fsbi.saveClsLayerSettings(clssKrtId, cls);
  }

  @Nullable
  @Override
  public Map<String, Object> getFieldAliasesByFkTables(String fkFieldName, Object fkTableObjectId) throws FactException {
    return fsbi.getFieldAliasesByFkTables(fkFieldName, fkTableObjectId);
  }

  @NotNull
  @Override
  public LinkedInfo getLinkedInfo(Object linkFactDscrId, Collection<Object> factIds) throws FactException {
    return fsbi.getLinkedInfo(linkFactDscrId, factIds);
  }

  @NotNull
  @Override
  public List<Fact> getParentFacts(@NotNull Map<Object, Object> parentsAndFactDscrIds) throws FactException {
    return fsbi.getParentFacts(parentsAndFactDscrIds);
  }

  @Deprecated
  @Override
  public DataAccessInterface getInitedDai() throws FactException {
    // Exposes the delegate's data-access object directly, bypassing this bean's forwarding.
    return fsbi.getInitedDai();
  }

  @Override
  public void setParentProcessId(ProcessId processId) {
    fsbi.setParentProcessId(processId);
  }

  @Nullable
  @Override
  public List getUsedBeans() {
    return fsbi.getUsedBeans();
  }

}
