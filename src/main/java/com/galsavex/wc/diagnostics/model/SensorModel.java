/*
 * Feeds each value to a BasicStatistics. Once MIN_COUNT values are known, the new value is first
 * compared with the mean and deviation of the earlier values, and a WarningAnomaly is recorded
 * when it lies more than ANOMALY_DEVIATIONS deviations away. Warnings form a bounded queue that
 * drops the oldest at MAX_WARNINGS. All methods synchronize on the model and hand out copies.
 */
package com.galsavex.wc.diagnostics.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The values a sensor measured: their statistics, and the warnings about values more than
 * ANOMALY_DEVIATIONS standard deviations from the mean of the values before them (once
 * MIN_COUNT values are known). The last MAX_WARNINGS warnings are kept.
 */
public class SensorModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int MIN_COUNT = 10;
    public static final double ANOMALY_DEVIATIONS = 3;
    public static final int MAX_WARNINGS = 100;

    private final BasicStatistics statistics = new BasicStatistics();
    private final LinkedList<WarningAnomaly> warnings = new LinkedList<WarningAnomaly>();

    public synchronized void add(double value) {
        // The test runs before statistics.add, so a value is never part of its own baseline. For
        // example, with mean 100 and sd 5, a value of 116 warns (16 > 15) while 115 does not.
        if (statistics.getCount() >= MIN_COUNT) {
            final double sd = statistics.getStandardDeviation();
            // After ten equal values the sd is 0, so any different value then warns.
            if (Math.abs(value - statistics.getMean()) > ANOMALY_DEVIATIONS * sd) {
                if (warnings.size() == MAX_WARNINGS) {
                    warnings.removeFirst();
                }
                warnings.add(new WarningAnomaly(System.currentTimeMillis(), value, statistics.getMean(), sd));
            }
        }
        statistics.add(value);
    }

    /**
     * A copy of the statistics so far.
     */
    public synchronized BasicStatistics getStatistics() {
        return statistics.copy();
    }

    /**
     * A copy of the warnings, oldest first.
     */
    public synchronized LinkedList<WarningAnomaly> getWarnings() {
        return new LinkedList<WarningAnomaly>(warnings);
    }
}
