/*
 * Immutable record of one anomalous value: the epoch-millisecond time it was seen, the value
 * itself, and the mean and standard deviation of the earlier values it was compared with, as
 * SensorModel fills them in.
 */
package com.galsavex.wc.diagnostics.model;

import java.io.Serializable;

/**
 * A measured value far from what the sensor measured before: when, the value, and the mean and
 * standard deviation it was compared with.
 */
public class WarningAnomaly implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long time;
    private final double value;
    private final double mean;
    private final double standardDeviation;

    public WarningAnomaly(long time, double value, double mean, double standardDeviation) {
        this.time = time;
        this.value = value;
        this.mean = mean;
        this.standardDeviation = standardDeviation;
    }

    public long getTime() {
        return time;
    }

    public double getValue() {
        return value;
    }

    public double getMean() {
        return mean;
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    @Override
    public String toString() {
        // The time is printed through java.util.Date, so it uses the JVM's default time zone.
        return "value " + value + " at " + new java.util.Date(time) + ", mean " + mean + " ± " + standardDeviation; // NON-NLS
    }
}
