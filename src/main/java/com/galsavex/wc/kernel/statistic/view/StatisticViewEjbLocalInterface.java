package com.galsavex.wc.kernel.statistic.view;

/**
 * Local view of StatisticViewEjbInterface.
 */
public interface StatisticViewEjbLocalInterface extends StatisticViewEjbInterface {
}
