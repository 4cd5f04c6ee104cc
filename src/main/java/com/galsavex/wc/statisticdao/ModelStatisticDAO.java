/*
 * Declares the calls that record a model session's use. initialize must come before the others,
 * because the user and session it is given go into every later record. close ends the object's
 * use.
 */
package com.galsavex.wc.statisticdao;

import com.galsavex.wc.managemodel.SessionInfo.SessionId;
import com.galsavex.wc.metamodel.valueobject.ModelStatisticValue;
import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.util.id.ProcessId;

import java.net.InetAddress;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Where the statistics of a model's use are written: connects and disconnects of a session's
 * application, the banks it used, the reports and procedures it ran. The class is named by the
 * model's settings (model.NAME.statisticDao) and made with its public constructor.
 */
public interface ModelStatisticDAO {
    /**
     * Binds the object to the model, the user and the session that every later record carries.
     */
    void initialize(String model, String userName, SessionId sessionId) throws StatisticException;

    /**
     * The remote and local addresses of the connection are kept with the connect record.
     */
    void userConnect(InetAddress remoteAddress, InetAddress localAddress, String resource) throws StatisticException;

    void userDisconnect(InetAddress remoteAddress, InetAddress localAddress, String resource) throws StatisticException;

    /**
     * One record per bank name.
     */
    void usedBanks(Collection<String> banks) throws StatisticException;

    void reportStart(ProcessId pid, String report) throws StatisticException;

    void reportFinish(ProcessId pid, String report) throws StatisticException;

    void procedureStart(ProcessId pid, String procedure) throws StatisticException;

    void procedureFinish(ProcessId pid, String procedure) throws StatisticException;

    /**
     * The records of the user's work with the resource (application).
     */
    @NotNull
    List<ModelStatisticValue> getUserActivity(String resource);

    /**
     * Called last; no other call is expected after it.
     */
    void close() throws StatisticException;
}
