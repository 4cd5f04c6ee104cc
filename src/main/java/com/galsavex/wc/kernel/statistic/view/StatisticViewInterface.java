/*
 * Reads the gathered statistics for a time window. The date setters' values are read back by the
 * getters, so the window is state of the instance and must be set before querying; the from date
 * is required and the to date may be null. Queries list users, banks, used banks, applications,
 * procedures and reports, count logins, and return records matching an optional filter.
 */
package com.galsavex.wc.kernel.statistic.view;

import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.statisticmodel.StatisticFilter;
import com.galsavex.wc.statisticmodel.StatisticRecord;
import java.util.Collection;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.Instant;

/**
 * Reading of the gathered statistics for a period of time.
 */
public interface StatisticViewInterface {
    void setFromDate(@NotNull Instant fromDate);

    @NotNull
    Instant getFromDate();

    void setToDate(@Nullable Instant toDate);

    @Nullable
    Instant getToDate();

    @NotNull
    Collection<String> getAllUsers() throws StatisticException;

    /**
     * Both login counts accept a null bank; the array form also takes a span in milliseconds.
     */
    int getLoginCount(@Nullable String bankId) throws StatisticException;

    int[] getLoginCount(@Nullable String bankId, long mSec) throws StatisticException;

    Collection<String> getAllBanks() throws StatisticException;

    Collection<String> getAllUsedBanks() throws StatisticException;

    Collection<String> getAllApplications() throws StatisticException;

    Collection<String> getAllProcedures() throws StatisticException;

    Collection<String> getAllReports() throws StatisticException;

    List<StatisticRecord> getRecords(@Nullable StatisticFilter filter) throws StatisticException;
}

