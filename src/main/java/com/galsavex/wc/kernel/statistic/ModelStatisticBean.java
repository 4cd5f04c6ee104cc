/*
 * Records model-level statistics for one user session by forwarding each call to a DAO that is
 * built on first use. create copies the model, user name and session id from the session instance,
 * and getStatistic later uses those three values to build and initialize the DAO, so create must
 * run before any statistic method. The DAO class is looked up per model and instantiated by
 * reflection. remove closes the DAO only if it was ever built, and pre makes every passivation
 * attempt fail with an EJBException.
 */
package com.galsavex.wc.kernel.statistic;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.managemodel.SessionInfo.SessionId;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.ModelStatisticValue;
import com.galsavex.wc.statisticdao.ModelStatisticDAO;
import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.id.ProcessId;

import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.PrePassivate;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;

import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.NotNull;

@Stateful
@SerializedConcurrentAccess
@Remote({ModelStatisticEjbRemoteInterface.class})
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/ModelStatistic/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(ModelStatisticEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/ModelStatistic/local")
@SecurityDomain(value = "galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class ModelStatisticBean implements ModelStatisticEjbInterface {

    @Resource
    private SessionContext sessionContext;
    // model, userName and sessionId are set only by create and read only by getStatistic when it
    // initializes the DAO.
    private String model;
    private String userName;
    private SessionId sessionId;
    // Stays null until the first statistic call, and is put back to null when building fails, so a
    // later call tries again.
    private ModelStatisticDAO statistic;

    public ModelStatisticBean() {
    }

    // Only copies values; no DAO or other resource is opened here.
    public void create(final SessionInstanceInterface sii) throws CreateException {
        Log.getLogger(this).log(Level.FINER, "ENTRY");
        model = sii.getModel();
        userName = sii.getUserName();
        sessionId = sii.getSessionId();
        Log.getLogger(this).log(Level.FINER, "RETURN");
    }

    @Override
    @Remove
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void remove() {
        // Any Throwable from close is printed and swallowed, so removal finishes even when closing
        // fails.
        try {
            if (statistic != null)
                statistic.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @PrePassivate
    public void pre() {
        // Throwing from this callback means the container can never passivate the bean while it
        // holds a DAO.
        throw new EJBException("Unable to passivate StatisticBean");
    }

    public ModelStatisticEjbInterface getRemoteObject() {
        // Returns the container's proxy for this bean's remote view, cast to the shared interface,
        // for handing out instead of this.
        return (ModelStatisticEjbInterface) sessionContext.getBusinessObject(ModelStatisticEjbRemoteInterface.class);
    }

    public ModelStatisticEjbInterface getLocalObject() {
        return (ModelStatisticEjbInterface) sessionContext.getBusinessObject(ModelStatisticEjbLocalInterface.class);
    }

    /**
     * Lazily creates the statistic DAO for the model and initializes it with model, user name and session id.
     */
    private ModelStatisticDAO getStatistic() {
        if (statistic == null) {
            try {
                // The DAO class is chosen from the model name and created with its no-argument
                // constructor; a failure in the lookup, the instantiation or initialize all land
                // in the catch below.
                statistic = ServerManagerFactory.getInstance().getModelStatisticDaoClass(model).newInstance();
                statistic.initialize(model, userName, sessionId);
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the field drops a DAO whose initialize threw, so the next call builds a
                // fresh one and does not reuse a half-initialized instance.
                statistic = null;
                // EJBException is unchecked, so callers get it even though the business methods
                // declare only StatisticException.
                throw new EJBException(e);
            }
        }
        return statistic;
    }

    public void userConnect(final InetAddress remoteAddress, final InetAddress localAddress, final String resource) throws StatisticException {
        // The first statistic call of any kind triggers DAO creation through getStatistic.
        getStatistic().userConnect(remoteAddress, localAddress, resource);
    }

    // This method, usedBanks and remove are also open to the geeanonymous role, while the others
    // keep the class-level geeuser role.
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void userDisconnect(final InetAddress remoteAddress, final InetAddress localAddress, final String resource) throws StatisticException {
        getStatistic().userDisconnect(remoteAddress, localAddress, resource);
    }

    @RolesAllowed({"geeuser", "geeanonymous"})
    public void usedBanks(final Collection<String> banks) throws StatisticException {
        getStatistic().usedBanks(banks);
    }

    public void reportStart(final ProcessId pid, final String report) throws StatisticException {
        getStatistic().reportStart(pid, report);
    }

    public void reportFinish(final ProcessId pid, final String report) throws StatisticException {
        getStatistic().reportFinish(pid, report);
    }

    public void procedureStart(final ProcessId pid, final String procedure) throws StatisticException {
        getStatistic().procedureStart(pid, procedure);
    }

    public void procedureFinish(final ProcessId pid, final String procedure) throws StatisticException {
        getStatistic().procedureFinish(pid, procedure);
    }

    public @NotNull
    List<ModelStatisticValue> getUserActivity(final String resource) {
        return getStatistic().getUserActivity(resource);
    }

}
