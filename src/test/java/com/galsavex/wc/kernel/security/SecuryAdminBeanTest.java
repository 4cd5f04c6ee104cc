/*
 * Exercises the security admin bean on a metamodel created in a fresh in-memory H2 database in
 * PostgreSQL mode. bean() builds the structures and wires a session proxy whose only answer is a
 * metamodel client proxy forwarding to the server manager. One test checks that userUpdate hashes
 * a changed password with the configured algorithm and leaves an already stored hash alone. The
 * other checks that copying a role's rights replaces the target role's link on the same table
 * instead of adding a second one.
 */
package com.galsavex.wc.kernel.security;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.login.LoginModuleAnalyser;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.PasswordHash;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The security admin's changes of a user, on a metamodel in an in-memory database.
 */
class SecuryAdminBeanTest {

    @Test
    void aNewPasswordIsStoredAndAnUnchangedOneKept() throws Exception {
        // The nanoTime suffix gives each test its own in-memory database, so the two tests never
        // see each other's users or roles.
        MetaModelServerManager mm = new MetaModelServerManager("test", "jdbc:h2:mem:sa" + System.nanoTime() + ";MODE=PostgreSQL",
                new Properties(), null, null);
        try {
            SecuryAdminBean bean = bean(mm);
            // Passwords reach the bean already passed through Math2.md5password; what gets stored
            // is a further hash of that value.
            UserValue user = bean.userCreate("ann", Math2.md5password("old"), "");

            user.setPassword(Math2.md5password("new"));
            bean.userUpdate(user);
            // The expected value is computed as the bean must compute it: the hash algorithm
            // configured for the main login source's meta domain, applied to the md5 form of the
            // new password.
            String hash = new PasswordHash(LoginModuleAnalyser.getHashAlgorithm(LoginSource.Config.Main, "meta"))
                    .getPasswordHash(Math2.md5password("new"));
            assertEquals(hash, UserValue.getUser(user.getObjectId(), mm).getPassword());

            // A copy read back holds the stored hash in its password field; updating it with only
            // the description changed must not hash that hash again, so the stored value stays
            // equal to hash.
            UserValue stored = UserValue.getUser(user.getObjectId(), mm);
            stored.setDescription("Surveyor");
            bean.userUpdate(stored);
            assertEquals(hash, UserValue.getUser(user.getObjectId(), mm).getPassword());
        } finally {
            mm.close();
        }
    }

    @Test
    void copiedRightsReplaceTheTargetRolesOwnLink() throws Exception {
        MetaModelServerManager mm = new MetaModelServerManager("test", "jdbc:h2:mem:sa" + System.nanoTime() + ";MODE=PostgreSQL",
                new Properties(), null, null);
        try {
            SecuryAdminBean bean = bean(mm);
            Object from = mm.create(new RoleValue("reader", ""), "admin");
            Object to = mm.create(new RoleValue("clerk", ""), "admin");
            // Both links share the same table and bank ids and the READ right but differ in value,
            // FALSE on the target and TRUE on the source, so the surviving value shows which link
            // won.
            mm.create(new LinkRoleToTable(to, 7, 1, Rights.READ, Boolean.FALSE), "admin");
            mm.create(new LinkRoleToTable(from, 7, 1, Rights.READ, Boolean.TRUE), "admin");

            bean.copyRoleRights(from, to);
            // After the copy the target must hold exactly one link, and it must carry the source's
            // TRUE.
            List<Object> links = LinkRoleToTable.getLinkIdsRoleToTableByRole(to, mm);
            assertEquals(1, links.size());
            assertEquals(Boolean.TRUE, LinkRoleToTable.getLinkRoleToTable(links.get(0), mm).getRightVal());
        } finally {
            mm.close();
        }
    }

    private SecuryAdminBean bean(MetaModelServerManager mm) throws Exception {
        mm.createStructures();
        // Every client call is forwarded reflectively to mm; Method.invoke only works because mm
        // is an instance of the interface that declares each method, otherwise it throws
        // IllegalArgumentException.
        MetaModelClientManager client = (MetaModelClientManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MetaModelClientManager.class}, (proxy, method, args) -> method.invoke(mm, args));
        SecuryAdminBean bean = new SecuryAdminBean();
        // The session proxy returns the client for getMetaModelManager and null for every other
        // call, so these bean operations may use nothing else from the session.
        bean.create((SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionInstanceInterface.class},
                (proxy, method, args) -> method.getName().equals("getMetaModelManager") ? client : null));
        return bean;
    }
}
