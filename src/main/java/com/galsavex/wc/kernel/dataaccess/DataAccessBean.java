/*
 * Stateful session bean that runs queries for one bank on behalf of a session, holding the current
 * query, its parameters, a one-shot select list and the reader of the last query that returned
 * rows. A caller first calls one of the create methods, then one of the setQuery methods,
 * optionally adds parameters, conditions or restrictions, and calls execute. It then reads the
 * rows through getColumns, next or getCursor and releases them with closeRead or close. The
 * insert, update and delete helpers build the statement themselves and run BEFORE and AFTER
 * triggers around it. The lookup helpers build a SELECT, read it and always close the reader.
 * Transactions, locks and the actual SQL work are passed to a DDAQueryExecutor built in create.
 */
package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DDAPermission;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.dda.GroupDataSet;
import com.galsavex.wc.filtermodel.AddSqlProcessor;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.ProcParametersMessages;
import com.galsavex.wc.jms.messages.ProcParametersMessagesImpl;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;
import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UniqueKey;
import com.galsavex.wc.procedure.RecordDataContextAfter;
import com.galsavex.wc.procedure.RecordDataContextBefore;
import com.galsavex.wc.procedure.TriggerExecutor;
import com.galsavex.wc.procedure.context.common.TriggerAction;
import com.galsavex.wc.procedure.context.common.TriggerType;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;
import com.galsavex.wc.sqlmodel.errors.ExtraFuncException;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.sqlmodel.util.STW.STWFacade;
import com.galsavex.wc.util.BshException;
import com.galsavex.wc.util.BshUtil;
import com.galsavex.wc.util.CollectionUtil;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.constants.CalcRecordsCount;
import com.galsavex.wc.util.id.ProcessId;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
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
import javax.jms.JMSException;

import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DataAccessBean.
 * Поддержка выполнения SQL запросов.
 */

@Stateful
@Remote(DataAccessEjbRemoteInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/DataAccess/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(DataAccessEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/DataAccess/local")
// TODO ejb Нужно ли вообще ограничение по ролям ?
@SecurityDomain("galsavex")
@RolesAllowed({"geeuser"})
@AspectDomain("LongPassivation Stateful Bean")
public class DataAccessBean implements DataAccessEjbLocalInterface {

	// Injected by the container; used only to obtain this bean's own business proxies in
	// getRemoteObject and getLocalObject.
	@Resource
	private SessionContext sessionContext;

	// Checked in executeIntern when a security manager is installed. execute wraps the call in
	// doPrivileged, so on that path the stack check stops at this class's frame, while direct
	// callers of executeIntern are checked along their own call stack.
	private static final DDAPermission EXECUTE_INTERN = new DDAPermission("executeIntern");

	// Supplies the metamodel manager, the user name for USER parameters, and the queue names and
	// timeout used for parameter prompts.
	private SessionInstanceInterface sessionInstance;

	// Set in create from the session for bankId and used for every metadata lookup (SQL texts,
	// tables, banks, triggers).
	private transient MetaModelClientManager mmm;
	// Built on the first setQueryRestrictions call and reused for all later queries of this bean.
	private transient AddSqlProcessor asp;

	// Bank every query runs against; also handed to prompted parameters, AddSqlProcessor and
	// TriggerExecutor.
	private Object bankId;

	// Built by create; until then every delegating method fails with a NullPointerException
	// wrapped as DDAException code 0.
	private DDAQueryExecutor queryExecutor;

	// Replaced only when an execution returns a reader, and set to null by closeRead, so
	// getColumns, next and getCursor work on the last rows-returning query.
	private DDADataReader dataReader;

	// The query that executeIntern will run. Every setQuery overload replaces it, so addWhere and
	// setQueryRestrictions must be called after setQuery and before execute.
	private SQLQuery sqlQuery;
	// Caller values are copied in by setQueryParams, and executeIntern adds USER values and prompt
	// answers to the same map. Those additions stay for later executions of the same query, until
	// a setQuery call resets the map to null.
	private Map<String, Object> params;
	// Applies to a single execution: executeIntern clears it after a successful run.
	private Collection<String> selectAliases;
	// Null until getMessages first needs to prompt for parameters; after that the same object is
	// reused for every later prompt.
	@Nullable
	private ProcParametersMessages messages;
	// The initializer runs before create, so both executor constructors receive USER_PROCESS
	// unless setParentProcessId is called later. A messages object already created keeps the id it
	// was built with.
	private ProcessId processId;

	{
		// Инициализация ProcessId
		processId = MessageConsts.USER_PROCESS;
	}

	// Text added to the exceptions thrown by executeIntern. Each setQuery overload sets it, while
	// setQueryIntern leaves the previous text in place.
	private String queryInfo;

	{
		queryInfo = "";
	}

	// Fixed at create. It decides whether setQuery(SQLQuery) stores a clone and whether getCursor
	// reads rows here or hands back a proxy-based data set.
	private boolean local;

    // Must run before any other method. The metamodel manager is fetched outside the try, so a
    // failure there propagates as it is. Any failure while building the executor is rethrown as
    // CreateException with the original as cause.
    public void create(@NotNull SessionInstanceInterface sessionInstance, Object bankId, boolean local, @Nullable ConnectionSource connectionSource, @Nullable StatisticInterface statistic) throws CreateException {
		this.local = local;
		Log.getLogger(this).log(Level.FINER, "ENTRY"); // NON-NLS
		this.sessionInstance = sessionInstance;
		this.bankId = bankId;
		mmm = sessionInstance.getMetaModelManager(bankId);
		try {
			queryExecutor = new DDAQueryExecutor(sessionInstance, MetaUtil.getBank(bankId, mmm), processId,
					connectionSource, statistic);
		} catch (Throwable e) {
			CreateException createException = new CreateException();
			createException.initCause(e);
			throw createException;
		}
		Log.getLogger(this).log(Level.FINER, "RETURN"); // NON-NLS
	}

    // Same sequence as the other create, but the executor opens its own connection from the named
    // data source and optional JDBC properties, and the bank is resolved through
    // BankValue.getBank.
    public void create(@NotNull SessionInstanceInterface sessionInstance, Object bankId, boolean local, @NotNull String dataSourceName, @Nullable Properties jdbcConnectionProperties, @Nullable StatisticInterface statistic) throws CreateException {
		this.local = local;
		Log.getLogger(this).log(Level.FINER, "ENTRY"); // NON-NLS
		this.sessionInstance = sessionInstance;
		this.bankId = bankId;
		mmm = sessionInstance.getMetaModelManager(bankId);
		try {
			queryExecutor = new DDAQueryExecutor(sessionInstance, BankValue.getBank(bankId, mmm), processId,
					dataSourceName, jdbcConnectionProperties, statistic);
		} catch (Throwable e) {
			CreateException createException = new CreateException();
			createException.initCause(e);
			throw createException;
		}
		Log.getLogger(this).log(Level.FINER, "RETURN"); // NON-NLS
	}

	// Throwing from the pre-passivation callback means any container attempt to passivate this
	// instance fails with EJBException, so its reader and executor stay in memory.
	@PrePassivate
	public void pre() {
		throw new EJBException("Unable to passivate DataAccessBean"); // NON-NLS
	}

	// getCursor wraps this proxy in a GroupDataSet when the bean was created as non-local.
	public DataAccessEjbInterface getRemoteObject() {
		return (DataAccessEjbInterface) sessionContext
				.getBusinessObject(DataAccessEjbRemoteInterface.class);
	}

	public DataAccessEjbInterface getLocalObject() {
		return (DataAccessEjbInterface) sessionContext
				.getBusinessObject(DataAccessEjbLocalInterface.class);
	}

	public Object getBankId() {
		return bankId;
	}


    // Updates both the field and the executor, so it must follow create. Prompt messages already
    // created keep their old process id.
    public void setParentProcessId(@NotNull ProcessId processId) {
		this.processId = processId;
		getQueryExecutor().setProcessId(processId);
	}

    @NotNull
    private ProcParametersMessages getMessages() throws DDAException {
		// Created lazily on the first prompt, with the process id current at that moment and a new
		// id of its own. A JMS failure becomes UNHANDLED_EXCEPTION.
		if (messages == null) {
			try {
				messages = new ProcParametersMessagesImpl(sessionInstance.getQueueNameFromServer(),
						sessionInstance.getQueueNameToServer(),
						processId, ProcessId.newProcessId(), sessionInstance.getQueueTimeout());
			} catch (JMSException e) {
				throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
			}
		}
		return messages;
	}

	// Allowed for the anonymous role as well. Close failures are only logged at SEVERE, so removal
	// itself never fails because of them.
	@Remove
	@RolesAllowed({"geeuser", "geeanonymous"})
	public void remove() {
		Log.getLogger(this).log(Level.FINER, "ENTRY"); // NON-NLS
		try {
			close();
		} catch (Throwable e) {
			Log.getLogger(this).log(Level.SEVERE, "Closing error", e); // NON-NLS
		}
		Log.getLogger(this).log(Level.FINER, "RETURN"); // NON-NLS
	}

	// Delegates to the executor, which keeps this list.
	public List getUsedBeans() {
		return getQueryExecutor().getUsedBeans();
	}

	private MetaModelClientManager getMetaModelManager() {
		return mmm;
	}

	private DDAQueryExecutor getQueryExecutor() {
		return queryExecutor;
	}

    // Loads the stored query by id. The SQL type comes from the metamodel record, not from the
    // caller.
    public void setQuery(Object sqlId) throws DDAException {
		// The old query is dropped first. If the lookup fails, sqlQuery stays null and addWhere or
		// setQueryRestrictions then report SQL_QUERY_NOT_SET.
		sqlQuery = null;
		queryInfo = "sqlId = " + sqlId; // NON-NLS
		setQueryParams(null);
		try {
			SQLValue value = SQLValue.getSql(sqlId, getMetaModelManager());
			if (value == null) {
				throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "SqlID = " + sqlId); // NON-NLS
			}
			// The metamodel keeps the query as XML text; it is parsed into a fresh SQLQuery object
			// on every call.
			sqlQuery = WcDbmsFactory.getInstance().getXmlParser().parseQuery(value.getQuery());
			getQueryExecutor().setSQLType(value.getSqlLogicalType());
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			// A non-DDA failure, such as a parse error, is wrapped with error code 0.
			throw new DDAException(0, e);
		}
	}

	// Resolves the stored query by name and type. A null name is recorded as an empty string in
	// queryInfo, and the caller's sqlType, not the stored one, goes to the executor.
	public void setQuery(String sqlName, SqlLogicalType sqlType) throws DDAException {
		queryInfo = "sqlName = " + (sqlName == null ? "" : sqlName); // NON-NLS
		sqlQuery = null;
		setQueryParams(null);
		try {
			SQLValue value = SQLValue.getSqlByNameAndType(sqlName, sqlType,
					getMetaModelManager());
			if (value == null) {
				throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "SqlName = "
						+ sqlName + ", SqlType = " + sqlType); // NON-NLS 2
			}
			sqlQuery = WcDbmsFactory.getInstance().getXmlParser().parseQuery(value.getQuery());
			getQueryExecutor().setSQLType(sqlType);
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

    public void setQuery(SQLRoot root) throws DDAException {
		// The root's helpers act on its first query; that one is run.
		setQuery(root == null || root.sqlQueryList == null || root.sqlQueryList.isEmpty() ? null : root.sqlQueryList.get(0));
	}

    // Takes a ready query object. The SQL type is always set to Procedure, and queryInfo becomes
    // the query text, or "<Empty SQL>" for null.
    public void setQuery(SQLQuery query) throws DDAException {
		queryInfo = ""; // NON-NLS
		try {
			setQueryParams(null);
			// In a local call the object is shared with the caller, so it is cloned. Later
			// addWhere or parameter substitution then cannot change the caller's object, and the
			// caller's edits cannot change this one. Remote calls already receive a serialized
			// copy.
			if (local) {
				sqlQuery = query != null ? query.clone() : null;
			} else {
				sqlQuery = query;
			}
			queryInfo = sqlQuery != null ? sqlQuery.toString() : "<Empty SQL>"; // NON-NLS
			getQueryExecutor().setSQLType(SqlLogicalType.Procedure);
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// Unlike the setQuery overloads, this one neither clones the query nor resets params or
	// queryInfo, so values and description from the previous query carry over.
	public void setQueryIntern(SQLQuery query, SqlLogicalType sqlType) throws DDAException {
		try {
			sqlQuery = query;
			getQueryExecutor().setSQLType(sqlType);
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

    // Returns the stored object itself, including any conditions added by addWhere.
    public SQLQuery getQuery() throws DDAException {
		return sqlQuery;
	}

	// The map is copied so that values later added by executeIntern never appear in the caller's
	// map. Null clears all parameters.
	public void setQueryParams(Map<String, Object> params) throws DDAException {
		try {
			if (params == null) {
				this.params = null;
			} else {
				this.params = new HashMap<String, Object>(params);
			}
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	public Map<String, Object> getQueryParams() throws DDAException {
		return params;
	}

	// Copied for the same reason as the parameters. Null passes no alias list to the executor.
	public void setSelectList(Collection<String> aliases) throws DDAException {
		if (aliases == null) {
			selectAliases = null;
		} else {
			selectAliases = new ArrayList<String>(aliases);
		}
	}

	// Adds a condition to the current query, joined by the logical operator logop.
	// ExtraFuncException becomes ERROR_SQL_GENERATE and any other failure becomes code 0.
	public void addWhere(int logop, SQLElement condition) throws DDAException {
		try {
			if (sqlQuery == null) {
				throw new DDAException(DDAErrors.SQL_QUERY_NOT_SET);
			}
			ExtraFunc.addWhere(sqlQuery, logop, condition);
		} catch (DDAException e) {
			throw e;
		} catch (ExtraFuncException e) {
			throw new DDAException(DDAErrors.ERROR_SQL_GENERATE, e);
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// The null check sits outside the try so that SQL_QUERY_NOT_SET is not re-wrapped by the catch
	// below, which turns any exception, a DDAException from process included, into
	// ERROR_SQL_GENERATE.
	public void setQueryRestrictions(@Nullable AddSqlValue addSqlValue) throws DDAException {
		if (sqlQuery == null) {
			throw new DDAException(DDAErrors.SQL_QUERY_NOT_SET);
		}
		try {
			if (asp == null) {
				asp = new AddSqlProcessor(sessionInstance, bankId);
			}
			asp.process(sqlQuery, addSqlValue);
		} catch (Exception e) {
			throw new DDAException(DDAErrors.ERROR_SQL_GENERATE, e);
		}
	}

	// Runs the current query without counting records.
	public void execute() throws DDAException {
		try {
			execute(CalcRecordsCount.None);
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// Runs executeIntern with needUi set and the other flags at their defaults, inside a
	// privileged block so the EXECUTE_INTERN check is made against this class.
	public void execute(final CalcRecordsCount calcCount) throws DDAException {
		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
				public Object run() throws DDAException {
					executeIntern(true, calcCount);
					return null;
				}
			});
		} catch (PrivilegedActionException e) {
			// Only a DDAException thrown by the action is passed on as it is; any other checked
			// failure becomes UNHANDLED_EXCEPTION.
			Throwable ex = e.getCause();
			if (ex instanceof DDAException) {
				throw (DDAException) ex;
			} else {
				throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
			}
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// Shorthand with no catalog, server and VPD flags on and no reserved fields.
	public void executeIntern(boolean needUi, CalcRecordsCount calcCount) throws DDAException {
		executeIntern(needUi, false, true, true, null, calcCount);
	}

	// Same as the UI variant, but with no UI and the catalog flag on.
	public void executeInternVpd(CalcRecordsCount calcCount) throws DDAException {
		executeIntern(false, true, true, true, null, calcCount);
	}

	// Turns off every flag and skips record counting.
	public void executeInternZip() throws DDAException {
		executeIntern(false, false, false, false, null, CalcRecordsCount.None);
	}

	// Checks permission, collects the query's question parameters and fills in missing ones. USER
	// parameters get the session user name; the others are prompted for in one round. Values are
	// then substituted, a previous reader is closed if the new query returns a cursor, the query
	// runs, and the new reader is kept.
	public void executeIntern(boolean needUi, boolean needCatalog, boolean needServer,
							  boolean needVpd, Collection<TableFieldValue> reservedTableFields,
							  CalcRecordsCount calcCount)
			throws DDAException {
		try {
			// Without a security manager no check is made; a denied check becomes PERMISSION_DENIED.
			SecurityManager securityManager = System.getSecurityManager();
			if (securityManager != null) {
				securityManager.checkPermission(EXECUTE_INTERN);
			}
		} catch (AccessControlException e) {
			throw new DDAException(DDAErrors.PERMISSION_DENIED);
		}
		try {
			boolean processFlag = false;
			List questions;
			try {
				questions = STWFacade.getQuestionParameterList(sqlQuery);
			} catch (Exception e) {
				DDAException dda = new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e.getMessage());
				dda.initCause(e);
				throw dda;
			}
			if (questions != null && !questions.isEmpty()) {
				for (Object question : questions) {
					SQLParameter p = (SQLParameter) question;
					// A parameter the caller already supplied, or one filled by an earlier run, is
					// neither prompted for nor overwritten.
					if (params == null || !params.containsKey(p.getParamName())) {
						if (p.getType() == SQLParameter.Type.USER) {
							if (params == null) {
								params = new HashMap<String, Object>();
							}
							params.put(p.getParamName(), sessionInstance.getUserName());
						} else {
							processFlag = true;
							// The double cast goes through Object so the parameter's prompt
							// description can be cast to ProcParameter.
							ProcParameter pp = (ProcParameter) (Object) p.getProcParameter();
							pp.setBankId(bankId);
							BankValue bankValue = BankValue.getBank(bankId, mmm);
							if (bankValue != null) {
								pp.setModelId(bankValue.getModelId());
							}
							// A string default starting with "=" is a script. The text after the
							// "=" is evaluated with BshUtil and its String.valueOf result becomes
							// the default; an evaluation error is only logged at WARNING.
							Object def = pp.getDefaultValue();
							if (def != null) {
								if (def instanceof String) {
									String s = (String) def;
									if (s.startsWith("=")) { // NON-NLS
										Object eval = null;
										try {
											eval = BshUtil.eval(s.substring(1));
										} catch (BshException ex) {
											Log.getLogger(this).log(Level.WARNING, ex.getMessage(), ex);
										}
										pp.setDefaultValue(String.valueOf(eval));
									}
								}
							}
							pp.set(false, true);
							// Parameters are only queued here; all of them are asked in the single
							// askParameters call after the loop.
							getMessages().addProcParameter(pp);
						}
					}
				}
				if (processFlag) {
					Map newAnswers;
					try {
						newAnswers = getMessages().askParameters();
					} catch (JMSException e) {
						DDAException dda = new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e.getMessage());
						dda.initCause(e);
						throw dda;
					}
					// A null answer set stops execution with USER_CANCEL_PARAMS.
					if (newAnswers == null) {
						throw new DDAException(DDAErrors.USER_CANCEL_PARAMS);
					} else {
						if (params == null) {
							// Answers are merged into params, so a later run of the same query
							// finds them there and does not prompt again.
							params = new HashMap<String, Object>(newAnswers);
						} else {
							params.putAll(newAnswers);
						}
					}
				}
			}
			// Substitution is skipped when no values exist, which leaves any question parameters
			// unresolved in the query.
			if ((params != null) && (params.size() > 0)) {
				try {
					STWFacade.replaceSQLParameters(sqlQuery, params);
				} catch (STWException e) {
					throw new DDAException(DDAErrors.CANT_SET_SQL_QUERY_PARAMS, e);
				}
			}
			// Only a cursor-returning query closes the previous reader first. Otherwise a running
			// insert or update would lose rows still being read.
			if (getQueryExecutor().isQueryReturnsCursor(sqlQuery)) {
				closeRead();
			}
			DDADataReader reader = getQueryExecutor().execute(sqlQuery, selectAliases, reservedTableFields,
					needUi, needCatalog, needServer, needVpd, calcCount);
			// An insert, update or delete gives no reader and leaves the current one to be read on
			// and closed as before.
			if (reader != null) {
				dataReader = reader;
			}
			// Reached only on success, so a failed run keeps the select list for a retry.
			selectAliases = null;
		} catch (DDAException e) {
			// USER_CANCEL_PARAMS (no answers came back from the parameter prompt) passes through unchanged
			// so callers can recognise it. Every other DDAException is wrapped with the query
			// description under ERROR_SQL_EXECUTE.
			if (e.getErrorCode() == DDAErrors.USER_CANCEL_PARAMS) {
				throw e;
			}
			// Example: a CANT_SET_SQL_QUERY_PARAMS failure on a query loaded by id 7 comes back as
			// ERROR_SQL_EXECUTE carrying "sqlId = 7" and the original as cause.
			throw new DDAException(queryInfo, DDAErrors.ERROR_SQL_EXECUTE, e);
		} catch (Throwable e) {
			// Non-DDA failures are also printed to standard error before being wrapped as
			// UNHANDLED_EXCEPTION with queryInfo.
			e.printStackTrace();
			throw new DDAException(queryInfo, DDAErrors.UNHANDLED_EXCEPTION, e);
		}
	}

	// Delegates to the executor.
	public int getRowCount() throws DDAException {
		try {
			return getQueryExecutor().getRowCount();
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// Column names of the current reader; SELECT_QUERY_WAS_NOT_EXECUTED if no reader is held.
	public String[] getColumns() throws DDAException {
		try {
			if (dataReader == null) {
				throw new DDAException(DDAErrors.SELECT_QUERY_WAS_NOT_EXECUTED);
			}
			return dataReader.getColumns();
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// Passes rowCount to the current reader and leaves the reader open, so repeated calls continue
	// through the same result; lookUp uses next(1) to fetch its first row.
	public DataSet next(int rowCount) throws DDAException {
		try {
			if (dataReader == null) {
				throw new DDAException(DDAErrors.SELECT_QUERY_WAS_NOT_EXECUTED);
			}
			return dataReader.readData(rowCount);
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// A local caller gets the reader's data directly. A remote caller gets a GroupDataSet built on
	// this bean's remote proxy, so rows are fetched through the proxy.
	public DataSet getCursor() throws DDAException {
		if (this.local) {
			return getLocalCursor();
		} else {
			return new GroupDataSet(getRemoteObject());
		}
	}

	// Reads through readData() without a row count; lookUpList uses it regardless of the local
	// flag.
	private DataSet getLocalCursor() throws DDAException {
		try {
			if (dataReader == null) {
				throw new DDAException(DDAErrors.SELECT_QUERY_WAS_NOT_EXECUTED);
			}
			return dataReader.readData();
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

    // Valid right after an insert; insert reads it before running AFTER triggers. Every failure, a
    // DDAException included, is wrapped with code 0.
    public Object getLastInsertedPK() throws DDAException {
		try {
			return getQueryExecutor().getLastInsertedPK();
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// The table name is put into a field object, and protectedFields is carried by its archive
	// flag.
	@NotNull
	public Collection<TableFieldValue> getTableFields(@NotNull String tableName, boolean protectedFields)
			throws DDAException {
		SQLField field = new SQLField(tableName, false);
		field.setArchive(protectedFields);
		return getQueryExecutor().getTableFields(field, true);
	}

	// The reader is closed before the executor. If closing the reader throws, the exception leaves
	// here before the executor is closed.
	public void close() throws DDAException {
		try {
			closeRead();
			getQueryExecutor().close();
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// The reader reference is cleared even when close fails. A broken reader is therefore never
	// closed twice, and getColumns or next then report SELECT_QUERY_WAS_NOT_EXECUTED.
	public void closeRead() throws DDAException {
		try {
			if (dataReader != null) {
				dataReader.close();
			}
		} catch (Throwable e) {
			throw new DDAException(0, e);
		} finally {
			dataReader = null;
		}
	}

	// Transaction calls go straight to the executor; only non-DDA failures are wrapped with code
	// 0.
	public void beginTransaction() throws DDAException {
		try {
			getQueryExecutor().beginTransaction();
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	public void commit() throws DDAException {
		try {
			getQueryExecutor().commit();
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	public void rollback() throws DDAException {
		try {
			getQueryExecutor().rollback();
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// Unlike the other transaction methods, every failure here is wrapped with code 0, a
	// DDAException included.
	public boolean isTransaction() throws DDAException {
		try {
			return getQueryExecutor().isTransaction();
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}
	//============================================================================================================================================================
	// convenience methods
	//============================================================================================================================================================

	public Object insertPk(String pkField, Map<String, Object> values) throws DDAException {
		// Resolves the table from its primary-key field name. A DDAException passes through; any
		// other exception is wrapped with code 32 and a message listing the values.
		try {
			return insert(MetaUtil.getTableByPkName(pkField, mmm), values);
		} catch (DDAException e) {
			throw e;
		} catch (Exception e) {
			throw new DDAException("insert pkField = " + pkField + " values = " + values, // NON-NLS 1
					32, e);
		}
	}

	public Object insertTable(String tableName, Map<String, Object> values) throws DDAException {
		try {
			// Same as insertPk, but the table is resolved by its name.
			return insert(MetaUtil.getTableByName(tableName, mmm), values);
		} catch (DDAException e) {
			throw e;
		} catch (Exception e) {
			throw new DDAException("insert tableName = " + tableName + " values = " + values, // NON-NLS 1
					32, e);
		}
	}

	// Replaces the bean's current query and parameters with a generated INSERT, so a query set
	// earlier must be set again afterwards. Returns the key reported by the executor.
	public Object insert(TableValue table, Map<String, Object> values) throws Exception {
		// Field names are matched through a map from CollectionUtil.tryMapIgnoreCase; the triggers
		// and the fact-descriptor lookup use this map.
		Map<String, Object> ciValues = CollectionUtil.tryMapIgnoreCase(values);
		TriggerExecutor tgExec = getTriggerExecutor(table, ciValues);
		tgExec.init(this, TriggerAction.INSERT, null);
		// BEFORE triggers get the values keyed by field id and may change them. Their result,
		// turned back into field names, is what gets inserted.
		if (!tgExec.getBefore().isEmpty()) {
			RecordDataContextBefore ctx = new RecordDataContextBefore(null,
					MetaUtil.fieldName2id(table, ciValues));
			tgExec.executeTrigger(TriggerType.BEFORE, ctx);
			ciValues = MetaUtil.fieldId2name(table, ctx.getChangeValues());
		}
		SQLInsert sql = new SQLInsert();
		assignValues(sql, table, ciValues);
		setQuery(sql);
		execute();
		Object pk = getLastInsertedPK();
		// AFTER triggers get the new key and the values actually written, again keyed by field id.
		if (!tgExec.getAfter().isEmpty()) {
			tgExec.executeTrigger(TriggerType.AFTER,
					new RecordDataContextAfter(pk, MetaUtil.fieldName2id(table, ciValues)));
		}
		return pk;
	}

	// The pk field name picks the table. Non-DDA failures are wrapped as ERROR_SQL_EXECUTE with
	// values and key in the message.
	public void updatePk(String pkField, Map<String, Object> values, Object pk) throws DDAException {
		try {
			update(MetaUtil.getTableByPkName(pkField, mmm), values, pk);
		} catch (DDAException e) {
			throw e;
		} catch (Exception e) {
			throw new DDAException("update pkField = " + pkField + " values = " + values // NON-NLS 1
					+ " pk = " + pk, DDAErrors.ERROR_SQL_EXECUTE, e);
		}
	}

	// Same as updatePk, but the table is found by name.
	public void updateTable(String tableName, Map<String, Object> values, Object pk) throws DDAException {
		try {
			update(MetaUtil.getTableByName(tableName, mmm), values, pk);
		} catch (DDAException e) {
			throw e;
		} catch (Exception e) {
			throw new DDAException("update tableName = " + tableName + " values = " + values // NON-NLS 1
					+ " pk = " + pk, DDAErrors.ERROR_SQL_EXECUTE, e);
		}
	}

	// Same trigger sequence as insert. The UPDATE is restricted by an equality on the table's
	// primary-key field, and the given pk is returned unchanged.
	public Object update(TableValue table, Map<String, Object> values, Object pk) throws Exception {
		Map<String, Object> ciValues = CollectionUtil.tryMapIgnoreCase(values);
		TriggerExecutor tgExec = getTriggerExecutor(table, ciValues);
		tgExec.init(this, TriggerAction.UPDATE, pk);
		if (!tgExec.getBefore().isEmpty()) {
			RecordDataContextBefore ctx = new RecordDataContextBefore(pk,
					MetaUtil.fieldName2id(table, ciValues));
			tgExec.executeTrigger(TriggerType.BEFORE, ctx);
			ciValues = MetaUtil.fieldId2name(table, ctx.getChangeValues());
		}
		SQLUpdate sql = new SQLUpdate();
		assignValues(sql, table, ciValues);
		TableFieldValue pkField = MetaUtil.getPkFieldByTable(table);
		// Example: a key field named ID and pk 15 give the condition ID = 15, so only that row is
		// changed.
		sql.setWhere(GenerateNodes.genFieldEqualConst(pkField.getName(), pk));
		setQuery(sql);
		execute();
		if (!tgExec.getAfter().isEmpty()) {
			tgExec.executeTrigger(TriggerType.AFTER,
					new RecordDataContextAfter(pk, MetaUtil.fieldName2id(table, ciValues)));
		}
		return pk;
	}

	// Resolves the table by key field name; non-DDA failures are wrapped with code 32.
	public void deletePk(String pkField, Object pk) throws DDAException {
		try {
			delete(MetaUtil.getTableByPkName(pkField, mmm), pk);
		} catch (DDAException e) {
			throw e;
		} catch (Exception e) {
			throw new DDAException("delete pkField = " + pkField + " pk = " + pk, // NON-NLS 1
					32, e);
		}
	}

	// Same as deletePk, but the table is found by name.
	public void deleteTable(String tableName, Object pk) throws DDAException {
		try {
			delete(MetaUtil.getTableByName(tableName, mmm), pk);
		} catch (DDAException e) {
			throw e;
		} catch (Exception e) {
			throw new DDAException("delete tableName = " + tableName + " pk = " + pk, // NON-NLS 1
					32, e);
		}
	}

	// No values exist for a delete, so the fact descriptor is chosen with null values. BEFORE
	// triggers get only the key, and any changes they make are not read.
	public Object delete(TableValue table, Object pk) throws Exception {
		TriggerExecutor tgExec = getTriggerExecutor(table, null);
		tgExec.init(this, TriggerAction.DELETE, pk);
		if (!tgExec.getBefore().isEmpty()) {
			RecordDataContextBefore ctx = new RecordDataContextBefore(pk, null);
			tgExec.executeTrigger(TriggerType.BEFORE, ctx);
		}
		SQLDelete sql = new SQLDelete();
		sql.setTable(table.getName());
		TableFieldValue pkField = MetaUtil.getPkFieldByTable(table);
		sql.setWhere(GenerateNodes.genFieldEqualConst(pkField.getName(), pk));
		setQuery(sql);
		execute();
		if (!tgExec.getAfter().isEmpty()) {
			tgExec.executeTrigger(TriggerType.AFTER,
					new RecordDataContextAfter(pk, null));
		}
		return pk;
	}

	// Each map entry becomes one field-value pair of the statement, in the map's iteration order.
	private void assignValues(SQLQuery sql, TableValue table, Map<String, Object> values) {
		sql.setTable(table.getName());
		for (Map.Entry<String, Object> entry: values.entrySet()) {
			sql.addRecord(entry.getKey(), entry.getValue());
		}
	}

    // The model id comes from the bank, and the fact descriptor is chosen from the table and the
    // row values, so different values can select different triggers.
    @NotNull
    private TriggerExecutor getTriggerExecutor(TableValue table, Map<String, Object> values) throws Exception {
		MetaModelClientManager mmm = getMetaModelManager();
		int modelId = MetaUtil.getBank(bankId, mmm).getModelId();
		FactDscrValue fd = MetaUtil.getFdByTableAndValues(table, modelId, mmm, values);
		return new TriggerExecutor(sessionInstance, mmm, modelId, bankId, table, null, fd);
	}

	// Text recorded by the last setQuery call.
	public String getQueryInfo() {
		return queryInfo;
	}

	//============================================================================================================================================================
	// lookUp convenience methods
	//============================================================================================================================================================

    private void prepareLookup(String[] selectExpr, String group, String table, SQLWhere where, SQLOrder order) throws DDAException {
		// With group null the fields are selected as written. Otherwise each one is wrapped in a
		// function named by group; for example group "MAX" and fields A, B give MAX(A), MAX(B).
		SQLSelect sql = new SQLSelect();
		sql.addTable(table);
		if (group == null) {
			sql.addSelectFields(selectExpr);
		} else {
			for (String field: selectExpr) {
				SQLField sqlField = new SQLField(null, field);
				SQLFunc sqlFunc = new SQLFunc(group, new SQLElement[] {sqlField});
				sql.addSelectExpressions(new SQLElement[] {sqlFunc});
			}
		}
		sql.setWhere(where);
		sql.setOrder(order);
		// Lookups go through setQuery, so they also replace the bean's current query and
		// parameters.
		setQuery(sql);
		execute();
	}

	// Splits selectExpr on commas with any whitespace around them ("a , b" becomes a and b) and
	// reads one row. A single field returns its value, several return an Object[] in field order,
	// and no row returns null.
	@Nullable
	public Object lookUp(@NotNull String selectExpr, @Nullable String group, @NotNull String table, @Nullable SQLWhere where, @Nullable SQLOrder order) throws DDAException {
		try {
			String[] fields = selectExpr.split("\\s*,\\s*"); // NON-NLS
			prepareLookup(fields, group, table, where, order);
			// next(1) fetches only the first row; the remaining rows are discarded by closeRead in
			// finally.
			DataSet ds = next(1);
			if (ds.next()) {
				if (fields.length == 1) {
					return ds.getField(0);
				} else {
					Object[] result = new Object[fields.length];
					for (int i = 0; i < fields.length; i++) {
						result[i] = ds.getField(fields[i]);
					}
					return result;
				}
			}
			return null;
		} catch (DDAException e) {
			// DDAException пробрасываем как есть, чтобы не оборачивать дважды
			throw e;
		} catch (Throwable e) {
			throw new DDAException(DDAErrors.ERROR_SQL_EXECUTE, e);
		} finally {
			// Runs on success and failure alike, so a lookup never leaves a reader open.
			closeRead();
		}
	}

	// No ordering.
	@Nullable
	public Object lookUp(@NotNull String selectExpr, @Nullable String group, @NotNull String table, @Nullable SQLWhere where) throws DDAException {
		return lookUp(selectExpr, group, table, where, null);
	}

	@Nullable
	public Object lookUp(@NotNull String selectExpr, @Nullable String group, @NotNull String table) throws DDAException {
		// The cast picks the SQLWhere overload; a bare null would be ambiguous between the
		// SQLWhere and SQLElement overloads.
		return lookUp(selectExpr, group, table, (SQLWhere)null);
	}

	// No grouping function.
	@Nullable
	public Object lookUp(@NotNull String selectExpr, @NotNull String table, @Nullable SQLWhere where) throws DDAException {
		return lookUp(selectExpr, null, table, where);
	}

	// Parses uniqueKey and finds the table by its key part. A nonzero alter type adds an equality
	// on the table's inner-type field, ANDed with any given condition. Example: alter type 3 with
	// condition C gives C AND field = 3.
	@Nullable
	public Object lookUpByPK(@NotNull String selectExpr, @Nullable String group, @NotNull String uniqueKey, @Nullable SQLWhere where, @Nullable SQLOrder order) throws DDAException {
		try {
			UniqueKey pk = new UniqueKey(uniqueKey);
			TableValue table = TableValue.getTableByPkName(pk.getTableKey(), getMetaModelManager());
			if (table == null) {
				// The MetaException is not a DDAException, so the catch below wraps it with code
				// 0.
				throw new MetaException(1262, new Object[]{uniqueKey});
			}
			if (pk.getAlterType() != 0) {
				TableFieldValue alterField = table.getInnerTypeTableField();
				if (alterField == null) {
					throw new MetaException("Alter code specified but alter field not found", MetaErrors.SYSTEM_AGREEMENTS); // NON-NLS
				}
				SQLExpression expression = GenerateNodes.genFieldEqualConst(alterField.getName(), pk.getAlterType());
				if (where == null) {
					where = new SQLWhere(expression);
				} else {
					where = new SQLWhere(GenerateNodes.addExpressionAnd(where.getElement(), expression));
				}
			}
			// Every lookup failure from here, being a DDAException, passes through unchanged.
			return lookUp(selectExpr, group, table.getName(), where, order);
		} catch (DDAException e) {
			// DDAException пробрасываем как есть, чтобы не оборачивать дважды
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	@Nullable
	public Object lookUpByPK(@NotNull String selectExpr, @Nullable String group, @NotNull String uniqueKey, @Nullable SQLWhere where) throws DDAException {
		return lookUpByPK(selectExpr, group, uniqueKey, where, null);
	}

	@Nullable
	public Object lookUpByPK(@NotNull String selectExpr, @NotNull String uniqueKey, @Nullable SQLWhere where) throws DDAException {
		return lookUpByPK(selectExpr, null, uniqueKey, where);
	}

	// Wraps a bare condition in a SQLWhere; null stays null.
	@Nullable
	public Object lookUp(@NotNull String selectExpr, @Nullable String group, @NotNull String table, @Nullable SQLElement where, @Nullable SQLOrder order) throws DDAException {
		return lookUp(selectExpr, group, table, where == null ? null : new SQLWhere(where), order);
	}

	@Nullable
	public Object lookUp(@NotNull String selectExpr, @Nullable String group, @NotNull String table, @Nullable SQLElement where) throws DDAException {
		return lookUp(selectExpr, group, table, where == null ? null : new SQLWhere(where));
	}

	@Nullable
	public Object lookUp(@NotNull String selectExpr, @NotNull String table, @Nullable SQLElement where) throws DDAException {
		return lookUp(selectExpr, table, where == null ? null : new SQLWhere(where));
	}

	// No condition, grouping or ordering.
	@Nullable
	public Object lookUp(@NotNull String selectExpr, @NotNull String table) throws DDAException {
		return lookUp(selectExpr, table, (SQLWhere)null);
	}

	// The SQLElement overloads of lookUpByPK wrap the condition in a SQLWhere and delegate.
	@Nullable
	public Object lookUpByPK(@NotNull String selectExpr, @Nullable String group, @NotNull String uniqueKey, @Nullable SQLElement where, @Nullable SQLOrder order) throws DDAException {
		return lookUpByPK(selectExpr, group, uniqueKey, where == null ? null : new SQLWhere(where), order);
	}

	@Nullable
	public Object lookUpByPK(@NotNull String selectExpr, @Nullable String group, @NotNull String uniqueKey, @Nullable SQLElement where) throws DDAException {
		return lookUpByPK(selectExpr, group, uniqueKey, where == null ? null : new SQLWhere(where));
	}

	@Nullable
	public Object lookUpByPK(@NotNull String selectExpr, @Nullable String group, @NotNull String uniqueKey) throws DDAException {
		return lookUpByPK(selectExpr, group, uniqueKey, (SQLWhere)null);
	}

	@Nullable
	public Object lookUpByPK(@NotNull String selectExpr, @NotNull String uniqueKey, @Nullable SQLElement where) throws DDAException {
		return lookUpByPK(selectExpr, uniqueKey, where == null ? null : new SQLWhere(where));
	}

	// No condition and no grouping.
	@Nullable
	public Object lookUpByPK(@NotNull String selectExpr, @NotNull String uniqueKey) throws DDAException {
		return lookUpByPK(selectExpr, uniqueKey, (SQLWhere)null);
	}

	// The lookUpList and lookUpListByPK overloads up to the SQLWhere versions only fill in null
	// defaults and wrap conditions.
	@NotNull
    public List<Object> lookUpList(@NotNull String selectExpr, @NotNull String table, @Nullable SQLElement where) throws DDAException {
		return lookUpList(selectExpr, null, table, where, null);
	}

	@NotNull
    public List<Object> lookUpList(@NotNull String selectExpr, @Nullable String group, @NotNull String table, @Nullable SQLElement where) throws DDAException {
		return lookUpList(selectExpr, group, table, where, null);
	}

	@NotNull
    public List<Object> lookUpList(@NotNull String selectExpr, @Nullable String group, @NotNull String table, @Nullable SQLElement where, @Nullable SQLOrder order) throws DDAException {
		return lookUpList(selectExpr, group, table, where == null ? null : new SQLWhere(where), order);
	}

	@NotNull
    public List<Object> lookUpListByPK(@NotNull String selectExpr, @NotNull String uniqueKey, @Nullable SQLElement where) throws DDAException {
		return lookUpListByPK(selectExpr, null, uniqueKey, where, null);
	}

	@NotNull
    public List<Object> lookUpListByPK(@NotNull String selectExpr, @Nullable String group, @NotNull String uniqueKey, @Nullable SQLElement where) throws DDAException {
		return lookUpListByPK(selectExpr, group, uniqueKey, where, null);
	}

	@NotNull
    public List<Object> lookUpListByPK(@NotNull String selectExpr, @Nullable String group, @NotNull String uniqueKey, @Nullable SQLElement where, @Nullable SQLOrder order) throws DDAException {
		return lookUpListByPK(selectExpr, group, uniqueKey, where == null ? null : new SQLWhere(where), order);
	}

	// Like lookUp, but it reads every row through getLocalCursor rather than getCursor, so the
	// whole result is gathered here even for a remote bean.
	@NotNull
    public List<Object> lookUpList(@NotNull String selectExpr, @Nullable String group, @NotNull String table, @Nullable SQLWhere where, @Nullable SQLOrder order) throws DDAException {
		try {
			String[] fields = selectExpr.split("\\s*,\\s*"); // NON-NLS
			prepareLookup(fields, group, table, where, order);

			// читаем все строки напрямую через локальный курсор
			DataSet ds = getLocalCursor();
			List result = new ArrayList();
			// A single field gives a list of plain values, several give one Object[] per row; no
			// rows gives an empty list, never null.
			if (fields.length == 1) {
				while (ds.next()) {
					result.add(ds.getField(0));
				}
			} else {
				while (ds.next()) {
					Object[] resultRow = new Object[fields.length];
					for (int i = 0; i < fields.length; i++) {
						resultRow[i] = ds.getField(fields[i]);
					}
					result.add(resultRow);
				}
			}
			return result;
		} catch (DDAException e) {
			// DDAException пробрасываем как есть, чтобы не оборачивать дважды
			throw e;
		} catch (Throwable e) {
			throw new DDAException(DDAErrors.ERROR_SQL_EXECUTE, e);
		} finally {
			// The reader is released after all rows are copied, even if reading fails.
			closeRead();
		}
	}

	// Key parsing and alter-type condition as in lookUpByPK, followed by the list read.
	@NotNull
    public List<Object> lookUpListByPK(@NotNull String selectExpr, @Nullable String group, @NotNull String uniqueKey, @Nullable SQLWhere where, @Nullable SQLOrder order) throws DDAException {
		try {
			UniqueKey pk = new UniqueKey(uniqueKey);
			TableValue table = TableValue.getTableByPkName(pk.getTableKey(), getMetaModelManager());
			if (table == null) {
				throw new MetaException(1262, new Object[]{uniqueKey});
			}
			if (pk.getAlterType() != 0) {
				TableFieldValue alterField = table.getInnerTypeTableField();
				if (alterField == null) {
					throw new MetaException("Alter code specified but alter field not found", MetaErrors.SYSTEM_AGREEMENTS); // NON-NLS
				}
				SQLExpression expression = GenerateNodes.genFieldEqualConst(alterField.getName(), pk.getAlterType());
				if (where == null) {
					where = new SQLWhere(expression);
				} else {
					where = new SQLWhere(GenerateNodes.addExpressionAnd(where.getElement(), expression));
				}
			}
			return lookUpList(selectExpr, group, table.getName(), where, order);
		} catch (DDAException e) {
			// DDAException пробрасываем как есть, чтобы не оборачивать дважды
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// Arguments go to the executor unchanged; the returned object identifies the lock and is what
	// unlockTable expects.
	public Object lockTable(String tableName, boolean nowait, int timeout, int dsPoolSource)
			throws DDAException {
		try {
			return getQueryExecutor().lockTable(tableName, nowait, timeout, dsPoolSource);
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}

	// Releases a lock returned by lockTable; non-DDA failures are wrapped with code 0.
	public void unlockTable(Object oLock)
			throws DDAException {
		try {
			getQueryExecutor().unlockTable(oLock);
		} catch (DDAException e) {
			throw e;
		} catch (Throwable e) {
			throw new DDAException(0, e);
		}
	}


}
