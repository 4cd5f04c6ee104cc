/*
 * Stateful session bean, reachable through a remote and a local interface, that builds its server
 * manager from a user session. create wraps the session in a permission adapter and passes that
 * adapter, with the session's locale, id and queue timeout, to the inherited create. Any failure
 * there becomes a CreateException. The adapter asks the session for a role right at every check
 * rather than once at creation. getRemoteObject and getLocalObject return the container's proxy
 * for this same bean instance.
 */
package com.galsavex.wc.kernel.servermanager;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.io.Serializable;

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
@Remote(ServerManagerEjbRemoteInterface.class)
@RemoteBinding(
        jndiBinding = "GEE_EJB3Beans/ServerManager/remote",
        clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3"
)
@Local(ServerManagerEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/ServerManager/local")
@SecurityDomain("galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class ServerManagerBean extends ServerManagerAbstractImpl implements ServerManagerEjbInterface {
    @Resource
    private SessionContext sessionContext;

    @Override
    public void create(SessionInstanceInterface sii) throws CreateException {
        try {
            create(new ServerManagerRw(sii), sii.getLocale(), sii.getSessionId(), sii.getQueueTimeout());
        } catch (Throwable e) {
            // The caught Throwable is attached with initCause so its stack trace reaches the
            // caller, because this CreateException is built without a cause.
            CreateException ce = new CreateException();
            ce.initCause(e);
            throw ce;
        }
    }

    @Override
    @Remove
    @RolesAllowed( { "geeuser", "geeanonymous" })
    public void remove() {
    }

    @Override
    public ServerManagerEjbInterface getRemoteObject() {
        // getBusinessObject returns a reference to this instance that goes through the container,
        // so later calls keep the security and concurrency rules declared on the class.
        return (ServerManagerEjbInterface) sessionContext.getBusinessObject(ServerManagerEjbRemoteInterface.class);
    }

    @Override
    public ServerManagerEjbInterface getLocalObject() {
        return (ServerManagerEjbInterface) sessionContext.getBusinessObject(ServerManagerEjbLocalInterface.class);
    }

    /**
     * Permission adapter over the user session: canRead and canChange each forward one role right
     * name to the session and cache no answer.
     */
    private static class ServerManagerRw implements ServerManagerRwInterface, Serializable {
		private static final long serialVersionUID = -3411049766870968062L;
		private final SessionInstanceInterface sessionInstance;

        public ServerManagerRw(SessionInstanceInterface sessionInstance) {
            this.sessionInstance = sessionInstance;
        }

        @Override
        public boolean canRead() {
            return sessionInstance.hasAccessOnRoleRight("RIGHT_SERVER_MANAGER_READ");
        }

        @Override
        public boolean canChange() {
            return sessionInstance.hasAccessOnRoleRight("RIGHT_SERVER_MANAGER_WRITE");
        }
    }
}
