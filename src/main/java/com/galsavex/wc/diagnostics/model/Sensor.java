/*
 * Feeds each measured value unchanged into its own SensorModel, which keeps the statistics and
 * anomaly warnings; the name identifies the sensor in SensorFactory.
 */
package com.galsavex.wc.diagnostics.model;

import java.io.Serializable;

/**
 * A named measured quantity of the server (a size, a count).
 */
public class Sensor implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final SensorModel model = new SensorModel();

    public Sensor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SensorModel getModel() {
        return model;
    }

    public void measure(double value) {
        model.add(value);
    }
}
