package com.galsavex.wc.kernel.statistic;

/**
 * Local view of ModelStatisticEjbInterface.
 */
public interface ModelStatisticEjbLocalInterface extends ModelStatisticEjbInterface {
}
