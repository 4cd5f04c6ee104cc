/*
 * Keeps running statistics of a stream of values in constant space. add updates the count, the
 * bounds, the mean and m2 (the sum of squared deviations) by Welford's method, and the getters
 * derive the mean and the sample standard deviation from these. add and copy are package-private
 * and are reached through SensorModel, which synchronizes around them.
 */
package com.galsavex.wc.diagnostics.model;

import java.io.Serializable;

/**
 * Count, least, greatest, mean and standard deviation of the values a sensor measured.
 */
public class BasicStatistics implements Serializable {
    private static final long serialVersionUID = 1L;

    private long count;
    private double min = Double.NaN;
    private double max = Double.NaN;
    private double mean;
    private double m2;

    /**
     * Adds a value (Welford's running mean and variance).
     */
    void add(double value) {
        count++;
        // The first value sets both bounds directly, because Math.min and Math.max with the
        // initial NaN would return NaN forever.
        min = count == 1 ? value : Math.min(min, value);
        max = count == 1 ? value : Math.max(max, value);
        final double delta = value - mean;
        mean += delta / count;
        // Uses the already updated mean. For example, values 2 then 4: after 2 the mean is 2 and
        // m2 is 0; then delta is 2, the mean becomes 3, and m2 becomes 2*(4-3)=2.
        m2 += delta * (value - mean);
    }

    BasicStatistics copy() {
        final BasicStatistics c = new BasicStatistics();
        c.count = count;
        c.min = min;
        c.max = max;
        c.mean = mean;
        c.m2 = m2;
        return c;
    }

    public long getCount() {
        return count;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getMean() {
        return count == 0 ? Double.NaN : mean;
    }

    public double getStandardDeviation() {
        // Sample deviation with divisor count-1, and 0 below two values; for 2 and 4 this gives
        // sqrt(2/1)≈1.414.
        return count < 2 ? 0 : Math.sqrt(m2 / (count - 1));
    }

    @Override
    public String toString() {
        return "count=" + count + ", min=" + min + ", max=" + max + ", mean=" + getMean() + ", sd=" + getStandardDeviation(); // NON-NLS
    }
}
