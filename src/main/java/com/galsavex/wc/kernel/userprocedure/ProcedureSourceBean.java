/*
 * Stateful EJB that prepares and runs one user procedure at a time with a BeanShell interpreter. A
 * caller first passes the session to create, then calls one of the initializeProcedure overloads.
 * These resolve either a stored procedure by id, whose XML text becomes the script source, or a
 * procedure by name with parameters, and build a ProcedureContext over a semantic or graphic data
 * context with a fresh interpreter attached. execute then runs the script or named procedure on a
 * new thread, turns failures into messages on the context, and in finally blocks records the
 * finish and closes the context. The interpreter, source, name, parameters and thread are bean
 * state shared between these calls; cancel, isAlive, getUsedBeans and getCompiledDialog read it
 * afterwards, and remove cleans it up.
 */
package com.galsavex.wc.kernel.userprocedure;

import com.galsavex.wc.procedure.ProcedureErrors;
import java.util.Collections;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.procedure.context.common.DataContextGraphic;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.jms.messages.ProgressController;
import com.galsavex.wc.jms.messages.ProgressId;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.procedure.ErrorProcedureException;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.StopProcedureException;
import com.galsavex.wc.procedure.context.ProcedureContext;
import com.galsavex.wc.procedure.context.ProcedureContextImpl;
import com.galsavex.wc.procedure.context.common.AbstractDataContext;
import com.galsavex.wc.procedure.context.common.DataContext;
import com.galsavex.wc.procedure.context.common.MetamodelContext;
import com.galsavex.wc.report.element.MetaModelOptions;
import com.galsavex.wc.util.BshUtil;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.RetainException;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.util.io.Read2Write;
import com.galsavex.wc.wcexception.WCException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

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
import javax.management.ObjectName;

import org.apache.commons.lang3.ObjectUtils;
import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.security.SecurityDomain;
import org.jboss.mx.util.MBeanServerLocator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exposed as both a remote and a local business view, restricted to the geeuser role except where
 * a method widens it.
 */
@Stateful
@Remote(ProcedureSourceEjbRemoteInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/ProcedureSource/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(ProcedureSourceEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/ProcedureSource/local")
@SecurityDomain("galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class ProcedureSourceBean implements ProcedureSourceEjbLocalInterface {
    @Resource
    private SessionContext sessionContext;

    /**
     * Set only by create, and read by every initializeProcedure path and by the worker thread, so
     * create must run before any initialization.
     */
    private SessionInstanceInterface sessionInstance;
    /**
     * Null until an initializeProcedure call succeeds, and replaced by a new interpreter on each
     * call; remove and getUsedBeans test for null, while execute and getCompiledDialog assume it
     * is set.
     */
    private Interpreter bshInterpreter = null;
    /**
     * Script text taken from a stored procedure's XML, or null when the procedure is run by name
     * through the context instead.
     */
    private String source = null;
    private Thread thread;
    private String procName;
    /**
     * Arguments passed to the context's invoke, which is used only when source is null.
     */
    private Object[] procParams;
    private ProcessId processId;
    private ReportValue procedure;

    /**
     * Stores the session instance used when initializing and running procedures.
     */
    public void create(SessionInstanceInterface session) {
        this.sessionInstance = session;
    }

    /**
     * Clear the procedure runtime at remove time.
     */
    @Remove
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void remove() {
        // Any failure, including an EvalError from the interpreter lookup, is printed and
        // swallowed so the container can still finish removing the bean.
        try {
            if (bshInterpreter != null) {
                ProcedureContext ctx = (ProcedureContext) bshInterpreter.get("ctx");
                if (ctx != null) {
                    // The context is read back from the interpreter's ctx variable, cleaned, then
                    // unbound, so a later lookup finds nothing.
                    ctx.cleanContext();
                    bshInterpreter.unset("ctx");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Passivation is refused: the bean holds a live interpreter and a Thread, and throwing here
     * aborts any attempt by the container to passivate it.
     */
    @PrePassivate
    public void pre() {
        throw new EJBException("Unable to passivate ProcedureSourceBean");
    }

    /**
     * Return the remote business view of this bean.
     *
     * @return the ProcedureSourceEjbRemoteInterface view
     */
    public ProcedureSourceEjbInterface getRemoteObject() {
        return sessionContext.getBusinessObject(ProcedureSourceEjbRemoteInterface.class);
    }

    public ProcedureSourceEjbInterface getLocalObject() {
        return sessionContext.getBusinessObject(ProcedureSourceEjbLocalInterface.class);
    }

    /**
     * Returns null when no interpreter exists yet, when reading ctx fails, or when ctx is unbound;
     * otherwise it returns whatever the context reports.
     */
    @Nullable
    public List getUsedBeans() {
        List res = null;
        ProcedureContext ctx = null;
        if (bshInterpreter != null) {
            try {
                ctx = (ProcedureContext) bshInterpreter.get("ctx");
            } catch (EvalError e) {
                e.printStackTrace();
            }
        }
        if (ctx != null) {
            res = ctx.getUsedBeans();
        }
        return res;
    }

    /**
     * Resolves the procedure description by the sign of its id, which must be an Integer or the
     * cast fails. A positive id is looked up in the metamodel of bankId. Zero or a negative id is
     * fetched from the ProcDeployer MBean through a JMX invoke under doPrivileged.
     */
    private ReportValue getProcedure(Object procId,
            Object bankId) throws ProcedureException {
        final Object procId0 = procId;
        ReportValue r = null;
        if ((Integer) procId > 0) {
            MetaModelClientManager manager = null;
            try {
                // Failure to get the bank's metamodel manager is reported as CANT_GET_METASOURCE
                // instead of letting the raw error escape.
                manager = sessionInstance.getMetaModelManager(bankId);
            } catch (Throwable e) {
                throw new ProcedureException(ProcedureErrors.CANT_GET_METASOURCE, e);
            }
            r = ReportValue.getReport(procId, manager);
        } else {
            try {
                r = (ReportValue) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        return MBeanServerLocator.locateJBoss().invoke(new ObjectName(
                                    "gee.startup:service=ProcDeployer"), "getProcedure",
                                new Object[] { procId0 },
                                new String[] { Object.class.getName() });
                    }
                });
            } catch (PrivilegedActionException e) {
                // The PrivilegedActionException wrapper is dropped so that error code 2 carries
                // the exception actually thrown by the JMX invocation.
                throw new ProcedureException(2, e.getCause());
            } catch (Throwable e) {
                throw new ProcedureException(2, e);
            }
        }
        return r;
    }

    /**
     * Load and initialize the script, script procedures, and global var
     * bindings.
     */
    public ProcessId initializeProcedure(@NotNull
            Object procId,
            DataContext dataContext) throws ProcedureException {
        // The stored procedure is looked up in the bank of the given data context, and its name
        // and SQL id seed the new context.
        ReportValue procedure = getProcedure(procId, dataContext.getBankId());
        return initializeProcedure(procedure,
                new ProcedureContextImpl(sessionInstance, procId, procedure.getName(), procedure.getSqlId(), dataContext));
    }

    /**
     * Load and initialize the script, script procedures, and global var
     * bindings.
     */
    public ProcessId initializeProcedure(@NotNull
            Object procId,
            MessagesServer messagesServer, DataContext dataContext) throws ProcedureException {
        ReportValue procedure = getProcedure(procId, dataContext.getBankId());
        ProcedureContextImpl ctx = new ProcedureContextImpl(sessionInstance, procId, procedure.getName(),
                procedure.getSqlId(), dataContext);
        // Messages are attached before initialization so that errors and completion notices raised
        // later by execute reach this server.
        ctx.setMessages(messagesServer);
        return initializeProcedure(procedure, ctx);
    }

    /**
     * Load and initialize the script, script procedures, and global var
     * bindings.
     */
    public ProcessId initializeProcedure(@NotNull
            String procName,
            @NotNull
            Object[] params,
            DataContext dataContext) throws ProcedureException {
        // No procedure description is loaded on these name-based paths, so the name and arguments
        // are kept here for execute's invoke call.
        this.procName = procName;
        procParams = params;
        return initializeProcedure(null,
                new ProcedureContextImpl(sessionInstance, null, procName, null, dataContext));
    }

    /**
     * Load and initialize the script, script procedures, and global var
     * bindings.
     */
    public ProcessId initializeProcedure(@NotNull String procName, @NotNull
            Object[] params, DataContext dataContext, MetamodelContext metamodelContext) throws ProcedureException {
        this.procName = procName;
        procParams = params;
        return initializeProcedure(null,
                new ProcedureContextImpl(sessionInstance, null, procName, null, dataContext, metamodelContext));
    }

    /**
     * Load and initialize the script, script procedures, and global var
     * bindings.
     */
    public ProcessId initializeProcedure(@NotNull
            String procName, Object sqlId,
            @NotNull
            Object[] params,
            DataContext dataContext) throws ProcedureException {
        this.procName = procName;
        procParams = params;
        return initializeProcedure(null,
                new ProcedureContextImpl(sessionInstance, null, procName, sqlId, dataContext));
    }

    /**
     * Load and initialize the script, script procedures, and global var
     * bindings.
     */
    public ProcessId initializeProcedure(@NotNull
            String procName,
            @NotNull
            Object[] params,
            int recordCount, Object recordId, @NotNull
            Object recordTypeId, @NotNull
            List<Object> listObjectid, DataContext dataContext) throws ProcedureException {
        this.procName = procName;
        procParams = params;
        return initializeProcedure(null,
                new ProcedureContextImpl(sessionInstance, null, procName, null, dataContext));
    }

    /**
     * Load and initialize the script, script procedures, and global var
     * bindings.
     */
    public ProcessId initializeProcedure(@NotNull
            String procName,
            @NotNull
            Object[] params,
            int recordCount, Object recordId, @NotNull
            Object recordTypeId, @NotNull
            List<Object> listObjectid, Object sqlId, DataContext dataContext) throws ProcedureException {
        this.procName = procName;
        procParams = params;
        return initializeProcedure(null,
                new ProcedureContextImpl(sessionInstance, null, procName, sqlId, dataContext));
    }

    /**
     * Load and initialize the script, script procedures, and global var
     * bindings.
     */
    public ProcessId initializeProcedure(@NotNull
            Object procId, @NotNull
            Object recordCount, @NotNull
            Object bankId,
            @NotNull
            Object recordId, @NotNull
            Object[] params,
            DataContext dataContext) throws ProcedureException {
        // Unlike the other id-based overloads, the bank comes from the explicit bankId argument
        // rather than from dataContext.
        this.procParams = params;
        ReportValue procedure = getProcedure(procId, bankId);
        return initializeProcedure(procedure,
                new ProcedureContextImpl(sessionInstance, procId, procedure.getName(), procedure.getSqlId(), dataContext));
    }

    /**
     * The data of a fact window: all filtered records, or only the current one (pk) when not
     * forAll.
     */
    private DataContext semanticContext(Object modelId, Object bankId, Object factDscrId, Object attrId,
            List<Object> attrIds, AddSqlValue filter, Object pk, boolean forAll) throws ProcedureException {
        // Narrowing to one record happens only when forAll is false and both pk and factDscrId are
        // given. For example, with forAll false and pk 42, the supplied filter is discarded and
        // replaced by "primary-key attribute EQUAL 42". Otherwise the filter is used as is, or an
        // empty AddSqlValue when it is null.
        AddSqlValue records = filter == null ? new AddSqlValue() : filter;
        if (!forAll && pk != null && factDscrId != null) {
            try {
                FactDscrValue fd = FactDscrValue.getFactDscr(factDscrId, sessionInstance.getMetaModelManager(bankId));
                records = new AddSqlValue();
                records.setWherePart(new WherePartCondition(fd.getPkFactDscrAttrId(), WherePartTypes.EQUAL, pk));
            } catch (CreateException e) {
                throw new ProcedureException(ProcedureErrors.CANT_GET_METASOURCE, e);
            }
        }
        return new DataContextSemantic(modelId, bankId, factDscrId, attrId, attrIds, records);
    }

    /**
     * The data of a map layer: the selected objects, or the active one (graphId, 0 for none).
     */
    private DataContext graphicContext(Object modelId, Object bankId, Object layerId, List<Object> selectedIds,
            int graphId, boolean selectedOnly) throws ProcedureException {
        // With selectedOnly true, or graphId 0, the selected ids are used. Otherwise only the
        // active object is used: for example, graphId 17 with selectedOnly false gives the list
        // [17].
        List<Object> ids = selectedOnly || graphId == 0 ? selectedIds : Collections.<Object>singletonList(graphId);
        try {
            return new DataContextGraphic(modelId, bankId, layerId, ids, sessionInstance.getMetaModelManager(bankId));
        } catch (CreateException e) {
            throw new ProcedureException(ProcedureErrors.CANT_GET_METASOURCE, e);
        }
    }

    /**
     * These overloads return the ProcessId as text through String.valueOf, which gives "null" if
     * the context produced no id.
     */
    public String initializeProcedure(@NotNull Object procId, int modelId, Object bankId, @NotNull Object factDscrId,
            @NotNull Object attrId, @NotNull List<Object> attrIds, @NotNull AddSqlValue filter, @NotNull Object pk,
            boolean forAll) throws ProcedureException {
        return String.valueOf(initializeProcedure(procId,
                semanticContext(modelId, bankId, factDscrId, attrId, attrIds, filter, pk, forAll)));
    }

    /**
     * Whole-model semantic context: no fact, attribute or filter, and forAll true, so no record
     * narrowing happens.
     */
    public String initializeProcedure(@NotNull Object procId, int modelId, Object bankId) throws ProcedureException {
        return String.valueOf(initializeProcedure(procId,
                semanticContext(modelId, bankId, null, null, null, null, null, true)));
    }

    public String initializeProcedure(@NotNull Object procId, int modelId, Object bankId, @NotNull Object layerId,
            @NotNull List<Object> selectedIds, int graphId, boolean selectedOnly) throws ProcedureException {
        return String.valueOf(initializeProcedure(procId,
                graphicContext(modelId, bankId, layerId, selectedIds, graphId, selectedOnly)));
    }

    public String initializeProcedure(@NotNull String procName, @NotNull Object[] args, int modelId, Object bankId,
            @NotNull Object factDscrId, @NotNull Object attrId, @NotNull List<Object> attrIds,
            @NotNull AddSqlValue filter, @NotNull Object pk, boolean forAll) throws ProcedureException {
        return String.valueOf(initializeProcedure(procName, args,
                semanticContext(modelId, bankId, factDscrId, attrId, attrIds, filter, pk, forAll)));
    }

    public String initializeProcedure(@NotNull String procName, @NotNull Object[] args, int modelId, Object bankId)
            throws ProcedureException {
        return String.valueOf(initializeProcedure(procName, args,
                semanticContext(modelId, bankId, null, null, null, null, null, true)));
    }

    public String initializeProcedure(@NotNull String procName, @NotNull Object[] args, int modelId, Object bankId,
            @NotNull Object layerId, @NotNull List<Object> selectedIds, int graphId, boolean selectedOnly)
            throws ProcedureException {
        return String.valueOf(initializeProcedure(procName, args,
                graphicContext(modelId, bankId, layerId, selectedIds, graphId, selectedOnly)));
    }

    /**
     * Load and initialize the script, script procedures, and global var
     * bindings.
     */
    private ProcessId initializeProcedure(ReportValue procedure,
            ProcedureContext ctx) throws ProcedureException {
        // A null procedure means a name-based run, where procName was set by the caller; source is
        // cleared so execute invokes by name.
        this.procedure = procedure;
        if (procedure == null) {
            source = null;
        } else {
            try {
                DataContext dataContext = ctx.getDataContext();
                // Decides whether the procedure works on a single record of the context's fact.
                // When it does not, the filter is reset to an empty AddSqlValue so that no record
                // restriction reaches the script.
                boolean forRecord = AbstractDataContext.isForRecord(sessionInstance.getMetaModelManager(
                        dataContext.getBankId()), procedure.getObjectId(), dataContext.getFactDscrId());
                dataContext.setForRecord(forRecord);
                if (!forRecord) {
                    dataContext.setFilter(new AddSqlValue());
                }
            } catch (CreateException e) {
                throw new ProcedureException(ProcedureErrors.CANT_GET_METASOURCE, e);
            } catch (UnsupportedOperationException e) {
                // ignored: the data context is left as it is
            }
            // The stored procedure's XML is the text execute evaluates, and its name replaces any
            // earlier procName.
            source = procedure.getReportXml();
            procName = procedure.getName();
        }
        try {
            processId = ctx.getProcessId();
            // A new interpreter is created on every initialization. The context is attached to it,
            // and the other methods later read that context back from the interpreter's ctx
            // variable.
            bshInterpreter = new Interpreter();
            bshInterpreter.set("options", new MetaModelOptions(sessionInstance, false));
            ctx.setInterpreter(bshInterpreter);
            // Statistics are opened here with the same processId and procName that execute's
            // finally block passes to procedureFinish.
            sessionInstance.getModelStatisticLocal().procedureStart(processId, procName);
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure while building the runtime is reported as CANT_INIT_INTERPRETER with the
            // original message.
            throw new ProcedureException(ProcedureErrors.CANT_INIT_INTERPRETER,
                    e.getMessage(), e);
        }

        return processId;
    }

    /**
     * Execute the script in a separate thread; errors are reported through the
     * context messages.
     */
    public void execute() throws ProcedureException {
        // The caller's thread name is captured now, so the worker can be named "caller -
        // procedure" for logs and thread dumps.
        final String mainThreadName = Thread.currentThread().getName();
        thread = new Thread() {

            public void run() {
                ProcedureContext ctx = null;
                try {
                    // The context is read back from the interpreter before running, so the error
                    // reporting and cleanup below all act on the same context.
                    ctx = (ProcedureContext) bshInterpreter.get("ctx");
                    try {
                        try {
                            try {
                                try {
                                    try {
                                        final ProcedureContext invokeCtx = ctx;
                                        try {
                                            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {

                                                public Object run() throws Exception {
                                                    // A stored procedure's source is evaluated as a
                                                    // whole script; otherwise the named procedure is
                                                    // invoked through the context with procParams.
                                                    if (source != null) {
                                                        setName(mainThreadName + " - " + procName);
                                                        bshInterpreter.eval(source);
                                                    } else {
                                                        setName(mainThreadName + " - " + procName);
                                                        invokeCtx.invoke(procName, procParams);
                                                    }
                                                    return null;
                                                }
                                            });
                                        } catch (PrivilegedActionException e) {
                                            // Unwrapping here lets the TargetError and EvalError
                                            // handlers below see the exception the script actually
                                            // threw.
                                            throw e.getException();
                                        }
                                    } catch (TargetError e) {
                                        // A script error that wraps a ClassNotFoundException is
                                        // reported as COMMAND_NOT_FOUND with that exception's message.
                                        // Any other wrapped exception is rethrown as itself.
                                        Throwable target = e.getTarget();
                                        if (target instanceof ClassNotFoundException) {
                                            throw new ProcedureException(ProcedureErrors.COMMAND_NOT_FOUND, target,
                                                    new Object[] { target.getMessage() });
                                        }
                                        throw target;
                                    } catch (EvalError e) {
                                        // BeanShell reports an unknown command in the message
                                        // text; everything after the marker becomes the argument.
                                        // For example, "... Command not found: foo()" yields
                                        // COMMAND_NOT_FOUND with "foo()".
                                        String msg = e.getMessage();
                                        String noCmd = "Command not found: ";
                                        int idxNoCmd = msg.indexOf(noCmd);
                                        if (idxNoCmd >= 0) {
                                            String cmd = msg.substring(idxNoCmd + noCmd.length());
                                            throw new ProcedureException(ProcedureErrors.COMMAND_NOT_FOUND, new Object[] { cmd });
                                        }
                                        throw e;
                                    }
                                } catch (RetainException e) {
                                    // The retained exception is logged with its wrapper, then only
                                    // its cause moves on to the EVAL_ERROR wrapping below.
                                    Log.getLogger(ProcedureSourceBean.this).log(Level.WARNING,
                                            "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435 \u043f\u0440\u043e\u0446\u0435\u0434\u0443\u0440\u044b. (RetainException)",
                                            e);
                                    throw e.getCause();
                                }
                            } catch (Throwable e) {
                                // Every failure from the run, including the COMMAND_NOT_FOUND
                                // exceptions raised above, becomes the cause of an EVAL_ERROR. It
                                // is labelled with the procedure's name, else the script text,
                                // else procName as a string.
                                String name;
                                if (procedure != null) {
                                    name = procedure.getName();
                                } else if (source != null) {
                                    name = source;
                                } else {
                                    name = ObjectUtils.toString(procName);
                                }
                                throw new ProcedureException(ProcedureErrors.EVAL_ERROR, e, new Object[] { name });
                            }
                        } catch (ProcedureException e) {
                            // When a StopProcedureException is found in the chain, nothing is
                            // shown to the user. An ErrorProcedureException shows only its own
                            // message, and any other failure is shown as the full exception.
                            if (WCException.getCause(e, new Class[] { StopProcedureException.class }) == null) {
                                ErrorProcedureException cause = (ErrorProcedureException) WCException.getCause(e,
                                        new Class[] { ErrorProcedureException.class });
                                if (cause != null) {
                                    Log.getLogger(ProcedureSourceBean.this).log(Level.WARNING,
                                            "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435 \u043f\u0440\u043e\u0446\u0435\u0434\u0443\u0440\u044b. (ErrorProcedureException)",
                                            e);
                                    ctx.getMessages().showError(cause.getMessage());
                                } else {
                                    Log.getLogger(ProcedureSourceBean.this).log(Level.WARNING,
                                            "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435 \u043f\u0440\u043e\u0446\u0435\u0434\u0443\u0440\u044b. (ProcedureException)",
                                            e);
                                    ctx.getMessages().showError(e);
                                }
                            }
                        } catch (Throwable e) {
                            // Reached when reporting itself fails; a generic procedure error (code
                            // 4017) naming procName is shown instead.
                            Log.getLogger(ProcedureSourceBean.this).log(Level.WARNING,
                                    "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435 \u043f\u0440\u043e\u0446\u0435\u0434\u0443\u0440\u044b.",
                                    e);
                            ctx.getMessages().showError(new ProcedureException(4017, e,
                                    new Object[] { procName }));
                        }
                    } finally {
                        try {
                            // Post-processing is signalled whether the run succeeded or failed,
                            // and its own failure is only printed.
                            ctx.getMessages().sendPostProcess();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Each cleanup step has its own try, so the statistics finish, the finish
                        // message and context closing are each attempted even when an earlier step
                        // fails.
                        sessionInstance.getModelStatisticLocal().procedureFinish(processId, procName);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    try {
                        if (ctx != null) {
                            ctx.getMessages().sendFinish();
                        }
                    } catch (Throwable e) {
                        // ignored
                    }
                    try {
                        closeCtx(ctx);
                    } catch (Throwable e) {
                        // ignored
                    }
                }
            }

            /**
             * Closes the data source and every open progress of the context.
             */
            private void closeCtx(ProcedureContext ctx) {
                // Closes the data source first, then every open progress. A null context, or a
                // failure in any step, is ignored.
                if (ctx != null) {
                    try {
                        try {
                            ctx.closeDsm();
                        } catch (Throwable e) {
                            // ignored
                        }
                        ProgressController progressController = ctx.getMessages().getProgressController();
                        Set ids = progressController.getIDs();
                        if (ids != null) {
                            // The ids are copied before iterating, so a close that removes its id
                            // from the controller's set cannot disturb the iteration.
                            Iterator iterator = new ArrayList<>(ids).iterator();
                            while (iterator.hasNext()) {
                                progressController.close((ProgressId) iterator.next());
                            }
                        }
                    } catch (Throwable e) {
                        // ignored
                    }
                }
            }
        };
        thread.start();
    }

    public void cancel() throws ProcedureException {
        // Has no effect when execute was never called or the worker has already ended; otherwise
        // the running worker thread is stopped.
        if (thread != null && thread.isAlive())
            thread.stop();
    }

    public boolean hasProcedure(@NotNull
            String procName) throws ProcedureException {
        // A name counts as known if BeanShell knows it, or if a procedure class exists for the
        // name with its first letter upper-cased, for example "report" becomes "Report". An empty
        // name fails at charAt(0) with StringIndexOutOfBoundsException.
        if (BshUtil.hasProcedure(procName)) {
            return true;
        } else {
            try {
                ProcedureContextImpl.getProcClass(Character.toUpperCase(procName.charAt(0))
                        + procName.substring(1));
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * Only valid after execute has created the thread; before that the field is null and this call
     * throws NullPointerException.
     */
    public boolean isAlive() {
        return thread.isAlive();
    }

    /**
     * Copies the named resource from the context's /ui.jar into a byte array through a 512-byte
     * buffer. It returns null when the resource is absent or when any step fails, including a
     * missing interpreter or context.
     */
    public byte[] getCompiledDialog(String name) {
        try {
            ProcedureContext ctx = (ProcedureContext) bshInterpreter.get("ctx");
            URL url = ctx.getResource(name, "/ui.jar");
            if (url == null)
                return null;
            InputStream is = url.openStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Read2Write.read2write(is, bos, 512);
            is.close();
            bos.close();
            return bos.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
