/*
 * Holds the parameters and coordinate reference systems of one bank for a single client session.
 * Reads of parameters go through getBankParams, which starts from the defaults in
 * BankParamConstant, overlays the rows of the bank's parameter table and caches the result. Writes
 * choose between INSERT, UPDATE and DELETE from the cached set of stored names, then drop the
 * value cache so the next read reloads it. CRS lists and lookup maps are built lazily from the
 * list CrsFactory returns, and every CRS change clears all of them. create must run before any
 * other call, since the session, model and bank id come only from it.
 */
package com.galsavex.wc.kernel.bankparams;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.SimpleCoordinate;
import com.galsavex.wc.jdbc.CrsCalculator;
import com.galsavex.wc.jdbc.WcDbms;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jdbc.exceptions.DbmsException;
import com.galsavex.wc.jms.messages.MessageException;
import com.galsavex.wc.jms.messages.MessagesImpl;
import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.jms.messages.MessagesStopgap;
import com.galsavex.wc.jms.messages.Progress;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.procedure.context.ProcParametersMessagesServer;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_Null;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.util.HashMapString;
import com.galsavex.wc.util.HashSetString;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.SerializabledUnmodifiableList;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.constants.CalcRecordsCount;
import com.galsavex.wc.util.format.DoubleFormat;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.util.io.DirectBAOS;
import com.galsavex.wc.util.io.Read2Write;
import com.galsavex.wc.wcexception.WCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.ParseException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The container serializes calls on one instance, so the lazy caches below are filled and cleared
 * without concurrent access from this bean.
 */
@Stateful
@SerializedConcurrentAccess
@Remote(BankParamsEjbRemoteInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/BankParams/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(BankParamsEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/BankParams/local")
@SecurityDomain("galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class BankParamsBean implements BankParamsEjbInterface, Serializable {

	/**
	 * Column names of the parameter table: row key, stored value, short display name and notes.
	 * Every query built here addresses the table through these four names.
	 */
	private static final String FIELD_PARAM_NAME = "CpsPar_id";
	private static final String FIELD_PARAM_VALUE = "CpsParData";
	private static final String FIELD_PARAM_SMALLNAME = "CpsParName";
	private static final String FIELD_PARAM_DESCR = "Notes";

	@Resource
	private SessionContext sessionContext;
	/**
	 * Set only by create; it supplies data access, the meta-model manager for rights checks and
	 * the message queue names.
	 */
	private SessionInstanceInterface sessionInstance;

	/**
	 * Key of the bank whose parameter table and CRS set this instance serves; every factory and
	 * data-access lookup is keyed by it.
	 */
	private Object bankId;
	private String model;

	/**
	 * Resolved on first use by getMetaModelManager; transient like every cache below, so none of
	 * them survive serialization.
	 */
	private transient MetaModelManager mmm;
	/**
	 * Null means the structure right has not been checked yet; once set it is kept for the life of
	 * the instance.
	 */
	private transient Boolean canStruct;
	/**
	 * Parameter name mapped to its value, short name and notes; null means the next read reloads
	 * from the table, and each successful write sets it back to null.
	 */
	private transient Map<String, ConstantSaver> bankProps;
	/**
	 * Names that have a row in the parameter table, filled together with bankProps;
	 * setBankParamVariable uses it to pick UPDATE over INSERT, and resetParam to decide whether
	 * there is anything to reset.
	 */
	private transient Set<String> tableProps;

	/**
	 * Derived CRS caches: listAll is the base list, and the filtered lists and both lookup maps
	 * are built from it. updateCrs, createCrs and deleteCrs set all five to null together.
	 */
	private transient Map<SC_CrsId, SC_CRS> crsById;
	private transient Map<String, SC_CRS> crsByName;
	private transient List<SC_CRS> listAll;
	private transient List<SC_CRS> listInput;
	private transient List<SC_CRS> listShow;

	/* Методы интерфейса BankParamsEjbRemoteInterface */

	/**
	 * Помечает компонент как активный и инициализирует его
	 *
	 * @param sessionInstance
	 *            интерфейм сессии
	 * @throws CreateException
	 *             при произошли ошибки создания
	 */
	@Override
	public void create(SessionInstanceInterface sessionInstance, String model, Object bankId) throws CreateException {
		// Only stores the arguments; no data access happens here, so a bad bank id first shows up
		// as an exception on the first read or write.
		this.sessionInstance = sessionInstance;
		this.model = model;
		this.bankId = bankId;
	}

	/**
	 * Принудительно удаляет связанный с этим интерфейсом компонент.
	 */
	@Override
	@Remove
	@RolesAllowed({"geeuser", "geeanonymous"})
	public void remove() {
	}

	/**
	 * Passivation is refused by throwing from the callback, since the transient caches and the
	 * session reference would not be restored by it.
	 */
	@PrePassivate
	public void pre() {
		throw new EJBException("Unable to passivate BankParamsBean");
	}

	/**
	 * Both accessors return the container's proxy for this instance through the injected session
	 * context, not the bean object itself.
	 */
	@Override
	public BankParamsEjbInterface getRemoteObject() {
		return sessionContext.getBusinessObject(BankParamsEjbRemoteInterface.class);
	}

	public BankParamsEjbInterface getLocalObject() {
		return sessionContext.getBusinessObject(BankParamsEjbLocalInterface.class);
	}

	/**
	 * Every failure of the session lookup, checked or not, reaches callers as a DDAException with
	 * CANT_GET_DATAACCESS and the original as its cause.
	 */
	protected DataAccessInterface getDDA() throws DDAException {
		try {
			return sessionInstance.getDataAccessLocal(bankId);
		} catch (Throwable e) {
			throw new DDAException(DDAErrors.CANT_GET_DATAACCESS, e);
		}
	}

	/**
	 * Errors while releasing are only printed, so a failed close never hides an exception from the
	 * finally block that calls this.
	 */
	protected void closeDDA(DataAccessInterface dai) {
		try {
			sessionInstance.closeDataAccess(dai);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looked up in a privileged block. A WCException yields null, and because mmm then stays null
	 * the lookup is attempted again on the next call.
	 */
	private MetaModelManager getMetaModelManager() {
		if (mmm == null) {
			mmm = AccessController.doPrivileged(new PrivilegedAction<MetaModelManager>() {
				@Override
				public MetaModelManager run() {
					try {
						return ServerManagerFactory.getInstance().getManager(model);
					} catch (WCException e) {
						return null;
					}
				}
			});
		}
		return mmm;
	}

	/**
	 * Asks the bank's meta-model manager whether the current role holds the structure right; any
	 * failure there is wrapped as DDAException code 1, the same code used when the right is
	 * missing.
	 */
	private boolean isCanStruct() throws DDAException {
		if (canStruct == null) {
			try {
				canStruct = sessionInstance.getMetaModelManager(bankId).hasAccessOnRoleRight("RIGHT_BANK_STRUCT");
			} catch (Exception e) {
				throw new DDAException(1, e);
			}
		}
		return canStruct;
	}

	/**
	 * The public overloads differ only in which has-flags they pass. A column whose flag is false
	 * is left out of the query and keeps its stored value, while a true flag with a null argument
	 * writes null. For example, setBankParam(name, smallName, description) changes only the short
	 * name and notes.
	 */
	public void setBankParam(@NotNull BankParamConstant constant, String value) throws DDAException {
		setBankParamVariable(constant.getParamName(), value, true, null, false, null, false);
	}

	public void setBankParam(@NotNull BankParamConstant constant, String value, String smallName, String description) throws DDAException {
		setBankParamVariable(constant.getParamName(), value, true, smallName, true, description, true);
	}

	public void setBankParam(@NotNull BankParamConstant constant, String smallName, String description) throws DDAException {
		setBankParamVariable(constant.getParamName(), null, false, smallName, true, description, true);
	}

	public void setBankParam(@NotNull String paramName, @Nullable String value) throws DDAException {
		setBankParamVariable(paramName, value, true, null, false, null, false);
	}

	public void setBankParam(@NotNull String paramName, @Nullable String smallName, @Nullable String description) throws DDAException {
		setBankParamVariable(paramName, null, false, smallName, true, description, true);
	}

	public void setBankParam(@NotNull String paramName, @Nullable String value, @Nullable String smallName, @Nullable String description) throws DDAException {
		setBankParamVariable(paramName, value, true, smallName, true, description, true);
	}

	/**
	 * The rights check comes first, so a caller without the structure right gets an exception even
	 * for a call that would write nothing.
	 */
	private void setBankParamVariable(@NotNull String paramName, @Nullable String value, boolean hasValue, @Nullable String smallName, boolean hasSmallName, @Nullable String description, boolean hasDescription) throws DDAException {
		if (!isCanStruct())
			throw new DDAException(1);
		if (!hasValue && !hasSmallName && !hasDescription) {
			return;
		}
		BankValue bank = BankValue.getBank(bankId, getMetaModelManager());
		if (bank == null) {
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "bankId = " + bankId);
		}

		TableValue tableByLogicalType = bank.getTableByLogicalType(TableLogicalType.BankParam);
		if (tableByLogicalType == null) {
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "Param table");
		}

		// the set of stored parameter names is filled when the parameters are loaded
		if (tableProps == null) {
			// Called for its side effect of filling tableProps; the returned map is not needed
			// here.
			getBankParams();
		}

		SQLQuery query;
		String name = tableByLogicalType.getName();
		// A name already stored gets UPDATE with a WHERE on the key column; a new name gets INSERT
		// with the key as its first column. For example, the first write of X inserts a row with
		// CpsPar_id X, and a second write updates that row.
		if (tableProps.contains(paramName)) {
			SQLUpdate update = new SQLUpdate();
			query = update;
			update.setTable(name);
			update.setWhere(GenerateNodes.genFieldEqualsString(name, FIELD_PARAM_NAME, paramName));
		} else {
			SQLInsert insert = new SQLInsert();
			query = insert;
			insert.setTable(name);
			insert.addRecord(FIELD_PARAM_NAME, paramName, 1);
		}
		if (hasValue) {
			query.addRecord(FIELD_PARAM_VALUE, value, 1);
		}
		if (hasSmallName) {
			query.addRecord(FIELD_PARAM_SMALLNAME, smallName, 1);
		}
		if (hasDescription) {
			query.addRecord(FIELD_PARAM_DESCR, description, 1);
		}

		// Both the query-level close and the session-level close run in the finally block, so the
		// connection is released even when execution throws.
		DataAccessInterface dai = getDDA();
		try {
			dai.setQuery(query);
			ddaExecute(dai);
		} finally {
			try {
				dai.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDDA(dai);
		}

		// Reached only after a successful execution. The value cache is dropped, while tableProps
		// is updated in place so a second write of the same name becomes an UPDATE.
		bankProps = null;
		if (!tableProps.contains(paramName)) {
			tableProps.add(paramName);
		}
	}

	/**
	 * Names with no stored row are ignored. A name that matches a BankParamConstant is updated
	 * back to its default value and keeps its row; any other name has its row deleted.
	 */
	public void resetParam(@NotNull String paramName) throws DDAException {
		if (!isCanStruct())
			throw new DDAException(1);

		BankValue bank = BankValue.getBank(bankId, getMetaModelManager());
		if (bank == null) {
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "bankId = " + bankId);
		}

		TableValue tableByLogicalType = bank.getTableByLogicalType(TableLogicalType.BankParam);
		if (tableByLogicalType == null) {
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "Param table");
		}
		String name = tableByLogicalType.getName();

		// the set of stored parameter names is filled when the parameters are loaded
		if (tableProps == null) {
			getBankParams();
		}

		if (!tableProps.contains(paramName))
			return;
		// A null result means the name belongs to no BankParamConstant, which selects DELETE;
		// otherwise UPDATE with the constant's default value.
		BankParamConstant constByParamName = BankParamConstant.getConstByParamName(paramName);
		SQLQuery query;
		if (constByParamName == null) {
			SQLDelete delete = new SQLDelete();
			query = delete;
			delete.setTable(name);
		} else {
			SQLUpdate update = new SQLUpdate();
			query = update;
			update.setTable(name);
			update.addRecord(FIELD_PARAM_VALUE, constByParamName.getDefaultValue());
		}
		// The same key condition serves both query types, so only the row of this parameter is
		// touched.
		query.setWhere(GenerateNodes.genFieldEqualsString(name, FIELD_PARAM_NAME, paramName));

		DataAccessInterface dai = getDDA();
		try {
			dai.setQuery(query);
			ddaExecute(dai);
			// A deleted name leaves tableProps only after the query has run without an exception.
			if (constByParamName == null)
				tableProps.remove(paramName);
		} finally {
			try {
				dai.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDDA(dai);
		}

		bankProps = null;
	}

	/**
	 * Builds the map in two passes: first every constant with a non-null default, then each table
	 * row, which replaces the default of the same name. Only names from table rows go into
	 * tableProps, so defaults alone never turn a later write into an UPDATE.
	 */
	private Map<String, ConstantSaver> getBankParams() throws DDAException {
		if (bankProps != null)
			return bankProps;

		Map<String, ConstantSaver> props = new HashMapString();
		Set<String> names = new HashSetString();
		for (BankParamConstant bankParamConstant : BankParamConstant.values()) {
			String defaultValue = bankParamConstant.getDefaultValue();
			if (defaultValue != null) {
				props.put(bankParamConstant.getParamName(), new ConstantSaver(defaultValue));
			}
		}

		BankValue bank = BankValue.getBank(bankId, getMetaModelManager());
		if (bank == null) {
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "bankId = " + bankId);
		}

		TableValue tableByLogicalType = bank.getTableByLogicalType(TableLogicalType.BankParam);
		if (tableByLogicalType == null) {
			// With no parameter table the defaults alone are cached, with an empty name set, and
			// no query runs.
			Log.getLogger(this).warning("Parameters table not found for bank " + bankId);
			tableProps = names;
			bankProps = props;
			return bankProps;
		}

		SQLSelect select = new SQLSelect();
		select.setTable(tableByLogicalType.getName());
		select.addSelectFields(new String[]{FIELD_PARAM_NAME, FIELD_PARAM_VALUE, FIELD_PARAM_SMALLNAME, FIELD_PARAM_DESCR});

		DataAccessInterface dai = getDDA();
		try {
			dai.setQuery(select);
			ddaExecute(dai);

			DataSet ds = dai.next(-1);
			while (ds.next()) {
				String paramName = ds.getField(FIELD_PARAM_NAME).toString();
				String paramVal = ds.getField(FIELD_PARAM_VALUE,"").toString();
				String paramSmallName = ds.getField(FIELD_PARAM_SMALLNAME,"").toString();
				String paramDescr = ds.getField(FIELD_PARAM_DESCR,"").toString();
				// A stored row overrides the constant default even when its value column is empty,
				// since the row is put after the defaults.
				props.put(paramName, new ConstantSaver(paramVal, paramSmallName, paramDescr));
				names.add(paramName);
			}
		} finally {
			try {
				dai.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDDA(dai);
		}
		tableProps = names;
		bankProps = props;
		return bankProps;
	}

	/**
	 * The query runs privileged. A DDAException raised inside is rethrown unchanged, and any other
	 * checked cause is wrapped as UNHANDLED_EXCEPTION.
	 */
	private void ddaExecute(final DataAccessInterface dai) throws DDAException {
		try {
			// Runs in a privileged block so that the query executes with this bean's own
			// permissions rather than those of the calling code.
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
				@Override
				public Object run() throws DDAException {
					dai.executeIntern(false, CalcRecordsCount.None);
					return null;
				}
			});
		} catch (PrivilegedActionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof DDAException) {
				throw (DDAException) cause;
			} else {
				throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
			}
		}
	}

	/**
	 * Возвращает параметр базы данных по его имени.
	 *
	 * @param constant
	 *            параметр, значение которого необходимо вернуть
	 * @return параметр (значение без каких либо преоброзований, как в базе)
	 */
	@Override
	@Nullable
	public String getBankParam(BankParamConstant constant) throws DDAException {
		// Returns the stored value or the constant default; null only when the name has neither a
		// row nor a non-null default.
		return getBankParam(constant.getParamName());
	}

	public String getBankParam(BankParamConstant constant, String defaultValue) throws DDAException {
		return getBankParam(constant.getParamName(), defaultValue);
	}

	/**
	 * The fallback applies only to null. A row whose value is an empty string returns that empty
	 * string, not defaultValue.
	 */
	public String getBankParam(String paramName, String defaultValue) throws DDAException {
		String bankParam = getBankParam(paramName);
		return bankParam == null ? defaultValue : bankParam;
	}

	/**
	 * Возвращает параметр базы данных по его имени.
	 *
	 * @param paramName
	 *            имя параметра, может быть как внутренним (CpsXXX), так и
	 *            пользовательским
	 * @return параметр (значение без каких либо преоброзований, как в базе)
	 */
	@Nullable
	public String getBankParam(String paramName) throws DDAException {
		ConstantSaver constantSaver = getBankParams().get(paramName);
		return constantSaver == null ? null : constantSaver.getValue();
	}

	public String getBankParamName(BankParamConstant constant) throws DDAException {
		return getBankParamName(constant.getParamName());
	}

	/**
	 * Entries that come only from constant defaults were built with the one-argument
	 * ConstantSaver, so their short name and description are null.
	 */
	public String getBankParamName(String paramName) throws DDAException {
		return getBankParams().get(paramName).getSmallName();
	}

	public String getBankParamDescription(BankParamConstant constant) throws DDAException {
		return getBankParamDescription(constant.getParamName());
	}

	public String getBankParamDescription(String paramName) throws DDAException {
		return getBankParams().get(paramName).getDescription();
	}

	/**
	 * A copy of the key set, so callers cannot change the cache; it holds constants with defaults
	 * plus every name stored in the table.
	 */
	public Set<String> getAllParams() throws DDAException {
		return new HashSetString(getBankParams().keySet());
	}


	/**
	 * Flattens the cache to name and value only; short names and notes are dropped.
	 */
	public Map<String, String> getAllBankParams() throws DDAException {
		Map<String, ConstantSaver> bankParams = getBankParams();
		Map<String, String> ret = new HashMap<String, String>(bankParams.size());
		for (Map.Entry<String, ConstantSaver> paramEntry : bankParams.entrySet()) {
			ret.put(paramEntry.getKey(), paramEntry.getValue().getValue());
		}
		return ret;
	}

	/**
	 * Without a process id, progress and stop requests go to MessagesStopgap instead of a JMS
	 * queue.
	 */
	public Map<SC_CrsId, BoundRect> recalculateCrsBound(@NotNull List<SC_SingleCRS> listSCs, boolean setInBase)
			throws JMSException, GraphicException {
		return recalculateCrsBound(listSCs, setInBase, null);
	}

	/**
	 * Groups the bank's layers by DBMS type and asks each DBMS's CrsCalculator for the bound of
	 * every requested CRS over its layers, then merges the results per CRS. With setInBase false
	 * the merged map is returned. With setInBase true each bound is written as the CRS's domain of
	 * validity, and the method then returns null, as it does whenever the process is stopped.
	 */
	public Map<SC_CrsId, BoundRect> recalculateCrsBound(@NotNull List<SC_SingleCRS> listSCs, boolean setInBase, ProcessId procId) throws JMSException, GraphicException {
		final MessagesServer ms;
		// With a process id, messages go through queues named by the session and are tagged with
		// that id, so the caller can follow progress and stop the work.
		if (procId == null) {
			ms = MessagesStopgap.getInstance();
		} else {
			ms = new ProcParametersMessagesServer(new MessagesImpl(this.sessionInstance.getQueueNameFromServer(), this.sessionInstance.getQueueNameToServer(), procId, this.sessionInstance.getQueueTimeout()));
		}
		DataAccessInterface dai0 = null;
		try {
			BankValue bank = BankValue.getBank(bankId, getMetaModelManager());
			if (bank == null) {
				throw new GraphicException("bankId = " + bankId, GraphicErrors.META_MODEL_OBJECT_NOT_FOUND);
			}
			// listId keeps the same order as listSCs; the write-back loop relies on that to map a
			// result id back to its CRS object.
			final List<SC_CrsId> listId = new ArrayList<SC_CrsId>(listSCs.size());
			for (SC_SingleCRS sc_sc : listSCs) {
				listId.add(sc_sc.getId());
			}

			dai0 = this.sessionInstance.getDataAccessLocal(this.bankId);
			final DataAccessInterface dai = dai0;
			final MetaModelManager mmm = getMetaModelManager();

			// layer ids grouped by DBMS type
			List<LayerValue> listLayers = bank.getAllLayers();
			final Map<String, List<Integer>> positionListByDbmsType = new HashMap<String, List<Integer>>(listLayers.size());
			for (LayerValue layerValue : listLayers) {
				Integer layerId = layerValue.getObjectId();
				String dbmsType = bank.getLayerCartridge(layerId).getDbmsType();
				List<Integer> position = positionListByDbmsType.get(dbmsType);
				if (position == null) {
					position = new ArrayList<Integer>();
					positionListByDbmsType.put(dbmsType, position);
				}
				position.add(layerId);
			}

			Map<SC_CrsId, BoundRect> bounds = null;

			final WcDbmsFactory wcDbmsFactory = WcDbmsFactory.getInstance();
			Set<Map.Entry<String, List<Integer>>> entrySet = positionListByDbmsType.entrySet();
			// One progress step per DBMS type, advanced even when that type has no calculator.
			Progress p = ms.getProgressController().newProgress("RECALCULATE_CRS_BOUND", entrySet.size());
			for (final Map.Entry<String, List<Integer>> entry : entrySet) {
				final WcDbms wcDbms;
				try {
					wcDbms = wcDbmsFactory.getDbms(entry.getKey());
				} catch (DbmsException e) {
					throw new GraphicException(GraphicErrors.UNHANDLED_EXCEPTION, e);
				}

				final CrsCalculator crsCalculator = wcDbms.getCrsCalculator();
				if (crsCalculator != null) {
					final Map<SC_CrsId, BoundRect> bounds2 = AccessController.doPrivileged(new PrivilegedExceptionAction<Map<SC_CrsId, BoundRect>>() {
						@Override
						public Map<SC_CrsId, BoundRect> run() throws Exception {
							return crsCalculator.recalculateCrsBound(BankParamsBean.this.sessionInstance, dai, mmm, ms, BankParamsBean.this, listId, BankParamsBean.this.bankId, entry.getValue());
						}
					});
					// A null result when the user has stopped the process ends the method with
					// null instead of merging.
					if (bounds2 == null) {
						if (ms.isStopProcess())
							return null;
						throw new NullPointerException("temp");
					}
					// The first map becomes the accumulator; each later map's bounds are added
					// into the accumulator's entry for the same CRS id.
					if (bounds == null) {
						bounds = bounds2;
					} else {
						for (Map.Entry<SC_CrsId, BoundRect> entry2 : bounds2.entrySet()) {
							bounds.get((entry2.getKey())).add((entry2.getValue()));
						}
					}
				}
				p.addValue();
			}
			p.close();
			if (ms.isStopProcess())
				return null;
			if (!setInBase)
				return bounds;
			p = ms.getProgressController().newProgress("AUTOCOMMIT", entrySet.size());
			for (Map.Entry<SC_CrsId, BoundRect> entry : bounds.entrySet()) {
				BoundRect br = entry.getValue();
				SC_SingleCRS scCrs = listSCs.get(listId.indexOf(entry.getKey()));
				scCrs.getDatum().setDomainOfValidity(br);
				p.addValue();
				// For ordinary CRS ids, the input and show flags are set to true only when the
				// computed bound exists and is not empty.
				if (scCrs.getId().isOrdinary()) {
					scCrs.setInput(br != null && !br.isEmpty());
					scCrs.setShow(br != null && !br.isEmpty());
				}
				// Same old and new id and no conversion, so only the stored definition changes;
				// each call also checks the right and clears the CRS caches.
				updateCrs(scCrs, scCrs.getId(), scCrs.getId(), false, scCrs.getRemarks());
			}
			p.close();
		} catch (GraphicException | RuntimeException | DDAException | MessageException | CreateException e) {
			throw new GraphicException(GraphicErrors.CANT_GET_CRS_BOUND, e);
		} catch (PrivilegedActionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof GraphicException)
				throw (GraphicException) cause;
			throw new GraphicException(GraphicErrors.UNHANDLED_EXCEPTION, e);
		} finally {
			// The finish message is sent and the data access closed on every exit, including the
			// early null returns.
			try {
				ms.sendFinish();
			} catch (JMSException e) {
				e.printStackTrace();
			}
			if (dai0 != null)
				closeDDA(dai0);
		}
		return null;
	}

	@Override
	@NotNull
	public List<SC_CRS> getCrsListAll() throws DDAException {
		if (this.listAll == null) {
			this.listAll = CrsFactory.getInstance(this.sessionInstance.getModel(), this.bankId).getCrsListAll();
			if (this.listAll == null) {
				DataAccessInterface dai = this.getDDA();
				try {
					this.listAll = CrsFactory.getInstance(this.sessionInstance.getModel(), this.bankId).getCrsListAll(dai);
				} finally {
					this.closeDDA(dai);
				}
				if (this.listAll == null) {
					this.listAll = Collections.emptyList();
				}
			}
			this.listAll = SerializabledUnmodifiableList.unmodifiableList(this.listAll);
		}
		return listAll;
	}

	@NotNull
	public List<SC_CRS> getCrsListInput() throws DDAException {
		if (this.listInput == null) {
			List<SC_CRS> listAll = this.getCrsListAll();
			this.listInput = new ArrayList<SC_CRS>(listAll.size() / 2);
			for (SC_CRS sc_crs : listAll) {
				if (sc_crs.isInput()) {
					this.listInput.add(sc_crs);
				}
			}
			this.listInput = SerializabledUnmodifiableList.unmodifiableList(this.listInput);
		}
		return listInput;
	}

	@NotNull
	public List<SC_CRS> getCrsListShow() throws DDAException {
		if (this.listShow == null) {
			List<SC_CRS> listAll = this.getCrsListAll();
			this.listShow = new ArrayList<SC_CRS>(listAll.size() / 2);
			for (SC_CRS sc_crs : listAll) {
				if (sc_crs.isShow()) {
					this.listShow.add(sc_crs);
				}
			}
			this.listShow = SerializabledUnmodifiableList.unmodifiableList(this.listShow);
		}
		return this.listShow;
	}

	@NotNull
	public SC_CrsId getDefaultCrsId() throws DDAException {
		return CrsFactory.getInstance(sessionInstance.getModel(), this.bankId).getDefaultCrsId();
	}

	@Override
	@Nullable
	public SC_CRS getCrsById(@NotNull SC_CrsId id) throws DDAException {
		if (this.crsById == null) {
			List<SC_CRS> listAll = this.getCrsListAll();
			this.crsById = new HashMap<SC_CrsId, SC_CRS>(listAll.size());
			for (SC_CRS sc_crs : listAll) {
				this.crsById.put(sc_crs.getId(), sc_crs);
			}
		}
		return this.crsById.get(id);
	}

	@Nullable
	public SC_CRS getCrsByName(@NotNull String name) throws DDAException {
		if (crsByName == null) {
			List<SC_CRS> listAll = getCrsListAll();
			crsByName = new HashMapString(listAll.size() * 3);
			for (SC_CRS crs : listAll) {
				crsByName.put(crs.getName(), crs);
				String[] aliases = crs.getAliases();
				if (aliases != null)
					for (String alias : aliases) {
						crsByName.put(alias, crs);
					}
			}
		}
		return crsByName.get(name.toUpperCase());
	}

	/**
	 * Follows the same null rules as tryToGetCO: two null ids count as convertible, exactly one
	 * null does not.
	 */
	public boolean canConvertCrs(@Nullable SC_CrsId crsFromId, @Nullable SC_CrsId crsToId) {
		if (crsFromId == null && crsToId == null)
			return true;

		if (crsFromId == null || crsToId == null)
			return false;

		return CoordinateOperationFactory.getInstance(this.model, this.bankId).getCoordinateOperation(this, crsFromId, crsToId) != null;
	}

	@NotNull
	private CC_CoordinateOperation tryToGetCO(@Nullable SC_CrsId crsFromId, @Nullable SC_CrsId crsToId) throws DDAException {
		if (crsFromId == null && crsToId == null)
			return new CC_Conv_Null(SC_CRS.DEFAULT_CRS);

		if (crsFromId == null || crsToId == null)
			throw new DDAException("crsFromId==nu;; || crsToId==null", DDAErrors.SYSTEM_AGREEMENTS);

		CC_CoordinateOperation coordinateOperation = CoordinateOperationFactory.getInstance(model, bankId).getCoordinateOperation(this, crsFromId, crsToId);
		if (coordinateOperation == null) {
			String crsFromName, crsToName;
			try {
				crsFromName = this.getCrsById(crsFromId).getName();
			} catch (Exception e) {
				crsFromName = String.valueOf(crsFromId);
			}
			try {
				crsToName = this.getCrsById(crsToId).getName();
			} catch (Exception e) {
				crsToName = String.valueOf(crsToId);
			}

			throw new DDAException(6643, new Object[]{crsFromName, crsToName});
		}
		return coordinateOperation;
	}

	@NotNull
	public Coordinate convertCoordinate(@NotNull Coordinate coordinate, @Nullable SC_CrsId crsFromId, @Nullable SC_CrsId crsToId) throws DDAException {
		// All five conversion methods share tryToGetCO, so the same null-id and missing-operation
		// rules apply to coordinates, primitives, graphic objects, rectangles and lengths.
		return tryToGetCO(crsFromId, crsToId).executeToNew(coordinate);
	}

	@NotNull
	public GraphicPrimitive convertPrimitive(@NotNull GraphicPrimitive primitive, @Nullable SC_CrsId crsFromId, @Nullable SC_CrsId crsToId) throws DDAException {
		return tryToGetCO(crsFromId, crsToId).executeToNew(primitive);
	}

	@Override
	@NotNull
	public GraphicObject convertGraphicObject(@NotNull GraphicObject graphicObject, @Nullable SC_CrsId crsFromId, @Nullable SC_CrsId crsToId) throws DDAException {
		return tryToGetCO(crsFromId, crsToId).executeToNew(graphicObject);
	}

	@NotNull
	public BoundRect convertBoundRect(@NotNull BoundRect boundRect, @Nullable SC_CrsId crsFromId, @Nullable SC_CrsId crsToId) throws DDAException {
		return tryToGetCO(crsFromId, crsToId).executeToNew(boundRect);
	}

	public double convertLength(double length, Coordinate c, @Nullable SC_CrsId crsFromId, @Nullable SC_CrsId crsToId) throws DDAException {
		// The coordinate is passed with the length because the conversion is evaluated at that
		// point.
		return tryToGetCO(crsFromId, crsToId).execute(length, c);
	}

	/**
	 * The coordinate-operation cache is reset before the change, and the five local CRS caches are
	 * cleared only after the factory call returns without an exception.
	 */
	public void updateCrs(@NotNull SC_CRS sc_scrs, @NotNull SC_CrsId oldId, @NotNull SC_CrsId newId, boolean isConversionAllowed, @Nullable String variant) throws DDAException {
		if (!isCanStruct())
			throw new DDAException(1);

		DataAccessInterface dai = getDDA();
		CoordinateOperationFactory.getInstance(this.model, this.bankId).resetThis();
		try {
			CrsFactory.getInstance(this.sessionInstance.getModel(), this.bankId).updateCrs(sc_scrs, oldId, newId, isConversionAllowed, variant, dai);
		} finally {
			closeDDA(dai);
		}
		this.listAll = null;
		this.listInput = null;
		this.listShow = null;
		this.crsById = null;
		this.crsByName = null;
	}

	public void createCrs(@NotNull SC_CRS sc_scrs, @NotNull SC_CrsId newId, boolean isConversionAllowed, @Nullable String variant) throws DDAException {
		if (!isCanStruct())
			throw new DDAException(1);

		// Only creation opens a transaction and commits it here; update and delete pass the
		// connection to the factory without one.
		DataAccessInterface dai = getDDA();
		dai.beginTransaction();
		CoordinateOperationFactory.getInstance(this.model, this.bankId).resetThis();
		try {
			CrsFactory.getInstance(sessionInstance.getModel(), this.bankId).createCrs(sc_scrs, newId, isConversionAllowed, variant, dai);
			dai.commit();
		} finally {
			closeDDA(dai);
		}
		this.listAll = null;
		this.listInput = null;
		this.listShow = null;
		this.crsById = null;
		this.crsByName = null;
	}

	public void deleteCrs(@NotNull SC_CrsId id) throws DDAException {
		if (!isCanStruct())
			throw new DDAException(1);

		DataAccessInterface dai = getDDA();
		CoordinateOperationFactory.getInstance(this.model, this.bankId).resetThis();
		try {
			CrsFactory.getInstance(this.sessionInstance.getModel(), this.bankId).deleteCrs(id, dai);
		} finally {
			this.closeDDA(dai);
		}
		this.listAll = null;
		this.listInput = null;
		this.listShow = null;
		this.crsById = null;
		this.crsByName = null;
	}

	/**
	 * True only when CpsBankZipOn is set to something other than "0", the table has a non-empty
	 * path and it has both the ZIP_OPER and ZIP_VERSION fields. For example, "1", path S and both
	 * fields give true. A parameter read failure is printed and gives false.
	 */
	public boolean hasArchiveForTable(Object tableId) {
		String zipOn;
		try {
			zipOn = getBankParam(BankParamConstant.CpsBankZipOn);
		} catch (DDAException e) {
			e.printStackTrace();
			return false;
		}
		if (zipOn == null || zipOn.equals("0"))
			return false;
		String schema = BankValue.getBank(bankId, getMetaModelManager()).getTablePath(tableId, true);
		if (schema == null || schema.length() == 0) {
			return false;
		}
		TableValue table = TableValue.getTable(tableId, getMetaModelManager());
		return table.getTableFieldByLogicalType(FieldLogicalType.ZIP_OPER) != null
				&& table.getTableFieldByLogicalType(FieldLogicalType.ZIP_VERSION) != null;
	}

	/**
	 * One loaded parameter: stored value, short name and notes. Entries built from defaults carry
	 * only the value.
	 */
	private static class ConstantSaver implements Serializable {
		private String value;
		private String smallName;
		private String description;

		private ConstantSaver(String value) {
			this.value = value;
		}

		private ConstantSaver(String value, String smallName, String description) {
			this.value = value;
			this.smallName = smallName;
			this.description = description;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getSmallName() {
			return smallName;
		}

		public void setSmallName(String smallName) {
			this.smallName = smallName;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}

	/* Methods for MinimapDescriptor */

	@Nullable
	public MinimapDescriptor getMinimap() throws DDAException {
		// Returns null unless the file parameter names an existing file and the scale and center
		// parameters are non-empty. The whole file is then read into memory, and the numbers are
		// parsed with the default locale's number format.
		String minimapFilePath = getBankParam(BankParamConstant.GeeMinimapFile);
		if (StringUtil.getNotEmptyString(minimapFilePath) == null)
			return null;

		File minimapFile = new File(minimapFilePath);
		if (!minimapFile.exists())
			return null;

		String minimapScaleString = getBankParam(BankParamConstant.GeeMinimapScale);
		if (StringUtil.getNotEmptyString(minimapScaleString) == null)
			return null;

		String minimapCenterString = getBankParam(BankParamConstant.GeeMinimapCenter);
		if (StringUtil.getNotEmptyString(minimapCenterString) == null)
			return null;

		InputStream inputStream = null;
		DirectBAOS directBAOS = null;
		try {
			inputStream = new FileInputStream(minimapFile);
			// The buffer starts at the file length; if the read fills it exactly, the internal
			// array is used as is, otherwise a trimmed copy is made.
			directBAOS = new DirectBAOS((int) minimapFile.length());
			Read2Write.read2write(inputStream, directBAOS, 512);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (directBAOS != null) {
				try {
					directBAOS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		byte[] mapData;
		if (directBAOS.size() == directBAOS.getInternalBuf().length) {
			mapData = directBAOS.getInternalBuf();
		} else {
			mapData = new byte[directBAOS.size()];
			System.arraycopy(directBAOS.getInternalBuf(), 0, mapData, 0, directBAOS.size());
		}

		double minimapScaleFactor;
		SimpleCoordinate minimapCenter;
		SC_CrsId crsId;
		try {
			DoubleFormat doubleFormat = new DoubleFormat(NumberFormat.getInstance(Locale.getDefault()));
			minimapScaleFactor = doubleFormat.parseDouble(minimapScaleString);
			// Stored inverted: a scale parameter of 500 gives a factor of 0.002.
			minimapScaleFactor = 1d / minimapScaleFactor;
			// The center must split on whitespace into exactly two numbers: "100 200" gives (100,
			// 200), while "1 2 3" returns null.
			String[] strings = minimapCenterString.split("\\s+");
			if (strings.length != 2)
				return null;
			minimapCenter = CoordinateFactory.newSimpleCoordinate(new double[]{
					doubleFormat.parseDouble(strings[0]),
					doubleFormat.parseDouble(strings[1])});

			String minimapCrsId = getBankParam(BankParamConstant.GeeMinimapCrsId);
			// The CRS id is optional; an empty parameter leaves it null in the descriptor.
			if (StringUtil.getNotEmptyString(minimapCrsId) == null) {
				crsId = null;
			} else {
				crsId = new SC_CrsId(minimapCrsId);
			}
		} catch (ParseException | NumberFormatException e) {
			e.printStackTrace();
			return null;
		}

		return new MinimapDescriptor(minimapCenter, crsId, minimapScaleFactor, mapData);
	}
}
