/*
 * Declares what a client session offers: the user's identity and role rights, its locale, user and
 * session properties, and a factory of service beans. Most services come in remote and local
 * variants, many are keyed by a bank id plus further ids, and their getters throw CreateException.
 * Many have a matching close method that takes the same interface type and throws RemoveException.
 * JMS queue names, a connection factory and a timeout support calls to and from the server.
 */
package com.galsavex.wc.kernel.session;

import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.kernel.meta.MetaSourceInterface;
import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.kernel.semgraph.SemGraphInterface;
import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.kernel.xfiles.XFilesInterface;
import com.galsavex.wc.kernel.statistic.ModelStatisticInterface;
import com.galsavex.wc.managemodel.PackagesInfo;
import com.galsavex.wc.managemodel.SessionInfo;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.wcexception.WCException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.naming.NamingException;

public interface SessionInstanceInterface {

	public String getModel();

	public String getUserName();

	public Object getUserId();

	public boolean hasAccessOnRoleRight(String restrictKey);

	/**
	 * This is the type ServerManagerInterface.testSession and killSession take, so this id can be
	 * handed to them.
	 */
	public SessionInfo.SessionId getSessionId();

	public Locale getLocale();

	/**
	 * Milliseconds a call through the session's queues waits for its answer.
	 */
	public int getQueueTimeout() throws JMSException;

	/**
	 * Whether the metamodel objects marked invalid are shown to this session.
	 */
	public boolean showInvalidMetaObjects();

	public ModelStatisticInterface getModelStatisticLocal() throws CreateException;

	/**
	 * Takes the same bank and fact description ids as getFactSourceRemote and getFactSourceLocal,
	 * and its result has the interface type closeFactSource accepts.
	 */
	public FactSourceInterface getFactSource(Object bankId, Object factDscrId) throws CreateException;

	public void setPassword(String oldPass, String newPass) throws WCException;

	String getUserProperty(final String key, final String paramFileName) throws WCException;

	/**
	 * Unlike getUserProperty, the setter takes no key, only the value string and the parameter
	 * file name.
	 */
	void setUserProperty(
		final String valueStr, final String paramFileName) throws WCException;

	public boolean[] hasSemanticOnBanks(Object[] bankIds) throws WCException;

	public int[][] getBankIdsForReadLayers(Object[] layerIds, Object ownerId) throws WCException;

	public boolean hasXFiles(Object bankId, Object tableId) throws WCException;

	public PackagesInfo getPackagesInfo() throws WCException;

	/**
	 * Takes a list of beans and may throw RemoveException.
	 */
	public void closeAll(List<Object> beans) throws RemoveException;

	/**
	 * Returns a metamodel manager for the given bank id.
	 */
	public MetaModelClientManager getMetaModelManager(Object bankId) throws CreateException;

	/**
	 * Unlike ServerManagerInterface.resetMetaModelCache, this one declares no checked exception.
	 */
	public void resetMetaModelCache();

	public MetaSourceInterface getMetaSourceRemote(Object bankId) throws CreateException;

	public MetaSourceInterface getMetaSourceLocal(Object bankId) throws CreateException;

	public BankParamsInterface getBankParamsRemote(Object bankId) throws CreateException;

	public BankParamsInterface getBankParamsLocal(Object bankId) throws CreateException;

	public StatisticInterface getStatisticRemote(Object bankId) throws CreateException;

	public StatisticInterface getStatisticLocal(Object bankId) throws CreateException;

	/**
	 * A statistic from getStatisticRemote or getStatisticLocal can be passed into the two-argument
	 * getDataAccess overloads; closeStatistic is the release for it and takes the same interface
	 * type.
	 */
	public void closeStatistic(StatisticInterface statistic) throws RemoveException;

	public DataAccessInterface getDataAccessRemote(Object bankId,
			StatisticInterface statistic) throws CreateException;

	/**
	 * Same as the overload above, without a statistic argument.
	 */
	public DataAccessInterface getDataAccessRemote(Object bankId) throws CreateException;

	public DataAccessInterface getDataAccessLocal(Object bankId,
			StatisticInterface statistic) throws CreateException;

	public DataAccessInterface getDataAccessLocal(Object bankId) throws CreateException;

	public void closeDataAccess(DataAccessInterface dataAccess) throws RemoveException;

	/**
	 * A graphic source is opened for one model, bank and layer and a coordinate reference
	 * system.
	 */
	public GraphicSourceInterface getGraphicSourceRemote(int modelId,
			Object bankId, int layerId, SC_CrsId crsId) throws CreateException;

	public GraphicSourceInterface getGraphicSourceLocal(int modelId,
			Object bankId, int layerId, SC_CrsId crsId) throws CreateException;

	public void closeGraphicSource(GraphicSourceInterface graphicSource) throws RemoveException;

	/**
	 * A SemGraph is addressed either by bank and fact description or, in the overload below, by
	 * act class id, sem class id and bank.
	 */
	public SemGraphInterface getSemGraphRemote(Object bankId, Object factDscrId) throws CreateException;

	public SemGraphInterface getSemGraphRemote(int actClassId, int semClassId, Object bankId) throws CreateException;

	public SemGraphInterface getSemGraphLocal(Object bankId, Object factDscrId) throws CreateException;

	public SemGraphInterface getSemGraphLocal(int actClassId, int semClassId, Object bankId) throws CreateException;

	/**
	 * Adds a coordinate reference system id to the class and bank overload; only the local variant
	 * offers it.
	 */
	public SemGraphInterface getSemGraphLocal(int actClassId, int semClassId, Object bankId, SC_CrsId crsId) throws CreateException;

	public void closeSemGraph(SemGraphInterface semGraph) throws RemoveException;

	public FactSourceInterface getFactSourceRemote(Object bankId, Object factDscrId) throws CreateException;

	public FactSourceInterface getFactSourceLocal(Object bankId, Object factDscrId) throws CreateException;

	public void closeFactSource(FactSourceInterface factSource) throws RemoveException;

	/**
	 * Procedure sources, security admin, server manager and DBMS clients take no bank id or other
	 * key.
	 */
	public ProcedureSourceInterface getProcedureSourceRemote() throws CreateException;

	public ProcedureSourceInterface getProcedureSourceLocal() throws CreateException;

	public void closeProcedureSource(ProcedureSourceInterface procedureSource) throws RemoveException;

	/**
	 * These are the only getters parameterised by a map of named values instead of ids.
	 */
	public ReportSourceInterface getReportSourceRemote(Map<String, Object> mapParams) throws CreateException;

	public ReportSourceInterface getReportSourceLocal(Map<String, Object> mapParams) throws CreateException;

	public void closeReportSource(ReportSourceInterface reportSource) throws RemoveException;

	public SecuryAdminInterface getSecurityAdminRemote() throws CreateException;

	public SecuryAdminInterface getSecurityAdminLocal() throws CreateException;

	public void closeSecurityAdmin(SecuryAdminInterface securityAdmin) throws RemoveException;

	public ServerManagerInterface getServerManagerRemote() throws CreateException;

	public ServerManagerInterface getServerManagerLocal() throws CreateException;

	public void closeServerManager(ServerManagerInterface serverManager) throws RemoveException;

	public DbmsClientInterface getDbmsClientRemote() throws CreateException;

	public DbmsClientInterface getDbmsClientLocal() throws CreateException;

	public XFilesInterface getXFilesRemote(Object bankId) throws CreateException;

	public XFilesInterface getXFilesLocal(Object bankId) throws CreateException;

	/**
	 * The attached files of the table's records in the bank.
	 */
	public XFilesInterface getXFilesLocal(Object bankId, Object tableId) throws CreateException;

	public void closeXFiles(XFilesInterface xFiles) throws RemoveException;

	/**
	 * These are the queue names for messages to and from the server; together with
	 * getQueueConnectionFactory and getQueueTimeout they are what a JMS call through this session
	 * needs.
	 */
	public String getQueueNameToServer() throws JMSException;

	public String getQueueNameFromServer() throws JMSException;

	public QueueConnectionFactory getQueueConnectionFactory() throws NamingException;

	/**
	 * Keys and values are untyped Objects, so a caller must cast the result to whatever type was
	 * stored with putSessionProperty under the same key.
	 */
	public Object getSessionProperty(Object key);

	public void putSessionProperty(Object key, Object value);
}
