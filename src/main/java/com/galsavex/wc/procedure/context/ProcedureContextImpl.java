/*
 * Holds everything a server-side procedure run needs and builds its costly parts only on first
 * use. The metamodel manager, DBMS client, data source manager and message server are lazy fields
 * filled by their getters and released by cleanContext. Ids come from the optional DataContext or
 * MetamodelContext given to the constructor, and a fresh ProcessId created per instance routes the
 * run's messages. invoke first looks for a BeanShell command in the interpreter set by
 * setInterpreter and falls back to a class in the procedure package. The lazy fields are filled
 * without synchronization.
 */
package com.galsavex.wc.procedure.context;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.jms.messages.MessagesImpl;
import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.procedure.DataSourceManager;
import com.galsavex.wc.procedure.ProcedureErrors;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.DataContext;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.procedure.context.common.MetamodelContext;
import com.galsavex.wc.util.BshUtil;
import com.galsavex.wc.util.Config;
import com.galsavex.wc.util.id.ProcessId;

import java.io.IOException;
import java.io.Serializable;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.jms.JMSException;

import bsh.BshMethod;
import bsh.Interpreter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Контекст пользовательской процедуры на сервере: сессия, данные процедуры, сообщения клиенту и
 * источники данных. Процедуры-скрипты лежат командами BeanShell в путях procedure.bsh.commandpath,
 * процедуры-классы - в пакете com.galsavex.wc.procedure.rt.
 */
public class ProcedureContextImpl implements ProcedureContext {
    /** Пакет процедур-классов */
    private static final String PROC_PACKAGE = "com.galsavex.wc.procedure.rt.";

    @NotNull
    private final SessionInstanceInterface sessionInstance;
    private final Object procId;
    private final String procName;
    private final Object sqlId;
    @Nullable
    private final DataContext dataContext;
    @Nullable
    private final MetamodelContext metamodelContext;
    /**
     * Generated once per context, so every context has its own id. getMessages passes it to
     * MessagesImpl to tie the messages to this run.
     */
    @NotNull
    private final ProcessId processId = ProcessId.newProcessId();
    /**
     * This and the lazy fields below are null until first built. Their getters treat null as not
     * yet built, so a failed build is retried on the next call.
     */
    private ProcParametersMessagesServer messages;
    private Interpreter interpreter;
    private DataSourceManager dsm;
    private MetaModelClientManager mmm;
    private DbmsClientInterface dbmsClient;

    public ProcedureContextImpl(@NotNull SessionInstanceInterface sessionInstance, Object procId, String procName,
            Object sqlId, @Nullable DataContext dataContext) {
        this(sessionInstance, procId, procName, sqlId, dataContext, null);
    }

    public ProcedureContextImpl(@NotNull SessionInstanceInterface sessionInstance, Object procId, String procName,
            Object sqlId, @Nullable DataContext dataContext, @Nullable MetamodelContext metamodelContext) {
        this.sessionInstance = sessionInstance;
        this.procId = procId;
        this.procName = procName;
        this.sqlId = sqlId;
        this.dataContext = dataContext;
        this.metamodelContext = metamodelContext;
    }

    /**
     * Класс процедуры по имени.
     */
    public static Class<?> getProcClass(String name) throws ClassNotFoundException {
        // Only the simple name is appended. For example, getProcClass("ReportRun") loads
        // com.galsavex.wc.procedure.rt.ReportRun, and an unknown name gives
        // ClassNotFoundException.
        return Class.forName(PROC_PACKAGE + name);
    }

    @NotNull
    public ProcessId getProcessId() {
        return processId;
    }

    @NotNull
    public SessionInstanceInterface getSessionInstance() {
        return sessionInstance;
    }

    public Object getProcId() {
        return procId;
    }

    public String getProcName() {
        return procName;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    @Nullable
    public MetamodelContext getMetamodelContext() {
        return metamodelContext;
    }

    @NotNull
    private DataContext needDataContext() throws ProcedureException {
        // Used by getters that only make sense over data. The error carries the field name
        // "dataContext".
        if (dataContext == null) {
            throw new ProcedureException(ProcedureErrors.UNSUPPORT_CONTEXT_FIELD, "dataContext");
        }
        return dataContext;
    }

    public Object getModelId() {
        // The data context wins. With only a metamodel context, that context's model id is used,
        // and with neither the result is null.
        return dataContext != null ? dataContext.getModelId() : metamodelContext != null ? metamodelContext.getModelId() : null;
    }

    public Object getBankId() {
        // Comes only from the data context, so a context built with just a MetamodelContext has a
        // null bank id. That null is what getMmm, getDsm and showDialog pass on.
        return dataContext != null ? dataContext.getBankId() : null;
    }

    public Object getFactDscrId() throws ProcedureException {
        return needDataContext().getFactDscrId();
    }

    public FactDscrValue getFactDscr() throws ProcedureException {
        // getFactDscrId runs first, so a missing data context fails before any metamodel manager
        // is created.
        return FactDscrValue.getFactDscr(getFactDscrId(), getMmm());
    }

    public AddSqlValue getFilter() throws ProcedureException {
        return needDataContext().getFilter();
    }

    public Object getProcedureSqlId() throws ProcedureException {
        if (sqlId == null) {
            throw new ProcedureException(ProcedureErrors.UNSUPPORT_CONTEXT_FIELD, "sqlId");
        }
        return sqlId;
    }

    /** Менеджер метамодели банка процедуры, берется один раз. */
    public MetaModelClientManager getMmm() {
        // CreateException is rethrown as the unchecked EJBException because this getter declares
        // no checked exception. On failure the field stays null.
        if (mmm == null) {
            try {
                mmm = sessionInstance.getMetaModelManager(getBankId());
            } catch (CreateException e) {
                throw new EJBException(e);
            }
        }
        return mmm;
    }

    public DbmsClientInterface getDbmsClient() throws CreateException {
        // The client is kept once obtained. A CreateException leaves the field null and reaches
        // the caller.
        if (dbmsClient == null) {
            dbmsClient = sessionInstance.getDbmsClientLocal();
        }
        return dbmsClient;
    }

    /** Источники данных процедуры. */
    @NotNull
    public DataSourceManager getDsm() {
        if (dsm == null) {
            // Built over the bank and model ids. Those are fixed at construction, so rebuilding
            // after closeDsm gives a manager over the same ids.
            dsm = new DataSourceManager(sessionInstance, getBankId(), getModelId());
        }
        return dsm;
    }

    public void closeDsm() {
        if (dsm != null) {
            // The field is cleared after closing, so the next getDsm builds a new manager instead
            // of returning a closed one. getUsedBeans also stops listing its sources.
            dsm.closeAllSources();
            dsm = null;
        }
    }

    public void setMessages(@NotNull MessagesServer messagesServer) {
        // A server that is already a ProcParametersMessagesServer is kept as is, so it is never
        // wrapped twice.
        messages = messagesServer instanceof ProcParametersMessagesServer
                ? (ProcParametersMessagesServer) messagesServer : new ProcParametersMessagesServer(messagesServer);
    }

    /**
     * Сообщения клиенту по идентификатору процесса; создаются при первом обращении.
     */
    public ProcParametersMessagesServer getMessages() throws ProcedureException {
        if (messages == null) {
            try {
                // The queue names and timeout come from the session, and the routing id is this
                // context's processId. Any exception, checked or not, becomes PROCEDURE_ERROR.
                messages = new ProcParametersMessagesServer(new MessagesImpl(sessionInstance.getQueueNameFromServer(),
                        sessionInstance.getQueueNameToServer(), processId, sessionInstance.getQueueTimeout()));
            } catch (Exception e) {
                throw new ProcedureException(ProcedureErrors.PROCEDURE_ERROR, e);
            }
        }
        return messages;
    }

    public void setInterpreter(Interpreter interpreter) throws ProcedureException {
        // The interpreter is stored before the setup below, so invoke uses it even when binding or
        // importing fails.
        this.interpreter = interpreter;
        try {
            // Binds this context as ctx and then imports every command path, so scripts in those
            // paths become callable by name. Any failure is reported as CANT_INIT_INTERPRETER.
            interpreter.set("ctx", this);
            for (String path : getCommandPaths()) {
                interpreter.getNameSpace().importCommands(path);
            }
        } catch (Exception e) {
            throw new ProcedureException(ProcedureErrors.CANT_INIT_INTERPRETER, e);
        }
    }

    private static List<String> getCommandPaths() {
        // With the default value, the string splits on ';' into /com/galsavex/wc/procedure/common/
        // and /com/galsavex/wc/procedure/rt/. StringTokenizer drops empty pieces, so a value like
        // "a;;b" yields two paths.
        String s = Config.getParameter("procedure.bsh.commandpath",
                "/com/galsavex/wc/procedure/common/" + ';' + "/com/galsavex/wc/procedure/rt/");
        List<String> res = new ArrayList<String>();
        for (StringTokenizer st = new StringTokenizer(s, ";"); st.hasMoreTokens(); ) {
            res.add(st.nextToken());
        }
        return res;
    }

    public Object[] showDialog(String dialogClass, Serializable data) throws ProcedureException {
        try {
            // Without a data context, the dialog still gets a DataContextSemantic built from this
            // context's model and bank ids, with the other four arguments null.
            return getMessages().askUIDialog(dialogClass, data, dataContext != null ? dataContext
                    : new DataContextSemantic(getModelId(), getBankId(), null, null, null, null));
        } catch (JMSException e) {
            throw new ProcedureException(ProcedureErrors.PROCEDURE_ERROR, e);
        }
    }

    /**
     * Вызвать процедуру: команду BeanShell с этим именем, а если ее нет - класс процедуры с
     * методом execute(ProcedureContext, Object[]).
     */
    public Object invoke(String procName, Object[] params) throws Exception {
        // A null params array is treated as no arguments, so both lookup paths see an empty array.
        Object[] args = params != null ? params : new Object[0];
        if (interpreter != null) {
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                // A null argument is matched as Object, since it has no runtime class. For
                // example, arguments ("x", null) give types (String, Object).
                types[i] = args[i] != null ? args[i].getClass() : Object.class;
            }
            BshMethod method = BshUtil.getMethod(interpreter, procName, types);
            // When no command matches, or no interpreter is set, control falls through to the
            // class lookup.
            if (method != null) {
                return method.invoke(args, interpreter);
            }
        }
        Class<?> procClass;
        try {
            // The first letter is upper-cased to form the class name, so "reportRun" becomes
            // ReportRun. An empty name throws StringIndexOutOfBoundsException here.
            procClass = getProcClass(Character.toUpperCase(procName.charAt(0)) + procName.substring(1));
        } catch (ClassNotFoundException e) {
            // Only a missing class becomes COMMAND_NOT_FOUND.
            throw new ProcedureException(ProcedureErrors.COMMAND_NOT_FOUND, new Object[]{procName});
        }
        // The class needs a public no-argument constructor and a public execute(ProcedureContext,
        // Object[]). Other reflection failures propagate as they are, and an exception thrown by
        // execute arrives wrapped in InvocationTargetException.
        Object proc = procClass.getConstructor().newInstance();
        return procClass.getMethod("execute", ProcedureContext.class, Object[].class).invoke(proc, this, args);
    }

    @Nullable
    public URL getResource(String name, String jarName) {
        // jarName is resolved as Class.getResource does: relative to this class's package unless
        // it starts with '/'. A jar that is not found gives null.
        URL jar = ProcedureContextImpl.class.getResource(jarName);
        if (jar == null) {
            return null;
        }
        try {
            URL url = new URL("jar:" + jar + "!/" + name);
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            // Caching is turned off so that getJarFile returns a JarFile owned by this call. It
            // can then be closed below without closing one shared through the URL cache.
            connection.setUseCaches(false);
            JarFile jarFile = connection.getJarFile();
            try {
                // The URL is returned only when the entry exists, and the JarFile is closed either
                // way.
                return connection.getJarEntry() != null ? url : null;
            } finally {
                jarFile.close();
            }
        } catch (MalformedURLException e) {
            // A bad URL, or any IOException while opening the archive or entry, gives null just as
            // a missing resource does.
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public List getUsedBeans() {
        // Lists only what was actually opened: the sources of a built data source manager and the
        // DBMS client if it was taken. The message server is not included.
        List<Object> res = new ArrayList<Object>();
        if (dsm != null) {
            res.addAll(dsm.getSources());
        }
        if (dbmsClient != null) {
            res.add(dbmsClient);
        }
        return res;
    }

    /**
     * Закрывает источники данных и соединение сообщений процесса.
     */
    public void cleanContext() {
        // Sources are closed first. The DBMS client reference is only dropped, not closed. The
        // messages field keeps the closed server, so a later getMessages returns that same object
        // instead of building a new one.
        closeDsm();
        dbmsClient = null;
        if (messages != null) {
            messages.close();
        }
    }
}
