/*
 * Answers questions about the JAAS configuration through one lookup, findModule. It fetches the
 * entries of a named configuration and returns the first module that matches a name.
 * getHashAlgorithm reads that module's hashAlgorithm option, and the LDAP methods look only at the
 * main entry. Configuration.getConfiguration is called on every lookup, so nothing is cached here.
 */
package com.galsavex.wc.login;

import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the server's login configuration (JAAS): which login modules an entry holds and which
 * hash algorithm a module checks passwords with. A module is named by its option
 * "loginModuleName", else by its class name ("meta", "ldap").
 */
public final class LoginModuleAnalyser {
    /**
     * Hash of the passwords when a module names none; LoginSource sends MD5 hashes.
     */
    public static final String DEFAULT_HASH_ALGORITHM = "MD5"; // NON-NLS

    private LoginModuleAnalyser() {
    }

    @NotNull
    public static String getHashAlgorithm(@NotNull LoginSource.Config config, @Nullable String loginModuleName) {
        // A null module name means the "meta" module; with no such module or no option, MD5 is
        // used.
        final AppConfigurationEntry entry = findModule(config, loginModuleName == null ? "meta" : loginModuleName); // NON-NLS
        final Object algorithm = entry == null ? null : entry.getOptions().get("hashAlgorithm"); // NON-NLS
        return algorithm == null ? DEFAULT_HASH_ALGORITHM : algorithm.toString();
    }

    public static boolean hasLdapModule() {
        return findModule(LoginSource.Config.Main, "ldap") != null; // NON-NLS
    }

    /**
     * Options of the LDAP module of the main entry, null when it has none.
     */
    @Nullable
    public static Map<String, ?> getLdapOptions() {
        final AppConfigurationEntry entry = findModule(LoginSource.Config.Main, "ldap"); // NON-NLS
        return entry == null ? null : entry.getOptions();
    }

    @Nullable
    private static AppConfigurationEntry findModule(@NotNull LoginSource.Config config, @NotNull String name) {
        final AppConfigurationEntry[] entries;
        try {
            // getConfiguration may throw SecurityException under a security manager; that case is
            // treated as no entry.
            entries = Configuration.getConfiguration().getAppConfigurationEntry(config.getEntryName());
        } catch (SecurityException e) {
            return null;
        }
        // Null when the configuration has no entry of that name.
        if (entries == null) {
            return null;
        }
        for (AppConfigurationEntry entry : entries) {
            final Object moduleName = entry.getOptions().get("loginModuleName"); // NON-NLS
            // A module with a loginModuleName option matches only by that option, compared
            // ignoring case. Otherwise its class name must contain the wanted name, so "ldap"
            // matches a class ending in "LdapLoginModule". The first match in entry order wins.
            if (moduleName != null ? name.equalsIgnoreCase(moduleName.toString())
                    : entry.getLoginModuleName().toLowerCase().contains(name.toLowerCase())) {
                return entry;
            }
        }
        return null;
    }
}
