/*
 * Records durations. stop takes a start time the caller read from System.currentTimeMillis and
 * adds the elapsed milliseconds to the SensorModel; for example, a start of 1000 with the clock
 * now at 1250 adds 250.
 */
package com.galsavex.wc.diagnostics.model;

import java.io.Serializable;

/**
 * A named operation of the server whose duration is measured in milliseconds.
 */
public class TimeSensor implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final SensorModel model = new SensorModel();

    public TimeSensor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SensorModel getModel() {
        return model;
    }

    /**
     * Measures the time from start (System.currentTimeMillis() when the operation began) to now.
     */
    public void stop(long start) {
        model.add(System.currentTimeMillis() - start);
    }
}
