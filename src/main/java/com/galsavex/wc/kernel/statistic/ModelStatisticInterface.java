/*
 * Records events of a model's use and reads them back. Connects and disconnects carry both socket
 * ends and the resource; each report or procedure start and finish carries the run's ProcessId and
 * name; getUserActivity returns the recorded values for one resource. Every write call can fail
 * with StatisticException.
 */
package com.galsavex.wc.kernel.statistic;

import com.galsavex.wc.metamodel.valueobject.ModelStatisticValue;
import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.util.id.ProcessId;
import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import org.jetbrains.annotations.NotNull;

/**
 * Records of the model's use: connects, used banks, reports and procedures.
 */
public interface ModelStatisticInterface {
    void userConnect(InetAddress remoteAddress, InetAddress localAddress, String resource) throws StatisticException;

    void userDisconnect(InetAddress remoteAddress, InetAddress localAddress, String resource) throws StatisticException;

    void usedBanks(Collection<String> banks) throws StatisticException;

    void reportStart(ProcessId pid, String report) throws StatisticException;

    void reportFinish(ProcessId pid, String report) throws StatisticException;

    void procedureStart(ProcessId pid, String procedure) throws StatisticException;

    void procedureFinish(ProcessId pid, String procedure) throws StatisticException;

    /**
     * Annotated never null, so callers can iterate the result without a null check.
     */
    @NotNull
    List<ModelStatisticValue> getUserActivity(String resource);
}

