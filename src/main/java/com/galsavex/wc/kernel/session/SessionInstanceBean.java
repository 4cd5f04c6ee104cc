/*
 * Server-side stateful session for one logged-in user of one model. create checks the license and
 * the maintenance lock, sets up the JMS temporary queues, registers the session, aligns the user's
 * parameters with the global ones and picks the locale. After that the session hands out worker
 * beans (meta sources, data access, graphics, facts, reports, files and others), giving each this
 * bean's local view so it can call back through the container. Every bean created is recorded in a
 * field, so remove can close whatever the client left open, then free the queues and apply a
 * deferred password change.
 */
package com.galsavex.wc.kernel.session;

import com.galsavex.wc.managemodel.PackagesInfo;
import bsh.BshMethod;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.Primitive;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SvgSymbolContainer;
import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.kernel.ConnectionSourceId;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsEjbInterface;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessEjbInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessEjbLocalInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientEjbInterface;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.kernel.diagnostics.DiagnosticsEjbInterface;
import com.galsavex.wc.kernel.diagnostics.DiagnosticsInterface;
import com.galsavex.wc.kernel.fact.FactSourceEjbInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.kernel.graphic.GraphicDataType;
import com.galsavex.wc.kernel.graphic.GraphicSourceEjbInterface;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.kernel.meta.MetaSourceEjbInterface;
import com.galsavex.wc.kernel.meta.MetaSourceInterface;
import com.galsavex.wc.kernel.metadata.MetadataEjbInterface;
import com.galsavex.wc.kernel.metadata.MetadataInterface;
import com.galsavex.wc.kernel.report.ReportSourceEjbInterface;
import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.kernel.security.SecuryAdminEjbInterface;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.kernel.semgraph.SemGraphEjbInterface;
import com.galsavex.wc.kernel.semgraph.SemGraphInterface;
import com.galsavex.wc.kernel.servermanager.ServerManagerEjbInterface;
import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.kernel.statistic.ModelStatisticEjbInterface;
import com.galsavex.wc.kernel.statistic.ModelStatisticInterface;
import com.galsavex.wc.kernel.statistic.StatisticEjbInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;
import com.galsavex.wc.kernel.statistic.view.StatisticViewEjbInterface;
import com.galsavex.wc.kernel.statistic.view.StatisticViewInterface;
import com.galsavex.wc.kernel.symbol.SymbolImage;
import com.galsavex.wc.kernel.symbol.SymbolSourceServerFactory;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceEjbInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.kernel.xfiles.XFilesEjbInterface;
import com.galsavex.wc.kernel.xfiles.XFilesInterface;
import com.galsavex.wc.login.LicenseInterceptor;
import com.galsavex.wc.login.LoginData;
import com.galsavex.wc.login.LoginModuleAnalyser;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.managemodel.MaintainLockInfo;
import com.galsavex.wc.managemodel.SessionInfo.SessionId;
import com.galsavex.wc.managemodel.SessionInfo;
import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelDescriptor;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.AspectValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserParamConst;
import com.galsavex.wc.metamodel.valueobject.UserParamValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.securitymodel.RightPair;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.securitymodel.SemanticRightTester.SemanticFactDscrRights;
import com.galsavex.wc.securitymodel.XFilesSettingsInfo;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.BshException;
import com.galsavex.wc.util.BshUtil;
import com.galsavex.wc.util.HashMapString;
import com.galsavex.wc.util.Ip;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.PasswordHash;
import com.galsavex.wc.util.collections.IntArray;
import com.galsavex.wc.util.collections.Tree;
import com.galsavex.wc.util.config.Config;
import com.galsavex.wc.util.config.ConfigProperty;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.net.InetAddress;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.NoSuchEJBException;
import javax.ejb.PrePassivate;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.QueueConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jboss.mx.util.MBeanServerLocator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.Instant;

/**
 * The bean is stateful and refuses passivation (see pre), so the per-client state in these fields
 * lives for the whole login. Serialized access runs calls on one instance one at a time. The close
 * methods still hand their work to new threads, which is why each registry set is locked when it
 * is walked or changed by those threads and by remove.
 */
@Stateful
@SerializedConcurrentAccess
@Remote(SessionInstanceEjbRemoteInterface.class)
@Local(SessionInstanceEjbLocalInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/SessionInstance/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@LocalBinding(jndiBinding = "GEE_EJB3Beans/SessionInstance/local")
@SecurityDomain("galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class SessionInstanceBean implements SessionInstanceEjbInterface {
    /**
     * Assigned by SessionList.addSession in create and used by remove to unregister the session;
     * it stays null if create failed before registration.
     */
    private SessionId sessionId;

    /**
     * loginTime is taken right after the license check on the host passes; host is the client host
     * name given to create and decides the connection type there.
     */
    private Instant loginTime;
    private String host;

    /**
     * model and userName are split out of the caller principal's name in create. modelVisibleName
     * is the first description of the model descriptor with exactly that name, and stays null when
     * none matches.
     */
    private String model;
    private String modelVisibleName;
    private String userName;

    /**
     * Set by setPassword only after the old password has been checked; remove writes newPass as
     * the new password when it is non-null.
     */
    private String oldPass;
    private String newPass;

    private boolean canSignOnClient;

    /**
     * True when create was asked for it or when the user's parameter says so; it is passed on to
     * every MetaSource bean this session creates.
     */
    private boolean showInvalidMetaObjects;
    /**
     * Chosen at the end of create: the user's language parameter if set, otherwise the locale
     * argument.
     */
    private Locale locale;

    /**
     * Helpers created lazily on first use and not serialized. cmf hands out per-bank client
     * managers and mmsm is the model-wide server manager.
     */
    private transient ClientManagerFactory cmf;
    private transient MetaModelServerManager mmsm;
    /**
     * One bean per bank id, created on demand by the matching get...Local methods. Each map stays
     * null until first use, and remove removes every bean in it and sets the map back to null.
     */
    private Map<Object, MetaSourceEjbInterface> metaSources;
    private Map<Object, BankParamsEjbInterface> bankParams;
    private Map<Object, MetadataEjbInterface> metadatas;
    /**
     * Two-level caches, bank id to process description id to XFiles bean; the inner key may be
     * null for a bank-wide bean. Remote and local beans are kept apart. A null value marks a
     * creation that failed and is not retried.
     */
    private final Map<Object, Map<Object, XFilesEjbInterface>> xFilesRemote = new HashMap<Object, Map<Object, XFilesEjbInterface>>();
    private final Map<Object, Map<Object, XFilesEjbInterface>> xFilesLocal = new HashMap<Object, Map<Object, XFilesEjbInterface>>();
    /**
     * Connection sources under the id handed to the client; closeConnectionSource and remove lock
     * on this map while changing it.
     */
    private final Map<ConnectionSourceId, ConnectionSource> connSources = new HashMap<ConnectionSourceId, ConnectionSource>();

    /**
     * Each set holds the local bean of every still-open worker of its kind. The asynchronous close
     * threads and remove both lock on the set, so they take turns and a bean is never closed by
     * both at once.
     */
    @NotNull
    private final Set<DataAccessEjbInterface> dataAccesses = new HashSet<DataAccessEjbInterface>();

    @NotNull
    private final Set<StatisticEjbInterface> statistics = new HashSet<StatisticEjbInterface>();

    @NotNull
    private final Set<GraphicSourceEjbInterface> graphicSources = new HashSet<GraphicSourceEjbInterface>();

    @NotNull
    private final Set<SemGraphEjbInterface> semGraphs = new HashSet<SemGraphEjbInterface>();

    @NotNull
    private final Set<FactSourceEjbInterface> factSources = new HashSet<FactSourceEjbInterface>();

    @NotNull
    private final Set<ProcedureSourceEjbInterface> procedureSources = new HashSet<ProcedureSourceEjbInterface>();

    @NotNull
    private final Set<ReportSourceEjbInterface> reportSources = new HashSet<ReportSourceEjbInterface>();

    @NotNull
    private final Set<SecuryAdminEjbInterface> securityAdmins = new HashSet<SecuryAdminEjbInterface>();

    @NotNull
    private final Set<ServerManagerEjbInterface> serverManagers = new HashSet<ServerManagerEjbInterface>();

    /**
     * Session-wide single beans, each created on its first request and removed when the session is
     * removed.
     */
    private DbmsClientEjbInterface dbmsClient;

    private DiagnosticsEjbInterface diagnostics;

    private ModelStatisticEjbInterface modelStat;

    private StatisticViewEjbInterface statisticView;

    /**
     * Set true at the start of remove. It mutes the 'Unknown ...' warnings and printed errors of
     * close threads that run after remove has already cleared a set, and it makes closeBeanRefs
     * skip cascading, since remove closes every registered bean itself.
     */
    private boolean closeAll = false;

    @Resource
    private SessionContext sessionContext;

    /**
     * Read from configuration in create. When true, the creation stack of each worker bean is kept
     * in mapStackTraceElements until the bean is closed, and remove logs every stack still there.
     */
    private boolean logStackTrace = false;

    private Map<Object, StackTraceElement[]> mapStackTraceElements = new HashMap<Object, StackTraceElement[]>();

    /**
     * Bank ids touched by data access and graphic sources; remove turns them into bank names and
     * reports them to the model statistic bean.
     */
    private Set<Object> usedBankIds = new HashSet<Object>();

    /**
     * One JMS connection owning two sessions: sess for the data queue pair and sessPing for the
     * ping queue pair. qfs, qts, qpfs and qpts keep the queue names handed to clients and, for the
     * ping pair, to SessionList.
     */
    private Connection queueConn;
    @SuppressWarnings("FieldCanBeLocal")
    private Session sess;
    private TemporaryQueue queueFromServer;
    private TemporaryQueue queueToServer;
    @SuppressWarnings("FieldCanBeLocal")
    private Session sessPing;
    private TemporaryQueue queuePingFromServer;
    private TemporaryQueue queuePingToServer;
    private String qfs;
    private String qts;
    private String qpfs;
    private String qpts;

    /**
     * Free-form session properties; created at the very end of create and set to null by remove,
     * so get/putSessionProperty work only in between.
     */
    private Map<Object, Object> context;
    /**
     * ProcessId values flagged through setPermissionUID and tested by isPermissionUID.
     */
    private Set<ProcessId> permissionUID = new HashSet<ProcessId>();

    @SuppressWarnings("FieldCanBeLocal")
    private transient Thread cleanUpThread;

    /**
     * Runs the whole login. Each failing step throws CreateException with the cause attached, and
     * later steps rely on fields set by earlier ones: model and userName for the manager and user
     * id, and the queue names for SessionList.
     */
    @Override
    public void create(@NotNull InetAddress remoteAddr, @NotNull String host, @NotNull String appName,
                       boolean showInvalidMetaObjects, @NotNull Locale locale, @Nullable String clientInfo,
                       boolean canSignOnClient) throws CreateException {
        // The host's license check comes first, so nothing is set up for a refused host.
        try {
            LicenseInterceptor.getInstance().interceptHost(host);
        } catch (WCException e) {
            CreateException ne = new CreateException();
            ne.initCause(e);
            throw ne;
        }

        this.host = host;
        loginTime = Instant.now();

        // The caller principal's name packs model, user name and address; LoginData.Name splits
        // it.
        final LoginData.Name fullName = LoginData.Name.fromString(sessionContext.getCallerPrincipal().getName());
        model = fullName.getModel();
        userName = fullName.getName();

        final InetAddress ia;
        // The client address comes from the current thread. When it is absent, only threads whose
        // name starts with "http-" may fall back to the address in the principal; any other thread
        // is refused.
        String sa = Ip.getCurrentThreadClientIpAddress();
        if (sa == null) {
            if (Thread.currentThread().getName().indexOf("http-") == 0) {
                sa = fullName.getAddr();
            } else {
                throw new CreateException("Unknown client origin");
            }
        }

        // Address text that does not parse ends creation.
        try {
            ia = Ip.getInetAddressFromString(sa);
        } catch (WCException e) {
            CreateException ne = new CreateException("Wrong format of IP address");
            ne.initCause(e);
            throw ne;
        }

        // Maintenance lock. The "Constructor" application (any case) always passes. Otherwise a
        // lock with no model list refuses every login (WCException 65), and a lock with a list
        // refuses logins to any listed model, compared ignoring case (WCException 66). Both errors
        // carry the return time and the lock's comment.
        final MaintainLockInfo maintainLock = SessionList.getInstance().getMaintainLock();
        if (maintainLock != null && !appName.equalsIgnoreCase("Constructor")) {
            if (maintainLock.getModels() == null) {
                final CreateException e = new CreateException();
                e.initCause(new WCException(65,
                        new Object[]{maintainLock.getTimeToReturnAsString(Locale.getDefault()),
                                maintainLock.getComment()}));
                throw e;
            } else {
                for (String mn : maintainLock.getModels()) {
                    if (model.equalsIgnoreCase(mn)) {
                        final CreateException e = new CreateException();
                        e.initCause(new WCException(66,
                                new Object[]{maintainLock.getTimeToReturnAsString(Locale.getDefault()),
                                        maintainLock.getComment()}));
                        throw e;
                    }
                }
            }
        }


        final MetaModelDescriptor[] models;
        try {
            // The locale field is assigned only at the end of create, so getLocale() passes
            // whatever the field holds at this point.
            models = ServerManagerFactory.getInstance().getModelsList(getLocale(), null);
        } catch (MetaException e) {
            CreateException ne = new CreateException("Models list");
            ne.initCause(e);
            throw ne;
        }
        // The first descriptor whose name equals model exactly gives the visible name; with no
        // match the field stays null.
        for (MetaModelDescriptor mmDescr : models) {
            if (mmDescr.getName().equals(model)) {
                modelVisibleName = (String) mmDescr.getDescs().get(0);
                break;
            }
        }

        // Connection type from host and application. The internal host marker with one of the
        // three listed application names gives InternalSystem, and with any other name Internal.
        // An external host with "Constructor" gives ExternalSystem, anything else External.
        final SessionInfo.ConnectionType connT;
        if (host.equals("<INTERNAL SERVER>")) {
            if (appName.equals("Procedure auto-runner") ||
                    appName.equals("GSEE Simple") ||
                    appName.equals("GSEE SOAP Server")) {
                connT = SessionInfo.ConnectionType.InternalSystem;
            } else {
                connT = SessionInfo.ConnectionType.Internal;
            }
        } else {
            if (appName.equals("Constructor")) {
                connT = SessionInfo.ConnectionType.ExternalSystem;
            } else {
                connT = SessionInfo.ConnectionType.External;
            }
        }

        final ConnectionFactory qcf;
        try {
            qcf = getQueueConnectionFactory();
        } catch (NamingException e) {
            CreateException ne = new CreateException("Connection factory not found");
            ne.initCause(e);
            throw ne;
        }

        // Inside doPrivileged, creates the connection and two non-transacted auto-acknowledge
        // sessions, each with a pair of temporary queues, and records the queue names. start()
        // enables message delivery only after all four queues exist.
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                @Nullable
                public Object run() throws JMSException {
                    queueConn = qcf.createConnection();

                    sess = queueConn.createSession(false, Session.AUTO_ACKNOWLEDGE);
                    queueFromServer = sess.createTemporaryQueue();
                    queueToServer = sess.createTemporaryQueue();
                    qfs = queueFromServer.getQueueName();
                    qts = queueToServer.getQueueName();

                    sessPing = queueConn.createSession(false, Session.AUTO_ACKNOWLEDGE);
                    queuePingFromServer = sessPing.createTemporaryQueue();
                    queuePingToServer = sessPing.createTemporaryQueue();
                    qpfs = queuePingFromServer.getQueueName();
                    qpts = queuePingToServer.getQueueName();

                    queueConn.start();
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            // On failure only the connection is closed; under JMS that also closes its sessions
            // and ends its temporary queues. The rethrown cause is the JMSException that run
            // threw.
            if (queueConn != null) {
                try {
                    queueConn.close();
                } catch (JMSException e1) {
                    //noinspection CallToPrintStackTrace
                    e1.printStackTrace();
                }
            }
            CreateException e1 = new CreateException(e.getMessage());
            e1.initCause(e.getCause());
            throw e1;
        }

        try {
            // Registers the session in SessionList with the ping queue names and this bean's local
            // view; the returned id is what remove later unregisters.
            sessionId = SessionList.getInstance().addSession(this, userName, model, modelVisibleName, remoteAddr, ia, appName, loginTime,
                    connT, qpfs, qpts, getLocalObject(), clientInfo);

            // The checks and fixes below read and write user parameters through the model-wide
            // server manager.
            final MetaModelServerManager mm = getMetaModelServerManager();

            // global user parameters: user id 0, shown to the user, not read-only
            final List<UserParamValue> allGlobals = MetaObject.getMetaObjects(MetaObjectTypes.USERPARAM,
                    mm.findIdsByFieldValues(MetaObjectTypes.USERPARAM,
                            new int[]{UserParamValue.USERID, UserParamValue.SHOWUSER, UserParamValue.READONLY},
                            new Object[]{0, true, false}), mm);

            // Global parameters are keyed by name, or by name.subName when subName is non-empty.
            // For example, name grid with subName step gives "grid.step", and an empty subName
            // gives just "grid".
            final Map<String, UserParamValue> globals = new HashMapString();
            for (UserParamValue g : allGlobals) {
                globals.put(g.getName() + (g.getSubName().length() > 0 ? '.' + g.getSubName() : ""), g);
            }

            // The user's own shown parameters are reconciled with the globals. With no matching
            // global, or a read-only one, the user copy is removed. Otherwise its visible name,
            // description and value list are brought in line, and it is saved once if anything
            // changed.
            final List<UserParamValue> userGlobals = MetaObject.getMetaObjects(MetaObjectTypes.USERPARAM,
                    mm.findIdsByFieldValues(MetaObjectTypes.USERPARAM,
                            new int[]{UserParamValue.USERID, UserParamValue.SHOWUSER},
                            new Object[]{getUserId(), true}), mm);
            for (UserParamValue userGlobal : userGlobals) {
                UserParamValue g = globals.get(userGlobal.getName() + (userGlobal.getSubName().length() > 0 ? '.' + userGlobal.getSubName() : ""));
                if (g == null) {
                    mm.remove(userGlobal);
                } else if (g.isReadOnly()) {
                    mm.remove(userGlobal);
                } else {
                    boolean needUpdate = false;

                    if (!userGlobal.getVisibleName().equals(g.getVisibleName())) {
                        userGlobal.setVisibleName(g.getVisibleName());
                        needUpdate = true;
                    }

                    if (!userGlobal.getDescription().equals(g.getDescription())) {
                        userGlobal.setDescription(g.getDescription());
                        needUpdate = true;
                    }

                    // When the allowed list changed, the user value survives only if it is still
                    // offered. For list "a;Alpha;b;Beta" the candidates at positions 0 and 2 are
                    // "a" and "b", so a stored "b" is kept and the new list copied, while a stored
                    // "c" is removed.
                    if (!userGlobal.getParamList().equals(g.getParamList())) {
                        boolean v = false;
                        // the values sit at the even positions of the list
                        final String[] lvl = g.getParamList().split(";");
                        for (int j = 0; j < lvl.length; j += 2) {
                            if (userGlobal.getValue().equals(lvl[j])) {
                                v = true;
                                break;
                            }
                        }

                        if (!v) {
                            mm.remove(userGlobal);
                            // Cleared so that a removed object is not updated afterwards, even if
                            // its name or description was changed above.
                            needUpdate = false;
                        } else {
                            userGlobal.setParamList(g.getParamList());
                            needUpdate = true;
                        }
                    }

                    if (needUpdate) {
                        mm.update(userGlobal, userName);
                    }
                }
            }

            // Second pass over every global: user entries with the same name and subName that are
            // hidden (SHOWUSER false) become shown and take the global's list, visible name and
            // description when their value is one of the list's values; otherwise they are
            // removed.
            for (UserParamValue g : allGlobals) {
                final List<UserParamValue> upvl = MetaObject.getMetaObjects(MetaObjectTypes.USERPARAM,
                        mm.findIdsByFieldValues(MetaObjectTypes.USERPARAM,
                                new int[]{UserParamValue.USERID, UserParamValue.NAME, UserParamValue.SUBNAME, UserParamValue.SHOWUSER},
                                new Object[]{getUserId(), g.getName(), g.getSubName(), false}), mm);
                for (UserParamValue upv : upvl) {
                    boolean gv = false;
                    final String[] lvl = g.getParamList().split(";");
                    for (int j = 0; j < lvl.length; j += 2) {
                        if (upv.getValue().equals(lvl[j])) {
                            gv = true;
                            break;
                        }
                    }

                    if (!gv) {
                        mm.remove(upv);
                    } else {
                        upv.setShowUser(true);
                        upv.setParamList(g.getParamList());
                        upv.setVisibleName(g.getVisibleName());
                        upv.setDescription(g.getDescription());
                        mm.update(upv, userName);
                    }
                }
            }
        } catch (WCException e) {
            CreateException e1 = new CreateException("Troubles with licensing");
            e1.initCause(e);
            throw e1;
        }

        logStackTrace = Boolean.parseBoolean(Config.getParameter(ConfigProperty.KERNEL_LOGBEANCREATE));
        this.canSignOnClient = canSignOnClient;

        // Invalid meta objects are shown when the caller asks for it or the user parameter says
        // so. The language parameter, when set, overrides the locale argument; for example "de"
        // gives new Locale("de").
        try {
            if (showInvalidMetaObjects) {
                this.showInvalidMetaObjects = true;
            } else {
                this.showInvalidMetaObjects = Boolean.valueOf(getUserProperty(UserParamConst.SEMANTIC_SHOW_INVALID_METAOBJECTS, "false"));
            }

            final String ls = getUserProperty(UserParamConst.LANGUAGE, null);
            if (ls == null) {
                this.locale = locale;
            } else {
                this.locale = new Locale(ls);
            }
        } catch (WCException e) {
            CreateException ne = new CreateException("Troubles with initial parameters");
            ne.initCause(e);
            throw ne;
        }

        // Session properties become usable only once creation has fully succeeded.
        context = new HashMap<Object, Object>();
    }

    /**
     * Throwing here refuses passivation, so the container keeps this instance in memory together
     * with its JMS objects, cached helpers and interpreter.
     */
    @PrePassivate
    public void pre() {
        throw new EJBException("Unable to passivate SessionInstanceBean");
    }

    /**
     * This bean's local business view. It is what child beans, SessionList, the client manager
     * factory and scripts receive, so their calls come back through the container rather than to
     * the raw instance.
     */
    private SessionInstanceInterface getLocalObject() {
        return (SessionInstanceInterface) sessionContext.getBusinessObject(SessionInstanceEjbLocalInterface.class);
    }

    /**
     * Starts a background thread that calls cleanUp on every XFiles bean held, local ones first,
     * and returns at once; isCleanUpRunning polls that thread. Null entries left by failed
     * creations are skipped.
     */
    @Override
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void runCleanUpThread() {
        cleanUpThread = new Thread() {
            @Override
            public void run() {
                for (Map.Entry<Object, Map<Object, XFilesEjbInterface>> ome : xFilesLocal.entrySet()) {
                    for (Map.Entry<Object, XFilesEjbInterface> oe : ome.getValue().entrySet()) {
                        XFilesEjbInterface xfei = oe.getValue();
                        if (xfei != null) {
                            xfei.cleanUp();
                        }
                    }
                }
                for (Map.Entry<Object, Map<Object, XFilesEjbInterface>> ome : xFilesRemote.entrySet()) {
                    for (Map.Entry<Object, XFilesEjbInterface> oe : ome.getValue().entrySet()) {
                        XFilesEjbInterface xfei = oe.getValue();
                        if (xfei != null) {
                            xfei.cleanUp();
                        }
                    }
                }
            }
        };
        cleanUpThread.start();
    }

    @Override
    @RolesAllowed({"geeuser", "geeanonymous"})
    public boolean isCleanUpRunning() {
        // False before the first run and once the thread has terminated.
        return cleanUpThread != null && cleanUpThread.getState() != Thread.State.TERMINATED;
    }

    /**
     * Ends the session in a fixed order: bank usage statistics and unregistration first, then the
     * leftover-bean warnings, then every worker bean, the single beans and the JMS objects, and
     * last the deferred password change. Failures in the statistic step, the data access closes,
     * the JMS closes and the password step are printed and do not stop removal.
     */
    @Override
    @Remove
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void remove() {
        context = null;

        // Set before anything is closed, so close threads and closeBeanRefs already see it.
        closeAll = true;

        // Bank ids that no longer resolve to a bank are skipped; the names of the rest go to the
        // model statistic bean in one call.
        if (!usedBankIds.isEmpty()) {
            try {
                final MetaModelServerManager mm = getMetaModelServerManager();
                final Collection<String> bankNames = new ArrayList<String>();
                for (Object bankId : usedBankIds) {
                    final BankValue bv = BankValue.getBank(bankId, mm);
                    if (bv != null) {
                        bankNames.add(bv.getName());
                    }
                }
                getModelStatisticLocal().usedBanks(bankNames);
            } catch (Throwable e) {
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }

        // The session leaves SessionList before any of its worker beans is closed.
        SessionList.getInstance().removeSession(sessionId, false);

        final Logger l = Log.getLogger(this);

        // Everything still recorded here was created but never closed by the client, because each
        // close removes its entry. Logging happens before the sweep below, which empties the map.
        if (mapStackTraceElements != null) {
            for (Map.Entry<Object, StackTraceElement[]> e : mapStackTraceElements.entrySet()) {
                l.warning("Closing " + e.getKey().getClass().getName() + "\n ");
                for (StackTraceElement se : e.getValue()) {
                    l.warning("\tat " + se);
                }
            }
        }

        // Per-bank beans are removed directly; they take no part in the stack-trace bookkeeping or
        // cascading.
        if (metaSources != null) {
            for (Map.Entry<Object, MetaSourceEjbInterface> e : metaSources.entrySet()) {
                e.getValue().remove();
            }

            metaSources = null;
        }

        if (bankParams != null) {
            for (Map.Entry<Object, BankParamsEjbInterface> e : bankParams.entrySet()) {
                e.getValue().remove();
            }

            bankParams = null;
        }

        if (metadatas != null) {
            for (Map.Entry<Object, MetadataEjbInterface> e : metadatas.entrySet()) {
                e.getValue().remove();
            }

            metadatas = null;
        }

        // closeBeanRefs does nothing here because closeAll is already true; the beans it would
        // cascade to are in the sets swept below.
        for (Map.Entry<Object, Map<Object, XFilesEjbInterface>> ome : xFilesLocal.entrySet()) {
            for (Map.Entry<Object, XFilesEjbInterface> oe : ome.getValue().entrySet()) {
                XFilesEjbInterface xfei = oe.getValue();
                if (xfei != null) {
                    closeBeanRefs(xfei);
                    xfei.remove();
                }
            }
        }

        xFilesLocal.clear();

        for (Map.Entry<Object, Map<Object, XFilesEjbInterface>> ome : xFilesRemote.entrySet()) {
            for (Map.Entry<Object, XFilesEjbInterface> oe : ome.getValue().entrySet()) {
                XFilesEjbInterface xfei = oe.getValue();
                if (xfei != null) {
                    closeBeanRefs(xfei);
                    xfei.remove();
                }
            }
        }

        xFilesRemote.clear();

        // Locking each map or set waits for any close thread working on it. A bean that thread has
        // already unregistered is no longer in the set, so the sweep does not close it a second
        // time.
        synchronized (connSources) {
            if (!connSources.isEmpty()) {
                l.warning("Closing " + connSources.size() + " connection sources for you!");

                for (Map.Entry<ConnectionSourceId, ConnectionSource> cs : connSources.entrySet()) {
                    cs.getValue().close();
                }

                connSources.clear();
            }
        }

        // Each DataAccess is closed inside its own try, so one failing bean does not leave the
        // rest open.
        synchronized (dataAccesses) {
            if (!dataAccesses.isEmpty()) {
                l.warning("Closing " + dataAccesses.size() + " DataAccess for you!");

                for (DataAccessEjbInterface daei : dataAccesses) {
                    try {
                        closeDataAccessImpl(daei);
                    } catch (Throwable e) {
                        //noinspection CallToPrintStackTrace
                        e.printStackTrace();
                    }
                }

                dataAccesses.clear();
            }
        }

        synchronized (statistics) {
            if (!statistics.isEmpty()) {
                l.warning("Closing " + statistics.size() + " Statistic for you!");

                for (StatisticEjbInterface sei : statistics) {
                    closeStatisticImpl(sei);
                }

                statistics.clear();
            }
        }

        synchronized (graphicSources) {
            if (!graphicSources.isEmpty()) {
                l.warning("Closing " + graphicSources.size() + " GraphicSource for you!");

                for (GraphicSourceEjbInterface gsei : graphicSources) {
                    closeGraphicSourceImpl(gsei);
                }

                graphicSources.clear();
            }
        }

        synchronized (semGraphs) {
            if (!semGraphs.isEmpty()) {
                l.warning("Closing " + semGraphs.size() + " SemGraph for you!");

                for (SemGraphEjbInterface sgei : semGraphs) {
                    closeSemGraphImpl(sgei);
                }

                semGraphs.clear();
            }
        }

        synchronized (factSources) {
            if (!factSources.isEmpty()) {
                l.warning("Closing " + factSources.size() + " FactSource for you!");

                for (FactSourceEjbInterface fsei : factSources) {
                    closeFactSourceImpl(fsei);
                }

                factSources.clear();
            }
        }

        synchronized (procedureSources) {
            if (!procedureSources.isEmpty()) {
                l.warning("Closing " + procedureSources.size() + " ProcedureSource for you!");

                for (ProcedureSourceEjbInterface psei : procedureSources) {
                    closeProcedureSourceImpl(psei);
                }

                procedureSources.clear();
            }
        }

        synchronized (reportSources) {
            if (!reportSources.isEmpty()) {
                l.warning("Closing " + reportSources.size() + " ReportSource for you!");

                for (ReportSourceEjbInterface rsei : reportSources) {
                    closeReportSourceImpl(rsei);
                }

                reportSources.clear();
            }
        }

        synchronized (securityAdmins) {
            if (!securityAdmins.isEmpty()) {
                l.warning("Closing " + securityAdmins.size() + " SecurityAdmin for you!");

                for (SecuryAdminEjbInterface saei : securityAdmins) {
                    closeSecurityAdminImpl(saei);
                }

                securityAdmins.clear();
            }
        }

        synchronized (serverManagers) {
            if (!serverManagers.isEmpty()) {
                l.warning("Closing " + serverManagers.size() + " ServerManager for you!");

                for (ServerManagerEjbInterface smei : serverManagers) {
                    closeServerManagerImpl(smei);
                }

                serverManagers.clear();
            }
        }

        // The session-wide single beans are removed after all worker beans have been closed.
        closeDbmsClientImpl();

        closeDiagnosticsImpl();

        closeModelStatisticImpl();

        closeStatisticViewImpl();

        // The temporary queues are deleted before their sessions and the connection are closed; a
        // failed delete only clears the field.
        if (queueFromServer != null) {
            try {
                queueFromServer.delete();
            } catch (JMSException e) {
                queueFromServer = null;
            }
        }
        if (queueToServer != null) {
            try {
                queueToServer.delete();
            } catch (JMSException e) {
                queueToServer = null;
            }
        }

        // Each session is closed after its queues, and its field is cleared even if closing fails.
        if (sess != null) {
            try {
                sess.close();
            } catch (JMSException e) {
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            } finally {
                sess = null;
            }
        }

        if (queuePingFromServer != null) {
            try {
                queuePingFromServer.delete();
            } catch (JMSException e) {
                queuePingFromServer = null;
            }
        }
        if (queuePingToServer != null) {
            try {
                queuePingToServer.delete();
            } catch (JMSException e) {
                queuePingToServer = null;
            }
        }

        if (sessPing != null) {
            try {
                sessPing.close();
            } catch (JMSException e) {
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            } finally {
                sessPing = null;
            }
        }

        // The connection goes last, since both sessions belong to it.
        if (queueConn != null) {
            try {
                queueConn.close();
            } catch (JMSException e) {
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            } finally {
                queueConn = null;
            }
        }

        // The password given to setPassword is written only now, at session end, through the same
        // checks with checkOnly false. A failure is printed and not rethrown.
        if (newPass != null) {
            try {
                setUserPassword(oldPass, newPass, false);
            } catch (Throwable e) {
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    @Nullable
    public String getServerVersion() {
        return ServerVersion.getServerVersion();
    }

    @Override
    public SessionId getSessionId() {
        return sessionId;
    }

    /**
     * Closes the beans that a BeanRefInterface bean reports using, through closeAll. It is skipped
     * during session removal, because remove closes every registered bean itself.
     */
    private void closeBeanRefs(Object bean) {
        if (closeAll) {
            return;
        }

        if (bean instanceof BeanRefInterface) {
            closeAll(((BeanRefInterface) bean).getUsedBeans());
        }
    }

    /**
     * Sends each bean to the close method of its kind; each of those returns at once and finishes
     * on its own thread. Beans of other kinds, and a null list, are ignored.
     */
    @Override
    public void closeAll(List<Object> beans) {
        if (beans != null) {
            for (Object bean : beans) {
                if (bean instanceof DataAccessInterface) {
                    closeDataAccess((DataAccessInterface) bean);
                } else if (bean instanceof StatisticInterface) {
                    closeStatistic((StatisticInterface) bean);
                } else if (bean instanceof GraphicSourceInterface) {
                    closeGraphicSource((GraphicSourceInterface) bean);
                } else if (bean instanceof SemGraphInterface) {
                    closeSemGraph((SemGraphInterface) bean);
                } else if (bean instanceof FactSourceInterface) {
                    closeFactSource((FactSourceInterface) bean);
                } else if (bean instanceof ProcedureSourceInterface) {
                    closeProcedureSource((ProcedureSourceInterface) bean);
                } else if (bean instanceof ReportSourceInterface) {
                    closeReportSource((ReportSourceInterface) bean);
                } else if (bean instanceof SecuryAdminInterface) {
                    closeSecurityAdmin((SecuryAdminInterface) bean);
                }
            }
        }
    }

    public String getHostName() {
        return host;
    }

    public Instant getLoginTime() {
        return loginTime;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Nullable
    public String getModelVisibleName() {
        return modelVisibleName;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Nullable
    public MaintainLockInfo getMaintainLockInfo() {
        return SessionList.getInstance().getMaintainLock();
    }

    /**
     * Fetched once through doPrivileged and then cached. If the factory throws, null is stored and
     * the next call tries again.
     */
    private MetaModelServerManager getMetaModelServerManager() {
        if (mmsm == null) {
            mmsm = AccessController.doPrivileged(new PrivilegedAction<MetaModelServerManager>() {
                @Override
                @Nullable
                public MetaModelServerManager run() {
                    try {
                        return ServerManagerFactory.getInstance().getManager(SessionInstanceBean.this.model);
                    } catch (WCException e) {
                        return null;
                    }
                }
            });
        }

        return mmsm;
    }

    /**
     * Looked up by name on every call, so it reflects the stored user as it is now, for example
     * the new password hash after an update.
     */
    private UserValue getUser() {
        final MetaModelServerManager mm = getMetaModelServerManager();
        return UserValue.getUserByName(getUserName(), mm);
    }

    /**
     * Owner id of the user's parameters; it is also passed to MetaSource beans and to the bank and
     * layer rights queries.
     */
    @Override
    public Object getUserId() {
        return getUser().getObjectId();
    }

    public String getUserDescription() {
        return getUser().getDescription();
    }

    /**
     * Starts from the rights of this bank's client manager on the fact description, then narrows
     * each right by table type, a readable key attribute, bank settings and layer rights. An
     * unknown fact description, or one without a table, raises MetaException.
     */
    @NotNull
    public SemanticFactDscrRights getSemanticFactDscrRights(@NotNull Object factDscrId, @NotNull Object bankId) throws WCException {
        final MetaModelClientManager mm;
        try {
            mm = getMetaModelManager(bankId);
        } catch (CreateException e) {
            throw new WCException(CommonErrors.CANT_GET_METASOURCE, e);
        }

        final FactDscrValue fd = FactDscrValue.getFactDscr(factDscrId, mm);
        if (fd == null) {
            throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, "fact");
        }

        final TableValue tvl = fd.getTable();
        if (tvl == null) {
            throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, "fact table");
        }

        final SemanticFactDscrRights result = new SemanticFactDscrRights();
        // Rights on the fact description are requested with the literal mask, and each right below
        // tests one bit of the result.
        final int myRights = mm.getRightsOnFactDscr(15970575, fd.getObjectId());

        // Edit, delete, archive read and both annul rights also require read access to the primary
        // key attribute; a fact without a key attribute gets none of them. Every right that
        // changes data is also denied for an Annul table.
        final Object pkFactDscrAttrId = fd.getPkFactDscrAttrId();
        result.canReadPk = pkFactDscrAttrId != null && mm.hasAccessOnFactDscrAttr(Rights.READ, pkFactDscrAttrId);
        final boolean annulTable = tvl.getLogicalType() == TableLogicalType.Annul;

        result.canRead = Rights.isRightInRightSet(myRights, Rights.READ);

        result.canCreate = Rights.isRightInRightSet(myRights, Rights.CREATE) && !annulTable;
        result.canEdit = Rights.isRightInRightSet(myRights, Rights.CHANGE) && result.canReadPk && !annulTable;
        result.canDelete = Rights.isRightInRightSet(myRights, Rights.DELETE) && result.canReadPk && !annulTable;
        result.canArchRead = Rights.isRightInRightSet(myRights, Rights.ARCH_READ) && result.canReadPk;

        result.canAnnulOn = Rights.isRightInRightSet(myRights, Rights.ANNUL_ON) && result.canReadPk && !annulTable;
        result.canAnnulOff = Rights.isRightInRightSet(myRights, Rights.ANNUL_OFF) && result.canReadPk && !annulTable;
        // Export needs the literal bit and also read access.
        result.canExport = Rights.isRightInRightSet(myRights, 32768) && result.canRead;

        // Annul rights are kept only when the table has a field of logical type ANNUL.
        if (result.canAnnulOn || result.canAnnulOff) {
            final boolean tbf = tvl.getTableFieldIdByLogicalType(FieldLogicalType.ANNUL) != null;
            result.canAnnulOn = result.canAnnulOn && tbf;
            result.canAnnulOff = result.canAnnulOff && tbf;
        }

        // Archive read is kept only if the table has both ZIP_OPER and ZIP_VERSION fields, the
        // bank gives a non-blank path for the table, and the bank parameter CpsBankZipOn is
        // present and not "0". Each check runs only while the earlier ones passed, and a bank
        // params bean that cannot be created denies the right.
        if (result.canArchRead) {
            final boolean tbf = tvl.getTableFieldIdByLogicalType(FieldLogicalType.ZIP_OPER) != null &&
                    tvl.getTableFieldIdByLogicalType(FieldLogicalType.ZIP_VERSION) != null;
            result.canArchRead = tbf;
        }

        if (result.canArchRead) {
            result.canArchRead = StringUtils.isNotBlank(BankValue.getBank(bankId, mm).getTablePath(tvl.getObjectId(), true));
        }

        if (result.canArchRead) {
            try {
                final String bap = getBankParamsLocal(bankId).getBankParam(BankParamConstant.CpsBankZipOn);
                result.canArchRead = bap != null && !"0".equals(bap);
            } catch (CreateException e) {
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
                result.canArchRead = false;
            }
        }

        // Layer id 0 means no graphic layer and yields no rights. Otherwise rights come from the
        // layer with the literal mask, and both graph rights also need read access to the graph id
        // attribute.
        final int myRightsOnGraphLayer;
        if (fd.getLayerId() == 0) {
            myRightsOnGraphLayer = 0;
        } else {
            myRightsOnGraphLayer = mm.getRightsOnLayer(257, fd.getLayerId());
        }
        result.canReadGraph = Rights.isRightInRightSet(myRightsOnGraphLayer, Rights.READ);
        result.canArchReadGraph = Rights.isRightInRightSet(myRightsOnGraphLayer, Rights.ARCH_READ);
        if (result.canReadGraph || result.canArchReadGraph) {
            final Object graphIdAttrId = fd.getGraphIdAttrId();
            final boolean hasAcc = graphIdAttrId != null && mm.hasAccessOnFactDscrAttr(Rights.READ, graphIdAttrId);
            result.canReadGraph = result.canReadGraph && hasAcc;
            result.canArchReadGraph = result.canArchReadGraph && hasAcc;
        }

        // File settings come from the local XFiles bean for this table. If that bean cannot be
        // created, an info with initError "Not inited" is returned instead of failing the whole
        // call.
        try {
            result.xFilesSettingsInfo = getXFilesLocal(bankId, tvl.getObjectId()).getInfo();
        } catch (CreateException e) {
            result.xFilesSettingsInfo = new XFilesSettingsInfo();
            result.xFilesSettingsInfo.initError = "Not inited";
        }

        return result;
    }

    /**
     * True only if the license allows the right for this model and at least one of the user's
     * roles (getRoles(true)) has it set as a boolean parameter, tested with second argument 0. A
     * failed license lookup counts as no access.
     */
    @Override
    public boolean hasAccessOnRoleRight(String parName) {
        try {
            if (!LicenseInterceptor.getInstance().isRoleRightAllowed(getModel(), parName)) {
                return false;
            }
        } catch (WCException e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
            return false;
        }

        for (RoleValue rv : getUser().getRoles(true)) {
            if (rv.testBooleanParam(parName, 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Names of the user's roles, gathered in a set so duplicates collapse.
     */
    public Collection<String> getUserRoles() {
        final Collection<RoleValue> rvl = getUser().getRoles(true);
        final Collection<String> sl = new HashSet<String>(rvl.size());
        for (final RoleValue rv : rvl) {
            sl.add(rv.getName());
        }

        return sl;
    }

    /**
     * Names of every role of the model, not only the user's.
     */
    public Collection<String> getAllRoles() {
        final List<RoleValue> rvl = RoleValue.getAllRoles(getMetaModelServerManager());
        final Collection<String> sl = new HashSet<String>(rvl.size());
        for (final RoleValue rv : rvl) {
            sl.add(rv.getName());
        }

        return sl;
    }

    public boolean canSignOnClient() {
        return canSignOnClient;
    }

    @Override
    public boolean showInvalidMetaObjects() {
        return showInvalidMetaObjects;
    }

    /**
     * Union over all of the user's role ids of the ids linked to each role through
     * getChildIDsByLink with the literal arguments; a set, so ids shared by several roles appear
     * once.
     */
    public Collection<Object> getAllowedAwsIds() {
        final MetaModelServerManager mm = getMetaModelServerManager();

        final Collection<Object> result = new HashSet<Object>();
        final UserValue user = getUser();
        for (final Object roleId : user.getRoleIds(true)) {
            result.addAll(mm.getChildIDsByLink(31, roleId, 2));
        }

        return result;
    }

    /**
     * Only checks the right and the old password now; the new one is kept and written when the
     * session is removed. A failed check throws before the fields change, so any earlier pending
     * change stays.
     */
    public void setPassword(String oldPass, String newPass) throws WCException {
        setUserPassword(oldPass, newPass, true);
        this.oldPass = oldPass;
        this.newPass = newPass;
    }

    /**
     * Requires RIGHT_CHNG_PSW. Hashes with the algorithm of the user's login module and compares
     * with the stored hash ignoring case. With checkOnly false it stores the new hash, then
     * flushes this user's entries for this model from the JBoss JAAS authentication cache over
     * JMX, so a cached login with the old password is not reused. Flush failures are printed only.
     */
    private void setUserPassword(String oldPass, String newPass, boolean checkOnly) throws WCException {
        if (!hasAccessOnRoleRight("RIGHT_CHNG_PSW")) {
            throw new WCException(1);
        }

        final MetaModelServerManager mm = getMetaModelServerManager();
        final UserValue cu = getUser();
        final String hashAlgorithm = LoginModuleAnalyser.getHashAlgorithm(
                LoginSource.Config.Main, cu.getLoginModuleName());
        final PasswordHash pwdHash = new PasswordHash(hashAlgorithm);
        if (!cu.getPassword().equalsIgnoreCase(pwdHash.getPasswordHash(oldPass))) {
            throw new WCException(CommonErrors.WRONG_OLD_PASSWORD);
        }

        if (!checkOnly) {
            cu.setPassword(pwdHash.getPasswordHash(newPass));
            mm.update(cu, cu.getName());

            try {
                final MBeanServer mBeanServer = MBeanServerLocator.locateJBoss();
                final ObjectName securityMgrName = new ObjectName("jboss.security:service=JaasSecurityManager");
                final List principals = (List) mBeanServer.invoke(securityMgrName, "getAuthenticationCachePrincipals",
                        new Object[]{LoginSource.Config.Main.getEntryName()}, new String[]{String.class.getName()});
                // Only principals of this model and this user name are flushed; other cached
                // logins stay.
                for (final Object p : principals) {
                    final LoginData.Name fullName = LoginData.Name.fromString(((Principal) p).getName());
                    if (getModel().equals(fullName.getModel()) && cu.getName().equals(fullName.getName())) {
                        // p returned from cache, so we can flush
                        String argTypes[] = new String[]{String.class.getName(), Principal.class.getName()};
                        Object args[] = new Object[]{LoginSource.Config.Main.getEntryName(), p};
                        mBeanServer.invoke(securityMgrName, "flushAuthenticationCache", args, argTypes);
                    }
                }
            } catch (Throwable e) {
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    /**
     * Properties the license defines for the model, grouped like user parameters; built once by
     * getLicProperties and then unmodifiable.
     */
    private Map<String, Variants.Holder> licProperties = null;

    /**
     * Splits each key at its first dot: "a.b.c" gives name "a" and subName "b.c", and a key
     * without a dot gets subName null. If the license lookup fails, a warning is logged and an
     * empty map is cached for the rest of the session.
     */
    @NotNull
    private Map<String, Variants.Holder> getLicProperties() {
        if (licProperties == null) {
            licProperties = new HashMap<String, Variants.Holder>();
            try {
                for (Map.Entry<String, String> e : LicenseInterceptor.getInstance().getUserProperties(getModel()).entrySet()) {
                    String k = e.getKey();
                    String sn = null;
                    final int x = k.indexOf('.');
                    if (x >= 0) {
                        sn = k.substring(x + 1);
                        k = k.substring(0, x);
                    }

                    Variants.Holder hl = licProperties.get(k);
                    if (hl == null) {
                        hl = Variants.getDefaultHolderForSize(1);
                    }

                    // put returns the holder to keep, so its result is stored back; every place
                    // that fills a Variants.Holder follows this pattern.
                    hl = hl.put(sn, e.getValue());

                    licProperties.put(k, hl);
                }
            } catch (WCException e) {
                Log.getLogger(this).log(Level.WARNING, e.getMessage(), e);
            }

            licProperties = Collections.unmodifiableMap(licProperties);
        }

        return licProperties;
    }

    /**
     * Per-key cache of parameter variants. It is filled key by key by getUserProperty,
     * getUserPropertyVariants and setUserProperty, or all at once by getAllUserProperties; after
     * that getAll is true and a key missing from the map means the parameter does not exist.
     */
    private final Map<String, Variants.Holder> userProperties = new HashMapString();
    private boolean getAll = false;

    /**
     * Loads every parameter once: the globals, then the user's own values over them, then license
     * values over both. For the same name and subName the license value wins, then the user's,
     * then the global. Later calls return the same live map.
     */
    @NotNull
    public Map<String, Variants.Holder> getAllUserProperties() {
        if (getAll) {
            return userProperties;
        }

        // заполнение глобальных
        fillMap(UserParamValue.getUserParams(0, false, getMetaModelServerManager()));

        // заполнение текущих
        fillMap(UserParamValue.getUserParams(getUserId(), false, getMetaModelServerManager()));

        // заполнение лицензионных
        for (final Map.Entry<String, Variants.Holder> e : getLicProperties().entrySet()) {
            final String k = e.getKey();
            final Variants.Holder vl = e.getValue();

            // For a key not seen yet the license holder itself is stored; otherwise its variants
            // are copied into the cached holder one by one.
            Variants.Holder hl = userProperties.get(k);
            if (hl == null) {
                userProperties.put(k, vl);
            } else {
                for (final String vn : vl.getNames()) {
                    hl = hl.put(vn, vl.get(vn));
                }
                userProperties.put(k, hl);
            }
        }

        getAll = true;

        return userProperties;
    }

    /**
     * Adds each parameter under its name with its subName as the variant; a later call for the
     * same name and subName overrides the earlier value, which is how user values replace globals.
     */
    private void fillMap(List<UserParamValue> params) {
        for (final UserParamValue up : params) {
            final String k = up.getName();

            Variants.Holder hl = userProperties.get(k);
            if (hl == null) {
                hl = Variants.getDefaultHolderForSize(1);
            }
            hl = hl.put(up.getSubName(), up.getValue());
            userProperties.put(k, hl);
        }
    }

    @Nullable
    public String getUserProperty(@NotNull UserParamConst param, @Nullable String defValue) throws WCException {
        return getUserProperty(param, null, defValue);
    }

    @Nullable
    public String getUserProperty(@NotNull UserParamConst up, @Nullable String subName, @Nullable String defValue) throws WCException {
        return getUserProperty(up.getStringPropertry(), subName, defValue);
    }

    @Nullable
    public String getUserProperty(@NotNull String key, @Nullable String defValue) throws WCException {
        return getUserProperty(key, null, defValue);
    }

    /**
     * Lookup order: a cached holder answers directly, with defValue when it lacks subName. After a
     * full load a missing key gives defValue. Otherwise the key is read from the database
     * (globals, then user values), license values are laid over it and the holder is cached, so
     * each key hits the database at most once per session.
     */
    @Nullable
    public String getUserProperty(@NotNull String key, @Nullable String subName, @Nullable String defValue) throws WCException {
        Variants.Holder hl = userProperties.get(key);
        if (hl != null) {
            final String value = hl.get(subName);
            if (value != null) {
                return value;
            }
            return defValue;
        }

        if (getAll) {
            return defValue;
        }

        hl = getVariantsFromDb(key);

        final Variants.Holder lhl = getLicProperties().get(key);
        if (lhl != null) {
            for (final String n : lhl.getNames()) {
                hl = hl.put(n, lhl.get(n));
            }
        }

        userProperties.put(key, hl);

        final String value = hl.get(subName);
        if (value == null) {
            return defValue;
        } else {
            return value;
        }
    }

    /**
     * Drops the cached holder for key first. The lookup then rereads the database only while no
     * full load has happened; after one it returns defValue.
     */
    @Nullable
    public String getNoCacheUserProperty(@NotNull String key, @Nullable String subName, @Nullable String defValue) throws WCException {
        userProperties.remove(key);
        return getUserProperty(key, subName, defValue);
    }

    @NotNull
    public String[] getUserPropertyVariants(@NotNull UserParamConst param) throws WCException {
        return getUserPropertyVariants(param.getStringPropertry());
    }

    /**
     * Same lookup and caching as getUserProperty, but returns the subNames known for the key;
     * after a full load an unknown key gives an empty array.
     */
    @NotNull
    public String[] getUserPropertyVariants(@NotNull String key) throws WCException {
        Variants.Holder hl = userProperties.get(key);
        if (hl != null) {
            return hl.getNames();
        }

        if (getAll) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        hl = getVariantsFromDb(key);

        final Variants.Holder lhl = getLicProperties().get(key);
        if (lhl != null) {
            for (final String n : lhl.getNames()) {
                hl = hl.put(n, lhl.get(n));
            }
        }

        userProperties.put(key, hl);

        return hl.getNames();
    }

    /**
     * Sized for both lists. The user's own values are put after the globals, so they override a
     * global with the same subName.
     */
    @NotNull
    private Variants.Holder getVariantsFromDb(@NotNull String key) {
        final List<UserParamValue> fromGlobals = UserParamValue.getUserParamVariants(0, key, false, getMetaModelServerManager());
        final List<UserParamValue> fromSelf = UserParamValue.getUserParamVariants(getUserId(), key, false, getMetaModelServerManager());
        Variants.Holder hl = Variants.getDefaultHolderForSize(fromGlobals.size() + fromSelf.size());
        for (final UserParamValue up : fromGlobals) {
            hl = hl.put(up.getSubName(), up.getValue());
        }
        for (final UserParamValue up : fromSelf) {
            hl = hl.put(up.getSubName(), up.getValue());
        }
        return hl;
    }

    public void setUserProperty(@NotNull UserParamConst up, @Nullable String value) throws WCException {
        setUserProperty(up, null, value);
    }

    public void setUserProperty(@NotNull UserParamConst up, @Nullable String subName, @Nullable String value) throws WCException {
        setUserProperty(up.getStringPropertry(), subName, value);
    }

    public void setUserProperty(@NotNull String key, @Nullable String value) throws WCException {
        setUserProperty(key, null, value);
    }

    /**
     * Blank subName and value are trimmed to null, and a null value means the user's value is
     * removed. Variants defined by the license are never changed. The database is written only
     * with RIGHT_SAVE_PARAMS, and read-only entries are left as they are, but the session cache
     * always takes the resulting value.
     */
    public void setUserProperty(@NotNull String key, @Nullable String subName, @Nullable String value) throws WCException {
        subName = StringUtils.trimToNull(subName);

        final Variants.Holder lhl = getLicProperties().get(key);
        if (lhl != null) {
            if (lhl.contains(subName)) {
                return; // licensed values are not saved
            }
        }

        value = StringUtils.trimToNull(value);

        if (hasAccessOnRoleRight("RIGHT_SAVE_PARAMS")) {
            final UserParamValue upv = UserParamValue.getUserParam(getUserId(), key, subName, false, getMetaModelServerManager());
            // Removing the user value falls back to the global value for the same name and
            // subName, and that value goes into the cache; with no global, null is cached.
            if (value == null) {
                if (upv != null && !upv.isReadOnly()) {
                    getMetaModelServerManager().remove(upv);
                }

                final UserParamValue upv_g = UserParamValue.getUserParam(0, key, subName, false, getMetaModelServerManager());
                if (upv_g != null) {
                    value = upv_g.getValue();
                }
            } else {
                if (upv == null) {
                    // A new entry owned by this user, with empty texts and every boolean argument
                    // false.
                    final UserParamValue pv = new UserParamValue(key, subName, value, getUserId(), "", "", "", false, false, false, false);
                    getMetaModelServerManager().create(pv, getUserName());
                } else {
                    if (!upv.isReadOnly()) {
                        upv.setValue(value);
                        getMetaModelServerManager().update(upv, getUserName());
                    }
                }
            }
        }

        Variants.Holder hl = userProperties.get(key);
        if (hl == null) {
            // The holder is sized for the value about to be put.
            hl = Variants.getDefaultHolderForSize(value == null ? 0 : 1);
        }

        hl = hl.put(subName, value);
        userProperties.put(key, hl);
    }

    /**
     * One flag per bank id. A role with any of the four listed boolean parameters for that bank
     * grants access at once; otherwise the user's bank rights decide, and the flag is true when
     * any RightPair has right 1. If those rights cannot be read, or come back null, the bank is
     * reported as accessible.
     */
    public boolean[] hasSemanticOnBanks(Object[] bankIds) throws WCException {
        final boolean[] result = new boolean[bankIds.length];

        final UserValue cu = getUser();
        final Integer cui = cu.getObjectId();
        final List<RoleValue> rvl = cu.getRoles(true);
        for (int i = 0; i < bankIds.length; ++i) {
            boolean byRole = false;
            for (final RoleValue rv : rvl) {
                // если есть права system в роли, то доступ к любым банкам
                if (rv.testBooleanParam("RIGHT_ALL_MM_RIGHTS", bankIds[i]) || rv.testBooleanParam("RIGHT_READ_MM_RIGHTS", bankIds[i]) ||
                        // также если есть доступ к классификаторам
                        rv.testBooleanParam("RIGHT_CLSS_FULL", bankIds[i]) || rv.testBooleanParam("RIGHT_CLSS_READ", bankIds[i])) {
                    result[i] = true;
                    byRole = true;
                    break;
                }
            }

            if (!byRole) {
                // иначе смотрим подробнее
                RightPair[] rps;
                try {
                    rps = getMetaModelServerManager().getBankRightsForUser(bankIds[i], cui, true);
                } catch (Exception e) {
                    //noinspection CallToPrintStackTrace
                    e.printStackTrace();
                    result[i] = true;
                    continue;
                }

                if (rps == null) {
                    result[i] = true;
                    continue;
                }

                result[i] = false;
                for (final RightPair rp : rps) {
                    if (rp.right == 1) {
                        result[i] = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * For each layer, the ids of the banks in which the user may read it.
     */
    @NotNull
    public int[][] getBankIdsForReadLayers(Object[] layerIds, Object userId) throws WCException {
        // Converts the ids to int through Number; a null row becomes an empty array.
        final Object[][] ids = getBankIdsForReadLayersImpl(layerIds, userId);
        final int[][] result = new int[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            result[i] = new int[ids[i] == null ? 0 : ids[i].length];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = ((Number) ids[i][j]).intValue();
            }
        }
        return result;
    }

    /**
     * Takes the server manager's answer per layer and fills in any row that is missing or whose
     * length differs from the number of banks found by BANKGROUPID equal to userId. Each bank not
     * yet in such a row is checked through that bank's client manager for read rights on the
     * layer. For example, with three banks and a row of two, only the third bank is queried, and a
     * row of three is kept as it is.
     */
    @NotNull
    private Object[][] getBankIdsForReadLayersImpl(Object[] layerIds, Object userId) throws WCException {
        final List<Object> bankIds = getMetaModelServerManager().findIdsByFieldValues(MetaObjectTypes.BANK, BankValue.BANKGROUPID, userId);

        Object[][] layerIds2 = getMetaModelServerManager().getBankIdsForReadLayers(layerIds, userId, getUserId());

        // A null answer means every row has to be computed.
        if (layerIds2 == null) {
            layerIds2 = new Object[layerIds.length][];
        }

        for (int i = 0; i < layerIds.length; ++i) {
            final Object[] layerId2 = layerIds2[i];

            if (layerId2 == null || layerId2.length != bankIds.size()) {
                final Set<Object> banks = new HashSet<Object>();
                if (layerId2 != null) {
                    banks.addAll(Arrays.asList(layerId2));
                }

                try {
                    for (final Object bankId : bankIds) {
                        if (!banks.contains(bankId)) {
                            if (getMetaModelManager(bankId).getRightsOnLayer(Rights.READ, layerIds[i]) != 0) {
                                banks.add(bankId);
                            }
                        }
                    }
                } catch (CreateException e) {
                    throw new WCException(CommonErrors.CANT_GET_METASOURCE, e);
                }

                // The set is turned back into an array, so the order of the ids in a recomputed
                // row is not fixed.
                layerIds2[i] = banks.toArray(ArrayUtils.EMPTY_OBJECT_ARRAY);
            }
        }

        return layerIds2;
    }

    /**
     * Both directions, code to id and id to code, go through BankCodesCache with this session.
     */
    @Nullable
    public Object getBankIdByCode(@NotNull String code) throws WCException {
        return BankCodesCache.getId(this, code);
    }

    /**
     * The first bank whose NAME equals bankName, or null when none does.
     */
    @Nullable
    public Object getBankIdByName(@NotNull String bankName) throws WCException {
        final List<Object> bankIds = ((MetaModelManager) getMetaModelServerManager()).findIdsByFieldValues(MetaObjectTypes.BANK, BankValue.NAME, bankName);

        if (bankIds.isEmpty()) {
            return null;
        }

        return bankIds.get(0);
    }

    @Nullable
    public String getBankCode(@NotNull Object bankId) throws WCException {
        return BankCodesCache.getCode(this, bankId);
    }

    /**
     * Width of the aspect tree at each depth: element h is the largest child count among the nodes
     * at depth h. For example, a root with two children, the first having three children and the
     * second one, gives [2, 3]; leaves add no level.
     */
    public int[] getAspectTreeSizes() throws WCException {
        final List<AspectValue> aspects = AspectValue.getAllObjects(MetaObjectTypes.ASPECT, getMetaModelServerManager());
        final Tree<AspectValue> atroot = new Tree<AspectValue>();
        AspectValue.listToTree(aspects, atroot, null);

        final IntArray result = new IntArray();
        getAspectTreeSizes(atroot, result, 0);
        return result.toArray();
    }

    private void getAspectTreeSizes(Tree<AspectValue> treeNode, IntArray result, int h) {
        if (treeNode.isEmpty()) {
            return;
        }

        // Grows the array with zeros up to depth h before the maximum is taken.
        while (result.size() <= h) {
            result.add(0);
        }

        result.set(h, Math.max(result.get(h), treeNode.size()));
        for (final Tree<AspectValue> sub : treeNode) {
            getAspectTreeSizes(sub, result, h + 1);
        }
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    /**
     * The factory is built on first use with this bean's local view and then asked for each bank's
     * manager.
     */
    @Override
    public MetaModelClientManager getMetaModelManager(Object bankId) throws CreateException {
        if (cmf == null) {
            cmf = new ClientManagerFactory(getLocalObject(), false, false);
        }
        return cmf.getManager(bankId);
    }

    public void resetMetaModelCache() {
        if (cmf != null) {
            cmf.reset();
        }
    }

    /**
     * The remote view comes from the same per-bank local bean, so local and remote callers share
     * one MetaSource per bank.
     */
    public MetaSourceInterface getMetaSourceRemote(Object bankId) throws CreateException {
        return ((MetaSourceEjbInterface) getMetaSourceLocal(bankId)).getRemoteObject();
    }

    /**
     * One bean per bank, created on first request with this session's model, user id and
     * showInvalidMetaObjects. Later calls return the same bean, and remove removes it.
     */
    public MetaSourceInterface getMetaSourceLocal(Object bankId) throws CreateException {
        MetaSourceEjbInterface msei = null;
        if (metaSources == null) {
            metaSources = new HashMap<Object, MetaSourceEjbInterface>();
        } else {
            msei = metaSources.get(bankId);
        }

        if (msei == null) {
            // Each lookup of the local name yields a new stateful bean, which is why the result is
            // cached per bank.
            msei = (MetaSourceEjbInterface) sessionContext.lookup("GEE_EJB3Beans/MetaSource/local");
            msei.create(getLocalObject(), model, bankId, getUserId(), showInvalidMetaObjects);
            metaSources.put(bankId, msei);
        }

        return msei;
    }

    public BankParamsInterface getBankParams(Object bankId) throws CreateException {
        return getBankParamsLocal(bankId);
    }

    public BankParamsInterface getBankParamsRemote(Object bankId) throws CreateException {
        return ((BankParamsEjbInterface) getBankParamsLocal(bankId)).getRemoteObject();
    }

    /**
     * Same per-bank caching as getMetaSourceLocal; getBankParams and getBankParamsRemote both go
     * through it.
     */
    @Override
    public BankParamsInterface getBankParamsLocal(Object bankId) throws CreateException {
        BankParamsEjbInterface bpei = null;

        if (bankParams == null) {
            bankParams = new HashMap<Object, BankParamsEjbInterface>();
        } else {
            bpei = bankParams.get(bankId);
        }

        if (bpei == null) {
            bpei = (BankParamsEjbInterface) sessionContext.lookup("GEE_EJB3Beans/BankParams/local");
            bpei.create(getLocalObject(), model, bankId);
            bankParams.put(bankId, bpei);
        }

        return bpei;
    }

    public MetadataInterface getMetadataRemote(Object bankId) throws CreateException {
        return ((MetadataEjbInterface) getMetadataLocal(bankId)).getRemoteObject();
    }

    /**
     * Same per-bank caching as the meta sources, created with only this session and the bank id.
     */
    public MetadataInterface getMetadataLocal(Object bankId) throws CreateException {
        MetadataEjbInterface mei = null;
        if (metadatas == null) {
            metadatas = new HashMap<Object, MetadataEjbInterface>();
        } else {
            mei = metadatas.get(bankId);
        }

        if (mei == null) {
            mei = (MetadataEjbInterface) sessionContext.lookup("GEE_EJB3Beans/Metadata/local");
            mei.create(getLocalObject(), bankId);
            metadatas.put(bankId, mei);
        }

        return mei;
    }

    /**
     * Builds a ConnectionSource for the bank and files it under a fresh id, which the client later
     * passes to the DataAccess getters and to closeConnectionSource. An unknown bank fails with a
     * CreateException whose cause is a MetaException.
     */
    public ConnectionSourceId createConnectionSource(@NotNull Object bankId) throws CreateException {
        final BankValue bv = BankValue.getBank(bankId, getMetaModelManager(bankId));
        if (bv == null) {
            final CreateException e = new CreateException("Can't create connection source");
            e.initCause(new MetaException("bankId=" + bankId, MetaErrors.META_MODEL_OBJECT_NOT_FOUND));
            throw e;
        }

        final ConnectionSourceId id = new ConnectionSourceId();
        final ConnectionSource cs;
        try {
            cs = new ConnectionSource(bv, getLocalObject());
        } catch (DDAException e) {
            CreateException ne = new CreateException("Can't create connection source");
            ne.initCause(e);
            throw ne;
        }
        connSources.put(id, cs);

        return id;
    }

    /**
     * Returns at once; removal and closing run on a new thread holding the map's lock. An id
     * already closed or unknown is ignored.
     */
    public void closeConnectionSource(final ConnectionSourceId id) {
        new Thread(Thread.currentThread().getName() + " - closeConnectionSource") {
            @Override
            public void run() {
                synchronized (connSources) {
                    final ConnectionSource cs = connSources.remove(id);
                    if (cs != null) {
                        cs.close();
                    }
                }
            }
        }.start();
    }

    public DataAccessInterface getDataAccessRemote(Object bankId) throws CreateException {
        return ((DataAccessEjbInterface) getDataAccessImpl(bankId, false, (ConnectionSourceId) null, null)).getRemoteObject();
    }

    @Override
    public DataAccessInterface getDataAccessRemote(Object bankId, StatisticInterface stat) throws CreateException {
        return ((DataAccessEjbInterface) getDataAccessImpl(bankId, false, (ConnectionSourceId) null, stat)).getRemoteObject();
    }

    /**
     * The specification versions of the packages on the server, for the client's check.
     */
    @Override
    public PackagesInfo getPackagesInfo() {
        return new PackagesInfo();
    }

    /**
     * Whether the records of the table can have files: a store is set up for it and may be read.
     */
    @Override
    public boolean hasXFiles(Object bankId, Object tableId) throws WCException {
        final XFilesSettingsInfo info;
        try {
            // The first call creates and caches the local bean for the table. A failed creation is
            // remembered, so later calls fail again at once and also give false.
            info = getXFilesLocal(bankId, tableId).getInfo();
        } catch (CreateException e) {
            // no store can be set up for the table
            return false;
        }
        return info.initError == null && info.canRead;
    }

    public DataAccessInterface getDataAccessRemote(Object bankId, ConnectionSourceId cid) throws CreateException {
        return ((DataAccessEjbInterface) getDataAccessImpl(bankId, false, cid, null)).getRemoteObject();
    }

    @Override
    public DataAccessInterface getDataAccessLocal(Object bankId) throws CreateException {
        return getDataAccessImpl(bankId, true, (ConnectionSourceId) null, null);
    }

    public DataAccessInterface getDataAccessLocal(Object bankId, ConnectionSourceId cid) throws CreateException {
        return getDataAccessImpl(bankId, true, cid, null);
    }

    public DataAccessInterface getDataAccessLocal(Object bankId, @NotNull String connName, @Nullable Properties props) throws CreateException {
        return getDataAccessImpl(bankId, true, connName, props, null);
    }

    @Override
    public DataAccessInterface getDataAccessLocal(Object bankId, StatisticInterface stat) throws CreateException {
        return getDataAccessImpl(bankId, true, (ConnectionSourceId) null, stat);
    }

    /**
     * Every call creates a new DataAccess bean, even for the same bank; it is recorded for removal
     * and its bank is counted as used. With a connection source id, that source must still be
     * registered, otherwise CreateException.
     */
    protected DataAccessInterface getDataAccessImpl(Object bankId, boolean local, @Nullable ConnectionSourceId cid,
                                                    @Nullable StatisticInterface stat) throws CreateException {
        ConnectionSource cs = null;
        if (cid != null) {
            cs = connSources.get(cid);
            if (cs == null) {
                throw new CreateException("Connection source not found");
            }
        }

        final DataAccessEjbLocalInterface daeli = (DataAccessEjbLocalInterface) sessionContext.lookup("GEE_EJB3Beans/DataAccess/local");
        daeli.create(getLocalObject(), bankId, local, cs, stat);
        addStackTraceBean(daeli);
        ((Set) dataAccesses).add(daeli);

        usedBankIds.add(bankId);

        return daeli;
    }

    /**
     * Variant that names a connection with optional properties instead of a registered source; the
     * bookkeeping is the same.
     */
    protected DataAccessInterface getDataAccessImpl(Object bankId, boolean local, @NotNull String connName,
                                                    @Nullable Properties props, @Nullable StatisticInterface stat)
            throws CreateException {
        final DataAccessEjbLocalInterface daeli = (DataAccessEjbLocalInterface) sessionContext.lookup("GEE_EJB3Beans/DataAccess/local");
        daeli.create(getLocalObject(), bankId, local, connName, props, stat);
        addStackTraceBean(daeli);
        ((Set) dataAccesses).add(daeli);

        usedBankIds.add(bankId);

        return daeli;
    }

    /**
     * Returns before the bean is closed. The thread takes the set's lock, unregisters the bean
     * found through getLocalObject, the same kind of reference that was registered, and closes it.
     * Unlike the other kinds, any Throwable is caught here, and it is printed only if session
     * removal has not begun.
     */
    @Override
    public void closeDataAccess(final DataAccessInterface da) {
        new Thread(Thread.currentThread().getName() + " - closeDataAccess") {
            @Override
            public void run() {
                synchronized (dataAccesses) {
                    try {
                        final DataAccessEjbInterface daei = ((DataAccessEjbInterface) da).getLocalObject();
                        if (!dataAccesses.remove(daei) && !closeAll) {
                            Log.getLogger(SessionInstanceBean.this).warning("Unknown DataAccess " + daei);
                        }
                        closeDataAccessImpl(daei);
                    } catch (Throwable e) {
                        if (!closeAll) {
                            //noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Order: drop the creation stack, close the beans it reports using, then remove the bean
     * itself.
     */
    private void closeDataAccessImpl(DataAccessEjbInterface daei) throws EJBException {
        removeStackTrace(daei);

        closeBeanRefs(daei);

        daei.remove();
    }

    public StatisticInterface getStatisticRemote(Object bankId) throws CreateException {
        return ((StatisticEjbInterface) getStatisticLocal(bankId)).getRemoteObject();
    }

    /**
     * A new Statistic bean per call, recorded like DataAccess but without counting the bank as
     * used.
     */
    @Override
    public StatisticInterface getStatisticLocal(Object bankId) throws CreateException {
        StatisticEjbInterface sei = (StatisticEjbInterface) sessionContext.lookup("GEE_EJB3Beans/Statistic/local");
        sei.create(getLocalObject(), bankId);
        addStackTraceBean(sei);
        statistics.add(sei);

        return sei;
    }

    /**
     * Same asynchronous close pattern, catching only NoSuchEJBException for a bean that is already
     * gone.
     */
    public void closeStatistic(final StatisticInterface stat) {
        new Thread(Thread.currentThread().getName() + " - closeStatistics") {
            @Override
            public void run() {
                synchronized (statistics) {
                    try {
                        final StatisticEjbInterface sei = ((StatisticEjbInterface) stat).getLocalObject();
                        if (!statistics.remove(sei) && !closeAll) {
                            Log.getLogger(SessionInstanceBean.this).warning("Unknown Statistic " + stat);
                        }
                        closeStatisticImpl(sei);
                    } catch (NoSuchEJBException e) {
                        if (!closeAll) {
                            //noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    private void closeStatisticImpl(StatisticEjbInterface sei) throws NoSuchEJBException {
        removeStackTrace(sei);

        closeBeanRefs(sei);

        sei.remove();
    }

    /**
     * The public graphic source overloads only choose the flags for getGraphicSourceImpl: cached
     * for the get... names and non-cached for getNonCached..., local or remote view, plus optional
     * extra SQL, parent process and data type.
     */
    public GraphicSourceInterface getGraphicSourceRemote(int modelId, Object bankId, int layerId, SC_CrsId crsId) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, false, null);
    }

    public GraphicSourceInterface getGraphicSourceRemote(int modelId, Object bankId, int layerId, SC_CrsId crsId,
                                                         ProcessId parentProcessId) throws CreateException {
        final GraphicSourceEjbInterface gsei = getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, true, null);
        // A parent process id is set only when one is given.
        if (parentProcessId != null) {
            gsei.setParentProcessId(parentProcessId);
        }
        return gsei;
    }

    public GraphicSourceInterface getGraphicSourceRemote(int modelId, Object bankId, int layerId, SC_CrsId crsId, AddSqlValue addSql) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, false, addSql);
    }

    public GraphicSourceInterface getGraphicSourceLocal(int modelId, Object bankId, int layerId, SC_CrsId crsId) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, true, null);
    }

    public GraphicSourceInterface getGraphicSourceLocal(int modelId, Object bankId, int layerId, SC_CrsId crsId,
                                                        ProcessId parentProcessId) throws CreateException {
        final GraphicSourceEjbInterface gsei = getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, true, null);
        if (parentProcessId != null) {
            gsei.setParentProcessId(parentProcessId);
        }
        return gsei;
    }

    public GraphicSourceInterface getGraphicSourceLocal(int modelId, Object bankId, int layerId, SC_CrsId crsId, AddSqlValue addSql)
            throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, true, addSql);
    }

    // нет кэширования
    public GraphicSourceInterface getNonCachedGraphicSourceRemote(int modelId, Object bankId, int layerId, SC_CrsId crsId) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, false, false, null);
    }

    public GraphicSourceInterface getNonCachedGraphicSourceRemote(int modelId, Object bankId, int layerId, SC_CrsId crsId, AddSqlValue add)
            throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, false, false, add);
    }

    public GraphicSourceInterface getNonCachedGraphicSourceLocal(int modelId, Object bankId, int layerId, SC_CrsId crsId) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, false, true, null);
    }

    public GraphicSourceInterface getNonCachedGraphicSourceLocal(int modelId, Object bankId, int layerId, SC_CrsId crsId, AddSqlValue addSql)
            throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, false, true, addSql);
    }

    public GraphicSourceInterface getGraphicSourceRemote(int modelId, Object bankId, int layerId, SC_CrsId crsId,
                                                         GraphicDataType graphicDataType) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, false, null, graphicDataType);
    }

    public GraphicSourceInterface getGraphicSourceRemote(int modelId, Object bankId, int layerId, SC_CrsId crsId,
                                                         ProcessId parentProcessId, GraphicDataType graphicDataType) throws CreateException {
        final GraphicSourceEjbInterface gsei = getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, true, null, graphicDataType);
        if (parentProcessId != null) {
            gsei.setParentProcessId(parentProcessId);
        }
        return gsei;
    }

    public GraphicSourceInterface getGraphicSourceRemote(int modelId, Object bankId, int layerId, SC_CrsId crsId, AddSqlValue addSql,
                                                         GraphicDataType graphicDataType) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, false, addSql, graphicDataType);
    }

    public GraphicSourceInterface getGraphicSourceLocal(int modelId, Object bankId, int layerId, SC_CrsId crsId, GraphicDataType graphicDataType)
            throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, true, null, graphicDataType);
    }

    public GraphicSourceInterface getGraphicSourceLocal(int modelId, Object bankId, int layerId, SC_CrsId crsId,
                                                        ProcessId parentProcessId, GraphicDataType graphicDataType) throws CreateException {
        final GraphicSourceEjbInterface gsei = getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, true, null, graphicDataType);
        if (parentProcessId != null) {
            gsei.setParentProcessId(parentProcessId);
        }
        return gsei;
    }

    public GraphicSourceInterface getGraphicSourceLocal(int modelId, Object bankId, int layerId, SC_CrsId crsId, AddSqlValue addSql,
                                                        GraphicDataType graphicDataType) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, true, true, addSql, graphicDataType);
    }

    public GraphicSourceInterface getNonCachedGraphicSourceRemote(int modelId, Object bankId, int layerId, SC_CrsId crsId,
                                                                  GraphicDataType graphicDataType) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, false, false, null, graphicDataType);
    }

    public GraphicSourceInterface getNonCachedGraphicSourceRemote(int modelId, Object bankId, int layerId, SC_CrsId crsId,
                                                                  AddSqlValue add, GraphicDataType graphicDataType) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, false, false, add, graphicDataType);
    }

    public GraphicSourceInterface getNonCachedGraphicSourceLocal(int modelId, Object bankId, int layerId, SC_CrsId crsId,
                                                                 GraphicDataType graphicDataType) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, false, true, null, graphicDataType);
    }

    public GraphicSourceInterface getNonCachedGraphicSourceLocal(int modelId, Object bankId, int layerId, SC_CrsId crsId,
                                                                 AddSqlValue addSql, GraphicDataType graphicDataType) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, false, true, addSql, graphicDataType);
    }

    private GraphicSourceEjbInterface getGraphicSourceImpl(int modelId, Object bankId, int layerId, SC_CrsId crsId, boolean cached, boolean local,
                                                           @Nullable AddSqlValue addSql) throws CreateException {
        return getGraphicSourceImpl(modelId, bankId, layerId, crsId, cached, local, addSql, null);
    }

    /**
     * A cached request becomes non-cached when the layer's cartridge for this bank says cache is
     * "false" in any case. The layer's parameter for the cartridge is used if present, else the
     * cartridge's own property. For example, a layer parameter "FALSE" picks the plain
     * GraphicSource bean even if the cartridge says "true".
     */
    private GraphicSourceEjbInterface getGraphicSourceImpl(int modelId, Object bankId, int layerId, SC_CrsId crsId, boolean cached, boolean local,
                                                           @Nullable AddSqlValue addSql, @Nullable GraphicDataType graphicDataType)
            throws CreateException {
        if (cached) {
            final LayerValue lv = LayerValue.getLayer(layerId, getMetaModelManager(bankId));
            if (lv != null) {
                final GraphicCartridgeValue gcv = lv.getGraphicCartridge(bankId);
                if (gcv != null) {
                    String cached_param = lv.getParameterForCartridge(gcv, "cache");
                    if (cached_param == null) {
                        cached_param = gcv.getProperty("cache");
                    }
                    if ("false".equalsIgnoreCase(cached_param)) {
                        cached = false;
                    }
                }
            }
        }

        // The set always holds the local bean; the caller gets its remote view when local is
        // false, and the bank counts as used either way.
        final GraphicSourceEjbInterface gsei = (GraphicSourceEjbInterface) sessionContext.
                lookup(cached ? "GEE_EJB3Beans/CCGraphicSource/local" : "GEE_EJB3Beans/GraphicSource/local");
        gsei.create(getLocalObject(), modelId, bankId, layerId, crsId, local, addSql, graphicDataType);
        addStackTraceBean(gsei);
        graphicSources.add(gsei);
        Object result = gsei;
        if (!local) {
            result = gsei.getRemoteObject();
        }

        usedBankIds.add(bankId);

        return (GraphicSourceEjbInterface) result;
    }

    /**
     * Same asynchronous pattern as closeDataAccess, but only NoSuchEJBException is caught, for a
     * bean that is already gone.
     */
    public void closeGraphicSource(final GraphicSourceInterface gs) {
        new Thread(Thread.currentThread().getName() + " - closeGraphicSource") {
            @Override
            public void run() {
                synchronized (graphicSources) {
                    try {
                        final GraphicSourceEjbInterface gsei = ((GraphicSourceEjbInterface) gs).getLocalObject();
                        if (!graphicSources.remove(gsei) && !closeAll) {
                            Log.getLogger(SessionInstanceBean.this).warning("Unknown GraphicSource " + gs);
                        }
                        closeGraphicSourceImpl(gsei);
                    } catch (NoSuchEJBException e) {
                        if (!closeAll) {
                            //noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    private void closeGraphicSourceImpl(GraphicSourceEjbInterface gsei) throws NoSuchEJBException {
        removeStackTrace(gsei);

        closeBeanRefs(gsei);

        gsei.remove();
    }

    public SemGraphInterface getSemGraphLocalWithTable(Object bankId, Object tableId) throws CreateException {
        return getSemGraphWithTable(bankId, tableId);
    }

    @Override
    public SemGraphInterface getSemGraphLocal(Object bankId, Object factDscrId) throws CreateException {
        return getSemGraphWithFactDscr(bankId, factDscrId, null);
    }

    public SemGraphInterface getSemGraphLocal(int actClassId, int semClassId, Object bankId) throws CreateException {
        return getSemGraphWithLayer(actClassId, semClassId, bankId, null);
    }

    public SemGraphInterface getSemGraphLocal(Object bankId, Object factDscrId, SC_CrsId crsId) throws CreateException {
        return getSemGraphWithFactDscr(bankId, factDscrId, crsId);
    }

    @Override
    public SemGraphInterface getSemGraphLocal(int actClassId, int semClassId, Object bankId, SC_CrsId crsId) throws CreateException {
        return getSemGraphWithLayer(actClassId, semClassId, bankId, crsId);
    }

    public SemGraphInterface getSemGraphRemoteWithTable(Object bankId, Object tableId) throws CreateException {
        return getSemGraphWithTable(bankId, tableId).getRemoteObject();
    }

    public SemGraphInterface getSemGraphRemote(Object bankId, Object factDscrId) throws CreateException {
        return getSemGraphWithFactDscr(bankId, factDscrId, null).getRemoteObject();
    }

    public SemGraphInterface getSemGraphRemote(int actClassId, int semClassId, Object bankId) throws CreateException {
        return getSemGraphWithLayer(actClassId, semClassId, bankId, null).getRemoteObject();
    }

    public SemGraphInterface getSemGraphRemote(Object bankId, Object factDscrId, SC_CrsId crsId) throws CreateException {
        return getSemGraphWithFactDscr(bankId, factDscrId, crsId).getRemoteObject();
    }

    public SemGraphInterface getSemGraphRemote(int actClassId, int semClassId, Object bankId, SC_CrsId crsId) throws CreateException {
        return getSemGraphWithLayer(actClassId, semClassId, bankId, crsId).getRemoteObject();
    }


    /**
     * SemGraph beans are built by fact description, by the two class ids or by table. Each new
     * bean goes through initSemGraph so it is recorded for removal, and remote callers get its
     * remote view.
     */
    private SemGraphEjbInterface getSemGraphWithFactDscr(@NotNull Object bankId, @NotNull Object factDscrId, @Nullable SC_CrsId crsId)
            throws CreateException {
        SemGraphEjbInterface sgei = (SemGraphEjbInterface) sessionContext.lookup("GEE_EJB3Beans/SemGraph/local");
        sgei.create(getLocalObject(), bankId, factDscrId, crsId);

        initSemGraph(sgei);

        return sgei;
    }

    private SemGraphEjbInterface getSemGraphWithLayer(@NotNull Object actClassId, @NotNull Object semClassId, Object bankId,
                                                      @Nullable SC_CrsId crsId) throws CreateException {
        SemGraphEjbInterface sgei = (SemGraphEjbInterface) sessionContext.lookup("GEE_EJB3Beans/SemGraph/local");
        sgei.create(getLocalObject(), actClassId, semClassId, bankId, crsId);

        initSemGraph(sgei);

        return sgei;
    }

    private SemGraphEjbInterface getSemGraphWithTable(Object bankId, Object tableId) throws CreateException {
        SemGraphEjbInterface sgei = (SemGraphEjbInterface) sessionContext.lookup("GEE_EJB3Beans/SemGraph/local");
        sgei.createWithTable(getLocalObject(), bankId, tableId);

        initSemGraph(sgei);

        return sgei;
    }

    /**
     * Shared bookkeeping for every SemGraph factory: stack-trace recording and registration for
     * removal.
     */
    private void initSemGraph(SemGraphEjbInterface sgei) {
        addStackTraceBean(sgei);
        semGraphs.add(sgei);

    }

    /**
     * Asynchronous close, like the other kinds; warnings are muted once session removal has begun.
     */
    public void closeSemGraph(final SemGraphInterface sg) {
        new Thread(Thread.currentThread().getName() + " - closeSemGraph") {
            @Override
            public void run() {
                synchronized (semGraphs) {
                    try {
                        final SemGraphEjbInterface sgei = ((SemGraphEjbInterface) sg).getLocalObject();
                        if (!semGraphs.remove(sgei) && !closeAll) {
                            Log.getLogger(SessionInstanceBean.this).warning("Unknown SemGraph " + sg);
                        }
                        closeSemGraphImpl(sgei);
                    } catch (NoSuchEJBException e) {
                        if (!closeAll) {
                            //noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    private void closeSemGraphImpl(SemGraphEjbInterface sgei) throws NoSuchEJBException {
        removeStackTrace(sgei);

        closeBeanRefs(sgei);

        sgei.remove();
    }

    @Override
    public FactSourceInterface getFactSource(Object bankId, Object factDscrId) throws CreateException {
        return getFactSourceLocal(bankId, factDscrId);
    }

    public FactSourceInterface getFactSourceRemote(Object bankId, Object factDscrId) throws CreateException {
        return ((FactSourceEjbInterface) getFactSourceLocal(bankId, factDscrId)).getRemoteObject();
    }

    /**
     * A new FactSource per call; getFactSource and getFactSourceRemote reuse this path.
     */
    @Override
    public FactSourceInterface getFactSourceLocal(Object bankId, Object factDscrId) throws CreateException {
        FactSourceEjbInterface fsei = (FactSourceEjbInterface) sessionContext.lookup("GEE_EJB3Beans/FactSource/local");
        fsei.create(getLocalObject(), bankId, factDscrId);

        factSourceInit(fsei);

        return fsei;
    }

    private void factSourceInit(FactSourceEjbInterface fsei) {
        addStackTraceBean(fsei);
        factSources.add(fsei);
    }

    @Override
    public void closeFactSource(final FactSourceInterface fs) {
        // Asynchronous close: unregisters through getLocalObject under the set's lock, then
        // closes.
        new Thread(Thread.currentThread().getName() + " - closeFactSource") {
            @Override
            public void run() {
                synchronized (factSources) {
                    try {
                        final FactSourceEjbInterface fsei = ((FactSourceEjbInterface) fs).getLocalObject();
                        if (!factSources.remove(fsei) && !closeAll) {
                            Log.getLogger(SessionInstanceBean.this).warning("Unknown FactSource " + fs);
                        }
                        closeFactSourceImpl(fsei);
                    } catch (NoSuchEJBException e) {
                        if (!closeAll) {
                            //noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    private void closeFactSourceImpl(FactSourceEjbInterface fsei) throws NoSuchEJBException {
        removeStackTrace(fsei);

        closeBeanRefs(fsei);

        fsei.remove();
    }

    public ProcedureSourceInterface getProcedureSourceRemote() throws CreateException {
        return ((ProcedureSourceEjbInterface) getProcedureSourceLocal()).getRemoteObject();
    }

    /**
     * A new ProcedureSource per call, recorded for removal.
     */
    public ProcedureSourceInterface getProcedureSourceLocal() throws CreateException {
        final ProcedureSourceEjbInterface psei = (ProcedureSourceEjbInterface) sessionContext.lookup("GEE_EJB3Beans/ProcedureSource/local");
        psei.create(getLocalObject());
        addStackTraceBean(psei);
        procedureSources.add(psei);

        return psei;
    }

    /**
     * Asynchronous close, like the other worker kinds.
     */
    public void closeProcedureSource(final ProcedureSourceInterface ps) {
        new Thread(Thread.currentThread().getName() + " - closeProcedureSource") {
            @Override
            public void run() {
                synchronized (procedureSources) {
                    try {
                        final ProcedureSourceEjbInterface psei = ((ProcedureSourceEjbInterface) ps).getLocalObject();
                        if (!procedureSources.remove(psei) && !closeAll) {
                            Log.getLogger(SessionInstanceBean.this).warning("Unknown ProcedureSource " + ps);
                        }
                        closeProcedureSourceImpl(psei);
                    } catch (NoSuchEJBException e) {
                        if (!closeAll) {
                            //noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    private void closeProcedureSourceImpl(ProcedureSourceEjbInterface psei) throws NoSuchEJBException {
        removeStackTrace(psei);

        closeBeanRefs(psei);

        psei.remove();
    }

    public ReportSourceInterface getReportSourceRemote(Map<String, Object> parameters) throws CreateException {
        return ((ReportSourceEjbInterface) getReportSourceLocal(parameters)).getRemoteObject();
    }

    /**
     * Initialisation failures of any kind are wrapped in CreateException; the bean is recorded
     * only after init returns.
     */
    @Override
    public ReportSourceInterface getReportSourceLocal(Map<String, Object> parameters) throws CreateException {
        ReportSourceEjbInterface rsei = (ReportSourceEjbInterface) sessionContext.lookup("GEE_EJB3Beans/ReportSource/local");
        rsei.create(getLocalObject());
        try {
            rsei.init(parameters);
        } catch (Throwable e) {
            final CreateException ne = new CreateException();
            ne.initCause(e);
            throw ne;
        }
        addStackTraceBean(rsei);
        reportSources.add(rsei);

        return rsei;
    }

    @Override
    public void closeReportSource(final ReportSourceInterface rs) {
        new Thread(Thread.currentThread().getName() + " - closeReportSource") {
            @Override
            public void run() {
                synchronized (reportSources) {
                    try {
                        final ReportSourceEjbInterface rsei = ((ReportSourceEjbInterface) rs).getLocalObject();
                        if (!reportSources.remove(rsei) && !closeAll) {
                            Log.getLogger(SessionInstanceBean.this).warning("Unknown ReportSource " + rs);
                        }
                        closeReportSourceImpl(rsei);
                    } catch (NoSuchEJBException e) {
                        if (!closeAll) {
                            //noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    private void closeReportSourceImpl(ReportSourceEjbInterface rsei) throws NoSuchEJBException {
        removeStackTrace(rsei);

        closeBeanRefs(rsei);

        rsei.remove();
    }

    /**
     * Only users whose roles grant RIGHT_GRANT_RIGHTS get a security admin bean; otherwise
     * CreateException with a security exception of code 1 as cause.
     */
    private void testSecurityAdmin() throws CreateException {
        if (!hasAccessOnRoleRight("RIGHT_GRANT_RIGHTS")) {
            final CreateException e = new CreateException();
            e.initCause(new com.galsavex.wc.securitymodel.SecurityException(1));
            throw e;
        }
    }

    public SecuryAdminInterface getSecurityAdminRemote() throws CreateException {
        return ((SecuryAdminEjbInterface) getSecurityAdminLocal()).getRemoteObject();
    }

    public SecuryAdminInterface getSecurityAdminLocal() throws CreateException {
        testSecurityAdmin();

        SecuryAdminEjbInterface saei = (SecuryAdminEjbInterface) sessionContext.lookup("GEE_EJB3Beans/SecuryAdmin/local");
        saei.create(getLocalObject());
        addStackTraceBean(saei);
        securityAdmins.add(saei);

        return saei;
    }

    /**
     * Asynchronous close, like the other worker kinds.
     */
    public void closeSecurityAdmin(final SecuryAdminInterface sa) {
        new Thread(Thread.currentThread().getName() + " - closeSecurityAdmin") {
            @Override
            public void run() {
                synchronized (securityAdmins) {
                    try {
                        final SecuryAdminEjbInterface said = ((SecuryAdminEjbInterface) sa).getLocalObject();
                        if (!securityAdmins.remove(said) && !closeAll) {
                            Log.getLogger(SessionInstanceBean.this).warning("Unknown SecurityAdmin " + sa);
                        }
                        closeSecurityAdminImpl(said);
                    } catch (NoSuchEJBException e) {
                        if (!closeAll) {
                            //noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    private void closeSecurityAdminImpl(SecuryAdminEjbInterface saei) throws NoSuchEJBException {
        removeStackTrace(saei);

        closeBeanRefs(saei);

        saei.remove();
    }

    /**
     * Only users whose roles grant RIGHT_SERVER_MANAGER_READ get a server manager bean; the
     * refusal has the same form as for security admin.
     */
    private void testServerManager() throws CreateException {
        if (!hasAccessOnRoleRight("RIGHT_SERVER_MANAGER_READ")) {
            final CreateException e = new CreateException();
            e.initCause(new com.galsavex.wc.securitymodel.SecurityException(1));
            throw e;
        }
    }

    public ServerManagerInterface getServerManagerRemote() throws CreateException {
        return ((ServerManagerEjbInterface) getServerManagerLocal()).getRemoteObject();
    }

    public ServerManagerInterface getServerManagerLocal() throws CreateException {
        testServerManager();

        ServerManagerEjbInterface smei = (ServerManagerEjbInterface) sessionContext.lookup("GEE_EJB3Beans/ServerManager/local");
        smei.create(getLocalObject());
        addStackTraceBean(smei);
        serverManagers.add(smei);

        return smei;
    }

    /**
     * Asynchronous close, like the other worker kinds.
     */
    public void closeServerManager(final ServerManagerInterface sm) {
        new Thread(Thread.currentThread().getName() + " - closeServerManager") {
            @Override
            public void run() {
                synchronized (serverManagers) {
                    try {
                        final ServerManagerEjbInterface smei = ((ServerManagerEjbInterface) sm).getLocalObject();
                        if (!serverManagers.remove(smei) && !closeAll) {
                            Log.getLogger(SessionInstanceBean.this).warning("Unknown ServerManager " + sm);
                        }
                        closeServerManagerImpl(smei);
                    } catch (NoSuchEJBException e) {
                        if (!closeAll) {
                            //noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    private void closeServerManagerImpl(ServerManagerEjbInterface smei) throws NoSuchEJBException {
        removeStackTrace(smei);

        closeBeanRefs(smei);

        smei.remove();
    }

    /**
     * Closes an attached files bean of this session, local or remote.
     */
    public void closeXFiles(XFilesInterface xFiles) {
        // Both maps are searched, since the caller's reference alone does not tell which one holds
        // the bean.
        closeXFilesImpl(xFilesLocal, xFiles);
        closeXFilesImpl(xFilesRemote, xFiles);
    }

    /**
     * A bean matches when it equals the given reference either directly or through its remote
     * view, so both kinds of caller reference are found. Matches leave the map through the
     * iterator before they are closed, and the null markers of failed creations are skipped.
     * Unlike the other kinds, this close runs on the caller's thread.
     */
    private void closeXFilesImpl(Map<Object, Map<Object, XFilesEjbInterface>> xFilesBeans, XFilesInterface xFiles) {
        for (Map<Object, XFilesEjbInterface> byTable : xFilesBeans.values()) {
            for (Iterator<Map.Entry<Object, XFilesEjbInterface>> it = byTable.entrySet().iterator(); it.hasNext(); ) {
                final XFilesEjbInterface xfei = it.next().getValue();
                if (xfei != null && (xfei.equals(xFiles) || xfei.getRemoteObject().equals(xFiles))) {
                    it.remove();
                    closeBeanRefs(xfei);
                    xfei.remove();
                }
            }
        }
    }

    /**
     * The files of every table of the bank: the bean binds to the table each call names.
     */
    @Override
    public XFilesInterface getXFilesRemote(Object bankId) throws CreateException {
        return getXFilesImpl(xFilesRemote, true, bankId, null);
    }

    /**
     * Without a process description id the bean is cached under the null key.
     */
    @Override
    public XFilesInterface getXFilesLocal(Object bankId) throws CreateException {
        return getXFilesImpl(xFilesLocal, false, bankId, null);
    }

    public XFilesInterface getXFilesRemote(Object bankId, Object processDscrId) throws CreateException {
        return getXFilesImpl(xFilesRemote, true, bankId, processDscrId);
    }

    @Override
    public XFilesInterface getXFilesLocal(Object bankId, Object processDscrId) throws CreateException {
        return getXFilesImpl(xFilesLocal, false, bankId, processDscrId);
    }

    /**
     * One bean per bank and process description id in the given map. A failed creation stores null
     * for that key and is logged as a warning; every later request for the key throws
     * CreateException("null") at once instead of trying again.
     */
    private XFilesInterface getXFilesImpl(Map<Object, Map<Object, XFilesEjbInterface>> xFilesBeans, boolean remote, Object bankId,
                                          Object processDscrId) throws CreateException {
        Map<Object, XFilesEjbInterface> xfbm = xFilesBeans.get(bankId);
        if (xfbm == null) {
            xFilesBeans.put(bankId, xfbm = new HashMap<Object, XFilesEjbInterface>());
        }
        if (xfbm.containsKey(processDscrId)) {
            if (xfbm.get(processDscrId) == null) {
                Log.getLogger(this).finer("Previously uninitialized XFilesBean, return null");
                throw new CreateException("null");
            } else {
                return xfbm.get(processDscrId);
            }
        } else {
            try {
                XFilesEjbInterface xfei = (XFilesEjbInterface) sessionContext.lookup(remote ? "GEE_EJB3Beans/XFiles/remote" : "GEE_EJB3Beans/XFiles/local");
                xfei.create(getLocalObject(), bankId, processDscrId, remote);
                xfbm.put(processDscrId, xfei);
                return xfei;
            } catch (CreateException e) {
                Log.getLogger(this).log(Level.WARNING, "Can't create XFilesBean", e);
                xfbm.put(processDscrId, null);
                throw e;
            }
        }
    }

    @Override
    public DbmsClientInterface getDbmsClientRemote() throws CreateException {
        return ((DbmsClientEjbInterface) getDbmsClientLocal()).getRemoteObject();
    }

    /**
     * Created once per session; the remote getter returns the remote view of the same bean.
     */
    @Override
    public DbmsClientInterface getDbmsClientLocal() throws CreateException {
        if (dbmsClient == null) {
            dbmsClient = (DbmsClientEjbInterface) sessionContext.lookup("GEE_EJB3Beans/DbmsClient/local");
            dbmsClient.create();
        }

        return dbmsClient;
    }

    /**
     * The single beans are removed only here, from remove, and each field is cleared afterwards.
     */
    private void closeDbmsClientImpl() {
        if (dbmsClient != null) {
            dbmsClient.remove();
            dbmsClient = null;
        }
    }

    public DiagnosticsInterface getDiagnosticsRemote() throws CreateException {
        return ((DiagnosticsEjbInterface) getDiagnosticsLocal()).getRemoteObject();
    }

    /**
     * Created once per session, like the DBMS client.
     */
    public DiagnosticsInterface getDiagnosticsLocal() throws CreateException {
        if (diagnostics == null) {
            diagnostics = (DiagnosticsEjbInterface) sessionContext.lookup("GEE_EJB3Beans/Diagnostics/local");
            diagnostics.create();
        }

        return diagnostics;
    }

    private void closeDiagnosticsImpl() {
        if (diagnostics != null) {
            diagnostics.remove();
            diagnostics = null;
        }
    }

    public ModelStatisticInterface getModelStatisticRemote() throws CreateException {
        return ((ModelStatisticEjbInterface) getModelStatisticLocal()).getRemoteObject();
    }

    /**
     * Also allowed to anonymous callers, like remove, which reports used banks through it.
     */
    @Override
    @RolesAllowed({"geeuser", "geeanonymous"})
    public ModelStatisticInterface getModelStatisticLocal() throws CreateException {
        if (modelStat == null) {
            modelStat = (ModelStatisticEjbInterface) sessionContext.lookup("GEE_EJB3Beans/ModelStatistic/local");
            modelStat.create(getLocalObject());
        }

        return modelStat;
    }

    private void closeModelStatisticImpl() {
        if (modelStat != null) {
            modelStat.remove();
            modelStat = null;
        }
    }

    public StatisticViewInterface getStatisticViewRemote() throws CreateException {
        return ((StatisticViewEjbInterface) getStatisticViewLocal()).getRemoteObject();
    }

    /**
     * Created once per session with this bean's local view.
     */
    public StatisticViewInterface getStatisticViewLocal() throws CreateException {
        if (statisticView == null) {
            statisticView = (StatisticViewEjbInterface) sessionContext.lookup("GEE_EJB3Beans/StatisticView/local");
            statisticView.create(getLocalObject());
        }

        return statisticView;
    }

    private void closeStatisticViewImpl() {
        if (statisticView != null) {
            statisticView.remove();
            statisticView = null;
        }
    }

    /**
     * Looked up in the default JNDI context under "ConnectionFactory" on every call.
     */
    public QueueConnectionFactory getQueueConnectionFactory() throws NamingException {
        final InitialContext iniCtx = new InitialContext();
        return (QueueConnectionFactory) iniCtx.lookup("ConnectionFactory");
    }

    /**
     * Queue names are fixed in create and stay the same for the whole session.
     */
    @Override
    public String getQueueNameToServer() {
        return qts;
    }

    @Override
    public String getQueueNameFromServer() {
        return qfs;
    }

    public String getQueueNamePingToServer() {
        return qpts;
    }

    public String getQueueNamePingFromServer() {
        return qpfs;
    }

    /**
     * Defaults to 5000; the user parameter JMS_TTL, if set, replaces it. A value that is not an
     * integer is printed and the default kept, so "abc" still gives 5000.
     */
    @Override
    public int getQueueTimeout() throws JMSException {
        int ttl = 5000;

        try {
            String v = getUserProperty(UserParamConst.JMS_TTL, null);
            if (v != null) {
                ttl = Integer.parseInt(v);
            }
        } catch (Throwable e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }

        return ttl;
    }

    public Object getSessionProperty(Object key) {
        return context.get(key);
    }

    public void putSessionProperty(Object key, Object value) {
        context.put(key, value);
    }

    /**
     * Records the caller's stack only when logging is enabled; the map is keyed by the bean
     * itself, so removeStackTrace finds it again at close.
     */
    private void addStackTraceBean(Object bean) {
        if (logStackTrace) {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            mapStackTraceElements.put(bean, stackTrace);
        }
    }

    private void removeStackTrace(Object bean) {
        if (logStackTrace) {
            mapStackTraceElements.remove(bean);
        }
    }

    /**
     * true adds the id and false removes it; repeated calls with the same flag change nothing.
     */
    public void setPermissionUID(ProcessId id, boolean b) {
        if (b) {
            permissionUID.add(id);
        } else {
            permissionUID.remove(id);
        }
    }

    public boolean isPermissionUID(ProcessId id) {
        return permissionUID.contains(id);
    }

    /**
     * len random bytes from a fresh Random; a negative len throws NegativeArraySizeException.
     */
    public byte[] getTestBytes(int len) {
        final byte[] result = new byte[len];
        final Random r = new Random();
        r.nextBytes(result);
        return result;
    }

    /**
     * Defaults to the session's shared interpreter.
     */
    @Nullable
    public Object evalScript(@NotNull String script) throws WCException {
        return evalScript(script, true);
    }

    /**
     * With useCommonInterpreter the session's shared interpreter runs the script, so variables and
     * methods defined by earlier scripts stay visible; otherwise a fresh interpreter is built.
     * Evaluation errors come back as BshException.
     */
    @Nullable
    public Object evalScript(@NotNull String script, boolean useCommonInterpreter) throws WCException {
        try {
            return processEvalResult(getInterpreter(useCommonInterpreter).eval(script));
        } catch (EvalError e) {
            throw new BshException(e);
        }
    }

    @Nullable
    public Object evalScriptClob(@NotNull String procedureName) throws WCException {
        return evalScriptClob(procedureName, true);
    }

    @Nullable
    public Object evalScriptClob(@NotNull String procedureName, boolean useCommonInterpreter) throws WCException {
        return evalScriptClobImpl(procedureName, null, ArrayUtils.EMPTY_OBJECT_ARRAY, useCommonInterpreter);
    }

    @Nullable
    public Object evalScriptClob(@NotNull String procedureName, @NotNull String methodName, @NotNull Object... arguments)
            throws WCException {
        return evalScriptClob(procedureName, methodName, arguments, true);
    }

    @Nullable
    public Object evalScriptClob(@NotNull String procedureName, @NotNull String methodName, @NotNull Object[] arguments,
                                 boolean useCommonInterpreter) throws WCException {
        return evalScriptClobImpl(procedureName, methodName, arguments, useCommonInterpreter);
    }

    /**
     * Loads the stored procedure code by name and evaluates it, which defines its methods in the
     * interpreter. With a methodName it then calls that method, and the method's result replaces
     * that of the script. Argument types are the runtime classes of the arguments, left null for
     * null arguments, and BshUtil.getMethod picks the method from them; if none is found,
     * BshException.
     */
    private Object evalScriptClobImpl(@NotNull String procedureName, @Nullable String methodName, @NotNull Object[] arguments,
                                      boolean useCommonInterpreter) throws WCException {
        final String script = MetaUtil.getXmlByNameAndType(procedureName, ClobType.ProcedureCode,
                getMetaModelServerManager()).getXmlData();

        final Interpreter ip = getInterpreter(useCommonInterpreter);
        Object result;

        try {
            result = ip.eval(script);
        } catch (EvalError e) {
            throw new BshException(e);
        }

        if (methodName != null) {
            final Class[] argTypes = new Class[arguments.length];
            for (int i = 0; i < arguments.length; ++i) {
                final Object a = arguments[i];
                if (a != null) {
                    argTypes[i] = a.getClass();
                }
            }

            final BshMethod m = BshUtil.getMethod(ip, methodName, argTypes);

            if (m == null) {
                throw new BshException("Method " + methodName + " not found");
            }

            try {
                result = m.invoke(arguments, ip);
            } catch (EvalError e) {
                throw new BshException(e);
            }
        }

        return processEvalResult(result);
    }

    /**
     * The common interpreter is built on first use and kept for the session; a non-common one is
     * discarded after its call.
     */
    private Interpreter getInterpreter(boolean useCommonInterpreter) throws BshException {
        if (useCommonInterpreter) {
            if (commonIp == null) {
                commonIp = createInterpreter();
            }
            return commonIp;
        } else {
            return createInterpreter();
        }
    }

    private Interpreter commonIp;

    /**
     * Every interpreter gets the session's local view bound as sessionInstance and imported into
     * its namespace, so scripts can call this session's methods without a qualifier.
     */
    private Interpreter createInterpreter() throws BshException {
        final Interpreter result = new Interpreter();
        BshUtil.initInterpreter(result);

        final SessionInstanceInterface sii = getLocalObject();

        BshUtil.setVariable(result, "sessionInstance", SessionInstanceInterface.class, sii);
        result.getNameSpace().importObject(sii);

        return result;
    }

    /**
     * Unwraps BeanShell primitives: the void marker becomes null and other primitives their boxed
     * value; any other result passes through unchanged.
     */
    private Object processEvalResult(Object result) {
        if (result instanceof Primitive) {
            if (result == Primitive.VOID) {
                return null;
            }

            return ((Primitive) result).getValue();
        } else {
            return result;
        }
    }

    /**
     * Symbol libraries of this session's model, copied into a sorted set.
     */
    @NotNull
    public Collection<String> getLibraries() {
        final Collection<String> l = SymbolSourceServerFactory.getInstance(model).getLibraries();
        return new TreeSet<String>(l);
    }

    /**
     * A copy of the factory's collection, so callers cannot change it through the returned list.
     */
    @NotNull
    public Collection<SymbolImage> getAllImages(String library) {
        Collection<SymbolImage> symbols = SymbolSourceServerFactory.getInstance(model).getAllImages(library);
        return new ArrayList<SymbolImage>(symbols);
    }

    @Nullable
    public SymbolImage getImage(String library, String name) {
        return SymbolSourceServerFactory.getInstance(model).getImage(library, name);
    }

    /**
     * SVG libraries of this session's model, copied into a sorted set like getLibraries.
     */
    @NotNull
    public Collection<String> getSvgLibraries() {
        final Collection<String> l = SymbolSourceServerFactory.getInstance(model).getSvgLibraries();
        return new TreeSet<String>(l);
    }

    @NotNull
    public Collection<SvgSymbolContainer> getAllSvgs(String library) {
        Collection<SvgSymbolContainer> symbols = SymbolSourceServerFactory.getInstance(model).getAllSvgs(library);
        return new ArrayList<SvgSymbolContainer>(symbols);
    }

    @Nullable
    public SvgSymbolContainer getSvg(String library, Object id) {
        return SymbolSourceServerFactory.getInstance(model).getSvg(library, id);
    }
}
