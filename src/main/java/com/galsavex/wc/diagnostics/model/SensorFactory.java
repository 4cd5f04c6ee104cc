/*
 * Holds one registry per sensor kind, each a name-keyed LinkedHashMap inside a single eagerly
 * created instance. The create methods return the sensor already registered under the name, or
 * create and register it, so all callers using one name share one sensor. The get methods return
 * null for an unknown name, and the collection getters return snapshots in creation order. Every
 * method is synchronized on the instance, so lookups and inserts from different threads never
 * interleave.
 */
package com.galsavex.wc.diagnostics.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sensors of the server by name. A part of the server that measures something creates its
 * sensor here (create... returns the existing one of that name) and feeds it; the diagnostics
 * bean reads them.
 */
public final class SensorFactory {
    /**
     * Created when the class is initialised, so getInstance needs no locking.
     */
    private static final SensorFactory instance = new SensorFactory();

    /**
     * Insertion order is kept, so listings follow the order of first creation. Each kind has its
     * own map, so one name may exist once per kind.
     */
    private final Map<String, Sensor> sensors = new LinkedHashMap<String, Sensor>();
    private final Map<String, ProbabilitySensor> probabilitySensors = new LinkedHashMap<String, ProbabilitySensor>();
    private final Map<String, TimeSensor> timeSensors = new LinkedHashMap<String, TimeSensor>();

    private SensorFactory() {
    }

    @NotNull
    public static SensorFactory getInstance() {
        return instance;
    }

    @NotNull
    public synchronized Sensor createSensor(@NotNull String name) {
        Sensor s = sensors.get(name);
        if (s == null) {
            // The lookup and the insert run under one lock, so two threads asking for a new name
            // receive the same sensor.
            sensors.put(name, s = new Sensor(name));
        }
        return s;
    }

    @NotNull
    public synchronized ProbabilitySensor createProbabilitySensor(@NotNull String name) {
        ProbabilitySensor s = probabilitySensors.get(name);
        if (s == null) {
            probabilitySensors.put(name, s = new ProbabilitySensor(name));
        }
        return s;
    }

    @NotNull
    public synchronized TimeSensor createTimeSensor(@NotNull String name) {
        TimeSensor s = timeSensors.get(name);
        if (s == null) {
            timeSensors.put(name, s = new TimeSensor(name));
        }
        return s;
    }

    @Nullable
    public synchronized Sensor getSensor(String name) {
        return sensors.get(name);
    }

    @NotNull
    public synchronized Collection<Sensor> getSensors() {
        // The list is a copy, so callers can iterate while other threads add sensors; the sensors
        // in it are the shared ones.
        return new ArrayList<Sensor>(sensors.values());
    }

    @Nullable
    public synchronized ProbabilitySensor getProbabilitySensor(String name) {
        return probabilitySensors.get(name);
    }

    @NotNull
    public synchronized Collection<ProbabilitySensor> getProbabilitySensors() {
        return new ArrayList<ProbabilitySensor>(probabilitySensors.values());
    }

    @Nullable
    public synchronized TimeSensor getTimeSensor(String name) {
        return timeSensors.get(name);
    }

    @NotNull
    public synchronized Collection<TimeSensor> getTimeSensors() {
        return new ArrayList<TimeSensor>(timeSensors.values());
    }
}
