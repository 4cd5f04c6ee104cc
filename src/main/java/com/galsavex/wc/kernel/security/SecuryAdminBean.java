/*
 * Administers users, roles, user and role parameters, and per-role access rights stored in the
 * session's metamodel, exposed as a stateful EJB. Reads and writes go through two lazily obtained
 * managers: the session's MetaModelManager for object CRUD and a server-side
 * MetaModelServerManager that can answer rights queries in one step. Rights are read as int arrays
 * with one slot per mask id (0, 1 or 2), filled either from that one-step answer or by walking
 * model → bank → fact/graphic cartridge → table/layer and merging children with concatArrays.
 * Writes walk the same hierarchy down and touch only link records at the table, table-field and
 * layer level. create must run before any other business method, because every path goes through
 * the stored session instance.
 */
package com.galsavex.wc.kernel.security;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.session.SessionList;
import com.galsavex.wc.metamodel.valueobject.UserParamValue;
import com.galsavex.wc.login.LdapHelper;
import com.galsavex.wc.login.LoginData;
import com.galsavex.wc.login.LoginModuleAnalyser;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.managemodel.SessionInfo;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.AspectValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerRestriction;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToLayer;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTableField;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.RoleParamValue;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.securitymodel.RightPair;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.securitymodel.SecurityErrors;
import com.galsavex.wc.securitymodel.SecurityException;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.PasswordHash;
import com.galsavex.wc.util.collections.NamedTree;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.ArrayList;
import java.util.Map;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.AuthenticationException;
import javax.naming.NamingException;

import org.apache.commons.lang3.ArrayUtils;
import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.security.SecurityDomain;
import org.jboss.mx.util.MBeanServerLocator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.Instant;

/**
 * Stateful session bean reachable through both a remote and a local business interface, in the
 * "galsavex" security domain; every method needs the "geeuser" role unless it says otherwise.
 */
@Stateful()
@Remote( SecuryAdminEjbRemoteInterface.class)
@RemoteBinding(
    jndiBinding = "GEE_EJB3Beans/SecuryAdmin/remote",
    clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3"
)
@Local( SecuryAdminEjbLocalInterface.class)
@LocalBinding( jndiBinding = "GEE_EJB3Beans/SecuryAdmin/local")
@SecurityDomain( "galsavex")
@RolesAllowed( "geeuser")
@AspectDomain( "LongPassivation Stateful Bean")
public class SecuryAdminBean implements SecuryAdminEjbInterface  {

    /**
     * Injected by the container; used only to hand out business-interface references to this same
     * bean instance.
     */
    @Resource
    private SessionContext sessionContext;
    /**
     * Set once by create and read by nearly every method for the model name, the caller's user id
     * and the metamodel manager.
     */
    private SessionInstanceInterface sessionInstance;
    
    /**
     * Both managers are transient, so they are left out when the bean state is serialized, and
     * getMetaModelManager and getMetaModelAdvancedManager build them again on their next use.
     */
    private transient MetaModelManager mmm;
    /**
     * Server-side manager for the session's model, used for the one-step rights lookups and for
     * finding users by name.
     */
    private transient MetaModelServerManager mmsm;

    /**
     * Only stores the session instance; nothing is loaded here, and the managers are fetched on
     * first use.
     */
    @Override
    public void create(SessionInstanceInterface sessionInstance) throws CreateException {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY");
        this.sessionInstance = sessionInstance;
        logger.log(Level.FINER, "RETURN");
    }

    @Override
    @Remove
    @RolesAllowed({"geeuser","geeanonymous"})
    public void remove() {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY-RETURN");
    }

    /**
     * SessionContext.getBusinessObject returns a container reference to this same instance through
     * the remote interface, not the raw bean object.
     */
    @Override
    public SecuryAdminEjbInterface getRemoteObject(){
        return (SecuryAdminEjbInterface)sessionContext.getBusinessObject(SecuryAdminEjbRemoteInterface.class);
    }

    /**
     * Same as getRemoteObject, but through the local interface.
     */
    @Override
    public SecuryAdminEjbInterface getLocalObject(){
        return (SecuryAdminEjbInterface)sessionContext.getBusinessObject(SecuryAdminEjbLocalInterface.class);
    }

    /**
     * Builds the server manager for the session's model on first call and caches it in mmsm.
     */
    private MetaModelServerManager getMetaModelAdvancedManager(){
        if (mmsm == null) {
            // doPrivileged runs the factory lookup with this code's own permissions rather than
            // those of the calling stack.
            mmsm = AccessController.doPrivileged(new PrivilegedAction<MetaModelServerManager>() {

                @Override
                public MetaModelServerManager run() {
                    try {
                        return ServerManagerFactory.getInstance().getManager(sessionInstance.getModel());
                    } catch (WCException e) {
                        // A WCException yields null, and mmsm stays null, so every later call
                        // tries the factory again; callers that use the result directly then fail
                        // inside their own Throwable handler.
                        return null;
                    }
                }});
        }
        return mmsm;
    }

    /**
     * Caches the session's MetaModelManager; any failure, including an unset session instance,
     * becomes CANT_GET_METASOURCE with the cause attached.
     */
    private MetaModelManager getMetaModelManager() throws SecurityException {
        if(mmm == null) {
            try {
                this.mmm = sessionInstance.getMetaModelManager(null);
            } catch(Throwable t) {
                throw new SecurityException(SecurityErrors.CANT_GET_METASOURCE, t);
            }
        }
        return mmm;
    }
    
    /**
     * Pattern used across the bean: any failure, including a SecurityException from
     * getMetaModelManager, is wrapped again as a SecurityException with code 0 and the original as
     * cause.
     */
    @Override
    public List<UserValue> getUsers() throws SecurityException {
        try {
            return UserValue.getAllUsers(getMetaModelManager());
        } catch(Throwable t) {
            throw new SecurityException(0, t);
        }
    }

    @Override
    public List<RoleValue> getRoles() throws SecurityException {
        try {
            return RoleValue.getAllRoles(getMetaModelManager());
        } catch(Throwable t) {
            throw new SecurityException(0, t);
        }
    }

    /**
     * Unlike getUsers, a missing id is reported as USER_NOT_FOUND with the id in the message, not
     * as a null result; several methods below rely on that to reject unknown users.
     */
    @Override
    public UserValue getUser(int userId) throws SecurityException {
        UserValue user = null;
        try {
            user = UserValue.getUser(userId, getMetaModelManager());
        } catch(Throwable t) {
            throw new SecurityException(0, t);
        }
        if(user == null) {
            throw new SecurityException(SecurityErrors.USER_NOT_FOUND, "UserID = " + userId);
        }
        return user;
    }

    /**
     * Role counterpart of getUser; an unknown id becomes ROLE_NOT_FOUND.
     */
    @Override
    public RoleValue getRole(int roleId) throws SecurityException {
        RoleValue role = null;
        try {
            role = RoleValue.getRole(roleId, getMetaModelManager());
        } catch(Throwable t) {
            throw new SecurityException(0, t);
        }
        if(role == null) {
            throw new SecurityException(SecurityErrors.ROLE_NOT_FOUND, "RoleID = " + roleId);
        }
        return role;
    }

    /**
     * Returns the hash algorithm name that the user's own login module uses in the main login
     * configuration.
     */
    @Override
    @NotNull
    public String getPreferredPasswordHash(String userName) throws SecurityException {
        UserValue user;
        try {
            // Looked up through the server manager, not the session's manager.
            user = UserValue.getUserByName(userName, getMetaModelAdvancedManager());
        } catch(Throwable t) {
            throw new SecurityException(0, t);
        }
        if(user == null) {
            throw new SecurityException(SecurityErrors.USER_NOT_FOUND, "name = " + userName);
        }
        return LoginModuleAnalyser.getHashAlgorithm(LoginSource.Config.Main, user.getLoginModuleName());
    }

    /**
     * Every user created here belongs to the "meta" login module, and the password is stored only
     * as that module's hash.
     */
    @Override
    public UserValue userCreate(String userName, String userPassword, String description,
            boolean valid) throws SecurityException {
        try {
            String loginModuleName = "meta";
            String hashAlgorithm = LoginModuleAnalyser.getHashAlgorithm(LoginSource.Config.Main, loginModuleName);
            // The hash is computed before anything is written, so a bad algorithm name fails the
            // call with no user record created.
            PasswordHash ph = new PasswordHash(hashAlgorithm);
            String hash = ph.getPasswordHash(userPassword);
            UserValue user = new UserValue(userName, hash, description, valid, loginModuleName);
            // create returns the new object id, and the user is read back by that id so the caller
            // gets the stored values.
            return UserValue.getUser(getMetaModelManager().create(user), getMetaModelManager());
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * A valid user with this password (hashed as the "meta" login module checks it).
     */
    @Override
    public UserValue userCreate(String userName, String userPassword, String description) throws SecurityException {
        return userCreate(userName, userPassword, description, true);
    }

    /**
     * A valid role.
     */
    @Override
    public RoleValue roleCreate(String roleName, String comments) throws SecurityException {
        return roleCreate(roleName, comments, true);
    }

    /**
     * Writes the user's name, description and validity, and a password that differs from the
     * stored one as the new password (hashed as userCreate does); an unchanged one is kept.
     */
    @Override
    public void userUpdate(UserValue user) throws SecurityException {
        // The stored record is read first so that a password field sent back unchanged, which is
        // the stored hash, is not hashed a second time.
        UserValue stored = (UserValue) getMetaModelManager().get(MetaObjectTypes.USER, user.getObjectId());
        // Example: stored hash "h1" and incoming "h1" give null, so the hash is kept; incoming
        // "secret" gives "secret", which the other userUpdate hashes. With no stored user the
        // password is null, and that call then throws META_MODEL_OBJECT_NOT_FOUND.
        String password = stored == null || Objects.equals(stored.getPassword(), user.getPassword()) ? null : user.getPassword();
        userUpdate(user.getObjectId(), user.getName(), password, user.getDescription(), user.isValid());
    }

    /**
     * The user's own properties by name.
     */
    @Override
    public Map<String, String> getUserProperties(int userId) throws SecurityException {
        // Builds a HashMap from name to value; if two parameters share a name, the later one in
        // the list wins.
        final Map<String, String> result = new HashMap<String, String>();
        for (UserParamValue p : UserParamValue.getUserParams(userId, getMetaModelManager())) {
            result.put(p.getName(), p.getValue());
        }
        return result;
    }

    /**
     * Upsert: creates a UserParamValue when none exists for this user and name, otherwise
     * overwrites its value; metamodel errors become code 0.
     */
    @Override
    public void setUserProperty(int userId, String name, String value) throws SecurityException {
        try {
            final UserParamValue p = UserParamValue.getUserParam(userId, name, getMetaModelManager());
            if (p == null) {
                getMetaModelManager().create(new UserParamValue(name, value, userId));
            } else {
                p.setValue(value);
                getMetaModelManager().update(p);
            }
        } catch (MetaException e) {
            throw new SecurityException(0, e);
        }
    }

    /**
     * Removing a property that does not exist does nothing and raises no error.
     */
    @Override
    public void removeUserProperty(int userId, String name) throws SecurityException {
        try {
            final UserParamValue p = UserParamValue.getUserParam(userId, name, getMetaModelManager());
            if (p != null) {
                getMetaModelManager().remove(p);
            }
        } catch (MetaException e) {
            throw new SecurityException(0, e);
        }
    }

    /**
     * Same create-then-read-back pattern as userCreate: the new id from create is used to load the
     * stored role.
     */
    @Override
    public RoleValue roleCreate(String roleName, String comments, boolean valid) throws SecurityException {
        try {
            RoleValue role = new RoleValue(roleName, comments, valid);
            return RoleValue.getRole(getMetaModelManager().create(role), getMetaModelManager());
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Callers cannot delete their own account; the session user id is unboxed as an Integer for
     * the comparison.
     */
    @Override
    public void userRemove(int userId) throws SecurityException {
        if(userId == (Integer)sessionInstance.getUserId()) {
            throw new SecurityException(SecurityErrors.CANT_DELETE_CURRENT_USER);
        }
        try {
            getMetaModelManager().remove(MetaObjectTypes.USER, userId);
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * The grant-rights check runs before removal, so the call is refused when it would take away
     * the caller's last role able to grant rights.
     */
    @Override
    public void roleRemove(int roleId) throws SecurityException {
        checkLastGrantRightsRole(roleId);
        try {
            getMetaModelManager().remove(MetaObjectTypes.ROLE, roleId);
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Throws LAST_ROLE_CAN_GRANT_RIGHTS only when all three hold: the role grants
     * RIGHT_GRANT_RIGHTS at bank 0, the caller holds the role, and no other valid role of the
     * caller grants it.
     */
    private void checkLastGrantRightsRole(int roleId) throws SecurityException {
        // Roles without the right at bank 0 can be changed freely.
        if(!isRoleRightOnRole(roleId, "RIGHT_GRANT_RIGHTS", 0)) {
            return;
        }
        int userId = (Integer)sessionInstance.getUserId();
        // Changes to roles the caller does not hold cannot remove the caller's own ability to
        // grant rights.
        if(!isRole(roleId, userId)) {
            return;
        }
        for(RoleValue r : getUserRoles(userId)) {
            // The role being changed and invalid roles do not count as a remaining source of the
            // right.
            if(r.getObjectId() == roleId || !r.isValid()) {
                continue;//Current or invalid role
            }
            // Example: the caller holds roles 5 and 7, both granting the right; changing 5 finds 7
            // here and returns, while changing 5 when 7 is invalid ends at the throw below.
            if(isRoleRightOnRole(r.getId(), "RIGHT_GRANT_RIGHTS", 0)) {
                return;//Other role
            }
        }
        throw new SecurityException(SecurityErrors.LAST_ROLE_CAN_GRANT_RIGHTS);
    }

    /**
     * Only the non-null arguments change the user, so null means keep the current value. Persists
     * the change, then flushes the container's login cache for the old and new names.
     */
    @Override
    public UserValue userUpdate(Object userId, String userName, String userPassword, String description,
            Boolean valid) throws SecurityException {
        // Setting valid to false on the caller's own account is refused with the same error as
        // deleting it.
        if(Boolean.FALSE.equals(valid) && userId.equals(sessionInstance.getUserId())) {
            throw new SecurityException(SecurityErrors.CANT_DELETE_CURRENT_USER);
        }
        UserValue user = (UserValue)getMetaModelManager().get(MetaObjectTypes.USER, userId);
        if(user == null) {
            throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND);
        }
        String modelName = sessionInstance.getModel();
        String oldUserName = user.getName();
        SessionList sessionList = SessionList.getInstance();
        List<SessionInfo> list = sessionList.getSessionInfoList();
        // Any open session in this model under the user's old name blocks the whole update,
        // whatever field is being changed.
        for (SessionInfo sessionInfo : list) {
            if (sessionInfo.model.equals(modelName) && sessionInfo.userName.equals(oldUserName)) {
                // Error 3503 carries the old user name as its message argument.
                throw new SecurityException(3503, new Object[] {oldUserName});
            }
        }
        if(userName != null) {
            user.setName(userName);
        }
        if(userPassword != null) {
            // A new password is always hashed with the "meta" module's algorithm, whatever login
            // module the user record names.
            String hashAlgorithm = LoginModuleAnalyser.getHashAlgorithm(LoginSource.Config.Main, "meta");
            PasswordHash ph = new PasswordHash(hashAlgorithm);
            String hash = ph.getPasswordHash(userPassword);
            user.setPassword(hash);
        }
        if(description != null) {
            user.setDescription(description);
        }
        if(valid != null) {
            user.setValid(valid);
        }
        // The record is saved before the cache flush, so a failed flush still leaves the update in
        // place.
        try {
            getMetaModelManager().update(user);
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
        // The login cache holds principals by name, so it is flushed only when the name or
        // password changes.
        if (userPassword != null || userName != null) {
            try {
                MBeanServer server = MBeanServerLocator.locateJBoss();
                ObjectName objectName = new ObjectName("jboss.security:service=JaasSecurityManager");
                // Asks the JBoss JAAS security manager MBean for every cached principal of the
                // "galsavex" domain.
                List<?> pps = (List<?>)server.invoke(objectName, "getAuthenticationCachePrincipals", new Object[]{"galsavex"}, new String[]{String.class.getName()});
                Iterator<?> pp=pps.iterator();
                while (pp.hasNext()) {
                    Principal p = (Principal) pp.next();
                    // Each principal name is parsed into model and user name; only entries of this
                    // model are considered.
                    LoginData.Name loginName = LoginData.Name.fromString(p.getName());
                    if (modelName.equals(loginName.getModel())) {
                        // Both names are matched, so cached logins under the name being replaced
                        // are flushed as well as any under the new name.
                        if (user.getName().equals(loginName.getName()) || oldUserName.equals(loginName.getName())) {
                            server.invoke(objectName, "flushAuthenticationCache", new Object[]{"galsavex", p}, new String[]{String.class.getName(), Principal.class.getName()});
                        }
                    }
                }
            }
            catch(Throwable t) {
                // Any failure in the MBean calls is printed and not rethrown; the method still
                // returns the updated user.
                t.printStackTrace();
            }
        }
        return user;
    }

    /**
     * The last-grant-rights check runs only when the incoming role is invalid, since only then can
     * it stop granting rights to the caller.
     */
    @Override
    public void roleUpdate(RoleValue role) throws SecurityException {
        if(!role.isValid()) {
            checkLastGrantRightsRole(role.getObjectId());
        }
        try {
            getMetaModelManager().update(role);
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * getUser and getRole run first, so an unknown id fails with its not-found error before any
     * link is made.
     */
    @Override
    public void userAddRole(int userId, int roleId) throws SecurityException {
        try {
            getMetaModelManager().link(getUser(userId), getRole(roleId));
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * The last-grant-rights check applies only when the caller removes a role from themselves.
     */
    @Override
    public void userRemoveRole(int userId, int roleId) throws SecurityException {
        if(userId == (Integer)sessionInstance.getUserId()) {
            checkLastGrantRightsRole(roleId);
        }
        try {
            getMetaModelManager().unlink(getUser(userId), getRole(roleId));
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Membership is tested on getRoleIds(false) of the loaded user; an unknown user fails with
     * USER_NOT_FOUND rather than returning false.
     */
    @Override
    public boolean isRole(int roleId, int userId) throws SecurityException {
        try {
            UserValue user = getUser(userId);
            return user.getRoleIds(false).contains(roleId);
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Returns getRoles(false) of the user; an unknown id throws rather than returning an empty
     * list.
     */
    @Override
    public List<RoleValue> getUserRoles(int userId) throws SecurityException {
        try {
            UserValue user = getUser(userId);
            return user.getRoles(false);
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Users of one role; an unknown role id fails with ROLE_NOT_FOUND.
     */
    @Override
    public List<UserValue> getRoleUsers(int roleId) throws SecurityException {
        try {
            RoleValue role = getRole(roleId);
            return role.getUsers();
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    @Override
    public void copyAccessRights(int fromId, int toId) throws SecurityException {
    }

    /**
     * For each right name, makes sure a role parameter for that name and bank holds "true",
     * creating it when missing.
     */
    @Override
    public void roleAddAccessOnRoleRight(int roleId, int bankId, String... rightNames) throws SecurityException {
        try {
            for(String r : rightNames) {
                RoleParamValue rc = RoleParamValue.getRoleParam(roleId, r, bankId, getMetaModelManager());
                if(rc == null) {
                    rc = new RoleParamValue(r, "true", roleId, bankId);
                    getMetaModelManager().create(rc);
                }
                else if(Boolean.valueOf(rc.getValue()).equals(false)) {
                    rc.setValue("true");
                    getMetaModelManager().update(rc);
                }
            }
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Mirror of roleAddAccessOnRoleRight that writes "false"; the grant-rights check runs first
     * only when RIGHT_GRANT_RIGHTS is among the names.
     */
    @Override
    public void roleRemoveAccessOnRoleRight(int roleId, int bankId, String... rightNames) throws SecurityException {
        if(ArrayUtils.contains(rightNames, "RIGHT_GRANT_RIGHTS")) {
            checkLastGrantRightsRole(roleId);
        }
        try {
            for(String r : rightNames) {
                RoleParamValue rc = RoleParamValue.getRoleParam(roleId, r, bankId, getMetaModelManager());
                if(rc == null) {
                    // A missing parameter is created with "false" rather than left absent, so the
                    // role afterwards has an explicit false value.
                    rc = new RoleParamValue(r, "false", roleId, bankId);
                    getMetaModelManager().create(rc);
                }
                else if(Boolean.valueOf(rc.getValue()).equals(true)) {
                    rc.setValue("false");
                    getMetaModelManager().update(rc);
                }
            }
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Reads the boolean parameter through the role's testBooleanParam for the given bank; an
     * unknown role throws ROLE_NOT_FOUND.
     */
    @Override
    public boolean isRoleRightOnRole(int roleId, String rightName, int bankId) throws SecurityException {
        try {
            RoleValue role = getRole(roleId);
            return role.testBooleanParam(rightName, bankId);
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Rights array for a role on a whole model; see the private overload.
     */
    @Override
    public int[] getModelRights(int roleId, Object modelId) throws SecurityException {
        return getModelRights(roleId, modelId, null);
    }
    
    /**
     * First asks the server manager for ready rights; if it has none (null), merges the rights of
     * every bank of the model. result is an optional array to fill in place, allocated when null.
     */
    private int[] getModelRights(int roleId, Object modelId, int[] result) throws SecurityException {
        try {
            // The last argument of the server call is passed as false, as in getBankRights.
            RightPair[] rp = getMetaModelAdvancedManager().getModelRightsForRole(modelId, roleId, false);
            if (rp == null) {
                ModelValue model = ModelValue.getModel(modelId, getMetaModelManager());
                if(model == null) {
                    throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "Model id=" + modelId);
                }
                List bankIds = model.getBankIds();
                if(bankIds.isEmpty()) {
                    // A model with no banks has all slots 0.
                    return resetArray(result, 0);
                }
                // The first bank fills result in place; c is one scratch array reused for every
                // following bank.
                int[] res = getBankRights(roleId, bankIds.get(0), result);
                int[] c = null;
                for(int i = 1; i < bankIds.size(); i++) {
                    c = getBankRights(roleId, bankIds.get(i), c);
                    // concatArrays returns true once every slot is 1, and no later bank can change
                    // that, so the loop stops early.
                    if(concatArrays(res, c)) {
                        return res;
                    }
                }
                return res;
            }
            // The server answer is turned into the same 0/1/2 slot form.
            return convertFastRights(rp, result);
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Applies the same on and off masks to every bank of the model through setBankRights.
     */
    @Override
    public void setModelRights(int roleId, Object modelId, int rightsOn, int rightsOff) throws SecurityException {
        try {
            ModelValue model = ModelValue.getModel(modelId, getMetaModelManager());
            if(model == null) {
                throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "Model id=" + modelId);
            }
            List bankIds = model.getBankIds();
            for(int i = 0; i < bankIds.size(); i++) {
                setBankRights(roleId, bankIds.get(i), rightsOn, rightsOff);
            }
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Returns the restriction string shared by all banks of the model. null means either that no
     * bank has one or that the banks disagree.
     */
    @Override
    public String getModelSpatialRestrictions(int roleId, Object modelId) throws SecurityException {
        ModelValue model = ModelValue.getModel(modelId, getMetaModelManager());
        if(model == null) {
            throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "Model id=" + modelId);
        }
        List bankIds = model.getBankIds();
        if(bankIds.isEmpty()) {
            return null;
        }
        String r = getBankSpatialRestrictions(roleId, bankIds.get(0));
        for(int i = 1; i < bankIds.size(); i++) {
            String c = getBankSpatialRestrictions(roleId, bankIds.get(i));
            // Example: banks with "A", "A" give "A"; "A" then null, or null then "A", give null; a
            // model with no banks also gives null.
            if(r == null) {
                if(c != null) {
                    return null;
                }
            }
            else if(!r.equals(c)) {
                return null;
            }
        }
        return r;
    }

    /**
     * Writes the same restriction, or null to clear, to every bank of the model.
     */
    @Override
    public void setModelSpatialRestrictions(int roleId, Object modelId, String restrictions) throws SecurityException {
        try {
            ModelValue model = ModelValue.getModel(modelId, getMetaModelManager());
            if(model == null) {
                throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "Model id=" + modelId);
            }
            List bankIds = model.getBankIds();
            for(int i = 0; i < bankIds.size(); i++) {
                setBankSpatialRestrictions(roleId, bankIds.get(i), restrictions);
            }
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Merges the rights of the aspect's fact descriptions for one bank, stopping early once every
     * slot is 1.
     */
    @Override
    public int[] getAspectRights(int roleId, Object aspectId, int bankId) throws SecurityException {
        AspectValue aspect = AspectValue.getAspect(aspectId, getMetaModelManager());
        if(aspect == null) {
            throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "Aspect id=" + aspectId);
        }
        List factDscrIds = aspect.getFactDscrIds();
        if(factDscrIds.isEmpty()) {//Не должно бвть аспектов без фактов но если есть, то даем доступ ко всему
            return resetArray(null, 2);
        }
        // Each fact description's rights are the rights of its table.
        int[] res = getFactDscrRights(roleId, factDscrIds.get(0), bankId);
        for(int i = 1; i < factDscrIds.size(); i++) {
            int[] c = getFactDscrRights(roleId, factDscrIds.get(i), bankId);
            if(concatArrays(res, c)) {
                return res;
            }
        }
        return res;
    }

    /**
     * Applies the masks to the table of each fact description of the aspect.
     */
    @Override
    public void setAspectRights(int roleId, Object aspectId, int bankId, int rightsOn, int rightsOff) throws SecurityException {
        AspectValue aspect = AspectValue.getAspect(aspectId, getMetaModelManager());
        if(aspect == null) {
            throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "Aspect id=" + aspectId);
        }
        List factDscrIds = aspect.getFactDscrIds();
        for(Object factDscrId : factDscrIds) {
            setFactDscrRights(roleId, factDscrId, bankId, rightsOn, rightsOff);
        }
    }

    /**
     * Resolves the fact description to its table and returns that table's rights; an unknown id
     * throws META_MODEL_OBJECT_NOT_FOUND.
     */
    @Override
    public int[] getFactDscrRights(int roleId, Object factDscrId, int bankId) throws SecurityException {
        FactDscrValue factDscr = FactDscrValue.getFactDscr(factDscrId, getMetaModelManager());
        if(factDscr == null) {
            throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "FactDscr id=" + factDscrId);
        }
        return getTableRights(roleId, factDscr.getTableId(), bankId);
    }

    /**
     * Writes rights onto the table behind the fact description.
     */
    @Override
    public void setFactDscrRights(int roleId, Object factDscrId, int bankId, int rightsOn, int rightsOff) throws SecurityException {
        FactDscrValue factDscr = FactDscrValue.getFactDscr(factDscrId, getMetaModelManager());
        if(factDscr == null) {
            throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "FactDscr id=" + factDscrId);
        }
        setTableRights(roleId, factDscr.getTableId(), bankId, rightsOn, rightsOff);
    }

    /**
     * Rights of the table field behind a fact description attribute.
     */
    @Override
    public int[] getFactDscrAttrRights(int roleId, Object factDscrAttrId, int bankId) throws SecurityException {
        FactDscrAttrValue factDscrAttr = FactDscrAttrValue.getFactDscrAttr(factDscrAttrId, getMetaModelManager());
        if(factDscrAttr == null) {
            throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "FactDscrAttr id=" + factDscrAttrId);
        }
        // An attribute whose table field id is 0 gets all slots 0 without any lookup.
        if(Integer.valueOf(0).equals(factDscrAttr.getTableFieldId())) {
            return resetArray(null, 0);
        }
        return getTableFieldRights(roleId, factDscrAttr.getTableFieldId(), bankId);
    }

    /**
     * Unlike the getter, there is no check for field id 0 here; setTableFieldRights returns
     * quietly when the field is not found.
     */
    @Override
    public void setFactDscrAttrRights(int roleId, Object factDscrAttrId, int bankId, int rightsOn, int rightsOff) throws SecurityException {
        FactDscrAttrValue factDscrAttr = FactDscrAttrValue.getFactDscrAttr(factDscrAttrId, getMetaModelManager());
        if(factDscrAttr == null) {
            throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "FactDscrAttr id=" + factDscrAttrId);
        }
        setTableFieldRights(roleId, factDscrAttr.getTableFieldId(), bankId, rightsOn, rightsOff);
    }

    /**
     * Rights array for one bank; see the private overload.
     */
    @Override
    public int[] getBankRights(int roleId, Object bankId) throws SecurityException {
        return getBankRights(roleId, bankId, null);
    }

    /**
     * Server answer first; otherwise fact-side rights, merged with graphic-side rights when the
     * fact side does not already have every slot at 1.
     */
    private int[] getBankRights(int roleId, Object bankId, int[] result) throws SecurityException {
        try {
            RightPair[] rp = getMetaModelAdvancedManager().getBankRightsForRole(bankId, roleId, false);
            if (rp == null) {
                //Fact part
                result = getFactBankRights(roleId, bankId, result);
                // If every fact slot is already 1, merging graphic rights cannot change anything,
                // so that lookup is skipped.
                boolean r = false;
                for(int i = 0; i < result.length; i++) {
                    if(result[i] != 1) {
                        r = true;
                        break;
                    }
                }
                if(r) {
                    // A bank without graphic cartridges contributes all 0s, so fact slots at 2
                    // become 1. Example: fact [2, 0] merged with graphic [0, 0] gives [1, 0].
                    concatArrays(result, getGraphicBankRights(roleId, bankId, null));
                }
                return result;

            }
            return convertFastRights(rp, result);
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Merges the rights of the bank's fact cartridges; a bank with none gives all 0s.
     */
    private int[] getFactBankRights(int roleId, Object bankId, int[] result) throws SecurityException {
        try {
            BankValue bank = BankValue.getBank(bankId, getMetaModelManager());
            List fcIds = bank.getFactCartridgeIds();
            if(fcIds.isEmpty()) {
                return resetArray(result, 0);
            }
            // The bank id must be a Number; it is narrowed to int for the cartridge and table
            // lookups.
            int bId = ((Number)bankId).intValue();
            int[] res = getFactCartridgeRights(roleId, fcIds.get(0), bId, result);
            int[] c = null;
            for(int i = 1; i < fcIds.size(); i++) {
                c = getFactCartridgeRights(roleId, fcIds.get(i), bId, c);
                if(concatArrays(res, c)) {
                    return res;
                }
            }
            return res;
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Graphic counterpart of getFactBankRights, merging rights across the bank's graphic
     * cartridges.
     */
    private int[] getGraphicBankRights(int roleId, Object bankId, int[] result) throws SecurityException {
        try {
            BankValue bank = BankValue.getBank(bankId, getMetaModelManager());
            List gcIds = bank.getGraphicCartridgeIds();
            if(gcIds.isEmpty()) {
                return resetArray(result, 0);
            }
            int bId = ((Number)bankId).intValue();
            int[] res = getGraphicCartridgeRights(roleId, gcIds.get(0), bId, result);
            int[] c = null;
            for(int i = 1; i < gcIds.size(); i++) {
                c = getGraphicCartridgeRights(roleId, gcIds.get(i), bId, c);
                if(concatArrays(res, c)) {
                    return res;
                }
            }
            return res;
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Writes the masks to the fact side first and then to the graphic side; a failure on the
     * graphic side leaves the fact side already written.
     */
    @Override
    public void setBankRights(int roleId, Object bankId, int rightsOn, int rightsOff) throws SecurityException {
        try {
            setFactBankRights(roleId, bankId, rightsOn, rightsOff);
            setGraphicBankRights(roleId, bankId, rightsOn, rightsOff);
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Pushes the masks down to the tables of the bank's fact cartridges.
     */
    private void setFactBankRights(int roleId, Object bankId, int rightsOn, int rightsOff) throws SecurityException {
        try {
            BankValue bank = BankValue.getBank(bankId, getMetaModelManager());
            // The cartridge list comes from getAllFactCartridgeIds, whereas getFactBankRights
            // reads getFactCartridgeIds.
            List fcIds = bank.getAllFactCartridgeIds();
            for(int i = 0; i < fcIds.size(); i++) {
                setFactCartridgeRights(roleId, fcIds.get(i), bank.getId(), rightsOn, rightsOff);
            }
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Pushes the masks down to the layers of the bank's graphic cartridges.
     */
    private void setGraphicBankRights(int roleId, Object bankId, int rightsOn, int rightsOff) throws SecurityException {
        try {
            BankValue bank = BankValue.getBank(bankId, getMetaModelManager());
            List gcIds = bank.getGraphicCartridgeIds();
            for(int i = 0; i < gcIds.size(); i++) {
                setGraphicCartridgeRights(roleId, gcIds.get(i), bank.getId(), rightsOn, rightsOff);
            }
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Common restriction across the bank's graphic cartridges, with the same rule as
     * getModelSpatialRestrictions: null for none or for a disagreement.
     */
    @Override
    public String getBankSpatialRestrictions(int roleId, Object bankId) throws SecurityException {
        try {
            BankValue bank = BankValue.getBank(bankId, getMetaModelManager());
            List gcIds = bank.getGraphicCartridgeIds();
            if(gcIds.isEmpty()) {
                return null;
            }
            String r = getGraphicCartridgeSpatialRestrictions(roleId, gcIds.get(0), bank.getId());
            for(int i = 1; i < gcIds.size(); i++) {
                String c = getGraphicCartridgeSpatialRestrictions(roleId, gcIds.get(i), bank.getId());
                if(r == null) {
                    if(c != null) {
                        return null;
                    }
                }
                else if(!r.equals(c)) {
                    return null;
                }
            }
            return r;
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Writes the restriction through every graphic cartridge of the bank down to its layers.
     */
    @Override
    public void setBankSpatialRestrictions(int roleId, Object bankId, String restrictions) throws SecurityException {
        try {
            BankValue bank = BankValue.getBank(bankId, getMetaModelManager());
            List gcIds = bank.getGraphicCartridgeIds();
            for(int i = 0; i < gcIds.size(); i++) {
                setGraphicCartridgeSpatialRestrictions(roleId, gcIds.get(i), bank.getId(), restrictions);
            }
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    @Override
    public int[] getFactCartridgeRights(int roleId, Object factCartridgeId, int bankId) throws SecurityException {
        return getFactCartridgeRights(roleId, factCartridgeId, bankId, null);
    }

    /**
     * Server answer first; otherwise merges the rights of the cartridge's tables.
     */
    private int[] getFactCartridgeRights(int roleId, Object factCartridgeId, int bankId, int[] result) throws SecurityException {
        try {
            RightPair[] rp = getMetaModelAdvancedManager().getFactCartridgeRights(factCartridgeId, roleId, bankId);
            if (rp == null) {
                FactCartridgeValue fc = FactCartridgeValue.getFactCartridge(factCartridgeId, getMetaModelManager());
                List tIds = fc.getTableIds();
                if(tIds.isEmpty()) {
                    // A cartridge with no tables gets all slots 2, unlike a bank with no
                    // cartridges, which gets 0.
                    return resetArray(result, 2);
                }
                int[] res = getTableRights(roleId, tIds.get(0), bankId,result);
                int[] c = null;
                for(int i = 1; i < tIds.size(); i++) {
                    c = getTableRights(roleId, tIds.get(i), bankId, c);
                    if(concatArrays(res, c)) {
                        return res;
                    }
                }
                return res;
            }
            return convertFastRights(rp, result);
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Clears the array to 0, then sets the slot of each right in the list to 2 when its state is
     * true and 1 when false. Example: pairs (r1, true) and (r2, false) give 2 at r1's mask slot, 1
     * at r2's and 0 everywhere else.
     */
    private int[] convertFastRights(RightPair[] rp, int[] result) {
        result = resetArray(result, 0);
        for(int i = 0; i < rp.length; i++) {
            RightPair p = rp[i];
            result[Rights.rightToMaskId(p.right)] = (p.state ? 2 : 1);
        }
        return result;
    }

    /**
     * Writes the masks to every table of the fact cartridge.
     */
    @Override
    public void setFactCartridgeRights(int roleId, Object factCartridgeId, int bankId, int rightsOn, int rightsOff) throws SecurityException {
        try {
            FactCartridgeValue fc = FactCartridgeValue.getFactCartridge(factCartridgeId, getMetaModelManager());
            List tIds = fc.getTableIds();
            for(int i = 0; i < tIds.size(); i++) {
                setTableRights(roleId, tIds.get(i), bankId, rightsOn, rightsOff);
            }
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    @Override
    public int[] getGraphicCartridgeRights(int roleId, Object graphicCartridgeId, int bankId) throws SecurityException {
        return getGraphicCartridgeRights(roleId, graphicCartridgeId, bankId, null);
    }

    /**
     * Graphic cartridge rights: server answer first, otherwise merged over its layers.
     */
    private int[] getGraphicCartridgeRights(int roleId, Object graphicCartridgeId, int bankId, int[] result) throws SecurityException {
        try {
            RightPair[] rp = getMetaModelAdvancedManager().getGraphicCartridgeRights(graphicCartridgeId, roleId, bankId);
            if (rp == null) {
                GraphicCartridgeValue gc = GraphicCartridgeValue.getGraphicCartridge(graphicCartridgeId, getMetaModelManager());
                List lIds = gc.getLayerIds();
                if(lIds.isEmpty()) {
                    // A graphic cartridge with no layers gets all slots 2.
                    return resetArray(result, 2);
                }
                int[] res = getLayerRights(roleId, lIds.get(0), bankId, result);
                int[] c = null;
                for(int i = 1; i < lIds.size(); i++) {
                    c = getLayerRights(roleId, lIds.get(i), bankId, c);
                    if(concatArrays(res, c)) {
                        return res;
                    }
                }
                return res;
            }
            return convertFastRights(rp, result);
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Writes the masks to every layer of the graphic cartridge.
     */
    @Override
    public void setGraphicCartridgeRights(int roleId, Object graphicCartridgeId, int bankId, int rightsOn, int rightsOff) throws SecurityException {
        try {
            GraphicCartridgeValue gc = GraphicCartridgeValue.getGraphicCartridge(graphicCartridgeId, getMetaModelManager());
            List lIds = gc.getLayerIds();
            for(int i = 0; i < lIds.size(); i++) {
                setLayerRights(roleId, lIds.get(i), bankId, rightsOn, rightsOff);
            }
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Restriction shared by all layers of the cartridge; null when there are no layers, none is
     * set, or the layers differ.
     */
    @Override
    public String getGraphicCartridgeSpatialRestrictions(int roleId, Object graphicCartridgeId, int bankId) throws SecurityException {
        try {
            GraphicCartridgeValue gc = GraphicCartridgeValue.getGraphicCartridge(graphicCartridgeId, getMetaModelManager());
            List lIds = gc.getLayerIds();
            if(lIds.isEmpty()) {
                return null;
            }
            String r = getLayerSpatialRestrictions(roleId, lIds.get(0), bankId);
            for(int i = 1; i < lIds.size(); i++) {
                String c = getLayerSpatialRestrictions(roleId, lIds.get(i), bankId);
                if(r == null) {
                    if(c != null) {
                        return null;
                    }
                }
                else if(!r.equals(c)) {
                    return null;
                }
            }
            return r;
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Writes the restriction, or null to clear, to every layer of the cartridge.
     */
    @Override
    public void setGraphicCartridgeSpatialRestrictions(int roleId, Object graphicCartridgeId, int bankId, String restrictions) throws SecurityException {
        try {
            GraphicCartridgeValue gc = GraphicCartridgeValue.getGraphicCartridge(graphicCartridgeId, getMetaModelManager());
            List lIds = gc.getLayerIds();
            for(int i = 0; i < lIds.size(); i++) {
                setLayerSpatialRestrictions(roleId, lIds.get(i), bankId, restrictions);
            }
        } catch(SecurityException e) {
            throw e;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    @Override
    public int[] getTableRights(int roleId, Object tableId, int bankId) throws SecurityException {
        return getTableRights(roleId, tableId, bankId, null);
    }

    /**
     * Table rights are just the table's own links; this overload only forwards, keeping the result
     * buffer.
     */
    private int[] getTableRights(int roleId, Object tableId, int bankId, int[] result) throws SecurityException {
        return getTableRightsOnly(roleId, tableId, bankId, result);
    }

    /**
     * Starts from all 0s and sets one slot per role-to-table link for this table and bank.
     */
    private int[] getTableRightsOnly(int roleId, Object tableId, int bankId, int[] result) throws SecurityException {
        result = resetArray(result, 0);
        try {
            List ltt = LinkRoleToTable.getLinksRoleToTable(roleId, tableId, bankId, getMetaModelManager());
            for(int i = 0; i < ltt.size(); i++) {
                LinkRoleToTable l = (LinkRoleToTable)ltt.get(i);
                // A link whose value is RIGHTVAL_ON gives 2; any other value, such as RIGHTVAL_TF,
                // gives 1.
                result[Rights.rightToMaskId(l.getRightId())] = (l.getRightVal().equals(LinkRoleToTable.RIGHTVAL_ON) ? 2 : 1);
            }
            return result;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Walks every right in Rights.MASK_TABLE: a bit set in rightsOn stores an ON link, a bit set
     * in rightsOff removes the link.
     */
    @Override
    public void setTableRights(int roleId, Object tableId, int bankId, int rightsOn, int rightsOff) throws SecurityException {
        try {
            for(int i = 0; i < Rights.MASK_TABLE.length; i++) {
                if((rightsOn & Rights.MASK_TABLE[i]) != 0) {
                    setTableRight(roleId, tableId, bankId, Rights.MASK_TABLE[i], LinkRoleToTable.RIGHTVAL_ON);
                }
                if((rightsOff & Rights.MASK_TABLE[i]) != 0) {
                    // The off bit is applied after the on bit, so a right set in both masks ends
                    // with no link.
                    setTableRight(roleId, tableId, bankId, Rights.MASK_TABLE[i], null);
                }
            }
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Makes the table link for one right match rightValue: create or switch it to RIGHTVAL_ON, or
     * delete it.
     */
    private void setTableRight(int roleId, Object tableId, int bankId, int rightId, Boolean rightValue) throws SecurityException {
        try {
            LinkRoleToTable rctc = LinkRoleToTable.getLinkRoleToTable(roleId, tableId, bankId, rightId, getMetaModelManager());
            // Only a value equal to RIGHTVAL_ON turns the right on; null or any other value
            // removes the link.
            if(LinkRoleToTable.RIGHTVAL_ON.equals(rightValue)) {
                if(rctc == null) {
                    rctc = new LinkRoleToTable(roleId, tableId, bankId, rightId, LinkRoleToTable.RIGHTVAL_ON);
                    getMetaModelManager().create(rctc);
                }
                else if(!rctc.getRightVal().equals(LinkRoleToTable.RIGHTVAL_ON)) {
                    rctc.setRightVal(LinkRoleToTable.RIGHTVAL_ON);
                    getMetaModelManager().update(rctc);
                }
            }
            else {
                // Removing when no link exists does nothing.
                if(rctc != null) {
                    getMetaModelManager().remove(rctc);
                }
            }
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    @Override
    public int[] getTableFieldRights(int roleId, Object tableFieldId, int bankId) throws SecurityException {
        return getTableFieldRights(roleId, tableFieldId, bankId, null);
    }

    /**
     * Starts from the rights of the field's table, then works out each slot still at 1 from the
     * field's own links.
     */
    private int[] getTableFieldRights(int roleId, Object tableFieldId, int bankId, int[] result) throws SecurityException {
        try {
            TableFieldValue tf = TableFieldValue.getTableField(tableFieldId, getMetaModelManager());
            if(tf == null) {
                throw new SecurityException(SecurityErrors.META_MODEL_OBJECT_NOT_FOUND, "TableField id=" + tableFieldId);
            }
            // The table id is read from the field's TABLEID value.
            result = getTableRightsOnly(roleId, tf.getMetaObjectFieldValue(TableFieldValue.TABLEID), bankId, result);

            // Assumes Rights.MASK_TABLEFIELD lines up index by index with the table slots; slots
            // at 0 or 2 keep the table's answer.
            for(int i = 0; i < Rights.MASK_TABLEFIELD.length; i++) {
                if(result[i] == 1) {
                    LinkRoleToTableField l = null;
                    // A mask entry of 0 means no field-level right at that index, so with no link
                    // found the slot becomes 0.
                    if(Rights.MASK_TABLEFIELD[i] != 0) {
                        l = LinkRoleToTableField.getLinkRoleToTableField(roleId, tableFieldId, bankId, Rights.MASK_TABLEFIELD[i], getMetaModelManager());
                    }
                    if(l == null) {
                        result[i] = 0;
                    }
                    else {
                        result[i] = 2;
                    }
                }
            }
            return result;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Keeps field-level links and the table link in step for each field right. A table link of
     * RIGHTVAL_TF means the right is decided field by field; RIGHTVAL_ON means it holds for the
     * whole table.
     */
    @Override
    public void setTableFieldRights(int roleId, Object tableFieldId, int bankId, int rightsOn, int rightsOff) throws SecurityException {
        try {
            TableFieldValue tf = TableFieldValue.getTableField(tableFieldId, getMetaModelManager());
            if(tf == null) {
                // An unknown field is ignored rather than reported.
                return;
            }
            Object tableId = tf.getMetaObjectFieldValue(TableFieldValue.TABLEID);
            Integer rId = (Integer)roleId;
            
            // When a right's bit is in both masks, only the on branch runs, because the off test
            // is an else-if.
            for(int i = 0; i < Rights.MASK_TABLEFIELD.length; i++) {
                if((rightsOn & Rights.MASK_TABLEFIELD[i]) != 0) {
                    setTableFieldRight(rId, tableFieldId, bankId, Rights.MASK_TABLEFIELD[i], true);
                    // After the field link is added, the table link for the same right decides
                    // what else has to change.
                    LinkRoleToTable ltt = LinkRoleToTable.getLinkRoleToTable(rId, tableId, bankId, Rights.MASK_TABLEFIELD[i], getMetaModelManager());
                    if(ltt == null) {
                        // No table link yet: the table becomes per-field for this right, and only
                        // this field keeps the right.
                        ltt = new LinkRoleToTable(rId, tableId, bankId, Rights.MASK_TABLEFIELD[i], LinkRoleToTable.RIGHTVAL_TF);
                        getMetaModelManager().create(ltt);
                        //Убрать права у остальных полей
                        TableValue table = TableValue.getTable(tableId, getMetaModelManager());
                        List tfIds = table.getTableFieldIds();
                        for(int j = 0; j < tfIds.size(); j++) {
                            if(!tfIds.get(j).equals(tableFieldId)) {
                                setTableFieldRight(rId, tfIds.get(j), bankId, Rights.MASK_TABLEFIELD[i], false);
                            }
                        }
                    }
                    else if(ltt.getRightVal().equals(LinkRoleToTable.RIGHTVAL_TF)) {
                        //RowRight->ON, если право есть у всех полей
                        TableValue table = TableValue.getTable(tableId, getMetaModelManager());
                        List tfIds = table.getTableFieldIds();
                        // Scans every field of the table; one field without the link keeps the
                        // table at RIGHTVAL_TF.
                        boolean on = true;
                        for(int j = 0; j < tfIds.size(); j++) {
                            LinkRoleToTableField l = LinkRoleToTableField.getLinkRoleToTableField(rId, tfIds.get(j), bankId, Rights.MASK_TABLEFIELD[i], getMetaModelManager());
                            if(l == null) {
                                on = false;
                                break;
                            }
                        }
                        // Promoting to RIGHTVAL_ON leaves the field links in place.
                        if(on) {
                            ltt.setRightVal(LinkRoleToTable.RIGHTVAL_ON);
                            getMetaModelManager().update(ltt);
                        }
                    }
                    else {
                        // A table already ON needs no change; only a warning is logged.
                        Log.getLogger(this).warning("setTableFieldRight ON when tableRight is ON");
                    }
                }
                else if((rightsOff & Rights.MASK_TABLEFIELD[i]) != 0) {
                    // Off branch: the field link goes first, then the table link is reconciled.
                    setTableFieldRight(rId, tableFieldId, bankId, Rights.MASK_TABLEFIELD[i], false);
                    LinkRoleToTable ltt = LinkRoleToTable.getLinkRoleToTable(rId, tableId, bankId, Rights.MASK_TABLEFIELD[i], getMetaModelManager());
                    if(ltt == null) {
                        // Nothing to reconcile when the table has no link for this right.
                        Log.getLogger(this).warning("setTableFieldRight OFF when tableRight is OFF");
                    }
                    else if(ltt.getRightVal().equals(LinkRoleToTable.RIGHTVAL_TF)) {
                        //Удалить RowRight->TF, если права нет ни у одного поля
                        TableValue table = TableValue.getTable(tableId, getMetaModelManager());
                        List tfIds = table.getTableFieldIds();
                        boolean off = true;
                        for(int j = 0; j < tfIds.size(); j++) {
                            LinkRoleToTableField l = LinkRoleToTableField.getLinkRoleToTableField(rId, tfIds.get(j), bankId, Rights.MASK_TABLEFIELD[i], getMetaModelManager());
                            if(l != null) {
                                off = false;
                                break;
                            }
                        }
                        // The link is looked up again before removal, and removed only when no
                        // field of the table still has the right.
                        if(off) {
                            ltt = LinkRoleToTable.getLinkRoleToTable(rId, tableId, bankId, Rights.MASK_TABLEFIELD[i], getMetaModelManager());
                            getMetaModelManager().remove(ltt);
                        }
                    }
                    else {
                        //RowRight->TF
                        ltt.setRightVal(LinkRoleToTable.RIGHTVAL_TF);
                        getMetaModelManager().update(ltt);
                        //Добавить права остальным полям
                        TableValue table = TableValue.getTable(tableId, getMetaModelManager());
                        List tfIds = table.getTableFieldIds();
                        // Example: fields A, B and C with the table right ON; turning the right
                        // off for B switches the table to RIGHTVAL_TF and gives A and C field
                        // links, so only B lacks it.
                        for(int j = 0; j < tfIds.size(); j++) {
                            if(!tfIds.get(j).equals(tableFieldId)) {
                                setTableFieldRight(rId, tfIds.get(j), bankId, Rights.MASK_TABLEFIELD[i], true);
                            }
                        }
                    }
                }
            }
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Creates the field link when rightValue is true and none exists, and deletes it when false
     * and one exists; existing matching state is left alone.
     */
    private void setTableFieldRight(Object roleId, Object tableFieldId, int bankId, int rightId, boolean rightValue) throws SecurityException {
        try {
            LinkRoleToTableField rcttf = LinkRoleToTableField.getLinkRoleToTableField(roleId, tableFieldId, bankId, rightId, getMetaModelManager());
            if(rightValue) {
                if(rcttf == null) {
                    rcttf = new LinkRoleToTableField(roleId, tableFieldId, bankId, rightId);
                    getMetaModelManager().create(rcttf);
                }
            }
            else {
                if(rcttf != null) {
                    getMetaModelManager().remove(rcttf);
                }
            }
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    @Override
    public int[] getLayerRights(int roleId, Object layerId, int bankId) throws SecurityException {
        return getLayerRights(roleId, layerId, bankId, null);
    }

    /**
     * Layer links carry no value, so each existing link sets its slot to 2 and every other slot
     * stays 0.
     */
    private int[] getLayerRights(int roleId, Object layerId, int bankId, int[] result) throws SecurityException {
        try {
            result = resetArray(result, 0);
            List lttc = LinkRoleToLayer.getLinksRoleToLayer(roleId, layerId, bankId, getMetaModelManager());
            for(int i = 0; i < lttc.size(); i++) {
                result[Rights.rightToMaskId(((LinkRoleToLayer)lttc.get(i)).getRightId())] = 2;
            }
            return result;
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Walks every right in Rights.MASK_LAYER: on bits create links and off bits delete them, with
     * off applied last.
     */
    @Override
    public void setLayerRights(int roleId, Object layerId, int bankId, int rightsOn, int rightsOff) throws SecurityException {
        try {
            // Bit 0x10000 is cleared from both masks, so the layer link for that right is managed
            // only by setLayerSpatialRestrictions.
            rightsOn = (rightsOn&~0x10000);
            rightsOff = (rightsOff&~0x10000);
            for(int i = 0; i < Rights.MASK_LAYER.length; i++) {
                if((rightsOn & Rights.MASK_LAYER[i]) != 0) {
                    setLayerRight(roleId, layerId, bankId, Rights.MASK_LAYER[i], LinkRoleToTable.RIGHTVAL_ON);
                }
                if((rightsOff & Rights.MASK_LAYER[i]) != 0) {
                    setLayerRight(roleId, layerId, bankId, Rights.MASK_LAYER[i], null);
                }
            }
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Existence-only counterpart of setTableRight: a layer link is created when rightValue equals
     * RIGHTVAL_ON and deleted otherwise.
     */
    private void setLayerRight(int roleId, Object layerId, int bankId, int rightId, Boolean rightValue) throws SecurityException {
        try {
            LinkRoleToLayer rcttc = LinkRoleToLayer.getLinkRoleToLayer(roleId, layerId, bankId, rightId, getMetaModelManager());
            if(LinkRoleToTable.RIGHTVAL_ON.equals(rightValue)) {
                if(rcttc == null) {
                    rcttc = new LinkRoleToLayer(roleId, layerId, bankId, rightId);
                    getMetaModelManager().create(rcttc);
                }
            }
            else {
                if(rcttc != null) {
                    getMetaModelManager().remove(rcttc);
                }
            }
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Restriction text of the single LayerRestriction record for role, layer and bank, or null
     * when there is none.
     */
    @Override
    public String getLayerSpatialRestrictions(int roleId, Object layerId, int bankId) throws SecurityException {
        LayerRestriction c = LayerRestriction.getLayerRestriction(roleId, layerId, bankId, getMetaModelManager());
        if(c != null) {
            return c.getRestriction();
        }
        return null;
    }

    /**
     * Creates, updates or removes the LayerRestriction record and keeps the layer link for right
     * 65536 (the 0x10000 bit that setLayerRights clears) in step with it.
     */
    @Override
    public void setLayerSpatialRestrictions(int roleId, Object layerId, int bankId, String restrictions) throws SecurityException {
        try {
            LayerRestriction c = LayerRestriction.getLayerRestriction(roleId, layerId, bankId, getMetaModelManager());
            // null clears the restriction: the record and its layer link are removed, and nothing
            // happens if there was no record.
            if (restrictions == null) {
                if(c != null) {
                    getMetaModelManager().remove(c);
                    // The link is removed only together with an existing record.
                    setLayerRight(roleId, layerId, bankId, 65536, null);
                }
            } else {
                Date timeout = null;
                // An optional timeStamp="…" attribute in the text sets the record's timeout; 11 is
                // the length of the text timeStamp=" that is skipped to reach the digits.
                int si = restrictions.indexOf("timeStamp=\"");
                if (si > 0) {
                    // The digits run up to the next double quote and are read as milliseconds
                    // since the epoch; non-numeric digits make Long.parseLong fail, and the call
                    // fails with code 0.
                    int se = restrictions.indexOf('"', si + 11);
                    if (se > 0) {
                        timeout = new Date(Long.parseLong(restrictions.substring(si + 11, se)));
                    }
                }
                // The right 65536 link is created only with a new record; updating an existing
                // record changes its text and timeout but leaves the link as it is.
                if (c == null) {
                    c = new LayerRestriction(roleId, layerId, bankId, restrictions, timeout);
                    getMetaModelManager().create(c);
                    setLayerRight(roleId, layerId, bankId, 65536, Boolean.TRUE);
                } else {
                    c.setRestriction(restrictions);
                    c.setTimeout(timeout);
                    getMetaModelManager().update(c);
                }
            }
        } catch(Throwable t) {
            throw new SecurityException(0,  t);
        }
    }

    /**
     * Copies the source role's table links, field links, layer links and role parameters onto the
     * target. This is a merge: target rights that the source lacks are kept.
     */
    @Override
    public void copyRoleRights(Object fromRoleId, Object toRoleId) throws SecurityException {
        RoleValue from, to;
        try {
            from = MetaUtil.getRole(fromRoleId, getMetaModelManager());
            to = MetaUtil.getRole(toRoleId, getMetaModelManager());
        } catch(Throwable t) {
            // Error 3511 carries the two ids as text when either role cannot be loaded.
            throw new SecurityException(3511, t, new Object[]{String.valueOf(fromRoleId), String.valueOf(toRoleId)});
        }
        try {
            MetaModelManager mmm1 = getMetaModelManager();

            //  LinkRoleToTable
            List<Object> fromLinkIds = LinkRoleToTable.getLinkIdsRoleToTableByRole(fromRoleId, mmm1);
            // Table links: a missing target link is created and an existing one takes the source's
            // value.
            for (Object fromLinkId : fromLinkIds) {
                LinkRoleToTable fromLink = LinkRoleToTable.getLinkRoleToTable(fromLinkId, mmm1);

                LinkRoleToTable toLink = LinkRoleToTable.getLinkRoleToTable(toRoleId, fromLink.getTableId(),
                        fromLink.getBankId(), fromLink.getRightId(), mmm1);
                if (toLink == null) {
                    toLink = new LinkRoleToTable(toRoleId, fromLink.getTableId(), fromLink.getBankId(),
                            fromLink.getRightId(), fromLink.getRightVal());
                    mmm1.create(toLink);
                } else {
                    toLink.setRightVal(fromLink.getRightVal());
                    mmm1.update(toLink);
                }
            }

            //  LinkRoleToTableField
            List<Object> fromLinkF = LinkRoleToTableField.getLinkIdsRoleToTableFieldByRole(fromRoleId, mmm1);
            // Field links carry no value, so only missing target links are created.
            for (Object fromLinkId : fromLinkF) {
                LinkRoleToTableField fromLink = LinkRoleToTableField.getLinkRoleToTableField(fromLinkId, mmm1);

                LinkRoleToTableField toLink = LinkRoleToTableField.getLinkRoleToTableField(toRoleId,
                        fromLink.getTableFieldId(), fromLink.getBankId(), fromLink.getRightId(), mmm1);
                if (toLink == null) {
                    toLink = new LinkRoleToTableField(toRoleId, fromLink.getTableFieldId(), fromLink.getBankId(),
                            fromLink.getRightId());
                    mmm1.create(toLink);
                }
            }

            // LinkRoleToLayer
            List<Object> fromLinkC = LinkRoleToLayer.getLinkIdsRoleToLayerByRole(fromRoleId, mmm1);
            // Layer links are copied the same way as field links: created when missing, never
            // removed.
            for (Object fromLinkId : fromLinkC) {
                LinkRoleToLayer fromLink = LinkRoleToLayer.getLinkRoleToLayer(fromLinkId, mmm1);

                LinkRoleToLayer toLink = LinkRoleToLayer.getLinkRoleToLayer(toRoleId, fromLink.getLayerId(),
                        fromLink.getBankId(), fromLink.getRightId(), mmm1);
                if (toLink == null) {
                    toLink = new LinkRoleToLayer(toRoleId, fromLink.getLayerId(), fromLink.getBankId(),
                            fromLink.getRightId());
                    mmm1.create(toLink);
                }
            }

            // RoleParams
            for (RoleParamValue v : (List<RoleParamValue>) (List) from.getRoleParams()) {
                // Role parameters are matched by name and bank id; a match takes the source value,
                // otherwise a new parameter is created, which requires the target id to be an
                // Integer.
                RoleParamValue v1 = RoleParamValue.getRoleParam(toRoleId, v.getName(), v.getBankId(), mmm1);
                if (v1 != null) {
                    v1.setValue(v.getValue());
                    mmm1.update(v1);
                } else {
                    mmm1.create(new RoleParamValue(v.getName(), v.getValue(), (Integer) toRoleId, v.getBankId()));
                }
            }
        } catch (Throwable t) {
            // The second error 3511 carries the role names rather than the ids; links written
            // before the failure are not undone here.
            String fromName = from.getName();
            String toName = to.getName();
            throw new SecurityException(3511, t, new Object[]{fromName, toName});
        }
    }
    
    /**
     * Fills the array with value, allocating Rights.MASK_TABLE.length slots when null. Example:
     * resetArray(null, 2) with four masks gives [2, 2, 2, 2].
     */
    private int[] resetArray(int[] array, int value) {
        if(array == null) {
            array = new int[Rights.MASK_TABLE.length];
        }
        for(int i = 0; i < array.length; i++) {
            array[i] = value;
        }
        return array;
    }
    
    /**
     * Merges array into res in place: a slot already at 1 stays 1, a slot that matches stays as it
     * is, and a mismatch becomes 1. Returns true only when every slot of res is 1 afterwards.
     */
    private boolean concatArrays(int[] res, int[] array) {
        boolean diff = false;
        for(int i = 0; i < res.length; i++) {
            if(res[i] != 1) {
                if(res[i] == array[i]) {
                    diff = true;
                }
                else {
                    res[i] = 1;//при расхождении ставим 1
                }
            }
        }
        // Example: res [2, 0, 1] with array [2, 2, 0] becomes [2, 1, 1] and returns false, because
        // slot 0 still agrees.
        return !diff;
    }

    /**
     * Aspects that are linked under at least one model and whose object field 3 is TRUE, loaded as
     * AspectValues.
     */
    @Override
    public List<AspectValue> getAwss() throws SecurityException {
        final MetaModelManager mmm = getMetaModelManager();
        List<Object> allowIds = mmm.findIdsByFieldValues(MetaObjectTypes.ASPECT, 3, Boolean.TRUE);
        // LinkedHashSet drops aspects linked under several models while keeping the order in which
        // models and links were returned.
        Set<Object> ids = new LinkedHashSet<Object>();
        for (Object objectModelId : mmm.findAllMetaObjectIDs(MetaObjectTypes.MODEL)) {
            ids.addAll(mmm.getChildIDsByLink(MetaObjectTypes.MODEL, objectModelId, MetaObjectTypes.ASPECT));
        }
        // retainAll keeps only ids also in the allowed list, without changing that order.
        ids.retainAll(allowIds);
        return mmm.get(MetaObjectTypes.ASPECT, new ArrayList<Object>(ids));
    }

    /**
     * Ids of the aspects linked to the role.
     */
    @Override
    public List<Object> getRoleAwsIds(Object roleId) throws SecurityException {
        MetaModelManager mmm = getMetaModelManager();
        return mmm.getChildIDsByLink(MetaObjectTypes.ROLE, roleId, MetaObjectTypes.ASPECT);
    }

    /**
     * Replaces the role's aspect links with awsIds by difference: links no longer listed are
     * removed and new ones added, while ids in both lists are not touched.
     */
    @Override
    public void setRoleAwsIds(Object roleId, List<Object> awsIds) throws SecurityException {
        try {
            List<Object> old = getRoleAwsIds(roleId);
            final MetaModelManager mmm = getMetaModelManager();
            // Removals run before additions; a MetaException part way through leaves the earlier
            // changes applied and is reported as CANT_GRANT_RIGHTS.
            for (Object objectId : old) {
                if (!awsIds.contains(objectId)) {
                    mmm.unlink(MetaObjectTypes.ASPECT, objectId, MetaObjectTypes.ROLE, roleId);
                }
            }
            for (Object objectId : awsIds) {
                if (!old.contains(objectId)) {
                    mmm.link(MetaObjectTypes.ASPECT, objectId, MetaObjectTypes.ROLE, roleId);
                }
            }
        } catch (MetaException me) {
            throw new SecurityException(SecurityErrors.CANT_GRANT_RIGHTS, me);
        }
    }

    /**
     * Only forwards to LdapHelper.hasLdap.
     */
    @Override
    public boolean hasLdap() {
        return LdapHelper.hasLdap();
    }

    /**
     * Role tree from LDAP for the session's model, read with the given credentials.
     */
    @Override
    @NotNull
    public NamedTree<String> getLdapRoles(@Nullable String userName, @Nullable char[] password) throws WCException {
        try {
            final LdapHelper helper = LdapHelper.createInstance();
            // When no helper is available the result is an empty tree named "LDAP" rather than
            // null, as @NotNull promises.
            if (helper == null) {
                return new NamedTree<String>("LDAP");
            }
            return helper.getRoles(sessionInstance.getModel(), userName, password);
        } catch (AuthenticationException e) {
            e.printStackTrace();
            // AuthenticationException is a NamingException, so its catch must come first to report
            // NOT_LOGINED instead of UNHANDLED_EXCEPTION; toString(true) adds the resolved-object
            // detail to the message.
            throw new WCException(e.toString(true), CommonErrors.NOT_LOGINED);
        } catch (NamingException e) {
            e.printStackTrace();
            throw new WCException(e.toString(true), CommonErrors.UNHANDLED_EXCEPTION);
        }
    }
}
