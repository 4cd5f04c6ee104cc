/*
 * Turns the options of the main login configuration's LDAP module into a directory search for role
 * names. createInstance reads the options once through LoginModuleAnalyser and returns null when
 * there is no such module. Each getRoles call opens its own directory context, searches the roles
 * context and closes the context again. The options map is the only shared state, and it is only
 * read.
 */
package com.galsavex.wc.login;

import com.galsavex.wc.util.collections.NamedTree;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the roles of the LDAP server that the main login configuration's LDAP module names
 * (its options java.naming.provider.url, rolesCtxDN or baseCtxDN, roleFilter, roleAttributeID).
 * In rolesCtxDN "{0}" stands for the model.
 */
public final class LdapHelper {
    private final Map<String, ?> options;

    private LdapHelper(@NotNull Map<String, ?> options) {
        this.options = options;
    }

    public static boolean hasLdap() {
        return LoginModuleAnalyser.hasLdapModule();
    }

    /**
     * A helper for the configured LDAP server, null when the server logs in without LDAP.
     */
    @Nullable
    public static LdapHelper createInstance() {
        final Map<String, ?> options = LoginModuleAnalyser.getLdapOptions();
        return options == null ? null : new LdapHelper(options);
    }

    /**
     * The roles found under the roles context, as children of a tree named "LDAP". The server is
     * bound with the given name and password, or with the module's own when they are null.
     */
    @NotNull
    public NamedTree<String> getRoles(String model, @Nullable String bindDN, @Nullable char[] bindCredential) throws NamingException {
        final Hashtable<String, Object> env = new Hashtable<String, Object>();
        // Each JNDI setting comes from the module option of the same key when present, else from a
        // default: the JDK LDAP factory and a local server on port 389.
        env.put(Context.INITIAL_CONTEXT_FACTORY, option(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory")); // NON-NLS
        env.put(Context.PROVIDER_URL, option(Context.PROVIDER_URL, "ldap://localhost:389")); // NON-NLS
        // An explicit bindDN wins over the module's; with neither, no security properties are set
        // and the context is created without a principal.
        final String principal = bindDN != null ? bindDN : option("bindDN", null); // NON-NLS
        if (principal != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple"); // NON-NLS
            env.put(Context.SECURITY_PRINCIPAL, principal);
            // Name and password are chosen separately: a given password is used even when the name
            // came from the module, and a missing password option becomes the empty string.
            env.put(Context.SECURITY_CREDENTIALS, bindCredential != null ? new String(bindCredential) : option("bindCredential", "")); // NON-NLS
        }
        // {0} is replaced by the model, so "ou=roles,o={0}" for model "geo" gives
        // "ou=roles,o=geo"; with neither option the search starts at the empty name. An apostrophe
        // in the option must be doubled to reach the DN, because MessageFormat uses it for
        // quoting.
        final String rolesCtx = MessageFormat.format(option("rolesCtxDN", option("baseCtxDN", "")), model); // NON-NLS
        final String filter = option("roleFilter", "(objectClass=groupOfNames)"); // NON-NLS
        final String attribute = option("roleAttributeID", "cn"); // NON-NLS

        final NamedTree<String> roles = new NamedTree<String>("LDAP"); // NON-NLS
        final DirContext ctx = new InitialDirContext(env);
        try {
            final SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(new String[]{attribute});
            final NamingEnumeration<SearchResult> found = ctx.search(rolesCtx, filter, controls);
            while (found.hasMore()) {
                // Entries without the attribute are skipped; a multi-valued attribute gives one
                // child per value, named by and holding the value's string form.
                final Attribute a = found.next().getAttributes().get(attribute);
                if (a != null) {
                    for (int i = 0; i < a.size(); i++) {
                        final String role = String.valueOf(a.get(i));
                        roles.add(new NamedTree<String>(role, role));
                    }
                }
            }
        } finally {
            // Closed even when the search or the enumeration throws.
            ctx.close();
        }
        return roles;
    }

    private String option(String key, String def) {
        final Object value = options.get(key);
        // Any option value is taken by toString; a missing key gives the default.
        return value == null ? def : value.toString();
    }
}
