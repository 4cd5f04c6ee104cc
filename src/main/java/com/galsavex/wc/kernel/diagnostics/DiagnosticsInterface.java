/*
 * Sensors are looked up one by one by name or listed by kind: plain, probability or time.
 * Statistics and last warnings are fetched for a chosen set of sensor names and come back as maps
 * with String keys.
 */
package com.galsavex.wc.kernel.diagnostics;

import com.galsavex.wc.diagnostics.model.BasicStatistics;
import com.galsavex.wc.diagnostics.model.ProbabilitySensor;
import com.galsavex.wc.diagnostics.model.Sensor;
import com.galsavex.wc.diagnostics.model.TimeSensor;
import com.galsavex.wc.diagnostics.model.WarningAnomaly;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Reading of the server's diagnostic sensors and of their statistics and warnings.
 */
public interface DiagnosticsInterface {
    Sensor getSensor(String name);

    Collection<Sensor> getSensors();

    ProbabilitySensor getProbabilitySensor(String name);

    Collection<ProbabilitySensor> getProbabilitySensors();

    TimeSensor getTimeSensor(String name);

    Collection<TimeSensor> getTimeSensors();

    /**
     * Declared to return a HashMap, not just a Map as getLastWarning does.
     */
    HashMap<String, BasicStatistics> getBasicStatistics(Collection<String> sensors);

    Map<String, WarningAnomaly> getLastWarning(Collection<String> sensors);
}

