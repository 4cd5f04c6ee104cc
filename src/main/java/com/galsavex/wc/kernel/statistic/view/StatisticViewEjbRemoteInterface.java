package com.galsavex.wc.kernel.statistic.view;

/**
 * Remote view of StatisticViewEjbInterface.
 */
public interface StatisticViewEjbRemoteInterface extends StatisticViewEjbInterface {
}
