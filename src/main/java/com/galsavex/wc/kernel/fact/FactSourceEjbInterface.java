/*
 * Beyond the lifecycle calls and proxies, adds the fact operations offered on the bean view: class
 * reads by type with optional ids, lookups of SQL parameters, attribute types and descriptor ids,
 * annulment and repair of facts, saving class layer settings, linked and parent fact reads, and a
 * parent process id. Every fact operation declares FactException.
 */
package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.factmodel.LinkedInfo;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ClssLayerSettings;
import com.galsavex.wc.util.id.ProcessId;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import javax.ejb.CreateException;

/**
 * Bean view of FactSourceInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface FactSourceEjbInterface extends FactSourceInterface, BeanRefInterface {
    /**
     * Its arguments carry no null annotations, unlike the readClss overloads below.
     */
    void create(SessionInstanceInterface sessionInstance, Object bankId, Object factDscrId) throws CreateException;

    void remove();

    FactSourceEjbInterface getRemoteObject();

    FactSourceEjbInterface getLocalObject();

    void readClss( @NotNull Object clssType, @Nullable Object cls_sk_id, @Nullable Object grf_sk_id, boolean readGraphic) throws FactException;

    /**
     * Same read as the overload above plus descriptor ids; as varargs, callers may pass none or an
     * array.
     */
    void readClss( @NotNull Object clssType, @Nullable Object cls_sk_id, @Nullable Object grf_sk_id, boolean readGraphic, Object... factDscrIds) throws FactException;

    Map<String, Object> getUserSqlParams() throws FactException;

    Map<Object, Integer> getUndefinedAttrTypes() throws FactException;

    List<Fact> annulFacts(AddSqlValue ws, LocalDate annulDate, boolean firstOnly) throws FactException;

    Fact repairFact(Object factId, Object factDscrId, boolean canDelFact, boolean canAppendFact) throws FactException;

    Object findRealFactDscrId(List<Object> dscrIds, Object factDscrId) throws FactException;

    List<Object> findMatchedFactDscrIds(List<Object> dscrIds, AddSqlValue ws) throws FactException;

    int getLastZipVers(Object zipId) throws FactException;

    Fact saveClsLayerSettings(Object clssKrtId, ClssLayerSettings cls) throws FactException;

    Map<String, Object> getFieldAliasesByFkTables(String fkFieldName, Object fkTableObjectId) throws FactException;

    LinkedInfo getLinkedInfo(Object linkFactDscrId, Collection<Object> factIds) throws FactException;

    /**
     * The map must not be null; its keys and values are untyped Objects.
     */
    List<Fact> getParentFacts(@NotNull Map<Object, Object> parentsAndFactDscrIds) throws FactException;

    /**
     * Set by its own call rather than through create, so it can be given to a bean already
     * created.
     */
    void setParentProcessId(ProcessId processId);
}
