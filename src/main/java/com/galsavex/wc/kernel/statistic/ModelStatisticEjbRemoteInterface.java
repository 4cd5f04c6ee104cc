package com.galsavex.wc.kernel.statistic;

/**
 * Remote view of ModelStatisticEjbInterface.
 */
public interface ModelStatisticEjbRemoteInterface extends ModelStatisticEjbInterface {
}
