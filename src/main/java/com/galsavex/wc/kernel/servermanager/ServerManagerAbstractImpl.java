/*
 * Exposes the server JVM to the management client: platform MXBeans, system properties, the log
 * folder, the settings file, CRS and metamodel caches, and data-source connections. Subclasses
 * must call create first. It stores the rights object, locale and optional session id, and builds
 * the ServerManagerSessionImpl to which every session call is delegated. Each other public
 * operation first runs checkRead or checkChange, which throw error code 1 on refusal; I/O and SQL
 * failures become error code 7. A session id narrows the metamodel operations to that session's
 * model; without one they cover every model.
 */
package com.galsavex.wc.kernel.servermanager;

import com.galsavex.wc.datasource.DataSourceFactory;
import com.galsavex.wc.kernel.bankparams.CrsFactory;
import com.galsavex.wc.kernel.session.SessionList;
import com.galsavex.wc.managemodel.ConnectionsInfo;
import com.galsavex.wc.managemodel.LogFile;
import com.galsavex.wc.managemodel.MemoryUsage;
import com.galsavex.wc.managemodel.MetamodelDatabaseConnectionInfo;
import com.galsavex.wc.managemodel.SessionInfo;
import com.galsavex.wc.managemodel.ThreadInfo;
import com.galsavex.wc.metamodel.manager.MetaModelDescriptor;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.util.Config;
import com.galsavex.wc.wcexception.WCException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server manager's work, shared by the user's and the administrator's bean: the state of the
 * server's JVM (memory, threads, properties), its log files, its settings file, its sessions and
 * caches and the connections of its data sources. Reading needs the read right, changing the
 * change right.
 */
public abstract class ServerManagerAbstractImpl implements ServerManagerInterface {
    /**
     * Code of the error: the user lacks the right.
     */
    private static final int ERROR_NO_RIGHT = 1;
    /**
     * Code of the general error.
     */
    private static final int ERROR_GENERAL = 7;

    /**
     * Set only by create; any method called before it fails with NullPointerException on rw.
     */
    private ServerManagerRwInterface rw;
    private Locale locale;
    /**
     * Null for a manager without a session, which makes getModels cover every model.
     */
    private SessionInfo.SessionId sessionId;
    private ServerManagerSessionInterface sessions;

    /**
     * queueTimeout is passed on as the milliseconds a session bean gets to answer in testSession.
     */
    protected void create(@NotNull ServerManagerRwInterface rw, @NotNull Locale locale, @Nullable SessionInfo.SessionId sessionId, int queueTimeout) {
        this.rw = rw;
        this.locale = locale;
        this.sessionId = sessionId;
        this.sessions = new ServerManagerSessionImpl(rw, sessionId, queueTimeout);
    }

    /**
     * Guard of every reading operation; the rights are asked anew on each call rather than cached.
     */
    private void checkRead() throws WCException {
        if (!canRead()) {
            throw new WCException(ERROR_NO_RIGHT);
        }
    }

    /**
     * Guard of every changing operation, run before the change so nothing happens on refusal.
     */
    private void checkChange() throws WCException {
        if (!canChange()) {
            throw new WCException(ERROR_NO_RIGHT);
        }
    }

    @Override
    public boolean canRead() {
        return rw.canRead();
    }

    @Override
    public boolean canChange() {
        return rw.canChange();
    }

    // memory --------------------------------------------------------------------------------------

    @Override
    public MemoryUsage getMemoryUsage() throws WCException {
        checkRead();
        return new MemoryUsage();
    }

    @Override
    public boolean isMemoryVerbose() throws WCException {
        checkRead();
        return ManagementFactory.getMemoryMXBean().isVerbose();
    }

    @Override
    public void setMemoryVerbose(boolean verbose) throws WCException {
        checkChange();
        ManagementFactory.getMemoryMXBean().setVerbose(verbose);
    }

    @Override
    public void memoryGc() throws WCException {
        checkChange();
        ManagementFactory.getMemoryMXBean().gc();
    }

    // runtime -------------------------------------------------------------------------------------

    @Override
    public int getAvailableProcessors() throws WCException {
        checkRead();
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    public Map<String, String> getSystemProperties() throws WCException {
        checkRead();
        final Map<String, String> result = new HashMap<String, String>();
        // stringPropertyNames skips entries whose key or value is not a String; the map is a fresh
        // copy, so the caller's changes don't reach the system properties.
        for (String key : System.getProperties().stringPropertyNames()) {
            result.put(key, System.getProperty(key));
        }
        return result;
    }

    @Override
    public String getSystemProperty(String key) throws WCException {
        checkRead();
        return System.getProperty(key);
    }

    /**
     * A null value removes the property. Returns the value it had.
     */
    @Override
    public String setSystemProperty(String key, String value) throws WCException {
        checkChange();
        // Both calls return the previous value, or null when the key had none; for example,
        // setting a key that was never set returns null.
        return value == null ? System.clearProperty(key) : System.setProperty(key, value);
    }

    /**
     * The text of the server's settings file.
     */
    @Override
    public String getServerProperties() throws WCException {
        checkRead();
        return Config.getProperties();
    }

    @Override
    public void setServerProperties(String serverProperties) throws WCException {
        checkChange();
        Config.initProperties(serverProperties);
    }

    @Override
    public List<String> getInputArguments() throws WCException {
        checkRead();
        // Copied so the client receives a plain serializable ArrayList rather than the MXBean's
        // own list.
        return new ArrayList<String>(ManagementFactory.getRuntimeMXBean().getInputArguments());
    }

    @Override
    public long getStartTime() throws WCException {
        checkRead();
        // Milliseconds since the epoch at JVM start; getUptime gives the milliseconds elapsed
        // since then.
        return ManagementFactory.getRuntimeMXBean().getStartTime();
    }

    @Override
    public long getUptime() throws WCException {
        checkRead();
        return ManagementFactory.getRuntimeMXBean().getUptime();
    }

    // threads -------------------------------------------------------------------------------------

    @Override
    public long[] getAllThreadIds() throws WCException {
        checkRead();
        return ManagementFactory.getThreadMXBean().getAllThreadIds();
    }

    /**
     * Null when the thread has ended. The times are -1 when CPU time is not measured.
     */
    @Override
    public ThreadInfo getThreadInfo(long id) throws WCException {
        checkRead();
        final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        // Integer.MAX_VALUE asks for the whole stack trace rather than a cut-off depth.
        final java.lang.management.ThreadInfo ti = bean.getThreadInfo(id, Integer.MAX_VALUE);
        // The MXBean gives null for a thread that has ended or never existed, and that null is
        // passed on.
        if (ti == null) {
            return null;
        }
        final ThreadInfo result = new ThreadInfo();
        result.id = ti.getThreadId();
        result.name = ti.getThreadName();
        result.stack = ti.getStackTrace();
        result.state = ti.getThreadState();
        result.isNative = ti.isInNative();
        result.isSuspended = ti.isSuspended();
        // Needs both support and enablement; otherwise -1 is stored without calling the CPU-time
        // getters, which throw UnsupportedOperationException when CPU time is unsupported.
        final boolean cpu = bean.isThreadCpuTimeSupported() && bean.isThreadCpuTimeEnabled();
        // Nanoseconds; if the thread ends between the calls, the getter itself gives -1.
        result.cpuTime = cpu ? bean.getThreadCpuTime(id) : -1;
        result.userTime = cpu ? bean.getThreadUserTime(id) : -1;
        return result;
    }

    @Override
    public boolean isCpuMonitorSupported() throws WCException {
        checkRead();
        return ManagementFactory.getThreadMXBean().isThreadCpuTimeSupported();
    }

    @Override
    public boolean isCpuMonitorEnabled() throws WCException {
        checkRead();
        return ManagementFactory.getThreadMXBean().isThreadCpuTimeEnabled();
    }

    @Override
    public void setCpuMonitorEnabled(boolean enable) throws WCException {
        checkChange();
        // Acts on the whole JVM, so every manager sees the new setting, and getThreadInfo starts
        // or stops reporting times.
        ManagementFactory.getThreadMXBean().setThreadCpuTimeEnabled(enable);
    }

    // log files -----------------------------------------------------------------------------------

    /**
     * The server's log folder: the system property jboss.server.log.dir, else "log" in the
     * working folder.
     */
    private static File getLogDir() {
        // Read on each call, so changing the property through setSystemProperty moves the folder
        // for later calls.
        return new File(System.getProperty("jboss.server.log.dir", "log")); // NON-NLS
    }

    /**
     * A file of the log folder by its name; names with a path are refused.
     */
    private static File getLogFile(String name) throws WCException {
        // Only a bare name has the log folder as parent: "sub/a.log" gives parent log/sub and
        // "../x" gives log/.., so both fail the equals test.
        final File file = new File(getLogDir(), name);
        // isFile also refuses folders and missing names; both throw the general error 7.
        if (!getLogDir().equals(file.getParentFile()) || !file.isFile()) {
            throw new WCException(ERROR_GENERAL, "no log file " + name); // NON-NLS
        }
        return file;
    }

    @Override
    public LogFile[] getLogFilesList() throws WCException {
        checkRead();
        final File[] files = getLogDir().listFiles();
        // listFiles gives null when the folder is missing or unreadable, which yields an empty
        // list.
        if (files == null) {
            return new LogFile[0];
        }
        // Sorting by path gives the client a stable name order.
        Arrays.sort(files);
        final List<LogFile> result = new ArrayList<LogFile>();
        for (File f : files) {
            // Subfolders are left out, as getLogFile would refuse them.
            if (f.isFile()) {
                final LogFile lf = new LogFile();
                lf.name = f.getName();
                lf.length = f.length();
                lf.lastModified = f.lastModified();
                result.add(lf);
            }
        }
        return result.toArray(new LogFile[result.size()]);
    }

    /**
     * The named log files packed in one zip archive.
     */
    @Override
    public byte[] getLogFilesZip(String[] files) throws WCException {
        // The whole archive is built in memory; an unknown name throws error 7 and no archive is
        // returned.
        checkRead();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            final ZipOutputStream zip = new ZipOutputStream(bytes);
            final byte[] buf = new byte[8192];
            for (String name : files) {
                final File file = getLogFile(name);
                // Entries take the bare file name; a name given twice makes putNextEntry throw
                // ZipException, which as an IOException becomes error 7.
                zip.putNextEntry(new ZipEntry(file.getName()));
                final InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        zip.write(buf, 0, n);
                    }
                } finally {
                    // Closed in finally, so a read failure doesn't leave the file open.
                    in.close();
                }
                zip.closeEntry();
            }
            // Closing writes the archive's central directory; without it the bytes are not a
            // readable zip.
            zip.close();
        } catch (IOException e) {
            throw new WCException(ERROR_GENERAL, e);
        }
        return bytes.toByteArray();
    }

    @Override
    public void deleteLogFiles(String[] files) throws WCException {
        checkChange();
        // Deleted one by one in the given order: a missing or undeletable file stops the loop,
        // leaving earlier files deleted and later ones kept.
        for (String name : files) {
            final File file = getLogFile(name);
            if (!file.delete()) {
                throw new WCException(ERROR_GENERAL, "can't delete " + name); // NON-NLS
            }
        }
    }

    // sessions and caches -------------------------------------------------------------------------

    @Override
    public List<SessionInfo> getSessionInfoList() throws WCException {
        // These three session calls check rights inside ServerManagerSessionImpl, not here.
        return sessions.getSessionInfoList();
    }

    @Override
    public boolean testSession(SessionInfo.SessionId sessionId) throws WCException {
        return sessions.testSession(sessionId);
    }

    @Override
    public void killSession(SessionInfo.SessionId sessionId) throws WCException {
        sessions.killSession(sessionId);
    }

    @Override
    public void resetCrsCache() throws WCException {
        checkChange();
        CrsFactory.reset();
    }

    /**
     * The models this manager works on: its session's model, or every model for a manager
     * without a session.
     */
    private List<String> getModels() throws WCException {
        final List<String> models = new ArrayList<String>();
        // A session id no longer in SessionList gives null info and falls back to every model,
        // like a manager without a session.
        final SessionInfo info = sessionId == null ? null : SessionList.getInstance().getSessionInfo(sessionId);
        if (info != null) {
            models.add(info.model);
        } else {
            for (MetaModelDescriptor d : ServerManagerFactory.getInstance().getModelsList(locale, null)) {
                models.add(d.getName());
            }
        }
        return models;
    }

    @Override
    public void resetMetaModelCache() throws WCException {
        checkChange();
        // Restarts the manager of each model in getModels order.
        for (String model : getModels()) {
            ServerManagerFactory.getInstance().restartManager(model);
        }
    }

    /**
     * The data base of the metamodel of the manager's model (the first model for a manager
     * without a session).
     */
    @Override
    public MetamodelDatabaseConnectionInfo getMetamodelDatabaseConnectionInfo() throws WCException {
        checkRead();
        final List<String> models = getModels();
        // With no models there is no database to describe, so null is returned.
        if (models.isEmpty()) {
            return null;
        }
        final String model = models.get(0);
        try {
            // Opens a new connection through DriverManager with the model's URL and properties and
            // closes it in finally once the metadata is read.
            final Connection conn = DriverManager.getConnection(ServerManagerFactory.getInstance().getConnUrl(model),
                    ServerManagerFactory.getInstance().getConnProperties(model));
            try {
                final DatabaseMetaData md = conn.getMetaData();
                final MetamodelDatabaseConnectionInfo info = new MetamodelDatabaseConnectionInfo();
                info.userName = md.getUserName();
                info.url = md.getURL();
                info.driverName = md.getDriverName();
                info.driverVersion = md.getDriverVersion();
                info.databaseProductName = md.getDatabaseProductName();
                info.databaseProductVersion = md.getDatabaseProductVersion();
                // Returning inside try still runs the finally close.
                return info;
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            // Failures opening, reading or closing the connection all become general error 7.
            throw new WCException(ERROR_GENERAL, e);
        }
    }

    // data source connections ---------------------------------------------------------------------

    @Override
    public List<ConnectionsInfo> getConnectionsInfoList() throws WCException {
        checkRead();
        return DataSourceFactory.getConnectionsInfoList();
    }

    @Override
    public List<String> getConnectionLog(String name, String host) throws WCException {
        checkRead();
        return DataSourceFactory.getConnectionLog(name, host);
    }

    @Override
    public List<String> getConnectionQueries(String name, String host) throws WCException {
        checkRead();
        return DataSourceFactory.getConnectionQueries(name, host);
    }

    @Override
    public boolean closeConnection(String name, String host) throws WCException {
        checkChange();
        // Passes back DataSourceFactory's answer; name and host select the connection.
        return DataSourceFactory.closeConnection(name, host);
    }
}
