/*
 * Stateful session bean that writes the records of one metamodel table and, when the table has a
 * layer, the graphic objects linked to those records through the table's graph-id field. It
 * creates, changes, deletes, annuls, recovers and restores records from the archive. One of the
 * create methods binds the bean to a fact description, a layer or a table, and ensureInit resolves
 * the remaining metadata and the trigger executor on first use. A write usually begins a statistic
 * transaction, then the layer's graphic DAO transaction, then the main data-access transaction. It
 * then runs BEFORE triggers, the graphic and SQL changes and AFTER triggers, and commits the DAO,
 * the data access and the statistic, or rolls all three back. Seamless DAOs keep geometry in the
 * table row itself, and after commit, graphic cache entries are reset and JMS change notices are
 * sent.
 */
package com.galsavex.wc.kernel.semgraph;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.dda.StandardQueryGenerator;
import com.galsavex.wc.filtermodel.AddSqlProcessor;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicdao.SeamlessGraphicDAO;
import com.galsavex.wc.graphicmodel.Corrector;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.jdbc.WcDbms;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jdbc.exceptions.DbmsException;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;
import com.galsavex.wc.jdbc.xfiles.XFilesException;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesNotifier;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.graphic.CommonCacheGraphicSourceFactory;
import com.galsavex.wc.kernel.graphic.GraphicDataType;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;
import com.galsavex.wc.kernel.xfiles.XFilesInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.util.ArchOper;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserSqlValue;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.RecordDataContextAfter;
import com.galsavex.wc.procedure.RecordDataContextBefore;
import com.galsavex.wc.procedure.TriggerExecutor;
import com.galsavex.wc.procedure.context.common.TriggerAction;
import com.galsavex.wc.procedure.context.common.TriggerType;
import com.galsavex.wc.securitymodel.RightCheckerImpl;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.SQLAbstractQuery;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleUpdate;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.constants.CalcRecordsCount;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.wcexception.WCException;

import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.RemoveException;
import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.PrePassivate;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.jms.JMSException;

import org.apache.commons.lang3.StringUtils;
import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

@Stateful
@Remote({SemGraphEjbRemoteInterface.class})
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/SemGraph/remote", clientBindMBean =
        "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local({SemGraphEjbLocalInterface.class})
@LocalBinding(jndiBinding = "GEE_EJB3Beans/SemGraph/local")

@SecurityDomain("galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class SemGraphBean implements SemGraphEjbInterface, Serializable {
    // Injected by the container; getRemoteObject and getLocalObject use it to hand out
    // business-interface proxies of this same bean instance.
    @Resource
    private SessionContext sessionContext;
    private static final Logger LOGGER = Log.getLogger(SemGraphBean.class);
    // Source of every service the bean uses: statistic, bank parameters, data access, metamodel
    // manager, XFiles, queues, locale and user. It is set by each create method and must be set
    // before any other call.
    private SessionInstanceInterface sessionInstance;
    // One statistic object per bean, created lazily by getStatDda or getStatGraph and passed to
    // the data access and to every graphic DAO this bean opens, so all of them report into the
    // same statistic transaction.
    private StatisticInterface _stat;
    // Main data access, created once by getMainDda and reused by later operations; commitMainDda
    // and silentRollbackMainDda close it at the end of each write.
    private DataAccessInterface _dda;
    // Graphic DAO for the bean's own layer, created once by getMainDao; getUsedBeans reports the
    // beans it holds so the session can release them.
    private FeatureGraphicDAO _mainDao;
    private transient BankParamsInterface bp;
    private transient AddSqlProcessor asp;
    // Null when the bound table has no layer, either in table mode or when the fact description
    // has none. Every graphic operation checks this and fails with code 7305.
    @Nullable
    private LayerValue layer;
    private TableValue table;
    // Column that stores the graph id of the row's object. ensureInit requires it whenever a layer
    // is bound; in table mode it may stay null, and deleteRecord and deleteFacts then skip all
    // graphic work.
    @Nullable
    private TableFieldValue graphField;
    // Starts at 0 and is set only by the layer-based create method. ensureInit, createRecord and
    // annulRecordsImpl pass it when picking a layer's fact descriptions, the alter fact
    // description or the annul table's layers.
    private Object modelId = 0;
    private Object bankId;
    private Object layerId;
    private Object factDscrId;
    private Object tableId;
    // Target CRS given at creation; convertGo requires incoming objects to be in this CRS or in
    // the default one, and relabels or converts them from it.
    private SC_CrsId crsToId;
    private FactDscrValue fd;
    private transient MetaModelClientManager mmm;
    private transient MessagesNotifier messages;
    // Parent process id passed to the data access, the graphic DAOs and every statistic create,
    // update or delete call; setParentProcessId replaces the default.
    private ProcessId processId = MessageConsts.USER_PROCESS;
    // Besides running triggers, its being non-null marks that ensureInit finished, so it is
    // assigned last there.
    private TriggerExecutor te;
    private String cachedModelName;
    // Guards the one-time lookup of the square and border fields in ensureInitSqBr; both are
    // transient and are looked up again when the flag is false.
    private transient boolean sqbrinit;
    private transient TableFieldValue squareField;
    private transient TableFieldValue borderField;
    // The bank parameters behind area and perimeter rounding, read on the first getSquare or
    // getBorder call and kept for the bean's life.
    private Double sqDiv;
    private Integer contPrec;
    private Integer objPrec;
    private Integer brPrec;

    // Layer mode: ensureInit loads the layer and takes its first fact description for modelId.
    // Only this form sets modelId; the other create methods leave it at its current value.
    public void create(SessionInstanceInterface sessionInstance, Object layerId, Object modelId, Object bankId,
                       SC_CrsId crsToId) throws CreateException {
        this.sessionInstance = sessionInstance;
        this.bankId = bankId;
        this.modelId = modelId;
        this.layerId = layerId;
        this.crsToId = crsToId;
    }

    // Fact description mode: ensureInit reads the table and, if there is one, the layer from the
    // fact description. This mode takes priority over layerId when both are set.
    public void create(SessionInstanceInterface sessionInstance, Object factDscrId, Object bankId, SC_CrsId crsToId)
            throws CreateException {
        this.sessionInstance = sessionInstance;
        this.bankId = bankId;
        this.factDscrId = factDscrId;
        this.crsToId = crsToId;
    }

    // Table mode: used only when neither factDscrId nor layerId is set. No target CRS is stored,
    // so convertGo only relabels or converts toward a CRS the caller passes.
    @Override
    public void createWithTable(SessionInstanceInterface sessionInstance, Object tableId, Object bankId)
            throws CreateException {
        this.sessionInstance = sessionInstance;
        this.bankId = bankId;
        this.tableId = tableId;
    }

    // Closes the JMS notifier if one was opened; the statistic, data-access and DAO objects are
    // not released here and are reported through getUsedBeans.
    @RolesAllowed(value = {"geeuser", "geeanonymous"})
    @Remove
    public void remove() {
        if (messages != null) {
            messages.close();
        }
    }

    // Returns the container proxy for the remote view of this instance, so calls through it go
    // through the container's security and transaction layers.
    public SemGraphEjbInterface getRemoteObject() {
        return (SemGraphEjbInterface) sessionContext.getBusinessObject(SemGraphEjbRemoteInterface.class);
    }

    // Same as getRemoteObject, but for the local business interface.
    public SemGraphEjbInterface getLocalObject() {
        return (SemGraphEjbInterface) sessionContext.getBusinessObject(SemGraphEjbLocalInterface.class);
    }

    // Throwing from the PrePassivate callback makes the container fail passivation; the bean keeps
    // open statistic, data-access and DAO objects across calls.
    @PrePassivate
    public void pre() {
        throw new EJBException("Unable to passivate SemGraphBean");
    }

    // Reads the model name from the session on the first call only; cache resets and alternative
    // filters use it.
    private String getCachedModelName() {
        if (cachedModelName == null) {
            cachedModelName = sessionInstance.getModel();
        }
        return cachedModelName;
    }

    // Takes effect only for objects created after this call, because getMainDda and getDAO copy
    // processId when they build their objects.
    public void setParentProcessId(ProcessId processId) {
        this.processId = processId;
    }

    // Opened lazily with the session's queue names and timeout and this bean's UID; remove closes
    // it. A JMSException from construction propagates, and every caller only prints it.
    private MessagesNotifier getMessagesNotifier() throws JMSException {
        if (messages == null) {
            messages = new MessagesNotifier(sessionInstance.getQueueNameFromServer(),
                                            sessionInstance.getQueueNameToServer(), sessionInstance,
                                            MessageConsts.SEM_GRAPH_BEAN_UID, sessionInstance.getQueueTimeout());
        }
        return messages;
    }

    // Returns whatever the bank parameters hold for the constant, possibly null; getSquare and
    // getBorder parse the text as numbers.
    private @Nullable String getBankParam(BankParamConstant constant) throws DDAException {
        return getBankParams().getBankParam(constant);
    }

    // Both statistic getters share _stat, so a transaction begun through one is committed or
    // rolled back through the other. Any failure is wrapped as CANT_GET_STATISTIC.
    private StatisticInterface getStatDda() throws DDAException {
        if (_stat == null) {
            try {
                _stat = sessionInstance.getStatisticLocal(bankId);
            } catch (Throwable e) {
                throw new DDAException(DDAErrors.CANT_GET_STATISTIC, e);
            }
        }
        return _stat;
    }
    // Same lazy creation as getStatDda; create and change paths call this one, while deleteFacts
    // and TransactionManager call getStatDda.
    private StatisticInterface getStatGraph() throws DDAException {
        if (_stat == null) {
            try {
                _stat = sessionInstance.getStatisticLocal(bankId);
            } catch (Throwable e) {
                throw new DDAException(DDAErrors.CANT_GET_STATISTIC, e);
            }
        }
        return _stat;
    }

    // Bank parameters are cached for the bean; a CreateException from the session is wrapped with
    // error code 0.
    protected BankParamsInterface getBankParams() throws DDAException {
        if (bp == null) {
            try {
                bp = sessionInstance.getBankParamsLocal(bankId);
            } catch (CreateException e) {
                throw new DDAException(0, e);
            }
        }
        return bp;
    }

    // Used on every failure path. It does nothing if no statistic was created, and it prints
    // rather than throws, so the cleanup steps after it still run.
    private void silentRollbackStat() {
        if (_stat == null) {
            return;
        }
        try {
            _stat.rollback();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // The data access is bound to the shared statistic and given the current processId; any
    // failure, including one from getStatDda, becomes CANT_GET_DATAACCESS.
    private DataAccessInterface getMainDda() throws DDAException {
        if (_dda == null) {
            try {
                _dda = sessionInstance.getDataAccessLocal(bankId, getStatDda());
            _dda.setParentProcessId(processId);
            } catch (Throwable e) {
                throw new DDAException(DDAErrors.CANT_GET_DATAACCESS, e);
            }
        }
        return _dda;
    }

    // The close in finally runs whether or not commit succeeds, so a commit failure still releases
    // the connection before the exception reaches the caller; a close failure is only printed.
    private void commitMainDda() throws DDAException {
        if (_dda == null) {
            return;
        }
        try {
            _dda.commit();
        } finally {
            try {
                _dda.close();
            } catch (DDAException e) {
                e.printStackTrace();
            }
        }
    }

    // The cleanup counterpart of commitMainDda on failure paths: it issues only a close, with no
    // commit, and prints any error so it never throws.
    private void silentRollbackMainDda() {
        if (_dda == null) {
            return;
        }
        try {
            _dda.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Unlike getMainDda, this returns a new data access on each call. The caller owns it and must
    // release it with silentCloseDda, as TransactionManager does.
    private DataAccessInterface getDda() throws DDAException {
        try {
            return sessionInstance.getDataAccessLocal(bankId, getStatDda());
        } catch (Throwable e) {
            throw new DDAException(DDAErrors.CANT_GET_DATAACCESS, e);
        }
    }

    // Releases through the session instead of calling close on the object itself; null is accepted
    // so failure paths can pass a data access that was never obtained.
    private void silentCloseDda(@Nullable DataAccessInterface dai) {
        if (dai == null) {
            return;
        }
        try {
            sessionInstance.closeDataAccess(dai);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // The DAO type follows the DBMS of the layer's cartridge, and a layer without a cartridge
    // fails with META_MODEL_OBJECT_NOT_FOUND. GraphicException DAO_INIT_ERROR keeps its own parameters, and other codes become 6500
    // with the message as the only parameter.
    private FeatureGraphicDAO getDAO(LayerValue layerValue, StatisticInterface statistic)
            throws DDAException {
        // The cartridge is looked up from the bank through the metamodel manager by the layer's
        // id.
        GraphicCartridgeValue layerCartridge = BankValue.getBank(bankId, getMetaModelManager())
                .getLayerCartridge(layerValue.getObjectId());
        if (layerCartridge == null) {
            throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "Unsupported layer: " + layerValue);
        }
        WcDbms dbms;
        try {
            dbms = WcDbmsFactory.getInstance().getDbms(layerCartridge.getDbmsType());
        } catch (DbmsException e) {
            throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
        }
        FeatureGraphicDAO graphicDao;
        try {
            // The DBMS gives a generic graphic DAO, which is cast to the feature interface and
            // initialised for this layer with both kinds of graphic data before use.
            graphicDao = (FeatureGraphicDAO) dbms.getGraphicDao();
            graphicDao.initialize(sessionInstance, statistic, layerCartridge, layerValue, GraphicDataType.GRAPHIC_BOTH);
            graphicDao.setParentProcessId(processId);
        } catch (GraphicException e) {
            Object[] params;
            if (e.getErrorCode() == GraphicErrors.DAO_INIT_ERROR) {
                params = e.getErrorParams();
            } else {
                params = new Object[]{e.getMessage()};
            }
            throw new DDAException(6500, e, params);
        }
        return graphicDao;
    }

    // The two steps are guarded separately, so the session still releases the DAO's beans when
    // closeDAO fails. A null DAO is ignored.
    private void silentCloseDAO(FeatureGraphicDAO dao) {
        if (dao == null) {
            return;
        }
        try {
            dao.closeDAO();
        } catch (GraphicException e) {
            e.printStackTrace();
        }
        try {
            sessionInstance.closeAll(dao.getUsedBeans());
        } catch (RemoveException e) {
            e.printStackTrace();
        }
    }

    // Built only on the first call for the bound layer; the statistic argument matters only then,
    // and later calls return the cached DAO whatever statistic they pass.
    private FeatureGraphicDAO getMainDao(StatisticInterface si) throws DDAException {
        if (_mainDao == null) {
            _mainDao = getDAO(layer, si);
        }
        return _mainDao;
    }

    // A commit failure propagates without closing, leaving the caller's failure path to close; a
    // close failure after a successful commit is only printed.
    private void commitMainDao() throws GraphicException {
        if (_mainDao == null) {
            return;
        }
        _mainDao.commit();
        try {
            _mainDao.closeDAO();
        } catch (GraphicException e) {
            e.printStackTrace();
        }
    }

    // Failure-path counterpart of commitMainDao; it only closes the DAO and swallows every error.
    private void silentRollbackMainDao() {
        if (_mainDao == null) {
            return;
        }
        try {
            _mainDao.closeDAO();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Collects the statistic, the main data access and the beans held by the main DAO, each only
    // if it was created, so the session can release them together.
    public List<Object> getUsedBeans() {
        List<Object> list = new ArrayList<Object>();
        if (_stat != null) {
            list.add(_stat);
        }
        if (_dda != null) {
            list.add(_dda);
        }
        if (_mainDao != null) {
            list.addAll(_mainDao.getUsedBeans());
        }
        return list;
    }

    // On failure the error is printed and null is returned with the field still unset, so the next
    // call tries again.
    private MetaModelClientManager getMetaModelManager() {
        if (mmm == null) {
            try {
                mmm = sessionInstance.getMetaModelManager(bankId);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
        return mmm;
    }

    // Every access check wraps MetaException as NO_ENOUGH_RIGHTS.
    private boolean hasAccessOnLayerGraph(int right, Object id) throws DDAException {
        try {
            return getMetaModelManager().hasAccessOnLayer(right, id);
        } catch (MetaException e) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, e);
        }
    }

    // Same check as hasAccessOnLayerGraph; deleteRecord and deleteFacts call this one.
    private boolean hasAccessOnLayerDda(int right, Object id)
            throws DDAException {
        try {
            return getMetaModelManager().hasAccessOnLayer(right, id);
        } catch (MetaException e) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, e);
        }
    }

    // Table-level right check, used for deletes, annul switching and archive repair.
    private boolean hasAccessOnTableDda(int right, Object id) throws DDAException {
        try {
            return getMetaModelManager().hasAccessOnTable(right, id);
        } catch (MetaException e) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, e);
        }
    }

    // Builds table, layer, fact description and graph field from whichever id the create method
    // set, checked in the order fact description, layer, table. A lookup that fails throws before
    // te is assigned, so the next call starts over.
    private void ensureInit() throws DDAException {
        if (te != null) {
            return;
        }
        // Cleared so that a retry after a failed earlier attempt does not keep a fact description
        // from that attempt.
        fd = null;

        if (factDscrId != null) {
            fd = FactDscrValue.getFactDscr(factDscrId, getMetaModelManager());
            if (fd == null) {
                throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "FactDscr id=" + factDscrId);
            }
            table = fd.getTable();
            if (table == null) {
                throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "Table for factdscr " + fd);
            }
            tableId = table.getObjectId();
            layer = fd.getLayer();
            // A fact description without a layer is allowed; only when a layer exists must the
            // table provide the graph-id field.
            if (layer != null) {
                layerId = layer.getObjectId();
                graphField = table.getGraphIdTableField();
                if (graphField == null) {
                    throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "GRAPH_ID field in table " +
                            table);
                }
            }
        } else if (layerId != null) {
            layer = LayerValue.getLayer(layerId, getMetaModelManager());
            if (layer == null) {
                throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "Layer id=" + layerId);
            }
            // The first fact description the layer lists for modelId is the one used; its table
            // becomes the bound table.
            fd = layer.getFactDscrs(modelId).get(0);
            factDscrId = fd.getObjectId();
            table = fd.getTable();
            if (table == null) {
                throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "Table for layer " + layer);
            }
            tableId = table.getObjectId();
            graphField = table.getGraphIdTableField();
            if (graphField == null) {
                throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "GRAPH_ID field in table " + table);
            }
        } else {
            // Table mode: the graph field may be absent, and layer and fd stay as they were,
            // normally null.
            table = TableValue.getTable(tableId, getMetaModelManager());
            if (table == null) {
                throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "Table with ID " + tableId);
            }
            graphField = table.getGraphIdTableField();
        }
        // Built last so that te is non-null only when every lookup above succeeded.
        try {
            te = new TriggerExecutor(sessionInstance, getMetaModelManager(),
                    modelId, bankId, table, layer, fd);
        } catch (Exception e) {
            throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
        }
    }

    // Text used as the parameter of the 7424, 7425 and 7425-style wrapped errors; it prefers the
    // fact description and falls back to the table, then to an empty string.
    private String getExceptionObjectName() {
        if (fd != null) {
            return fd.toString();
        }
        if (table != null) {
            return table.toString();
        }
        return "";
    }

    // Both lookups happen together on the first call; either field may be null when the table has
    // no column of that logical type.
    private void ensureInitSqBr() {
        if (!sqbrinit) {
            squareField = table.getTableFieldByLogicalType(FieldLogicalType.SQUARE);
            borderField = table.getTableFieldByLogicalType(FieldLogicalType.BORDER);
            sqbrinit = true;
        }
    }

    // Null object gives null, which callers write into the square column. The divisor and both
    // precisions are read from bank parameters on the first call and passed to the object's area
    // method.
    private Double getSquare(@Nullable GraphicObject go) throws DDAException {
        if (go == null) {
            return null;
        }
        if (sqDiv == null) {
            sqDiv = Double.valueOf(getBankParam(BankParamConstant.CpsBankSqMeasure));
            contPrec = Integer.valueOf(getBankParam(BankParamConstant.CpsBankSqDecimalCont));
            objPrec = Integer.valueOf(getBankParam(BankParamConstant.CpsBankSqDecimal));
        }
        return go.area(sqDiv, contPrec, objPrec);
    }

    // The perimeter is measured in the CRS the bank parameters map the object's CRS id to, then
    // rounded to the bank's border precision, which is read once.
    private Double getBorder(@Nullable GraphicObject go) throws DDAException {
        if (go == null) {
            return null;
        }
        double res = ProjectionTransform.getPerimeter((SC_SingleCRS) getBankParams().getCrsById(go.getCrsId()), go);
        if (brPrec == null) {
            brPrec = Integer.valueOf(getBankParam(BankParamConstant.CpsBankBrDecimal));
        }
        return Math2.round(res, brPrec);
    }

    // With a null target CRS, convertGo relabels the object to crsToId when the bean has one, or
    // leaves it as is otherwise.
    @NotNull
    public SemGraphResult createGraphicObjectAndAttach(@NotNull GraphicObject go,
                                                       @NotNull Object pk, @NotNull GraphicCorrectType correctType)
            throws DDAException {
        return createGraphicObjectAndAttach(go, null, pk, correctType);
    }


    // Attaches a new graphic object to an existing row: the row's name is read and passed to the
    // DAO, the object is stored, and its graph id, square and border are written back to the row.
    // The row is treated as updated, so UPDATE triggers run.
    @NotNull
    public SemGraphResult createGraphicObjectAndAttach(@NotNull GraphicObject go,
                                                       @Nullable SC_CrsId crsId, @NotNull Object pk,
                                                       @NotNull GraphicCorrectType correctType)
            throws DDAException {
        ensureInit();
        // Rows of an annul table are never given objects through this bean.
        if (table.getLogicalType() == TableLogicalType.Annul) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "CREATE in ANNUL");
        }
        if (layer == null) {
            throw new DDAException(7305);
        }
        if (!hasAccessOnLayerGraph(Rights.CREATE, layerId)) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "CREATE layer " + layer);
        }
        // The name column is required because the DAO stores the object under the row's name.
        TableFieldValue nameField = table.getTableFieldByLogicalType(FieldLogicalType.NAME);
        if (nameField == null) {
            throw new DDAException(6806, new Object[]{table.getName()});
        }
        // The caller's pk is the result key whether or not the update below runs.
        SemGraphResult result = new SemGraphResult();
        result.pk = pk;
        // Transactions begin in the order statistic, graphic DAO, data access; every later failure
        // undoes the ones already begun.
        StatisticInterface si = getStatGraph();
        try {
            si.beginTransaction();
        } catch (StatisticException e) {
            throw new DDAException(6520, e);
        }
        FeatureGraphicDAO gDao;
        try {
            gDao = getMainDao(si);
        } catch (DDAException e1) {
            silentRollbackStat();
            throw e1;
        }
        try {
            gDao.beginTransaction();
        } catch (GraphicException e) {
            silentRollbackStat();
            silentRollbackMainDao();
            throw new DDAException(6520, e);
        }
        GraphicObject newGo;
        boolean isSeamless;
            double prec;
        // Conversion happens before correction, and the DAO's precision sets how many decimal
        // digits correction rounds coordinates to.
        try {
            isSeamless = isSeamlessGraphic(gDao);
            prec = gDao.getPrecision();
            newGo = convertGo(go, crsId);
            newGo = correctGo(newGo, correctType, result, prec);
        } catch (GraphicException e) {
            silentRollbackStat();
            silentRollbackMainDao();
            throw new DDAException(6700, e);
        }
        // correctGo returns null when correction leaves the geometry empty; nothing has been
        // written yet, so only the statistic and DAO are undone.
        if (newGo == null) {
            silentRollbackStat();
            silentRollbackMainDao();
            throw new DDAException(6001);
        }
        DataAccessInterface dda;
        try {
            dda = getMainDda();
            dda.beginTransaction();
        } catch (DDAException e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            throw new DDAException(6520, e1);
        }
        try {
            TableFieldValue pkField = table.getPkTableField();
            SQLSelect sql = new SQLSelect();
            sql.addTable(table.getName());
            sql.addSelectField(nameField.getName());
            sql.setWhere(GenerateNodes.genFieldEqualConst(pkField.getName(), pk));
            dda.setQuery(sql);
            dda.execute();
            // Only one row is fetched; a missing row fails with 6802, naming the table and the pk.
            DataSet cursor = dda.next(1);
            String name;
            if (cursor.next()) {
                name = (String) cursor.getField(0);
            } else {
                throw new DDAException(6802, new Object[]{String.valueOf(table), pk});
            }
            // The read cursor is released before triggers and the update reuse the same data
            // access.
            dda.closeRead();
            Map<Object, Object> fieldValues = null;
            te.init(dda, TriggerAction.UPDATE, pk);
            // BEFORE triggers may replace the geometry and add field values, so the geometry they
            // return is corrected again with the same rules.
            if (!te.getBefore().isEmpty()) {
                RecordDataContextBefore recordDataContext = new RecordDataContextBefore(pk, null,
                        newGo, null, null);
                te.executeTrigger(TriggerType.BEFORE, recordDataContext);
                fieldValues = recordDataContext.getChangeValues();
                newGo = correctGo(recordDataContext.getNewGo(), correctType, result, prec);
            }
            SQLUpdate update = new SQLSimpleUpdate(table.getName(),
                                                   false, pkField.getName(), pk);
            // Passing true makes fillQuery reject trigger values for the square or border columns,
            // because those are computed from the stored object below.
            this.fillQuery(update, fieldValues, true);
            // In seamless mode the DAO writes geometry into the row update itself. Otherwise the
            // object is created separately, recorded in the statistic, and its new graph id is
            // written to the graph column.
            if (isSeamless) {
                result.go = ((SeamlessGraphicDAO) gDao).fillUpdate(update, newGo);
            } else {
                result.go = gDao.createGraphicObject(newGo, false, name);
                si.createObject(layer.getName(), result.go.getGraphId(), processId);
                update.addRecord(graphField.getName(), result.go.getGraphId());
            }
            // The parent of the object before storing is copied onto the stored result, which the
            // DAO may have returned as a new object.
            result.go.setParent(newGo.getParent());
            ensureInitSqBr();
            TableFieldValue square = squareField;
            if (square != null) {
                update.addRecord(square.getName(), this.getSquare(result.go), square.getType());
            }
            TableFieldValue border = borderField;
            if (border != null) {
                update.addRecord(border.getName(), this.getBorder(result.go), border.getType());
            }
            // Executed only when the update has columns.
            if (update.size() > 0) {
                dda.setQuery(update);
                dda.execute();
            }
            RecordDataContextAfter recordDataContext;
            if (!te.getAfter().isEmpty()) {
                recordDataContext = new RecordDataContextAfter(result.pk, null, result.go);
                te.executeTrigger(TriggerType.AFTER, recordDataContext);
            }
        } catch (DDAException e) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw e;
        } catch (Throwable e) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw new DDAException(6700, e);
        }
        // Commits run DAO, data access, statistic; a statistic commit failure is only printed, so
        // the caller still gets the result.
        try {
            commitMainDao();
        } catch (GraphicException e1) {
            silentRollbackStat();
            silentRollbackMainDda();
            throw new DDAException(6700, e1);
        }
        try {
            commitMainDda();
        } catch (DDAException e1) {
            silentRollbackStat();
            throw new DDAException(6700, e1);
        }
        try {
            si.commit();
        } catch (StatisticException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    // Seamless handling applies only when the DAO supports it and its metric table is the bound
    // table; the cast is reached only when the first test passes.
    private boolean isSeamlessGraphic(@NotNull FeatureGraphicDAO gDao) {
        return gDao.getAbilities().supportSeamlessMode && table.equals(
                ((SeamlessGraphicDAO) gDao).getMetricTable());
    }

    /**
     * A new row with the object, named by creator; the object comes back as written, in its CRS.
     */
    public GraphicObject createGraphicObject(@NotNull GraphicObject go, boolean abilityLockArea, String creator)
            throws GraphicException {
        try {
            ensureInit();
            Map<Object, Object> values = new HashMap<Object, Object>();
            // When both the name field id and the creator are non-null, the creator is stored as
            // the new row's name.
            Object nameId = table.getTableFieldIdByLogicalType(FieldLogicalType.NAME);
            if (nameId != null && creator != null) {
                values.put(nameId, creator);
            }
            // Passing the object's own CRS makes convertGo return it unchanged; a DDAException is
            // rethrown as GraphicException with the same error code.
            return createRecord(go, go.getCrsId(), values).go;
        } catch (DDAException e) {
            throw new GraphicException(e.getErrorCode(), e);
        }
    }

    /**
     * The object attached to the existing row pk.
     */
    public GraphicObject createGraphicObjectAndAttach(@NotNull GraphicObject go, boolean abilityLockArea, Object pk)
            throws GraphicException {
        try {
            // Uses the object's own CRS and the default correction, which normalises and rejects
            // geometry that stays incorrect.
            return createGraphicObjectAndAttach(go, go.getCrsId(), pk, GraphicCorrectType.NormalizeDenyIncorrect).go;
        } catch (DDAException e) {
            throw new GraphicException(e.getErrorCode(), e);
        }
    }

    // pk is null on this path, so changeRecord finds the row by the object's graph id, which must
    // then be positive.
    public GraphicObject changeGraphicObject(@NotNull GraphicObject go) throws GraphicException {
        try {
            return changeGraphicObject(go, go.getCrsId(), GraphicCorrectType.NormalizeDenyIncorrect).go;
        } catch (DDAException e) {
            throw new GraphicException(e.getErrorCode(), e);
        }
    }

    // Each createRecord overload without a correction type uses NormalizeDenyIncorrect and a null
    // CRS unless one is given.
    public SemGraphResult createRecord(@Nullable GraphicObject go,
                                       @Nullable Map<Object, Object> values) throws DDAException {
        return createRecord(go, null, values);
    }

    public SemGraphResult createRecord(@Nullable GraphicObject go, SC_CrsId crsId,
                                       @Nullable Map<Object, Object> values) throws DDAException {
        return createRecord(go, crsId, values, GraphicCorrectType.NormalizeDenyIncorrect);
    }

    // The createRecord2 forms take values keyed by field name; fieldName2id converts the keys to
    // field ids before createRecord runs.
    public SemGraphResult createRecord2(@Nullable GraphicObject go,
                                        @Nullable Map<String, Object> values) throws DDAException {
        return createRecord2(go, null, values);
    }

    public SemGraphResult createRecord2(@Nullable GraphicObject go, SC_CrsId crsId,
                                        @Nullable Map<String, Object> values) throws DDAException {
        return createRecord2(go, crsId, values, GraphicCorrectType.NormalizeDenyIncorrect);
    }

    // Any DDAException from the conversion or the create is wrapped once more as 7424, with the
    // values as text.
    public SemGraphResult createRecord2(@Nullable GraphicObject go, SC_CrsId crsId,
                                               @Nullable Map<String, Object> values, @NotNull GraphicCorrectType correctType)
            throws DDAException {
        try {
            return createRecord(go, crsId, fieldName2id(values), correctType);
        } catch (DDAException e) {
            throw new DDAException(StringUtil.toStringLn(values), 7424, e, new Object[]{getExceptionObjectName()});
        }
    }

    // Inserts a row from field-id values and, when go is given, a graphic object linked to it.
    // Graphic checks, the DAO and its transaction are used only when go is non-null, so a row
    // without geometry needs no layer.
    public SemGraphResult createRecord(@Nullable GraphicObject go, SC_CrsId crsId,
                                       @Nullable Map<Object, Object> values, @NotNull GraphicCorrectType correctType)
            throws DDAException {
        try {
            ensureInit();
            // Rows are never inserted into an annul table through this bean.
            if (table.getLogicalType() == TableLogicalType.Annul) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "CREATE in ANNUL");
            }
            Object nameId = table.getTableFieldIdByLogicalType(FieldLogicalType.NAME);
            if (go != null) {
                if (nameId == null) {
                    throw new DDAException(6806, new Object[]{table.getName()});
                }
                if (layer == null) {
                    throw new DDAException(7305);
                }
                if (!hasAccessOnLayerGraph(Rights.CREATE, layerId)) {
                    throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "CREATE layer " + layer);
                }
            }
            StatisticInterface si = getStatGraph();
            try {
                si.beginTransaction();
            } catch (StatisticException e) {
                throw new DDAException(6520, e);
            }
            FeatureGraphicDAO gDao = null;
            boolean isSeamless = false;
            double prec = Double.NaN;
            if (go != null) {
                try {
                    gDao = getMainDao(si);
                } catch (DDAException e1) {
                    silentRollbackStat();
                    throw e1;
                }
                try {
                    gDao.beginTransaction();
                    isSeamless = isSeamlessGraphic(gDao);
                    prec = gDao.getPrecision();
                } catch (GraphicException e) {
                    silentRollbackStat();
                    throw new DDAException(6520, e);
                }
            }
            DataAccessInterface dda;
            try {
                dda = getMainDda();
                dda.beginTransaction();
            } catch (DDAException e1) {
                silentRollbackStat();
                silentRollbackMainDao();
                throw new DDAException(6520, e1);
            }
            SemGraphResult result = new SemGraphResult();
            try {
                // The caller's map is copied, so the removal and additions below do not change it.
                values = values == null ? new HashMap<Object, Object>() : new HashMap<Object, Object>(values);
                String name = null;
                // A null key is taken as the name when the name field has no value. For example,
                // {null: "Plot 7", 12: 5} with name field id 3 becomes {3: "Plot 7", 12: 5} and
                // name "Plot 7". A null key is dropped in any case.
                if (!values.isEmpty()) {
                    if (nameId != null) {
                        if (values.get(nameId) != null) {
                            name = String.valueOf(values.get(nameId));
                        } else if (values.get(null) != null) {
                            name = String.valueOf(values.get(null));
                            values.put(nameId, name);
                        }
                    }
                    values.remove(null);
                }
                if (go != null) {
                    go = correctGo(convertGo(go, crsId), correctType, result, prec);
                }
                TableFieldValue innerType = table.getInnerTypeTableField();
                // A missing inner-type value is filled from the fact description: the layer's
                // first one for modelId, or the bound one by factDscrId in table or fact mode.
                if ((innerType != null) && (values.get(innerType.getObjectId()) == null)) {
                    FactDscrValue fdl;
                    if (layer != null) {
                        fdl = layer.getFactDscrs(modelId).get(0);
                    } else {
                        fdl = FactDscrValue.getFactDscr(factDscrId, mmm);
                    }
                    values.put(innerType.getObjectId(), fdl.getInnerTypeValue());
                }
                // INSERT triggers get no pk, since the row does not exist yet.
                te.init(dda, TriggerAction.INSERT, null);
                if (!te.getBefore().isEmpty()) {
                    RecordDataContextBefore recordDataContext = new RecordDataContextBefore(
                            null, values, go, null, null);
                    te.executeTrigger(TriggerType.BEFORE, recordDataContext);
                    values = recordDataContext.getChangeValues();
                    go = correctGo(recordDataContext.getNewGo(), correctType, result, prec);
                }
                SQLInsert sql = new SQLSimpleInsert(table.getName(),
                        false, table.getPkTableField().getName());
                // Square and border values from the caller are rejected only when an object is
                // stored, because they are then computed from it; without an object they are
                // accepted.
                this.fillQuery(sql, values, gDao != null);
                if (go != null) {
                    if (isSeamless) {
                        result.go = ((SeamlessGraphicDAO) gDao).fillInsert(sql, go);
                    } else {
                        result.go = gDao.createGraphicObject(go, false, name);
                        si.createObject(layer.getName(), result.go.getGraphId(), processId);
                        sql.addRecord(graphField.getName(), result.go.getGraphId());
                    }
                    result.go.setParent(go.getParent());
                    ensureInitSqBr();
                    TableFieldValue square = squareField;
                    if (square != null) {
                        sql.addRecord(square.getName(), this.getSquare(result.go), square.getType());
                    }
                    TableFieldValue border = borderField;
                    if (border != null) {
                        sql.addRecord(border.getName(), this.getBorder(result.go), border.getType());
                    }
                }
                // The pk is read back only if something is inserted; otherwise result.pk stays
                // null.
                if (sql.size() > 0) {
                    dda.setQuery(sql);
                    dda.execute();
                    result.pk = dda.getLastInsertedPK();
                }
                RecordDataContextAfter recordDataContext;
                if (!te.getAfter().isEmpty()) {
                    recordDataContext = new RecordDataContextAfter(result.pk, values, result.go);
                    te.executeTrigger(TriggerType.AFTER, recordDataContext);
                }
            } catch (Throwable e) {
                silentRollbackStat();
                silentRollbackMainDao();
                silentRollbackMainDda();
                throw new DDAException(StringUtil.toStringLn(values), 7424, e, new Object[]{getExceptionObjectName()});
            }
            if (gDao != null) {
                try {
                    commitMainDao();
                } catch (Throwable e1) {
                    silentRollbackStat();
                    silentRollbackMainDda();
                    throw new DDAException(7424, e1, new Object[]{getExceptionObjectName()});
                }
            }
            try {
                commitMainDda();
            } catch (Throwable e1) {
                silentRollbackStat();
                throw new DDAException(7424, e1, new Object[]{getExceptionObjectName()});
            }
            try {
                si.commit();
            } catch (StatisticException e) {
                e.printStackTrace();
            }
            return result;
        } catch (DDAException e) {
            if (e.getErrorCode() != 7424) {
                e = new DDAException(7424, e, new Object[]{getExceptionObjectName()});
            }
            throw e;
        } catch (Throwable e) {
            throw new DDAException(7424, e, new Object[]{getExceptionObjectName()});
        }
    }

    // Returns the object in the target CRS. For an object already in crsId it does nothing. With
    // crsToId set, the object must be in crsToId or the default CRS, and is converted to a
    // non-default crsId or else relabelled crsToId. Without crsToId, a non-default crsId relabels
    // a default-CRS object and converts any other; a null or default crsId leaves it unchanged.
    private
    @Nullable
    GraphicObject convertGo(@Nullable GraphicObject go, @Nullable SC_CrsId crsId) throws DDAException {
        if (go == null) {
            return go;
        }
        SC_CrsId crsIdSrc = go.getCrsId();
        if (crsIdSrc.equals(crsId)) {
            return go;
        }
        // The parent is saved first and set again at the end because conversion may return a new
        // object without it.
        Settingsable settingsable = go.getParent();
        if (crsToId != null) {
            if (!crsIdSrc.isDefault() && !crsIdSrc.equals(crsToId)) {
                throw new DDAException("crsToId = " + crsToId, 6700, "Wrong CRS of object: " +
                        go.getCrsId());
            }
            if ((crsId != null) && (!crsId.isDefault())) {
                go = getBankParams().convertGraphicObject(go, crsToId, crsId);
            } else {
                go.setCrsId(crsToId);
            }
        } else {
            if ((crsId != null) && (!crsId.isDefault())) {
                if (crsIdSrc.isDefault()) {
                    go.setCrsId(crsId);
                } else {
                    go = getBankParams().convertGraphicObject(go, crsIdSrc, crsId);
                }
            }
        }
        go.setParent(settingsable);
        return go;
    }

    // With checking on, coordinates are rounded to the digits the DAO precision gives, then
    // Corrector lists errors. An empty list marks the object Unchanged.
    private
    @Nullable
    GraphicObject correctGo(@Nullable GraphicObject go,
                            GraphicCorrectType correctType, SemGraphResult result, double precision)
            throws DDAException {
        if (go == null) {
            result.correctResult = GraphicCorrectResult.None;
        } else {
            List list;
            if (correctType.doCheck()) {
                go.roundCoords(Math2.precisionToDecimalDigits(precision));
                list = Corrector.check(go);
            } else {
                list = Collections.emptyList();
            }
            if (list.isEmpty()) {
                result.correctResult = GraphicCorrectResult.Unchanged;
            } else {
                if (correctType.doNormalize()) {
                    // Repeats correction while errors remain and isFixable does not report false;
                    // each pass replaces the list with the errors left after correct.
                    while (!list.isEmpty() && !Corrector.isFixable(list).isFalse()) {
                        list = Corrector.correct(go, list);
                    }
                    result.correctResult = GraphicCorrectResult.Corrected;
                }
                // Errors still left are turned into locale text, one per line; a deny-incorrect
                // type fails with 6002, otherwise the text goes to notCorrectedErrors and the
                // object is kept.
                if (!list.isEmpty()) {
                    String errText;
                    try {
                        errText = Corrector.getErrorText(list, "\n", sessionInstance.getLocale());
                    } catch (WCException e) {
                        throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
                    }
                    if (correctType.isDenyIncorrect()) {
                        throw new DDAException(6002, new Object[]{errText});
                    }
                    result.notCorrectedErrors = errText;
                }
                // An object that correction empties becomes null, which the create paths reject
                // with 6001.
                if (go.isEmpty()) {
                    go = null;
                }
            }
        }
        return go;
    }

    // Failures are logged at SEVERE before rethrow; anything other than a DDAException is wrapped
    // with code 0.
    public SC_CrsId getObjectCrsId(int graphId, FeatureGraphicDAO gDao) throws DDAException {
        try {
            return gDao.getObjectCrsId(graphId);
        } catch (Throwable e) {
            DDAException ddae;
            if (e instanceof DDAException) {
                ddae = (DDAException) e;
            } else {
                ddae = new DDAException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ddae.getMessage(), ddae);
            throw ddae;
        }
    }

    // With convert, the stored object is read, converted from its CRS to crsId and saved through
    // changeRecord, which is told not to convert again; an object in the default CRS is left as
    // is. Without convert, only the DAO's CRS label changes, under the CHANGE right. The main DAO
    // is closed when done.
    public void setObjectCrsId(int graphId, SC_CrsId crsId, boolean convert,
                               GraphicCorrectType correctType) throws DDAException {
        ensureInit();
        FeatureGraphicDAO gDao = getMainDao(null);
        try {
            if (convert) {
                if (!hasAccessOnLayerGraph(Rights.READ, layerId)) {
                    throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "READ layer " + layer);
                }
                GraphicObject go = gDao.getGraphicObject(graphId);
                if (go == null) {
                    throw new DDAException(6801, new Object[]{Integer.valueOf(graphId)});
                }
                SC_CrsId crsIdSrc = go.getCrsId();
                if (!crsIdSrc.isDefault()) {
                    go = getBankParams().convertGraphicObject(go, crsIdSrc, crsId);
                    changeRecord(go, crsId, true, null, null, false, correctType);
                }
            } else {
                if (layer == null) {
                    throw new DDAException(7305);
                }
                if (!hasAccessOnLayerGraph(Rights.CHANGE, layer.getObjectId())) {
                    DDAException e = new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "CREATE layer " + layer);
                    LOGGER.log(Level.FINER, e.getMessage());
                    throw e;
                }
                gDao.setObjectCrsId(graphId, crsId);
            }
        } catch (GraphicException e) {
            throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
        } finally {
            silentCloseDAO(gDao);
        }
    }

    // The row is found by the object's graph id because no pk is passed.
    public SemGraphResult changeGraphicObject(@NotNull GraphicObject go, @Nullable SC_CrsId crsId,
                                              @NotNull GraphicCorrectType correctType) throws DDAException {
        return changeRecord(go, crsId, false, null, null, false, correctType);
    }

    // These public changeRecord overloads only fill defaults: no CRS, errors not ignored,
    // NormalizeDenyIncorrect, and conversion on.
    public SemGraphResult changeRecord(@Nullable GraphicObject go,
                                       @Nullable Map<Object, Object> values, @NotNull Object pk) throws DDAException {
        return changeRecord(go, values, pk, false);
    }

    public SemGraphResult changeRecord(@Nullable GraphicObject go,
                                       @Nullable Map<Object, Object> values, @NotNull Object pk,
                                       boolean withGraphErrorsIgnore) throws DDAException {
        return changeRecord(go, null, values, pk, withGraphErrorsIgnore);
    }

    public SemGraphResult changeRecord(@Nullable GraphicObject go, @Nullable SC_CrsId crsId,
                                       @Nullable Map<Object, Object> values, @NotNull Object pk,
                                       boolean withGraphErrorsIgnore) throws DDAException {
        return changeRecord(go, crsId, values, pk, withGraphErrorsIgnore, GraphicCorrectType.NormalizeDenyIncorrect);
    }

    public SemGraphResult changeRecord(@Nullable GraphicObject go, @Nullable SC_CrsId crsId,
                                       @Nullable Map<Object, Object> values, @NotNull Object pk,
                                       boolean withGraphErrorsIgnore, @NotNull GraphicCorrectType correctType)
            throws DDAException {
        return changeRecord(go, crsId, false, values, pk, withGraphErrorsIgnore, correctType);
    }

    // Needs the bound table, so ensureInit runs first; a MetaException from the name lookup is
    // reported as 7425.
    private Map<Object, Object> fieldName2id(Map<String, Object> values)
            throws DDAException {
        ensureInit();
        Map<Object, Object> res;
        try {
            res = MetaUtil.fieldName2id(table, values);
        } catch (MetaException e) {
            throw new DDAException(7425, e, new Object[]{getExceptionObjectName()});
        }
        return res;
    }

    // The changeRecord2 forms take values keyed by field name and delegate after fieldName2id.
    public SemGraphResult changeRecord2(@Nullable GraphicObject go, @Nullable Map<String, Object> values,
                                        @NotNull Object pk) throws DDAException {
        return changeRecord(go, fieldName2id(values), pk);
    }

    public SemGraphResult changeRecord2(@Nullable GraphicObject go, @Nullable Map<String, Object> values,
                                        @NotNull Object pk, boolean withGraphErrorsIgnore) throws DDAException {
        return changeRecord(go, fieldName2id(values), pk, withGraphErrorsIgnore);
    }

    public SemGraphResult changeRecord2(@Nullable GraphicObject go, @Nullable SC_CrsId crsId,
                                        @Nullable Map<String, Object> values, @NotNull Object pk,
                                        boolean withGraphErrorsIgnore) throws DDAException {
        return changeRecord(go, crsId, fieldName2id(values), pk, withGraphErrorsIgnore);
    }

    public SemGraphResult changeRecord2(@Nullable GraphicObject go, @Nullable SC_CrsId crsId,
                                        @Nullable Map<String, Object> values, @NotNull Object pk,
                                        boolean withGraphErrorsIgnore, @NotNull GraphicCorrectType correctType)
            throws DDAException {
        return changeRecord(go, crsId, fieldName2id(values), pk, withGraphErrorsIgnore, correctType);
    }

    // skipConvert: the object is already in the requested CRS and is not converted again
    private SemGraphResult changeRecord(@Nullable GraphicObject go, @Nullable SC_CrsId crsId,
                                        boolean skipConvert, @Nullable Map<Object, Object> values,
                                        @Nullable Object pk, boolean withGraphErrorsIgnore, @NotNull GraphicCorrectType correctType)
            throws DDAException {
        // Updates a row's fields and, when go is given, its object: it finds the row by pk or
        // graph id, decides whether to change, create or move the object, runs UPDATE triggers,
        // writes the row, and after commit notifies and resets caches.
        try {
            ensureInit();
            // Either a pk or a positive graph id on the object is needed to find the row.
            if ((pk == null) && ((go == null) || (go.getGraphId() <= 0))) {
                throw new DDAException("Neither PK value nor GraphID specified", DDAErrors.SYSTEM_AGREEMENTS);
            }
            // Each layer id maps to the graph id changed or deleted in it; after commit, the
            // graphic cache entry of every pair is reset.
            Map<Object, Integer> layerKeys = new HashMap<Object, Integer>();
            if (table.getLogicalType() == TableLogicalType.Annul) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "CHANGE in ANNUL");
            }
            if (go != null) {
                if (table.getTableFieldIdByLogicalType(FieldLogicalType.NAME) == null) {
                    throw new DDAException(6806, new Object[]{table.getName()});
                }
                if (layer == null) {
                    throw new DDAException(7305);
                }
                if (!hasAccessOnLayerGraph(Rights.CHANGE, layerId)) {
                    throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "CHANGE layer " + layer);
                }
            }
            StatisticInterface si = getStatGraph();
            try {
                si.beginTransaction();
            } catch (StatisticException e) {
                throw new DDAException(6520, e);
            }
            FeatureGraphicDAO newGDao = null;
            boolean isSeamless = false;
            double prec = Double.NaN;
            FeatureGraphicDAO oldGDao = null;
            // The DAO and its transaction are needed only when an object is given.
            if (go != null) {
                try {
                    newGDao = getMainDao(si);
                    newGDao.beginTransaction();
                    isSeamless = isSeamlessGraphic(newGDao);
                    prec = newGDao.getPrecision();
                } catch (GraphicException e) {
                    silentRollbackStat();
                    throw new DDAException(6520, e);
                }
            }
            DataAccessInterface dda;
            try {
                dda = getMainDda();
                dda.beginTransaction();
            } catch (DDAException e1) {
                silentRollbackStat();
                silentRollbackMainDao();
                throw new DDAException(6520, e1);
            }
            SemGraphResult result = new SemGraphResult();
            try {
                // The caller's map is copied, so changes below stay local.
                values = values == null ? new HashMap<Object, Object>() : new HashMap<Object, Object>(values);
                boolean toCreate = false;
                GraphicObject newGo = null;
                FeatureGraphicDAO graphDao = null;
                LayerValue layerToSave = null;
                String name = null;
                FeatureGraphicDAO graphDao2 = null;
                int graphId2 = 0;
                LayerValue layerToDelete = null;
                Integer graphId;
                FeatureGraphicDAO crsDao;
                SC_CrsId objectCrsId;
                if (go != null) {
                    // In seamless mode the pk is the graph id. A missing stored object fails with
                    // 6803 when the object claims a positive id, and differing ids fail with 6804;
                    // with withGraphErrorsIgnore the object takes the stored id instead.
                    if (isSeamless) {
                        if (pk == null) {
                            pk = go.getGraphId();
                        }
                        int gOGraphId = go.getGraphId();
                        Number n = (Number) pk;
                        graphId = n.intValue();
                        crsDao = newGDao;
                        objectCrsId = newGDao.getObjectCrsId(graphId);
                        if (objectCrsId == null) {
                            if (!withGraphErrorsIgnore && (gOGraphId > 0)) {
                                throw new DDAException(6803, new Object[]{pk, gOGraphId});
                            }
                        } else if (gOGraphId != graphId.intValue()) {
                            if (!withGraphErrorsIgnore) {
                                throw new DDAException(6804, new Object[]{gOGraphId, graphId, pk});
                            }
                            go.setGraphId(graphId);
                        }
                        newGo = go;
                        graphDao = newGDao;
                        layerToSave = layer;
                    } else {
                        TableFieldValue nameF =
                                table.getTableFieldByLogicalType(FieldLogicalType.NAME);
                        // A name among the new values is used as is, and nameF is cleared so the
                        // stored name is not selected.
                        if (nameF != null && values.containsKey(nameF.getObjectId())) {
                            Object nameValue = values.get(nameF.getObjectId());
                            name = nameValue == null ? null : nameValue.toString();
                            nameF = null;
                        }
                        TableFieldValue typeF = null;
                        if (values != null) {
                            // The inner-type field matters only when the new values set it;
                            // otherwise typeF is cleared and no type change is checked.
                            typeF = table.getInnerTypeTableField();
                            if ((typeF != null) && !values.containsKey(typeF.getObjectId())) {
					            typeF = null;
                            }
                        }
                        Integer typeValue = null;
                        String pkFieldName = this.table.getPkTableField().getName();
                        SQLSelect sql = new SQLSelect();
                        sql.setTable(table.getName());
                        if (nameF != null) {
                            sql.addSelectField(nameF.getName());
                        }
                        if (typeF != null) {
                            sql.addSelectField(typeF.getName());
                        }
                        // Without a pk the row is found by graph id and its pk is selected; with a
                        // pk the stored graph id is selected.
                        if (pk == null) {
                            sql.addSelectField(pkFieldName);
                            sql.setWhere(GenerateNodes.genFieldEqualConst(graphField.getName(), go.getGraphId()));
                        } else {
                            sql.addSelectField(graphField.getName());
                            sql.setWhere(GenerateNodes.genFieldEqualConst(pkFieldName, pk));
                        }
                        dda.setQuery(sql);
                        dda.execute();
                        DataSet cursor = dda.getCursor();
                        if (!cursor.next()) {
                            throw new DDAException(7422, new Object[]{pk});
                        }
                        if (nameF != null) {
                            name = (String) cursor.getField(nameF.getName());
                        }
                        if (typeF != null) {
                            typeValue = (Integer) cursor.getField(typeF.getName());
                            // An unchanged type value clears typeF, so the object stays in its
                            // layer.
                            if (Objects.equals(typeValue, values.get(typeF.getObjectId()))) {
                                typeF = null;
                            }
                        }
                        if (pk == null) {
                            pk = cursor.getField(pkFieldName);
                            graphId = go.getGraphId();
                        } else {
                            Number n = (Number) cursor.getField(graphField.getName());
                            // A null or zero graph id means the row has no object yet.
                            if ((n == null) || (n.intValue() == 0)) {
                                graphId = null;
                            } else {
                                graphId = n.intValue();
                            }
                        }
                        dda.closeRead();
                        // No stored object: a new one is created unless the caller claimed a
                        // positive graph id and errors are not ignored, which fails with 6803.
                        if (graphId == null) {
                            if (!withGraphErrorsIgnore && (go.getGraphId() > 0)) {
                                throw new DDAException(6803, new Object[]{pk, go.getGraphId()});
                            }
                            toCreate = true;
                            crsDao = null;
                            objectCrsId = null;
                            newGo = go;
                            graphDao = newGDao;
                            layerToSave = layer;
                        } else {
                            if ((go.getGraphId() != graphId.intValue()) && !withGraphErrorsIgnore) {
                                throw new DDAException(6804, new Object[]{go.getGraphId(), graphId, pk});
                            }
                            // A changed type moves the object between layers. The fact description
                            // found for the stored type value gives the layer that holds it; that
                            // DAO must have the object, else 6805. The object is created in the
                            // bound layer and later deleted from that one.
                            if (typeF != null) {
                                if (typeValue == null) {
                                    // A type change needs the stored type value to find the layer
                                    // that holds the object. NULL fails with SYSTEM_AGREEMENTS.
                                    throw new DDAException("Alter field value is NULL", DDAErrors.SYSTEM_AGREEMENTS);
                                }
                                FactDscrValue fd = table.getFactDscrAlter(modelId, typeValue);
                                if (fd == null) {
                                    throw new DDAException("FactDscr for alter value " + typeValue, DDAErrors.META_MODEL_OBJECT_NOT_FOUND);
                                }
                                LayerValue layerNew = fd.getLayer();
                                oldGDao = getDAO(layerNew, si);
                                oldGDao.beginTransaction();
                                crsDao = oldGDao;
                                objectCrsId = oldGDao.getObjectCrsId(graphId);
                                if (objectCrsId == null) {
                                    throw new DDAException(6805, new Object[]{pk, table.getName(), graphId});
                                }
                                graphDao2 = oldGDao;
                                graphId2 = graphId;
                                layerToDelete = layerNew;
                                toCreate = true;
                                newGo = go;
                                graphDao = newGDao;
                                layerToSave = layer;
                            } else {
                                // Same layer: the stored object must exist, else 6805; the given
                                // object takes its graph id and is changed in place.
                                crsDao = newGDao;
                                objectCrsId = newGDao.getObjectCrsId(graphId);
                                if (objectCrsId == null) {
                                    throw new DDAException(6805, new Object[]{pk, table.getName(), graphId});
                                }
                                go.setGraphId(graphId);
                                toCreate = false;
                                newGo = go;
                                graphDao = newGDao;
                                layerToSave = layer;
                            }
                        }
                    }
                } else {
                    crsDao = null;
                    graphId = null;
                    objectCrsId = null;
                }
                if (newGo != null) {
                    if (!skipConvert) {
                        // Without an explicit CRS the object is converted to the stored object's
                        // CRS, so it stays in the CRS it already has.
                        if (crsId == null && objectCrsId != null) {
                            crsId = objectCrsId;
                        }
                        newGo = convertGo(newGo, crsId);
                    }
                    newGo = correctGo(newGo, correctType, result, prec);
                }
                te.init(dda, TriggerAction.UPDATE, pk);
                if (!te.getBefore().isEmpty()) {
                    // BEFORE triggers get the DAO and graph id of the stored object so they can
                    // read the previous geometry.
                    RecordDataContextBefore recordDataContext =
                            new RecordDataContextBefore(pk, values, newGo, crsDao, graphId);
                    te.executeTrigger(TriggerType.BEFORE, recordDataContext);
                    values = recordDataContext.getChangeValues();
                    newGo = correctGo(recordDataContext.getNewGo(), correctType, result, prec);
                }
                SQLUpdate update = new SQLSimpleUpdate(table.getName(), false,
                        this.table.getPkTableField().getName(), pk);
                // Square and border values are rejected only when graphic work follows, because
                // they are then recomputed.
                this.fillQuery(update, values, graphDao != null);
                if (graphDao != null) {
                    if (newGo != null) {
                        if (isSeamless) {
                            result.go = ((SeamlessGraphicDAO) graphDao).fillUpdate(update, newGo);
                        } else {
                            if (toCreate) {
                                result.go = graphDao.createGraphicObject(newGo, false, name);
                                si.createObject(layerToSave.getName(), result.go.getGraphId(), processId);
                                update.addRecord(graphField.getName(), result.go.getGraphId());
                            } else {
                                result.go = graphDao.changeGraphicObject(newGo);
                                si.updateObject(layerToSave.getName(), result.go.getGraphId(), processId);
                            }
                        }
                        result.go.setParent(newGo.getParent());
                        layerKeys.put(layerToSave.getObjectId(), result.go.getGraphId());
                    } else {
                        result.go = null;
                    }
                    ensureInitSqBr();
                    TableFieldValue square = squareField;
                    if (square != null) {
                        update.addRecord(square.getName(), this.getSquare(result.go), square.getType());
                    }
                    TableFieldValue border = borderField;
                    if (border != null) {
                        update.addRecord(border.getName(), this.getBorder(result.go), border.getType());
                    }
                }
                // The object in the previous layer is deleted only after the new one has been
                // created.
                if ((graphDao2 != null) && (graphId2 != 0)) {
                    graphDao2.deleteGraphicObject(graphId2);
                    si.deleteObject(layerToDelete.getName(), graphId2, processId);
                    layerKeys.put(layerToDelete.getObjectId(), graphId2);
                }
                if (update.size() > 0) {
                    dda.setQuery(update);
                    dda.execute();
                    // result.pk is set only when the update ran.
                    result.pk = pk;
                }
                RecordDataContextAfter recordDataContext;
                if (!te.getAfter().isEmpty()) {
                    recordDataContext = new RecordDataContextAfter(result.pk, values, result.go);
                    te.executeTrigger(TriggerType.AFTER, recordDataContext);
                }
            } catch (Throwable e1) {
                silentRollbackStat();
                silentRollbackMainDao();
                silentCloseDAO(oldGDao);
                silentRollbackMainDda();
                throw new DDAException(7425, e1, new Object[]{getExceptionObjectName()});
            }
            // Commits run main DAO, the previous layer's DAO, data access, statistic; each failure
            // undoes only the steps not yet committed.
            try {
                if (newGDao != null) {
                    commitMainDao();
                }
            } catch (Throwable e2) {
                silentRollbackStat();
                silentCloseDAO(oldGDao);
                silentRollbackMainDda();
                throw new DDAException(7425, e2, new Object[]{getExceptionObjectName()});
            }
            try {
                if (oldGDao != null) {
                    oldGDao.commit();
                    silentCloseDAO(oldGDao);
                }
            } catch (Throwable e3) {
                silentRollbackStat();
                silentRollbackMainDda();
                throw new DDAException(7425, e3, new Object[]{getExceptionObjectName()});
            }
            try {
                commitMainDda();
            } catch (Throwable e4) {
                silentRollbackStat();
                throw new DDAException(7425, e4, new Object[]{getExceptionObjectName()});
            }
            try {
                si.commit();
            } catch (StatisticException e) {
                e.printStackTrace();
            }
            try {
                if (result.go != null) {
                    // A notify failure is only printed, so it never undoes the committed change.
                    getMessagesNotifier().changeGraphicObject(bankId, layerId, result.go.getGraphId());
                }
            } catch (JMSException e) {
                e.printStackTrace();
            }
            if (!layerKeys.isEmpty()) {
                CommonCacheGraphicSourceFactory cache = CommonCacheGraphicSourceFactory.getInstance(getCachedModelName());
                for (Map.Entry<Object, Integer> entry : layerKeys.entrySet()) {
                    cache.resetObject(bankId, entry.getKey(), entry.getValue());
                }
            }
            return result;
        } catch (DDAException e) {
            if (e.getErrorCode() != 7425) {
                e = new DDAException(7425, e, new Object[]{getExceptionObjectName()});
            }
            throw e;
        } catch (Throwable e) {
            throw new DDAException(7425, e, new Object[]{getExceptionObjectName()});
        }
    }

    // Keys are field ids resolved through the metamodel manager. With notSquares, square and
    // border columns are refused with SYSTEM_AGREEMENTS. A value the query rejects becomes
    // MetaException 72 with the value, FieldTypes' type name for the value (empty for null), the
    // field type name and the field.
    private void fillQuery(SQLAbstractQuery query, @Nullable Map<Object, Object> fields, boolean notSquares)
            throws MetaException, DDAException {
        if (fields == null) {
            return;
        }
        for (Map.Entry<Object, Object> entry : fields.entrySet()) {
            TableFieldValue fd = MetaUtil.getTableField(entry.getKey(), this.mmm);
	        if (notSquares) {
                FieldLogicalType logicalType = fd.getLogicalType();
		        if ((logicalType == FieldLogicalType.SQUARE) || (logicalType == FieldLogicalType.BORDER)) {
                    throw new DDAException("Square and Border field not allowed", DDAErrors.SYSTEM_AGREEMENTS);
		        }
	        }
            Object value = entry.getValue();
            try {
                query.addRecord(fd.getName(), value, fd.getType());
            } catch (Exception e) {
                String name;
                if (value != null) {
                    name = FieldTypes.getTypeName(FieldTypes.getTypeByValue(value));
                } else {
                    name = "";
                }
                throw new MetaException(72, e,
                        new Object[]{value, name,
                        FieldTypes.getTypeName(fd.getType()), fd.toString()});
            }
        }
    }

    // Same as fillQuery, but the keys are already field objects, so no metamodel lookup is done;
    // the annul paths use it.
    private void fillQuery2(SQLAbstractQuery query, @Nullable Map<TableFieldValue, Object> fields, boolean notSquares)
            throws MetaException, DDAException {
        if (fields == null) {
            return;
        }
        for (Map.Entry<TableFieldValue, Object> entry : fields.entrySet()) {
            TableFieldValue fd = entry.getKey();
	        if (notSquares) {
		        FieldLogicalType logicalType = fd.getLogicalType();
		        if ((logicalType == FieldLogicalType.SQUARE) || (logicalType == FieldLogicalType.BORDER)) {
			        throw new DDAException("Square and Border field not allowed", DDAErrors.SYSTEM_AGREEMENTS);
		        }
	        }
            Object value = entry.getValue();
            try {
                query.addRecord(fd.getName(), value, fd.getType());
            } catch (Exception e) {
                String name;
                if (value != null) {
                    name = FieldTypes.getTypeName(FieldTypes.getTypeByValue(value));
                } else {
                    name = "";
                }
                throw new MetaException(72, e,
                        new Object[]{value, name,
                        FieldTypes.getTypeName(fd.getType()), fd.toString()});
            }
        }
    }
    // Deletes the row with this pk and its object. Rights are checked only when the table has a
    // graph field; here the data access begins before the DAO.
    public void deleteRecord(Object pk, boolean withGraphErrorsIgnore)
            throws DDAException {
        ensureInit();
        if (table.getLogicalType() == TableLogicalType.Annul) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "DELETE in ANNUL");
        }
        if (this.graphField != null) {
            if (layer == null) {
                throw new DDAException(7305);
            }
            if (!hasAccessOnLayerDda(Rights.DELETE, layerId)) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "DELETE layer " + layer);
            }
            if (!hasAccessOnTableDda(Rights.DELETE, tableId)) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "DELETE table " + table);
            }
        }
        StatisticInterface si = getStatGraph();
        try {
            si.beginTransaction();
        } catch (StatisticException e) {
            throw new DDAException(6520, e);
        }
        DataAccessInterface dda;
        try {
            dda = getMainDda();
            dda.beginTransaction();
        } catch (DDAException e1) {
            silentRollbackStat();
            throw new DDAException(6520, e1);
        }
        FeatureGraphicDAO gDao = null;
        boolean isSeamless = false;
        // The DAO is opened only when a layer is bound.
        if (layer != null) {
            try {
                gDao = getMainDao(si);
            } catch (DDAException e1) {
                silentRollbackStat();
                silentRollbackMainDda();
                throw e1;
            }
            try {
                gDao.beginTransaction();
                isSeamless = isSeamlessGraphic(gDao);
            } catch (GraphicException e) {
                silentRollbackStat();
                silentRollbackMainDda();
                throw new DDAException(6520, e);
            }
        }
        int graphId = 0;
        try {
            TableFieldValue pkField = table.getPkTableField();
            if (graphField != null) {
                // In seamless mode the pk is the graph id and the geometry leaves with the row, so
                // nothing is read first.
                if (isSeamless) {
                    Number n = (Number) pk;
                    graphId = n.intValue();
                } else {
                    SQLSelect sql = new SQLSelect();
                    sql.addTable(table.getName());
                    sql.addSelectField(graphField.getName());
                    sql.setWhere(GenerateNodes.genFieldEqualConst(pkField.getName(), pk));
                    dda.setQuery(sql);
                    dda.execute();
                    DataSet cursor = dda.next(1);
                    if (cursor.next()) {
                        Number n = (Number) cursor.getField(0);
                        // A row without an object gives 0, which later skips the graphic delete
                        // and the cache reset.
                        graphId = n == null ? 0 : n.intValue();
                    } else {
                        throw new DDAException(6801, new Object[]{pk});
                    }
                    dda.closeRead();
                    // The object is read before anything is deleted, so a missing object fails
                    // first. CANT_READ is tolerated only with withGraphErrorsIgnore.
                    if (graphId > 0) {
                        try {
                            gDao.getGraphicObject(graphId);
                        } catch (GraphicException e2) {
                            if ((e2.getErrorCode() != GraphicErrors.CANT_READ) || (!withGraphErrorsIgnore)) {
                                throw new DDAException(6801, e2, new Object[]{graphId});
                            }
                        }
                    }
                }
            }
            te.init(dda, TriggerAction.DELETE, pk);
            if (!te.getBefore().isEmpty()) {
                RecordDataContextBefore recordDataContext =
                        new RecordDataContextBefore(pk, null, null, gDao, graphId);
                te.executeTrigger(TriggerType.BEFORE, recordDataContext);
            }
            // Non-seamless objects are deleted from the DAO before the row, so AFTER triggers see
            // both gone.
            if ((graphId > 0) && (!isSeamless)) {
                gDao.deleteGraphicObject(graphId);
                si.deleteObject(layer.getName(), graphId, processId);
            }
            SQLDelete sql = new SQLDelete();
            sql.setTable(table.getName());
            sql.setWhere(GenerateNodes.genFieldEqualConst(pkField.getName(), pk));
            dda.setQuery(sql);
            dda.execute();
            if (!te.getAfter().isEmpty()) {
                RecordDataContextAfter recordDataContext = new RecordDataContextAfter(pk, null, null);
                te.executeTrigger(TriggerType.AFTER, recordDataContext);
            }
        } catch (DDAException e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw e1;
        } catch (Throwable e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw new DDAException(7440, e1);
        }
        try {
            if (gDao != null) {
                commitMainDao();
            }
            // The cache entry is reset before the data access commits.
            if (graphId > 0) {
                CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).resetObject(bankId, layerId, graphId);
            }
        } catch (GraphicException e2) {
            silentRollbackStat();
            silentRollbackMainDda();
            throw new DDAException(7440, e2);
        }
        try {
            commitMainDda();
        } catch (DDAException e3) {
            silentRollbackStat();
            throw new DDAException(7440, e3);
        }
        try {
            si.commit();
        } catch (StatisticException e) {
            e.printStackTrace();
        }
        try {
            // The notice is sent even when the row had no object, with graph id 0.
            getMessagesNotifier().changeGraphicObject(bankId, layerId, graphId);
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    // Removes the object with this graph id. deleteRow deletes the rows that hold it; otherwise
    // those rows keep their fields and get the graph, square and border columns set to null.
    // Triggers run as DELETE or UPDATE to match.
    public void deleteGraphicObject(int graphid, boolean deleteRow, boolean fromTable)
            throws DDAException {
        ensureInit();
        if (table.getLogicalType() == TableLogicalType.Annul) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "DELETE in ANNUL");
        }
        if (layer == null) {
            throw new DDAException(7305);
        }
        if (!hasAccessOnLayerGraph(Rights.DELETE, layerId)) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "DELETE layer " + layer);
        }
        StatisticInterface si = getStatGraph();
        try {
            si.beginTransaction();
        } catch (StatisticException e) {
            throw new DDAException(6520, e);
        }
        FeatureGraphicDAO gDao;
        try {
            gDao = getMainDao(si);
        } catch (DDAException e1) {
            silentRollbackStat();
            throw e1;
        }
        // In seamless mode no DAO transaction is begun, and the statistic is not told of a delete.
        boolean isSeamless = isSeamlessGraphic(gDao);
        if (!isSeamless) {
            try {
                gDao.beginTransaction();
            } catch (GraphicException e) {
                silentRollbackStat();
                throw new DDAException(6520, e);
            }
        }
        DataAccessInterface dda;
        try {
            dda = getMainDda();
            dda.beginTransaction();
        } catch (DDAException e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            throw new DDAException(6520, e1);
        }
        try {
            te.init(dda, deleteRow ? TriggerAction.DELETE : TriggerAction.UPDATE, null);
            Map<Object, Object> oldFields = null;
            String keyFieldName;
            Object keyValue;
            // Seamless rows are keyed by graph id. Otherwise, when any trigger exists, the pk is
            // looked up so triggers get the row key; with no triggers the key stays null and the
            // row is found by graph id.
            if (isSeamless) {
                keyFieldName = graphField.getName();
                keyValue = graphid;
            } else {
                if (!te.getBefore().isEmpty() || !te.getAfter().isEmpty()) {
                    keyFieldName = table.getPkTableField().getName();
                    keyValue = dda.lookUp(keyFieldName, table.getName(),
                            GenerateNodes.genFieldEqualConst(graphField.getName(), graphid));
                } else {
                    keyFieldName = null;
                    keyValue = null;
                }
            }
            if (!te.getBefore().isEmpty()) {
                RecordDataContextBefore recordDataContext =
                        new RecordDataContextBefore(keyValue, null, null, gDao, graphid);
                te.executeTrigger(TriggerType.BEFORE, recordDataContext);
                // Field values returned by BEFORE triggers are added to the update; a deleting
                // call ignores them.
                oldFields = recordDataContext.getChangeValues();
            }
            if (!isSeamless) {
                gDao.deleteGraphicObject(graphid);
                si.deleteObject(layer.getName(), graphid, processId);
            }
            if (!deleteRow) {
                SQLUpdate sql;
                if (isSeamless) {
                    sql = new SQLSimpleUpdate(table.getName(),
                            false, graphField.getName(), graphid);
                    ((SeamlessGraphicDAO) gDao).fillUpdate(sql, null);
                } else {
                    // With a known pk only that row is updated; otherwise every row holding the
                    // graph id is.
                    if (keyFieldName != null) {
                        sql = new SQLSimpleUpdate(table.getName(),
                                new String[]{graphField.getName()}, new Object[]{null}, keyFieldName, keyValue);
                    } else {
                        sql = new SQLUpdate();
                        sql.setTable(table.getName());
                        sql.setWhere(GenerateNodes.genFieldEqualConst(graphField.getName(), graphid));
                        sql.addRecord(graphField.getName(), null, graphField.getType());
                    }
                }
                fillQuery(sql, oldFields, true);
                ensureInitSqBr();
                TableFieldValue square;
	            square = squareField;
                if (square != null) {
                    sql.addRecord(square.getName(), null, square.getType());
                }
                TableFieldValue border;
                border = borderField;
                if (border != null) {
                    sql.addRecord(border.getName(), null, border.getType());
                }
                dda.setQuery(sql);
            } else {
                SQLDelete sql = new SQLDelete();
                sql.setTable(table.getName());
                sql.setWhere(GenerateNodes.genFieldEqualConst(graphField.getName(), graphid));
                dda.setQuery(sql);
            }
            dda.execute();
            if (!te.getAfter().isEmpty()) {
                RecordDataContextAfter recordDataContext =
                        new RecordDataContextAfter(keyValue, null, null);
                te.executeTrigger(TriggerType.AFTER, recordDataContext);
            }
        } catch (DDAException e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw e1;
        } catch (Throwable e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw new DDAException(6900, e1);
        }
        try {
            if (!isSeamless) {
                commitMainDao();
            }
            // The cache entry is reset even in seamless mode, and before the data access commits.
            CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).resetObject(bankId, layerId, graphid);
        } catch (GraphicException e1) {
            silentRollbackStat();
            silentRollbackMainDda();
            throw new DDAException(6900, e1);
        }
        try {
            commitMainDda();
        } catch (DDAException e2) {
            silentRollbackStat();
            throw new DDAException(6900, e2);
        }
        try {
            si.commit();
        } catch (StatisticException e) {
            e.printStackTrace();
        }
        try {
            getMessagesNotifier().changeGraphicObject(bankId, layerId, graphid);
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores archive version archVersion of graphId onto the row that holds the object.
     */
    public void repairGraphicObject(int graphId, int archVersion) throws GraphicException {
        try {
            ensureInit();
            if (graphField == null) {
                throw new DDAException(7305);
            }
            // The row is found by graph id through the main data access. A missing graph field or
            // row gives 7305, and the DDAException becomes a GraphicException with the same code.
            Object pk = getMainDda().lookUp(table.getPkTableField().getName(), table.getName(),
                    GenerateNodes.genFieldEqualConst(graphField.getName(), graphId));
            if (pk == null) {
                throw new DDAException(7305);
            }
            repairGraphicObject(graphId, archVersion, pk);
        } catch (DDAException e) {
            throw new GraphicException(e.getErrorCode(), e);
        }
    }

    // Restores archive version archVersion of object graphId onto the row pk. It needs ARCH_READ,
    // CREATE and CHANGE on the layer. The row's graph, square and border columns are written only
    // where the restored object changes them.
    public void repairGraphicObject(int graphId, int archVersion, @NotNull Object pk)
            throws DDAException {
        ensureInit();
        if (table.getLogicalType() == TableLogicalType.Annul) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "RECOVER in ANNUL");
        }
        if (layer == null) {
            throw new DDAException(7305);
        }
        if (!hasAccessOnLayerGraph(Rights.ARCH_READ, layerId)) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "ARCH_READ layer " + layer);
        }
        if (!hasAccessOnLayerGraph(Rights.CREATE, layerId) ||
                !hasAccessOnLayerGraph(Rights.CHANGE, layerId)) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "RECOVER layer " + layer);
        }
        StatisticInterface si = getStatGraph();
        try {
            si.beginTransaction();
        } catch (StatisticException e) {
            throw new DDAException(6520, e);
        }
        FeatureGraphicDAO gDao;
        try {
            gDao = getMainDao(si);
        } catch (DDAException e1) {
            silentRollbackStat();
            throw e1;
        }
        boolean isSeamless = isSeamlessGraphic(gDao);
        if (!isSeamless) {
            try {
                gDao.beginTransaction();
            } catch (GraphicException e1) {
                silentRollbackStat();
                throw new DDAException(6520, e1);
            }
        }
        DataAccessInterface dda;
        try {
            dda = getMainDda();
            dda.beginTransaction();
        } catch (DDAException e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            throw new DDAException(6520, e1);
        }
        // NaN stands for a square or border the row does not hold; because NaN differs from every
        // number, a null stored value is always replaced by the new one.
        double oldSq = Double.NaN;
        double oldBr = Double.NaN;
        TableFieldValue pkField = table.getPkTableField();
        SQLUpdate sql = new SQLSimpleUpdate(table.getName(), false, pkField.getName(), pk);
        ensureInitSqBr();
        int currentGraphId;
        GraphicObject go;
        try {
            SQLSelect select = new SQLSelect();
            select.setTable(table.getName());
            select.addSelectField(graphField.getName());
            if (squareField != null) {
                select.addSelectField(squareField.getName());
            }
            if (borderField != null) {
                select.addSelectField(borderField.getName());
            }
            SQLExpression expr = new SQLExpression(SQLOperator.EQUAL,
                                                   new SQLField(pkField.getName(), true), new SQLConst(pk));
            select.setWhere(expr);
            dda.setQuery(select);
            dda.execute();
            DataSet cursor = dda.next(1);
            if (cursor.next()) {
                Object o = cursor.getField(graphField.getName());
                // A null graph column counts as 0, so any restored id differs from it.
                currentGraphId = o == null ? 0 : ((Number) o).intValue();
            } else {
                throw new DDAException("Fact with PK=" + pk + " not found", 6700);
            }
            if (squareField != null) {
                oldSq = cursor.getField(squareField.getName()) != null ? ((Double) cursor.getField(squareField.getName())) : Double.NaN;
            }
            if (borderField != null) {
                oldBr = (cursor.getField(borderField.getName()) != null ? ((Double) cursor.getField(borderField.getName())) : Double.NaN);
            }
            // Seamless: the archived object is read and written into the row update. Otherwise the
            // DAO itself restores the version and returns the object, possibly under a new graph
            // id.
            if (isSeamless) {
                go = gDao.getArchGraphicObject(graphId, archVersion);
                if (go == null) {
                    throw new DDAException(6801, new Object[]{Integer.valueOf(graphId)});
                }
                ((SeamlessGraphicDAO) gDao).fillUpdate(sql, go);
            } else {
                go = gDao.repairArchGraphicObject(graphId, archVersion);
                if (go == null) {
                    throw new DDAException(6801, new Object[]{Integer.valueOf(graphId)});
                }
            }
        } catch (DDAException e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw e1;
        } catch (Throwable e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw new DDAException(6700, e1);
        }
        try {
            si.updateObject(layer.getName(), graphId, processId);
            if (!isSeamless) {
                // Restored graph id is written only when the row held a different one.
                if (graphId != currentGraphId) {
                    sql.addRecord(graphField.getName(), go.getGraphId(), graphField.getType());
                }
            }
            if (squareField != null) {
                double newSq = this.getSquare(go);
                // Written only when the value changed; for example, a stored 12.5 and a new 12.5
                // leave the column out of the update.
                if (oldSq != newSq) {
                    sql.addRecord(squareField.getName(), newSq, squareField.getType());
                }
            }
            if (borderField != null) {
                double newBr = this.getBorder(go);
                if (newBr != oldBr) {
                    sql.addRecord(borderField.getName(), newBr, borderField.getType());
                }
            }
            if (sql.size() > 0) {
                dda.setQuery(sql);
                dda.execute();
            }
        } catch (Throwable e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw new DDAException(6700, e1);
        }
        try {
            if (!isSeamless) {
                commitMainDao();
            }
            // Both the restored and the previously held graph ids are reset in the cache, since
            // either may have changed.
            CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).resetObject(bankId, layerId, graphId);
            CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).resetObject(bankId, layerId, currentGraphId);
        } catch (GraphicException e1) {
            silentRollbackStat();
            silentRollbackMainDda();
            throw new DDAException(6700, e1);
        }
        try {
            commitMainDda();
        } catch (DDAException e2) {
            silentRollbackStat();
            throw new DDAException(6700, e2);
        }
        try {
            si.commit();
        } catch (StatisticException e) {
            e.printStackTrace();
        }
        try {
            getMessagesNotifier().changeGraphicObject(bankId, layerId, graphId);
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    // Builds the selection query for the bound fact description: the user's named SQL from addSql,
    // found by fact description, user and name, or else the fact description's own SQL. The XML is
    // parsed and its first query taken; addSql is applied with its order cleared; the alternative
    // filter is added with AND, and the result is analysed with the user's rights.
    private SQLQuery getRoot(@Nullable AddSqlValue addSql) throws DDAException {
        String typeCodeStr;
        if ((addSql != null) && (addSql.getUserSqlName() != null)) {
            UserSqlValue uSql = UserSqlValue.getSqlByFactDscrIdAndUserIdAndName(
                    factDscrId, sessionInstance.getUserId(), addSql.getUserSqlName(), getMetaModelManager());
            if (uSql == null) {
                throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "UserSql " + addSql.getUserSqlName());
            }
            typeCodeStr = uSql.getQuery();
        } else {
            typeCodeStr = FactDscrValue.getFactDscr(factDscrId, getMetaModelManager()).getSQL().getQuery();
        }
        SQLQuery root;
        try {
            root = sessionInstance.getDbmsClientLocal().parseXml(typeCodeStr).sqlQueryList.get(0);
        } catch (WCException e1) {
            throw new DDAException(DDAErrors.ERROR_XML_PARSE, e1);
        } catch (CreateException e2) {
            throw new DDAException(DDAErrors.REMOTE_ERROR, e2);
        }
        if (addSql != null) {
            try {
                addSql.clearOrder();
                if (asp == null) {
                    asp = new AddSqlProcessor(sessionInstance, bankId);
                }
                asp.process(root, addSql);
            } catch (Throwable e3) {
                throw new DDAException(DDAErrors.ERROR_SQL_PREPARE, e3);
            }
        }
        SQLElement altFilter = StandardQueryGenerator.getAlternativeFilter(getCachedModelName(),
                FactDscrValue.getFactDscr(factDscrId, getMetaModelManager()));
        if (altFilter != null) {
            root.addWhereAnd(altFilter);
        }
        try {
            StandardQueryGenerator.analyse(root, new RightCheckerImpl(sessionInstance, bankId), null, true, true, true);
        } catch (Exception e4) {
            throw new DDAException(DDAErrors.ERROR_SQL_PREPARE, e4);
        }
        return root;
    }

    // Deletes every fact the query from addSql selects and returns how many. When triggers exist
    // and the table has a pk, the pks are collected and each row goes through deleteRecord with
    // graphic errors ignored, so it runs its own triggers and transaction.
    @Override
    public int deleteFacts(AddSqlValue addSql) throws DDAException {
        ensureInit();
        if (table.getLogicalType() == TableLogicalType.Annul) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "DELETE in ANNUL");
        }
        try {
            // No data access is needed here; the call is made only to learn whether any trigger is
            // defined.
            te.init(null, TriggerAction.DELETE, null);
        } catch (ProcedureException e) {
            throw new DDAException(7440, e);
        }
        TableFieldValue pkField = table.getPkTableField();
        if ((pkField != null) && (!te.getBefore().isEmpty() || !te.getAfter().isEmpty())) {
            DataAccessInterface dda = getMainDda();
            List<Object> pkValues = new ArrayList<Object>();
            try {
                dda.setQuery(getRoot(addSql));
                dda.setSelectList(Collections.singletonList(pkField.getName()));
                dda.execute();
                DataSet cursor = dda.getCursor();
                while (cursor.next()) {
                    pkValues.add(cursor.getField(0));
                }
            } finally {
                try {
                    dda.close();
                } catch (DDAException e) {
                    e.printStackTrace();
                }
            }
            for (Object pk : pkValues) {
                deleteRecord(pk, true);
            }
            return pkValues.size();
        }
        // Rights are checked only when the table has a graph field, as in deleteRecord.
        if (graphField != null) {
            if (layer == null) {
                throw new DDAException(7305);
            }
            if (!hasAccessOnLayerDda(Rights.DELETE, layerId)) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "DELETE layer " + layer);
            }
            if (!hasAccessOnTableDda(Rights.DELETE, tableId)) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "DELETE table " + table);
            }
        }
        StatisticInterface si = getStatDda();
        try {
            si.beginTransaction();
        } catch (StatisticException e) {
            throw new DDAException(DDAErrors.STATISTIC_ERROR, e);
        }
        DataAccessInterface dda;
        try {
            dda = getMainDda();
            dda.beginTransaction();
        } catch (DDAException e1) {
            silentRollbackStat();
            throw e1;
        }
        FeatureGraphicDAO gDao = null;
        boolean isSeamless = false;
        if (graphField != null) {
            try {
                gDao = getMainDao(si);
            } catch (DDAException e1) {
                silentRollbackStat();
                silentRollbackMainDda();
                throw new DDAException(DDAErrors.CANT_GET_GRAPHICSOURCE, e1);
            }
            isSeamless = isSeamlessGraphic(gDao);
            if (!isSeamless) {
                try {
                    gDao.beginTransaction();
                } catch (GraphicException e1) {
                    silentRollbackStat();
                    silentRollbackMainDda();
                    throw new DDAException(14, e1);
                }
            }
        }
        int res = 0;
        try {
            SQLAbstractSelect subquery = (SQLAbstractSelect) getRoot(addSql);
            // Non-seamless objects are deleted one by one before the rows. The query is cloned so
            // the original can still serve the row delete, and res counts every matched row,
            // including rows without an object.
            if ((gDao != null) && (!isSeamless)) {
                SQLAbstractSelect select = subquery.clone();
                dda.setSelectList(Collections.singletonList(graphField.getName()));
                dda.setQuery(select);
                dda.execute();
                while (true) {
                    DataSet cursor = dda.next(1);
                    if (cursor.next()) {
                        res++;
                        Object graphId = cursor.getField(0);
                        if (graphId != null) {
                            int iGraphId = ((Number) graphId).intValue();
                            if (iGraphId != 0) {
                                gDao.deleteGraphicObject(iGraphId);
                                si.deleteObject(layer.getName(), graphId, processId);
                                CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).resetObject(bankId, layerId, iGraphId);
                                try {
                                    getMessagesNotifier().changeGraphicObject(bankId, layerId, graphId);
                                } catch (JMSException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            // A direct DELETE is used only when the query's main alias names the bound table and
            // the extra conditions touch only main fields. Otherwise rows are deleted by pk IN the
            // selection subquery.
            boolean simpleQuery = false;
            if (subquery instanceof SQLSelect) {
                String factAlias = ExtraFunc.getMainTableAlias((SQLSelect) subquery);
                if (factAlias != null) {
                    SQLElement factDataFrom = ExtraFunc.getElementByAlias(
                            ((SQLSelect) subquery).getFrom(), factAlias);
                    if (factDataFrom instanceof SQLField) {
                        String tblName = ((SQLField) factDataFrom).getTable();
                        if (table.getName().equalsIgnoreCase(tblName)) {
                            simpleQuery = (addSql == null) || AddSqlProcessor.checkForMainFdasOnly(
                                    addSql.getWherePart(), getMetaModelManager());
                        }
                    }
                }
            }
            SQLDelete sql;
            if (simpleQuery) {
                sql = new SQLDelete();
                sql.setTable(table.getName());
                SQLElement altFilter = StandardQueryGenerator.getAlternativeFilter(getCachedModelName(),
                        FactDscrValue.getFactDscr(factDscrId, getMetaModelManager()));
                if (altFilter != null) {
                    sql.addWhereAnd(altFilter);
                }
                dda.setQuery(sql);
                dda.setQueryRestrictions(addSql);

            } else {
                subquery = ExtraFunc.modifySelectForPkField(subquery, table);
                sql = new SQLDelete();
                sql.setTable(table.getName());
                sql.addWhereAnd(new SQLConditionalIn(false, new SQLField(
                        this.table.getPkTableField().getName()), new SQLSubQuery(subquery)));
                dda.setQuery(sql);
            }
            // When objects were counted in the loop, that count is the result; otherwise the row
            // count of the delete is requested and returned.
            boolean countRequired = (gDao == null) || isSeamless;
            dda.execute(countRequired ? CalcRecordsCount.Immediate : CalcRecordsCount.None);
            if (countRequired) {
                res = dda.getRowCount();
            }
        } catch (DDAException e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw e1;
        } catch (Throwable e1) {
            silentRollbackStat();
            if (graphField != null) {
                silentRollbackMainDao();
            }
            silentRollbackMainDda();
            // Errors other than DDAException are reported with code 0, as are DAO commit failures
            // below.
            throw new DDAException(0, e1);
        }
        try {
            if ((gDao != null) && (!isSeamless)) {
                commitMainDao();
            }
        } catch (GraphicException e1) {
            silentRollbackStat();
            silentRollbackMainDda();
            throw new DDAException(0, e1);
        }
        try {
            commitMainDda();
        } catch (DDAException e1) {
            silentRollbackStat();
            throw e1;
        }
        try {
            si.commit();
        } catch (StatisticException e) {
            e.printStackTrace();
        }
        return res;
    }

    // Helpers for the annul paths: each step that fails first rolls back or closes the objects
    // passed after the error code, then throws with that code. Unlike the other write methods,
    // these work on a fresh data access from getDda.
    private class TransactionManager {
        /**
         * On failure the fresh data access is released too, since the caller never receives it.
         */
        DataAccessInterface beginTransDai(int errCode, Object... objs) throws DDAException {
            DataAccessInterface dai = null;
            try {
                dai = getDda();
                dai.beginTransaction();
                return dai;
            } catch (Throwable e1) {
                silentCloseDda(dai);
                rollbackAndClose(objs);
                throw new DDAException(errCode, e1);
            }
        }

        /**
         * Only a StatisticException from beginTransaction triggers cleanup; a DDAException from
         * getStatDda propagates without closing the listed objects.
         */
        StatisticInterface beginTransStat(int errCode, Object... objs) throws DDAException {
            StatisticInterface si;
            try {
                si = getStatDda();
                si.beginTransaction();
            } catch (StatisticException e1) {
                rollbackAndClose(objs);
                throw new DDAException(errCode, e1);
            }
            return si;
        }

        /**
         * Wraps failure in errCode after cleanup, so the caller sees that code with the original
         * as cause.
         */
        FeatureGraphicDAO getMainDao(StatisticInterface si, int errCode, Object... objs) throws DDAException {
            try {
                return SemGraphBean.this.getMainDao(si);
            } catch (DDAException e) {
                rollbackAndClose(objs);
                throw new DDAException(errCode, e);
            }
        }

        /**
         * Opens a DAO for another layer, such as the annul layer; the caller owns it and closes it
         * through commitAndCloseErr or rollbackAndClose.
         */
        FeatureGraphicDAO getDao(LayerValue layer, StatisticInterface si, int errCode, Object... objs) throws DDAException {
            try {
                return getDAO(layer, si);
            } catch (DDAException e1) {
                rollbackAndClose(objs);
                throw new DDAException(errCode, e1);
            }
        }

        /**
         * The data access is released in finally whether the commit works or not; on failure the
         * others listed are undone and the original exception is rethrown.
         */
        void commitAndClose(DataAccessInterface dai, Object... objs) throws DDAException {
            try {
                dai.commit();
            } catch (DDAException e) {
                rollbackAndClose(objs);
                throw e;
            } finally {
                silentCloseDda(dai);
            }
        }

        /**
         * Same as commitAndClose, but a failure is rethrown wrapped in errCode.
         */
        void commitAndCloseErr(DataAccessInterface dda, int errCode, Object... objs) throws DDAException {
            try {
                dda.commit();
            } catch (DDAException e) {
                rollbackAndClose(objs);
                throw new DDAException(errCode, e);
            } finally {
                silentCloseDda(dda);
            }
        }

        /**
         * Commits a graphic DAO and closes it in finally; on failure the listed objects are undone
         * and the error is wrapped in errCode.
         */
        void commitAndCloseErr(FeatureGraphicDAO gDao, int errCode, Object... objs) throws DDAException {
            try {
                gDao.commit();
            } catch (GraphicException e) {
                rollbackAndClose(objs);
                throw new DDAException(errCode, e);
            } finally {
                silentCloseDAO(gDao);
            }
        }

        /**
         * A statistic commit failure undoes the listed objects and is printed, never thrown.
         */
        void commitAndClose(StatisticInterface si, Object... objs) {
            try {
                si.commit();
            } catch (Exception e) {
                rollbackAndClose(objs);
                e.printStackTrace();
            }
        }

        /**
         * Picks the cleanup by the object. Data access is released through the session, the shared
         * statistic and the main DAO are matched by identity, and a FileGraphicDAO is closed.
         * Anything else only gets a message on standard error; null is ignored.
         */
        void rollbackAndClose(Object obj) {
            if (obj == null) {
                return;
            } else if (obj instanceof DataAccessInterface) {
                silentCloseDda((DataAccessInterface) obj);
                return;
            } else if (obj == SemGraphBean.this._stat) {
                silentRollbackStat();
            } else if (obj == SemGraphBean.this._mainDao) {
                silentRollbackMainDao();
            } else if (obj instanceof FileGraphicDAO) {
                silentCloseDAO((FileGraphicDAO) obj);
            } else {
                System.err.println("Не получилось закрыть коннекцию " + obj);
            }
        }

        /**
         * Cleans up each object in the order passed.
         */
        void rollbackAndClose(Object... objs) {
            for (Object obj : objs) {
                rollbackAndClose(obj);
            }
        }
    }
    // Annuls the rows with these pks whose annul flag is false; rows with a true or null flag are
    // skipped. The select and the write share one fresh data access, and with no row to annul it
    // is just committed and closed.
    public void annulRecords(@Nullable LocalDate annulDate, List<Object> pkValues) throws DDAException {
        ensureInit();
        TableFieldValue pkField = table.getPkTableField();
        if (pkField == null) {
            throw new DDAException(104);
        }
        TableFieldValue annulField = table.getTableFieldByLogicalType(FieldLogicalType.ANNUL);
        if (annulField == null) {
            throw new DDAException(113);
        }
        TableFieldValue annulDateField;
        // The annul-date column is selected only when a date is given.
        if (annulDate == null) {
            annulDateField = null;
        } else {
            annulDateField = table.getTableFieldByLogicalType(FieldLogicalType.ANNUL_DATE);
        }
        TableFieldValue graphNameField = null;
        // With a graph field, a layer and a name column are both required, because the object
        // moves to the annul layer under the row's name.
        if (graphField != null) {
            if (layer == null) {
                throw new DDAException(7305);
            }
            graphNameField = table.getTableFieldByLogicalType(FieldLogicalType.NAME);
            if (graphNameField == null) {
                throw new DDAException(6806, new Object[]{table.getName()});
            }
        }
        TransactionManager tm = new TransactionManager();
        DataAccessInterface dai = tm.beginTransDai(DDAErrors.CANT_GET_DATAACCESS);
        Collection<AnnulData> annulRecs = new ArrayList<AnnulData>();
        try {
            SQLSelect sql = new SQLSelect();
            sql.setTable(table.getName(), "T");
            sql.setWhere(GenerateNodes.genFieldInConsts("T", pkField.getName(), pkValues));
            DataSetUtil.addAlterField(sql, fd, "T");
            sql.addSelectField(pkField.getName());
            sql.addSelectField(annulField.getName());
            if (graphField != null) {
                sql.addSelectField(graphField.getName());
                sql.addSelectField(graphNameField.getName());
            }
            if (annulDateField != null) {
                sql.addSelectField(annulDateField.getName());
            }
            dai.setQuery(sql);
            dai.execute();
            DataSet cursor = dai.getCursor();
            while (cursor.next()) {
                Object pk = cursor.getField(pkField.getName());
                Object grId = null;
                Boolean annulRecord = (Boolean) cursor.getField(annulField.getName());
                if ((annulRecord != null) && !annulRecord) {
                    if (graphField != null) {
                        grId = cursor.getField(graphField.getName());
                        // A zero or null graph id means no object, stored as null.
                        if (StringUtil.isZeroOrNull(grId)) {
                            grId = null;
                        }
                    }
                    String name = null;
                    if (graphNameField != null) {
                        name = (String) cursor.getField(graphNameField.getName());
                    }
                    Object date = null;
                    if (annulDateField != null) {
                        date = cursor.getField(annulDateField.getName());
                    }
                    annulRecs.add(new AnnulData(pk, grId, name, date));
                }
            }
        } catch (Throwable e) {
            tm.rollbackAndClose(dai);
            if (e instanceof DDAException) {
                throw (DDAException) e;
            }
            throw new DDAException(0, e);
        }
        if (annulRecs.isEmpty()) {
            tm.commitAndClose(dai);
        } else {
            annulRecordsImpl(true, annulDate, annulRecs, tm, dai);
        }
    }

    // Restores the rows with these pks whose annul flag is true; rows with a false or null flag
    // are skipped. No date is passed, so no annul date is written.
    public void recoveryRecords(List<Object> pkValues) throws DDAException {
        ensureInit();
        TableFieldValue pkField = table.getPkTableField();
        if (pkField == null) {
            throw new DDAException(104);
        }
        TableFieldValue annulField = table.getTableFieldByLogicalType(FieldLogicalType.ANNUL);
        if (annulField == null) {
            throw new DDAException(113);
        }
        TableFieldValue graphNameField = null;
        if (graphField != null) {
            if (layer == null) {
                throw new DDAException(7305);
            }
            graphNameField = table.getTableFieldByLogicalType(FieldLogicalType.NAME);
            if (graphNameField == null) {
                throw new DDAException(6806, new Object[]{table.getName()});
            }
        }
        TransactionManager tm = new TransactionManager();
        DataAccessInterface dai = tm.beginTransDai(DDAErrors.CANT_GET_DATAACCESS);
        Collection<AnnulData> annulRecs = new ArrayList<AnnulData>();
        try {
            SQLSelect sql = new SQLSelect();
            sql.setTable(table.getName(), "T");
            sql.setWhere(GenerateNodes.genFieldInConsts("T", pkField.getName(), pkValues));
            DataSetUtil.addAlterField(sql, fd, "T");
            sql.addSelectField(pkField.getName());
            sql.addSelectField(annulField.getName());
            if (graphField != null) {
                sql.addSelectField(graphField.getName());
                sql.addSelectField(graphNameField.getName());
            }
            dai.setQuery(sql);
            dai.execute();
            DataSet cursor = dai.getCursor();
            while (cursor.next()) {
                Object pk = cursor.getField(pkField.getName());
                Object grId = null;
                Boolean annulRecord = (Boolean) cursor.getField(annulField.getName());
                if ((annulRecord != null) && annulRecord) {
                    if (graphField != null) {
                        grId = cursor.getField(graphField.getName());
                        if (StringUtil.isZeroOrNull(grId)) {
                            grId = null;
                        }
                    }
                    String name = null;
                    if (graphNameField != null) {
                        name = (String) cursor.getField(graphNameField.getName());
                    }
                    annulRecs.add(new AnnulData(pk, grId, name, null));
                }
            }
        } catch (Throwable e) {
            tm.rollbackAndClose(dai);
            if (e instanceof DDAException) {
                throw (DDAException) e;
            }
            throw new DDAException(0, e);
        }
        if (annulRecs.isEmpty()) {
            tm.commitAndClose(dai);
        } else {
            annulRecordsImpl(false, null, annulRecs, tm, dai);
        }
    }

    // Switches the annul state of every row the addSql query selects. A null flag counts as false,
    // and all rows must share one state or the call fails with 114. The state is then flipped, so
    // all-false rows are annulled and all-true rows restored.
    public void annulFact(@Nullable AddSqlValue addSql, @Nullable LocalDate annulDate) throws DDAException {
        ensureInit();
        TableFieldValue pkField = table.getPkTableField();
        if (pkField == null) {
            throw new DDAException(104);
        }
        TableFieldValue annulField = table.getTableFieldByLogicalType(FieldLogicalType.ANNUL);
        if (annulField == null) {
            throw new DDAException(113);
        }
        TableFieldValue annulDateField;
        if (annulDate == null) {
            annulDateField = null;
        } else {
            annulDateField = table.getTableFieldByLogicalType(FieldLogicalType.ANNUL_DATE);
        }
        TableFieldValue graphNameField = null;
        if (graphField != null) {
            if (layer == null) {
                throw new DDAException(7305);
            }
            graphNameField = table.getTableFieldByLogicalType(FieldLogicalType.NAME);
            if (graphNameField == null) {
                throw new DDAException(6806, new Object[]{table.getName()});
            }
        }
        // The query is built before the data access is opened, so a query error needs no cleanup.
        SQLAbstractSelect root = (SQLAbstractSelect) getRoot(addSql);
        TransactionManager tm = new TransactionManager();
        DataAccessInterface dai = tm.beginTransDai(DDAErrors.CANT_GET_DATAACCESS);
        Collection<AnnulData> annulRecs = new ArrayList<AnnulData>();
        Boolean annul = null;
        try {
            dai.setQuery(root);
            List<String> selectList = new ArrayList<String>(5);
            selectList.add(annulField.getName());
            selectList.add(pkField.getName());
            if (graphField != null) {
                selectList.add(graphField.getName());
                selectList.add(graphNameField.getName());
            }
            if (annulDateField != null) {
                selectList.add(annulDateField.getName());
            }
            dai.setSelectList(selectList);
            dai.execute();
            DataSet cursor = dai.getCursor();
            while (cursor.next()) {
                Boolean annulRecord = (Boolean) cursor.getField(annulField.getName());
                if (annulRecord == null) {
                    annulRecord = false;
                }
                if (annul == null) {
                    annul = annulRecord;
                } else if (!annul.equals(annulRecord)) {
                    throw new DDAException(114);
                }
                Object pk = cursor.getField(pkField.getName());
                Object grId = null;
                if (graphField != null) {
                    grId = cursor.getField(graphField.getName());
                    if (StringUtil.isZeroOrNull(grId)) {
                        grId = null;
                    }
                }
                String name = null;
                if (graphNameField != null) {
                    name = (String) cursor.getField(graphNameField.getName());
                }
                Object date = null;
                if (annulDateField != null) {
                    date = cursor.getField(annulDateField.getName());
                }
                annulRecs.add(new AnnulData(pk, grId, name, date));
            }
        } catch (Throwable e) {
            tm.rollbackAndClose(dai);
            if (e instanceof DDAException) {
                throw (DDAException) e;
            }
            throw new DDAException(0, e);
        }
        // With no rows selected, the data access is just committed and closed.
        if (annulRecs.isEmpty() || (annul == null)) {
            tm.commitAndClose(dai);
        } else {
            annulRecordsImpl(!annul, annulDate, annulRecs, tm, dai);
        }
    }

    // Annuls or restores the collected rows in one pass. The annul right is checked before the
    // empty test, so an empty list still needs the right. With a graph field, the bank's annul
    // table, its fields and the first layer for modelId are found here, and objects move between
    // the main and the annul layers.
    private void annulRecordsImpl(boolean annul, @Nullable LocalDate annulDate, Collection<AnnulData> annulRecs,
                                  TransactionManager tm, DataAccessInterface dda) throws DDAException {
        if (annul) {
            if (!hasAccessOnTableDda(Rights.ANNUL_ON, table.getObjectId())) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "ANNUL_ON");
            }
        } else {
            if (!hasAccessOnTableDda(Rights.ANNUL_OFF, table.getObjectId())) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "ANNUL_OFF");
            }
        }
        if (annulRecs.isEmpty()) {
            return;
        }
        boolean isMySeamless = false;
        boolean isAnnulSeamless = false;
        TableFieldValue aGraphField = null;
        TableValue aTable = null;
        LayerValue aLayer = null;
        TableFieldValue aRecIdField = null;
        TableFieldValue aTabKeyField = null;
        TableFieldValue aGraphNameField = null;
        TableFieldValue aPkField = null;
        TableFieldValue pkField;
        TableFieldValue annulField;
        try {
            pkField = MetaUtil.getPkFieldByTable(this.table);
            annulField = MetaUtil.getTableFieldByLogicalType(table, FieldLogicalType.ANNUL);
            if (graphField != null) {
                aTable = MetaUtil.getTableByLogicalType(BankValue.getBank(bankId, getMetaModelManager()),
                                                        TableLogicalType.Annul);
                aPkField = MetaUtil.getPkFieldByTable(aTable);
                aGraphField = MetaUtil.getGraphicTableField(aTable);
                aGraphNameField = MetaUtil.getTableFieldByLogicalType(aTable, FieldLogicalType.NAME);
                aTabKeyField = MetaUtil.getTableField(aTable, "TABLEKEY");
                String aRecIdName = "RecordID";
                // The record id column depends on the pk type: an integer pk uses "RecordID";
                // otherwise the type name is capitalised between "Record" and "ID", so a type name
                // such as "text" gives "RecordTextID".
                if (pkField.getType() != FieldTypes.INTEGER) {
                    aRecIdName = "Record" + StringUtils.capitalize(FieldTypes.getTypeName(pkField.getType())) + "ID";
                }
                aRecIdField = MetaUtil.getTableField(aTable, aRecIdName);
                List<LayerValue> layers = aTable.getLayers(modelId);
                if (!layers.isEmpty()) {
                    aLayer = layers.get(0);
                } else {
                    throw new DDAException(115, "Annul layers not found");
                }
            }
        } catch (MetaException e) {
            throw new DDAException(115, e);
        }
        // An annul date is written only when annulling with a date given.
        TableFieldValue annulDateField;
        if (annulDate == null || !annul) {
            annulDateField = null;
        } else {
            annulDateField = table.getTableFieldByLogicalType(FieldLogicalType.ANNUL_DATE);
        }
        // A statistic failure here closes the fresh data access opened by the caller. The error is
        // reported as STATISTIC_ERROR.
        StatisticInterface si = tm.beginTransStat(DDAErrors.STATISTIC_ERROR, dda);
        FeatureGraphicDAO gDao = null;
        FeatureGraphicDAO gaDao = null;
        // Both DAOs begin transactions unless seamless; a begin failure undoes the data access,
        // the statistic and both DAOs and is reported as 14.
        if ((graphField != null) && (aLayer != null)) {
            gDao = tm.getMainDao(si, DDAErrors.CANT_GET_GRAPHICSOURCE, dda, si);
            gaDao = tm.getDao(aLayer, si, DDAErrors.CANT_GET_GRAPHICSOURCE, si, gDao);
            isMySeamless = isSeamlessGraphic(gDao);
            isAnnulSeamless = isSeamlessGraphic(gaDao);
            try {
                if (!isMySeamless) {
                    gDao.beginTransaction();
                }
                if (!isAnnulSeamless) {
                    gaDao.beginTransaction();
                }
            } catch (GraphicException e) {
                tm.rollbackAndClose(dda, si, gDao, gaDao);
                throw new DDAException(14, e);
            }
        }
        try {
            for (AnnulData annulRec : annulRecs) {
                annulRecordImpl(annul, annulDate, annulRec, annulField, annulDateField,
                        aTable, aPkField, aGraphField, aGraphNameField, aTabKeyField, aRecIdField, pkField.getName(),
                        gDao, isMySeamless, gaDao, isAnnulSeamless, aLayer, dda, si);
            }
        } catch (Throwable e) {
            // Any failure in the loop undoes the data access, the statistic and both DAOs, if
            // opened, before rethrow; non-DDA errors get code 0.
            tm.rollbackAndClose(dda, si);
            if (gDao != null) {
                tm.rollbackAndClose(gDao, gaDao);
            }
            if (e instanceof DDAException) {
                throw (DDAException) e;
            }
            throw new DDAException(0, e);
        }
        // Without graphics only data access and statistic commit. When annulling, the annul DAO
        // with its new objects commits first, then data access, then the main DAO's deletes. When
        // restoring, the main DAO's re-created objects commit first, then the annul DAO, then data
        // access. Each failure undoes the later steps listed.
        if (gDao == null) {
            tm.commitAndClose(dda, si);
            tm.commitAndClose(si);
        } else if (annul) {
            if (!isAnnulSeamless) {
                tm.commitAndCloseErr(gaDao, DDAErrors.CANT_COMMIT, dda, gDao, si);
            }
            tm.commitAndClose(dda, gDao, si);
            if (!isMySeamless) {
                tm.commitAndCloseErr(gDao, DDAErrors.CANT_COMMIT, si);
            }
            tm.commitAndClose(si);
        } else {
            if (!isMySeamless) {
                tm.commitAndCloseErr(gDao, DDAErrors.CANT_COMMIT, gaDao, dda, si);
            }
            if (!isAnnulSeamless) {
                tm.commitAndCloseErr(gaDao, DDAErrors.CANT_COMMIT, dda, si);
            }
            tm.commitAndCloseErr(dda, DDAErrors.CANT_COMMIT, si);
            tm.commitAndClose(si);
        }
    }

    // Annuls or restores one row. The annul flag, and the date when the row had none, are always
    // written. With both DAOs, annulling moves the row's object to a new annul-table row, and
    // restoring moves the latest annul-table object for this row back and deletes that annul row.
    private void annulRecordImpl(boolean annul, @Nullable LocalDate annulDate, AnnulData annulRec,
                                 TableFieldValue annulField, TableFieldValue annulDateField, TableValue aTable,
                                 TableFieldValue aPkField, TableFieldValue aGraphField,
                                 TableFieldValue aGraphNameField, TableFieldValue aTabKeyField,
                                 TableFieldValue aRecIdField, String pkFieldName,
                                 FeatureGraphicDAO gDao, boolean isMySeamless, FeatureGraphicDAO gaDao, boolean isAnnulSeamless, LayerValue aLayer,
                                 DataAccessInterface dda, StatisticInterface si) throws Exception {
        Object pk = annulRec.getPk();
        Object grId = annulRec.getGrId();
        String name = annulRec.getName();
        Object annulDateOriginValue = annulRec.getAnnulDate();
        Map<TableFieldValue, Object> fieldValues = new HashMap<TableFieldValue, Object>();
        fieldValues.put(annulField, annul);
        // An existing annul date is kept; the new date fills only an empty one.
        if ((annulDateField != null) && (annulDateOriginValue == null)) {
            fieldValues.put(annulDateField, annulDate);
        }
        Integer graphId = null;
        GraphicObject go = null;
        Object recId = null;
        SQLElement where = null;
        boolean bothDao = (gDao != null) && (gaDao != null);
        if (bothDao) {
            // Annulling reads the current object, which must exist unless the main layer is
            // seamless (else 116); a non-seamless row also gets its graph column cleared.
            if (annul) {
                if (grId != null) {
                    Number n = (Number) grId;
                    graphId = n.intValue();
                    go = gDao.getGraphicObject(graphId);
                    if (go == null) {
                        if (!isMySeamless) {
                            throw new DDAException(116, "GraphId=" + graphId);
                        }
                    }
                    if (!isMySeamless) {
                        fieldValues.put(graphField, null);
                    }
                }
            } else {
                // Restoring finds the annul-table rows whose table key is the pk field name and
                // whose record id is this pk, ordered by the annul table's key, and uses the
                // first.
                SQLSelect sql = new SQLSelect();
                sql.addTable(aTable.getName());
                sql.addSelectField(aPkField.getName());
                sql.addSelectField(aGraphField.getName());
                sql.addSelectField(aGraphNameField.getName());
                sql.addOrder(false, aPkField.getName());
                where = GenerateNodes.and(new SQLElement[]{
                        GenerateNodes.genFieldEqualConst(aTabKeyField.getName(), pkFieldName),
                        GenerateNodes.genFieldEqualConst(aRecIdField.getName(), new SQLConst(pk, aRecIdField.getType()))});
                sql.setWhere(where);
                dda.setQuery(sql);
                executeIntern(dda);
                DataSet cursor = dda.next(1);
                if (cursor.next()) {
                    name = (String) cursor.getField(aGraphNameField.getName());
                    Object aGraphId = cursor.getField(aGraphField.getName());
                    recId = cursor.getField(aPkField.getName());
                    if (aGraphId != null) {
                        graphId = ((Number) aGraphId).intValue();
                        go = gaDao.getGraphicObject(graphId);
                    }
                    if (go == null) {
                        if (!isAnnulSeamless) {
                            throw new DDAException(116, "GraphId=" + graphId);
                        }
                    }
                }

            }
        }
        // BEFORE triggers get the restored object as the new geometry when restoring, and the
        // current one as the old geometry when annulling.
        GraphicObject goBefore = annul ? go : null;
        te.init(dda, TriggerAction.UPDATE, null);
        if (!te.getBefore().isEmpty()) {
            GraphicObject go2 = annul ? null : go;
            RecordDataContextBefore recordDataContext =
                    new RecordDataContextBefore(pk, data2fields(fieldValues), go2, goBefore);
            te.executeTrigger(TriggerType.BEFORE, recordDataContext);
            // Trigger values come back keyed by field id and are turned back into field objects
            // for fillQuery2.
            fieldValues = fields2data(getMetaModelManager(), recordDataContext.getChangeValues());
        }
        SQLUpdate sql = new SQLSimpleUpdate(table.getName(), false, pkFieldName, pk);
        if (bothDao) {
            if (annul) {
                if (grId != null) {
                    // Seamless rows get a null geometry update; otherwise the object is deleted
                    // and the statistic told. The cache entry and the notice for the main layer
                    // follow either way.
                    if (isMySeamless) {
                        ((SeamlessGraphicDAO) gDao).fillUpdate(sql, null);
                    } else {
                        gDao.deleteGraphicObject(graphId);
                        si.deleteObject(layer.getName(), graphId, processId);
                    }
                    CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).resetObject(bankId, layerId, graphId);
                    getMessagesNotifier().changeGraphicObject(bankId, layerId, graphId);
                    // The new annul-table row records the object's name, this pk as record id and
                    // the pk field name as table key; INSERT triggers of the annul table may
                    // change these values and the geometry.
                    Map<TableFieldValue, Object> aFieldValues = new HashMap<TableFieldValue, Object>();
                    aFieldValues.put(aGraphNameField, name);
                    aFieldValues.put(aRecIdField, pk);
                    aFieldValues.put(aTabKeyField, pkFieldName);
                    TriggerExecutor _te = new TriggerExecutor(sessionInstance, getMetaModelManager(), modelId,
                            bankId, aTable, aLayer, null);
                    GraphicObject anGo;
                    _te.init(dda, TriggerAction.INSERT, null);
                    if (!_te.getBefore().isEmpty()) {
                        RecordDataContextBefore recordDataContext =
                                new RecordDataContextBefore(null, data2fields(aFieldValues), go, null);
                        _te.executeTrigger(TriggerType.BEFORE, recordDataContext);
                        aFieldValues = fields2data(getMetaModelManager(), recordDataContext.getChangeValues());
                        anGo = recordDataContext.getNewGo();
                    } else {
                        anGo = go;
                    }
                    SQLSimpleInsert sql2 = new SQLSimpleInsert(aTable.getName(), false, aPkField.getName());
                    // The object goes into the annul layer: written into the insert when seamless,
                    // else created and its graph id stored.
                    if (anGo != null) {
                        if (isAnnulSeamless) {
                            ((SeamlessGraphicDAO) gaDao).fillInsert(sql2, anGo);
                        } else {
                            anGo = gaDao.createGraphicObject(anGo, false, name);
                            si.createObject(aLayer.getName(), anGo.getGraphId(), processId);
                            aFieldValues.put(aGraphField, anGo.getGraphId());
                        }
                    }
                    fillQuery2(sql2, aFieldValues, false);
                    dda.setQuery(sql2);
                    executeIntern(dda);
                    if (!_te.getAfter().isEmpty()) {
                        RecordDataContextAfter recordDataContext =
                                new RecordDataContextAfter(dda.getLastInsertedPK(), data2fields(aFieldValues), anGo);
                        _te.executeTrigger(TriggerType.AFTER, recordDataContext);
                    }
                }
            } else {
                // Nothing is restored when the annul table held no row or no graph id for this
                // record.
                if (graphId != null) {
                    TriggerExecutor _te = new TriggerExecutor(sessionInstance, getMetaModelManager(), modelId,
                            bankId, aTable, aLayer, null);
                    _te.init(dda, TriggerAction.DELETE, recId);
                    GraphicObject _go = go;
                    if (!_te.getBefore().isEmpty()) {
                        RecordDataContextBefore recordDataContext =
                                new RecordDataContextBefore(recId, null, null, null, _go);
                        _te.executeTrigger(TriggerType.BEFORE, recordDataContext);
                    }
                    if (!isAnnulSeamless) {
                        gaDao.deleteGraphicObject(graphId);
                        si.deleteObject(layer.getName(), graphId, processId);
                    }
                    CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).resetObject(bankId, aLayer.getObjectId(), graphId);
                    getMessagesNotifier().changeGraphicObject(bankId, aLayer.getObjectId(), graphId);
                    // The object is re-created in the main layer, or written into the row update
                    // when seamless.
                    if (isMySeamless) {
                        ((SeamlessGraphicDAO) gDao).fillUpdate(sql, go);
                    } else {
                        go = gDao.createGraphicObject(go, false, name);
                        si.createObject(layer.getName(), go.getGraphId(), processId);
                    }
                    // The cursor from the annul-table select is released before the delete reuses
                    // the data access.
                    dda.closeRead();
                    // The annul row is deleted with a copy of the same condition that found it.
                    SQLDelete delete = new SQLDelete(new SQLField(aTable.getName(), false),
                            new SQLWhere(where.clone()));
                    dda.setQuery(delete);
                    executeIntern(dda);
                    if (!_te.getAfter().isEmpty()) {
                        RecordDataContextAfter recordDataContext =
                                new RecordDataContextAfter(recId, null, null);
                        _te.executeTrigger(TriggerType.AFTER, recordDataContext);
                    }
                    // The re-created object's new graph id goes back into the main row.
                    if (!isMySeamless) {
                        sql.addRecord(graphField.getName(), go.getGraphId(), graphField.getType());
                    }
                }
            }
        }
        // Square and border are not refused here, because only annul and trigger values are
        // written.
        fillQuery2(sql, fieldValues, false);
        dda.setQuery(sql);
        dda.execute();
        if (!te.getAfter().isEmpty()) {
            RecordDataContextAfter recordDataContext =
                    new RecordDataContextAfter(pk, data2fields(fieldValues), annul ? null : go);
            te.executeTrigger(TriggerType.AFTER, recordDataContext);
        }
    }

    // Turns field-object keys into field ids, the form trigger contexts take.
    @NotNull
    private Map<Object, Object> data2fields(Map<TableFieldValue, Object> fieldValues2) {
        Map<Object, Object> res = new HashMap<Object, Object>();
        for (Map.Entry<TableFieldValue, Object> entry : fieldValues2.entrySet()) {
            res.put(entry.getKey().getObjectId(), entry.getValue());
        }
        return res;
    }

    // Turns trigger output keyed by field id back into field objects by looking each id up in the
    // metamodel.
    @NotNull
    private Map<TableFieldValue, Object> fields2data
            (MetaModelManager manager, Map<Object, Object> fieldValues2) {
        Map<TableFieldValue, Object> res = new HashMap<TableFieldValue, Object>();
        for (Map.Entry<Object, Object> entry : fieldValues2.entrySet()) {
            TableFieldValue key = (TableFieldValue) TableFieldValue.getMetaObject(MetaObjectTypes.TABLEFIELD,
                                                                entry.getKey(), manager);
            res.put(key, entry.getValue());
        }
        return res;
    }

    // Restores row pk from its archive entry with version zipVersion and returns the written
    // values keyed by field id. An existing row is updated and a missing one inserted. The
    // archived object is restored too when withGo holds and the layer has a non-seamless DAO with
    // an archive.
    @NotNull
    public Map<Object, Object> repairRecord(Object pk, Object zipVersion, boolean withGo) throws DDAException {
        ensureInit();
        if (table.getLogicalType() == TableLogicalType.Annul) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "REPAIR in ANNUL");
        }
        TableFieldValue pkFieldV = table.getPkTableField();
        if (pkFieldV == null) {
            throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "PK field");
        }
        String pkFieldName = pkFieldV.getName();
        TableFieldValue zipVersionV = table.getTableFieldByLogicalType(FieldLogicalType.ZIP_VERSION);
        if (zipVersionV == null) {
            throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "ZipVersion field");
        }
        if (!hasAccessOnTableDda(Rights.ARCH_READ, tableId)) {
            throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "ARCH_READ table " + table);
        }
        // Without a layer, withGo is dropped quietly rather than failing.
        if (withGo && (layer == null)) {
            withGo = false;
        }
        if (withGo) {
            if (table.getTableFieldIdByLogicalType(FieldLogicalType.NAME) == null) {
                throw new DDAException(6806, new Object[]{table.getName()});
            }
            if (!hasAccessOnLayerGraph(Rights.CREATE, layerId) ||
                    !hasAccessOnLayerGraph(Rights.CHANGE, layerId)) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, "CREATE or CHANGE layer " + layer);
            }
        }
        StatisticInterface si = getStatGraph();
        try {
            si.beginTransaction();
        } catch (StatisticException e) {
            throw new DDAException(6520, e);
        }
        FeatureGraphicDAO gDao = null;
        if (withGo) {
            try {
                gDao = getMainDao(si);
                // A DAO without an archive or in seamless mode drops withGo, and the DAO is closed
                // at once.
                if (!gDao.hasArchive() || isSeamlessGraphic(gDao)) {
                    withGo = false;
                    silentCloseDAO(gDao);
                    gDao = null;
                } else {
                    gDao.beginTransaction();
                }
            } catch (GraphicException e) {
                silentRollbackStat();
                throw new DDAException(6520, e);
            }
        }
        DataAccessInterface dda;
        try {
            dda = getMainDda();
            dda.beginTransaction();
        } catch (DDAException e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            throw new DDAException(6520, e1);
        }
        Map<Object, Object> res = new HashMap<Object, Object>();
        try {
            SQLSelect sql = new SQLSelect();
            sql.setTable(table.getName());
            // The IS_STORE value, or the pk when there is no such column, is selected only to
            // learn whether the row exists.
            TableFieldValue isStore = table.getTableFieldByLogicalType(FieldLogicalType.IS_STORE);
            Object isStoreValue = null;
            if (isStore != null) {
                sql.addSelectField(isStore.getName());
            } else {
                sql.addSelectField(pkFieldName);
            }
            sql.addWhereAnd(GenerateNodes.genFieldEqualConst(pkFieldName, pk));
            dda.setQuery(sql);
            dda.execute();
            DataSet cursor = dda.getCursor();
            boolean toChange = cursor.next();
            // Whether the row exists decides both the right code checked and the operation name in
            // error messages.
            int right = toChange ? 2 : 4;
            String operName = toChange ? "CHANGE" : "CREATE";
            if (!hasAccessOnTableDda(right, tableId)) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, operName + " table " + table);
            }
            List<TableFieldValue> tableFields = table.getTableFields();
            MetaModelServerManager mmsm = AccessController.doPrivileged(new PrivilegedExceptionAction<MetaModelServerManager>() {
                public MetaModelServerManager run() throws MetaException {
                    return ServerManagerFactory.getInstance().getManager(sessionInstance.getModel());
                }
            });
            // The server-side count of all the table's fields must match the fields this session
            // sees; a difference means some are hidden from the user, and the repair is refused.
            List<Object> tableFieldIds = mmsm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD, TableFieldValue.TABLEID, tableId,
                                                                   sessionInstance.showInvalidMetaObjects(), null);
            if (tableFields.size() != tableFieldIds.size()) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, operName + " all fields of table " + table);
            }
            for (TableFieldValue tableField : tableFields) {
                if (!getMetaModelManager().hasAccessOnTableField(right, tableField.getObjectId())) {
                    throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, operName + " on " + table + "." + tableField.getName());
                }
            }
            // An existing row keeps its IS_STORE value; for a new row it is true when XFiles lists
            // files for this table and pk. Reading XFiles needs canRead, else 7431, and lookup
            // failures give 7430.
            if (isStore != null) {
                if (toChange) {
                    isStoreValue = cursor.getField(0);
                } else {
                    try {
                        XFilesInterface xfi = sessionInstance.getXFilesLocal(bankId, tableId);
                        if (!xfi.getInfo().canRead) {
                            throw new DDAException(7431);
                        }
                        isStoreValue = !xfi.list(tableId, pk).isEmpty();
                    } catch (CreateException e) {
                        throw new DDAException(7430, e);
                    } catch (XFilesException e1) {
                        throw new DDAException(7430, e1);
                    }
                }
            }
            dda.closeRead();
            // The archive table's fields are read through the data access and selected from the
            // table marked as archive, by pk and zip version; the query runs privileged.
            final Collection<TableFieldValue> archFields = dda.getTableFields(table.getName(), true);
            final DataAccessInterface _dda = dda;
            SQLField archTable = new SQLField(this.table.getName(), false);
            archTable.setArchive(true);
            SQLSelect archSql = new SQLSelect();
            archSql.addTable(archTable);
            for (TableFieldValue archField : archFields) {
                archSql.addSelectField(archField.getName());
            }
            archSql.addWhereAnd(GenerateNodes.genFieldEqualConst(null, pkFieldV.getName(), pk));
            archSql.addWhereAnd(GenerateNodes.genFieldEqualConst(null, zipVersionV.getName(), zipVersion));
            dda.setQuery(archSql);
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                public Object run() throws DDAException {
                    _dda.executeIntern(false, false, false, false, archFields, CalcRecordsCount.None);
                    return null;
                }
            });
            cursor = dda.getCursor();
            if (cursor.next()) {
                Map<String, Object> toInsert = new HashMap<String, Object>();
                for (TableFieldValue archField : archFields) {
                    String fieldName = archField.getName();
                    // On update the pk column is left out so it is not rewritten.
                    if (toChange && fieldName.equalsIgnoreCase(pkFieldName)) {
                        continue;
                    }
                    Object archValue;
                    // Archive bookkeeping columns get fresh values: dates are now, users are the
                    // current user, and the operation is the ordinal of ArchOper.Repair. Other
                    // columns take the archived value, or null if the cursor lacks the field.
                    switch (archField.getLogicalType()) {
                        case IS_STORE:
                            archValue = isStoreValue;
                            break;
                        case ZIP_DATE:
                        case ZIP_LAST_DATE:
                            archValue = new java.util.Date();
                            break;
                        case ZIP_USER:
                        case ZIP_LAST_USER:
                            archValue = sessionInstance.getUserName();
                            break;
                        case ZIP_OPER:
                            archValue = ArchOper.Repair.ordinal();
                            break;
                        default:
                            archValue = cursor.hasField(fieldName) ? cursor.getField(fieldName) : null;
                    }
                    // Columns that exist in the current table go into res by field id;
                    // archive-only columns go into toInsert by name.
                    boolean isOk = false;
                    for (TableFieldValue tableField : tableFields) {
                        if (tableField.getName().equalsIgnoreCase(fieldName)) {
                            isOk = true;
                            res.put(tableField.getObjectId(), archValue);
                            break;
                        }
                    }
                    if (!isOk) {
                        toInsert.put(fieldName, archValue);
                    }
                }
                Object goId = null;
                GraphicObject go = null;
                if (withGo) {
                    // The version restored is the newest whose date is not after the ZIP_DATE
                    // value in res. For versions dated d1 < d2 < d3 and a date between d2 and d3,
                    // the loop skips d3 and takes d2.
                    goId = res.get(graphField.getObjectId());
                    java.util.Date date =
                            (java.util.Date) res.get(this.table.getTableFieldIdByLogicalType(FieldLogicalType.ZIP_DATE));
                    if ((goId != null) && (date != null)) {
                        List<ArchInfo> archInfos = gDao.getArchInfos((Integer) goId);
                        int i = archInfos.size() - 1;
                        while (i >= 0) {
                            ArchInfo archInfo = archInfos.get(i);
                            if (archInfo.getDate().after(date)) {
                                i--;
                            } else {
                                go = gDao.getArchGraphicObject((Integer) goId, archInfo.getVersion());
                                if (go == null) {
                                    throw new DDAException(6801, new Object[]{goId});
                                }
                                break;
                            }
                        }
                        // No version old enough means no object; goId is cleared, so triggers get
                        // no DAO.
                        if (go == null) {
                            goId = null;
                        }
                    }
                }

                if (toChange) {
                    te.init(dda, TriggerAction.UPDATE, pk);
                } else {
                    te.init(dda, TriggerAction.INSERT, null);
                }
                if (!te.getBefore().isEmpty()) {
                    RecordDataContextBefore recordDataContext =
                            new RecordDataContextBefore(pk, res, go, goId == null ? null : gDao, goId);
                    te.executeTrigger(TriggerType.BEFORE, recordDataContext);
                    res = recordDataContext.getChangeValues();
                    go = recordDataContext.getNewGo();
                }
                if (go != null) {
                    ensureInitSqBr();
                    // Square and border are recomputed only for columns already among the values
                    // to write.
                    if (squareField != null) {
                        if (res.containsKey(squareField.getObjectId())) {
                            res.put(squareField.getObjectId(), this.getSquare(go));
                        } else if (toInsert.containsKey(squareField.getName())) {
                            toInsert.put(squareField.getName(), this.getSquare(go));
                        }
                    }
                    if (borderField != null) {
                        if (res.containsKey(borderField.getObjectId())) {
                            res.put(borderField.getObjectId(), this.getBorder(go));
                        } else if (toInsert.containsKey(borderField.getName())) {
                            toInsert.put(borderField.getName(), this.getBorder(go));
                        }
                    }
                    // The object replaces the current one when that graph id still exists, else it
                    // is created anew under the row's name.
                    if ((goId != null) && gDao.hasGraphicObject((Integer) goId)) {
                        go.setGraphId((Integer) goId);
                        go = gDao.changeGraphicObject(go);
                    } else {
                        go = gDao.createGraphicObject(go, true,
                                                      (String) res.get(table.getTableFieldIdByLogicalType(FieldLogicalType.NAME)));
                    }
                }

                SQLQuery sqlQuery;
                if (toChange) {
                    sqlQuery = new SQLSimpleUpdate(this.table.getName(),
                                                   false, pkFieldName, pk);
                } else {
                    sqlQuery = new SQLSimpleInsert(this.table.getName(),
                                                   false, pkFieldName);
                }
                // Each archive column is written once. Columns of the current table are taken from
                // res and removed from tableFields as matched; columns absent from res are
                // skipped. On insert, null values are left out; on update they are written.
                for (TableFieldValue archField : archFields) {
                    String fieldName = archField.getName();
                    Object value = null;
                    if (!toInsert.containsKey(fieldName)) {
                        boolean isOk = false;
                        for (Iterator<TableFieldValue> it = tableFields.iterator(); it.hasNext(); ) {
                            TableFieldValue tableField = it.next();
                            if (tableField.getName().equalsIgnoreCase(fieldName)) {
                                it.remove();
                                if (res.containsKey(tableField.getObjectId())) {
                                    value = res.get(tableField.getObjectId());
                                    isOk = true;
                                }
                                break;
                            }
                        }
                        if (!isOk) {
                            continue;
                        }
                    } else {
                        value = toInsert.get(fieldName);
                    }
                    if ((value != null) || toChange) {
                        sqlQuery.addRecord(fieldName, value, archField.getType());
                    }
                }
                dda.setQuery(sqlQuery);
                AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                    public Object run() throws DDAException {
                        _dda.executeIntern(false, false, false, false, null, CalcRecordsCount.None);
                        return null;
                    }
                });
                if (!te.getAfter().isEmpty()) {
                    RecordDataContextAfter recordDataContext = new RecordDataContextAfter(pk, res, go);
                    te.executeTrigger(TriggerType.AFTER, recordDataContext);
                }
                if (toChange) {
                    // On update the pk is added to the returned map, since the loop above left it
                    // out.
                    res.put(this.table.getPkTableFieldId(), pk);
                }
            } else {
                // A missing archive entry is reported with code 7, then wrapped as 7424 with the
                // object name.
                throw new DDAException(7, "Archive record not found");
            }
        } catch (Throwable e1) {
            silentRollbackStat();
            silentRollbackMainDao();
            silentRollbackMainDda();
            throw new DDAException(7424, e1, new Object[]{getExceptionObjectName()});
        }
        try {
            if (gDao != null) {
                commitMainDao();
            }
        } catch (Throwable e2) {
            silentRollbackStat();
            silentRollbackMainDda();
            throw new DDAException(7424, e2, new Object[]{getExceptionObjectName()});
        }
        try {
            commitMainDda();
        } catch (Throwable e3) {
            silentRollbackStat();
            throw new DDAException(7424, e3, new Object[]{getExceptionObjectName()});
        }
        try {
            si.commit();
        } catch (StatisticException e) {
            e.printStackTrace();
        }
        return res;
    }

    // This runs the query privileged and rethrows a DDAException unwrapped. Other failures become
    // UNHANDLED_EXCEPTION.
    private void executeIntern(final DataAccessInterface dda) throws DDAException {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                public Object run() throws DDAException {
                    dda.executeIntern(false, CalcRecordsCount.None);
                    return null;
                }
            });
        } catch (PrivilegedActionException e1) {
            // doPrivileged wraps a checked exception from run, so the original is unwrapped to
            // keep its code.
            Exception e2 = e1.getException();
            if (e2 instanceof DDAException) {
                throw (DDAException) e2;
                }
            throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e1);
        }
    }

    // One row's snapshot for annulling or restoring: pk, graph id (null when none or zero), the
    // name under which the object is stored, and the annul date already stored, or null.
    private class AnnulData {
        Object pk;
        Object grId;
        String name;
        Object annulDate;

        public Object getPk() {
            return pk;
        }

        public Object getGrId() {
            return grId;
        }

        public String getName() {
            return name;
        }

        public Object getAnnulDate() {
            return annulDate;
        }

        public AnnulData(Object pk, Object grId, String name, Object annulDate) {
            this.pk = pk;
            this.grId = grId;
            this.name = name;
            this.annulDate = annulDate;
        }
    }
}
