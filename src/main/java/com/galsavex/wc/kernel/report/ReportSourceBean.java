/*
 * Serves report data for one client session as a stateful EJB: it resolves the report definition,
 * builds a procedure context from the query parameters, and reads the main fact rows. It also
 * creates and tracks sub-report sources. The session instance stored by create is the base for
 * every later lookup, so create must come first. The metamodel manager, options, context and
 * sub-source list are filled lazily on first use, and remove clears all of them except the
 * options. Facts flow from getMainFacts through getCtx and MetamodelFactReader into readMainFacts,
 * which runs the script function readData; the rows can then be moved into a graphic layer.
 */
package com.galsavex.wc.kernel.report;

import bsh.TargetError;

import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.graphicmodel.GPair;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.procedure.ProcedureErrors;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.ProcedureContext;
import com.galsavex.wc.procedure.context.ProcedureContextImpl;
import com.galsavex.wc.procedure.context.ProcessContext;
import com.galsavex.wc.procedure.context.SourceContext;
import com.galsavex.wc.procedure.context.common.DataContextGraphic;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.MetaModelOptions;
import com.galsavex.wc.report.element.OptionsInterface;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.ReportModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.util.BshException;
import com.galsavex.wc.util.BshUtil;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.wcexception.WCException;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;
import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.security.SecurityDomain;
import org.jboss.mx.util.MBeanServerLocator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateful session bean for generating reports.
 *
 */
@Stateful
@Remote(ReportSourceEjbRemoteInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/ReportSource/remote",
        clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(ReportSourceEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/ReportSource/local")
@SecurityDomain(value = "galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class ReportSourceBean extends AbstractReportProcessor implements ReportSourceEjbInterface {
    /**
     * EJB context.
     */
    @Resource
    private SessionContext sessionContext;

    /**
     * Session instance this bean was created for.
     */
    private SessionInstanceInterface sessionInstance;

    /**
     * Client side metamodel manager.
     */
    private transient MetaModelClientManager mmm;

    /**
     * List of report sources created for sub-reports.
     */
    private List<ReportSourceInterface> subRS;

    /**
     * Context for this ReportSource.
     */
    private SourceContext srcCtx;

    /**
     * Options for generating reports.
     */
    private OptionsInterface options;

    /**
     * {@inheritDoc}
     */
    @Override
    public void create(final SessionInstanceInterface sInstance)
            throws CreateException {
        // Every later lookup (metamodel manager, options, context, sub-sources, user and bank
        // properties) dereferences this field, so it must be set before any other business method
        // runs.
        sessionInstance = sInstance;
        Log.getLogger(this).log(Level.FINER, "ENTRY-RETURN");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Remove
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void remove() {
        // Clearing the cached manager and sub-source list drops only these references; the
        // sub-source beans themselves are not removed here.
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY");
        mmm = null;
        subRS = null;
        // A failing cleanContext is only printed, not rethrown, and the finally block still clears
        // srcCtx, so a later getCtx call would build a fresh context.
        if (srcCtx != null) {
            try {
                srcCtx.cleanContext();
            } catch (ProcedureException e) {
                e.printStackTrace();
            } finally {
                srcCtx = null;
            }
        }
        logger.log(Level.FINER, "RETURN");
    }

    /**
     * {@inheritDoc}
     */
    @PrePassivate
    @SuppressWarnings({"ThrowableInstanceNeverThrown"})
    public void pre() {
        // Every passivation attempt ends in this EJBException, so the bean's in-memory state
        // (context, sub-sources, cached manager) is never written out and restored.
        throw new EJBException("Unable to passivate ReportSourceBean");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportSourceEjbInterface getRemoteObject() {
        // getBusinessObject yields the container's reference to this same bean instance through
        // the remote interface, which can be handed out where passing this would bypass the
        // container.
        return (ReportSourceEjbInterface) sessionContext.getBusinessObject(ReportSourceEjbRemoteInterface.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportSourceEjbInterface getLocalObject() {
        return (ReportSourceEjbInterface) sessionContext.getBusinessObject(ReportSourceEjbLocalInterface.class);
    }

    /**
     * A property of the session's user, or the default when the user has none of that name.
     */
    public String getUserProperty(String name, String defaultValue) throws ReportException {
        try {
            // A WCException from the session becomes UNHANDLED_EXCEPTION with the original kept as
            // cause; other runtime failures pass through unchanged.
            return getSessionInstance().getUserProperty(name, defaultValue);
        } catch (WCException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
    }

    public void setUserProperty(String name, String value) throws ReportException {
        // The value is written through the session instance, and failures are wrapped the same way
        // as in getUserProperty.
        try {
            getSessionInstance().setUserProperty(name, value);
        } catch (WCException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
    }

    /**
     * A parameter of the report's bank.
     */
    public String oxBnk(BankParamConstant param) throws ReportException {
        try {
            // bankId is an inherited field; the catch takes any Exception, so a failed
            // bank-parameter lookup of any kind surfaces as UNHANDLED_EXCEPTION.
            return getSessionInstance().getBankParamsLocal(bankId).getBankParam(param);
        } catch (Exception e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    protected MetaModelClientManager getMetaModelManager() throws ReportException {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY");
        // The manager is fetched lazily because the field is transient. Any Throwable from the
        // lookup is wrapped as CANT_GET_METASOURCE.
        if (mmm == null) {
            logger.log(Level.FINEST, "create new");
            try {
                // Only the first successful lookup is kept; if it throws, mmm stays null and the
                // next call tries again.
                mmm = sessionInstance.getMetaModelManager(bankId);
            } catch (Throwable ex) {
                throw new ReportException(ReportErrors.CANT_GET_METASOURCE, ex);
            }
        }
        logger.log(Level.FINER, "RETURN");
        return mmm;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    protected OptionsInterface getOptions() {
        // Built once from the session and reused for the bean's lifetime; remove does not reset
        // it.
        if (options == null) {
            options = new MetaModelOptions(sessionInstance, false);
        }
        return options;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ProcessContext getCtx() throws ReportException {
        // The context is built once, so query parameters that change after the first call do not
        // change it until remove clears srcCtx.
        if (srcCtx == null) {
            // The report is looked up before either branch, so a missing report fails here before
            // any data context is made.
            ReportValue report = getReportValue();
            Map params = getQueryParams();
            // The graphic branch needs the layerId key plus a non-null graphIds value; for example
            // {layerId=5, graphIds=[1, 2]} builds a graphic context, while {layerId=5} alone falls
            // through to the semantic one.
            if (params.containsKey("layerId") && params.get("graphIds") != null) {
                DataContextGraphic data = new DataContextGraphic(modelId, bankId,
                        params.get("layerId"),
                        (List) params.get("graphIds"),
                        getMetaModelManager());
                srcCtx = new ProcedureContextImpl(sessionInstance, null, report.getName(), report.getSqlId(), data);
            } else {
                // A missing factDscrId passes null as the descriptor id, and a value of another
                // type fails this cast with ClassCastException.
                Integer dscrId = (Integer) params.get("factDscrId");
                DataContextSemantic data = new DataContextSemantic(modelId, bankId, dscrId, 0,
                        Collections.emptyList(),
                        (AddSqlValue) params.get("addSql"));
                srcCtx = new ProcedureContextImpl(sessionInstance, null, report.getName(), report.getSqlId(), data);
            }
        }
        return srcCtx;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected SessionInstanceInterface getSessionInstance() {
        return sessionInstance;
    }

    /**
     * Private method to create sub report source on same server.
     *
     * @param params queryParams for sub report.
     *
     * @return instance of {@code ReportSourceEjbLocalInterface}
     *
     * @throws ReportException error in getting bean
     */
    private ReportSourceInterface getReportSource(final Map<String, Object> params) throws ReportException {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY");
        // Each created sub-source is kept in this list so getUsedBeans can report it to the
        // caller.
        if (subRS == null) {
            subRS = new ArrayList<>();
        }
        ReportSourceInterface bean;
        try {
            // If creation fails the list is left unchanged and the error becomes
            // CANT_CREATE_SUBSOURCE.
            bean = sessionInstance.getReportSourceLocal(params);
        } catch (Exception ex) {
            throw new ReportException(ReportErrors.CANT_CREATE_SUBSOURCE, ex);
        }
        subRS.add(bean);
        logger.log(Level.FINER, "RETURN");
        return bean;
    }

    /**
     * {@inheritDoc}
     */
    public List getUsedBeans() {
        // The result is a new list, sub-sources first and then the beans the context reports;
        // neither field is modified, and a null list from the context adds nothing.
        List list = new ArrayList<>();
        if (subRS != null) {
            list.addAll(subRS);
        }
        if (srcCtx != null) {
            List res = srcCtx.getUsedBeans();
            if (res != null) {
                list.addAll(res);
            }
        }
        return list;
    }

    /**
     * Private method to get ReportValue instance from MM or from the procedure deployer for the current reportId.
     *
     * @return report value
     *
     * @throws ReportException error in getting ReportValue instance
     */
    private ReportValue getReportValue() throws ReportException {
        ReportValue reportValue;
        // A negative reportId takes the report from the procedure deployer MBean over JMX, and the
        // metamodel manager is not touched on that path.
        if (reportId < 0) {
            //using query without talk to metamodel
            try {
                // doPrivileged runs the MBean lookup with this bean's own permissions; a
                // PrivilegedActionException is unwrapped to its cause, any other Throwable is
                // wrapped directly, and both use code 2 with the reportId in the message.
                reportValue = AccessController.doPrivileged(new PrivilegedExceptionAction<ReportValue>() {
                    @Override
                    public ReportValue run() throws Exception {
                        MBeanServer jbossServer = MBeanServerLocator.locateJBoss();
                        ObjectName objectName = new ObjectName("gee.startup:service=ProcDeployer");
                        // The id is passed as the single argument under an Object signature, and
                        // the result is cast to ReportValue, so a differently typed result fails
                        // with ClassCastException, which the Throwable catch wraps.
                        return (ReportValue) jbossServer.invoke(objectName, "getProcedure", new Object[]{reportId}, new
                                String[]{Object.class.getName()});
                    }
                });
            } catch (PrivilegedActionException ex) {
                throw new ReportException(2, "reportId=" + reportId, ex.getCause());
            } catch (Throwable ex) {
                throw new ReportException(2, "reportId=" + reportId, ex);
            }
        } else {
            //using standard query
            reportValue = ReportValue.getReport(reportId, getMetaModelManager());
        }

        // Both lookup paths can yield null, and either case fails with META_MODEL_OBJECT_NOT_FOUND.
        if (reportValue == null) {
            throw new ReportException(ReportErrors.META_MODEL_OBJECT_NOT_FOUND, "reportId=" + reportId);
        }
        return reportValue;
    }

    /**
     * The source of a subreport; its links come with its prepareResult.
     */
    public ReportSourceInterface cloneForSubReport(int subReportId) throws ReportException {
        // Both link lists are passed as null, yet the keys are still put into the child's
        // parameters, as cloneForSubReport below shows.
        return cloneForSubReport(subReportId, null, null);
    }

    /**
     * {@inheritDoc}
     */
    public ReportSourceInterface cloneForSubReport(final Object reportId,
                                                   final List<String> linkChild, final List<Object> resolvedLink)
            throws ReportException {
        Logger logger = Log.getLogger(this);

        try {
            logger.log(Level.FINER, "ENTRY subReportId=" + reportId);

            // A shallow copy of the parent's parameters: the parent map stays unchanged, while the
            // child inherits every other entry, such as usTem, emptyData or layerId, and shares
            // the value objects.
            Map newQP = new HashMap(getQueryParams());
            newQP.put("reportId", reportId);
            // The keys are put even when their values are null, so containsKey("linkChild") is
            // true for every cloned source, and getMainFacts relies on that check for the Scr, Abr
            // and Non modes.
            newQP.put("linkChild", linkChild);
            newQP.put("resolvedLink", resolvedLink);

            ReportSourceInterface res = getReportSource(newQP);
            logger.log(Level.FINER, "RETURN " + res);
            return res;
        } catch (ReportException e) {
            throw e;
        } catch (Exception e) {
            ReportException re = new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            logger.log(Level.SEVERE, re.getMessage(), e);
            throw re;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("StringContatenationMissingWhitespace")
    public String getReportXml() throws ReportException {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY");
        Map params = getQueryParams();
        // A usTem parameter replaces the stored template, and getReportValue is then never called,
        // so no metamodel or deployer lookup happens.
        String reportXml = (String) params.get("usTem");
        if (reportXml != null) {
            logger.log(Level.FINER, "RETURN user's template");
        } else {
            ReportValue reportValue = getReportValue();
            reportXml = reportValue.getReportXml();
            logger.log(Level.FINER, "RETURN from MM");
        }
        return reportXml;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReportName() throws ReportException {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY");
        // The value is not kept in a field, so each call repeats the full lookup in
        // getReportValue, including the deployer path for negative ids.
        ReportValue value = getReportValue();
        String name = value.getName();
        logger.log(Level.FINER, "RETURN " + name);
        return name;
    }

    /**
     * {@inheritDoc}
     */
    public String getReportName(final int id) throws ReportException {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY rId=" + id);
        // Unlike getReportValue, this always asks the metamodel, even for a negative id; a missing
        // report fails with REPORT_NOT_FOUND.
        ReportValue value = ReportValue.getReport(id, getMetaModelManager());
        if (value == null) {
            throw new ReportException(ReportErrors.REPORT_NOT_FOUND, Integer.toString(id));
        }
        String name = value.getName();
        logger.log(Level.FINER, "RETURN " + name);
        return name;
    }

    /**
     * {@inheritDoc}
     *
     * @param model report model.
     *
     * @return data source
     *
     * @throws ReportException if error during getting data source.
     */
    @Override
    protected InMemoryDataSet getMainFacts(final ReportModel model) throws ReportException {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY");
        InMemoryDataSet facts = null;
        Map params = getQueryParams();
        // Only the presence of the emptyData key counts, not its value, and the superclass result
        // is returned before the source mode is read.
        if (params.containsKey("emptyData")) {
            return super.getMainFacts(model);
        }
        // The source mode comes from the model's style and picks how the SQL is prepared and
        // whether a missing query is an error.
        Style.ReportSourceModeList srcMode = (Style.ReportSourceModeList) model.getStyle(Style.ReportSourceMode);
        logger.log(Level.FINEST, "srcMode=" + srcMode);
        SQLQuery sql;
        switch (srcMode) {

            case Frm:
                // With a form query the SQL is mandatory, and a missing one fails with
                // INCORRECT_SOURCE_MODE.
                sql = MetamodelFactReader.prepareSqlTypeFrm((ProcedureContext) getCtx(), reportId);
                if (sql != null) {
                    facts = readMainFacts(sql);
                } else {
                    ReportException e = new ReportException(ReportErrors.INCORRECT_SOURCE_MODE, "Report with form query, " +
                            "but query not found");
                    logger.log(Level.SEVERE, e.getMessage());
                    throw e;
                }
                break;

            case Obj:
            case Sql:
            case Alt:
                // These modes pass the link lists from the parameters, which are null unless set
                // by cloneForSubReport; because readMainFacts throws on empty data, facts is never
                // null after this case.
                sql = MetamodelFactReader.prepareSqlTypeSql((ProcedureContext) getCtx(), reportId,
                        (List) params.get("linkChild"),
                        (List) params.get("resolvedLink"));
                facts = readMainFacts(sql);
                break;

            case Scr:
            case Abr:
            case Non:
                // sub-report sources cloned with linkChild skip the form query
                if (!params.containsKey("linkChild")) {
                    // Here a missing query is not an error: facts stays null and the method
                    // returns null, unlike the Frm case.
                    sql = MetamodelFactReader.prepareSqlTypeFrm((ProcedureContext) getCtx(), reportId);
                    if (sql != null) {
                        facts = readMainFacts(sql);
                    }
                }
                break;

            case Grf:
                // Grf is rejected as a source mode with UNSUPPORTED_SOURCE_MODE.
                ReportException e = new ReportException(ReportErrors.UNSUPPORTED_SOURCE_MODE, srcMode.toString());
                logger.log(Level.SEVERE, e.getMessage());
                throw e;
        }

        if (facts != null) {
            // Post-processing runs only when rows were read, and it reuses the context already
            // built for the SQL.
            ProcedureContext ctx = (ProcedureContext) getCtx();
            FactDscrValue fdv;
            try {
                // Any failure to get the fact description is swallowed, and a null fdv skips the
                // graphic binding below and returns the rows unchanged.
                fdv = ctx.getFactDscr();
            } catch (Throwable ex) {
                fdv = null;
            }
            Object graphJoin = model.getStyle(Style.GraphJoin);
            // Binding happens only when the graph join style is Together or TogetherLine; any
            // other join returns the fact rows as read.
            if (fdv != null && (graphJoin == Style.GraphJoinList.Together
                    || graphJoin == Style.GraphJoinList.TogetherLine)) {
                Map gpMap = model.getElementManager().getAll(GraphicPaneModel.class);
                if (gpMap != null) {
                    // only the first template pane with an object layer is bound
                    panes:
                    for (Map.Entry entry : (Set<Map.Entry>) gpMap.entrySet()) {
                        GraphicPaneModel gpModel = (GraphicPaneModel) entry.getValue();
                        RGPParams map = gpModel.getSourceFromXml();
                        // Within the template pane, only layers whose data type is Object are
                        // bound; other layers are skipped.
                        if (map.state != RGPParams.State.Template) {
                            continue;
                        }
                        for (Object layer : map.sets) {
                            RGPParams.GOSet lm = (RGPParams.GOSet) layer;
                            if (lm.dataType != RGPParams.GOSet.LayerDataType.Object) {
                                continue;
                            }
                            // A layer id of 0 gets the fact description's layer; a non-zero id is
                            // kept.
                            if (lm.getMetaModelLayerId() == 0) {
                                lm.setLayer(fdv.getLayer());
                            }
                            // trimToNull maps both an empty and a blank metaSource to null, so
                            // either falls back to the name of the fact table's graph id field.
                            String metaSource = StringUtils.trimToNull(lm.metaSource);
                            if (metaSource == null) {
                                logger.log(Level.FINEST, "empty string, equals to GraphID");
                                metaSource = fdv.getTable().getGraphIdTableField().getName();
                            }
                            // The bound field must exist in the fact rows, or the report fails
                            // with SYSTEM_AGREEMENTS instead of producing an empty layer.
                            if (!facts.hasField(metaSource)) {
                                throw new ReportException(ReportErrors.SYSTEM_AGREEMENTS, "DataSet has no field " +
                                        metaSource);
                            }
                            List<GPair> lst = new ArrayList<>();
                            // The loop reads the rows onward from the data set's current position
                            // and skips null values; for example field values 12, null, 7 give the
                            // pairs (12, "") and (7, "").
                            while (facts.next()) {
                                Object valueObj = facts.getField(metaSource);
                                if (valueObj != null) {
                                    Integer value = (Integer) FieldTypes.conformTypeNotNull(valueObj, FieldTypes.INTEGER);
                                    lst.add(new GPair(value, ""));
                                }
                            }
                            lm.objects = lst.toArray(new GPair[0]);
                            String[] fieldsOfEmptySet = new String[0];
                            // After binding, the caller gets a data set of one empty row and no
                            // columns instead of the fact rows, whose ids now live in the layer's
                            // objects.
                            facts = new InMemoryDataSet(fieldsOfEmptySet, new int[0]);
                            facts.addRow(Collections.emptyList());
                            // The labelled break stops both loops, so later layers and panes are
                            // not bound even when they qualify.
                            break panes;
                        }
                    }
                }
            }

            // facts is non-null here, either the rows as read or the one-row placeholder.
            logger.log(Level.FINER, "RETURN, facts.columns.size=" + facts.getColumnNames().length);
        } else {
            logger.log(Level.FINER, "RETURN null");
        }
        return facts;
    }

    /**
     * Read data for main fact system.
     *
     * @param sql sql query
     *
     * @return data source InMemoryDataSet
     *
     * @throws ReportException error in reading
     */
    private InMemoryDataSet readMainFacts(SQLQuery sql) throws ReportException {
        InMemoryDataSet facts;
        try {
            // The script function readData is looked up with the signature (SQLQuery, Map) and
            // invoked with the query and a new empty map; its result must be an InMemoryDataSet or
            // the cast fails and is caught below.
            facts = (InMemoryDataSet) BshUtil.getMethod(getFunctions(), "readData", new Class[]{SQLQuery.class,
                    Map.class}).invoke(new Object[]{sql,
                    new HashMap()}, getFunctions());
        } catch (BshException ex) {
            // Only the text of the BshException is kept in the ReportException, not the exception
            // itself as cause.
            ex.printStackTrace();
            throw new ReportException(ReportErrors.CANT_READ_DATA, ex.toString());
        } catch (TargetError err) {
            err.printStackTrace();
            // TargetError wraps an exception thrown inside the script, and getTarget unwraps it so
            // its error code can be checked.
            Throwable e = err.getTarget();
            // ABORT from the script maps to PRINT_ABORT; every other failure maps to CANT_READ_DATA.
            if (e instanceof WCException && ((WCException) e).getErrorCode() == ProcedureErrors.ABORT) {
                throw new ReportException(ReportErrors.PRINT_ABORT);
            }
            throw new ReportException(ReportErrors.CANT_READ_DATA, e);
        } catch (Throwable err) {
            throw new ReportException(ReportErrors.CANT_READ_DATA, err);
        }
        // A null or zero-row result is an error (NO_DATA), so this method never returns empty data.
        if (facts == null || facts.getRowCount() == 0) {
            throw new ReportException(ReportErrors.NO_DATA);
        }
        return facts;
    }
}
