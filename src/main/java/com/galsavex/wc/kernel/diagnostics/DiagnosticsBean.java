/*
 * Exposes, as a stateful session EJB, the sensors kept by the SensorFactory singleton and
 * summaries drawn from their models. Single lookups and whole collections are passed straight
 * through from the factory. The two batch methods try each given name against the three sensor
 * kinds and return a map keyed only by the names that matched. The bean holds just its injected
 * session context, so its methods can be called in any order.
 */
package com.galsavex.wc.kernel.diagnostics;

import com.galsavex.wc.diagnostics.model.BasicStatistics;
import com.galsavex.wc.diagnostics.model.ProbabilitySensor;
import com.galsavex.wc.diagnostics.model.Sensor;
import com.galsavex.wc.diagnostics.model.SensorFactory;
import com.galsavex.wc.diagnostics.model.TimeSensor;
import com.galsavex.wc.diagnostics.model.WarningAnomaly;
import com.galsavex.wc.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;

import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;

@Stateful
@SerializedConcurrentAccess
@Remote(DiagnosticsEjbRemoteInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/Diagnostics/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(DiagnosticsEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/Diagnostics/local")
@SecurityDomain("galsavex")
@RolesAllowed({"geeuser"})
@AspectDomain(value = "LongPassivation Stateful Bean")
public class DiagnosticsBean implements DiagnosticsEjbInterface {
    @Resource
    private SessionContext sessionContext;

    // Only traces entry at FINER level; nothing is acquired.
    @Override
    public void create() throws CreateException {
        Log.getLogger(this).log(Level.FINER, "ENTRY-RETURN");
    }

    // Also callable by the geeanonymous role, unlike the rest of the bean.
    @Override
    @Remove
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void remove() {
        Log.getLogger(this).log(Level.FINER, "ENTRY-RETURN");
    }

    // Returns the container's remote proxy for this session rather than this, so calls through it
    // keep the container's security and serialized access.
    @Override
    public DiagnosticsEjbInterface getRemoteObject() {
        return (DiagnosticsEjbInterface) sessionContext.getBusinessObject(DiagnosticsEjbRemoteInterface.class);
    }

    public DiagnosticsEjbInterface getLocalObject() {
        return (DiagnosticsEjbInterface) sessionContext.getBusinessObject(DiagnosticsEjbLocalInterface.class);
    }

    public Sensor getSensor(String name) {
        return SensorFactory.getInstance().getSensor(name);
    }

    public Collection<Sensor> getSensors() {
        return SensorFactory.getInstance().getSensors();
    }

    public ProbabilitySensor getProbabilitySensor(String name) {
        return SensorFactory.getInstance().getProbabilitySensor(name);
    }

    public Collection<ProbabilitySensor> getProbabilitySensors() {
        return SensorFactory.getInstance().getProbabilitySensors();
    }

    public TimeSensor getTimeSensor(String name) {
        return SensorFactory.getInstance().getTimeSensor(name);
    }

    public Collection<TimeSensor> getTimeSensors() {
        return SensorFactory.getInstance().getTimeSensors();
    }

    // Looks each name up as a plain sensor, then a probability sensor, then a time sensor, and
    // stores the statistics of the first match; a name that matches none is left out. A null
    // collection fails with NullPointerException in the loop.
    public HashMap<String, BasicStatistics> getBasicStatistics(Collection<String> sensors) {
        HashMap<String, BasicStatistics> result = new HashMap<String, BasicStatistics>();
        for (String name : sensors) {
            Sensor sensor = SensorFactory.getInstance().getSensor(name);
            if (sensor != null) {
                result.put(name, sensor.getModel().getStatistics());
                // The continue keeps a name that matched here from being looked up again as
                // another kind.
                continue;
            }

            ProbabilitySensor ps = SensorFactory.getInstance().getProbabilitySensor(name);
            if (ps != null) {
                result.put(name, ps.getModel().getStatistics());
                continue;
            }

            TimeSensor ts = SensorFactory.getInstance().getTimeSensor(name);
            if (ts != null) {
                result.put(name, ts.getModel().getStatistics());
            }
        }
        return result;
    }

    // Kinds are tried in a different order from getBasicStatistics: probability, then time, then
    // plain sensor. A name maps to the last entry of its model's warning list only when that list
    // is non-empty.
    public Map<String, WarningAnomaly> getLastWarning(Collection<String> sensors) {
        HashMap<String, WarningAnomaly> result = new HashMap<String, WarningAnomaly>();
        for (String name : sensors) {
            ProbabilitySensor ps = SensorFactory.getInstance().getProbabilitySensor(name);
            if (ps != null) {
                if (!ps.getModel().getWarnings().isEmpty())
                    result.put(name, ps.getModel().getWarnings().getLast());
                // The continue sits outside the emptiness check, so a probability sensor with no
                // warnings gives no entry and the name is never tried as a time or plain sensor.
                continue;
            }

            TimeSensor ts = SensorFactory.getInstance().getTimeSensor(name);
            if (ts != null) {
                if (!ts.getModel().getWarnings().isEmpty())
                    result.put(name, ts.getModel().getWarnings().getLast());
                continue;
            }

            Sensor s = SensorFactory.getInstance().getSensor(name);
            if (s != null) {
                if (!s.getModel().getWarnings().isEmpty())
                    result.put(name, s.getModel().getWarnings().getLast());
            }
        }
        return result;
    }
}
