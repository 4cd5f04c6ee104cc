/*
 * Declares server administration operations: read and change permission checks, JVM memory and
 * garbage collection, threads and CPU monitoring, system and server properties, input arguments,
 * start time and uptime, log files, client sessions, cache resets and database connections. Apart
 * from canRead and canChange, every method declares WCException.
 */
package com.galsavex.wc.kernel.servermanager;

import com.galsavex.wc.managemodel.ConnectionsInfo;
import com.galsavex.wc.managemodel.LogFile;
import com.galsavex.wc.managemodel.MemoryUsage;
import com.galsavex.wc.managemodel.MetamodelDatabaseConnectionInfo;
import com.galsavex.wc.managemodel.SessionInfo;
import com.galsavex.wc.managemodel.ThreadInfo;
import com.galsavex.wc.wcexception.WCException;

import java.util.List;
import java.util.Map;

public interface ServerManagerInterface {

	public boolean canRead();

	public boolean canChange();

	public MemoryUsage getMemoryUsage() throws WCException;

	public boolean isMemoryVerbose() throws WCException;

	public void setMemoryVerbose(boolean verbose) throws WCException;

	public void memoryGc() throws WCException;

	public int getAvailableProcessors() throws WCException;

	public Map<String, String> getSystemProperties() throws WCException;

	public String getSystemProperty(String key) throws WCException;

	public String setSystemProperty(String key, String value) throws WCException;

	public String getServerProperties() throws WCException;

	public void setServerProperties(String serverProperties) throws WCException;

	public List<String> getInputArguments() throws WCException;

	public long getStartTime() throws WCException;

	public long getUptime() throws WCException;

	/**
	 * The long ids returned here have the type getThreadInfo takes, which gives one ThreadInfo per
	 * call.
	 */
	public long[] getAllThreadIds() throws WCException;

	public ThreadInfo getThreadInfo(long id) throws WCException;

	public boolean isCpuMonitorSupported() throws WCException;

	public boolean isCpuMonitorEnabled() throws WCException;

	public void setCpuMonitorEnabled(boolean enable) throws WCException;

	public LogFile[] getLogFilesList() throws WCException;

	/**
	 * Takes an array of file names, as deleteLogFiles does, and returns its result as a single
	 * byte array.
	 */
	public byte[] getLogFilesZip(String[] files) throws WCException;

	public void deleteLogFiles(String[] files) throws WCException;

	public List<SessionInfo> getSessionInfoList() throws WCException;

	/**
	 * SessionInfo.SessionId is also the type SessionInstanceInterface.getSessionId returns, so a
	 * session's own id can be passed here.
	 */
	public boolean testSession(SessionInfo.SessionId sessionId) throws WCException;

	public void killSession(SessionInfo.SessionId sessionId) throws WCException;

	public void resetCrsCache() throws WCException;

	public void resetMetaModelCache() throws WCException;

	public MetamodelDatabaseConnectionInfo getMetamodelDatabaseConnectionInfo() throws WCException;

	public List<ConnectionsInfo> getConnectionsInfoList() throws WCException;

	/**
	 * A connection is addressed by a name and host pair; getConnectionQueries and closeConnection
	 * take the same pair, and closeConnection reports its outcome as a boolean.
	 */
	public List<String> getConnectionLog(
		final String name, final String host) throws WCException;

	public List<String> getConnectionQueries(
		final String name, final String host) throws WCException;

	public boolean closeConnection(final String name, final String host) throws WCException;
}
