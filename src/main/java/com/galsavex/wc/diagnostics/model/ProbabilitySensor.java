/*
 * Records each event as 1 for success or 0 for failure in its SensorModel, so the mean of the
 * statistics is the success rate; for example, 3 successes in 4 events give a mean of 0.75.
 */
package com.galsavex.wc.diagnostics.model;

import java.io.Serializable;

/**
 * A named kind of event of the server that succeeds or fails; the mean of its statistics is the
 * share of successes.
 */
public class ProbabilitySensor implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final SensorModel model = new SensorModel();

    public ProbabilitySensor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SensorModel getModel() {
        return model;
    }

    public void event(boolean success) {
        model.add(success ? 1 : 0);
    }
}
