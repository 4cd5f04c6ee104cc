/*
 * Stateful admin server manager bean, reached by AdminBean through its remote binding. It starts
 * the shared ServerManagerAbstractImpl logic with a permission object that allows both reading and
 * changing. Calls on one instance are serialized.
 */
package com.galsavex.wc.kernel.admin;

import com.galsavex.wc.kernel.servermanager.ServerManagerAbstractImpl;
import com.galsavex.wc.kernel.servermanager.ServerManagerRwInterface;
import com.galsavex.wc.managemodel.SessionInfo.SessionId;

import java.io.Serializable;
import java.util.Locale;

import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.Stateful;

import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.Nullable;

/**
 * Session Bean implementation class ServerManagerBean.
 */
@Stateful
@SerializedConcurrentAccess
@Remote(ServerManagerEjbRemoteInterface.class)
@RemoteBinding(
        jndiBinding = "GEE_EJB3Beans/ServerManagerAdmin/remote",
        clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3"
)
@Local(ServerManagerEjbLocalInterface.class)
@LocalBinding( jndiBinding = "GEE_EJB3Beans/ServerManagerAdmin/local" )
@SecurityDomain( "geeadmin" )
@RolesAllowed({ "superadmin" })
public class ServerManagerBean extends ServerManagerAbstractImpl
    implements ServerManagerEjbInterface
{
    // Builds the permission object and starts the base implementation with English locale, the
    // given session id (null when called from AdminBean) and 5000. Any Throwable, checked or not,
    // becomes the cause of a CreateException.
    @Override
    public void create(@Nullable SessionId mySessionId) throws CreateException {
        try {
            ServerManagerRwInterface serverManagerRw = new ServerManagerRw();
            create(serverManagerRw, Locale.ENGLISH, mySessionId, 5000);
        }
        catch (Throwable e) {
            CreateException cex = new CreateException();
            cex.initCause(e);
            throw cex;
        }
    }

    // The method-level role list takes the place of the class-level one for this call. The body is
    // empty, so removal only ends the stateful instance.
    @Remove
    @RolesAllowed( { "geeuser",
                     "geeanonymous" } )
    public void remove()
    {
    }

    // Answers true to both canRead and canChange with no checks, so callers admitted by the bean's
    // role list get both read and change access.
    private static class ServerManagerRw implements ServerManagerRwInterface, Serializable{

        private static final long serialVersionUID = -1298259960229935985L;

        @Override
        public boolean canRead() {
            return true;
        }

        @Override
        public boolean canChange() {
            return true;
        }

    }
}
