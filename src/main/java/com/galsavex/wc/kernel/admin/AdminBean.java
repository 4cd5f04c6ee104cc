/*
 * Stateful session bean, open only to the superadmin role, through which an administrator manages
 * one metamodel. create() parses the caller principal into a model and a user name and gets that
 * model's admin server manager; every later call uses that manager, and remove() closes it.
 * Creating structures, creating the admin role and user, and patching the metamodel all write
 * through the manager, then have the factory restart that model's manager. Other calls read LDAP
 * roles, the metamodel version and the server settings text, or open and close a ServerManagerBean
 * instance.
 */
package com.galsavex.wc.kernel.admin;

import com.galsavex.wc.jdbc.WcDbms;
import com.galsavex.wc.jdbc.modelmodify.ModelModifyInterface;
import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.login.LdapHelper;
import com.galsavex.wc.login.LoginData;
import com.galsavex.wc.login.LoginModuleAnalyser;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.util.Config;
import com.galsavex.wc.managemodel.MetaModelVersion;
import com.galsavex.wc.managemodel.MetamodelDatabaseConnectionInfo;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.RoleParamValue;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.util.PasswordHash;
import com.galsavex.wc.util.collections.NamedTree;
import com.galsavex.wc.wcexception.WCException;

import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.RemoveException;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.AuthenticationException;
import javax.naming.NamingException;

import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.security.SecurityDomain;
import org.jboss.mx.util.MBeanServerLocator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Admin session bean.
 */
@Stateful
@Remote(AdminRemote.class)
@RemoteBinding(
        jndiBinding = "GEE_EJB3Beans/Admin/remote",
        clientBindMBean = "jboss.remoting:type=Connector,transport=socketssla,handler=ejb3"
)
@Local(AdminLocal.class)
@LocalBinding( jndiBinding = "GEE_EJB3Beans/Admin/local" )
@SecurityDomain( "geeadmin" )
@RolesAllowed({ "superadmin" })
public class AdminBean implements AdminInterface
{
    // Внедрение в Ejb объекта, предоставляющего доступ
    // к информации о SecurityContext'e, созданном для Ejb к-рый в
    // данный момент обрабатывает метод.
    @Resource
    private SessionContext sessionContext;

    // Model and user parts of the caller principal, set in create(); userName is passed as the
    // acting user on every write made through mmm.
    private String model;
    private String userName;


    /**
     * Серверный менеджер метамодели поставщика
     * Заполняется при создании отдельно для каждой модели динамически.
     */
    private MetaModelServerManager mmm;


    // Must run before any other method, because the others dereference mmm and read model and
    // userName, which are only filled here.
    public void create() throws CreateException
    {
        // The caller principal is read inside doPrivileged, so the read runs with this code's own
        // permissions rather than those of its callers.
        LoginData.Name fullName = AccessController.doPrivileged
            (
                new PrivilegedAction<LoginData.Name>()
                {
                    public LoginData.Name run()
                    {
                        // Разбираем имя вызывающего принципала
                        return LoginData.Name.fromString
                        (
                            sessionContext.getCallerPrincipal().getName()
                        );
                    }
                }
            );
        model = fullName.getModel();
        userName = fullName.getName();

        try
        {
            mmm = ServerManagerFactory.getInstance().getAdminManager(model);
        }
        catch (MetaException e)
        {
            // A failed manager lookup is rethrown as a CreateException whose cause is the
            // MetaException's own cause, not the MetaException itself.
            CreateException ce = new CreateException();
            ce.initCause( e.getCause() );
            throw ce;
        }
    }

    /**
     * Cleanup method.
     */
    @Remove
    public void remove()
    {
        // Closes the per-session manager opened in create(); the bean cannot do further work after
        // this.
        mmm.close();
    }


    public MetamodelDatabaseConnectionInfo getMetamodelDatabaseConnectionInfo() throws WCException
    {
        return mmm.getMetamodelDatabaseConnectionInfo();
    }

    public boolean hasLdap() throws WCException
    {
        return LdapHelper.hasLdap();
    }


    /**
     * Name of the role created for the first administrator with the structures.
     */
    private static final String ADMIN_ROLE = "admin"; // NON-NLS

    /**
     * Creates the metamodel's structures and the administrator who logs in with this login and
     * password (as the client sends it, already hashed once).
     */
    public void createStructures(@NotNull String login, @NotNull String password) throws WCException
    {
        // Order matters: the structures must exist before the admin role and user are written into
        // them. The password is hashed again in createAdminLogin before it is stored.
        createStructures();
        createAdminLogin( ADMIN_ROLE, login, password.toCharArray() );
    }

    public void createStructures() throws WCException
    {
        mmm.createStructures();
        ServerManagerFactory.getInstance().restartManager( model );

        // Убить принципалов из кэша для данной модели
        try {
            // After the structures are rebuilt, cached principals are read from the JBoss
            // JaasSecurityManager MBean. Those belonging to this model are flushed, so later
            // logins are authenticated afresh. Principals of other models stay cached.
            MBeanServer jBoss = MBeanServerLocator.locateJBoss();

            ObjectName sm = new ObjectName("jboss.security:service=JaasSecurityManager");
            List principals = (List) jBoss.invoke(
                    sm,
                    "getAuthenticationCachePrincipals",
                    new Object[]{"galsavex"},
                    new String[]{String.class.getName()}
            );

            for (Object principal : principals) {
                // Each cached name is parsed the same way as the caller's in create(). Only names
                // whose model part equals this bean's model are flushed.
                LoginData.Name nameData = LoginData.Name.fromString(((Principal)principal).getName());

                if (model.equals(nameData.getModel())) {
                    jBoss.invoke(
                            sm,
                            "flushAuthenticationCache",
                            new Object[]{LoginSource.Config.Main, principal},
                            new String[]{String.class.getName(), Principal.class.getName()}
                    );
                }
            }
        } catch (Throwable e) {
            // Any failure while flushing the cache, such as a missing MBean or an invoke error, is
            // printed and swallowed. The structure creation above still stands.
            e.printStackTrace();
        }
    }


    // Always creates the role. A user is created and linked to it only when name is non-null; with
    // a null name the result is a role with no members. The model's manager is restarted at the
    // end in both cases.
    public void createAdminLogin
    (
        @NotNull String roleName,
        @Nullable String name,
        @Nullable char[] password
    )
        throws WCException
    {
        // Создать роль администратора
        Object roleId = createAdminRole( roleName );
        if ( name != null )
        {
            // Создать пользователя администратора
	    String algo = LoginModuleAnalyser.getHashAlgorithm
                (
                    LoginSource.Config.Main,
                    "meta"
                );

            // The hash algorithm is the one the main login configuration declares for the "meta"
            // source. The stored value therefore takes the form that source is configured for.
            String psw = new PasswordHash( algo ).getPasswordHash
                (
                    String.valueOf( password )
                );

            UserValue user = new UserValue
                (
                    name,
                    psw,
                    null,
                    Boolean.TRUE,
                    "meta"
                );

            // The id returned for the new user and the role id from createAdminRole are then
            // passed to link, which joins the user to the role.
            Object userId = mmm.create(user, userName);

            // Установить связь роли и пользователя
            mmm.link( 33, userId, 31, roleId, userName );
        }
        ServerManagerFactory.getInstance().restartManager( model );
    }


    // Writes the role, then seven parameters, each with value "true" and tied to the role by its
    // id. The (Integer) casts require mmm.create to return an Integer id for roles; otherwise a
    // ClassCastException is thrown after the role itself was written.
    private Object createAdminRole(@NotNull String roleName) throws MetaException
    {
        // Создать роль
        RoleValue role = new RoleValue( roleName, null, Boolean.TRUE );
        Object roleId = mmm.create(role, userName);

        // Создать параметры для роли
        mmm.create(new RoleParamValue("RIGHT_CHANGE_MM", "true", (Integer) roleId, 0), userName);
        mmm.create(new RoleParamValue("RIGHT_GRANT_RIGHTS", "true", (Integer) roleId, 0), userName);
        mmm.create(new RoleParamValue("RIGHT_CHNG_PSW", "true", (Integer) roleId, 0), userName);
        mmm.create(new RoleParamValue("RIGHT_SAVE_PARAMS", "true", (Integer) roleId, 0), userName);
        mmm.create(new RoleParamValue("RIGHT_SERVER_MANAGER_READ", "true", (Integer) roleId, 0), userName);
        mmm.create(new RoleParamValue("RIGHT_SERVER_MANAGER_WRITE", "true", (Integer) roleId, 0), userName);
        mmm.create(new RoleParamValue("RIGHT_STATISTIC_READ", "true", (Integer) roleId, 0), userName);
        return roleId;
    }


    /**
     * Возвращает дерево ролей LDAP сервера, читаемое от имени указанного
     * принципала.
     *
     * @return дерево ролей LDAP сервера.
     */
    public @NotNull NamedTree<String> getLdapRoles
    (
        @Nullable String bindDN,
        @Nullable char[] bindCredential
    )
        throws WCException
    {
        // If LdapHelper.createInstance yields null, an empty tree named "LDAP" is returned.
        // Otherwise the result is the model's roles, read with the given bind DN and credential.
        NamedTree<String> roles = null;

        try
        {
            LdapHelper instance = LdapHelper.createInstance();
            if (instance == null) {
                return new NamedTree<String>("LDAP");
            } else {
                roles = instance.getRoles(model, bindDN, bindCredential);
            }
        }
        catch (AuthenticationException e)
        {
            // AuthenticationException is a subclass of NamingException, so this catch must stay
            // first. Bind failures map to code 9 and other naming errors to code 7, each carrying
            // the exception's full text.
            throw new WCException( e.toString(true),
                9 );
        }
        catch (NamingException e)
        {
            e.printStackTrace();
            throw new WCException( e.toString(true),
                7 );
        }

        return roles;
    }


    /**
     * Информация о версии метамодели
     * @return Информация о версии метамодели
     */
    public MetaModelVersion getMetaModelVersion() throws WCException {
        return this.mmm.getMetaModelVersion();
    }



    /**
     * Установка патча метамодели
     */
    public boolean patchMetaModel() throws WCException {
        // Both versions are compared as integer major.minor pairs. Software 3.10 against metamodel
        // 3.9 gives 3 == 3 and 10 > 9, so a patch runs; 3.9 against 3.10 returns false. A version
        // with no dot counts as minor 0. A version like 3.1.2 fails parsing and returns false.
        String softVersion = MetaObject.class.getPackage().getSpecificationVersion();

        String mmVersion = this.mmm.getMetaModelVersion().getVersion();

        // With no stored metamodel version there is nothing to compare, so no patch is attempted.
        if (mmVersion == null) {
            return false;
        }

        int svh;
        int svl;
        int mvh;
        int mvl;

        try {
            int idx = softVersion.indexOf('.');
            // idx > 0 sends a version starting with a dot to the whole-string parse, which then
            // throws and returns false.
            if (idx > 0) {
                svh = Integer.parseInt(softVersion.substring(0, idx));
                svl = Integer.parseInt(softVersion.substring(idx+1));
            } else {
                svh = Integer.parseInt(softVersion);
                svl = 0;
            }

            idx = mmVersion.indexOf('.');
            if (idx > 0) {
                mvh = Integer.parseInt(mmVersion.substring(0, idx));
                mvl = Integer.parseInt(mmVersion.substring(idx+1));
            } else {
                mvh = Integer.parseInt(mmVersion);
                mvl = 0;
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        // Патч не нужен
        if (svh < mvh || (svh == mvh && svl <= mvl)) {
            return false;
        }

        // Патч необходим, получаю СУБД
        WcDbms dbms = mmm.getDbms();
        if (dbms == null) {
            return false;
        }

        ModelModifyInterface mmi = dbms.getModelModifyInterface(mmVersion);
        if (mmi == null) {
            return false;
        }

        try {
            // The modifier receives the acting user, the DBMS, and the model's connection URL,
            // properties and schema from the factory. It must be initialised before modify().
            mmi.init(
                    userName,
                    dbms,
                    ServerManagerFactory.getInstance().getConnUrl(model),
                    ServerManagerFactory.getInstance().getConnProperties(model),
                    ServerManagerFactory.getInstance().getConnSchema(model)
            );

            mmi.modify();
        } finally {
            // close() runs even when init or modify throws. A close failure is only printed, so it
            // neither replaces that exception nor blocks the restart after a successful modify.
            try {
                mmi.close();
            } catch (WCException e) {
                e.printStackTrace();
            }
        }

        // Reached only when modify() returned normally. The model's manager is restarted and true
        // reports that the patch ran.
        ServerManagerFactory.getInstance().restartManager( model );
        return true;
    }


    /**
     * The text of the server's settings file.
     */
    public String getServerProperties() throws WCException {
        return Config.getProperties();
    }

    /**
     * Writes the server's settings file and reloads the settings.
     */
    public void setServerProperties(String serverProperties) throws WCException {
        Config.initProperties(serverProperties);
    }

    // Looks up ServerManagerBean's remote binding through the session context and initialises it
    // with a null session id. The instance is meant to be handed back to closeServerManager.
    public ServerManagerInterface getServerManagerRemote() throws CreateException {
        ServerManagerEjbInterface sm = (ServerManagerEjbInterface)sessionContext.lookup("GEE_EJB3Beans/ServerManagerAdmin/remote");
        sm.create(null);
        return sm;
    }

    // The cast accepts only instances of the EJB remote interface, such as those from
    // getServerManagerRemote. Any other ServerManagerInterface throws ClassCastException.
    public void closeServerManager(ServerManagerInterface sm) throws RemoveException {
        ((ServerManagerEjbRemoteInterface)sm).remove();
    }
}
